#!/usr/bin/env bash
# Run by Maven in generate-sources: unpacks the AARs that maven-dependency-plugin listed, puts their
# classes on the class paths, compiles the app's and their resources with aapt into R and a
# resources apk, and tells Robolectric where both are.
set -euo pipefail
t=target
mkdir -p $t/classes $t/test-classes/com/android/tools $t/generated-sources/r $t/aars
res=() pkgs=()
unpack() { # $1 AAR, $2 where its classes go
    local d=$t/aars/$(basename "$1" .aar)
    rm -rf "$d" && unzip -qo "$1" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
        [ -f "$j" ] && unzip -qo "$j" -d "$2"
    done
    return 0
}
for a in $(tr ':' ' ' < $t/aars-main.txt); do
    unpack "$a" $t/classes
    d=$t/aars/$(basename "$a" .aar)
    if [ -d "$d/res" ]; then
        res+=(-S "$d/res")
        pkgs+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1))
    fi
done
for a in $(tr ':' ' ' < $t/aars-test.txt); do
    grep -qF "$a" $t/aars-main.txt || unpack "$a" $t/test-classes
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -J $t/generated-sources/r -F $t/resources.ap_
cat > $t/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=com.torvenex.countries
PROPS
