/*
 * Tests the profile screen that home opens from its user icon. The screen shows the name and
 * email, a level title and image worked out from the visited count, a dialog of level badges,
 * links, and log-out. Level tests set MainActivity.progressNumber, or store ProgressNumber and
 * open home, before creating UserActivity. Name arrives later from the database, so tests idle
 * before reading it.
 */
package com.torvenex.countries;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class UserActivityTest extends AppTest {
    /** Home with progress stored, then a tap on its user icon. */
    static Intent profileIntent(long progress) {
        // Home must load the stored count before its user icon is tapped, because the profile
        // works its level out from that count.
        store("ProgressNumber", progress);
        MainActivity home = start(MainActivity.class, null);
        home.openUserScreen.performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(UserActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    static int imageOf(ImageView view) {
        // The drawable resource an image was created from, or 0 when it has none. This lets tests
        // tell badges that are shown from empty slots.
        return view.getDrawable() == null ? 0 : shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void profileShowsUserLevelAndBadges() {
        UserActivity user = Robolectric.buildActivity(UserActivity.class, profileIntent(30)).create().get();
        // Before the database replies, the name field shows the uid. After idle it shows "Hello, "
        // followed by the stored Name.
        assertEquals(UID, user.nameTV.getText().toString());
        idle();
        assertEquals("Hello, Sample Traveller", user.nameTV.getText().toString());
        assertEquals("(" + EMAIL + ")", user.emailTV.getText().toString());
        // 30 visited falls in the 25 to 49 band, so the title is RESEARCHER with the level25
        // image.
        assertEquals("RESEARCHER", user.levelTV.getText().toString());
        assertEquals(R.drawable.level25, imageOf(user.levelIV));

        user.levelIV.performClick();
        assertTrue(user.levelsDialog.isShowing());
        assertEquals(R.drawable.level25, imageOf(user.level25IV));
        // 30 is below 50, so the level50 badge slot stays empty.
        assertEquals(0, imageOf(user.level50IV));
        user.level25IV.performClick();
        assertEquals("RESEARCHER (25 Countries Visited)", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void levelTitleFollowsThresholds() {
        // Each threshold is paired with the value just below it: 1, 5, 10, 25, 50, 75, 100, 125,
        // 150, 175 and 197. For example, 24 still gives INVESTIGATOR, while 25 gives RESEARCHER.
        int[] progress = {0, 1, 4, 5, 9, 10, 24, 25, 49, 50, 74, 75, 99, 100, 124, 125, 149, 150, 174, 175, 196, 197};
        String[] titles = {"ROOKIE", "NEWBIE", "NEWBIE", "TRAINED", "TRAINED", "INVESTIGATOR", "INVESTIGATOR",
                "RESEARCHER", "RESEARCHER", "INTERMEDIATE", "INTERMEDIATE", "PROFICIENT", "PROFICIENT",
                "EXPERIENCED", "EXPERIENCED", "ADVANCED", "ADVANCED", "ARCH MASTER", "ARCH MASTER",
                "SUPREME MASTER", "SUPREME MASTER", "ULTIMATE MASTER"};
        for (int i = 0; i < progress.length; i++) {
            // The title is read from this static field, so setting it directly tests every value
            // without going through home or the database.
            MainActivity.progressNumber = progress[i];
            UserActivity user = Robolectric.buildActivity(UserActivity.class).create().get();
            assertEquals(progress[i] + " visited", titles[i], user.levelTV.getText().toString());
            // Only the full count of 197 fills the last badge slot.
            assertEquals(progress[i] >= 197, imageOf(user.level197IV) != 0);
        }
    }

    @Test
    public void linksOpenTheirPagesAndBackCloses() {
        ActivityController<UserActivity> controller = launch(UserActivity.class, profileIntent(0));
        UserActivity user = controller.get();
        user.instagramButton.performClick();
        assertEquals("www.instagram.com", shadowOf(user).getNextStartedActivity().getData().getHost());
        user.linkedinButton.performClick();
        assertEquals("www.linkedin.com", shadowOf(user).getNextStartedActivity().getData().getHost());
        user.userBackButton.performClick();
        // The back button finishes the profile screen.
        assertTrue(user.isFinishing());

        // Once closed, the profile no longer follows Name.
        controller.pause().stop().destroy();
        MainVariables.myRef.child("Name").setValue("Renamed Traveller");
        idle();
        assertEquals("Hello, Sample Traveller", user.nameTV.getText().toString());
    }

    @Test
    public void logOutSignsOutAndSignsInAgain() {
        UserActivity user = start(UserActivity.class, profileIntent(0));
        // Log-out signs out through MainVariables.mAuth, shows a toast and sets slide animations.
        // It then starts LoginActivity, which must show its form because no user is signed in any
        // more.
        user.logOutButton.performClick();
        assertNull(MainVariables.mAuth.getCurrentUser());
        assertEquals("Attempting to Log Out", ShadowToast.getTextOfLatestToast());
        assertEquals(R.anim.slide_in_up, shadowOf(user).getPendingTransitionEnterAnimationResourceId());
        assertEquals(R.anim.slide_out_down, shadowOf(user).getPendingTransitionExitAnimationResourceId());

        LoginActivity login = next(user, LoginActivity.class);
        // The same account signs in again, so its uid matches the node that MainVariables.myRef
        // was set to.
        LoginActivityTest.signIn(login, EMAIL, PASSWORD);
        next(login, MainActivity.class);
    }
}
