/*
 * Shows a country map built from stacked per-country image layers, with tabbed lists of visited
 * and wanted countries, behind maintenance and version dialogs. onCreate wires the views and
 * attaches live Firebase listeners for the maintenance flag, the required version code and the
 * progress number, then calls loadMapAndLV. That method makes one single-value read of myRef per
 * country. Each reply adds the country's two image layers and appends its name and flag id to
 * parallel static lists that the two adapters read. The big-map mode shows a bitmap snapshot of
 * the builder frame in a zoomable view, and onDestroy detaches the live listeners.
 */
package com.torvenex.countries;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.github.rongi.rotate_layout.layout.RotateLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.ortiz.touchview.TouchImageView;

import java.util.ArrayList;
import java.util.Comparator;

public class MainActivity extends AppCompatActivity implements MainVariables {

    /**
     * One ImageView per entry of listOfCountries, at the same index. The home map and the big-map
     * builder each get their own array because a view can sit in only one parent at a time.
     */
    static ImageView[] countriesImagesArray = new ImageView[listOfCountries.length];
    static ImageView[] bigMapImagesArray = new ImageView[listOfCountries.length];
    LinearLayout homeLinearLayout, loadingScreen;
    static LinearLayout countriesVisitedLL, countriesWantedLL;
    static ListView countriesVisitedListView, countriesWantedListView;
    static CustomVisitedAdapter customVisitedAdapter;
    static CustomWantedAdapter customWantedAdapter;
    static TextView noneVisitedTV, noneWantedTV;
    FloatingActionButton floatingButton;
    Dialog maintenanceDialog, updateDialog;
    DatabaseReference maintenanceRef, versionRef;
    ValueEventListener maintenanceListener, versionListener, progressListener;
    ImageView fullScreenIV, shrinkScreenIV, openUserScreen, loadingIV;
    RotateLayout bigMapLL;
    TouchImageView mapImageView;
    ProgressBar numberOfCountriesVisitedProgressBar;
    TextView numberOfCountriesTV, numberOfCountriesVisitedTV;
    Button updateButton;
    AnimationDrawable loadingAnimation;
    /**
     * Last value read from ProgressNumber; it drives the counter text and the progress bar.
     */
    static int progressNumber;
    static FrameLayout homeFrameLayout;
    static FrameLayout bigMapBuilderFL;
    /**
     * visitedCountriesList and visitedFlagsList are parallel: index k holds a country name and the
     * drawable id of its flag, and CustomVisitedAdapter reads both. The wanted pair works the same
     * way for CustomWantedAdapter.
     */
    static ArrayList visitedCountriesList;
    static ArrayList visitedFlagsList;
    static ArrayList wantedCountriesList;
    static ArrayList wantedFlagsList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        maintenanceRef = database.getReference().child("Maintenance");
        versionRef = database.getReference().child("Version");

        maintenanceDialog = new Dialog(this);
        maintenanceDialog.setContentView(R.layout.maintenance_dialog);
        // With setCancelable(false) and an empty onBackPressed, a shown dialog blocks the screen
        // until the stored flag turns false.
        maintenanceDialog.setCancelable(false);
        checkMaintenance();

        versionRef = database.getReference().child("Version");
        updateDialog = new Dialog(this);
        updateDialog.setContentView(R.layout.update_dialog);
        updateDialog.setCancelable(false);
        updateButton = updateDialog.findViewById(R.id.updateButton);
        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the store page for this package in whatever app handles ACTION_VIEW for
                // that address.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.torvenex.countries&hl=en-GB"));
                startActivity(browserIntent);
            }
        });
        checkVersion();

        loadingScreen = findViewById(R.id.loadingScreen);
        loadingIV = findViewById(R.id.loadingIV);
        // The cast requires the layout's drawable to be an animation list. It keeps running until
        // the loading screen is hidden by a loadMapAndLV reply.
        loadingAnimation = (AnimationDrawable) loadingIV.getDrawable();
        loadingAnimation.start();

        openUserScreen = findViewById(R.id.openUserScreen);
        openUserScreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(MainActivity.this, UserActivity.class);
                startActivity(i);
            }
        });

        homeLinearLayout = findViewById(R.id.homeLinearLayout);
        homeFrameLayout = findViewById(R.id.homeFrameLayout);

        // The images start empty. loadMapAndLV sets a drawable on them and adds them to a frame
        // only for countries that have a stored value.
        for (int i = 0; i < listOfCountries.length; i++) {
            countriesImagesArray[i] = new ImageView(this);
            bigMapImagesArray[i] = new ImageView(this);
        }

        bigMapLL = findViewById(R.id.bigMap);
        mapImageView = findViewById(R.id.mapImageView);
        // Caps pinch zoom on the snapshot at twice its fitted size.
        mapImageView.setMaxZoom(2f);
        bigMapBuilderFL = findViewById(R.id.bigMapBuilderFL);
        fullScreenIV = findViewById(R.id.fullScreenIV);
        fullScreenIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The snapshot is taken in the end action, after the fade-out, so the home layout
                // is hidden only once the bitmap is ready.
                homeLinearLayout.animate().alpha(0f).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        // Renders the builder frame and its country layers into a bitmap of the
                        // frame's current size. createBitmap rejects a zero width or height, so
                        // the frame must already have been laid out.
                        Bitmap bitmap = Bitmap.createBitmap(
                                bigMapBuilderFL.getWidth(),
                                bigMapBuilderFL.getHeight(),
                                Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(bitmap);
                        bigMapBuilderFL.draw(canvas);
                        mapImageView.setImageBitmap(bitmap);

                        homeLinearLayout.setVisibility(View.GONE);

                        bigMapLL.setAlpha(0f);
                        bigMapLL.setVisibility(View.VISIBLE);
                        bigMapLL.animate().alpha(1f);
                    }
                });
            }
        });

        numberOfCountriesVisitedProgressBar = findViewById(R.id.numberOfCountriesVisitedProgressBar);
        numberOfCountriesVisitedTV = findViewById(R.id.numberOfCountriesVisitedTV);
        loadProgressNumber();

        numberOfCountriesTV = findViewById(R.id.numberOfCountriesTV);
        numberOfCountriesTV.setText("" + MainVariables.listOfCountries.length);

        TabLayout tabLayout = findViewById(R.id.tabLayout);
        // Tab 0 shows the visited list and any other position shows the wanted list. The
        // empty-state text replaces the list while the backing list has no entries.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (tab.getPosition() == 0) {
                    countriesWantedLL.setVisibility(View.GONE);
                    countriesVisitedLL.setVisibility(View.VISIBLE);

                    if (visitedCountriesList.size() == 0) {
                        noneVisitedTV.setVisibility(View.VISIBLE);
                        countriesVisitedListView.setVisibility(View.GONE);
                    } else {
                        noneVisitedTV.setVisibility(View.GONE);
                        countriesVisitedListView.setVisibility(View.VISIBLE);
                    }
                } else {
                    countriesVisitedLL.setVisibility(View.GONE);
                    countriesWantedLL.setVisibility(View.VISIBLE);

                    if (wantedCountriesList.size() == 0) {
                        noneWantedTV.setVisibility(View.VISIBLE);
                        countriesWantedListView.setVisibility(View.GONE);
                    } else {
                        noneWantedTV.setVisibility(View.GONE);
                        countriesWantedListView.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        // The tab listener reads these fields only when a tab is selected later, so assigning them
        // after it is registered still works.
        countriesVisitedLL = findViewById(R.id.countriesVisitedLL);
        noneVisitedTV = findViewById(R.id.noneVisitedTV);
        countriesVisitedListView = findViewById(R.id.countriesVisitedListView);

        countriesWantedLL = findViewById(R.id.countriesWantedLL);
        noneWantedTV = findViewById(R.id.noneWantedTV);
        countriesWantedListView = findViewById(R.id.countriesWantedListView);

        // This runs after the list views are found because every read reply calls setAdapter on
        // them.
        loadMapAndLV();

        floatingButton = findViewById(R.id.floatingButton);
        floatingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(MainActivity.this, ListActivity.class);
                startActivity(i);
            }
        });

        shrinkScreenIV = findViewById(R.id.shrinkScreenIV);
        shrinkScreenIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reverses the full-screen transition: fade the big map out, then fade the home
                // layout back in.
                bigMapLL.animate().alpha(0f).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        bigMapLL.setVisibility(View.GONE);

                        homeLinearLayout.setAlpha(0f);
                        homeLinearLayout.setVisibility(View.VISIBLE);
                        homeLinearLayout.animate().alpha(1f);

                        // Zoom is reset while the map is hidden, so the next open starts unzoomed.
                        mapImageView.resetZoom();
                    }
                });
            }
        });
    }

    /**
     * The listener stays attached until onDestroy, so the dialog shows or hides each time the
     * Maintenance value changes. The value is read as a Boolean.
     */
    public void checkMaintenance() {
        maintenanceListener = maintenanceRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // A stored true shows the dialog, and false hides it. hide keeps the dialog, so a
                // later true can show it again.
                if (dataSnapshot.getValue(Boolean.class).equals(true)) {
                    maintenanceDialog.show();
                } else {
                    maintenanceDialog.hide();
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    /**
     * Shows the update dialog while the installed versionCode is below the int stored at Version.
     * For example, installed 5 with stored 6 shows it, while stored 5 or 4 hides it. The listener
     * stays live, so raising the stored number prompts a running screen right away.
     */
    public void checkVersion() {
        try {
            // Looks up this app's own package, so NameNotFoundException is only logged, and in
            // that case no version listener is attached.
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionListener = versionRef.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    int currentVersion = dataSnapshot.getValue(int.class);
                    if (pInfo.versionCode < currentVersion) {
                        updateDialog.show();
                    } else {
                        updateDialog.hide();
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {

                }
            });
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the state by creating fresh lists and adapters, then issues one single-value read of
     * myRef per country. Each reply looks for the country's lowercase name as a child key: true
     * adds plain layers and a visited entry, false adds tinted layers and a wanted entry, and an
     * absent key adds nothing.
     */
    public void loadMapAndLV() {
        //Visited Listview
        visitedCountriesList = new ArrayList();
        visitedFlagsList = new ArrayList();
        customVisitedAdapter = new CustomVisitedAdapter();
        //Wanted Listview
        wantedCountriesList = new ArrayList();
        wantedFlagsList = new ArrayList();
        customWantedAdapter = new CustomWantedAdapter();

        for (int i = 0; i < listOfCountries.length; i++) {
            // Each listener needs its own final copy of the loop index, because the replies arrive
            // after the loop has ended.
            final int index = i;

            myRef.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    // A reply that reaches a destroyed screen is dropped, since the static views
                    // it fills now belong to the screen that replaced it.
                    if (isDestroyed()) {
                        return;
                    }
                    if (dataSnapshot.hasChild(listOfCountries[index].toLowerCase())) {
                        Boolean visited = dataSnapshot.child(listOfCountries[index].toLowerCase()).getValue(Boolean.class);

                        // Strips every non-letter, lowercases the rest and appends img. For
                        // example, "New Zealand" becomes drawable/newzealandimg for the map layer.
                        // The flag lookups below use the same name without the suffix,
                        // drawable/newzealand. getIdentifier returns 0 when no such resource
                        // exists.
                        int resId = getResources().getIdentifier("drawable/" + listOfCountries[index].replaceAll("[^A-Za-z]", "").toLowerCase() + "img", null, getPackageName());

                        if (visited.equals(true)) {
                            //MAP
                            countriesImagesArray[index].setImageResource(resId);
                            bigMapImagesArray[index].setImageResource(resId);
                            // Each reply adds its layers above those already in the frame, so the
                            // stacking follows reply order.
                            homeFrameLayout.addView(countriesImagesArray[index]);
                            bigMapBuilderFL.addView(bigMapImagesArray[index]);
                            //LISTVIEW
                            visitedCountriesList.add(listOfCountries[index]);
                            visitedFlagsList.add(getResources().getIdentifier("drawable/" + listOfCountries[index].replaceAll("[^A-Za-z]", "").toLowerCase(), null, getPackageName()));
                        } else if (visited.equals(false)) {
                            //MAP
                            countriesImagesArray[index].setImageResource(resId);
                            bigMapImagesArray[index].setImageResource(resId);
                            // The wanted case differs from the visited case only by this fixed
                            // colour filter on both layers and by filling the wanted lists.
                            countriesImagesArray[index].setColorFilter(Color.parseColor("#32CD32"));
                            bigMapImagesArray[index].setColorFilter(Color.parseColor("#32CD32"));
                            homeFrameLayout.addView(countriesImagesArray[index]);
                            bigMapBuilderFL.addView(bigMapImagesArray[index]);
                            //LISTVIEW
                            wantedCountriesList.add(listOfCountries[index]);
                            wantedFlagsList.add(getResources().getIdentifier("drawable/" + listOfCountries[index].replaceAll("[^A-Za-z]", "").toLowerCase(), null, getPackageName()));
                        }

                        // The loading screen is swapped for the home layout by the reply for the
                        // last index, whichever branch that reply takes.
                        if (index == listOfCountries.length - 1) {
                            loadingScreen.setVisibility(View.GONE);
                            homeLinearLayout.setVisibility(View.VISIBLE);
                        }

                        // Setting the adapters again on each reply makes both lists re-read their
                        // counts from the growing lists.
                        countriesVisitedListView.setAdapter(customVisitedAdapter);
                        countriesWantedListView.setAdapter(customWantedAdapter);
                    } else {
                        // A country with no stored key still has to end loading when it is the
                        // last index.
                        if (index == listOfCountries.length - 1) {
                            loadingScreen.setVisibility(View.GONE);
                            homeLinearLayout.setVisibility(View.VISIBLE);
                        }
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {
                    // Only the last index shows the error, so reads that all fail produce one
                    // toast rather than one per country.
                    if (index == listOfCountries.length - 1) {
                        loadingScreen.setVisibility(View.GONE);
                        homeLinearLayout.setVisibility(View.VISIBLE);
                        Toast.makeText(MainActivity.this, "Error reading Database", Toast.LENGTH_LONG).show();
                    }
                }
            });

        }
    }

    /**
     * Keeps the counter text, the progress bar and the visited-tab empty text in step with the
     * stored ProgressNumber. For example, 12 sets the text "12" and progress 12, while 0 shows
     * noneVisitedTV in place of the list.
     */
    public void loadProgressNumber() {
        progressListener = myRef.child("ProgressNumber").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                progressNumber = dataSnapshot.getValue(int.class);
                numberOfCountriesVisitedTV.setText("" + progressNumber);
                numberOfCountriesVisitedTV.setVisibility(View.VISIBLE);
                numberOfCountriesVisitedProgressBar.setProgress(progressNumber);

                if (progressNumber == 0) {
                    noneVisitedTV.setVisibility(View.VISIBLE);
                    countriesVisitedListView.setVisibility(View.GONE);
                } else {
                    noneVisitedTV.setVisibility(View.GONE);
                    countriesVisitedListView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                Toast.makeText(MainActivity.this, "Error reading Database", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Left empty so the back button does not leave this screen.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * The live listeners are removed and the dialogs dismissed, so a finished or rotated screen is
     * no longer called back or held.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        maintenanceRef.removeEventListener(maintenanceListener);
        versionRef.removeEventListener(versionListener);
        // Uses the same child path as loadProgressNumber, so the listener registered there is the
        // one detached.
        myRef.child("ProgressNumber").removeEventListener(progressListener);
        maintenanceDialog.dismiss();
        updateDialog.dismiss();
    }

    /**
     * Row i shows visitedCountriesList entry i, with the flag drawable at the same index of
     * visitedFlagsList.
     */
    class CustomVisitedAdapter extends BaseAdapter implements Comparator<String> {
        ImageView listItemIV;
        TextView listItemTV;

        @Override
        public int getCount() {
            return visitedCountriesList.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            // Inflates a new row on every call instead of reusing the recycled view that is passed
            // in.
            view = getLayoutInflater().inflate(R.layout.list_item, null);
            listItemIV = view.findViewById(R.id.listItemIV);
            listItemTV = view.findViewById(R.id.listItemTV);
            listItemTV.setText(visitedCountriesList.get(i).toString());
            listItemIV.setImageResource((int) visitedFlagsList.get(i));
            // Set again on every getView call, each time replacing the list's click listener with
            // an equivalent one. The listener opens ItemDialog with the tapped row's country name
            // under the pickedCountry extra.
            countriesVisitedListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    String pickedCountry = visitedCountriesList.get(i).toString();

                    Intent itemIntent = new Intent(MainActivity.this, ItemDialog.class);
                    itemIntent.putExtra("pickedCountry", pickedCountry);
                    startActivity(itemIntent);
                }
            });
            return view;
        }

        /**
         * Natural String order, so "Chile" sorts before "China".
         */
        @Override
        public int compare(String o1, String o2) {
            return o1.compareTo(o2);
        }
    }

    /**
     * Mirrors CustomVisitedAdapter but reads wantedCountriesList and wantedFlagsList.
     */
    class CustomWantedAdapter extends BaseAdapter implements Comparator<String> {
        ImageView listItemIV;
        TextView listItemTV;

        @Override
        public int getCount() {
            return wantedCountriesList.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            view = getLayoutInflater().inflate(R.layout.list_item, null);
            listItemIV = view.findViewById(R.id.listItemIV);
            listItemTV = view.findViewById(R.id.listItemTV);
            listItemTV.setText(wantedCountriesList.get(i).toString());
            listItemIV.setImageResource((int) wantedFlagsList.get(i));
            // Same per-call replacement as the visited list, here reading the tapped name from the
            // wanted list.
            countriesWantedListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    String pickedCountry = wantedCountriesList.get(i).toString();

                    Intent itemIntent = new Intent(MainActivity.this, ItemDialog.class);
                    itemIntent.putExtra("pickedCountry", pickedCountry);
                    startActivity(itemIntent);
                }
            });
            return view;
        }

        @Override
        public int compare(String o1, String o2) {
            return o1.compareTo(o2);
        }
    }

}
