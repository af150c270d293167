/*
 * Tests ItemDialog against the stored node that AppTest resets before each test. Each test writes
 * the starting status with store() and opens the dialog. It then clicks or types and reads the
 * results back in three places: the database through stored(), MainActivity's static lists and
 * views, and the dialog's own widgets. After each click, idle() is needed so that the database
 * write and the listeners it triggers have run before anything is asserted.
 */
package com.torvenex.countries;

import static org.junit.Assert.*;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

public class ItemDialogTest extends AppTest {
    /** Home first, as the app opens the dialog from it, then the dialog for country. */
    static ItemDialog open(String country) {
        // The later assertions read MainActivity's static lists, images and labels, and these
        // exist only once a home screen has been created.
        start(MainActivity.class, null);
        Intent intent = new Intent().putExtra("pickedCountry", country);
        return start(ItemDialog.class, intent);
    }

    @Test
    public void dialogShowsCountryNotesAndStatus() {
        // Here the value true under the lowercase key marks a visited country, and the note is
        // stored under the key name plus " info". ProgressNumber is set to 1 to match the one
        // visited country.
        store("france", true, "france info", "Paris in May", "ProgressNumber", 1L);
        ItemDialog dialog = open("France");
        assertEquals("France", dialog.pickedCountryTextView.getText().toString());
        assertEquals("Paris in May", dialog.extraInformationET.getText().toString());
        // The progress circle is gone only after the stored values have loaded.
        assertEquals(View.GONE, dialog.progressCircle.getVisibility());
        assertEquals(View.VISIBLE, dialog.extraInformationET.getVisibility());
        assertTrue(dialog.visitedCheckBox.isChecked());
        assertFalse(dialog.wantCheckBox.isChecked());

        // The boxes follow the stored status live; notes hide while neither is set.
        MainVariables.myRef.child("france").removeValue();
        // idle lets the dialog's listener receive the removal before the checkbox is read.
        idle();
        assertFalse(dialog.visitedCheckBox.isChecked());
        assertEquals(View.GONE, dialog.extraInformationET.getVisibility());
    }

    @Test
    public void closedDialogNoLongerFollowsTheStatus() {
        start(MainActivity.class, null);
        ActivityController<ItemDialog> controller = launch(ItemDialog.class, new Intent().putExtra("pickedCountry", "France"));
        // Destroying the dialog must detach its listener, so the write below should leave the
        // checkbox as it was.
        controller.pause().stop().destroy();
        MainVariables.myRef.child("france").setValue(true);
        idle();
        assertFalse(controller.get().visitedCheckBox.isChecked());
    }

    @Test
    public void visitAndUnvisitMoveCountAndHome() {
        ItemDialog dialog = open("Japan");
        int japan = MainActivityTest.index("Japan");

        // Checking visited on an unmarked country stores true under "japan" and raises
        // ProgressNumber from 0 to 1. It also places Japan's flag image inside homeFrameLayout and
        // hides the "none visited" label.
        dialog.visitedCheckBox.performClick();
        idle();
        assertEquals(true, stored("japan"));
        assertEquals(1L, stored("ProgressNumber"));
        assertTrue(MainActivity.visitedCountriesList.contains("Japan"));
        assertSame(MainActivity.homeFrameLayout, MainActivity.countriesImagesArray[japan].getParent());
        assertEquals(View.GONE, MainActivity.noneVisitedTV.getVisibility());

        // Created again in the same process, home still shows it.
        start(MainActivity.class, null);
        assertEquals("Japan", MainActivityTest.row(MainActivity.countriesVisitedListView, 0));

        // A second click on the same box clears the status. The key is removed, ProgressNumber
        // goes back from 1 to 0, and the flag image is detached, so its parent is null.
        dialog.visitedCheckBox.performClick();
        idle();
        assertNull(stored("japan"));
        assertEquals(0L, stored("ProgressNumber"));
        assertTrue(MainActivity.visitedCountriesList.isEmpty());
        assertNull(MainActivity.countriesImagesArray[japan].getParent());
        assertEquals(View.VISIBLE, MainActivity.noneVisitedTV.getVisibility());
    }

    @Test
    public void visitingAWantedCountryLeavesTheWantedList() {
        // The value false marks a wanted country, so the want box starts checked.
        store("japan", false);
        ItemDialog dialog = open("Japan");
        assertTrue(dialog.wantCheckBox.isChecked());

        // Visiting a wanted country flips the stored value from false to true and adds one to the
        // count, from 0 to 1. It also moves Japan off the wanted list and clears the tint on its
        // home image.
        dialog.visitedCheckBox.performClick();
        idle();
        assertEquals(true, stored("japan"));
        assertEquals(1L, stored("ProgressNumber"));
        assertTrue(MainActivity.wantedCountriesList.isEmpty());
        assertEquals(View.VISIBLE, MainActivity.noneWantedTV.getVisibility());
        assertTrue(MainActivity.visitedCountriesList.contains("Japan"));
        assertNull(MainActivity.countriesImagesArray[MainActivityTest.index("Japan")].getColorFilter());
        assertFalse(dialog.wantCheckBox.isChecked());
    }

    @Test
    public void wantingAVisitedCountryTakesItFromTheCount() {
        store("japan", true, "ProgressNumber", 1L);
        ItemDialog dialog = open("Japan");

        // Wanting a visited country flips true to false and takes one from the count, from 1 to 0.
        // The big-map image then gets the wanted tint.
        dialog.wantCheckBox.performClick();
        idle();
        assertEquals(false, stored("japan"));
        assertEquals(0L, stored("ProgressNumber"));
        assertTrue(MainActivity.visitedCountriesList.isEmpty());
        assertTrue(MainActivity.wantedCountriesList.contains("Japan"));
        assertEquals(MainActivityTest.WANTED_TINT, MainActivity.bigMapImagesArray[MainActivityTest.index("Japan")].getColorFilter());
        assertFalse(dialog.visitedCheckBox.isChecked());

        // Unchecking want removes the key. The count stays 0, because a wanted country never added
        // to it.
        dialog.wantCheckBox.performClick();
        idle();
        assertNull(stored("japan"));
        assertEquals(0L, stored("ProgressNumber"));
        assertTrue(MainActivity.wantedCountriesList.isEmpty());
    }

    @Test
    public void notesAreStoredAndBlankNotesRemoved() {
        store("japan", true, "ProgressNumber", 1L);
        ItemDialog dialog = open("Japan");

        dialog.extraInformationET.setText("Kyoto in autumn ");
        // Notes are stored exactly as typed, trailing space included, with no separate save step.
        // stored() idles by itself, so the write has landed before it is read.
        assertEquals("Kyoto in autumn ", stored("japan info"));
        dialog.extraInformationET.setText("   ");
        // A note made only of whitespace deletes the " info" key instead of storing blanks.
        assertNull(stored("japan info"));
    }
}
