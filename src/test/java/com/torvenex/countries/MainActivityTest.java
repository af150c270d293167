/*
 * Tests MainActivity's loading of the signed-in user's node into the maps and lists, as well as
 * its counter, tabs, root-level flags, full-screen map and navigation. Many checks read
 * MainActivity's static fields directly. Each new instance reassigns these fields, so they always
 * describe the latest home screen. Because store() resets only the user's node, tests that write
 * root-level keys such as Maintenance set them back before they end.
 */
package com.torvenex.countries;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

public class MainActivityTest extends AppTest {
    /**
     * The tint that marks a wanted country. PorterDuffColorFilter equality compares color and
     * mode, so assertEquals works against the filters set on the images.
     */
    static final PorterDuffColorFilter WANTED_TINT = new PorterDuffColorFilter(Color.parseColor("#32CD32"), PorterDuff.Mode.SRC_ATOP);

    static int index(String country) {
        // The image arrays are indexed in listOfCountries order, so this gives the slot for a
        // country's flag. It gives -1 for a name that is not in the array.
        return Arrays.asList(MainVariables.listOfCountries).indexOf(country);
    }

    static String row(ListView list, int position) {
        // The row is built straight from the adapter, so its text can be read without the ListView
        // ever laying it out.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.listItemTV)).getText().toString();
    }

    @Test
    public void homeLoadsStoredCountriesIntoMapsAndLists() {
        // France is visited and New Zealand is wanted. "france info" is a note, not a country, so
        // the visited list still holds only one entry.
        store("france", true, "new zealand", false, "france info", "Paris");
        MainActivity home = start(MainActivity.class, null);

        assertEquals(View.GONE, home.loadingScreen.getVisibility());
        assertEquals(View.VISIBLE, home.homeLinearLayout.getVisibility());
        assertEquals(1, MainActivity.visitedCountriesList.size());
        assertEquals("France", row(MainActivity.countriesVisitedListView, 0));
        assertEquals("New Zealand", row(MainActivity.countriesWantedListView, 0));

        ImageView france = MainActivity.countriesImagesArray[index("France")];
        assertSame(MainActivity.homeFrameLayout, france.getParent());
        assertSame(MainActivity.bigMapBuilderFL, MainActivity.bigMapImagesArray[index("France")].getParent());
        // Visited flags are shown untinted. Wanted flags carry the tint on both the home map and
        // the big map.
        assertNull(france.getColorFilter());
        assertEquals(WANTED_TINT, MainActivity.countriesImagesArray[index("New Zealand")].getColorFilter());
        assertEquals(WANTED_TINT, MainActivity.bigMapImagesArray[index("New Zealand")].getColorFilter());
    }

    @Test
    public void loadingScreenStaysUntilTheLastCountryReplies() {
        // create() runs without idle, so the country replies are still pending and the loading
        // screen and its animation must still be up.
        MainActivity home = Robolectric.buildActivity(MainActivity.class).create().get();
        assertEquals(View.VISIBLE, home.loadingScreen.getVisibility());
        assertTrue(home.loadingAnimation.isRunning());
        idle();
        assertEquals(View.GONE, home.loadingScreen.getVisibility());
    }

    @Test
    public void progressShowsInCounterAndBar() {
        MainActivity home = start(MainActivity.class, null);
        assertEquals(View.VISIBLE, MainActivity.noneVisitedTV.getVisibility());

        // An int written here is read back as a number. The counter text and the bar both show 3,
        // and the bar's maximum equals the 197 entries of listOfCountries.
        MainVariables.myRef.child("ProgressNumber").setValue(3);
        idle();
        assertEquals("3", home.numberOfCountriesVisitedTV.getText().toString());
        assertEquals(3, home.numberOfCountriesVisitedProgressBar.getProgress());
        assertEquals(197, home.numberOfCountriesVisitedProgressBar.getMax());
        assertEquals("197", home.numberOfCountriesTV.getText().toString());
        assertEquals(View.GONE, MainActivity.noneVisitedTV.getVisibility());
    }

    @Test
    public void tabsSwitchListsAndShowNoneWhenEmpty() {
        store("japan", true, "ProgressNumber", 1L);
        MainActivity home = start(MainActivity.class, null);
        TabLayout tabs = home.findViewById(R.id.tabLayout);

        // Tab 1 shows the wanted section. With nothing wanted, its empty label shows and its list
        // view is hidden.
        tabs.getTabAt(1).select();
        assertEquals(View.GONE, MainActivity.countriesVisitedLL.getVisibility());
        assertEquals(View.VISIBLE, MainActivity.countriesWantedLL.getVisibility());
        assertEquals(View.VISIBLE, MainActivity.noneWantedTV.getVisibility());
        assertEquals(View.GONE, MainActivity.countriesWantedListView.getVisibility());

        // Tab 0 shows the visited section. Japan is visited, so the list shows and the empty label
        // is hidden.
        tabs.getTabAt(0).select();
        assertEquals(View.VISIBLE, MainActivity.countriesVisitedLL.getVisibility());
        assertEquals(View.GONE, MainActivity.noneVisitedTV.getVisibility());
        assertEquals(View.VISIBLE, MainActivity.countriesVisitedListView.getVisibility());
    }

    @Test
    public void maintenanceDialogFollowsTheStoredFlag() {
        MainActivity home = start(MainActivity.class, null);
        assertFalse(home.maintenanceDialog.isShowing());

        // Maintenance sits at the database root, not under the user's node. Setting it to true
        // shows a dialog that cannot be cancelled, and setting it to false dismisses it.
        FirebaseDatabase.getInstance().getReference().child("Maintenance").setValue(true);
        idle();
        assertTrue(home.maintenanceDialog.isShowing());
        assertFalse(shadowOf(home.maintenanceDialog).isCancelable());

        FirebaseDatabase.getInstance().getReference().child("Maintenance").setValue(false);
        idle();
        assertFalse(home.maintenanceDialog.isShowing());
    }

    @Test
    public void rotationLeavesOnlyTheNewHomeLoadingAndListening() {
        store("france", true);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
        MainActivity old = controller.get();
        // Rotated while the country replies are still pending.
        controller.recreate();
        idle();
        assertSame(MainActivity.homeFrameLayout, MainActivity.countriesImagesArray[index("France")].getParent());

        FirebaseDatabase.getInstance().getReference().child("Maintenance").setValue(true);
        idle();
        // Only the current instance reacts to Maintenance. The destroyed one no longer shows its
        // dialog.
        assertFalse(old.maintenanceDialog.isShowing());
        assertTrue(controller.get().maintenanceDialog.isShowing());
        // This resets the root flag, because store() would not clear it for later tests.
        FirebaseDatabase.getInstance().getReference().child("Maintenance").setValue(false);
        idle();
    }

    @Test
    public void updateDialogShowsWhileVersionCodeIsLower() {
        MainActivity home = start(MainActivity.class, null);
        assertFalse(home.updateDialog.isShowing());

        // A stored Version above the app's versionCode, here 13 against 12, shows the update
        // dialog. Its button opens a view intent whose id parameter is the package name.
        FirebaseDatabase.getInstance().getReference().child("Version").setValue(13);
        idle();
        assertTrue(home.updateDialog.isShowing());
        home.updateButton.performClick();
        Intent store = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("com.torvenex.countries", store.getData().getQueryParameter("id"));

        // Equal to the manifest's versionCode 12: no update is needed.
        FirebaseDatabase.getInstance().getReference().child("Version").setValue(12);
        idle();
        assertFalse(home.updateDialog.isShowing());
    }

    @Test
    public void fullScreenMapOpensZoomLimitedAndShrinksBack() {
        MainActivity home = start(MainActivity.class, null);
        home.fullScreenIV.performClick();
        idle();
        assertEquals(View.GONE, home.homeLinearLayout.getVisibility());
        assertEquals(View.VISIBLE, home.bigMapLL.getVisibility());
        assertNotNull(home.mapImageView.getDrawable());
        // Asking for 5x zoom gives a scale of only 2, which is the map's zoom limit.
        home.mapImageView.setZoom(5f);
        assertEquals(2f, home.mapImageView.getScaleX(), 0f);

        home.shrinkScreenIV.performClick();
        idle();
        assertEquals(View.GONE, home.bigMapLL.getVisibility());
        assertEquals(View.VISIBLE, home.homeLinearLayout.getVisibility());
        // Shrinking back resets the zoom to a scale of 1.
        assertEquals(1f, home.mapImageView.getScaleX(), 0f);
    }

    @Test
    public void listRowsOpenTheirCountry() {
        // Chile and Peru are visited and Laos is wanted. ProgressNumber 2 matches the two visited
        // countries.
        store("chile", true, "peru", true, "laos", false, "ProgressNumber", 2L);
        MainActivity home = start(MainActivity.class, null);

        ListView visited = MainActivity.countriesVisitedListView;
        // The test expects the visited rows in listOfCountries order, Chile then Peru, so position
        // 1 opens Peru.
        visited.performItemClick(null, 1, 0);
        assertEquals("Peru", shadowOf(home).getNextStartedActivity().getStringExtra("pickedCountry"));

        ((TabLayout) home.findViewById(R.id.tabLayout)).getTabAt(1).select();
        // idle lets the tab switch settle before the wanted list is clicked.
        idle();
        MainActivity.countriesWantedListView.performItemClick(null, 0, 0);
        ItemDialog dialog = next(home, ItemDialog.class);
        assertEquals("Laos", dialog.pickedCountryTextView.getText().toString());
    }

    @Test
    public void floatingButtonListsAllCountriesAndOpensOne() {
        MainActivity home = start(MainActivity.class, null);
        home.floatingButton.performClick();
        ListActivity list = next(home, ListActivity.class);

        // The list screen has one row per entry of listOfCountries, in array order, starting with
        // Afghanistan.
        assertEquals(197, list.countriesListView.getAdapter().getCount());
        assertEquals("Afghanistan", row(list.countriesListView, 0));
        // The row position equals the array index, so index() picks the New Zealand row.
        list.countriesListView.performItemClick(null, index("New Zealand"), 0);
        ItemDialog dialog = next(list, ItemDialog.class);
        dialog.visitedCheckBox.performClick();
        idle();
        // Home is still alive behind the list and dialog. Visiting from the dialog updates its
        // counter, its visited list and its map.
        assertEquals("1", home.numberOfCountriesVisitedTV.getText().toString());
        assertEquals("New Zealand", row(MainActivity.countriesVisitedListView, 0));
        assertSame(MainActivity.homeFrameLayout, MainActivity.countriesImagesArray[index("New Zealand")].getParent());
    }

    @Test
    public void backDoesNothingAtHome() {
        MainActivity home = start(MainActivity.class, null);
        // onBackPressed is called directly, and home must not finish.
        home.onBackPressed();
        assertFalse(home.isFinishing());
    }
}
