/*
 * Tests the sign-in screen in both states it can start in. AppTest signs the account in before
 * every test, so tests of the form call signOut first. Each test then checks whether a
 * MainActivity start was queued.
 */
package com.torvenex.countries;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends AppTest {
    static void signIn(LoginActivity login, String email, String password) {
        login.emailET.setText(email);
        login.passwordET.setText(password);
        login.signInButton.performClick();
        // idle lets the asynchronous sign-in finish and its completion listener run before the
        // caller asserts.
        idle();
    }

    @Test
    public void signedInUserGoesStraightHome() {
        LoginActivity login = start(LoginActivity.class, null);
        // Because AppTest has already signed in, onCreate opens home and finishes at once.
        assertTrue(login.isFinishing());
        next(login, MainActivity.class);
    }

    @Test
    public void emailAndPasswordSignInOpensHome() {
        // Without this sign-out, the screen would skip the form and the fields would stay unset.
        FirebaseAuth.getInstance().signOut();
        LoginActivity login = start(LoginActivity.class, null);
        signIn(login, EMAIL, PASSWORD);
        assertEquals(UID, FirebaseAuth.getInstance().getCurrentUser().getUid());
        MainActivity home = next(login, MainActivity.class);
        // AppTest stored ProgressNumber as 0, so the new home shows "0" visited.
        assertEquals("0", home.numberOfCountriesVisitedTV.getText().toString());
    }

    @Test
    public void emptyFieldOrRefusedSignInStays() {
        FirebaseAuth.getInstance().signOut();
        LoginActivity login = start(LoginActivity.class, null);
        // An empty password is refused before FirebaseAuth is called, and the toast only asks for
        // both fields.
        signIn(login, EMAIL, "");
        assertNotNull(ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());

        signIn(login, EMAIL, "wrong");
        // A wrong password reaches FirebaseAuth, and the exception's message is shown as the
        // toast. No user is signed in, and the screen stays open.
        assertEquals("The email address or password is incorrect.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertFalse(login.isFinishing());
    }
}
