package com.torvenex.countries;

import static org.junit.Assert.*;

import android.view.View;

import org.junit.Test;

public class MainActivityTest extends AppTest {
    @Test
    public void homeLoadsStoredCountries() {
        store("france", true, "new zealand", false);
        MainActivity home = start(MainActivity.class, null);
        assertEquals(View.GONE, home.loadingScreen.getVisibility());
        assertEquals(View.VISIBLE, home.homeLinearLayout.getVisibility());
        assertEquals(1, MainActivity.countriesVisitedListView.getAdapter().getCount());
    }
}
