/*
 * Shows one country, named by the "pickedCountry" intent extra, with its map image, its flag, its
 * name, a free-text note and two checkboxes that mark it visited or wanted. State lives in the
 * database behind myRef under keys made from the lowercased name. The bare name holds true for
 * visited and false for wanted, and the name plus " info" holds the note. onCreate attaches the
 * note watcher and the checkbox listeners, then loadItemPicked reads the note once and keeps a
 * listener on the status that drives the checkboxes. Checkbox clicks write the database and also
 * edit the lists, map views and placeholders of the MainActivity object in main, and onDestroy
 * detaches the status listener.
 */
package com.torvenex.countries;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import java.util.Collections;

public class ItemDialog extends AppCompatActivity implements MainVariables {
    ImageView pickedCountryImageView;
    ImageView pickedCountryFlagImageView;
    TextView pickedCountryTextView;
    CheckBox visitedCheckBox;
    CheckBox wantCheckBox;
    LinearLayout checkLinearLayout;
    EditText extraInformationET;
    LinearLayout progressCircle;
    /**
     * Every list, map and progress update in the click handlers goes through this object's fields,
     * which are read and changed directly.
     */
    MainActivity main;
    /**
     * Kept so onDestroy can detach the persistent status listener that loadItemPicked registers.
     */
    ValueEventListener statusListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_item_dialog);

        // A transparent window background means only the layout's own views are drawn, and the
        // screen behind stays visible around them.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));


        main = new MainActivity();

        // The extra must be present, because the replaceAll calls below would throw on a null
        // name.
        String pickedCountry = getIntent().getStringExtra("pickedCountry");

        pickedCountryImageView = findViewById(R.id.pickedCountryImageView);
        // The map image name keeps only letters, lowercases them and adds "img". For example, "New
        // Zealand" becomes "newzealand" and resolves drawable/newzealandimg. getIdentifier returns
        // 0 when no such drawable exists.
        pickedCountryImageView.setImageResource(getResources().getIdentifier("drawable/" + pickedCountry.replaceAll("[^A-Za-z]", "").toLowerCase() + "img",
                null, getPackageName()));

        pickedCountryFlagImageView = findViewById(R.id.pickedCountryFlagImageView);
        // The flag uses the same letters-only lowercase name without the suffix, for example
        // drawable/newzealand.
        pickedCountryFlagImageView.setImageResource(getResources().getIdentifier("drawable/" + pickedCountry.replaceAll("[^A-Za-z]", "").toLowerCase(),
                null, getPackageName()));

        pickedCountryTextView = findViewById(R.id.pickedCountryTextView);
        pickedCountryTextView.setText(pickedCountry);

        extraInformationET = findViewById(R.id.extraInformationET);

        // The watcher is attached before loadItemPicked runs. So the setText in its read callback
        // also fires the watcher, which writes the loaded note back, or removes the key when the
        // note is empty.
        storeExtraInformation();

        progressCircle = findViewById(R.id.progressCircle);

        checkLinearLayout = findViewById(R.id.checkLinearLayout);
        visitedCheckBox = findViewById(R.id.visitedCheckBox);
        wantCheckBox = findViewById(R.id.wantCheckBox);

        checkBoxOnClickListener();

        loadItemPicked();
    }

    /**
     * Starts two reads on the same database node. The single-value read fills the note once and
     * swaps the progress circle for the editor. The persistent listener keeps the checkboxes in
     * step with the stored status and hides the note editor while the country is neither visited
     * nor wanted.
     */
    public void loadItemPicked(){
        checkLinearLayout.setVisibility(View.VISIBLE);
        progressCircle.setVisibility(View.VISIBLE);
        // The editor stays hidden until the one-time read below finishes, so nothing is typed into
        // a note that has not loaded yet.
        extraInformationET.setVisibility(View.GONE);

        myRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Database keys keep spaces and punctuation, unlike resource names, so "New
                // Zealand" looks up "new zealand info".
                if(dataSnapshot.hasChild(pickedCountryTextView.getText().toString().toLowerCase() + " info")){
                    String info = dataSnapshot.child(pickedCountryTextView.getText().toString().toLowerCase() + " info").getValue().toString();
                    extraInformationET.setText(info);
                    progressCircle.setVisibility(View.GONE);
                    extraInformationET.setVisibility(View.VISIBLE);
                }
                else{
                    // With no stored note the editor is cleared. That setText also passes through
                    // the watcher, which removes the already absent key.
                    extraInformationET.setText("");
                    progressCircle.setVisibility(View.GONE);
                    extraInformationET.setVisibility(View.VISIBLE);
                }
            }
            @Override
            public void onCancelled(DatabaseError firebaseError) {
                Toast.makeText(ItemDialog.this, "Error reading Database", Toast.LENGTH_LONG).show();
            }
        });

        // Persistent listener until onDestroy. After a checkbox click writes true or false, this
        // callback sets the other box, so only one of the two stays checked.
        statusListener = myRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.hasChild(pickedCountryTextView.getText().toString().toLowerCase())) {

                    // true means visited and false means wanted, as written by the two click
                    // handlers.
                    if (dataSnapshot.child(pickedCountryTextView.getText().toString().toLowerCase()).getValue(Boolean.class).equals(true)){
                        visitedCheckBox.setChecked(true);
                        wantCheckBox.setChecked(false);
                    }
                    else{
                        visitedCheckBox.setChecked(false);
                        wantCheckBox.setChecked(true);
                    }

                    checkLinearLayout.setVisibility(View.VISIBLE);
                    extraInformationET.setVisibility(View.VISIBLE);
                }
                else{
                    // No stored status means neither box is checked. The note editor is hidden, so
                    // a note can be entered only for a marked country.
                    visitedCheckBox.setChecked(false);
                    wantCheckBox.setChecked(false);
                    checkLinearLayout.setVisibility(View.VISIBLE);
                    extraInformationET.setVisibility(View.GONE);
                }
            }
            @Override
            public void onCancelled(DatabaseError firebaseError) {
                Toast.makeText(ItemDialog.this, "Error reading Database", Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without this call the listener would keep firing and touching this activity's views
        // after it is gone. The single-value listener needs no removal, because Firebase detaches
        // it after its one callback.
        myRef.removeEventListener(statusListener);
    }

    /**
     * Writes on every text change rather than on an explicit save, so each keystroke updates the
     * "<name> info" key.
     */
    public void storeExtraInformation(){
        //EditText listener that saves the extra information about the picked country
        extraInformationET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // Whitespace-only text counts as blank and deletes the key. Non-blank text is
                // stored untrimmed.
                if (!extraInformationET.getText().toString().trim().isEmpty()){
                    myRef.child(pickedCountryTextView.getText().toString().toLowerCase() + " info").setValue(extraInformationET.getText().toString());
                }
                //Remove the key if field is blank
                else{
                    myRef.child(pickedCountryTextView.getText().toString().toLowerCase() + " info").removeValue();
                }
            }

            @Override
            public void afterTextChanged(Editable editable)
            {

            }
        });
    }

    /**
     * Each handler sees its own box's new checked state after the click. The other box still shows
     * the stored state at that moment, since the status listener updates it only after the write,
     * and that tells whether the country is moving over from the other list.
     */
    public void checkBoxOnClickListener(){

        visitedCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Unvisited a visited country
                if (!visitedCheckBox.isChecked()) {
                    // Unchecking visited deletes the status key, leaving the country unmarked, and
                    // the status listener then hides the note editor.
                    myRef.child(pickedCountryTextView.getText().toString().toLowerCase()).removeValue();
                    // Writes a count derived from main.progressNumber without changing that field
                    // here; for example, a count of 5 is stored as 4.
                    myRef.child("ProgressNumber").setValue(main.progressNumber - 1);

                    // listOfCountries, countriesImagesArray and bigMapImagesArray are indexed
                    // alike, so the matching index i picks the country's image views on both maps.
                    // The name match is exact and case-sensitive, unlike the lowercased database
                    // keys.
                    for (int i = 0; i < listOfCountries.length; i++) {
                        if (pickedCountryTextView.getText().toString().equals(listOfCountries[i])) {
                            main.homeFrameLayout.removeView(main.countriesImagesArray[i]);
                            main.bigMapBuilderFL.removeView(main.bigMapImagesArray[i]);

                            // The flag's position is looked up in the names list before the name
                            // is removed, and List.remove(int) then drops the flag by position.
                            // Swapping these two steps would make indexOf return -1.
                            main.visitedFlagsList.remove(main.visitedCountriesList.indexOf(listOfCountries[i]));
                            main.visitedCountriesList.remove(listOfCountries[i]);
                            Collections.sort(main.visitedCountriesList);
                            Collections.sort(main.visitedFlagsList);
                            // Setting the adapter again makes the list view redraw from the
                            // changed lists.
                            main.countriesVisitedListView.setAdapter(main.customVisitedAdapter);
                        }
                    }
                    // An empty visited list shows the placeholder text in place of the list.
                    if (main.visitedCountriesList.size() == 0) {
                        main.noneVisitedTV.setVisibility(View.VISIBLE);
                        main.countriesVisitedListView.setVisibility(View.GONE);
                    }
                }
                //Visited an unvisited/wanted country
                else if (visitedCheckBox.isChecked()){
                    //Wanted to Visited a country
                    if(wantCheckBox.isChecked()){
                        //Remove the country from the wanted list
                        for (int i = 0; i < listOfCountries.length; i++) {
                            // The want box is still checked here, so the country leaves the wanted
                            // lists and both maps before it is added back as visited.
                            if (pickedCountryTextView.getText().toString().equals(listOfCountries[i])) {
                                main.homeFrameLayout.removeView(main.countriesImagesArray[i]);
                                main.bigMapBuilderFL.removeView(main.bigMapImagesArray[i]);

                                main.wantedFlagsList.remove(main.wantedCountriesList.indexOf(listOfCountries[i]));
                                main.wantedCountriesList.remove(listOfCountries[i]);
                                Collections.sort(main.wantedCountriesList);
                                Collections.sort(main.wantedFlagsList);
                                main.countriesWantedListView.setAdapter(main.customWantedAdapter);
                            }
                        }
                        if (main.wantedCountriesList.size() == 0) {
                            main.noneWantedTV.setVisibility(View.VISIBLE);
                            main.countriesWantedListView.setVisibility(View.GONE);
                        }
                    }
                    // Stores true whatever the previous state was, and raises the count from
                    // main.progressNumber by one, for example 4 to 5.
                    myRef.child(pickedCountryTextView.getText().toString().toLowerCase()).setValue(true);
                    myRef.child("ProgressNumber").setValue(main.progressNumber + 1);
                    // The same image views removed above when moving from wanted are re-added here
                    // with the plain map image.
                    for (int i = 0; i < listOfCountries.length; i++) {
                        if (pickedCountryTextView.getText().toString().equals(listOfCountries[i])) {

                            int mapImageResource = getResources().getIdentifier("drawable/" + listOfCountries[i].replaceAll("[^A-Za-z]", "").toLowerCase() + "img",
                                    null, getPackageName());

                            main.countriesImagesArray[i].setImageResource(mapImageResource);
                            main.bigMapImagesArray[i].setImageResource(mapImageResource);

                            // Clearing the color filter is what marks a visited country on the
                            // maps, while wanted countries carry a tint instead.
                            main.countriesImagesArray[i].setColorFilter(null);
                            main.bigMapImagesArray[i].setColorFilter(null);

                            main.homeFrameLayout.addView(main.countriesImagesArray[i]);
                            main.bigMapBuilderFL.addView(main.bigMapImagesArray[i]);

                            main.visitedCountriesList.add(listOfCountries[i]);
                            main.visitedFlagsList.add(getResources().getIdentifier("drawable/" + listOfCountries[i].replaceAll("[^A-Za-z]", "").toLowerCase(),
                                    null, getPackageName()));

                            Collections.sort(main.visitedCountriesList);
                            Collections.sort(main.visitedFlagsList);

                            main.countriesVisitedListView.setAdapter(main.customVisitedAdapter);
                        }
                    }
                    // The visited list has just gained this country, so the placeholder is hidden
                    // and the list shown.
                    main.noneVisitedTV.setVisibility(View.GONE);
                    main.countriesVisitedListView.setVisibility(View.VISIBLE);
                }
            }
        });

        // Mirrors the visited handler, using false as the stored status and the wanted lists.
        // Unchecking want leaves the progress count unchanged.
        wantCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Un Wanted a wanted country
                if (!wantCheckBox.isChecked()) {
                    // Deleting the key leaves the country unmarked, with both boxes cleared by the
                    // status listener.
                    myRef.child(pickedCountryTextView.getText().toString().toLowerCase()).removeValue();
                    for (int i = 0; i < listOfCountries.length; i++) {
                        if (pickedCountryTextView.getText().toString().equals(listOfCountries[i])) {
                            main.homeFrameLayout.removeView(main.countriesImagesArray[i]);
                            main.bigMapBuilderFL.removeView(main.bigMapImagesArray[i]);

                            main.wantedFlagsList.remove(main.wantedCountriesList.indexOf(listOfCountries[i]));
                            main.wantedCountriesList.remove(listOfCountries[i]);
                            Collections.sort(main.wantedCountriesList);
                            Collections.sort(main.wantedFlagsList);
                            main.countriesWantedListView.setAdapter(main.customWantedAdapter);
                        }
                    }
                    if (main.wantedCountriesList.size() == 0) {
                        main.noneWantedTV.setVisibility(View.VISIBLE);
                        main.countriesWantedListView.setVisibility(View.GONE);
                    }
                }
                //Want an unwanted/visited country
                else if(wantCheckBox.isChecked()){
                    //Visited to wanted: remove the country from the visited list
                    if(visitedCheckBox.isChecked()){
                        //Get rid of the progress
                        myRef.child("ProgressNumber").setValue(main.progressNumber - 1);

                        // The visited box is still checked at this point, so the country leaves
                        // the visited lists and both maps before it is re-added as wanted.
                        for (int i = 0; i < listOfCountries.length; i++) {
                            if (pickedCountryTextView.getText().toString().equals(listOfCountries[i])) {
                                main.homeFrameLayout.removeView(main.countriesImagesArray[i]);
                                main.bigMapBuilderFL.removeView(main.bigMapImagesArray[i]);

                                main.visitedFlagsList.remove(main.visitedCountriesList.indexOf(listOfCountries[i]));
                                main.visitedCountriesList.remove(listOfCountries[i]);
                                Collections.sort(main.visitedCountriesList);
                                Collections.sort(main.visitedFlagsList);
                                main.countriesVisitedListView.setAdapter(main.customVisitedAdapter);
                            }
                        }
                        if (main.visitedCountriesList.size() == 0) {
                            main.noneVisitedTV.setVisibility(View.VISIBLE);
                            main.countriesVisitedListView.setVisibility(View.GONE);
                        }
                    }
                    // Stores false for wanted. A visited country moved here has already had its
                    // progress count lowered just above.
                    myRef.child(pickedCountryTextView.getText().toString().toLowerCase()).setValue(false);
                    for (int i = 0; i < listOfCountries.length; i++) {
                        if (pickedCountryTextView.getText().toString().equals(listOfCountries[i])) {

                            int mapImageResource = getResources().getIdentifier("drawable/" + listOfCountries[i].replaceAll("[^A-Za-z]", "").toLowerCase() + "img",
                                    null, getPackageName());

                            main.countriesImagesArray[i].setImageResource(mapImageResource);
                            main.bigMapImagesArray[i].setImageResource(mapImageResource);

                            // The color filter tints the wanted country's image on both maps,
                            // which is how wanted differs from visited there.
                            main.countriesImagesArray[i].setColorFilter(Color.parseColor("#32CD32"));
                            main.bigMapImagesArray[i].setColorFilter(Color.parseColor("#32CD32"));

                            main.homeFrameLayout.addView(main.countriesImagesArray[i]);
                            main.bigMapBuilderFL.addView(main.bigMapImagesArray[i]);

                            main.wantedCountriesList.add(listOfCountries[i]);
                            main.wantedFlagsList.add(getResources().getIdentifier("drawable/" + listOfCountries[i].replaceAll("[^A-Za-z]", "").toLowerCase(),
                                    null, getPackageName()));

                            Collections.sort(main.wantedCountriesList);
                            Collections.sort(main.wantedFlagsList);

                            main.countriesWantedListView.setAdapter(main.customWantedAdapter);
                        }
                    }
                    // The wanted list has just gained this country, so the placeholder is hidden
                    // and the list shown.
                    main.noneWantedTV.setVisibility(View.GONE);
                    main.countriesWantedListView.setVisibility(View.VISIBLE);
                }
            }
        });
    }
}
