/*
 * Covers the login form on SplashActivity. It checks a successful login through logIn and
 * client-side validation that shows a toast and sends nothing. It also checks that a wrong
 * password shows the server's alert and leaves the session logged out. tryLogIn fills both fields,
 * clicks login and returns the latest toast.
 */
package com.melrarel.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.TextView;

import com.melrarel.driver.utility.SessionManager;

import org.junit.Test;

public class LoginTest extends AppTestBase {

    @Test
    public void loggingInWithTheSeededAccountSavesTheSessionAndOpensMain() {
        SessionManager session = logIn();
        assertTrue(session.getIsDriverLoggedIn());
        // The saved token must equal the server's current token for this driver, so the session
        // holds exactly what the server issued.
        assertEquals(server.driver(EMAIL).get("token"), session.getSessionToken());
        assertEquals("driver_1_listener", session.getListenerChannel());
    }

    @Test
    public void emptyOrMalformedEmailAndEmptyPasswordGiveAToastAndSendNothing() {
        SplashActivity splash = openSplash().get();
        assertEquals("Please enter your email address", tryLogIn(splash, "", PASSWORD));
        assertEquals("Please enter a valid email address", tryLogIn(splash, "driver@example", PASSWORD));
        assertEquals("Please enter your password", tryLogIn(splash, EMAIL, ""));
        // The server's token is still empty, so none of the three rejected attempts got a login
        // through.
        assertEquals("", server.driver(EMAIL).get("token"));
    }

    @Test
    public void aWrongPasswordShowsTheServersMessage() {
        SplashActivity splash = openSplash().get();
        // The returned toast is ignored here; the server's answer arrives as an alert.
        tryLogIn(splash, EMAIL, "wrong");
        AlertDialog alert = waitForAlert();
        assertEquals("Oops!", shadowOf(alert).getTitle());
        assertEquals("Invalid email or password", shadowOf(alert).getMessage());
        assertFalse(session().getIsDriverLoggedIn());
    }

    private static String tryLogIn(SplashActivity splash, String email, String password) {
        ((TextView) splash.findViewById(R.id.etEmail_splashAct)).setText(email);
        ((TextView) splash.findViewById(R.id.etPassword_splashAct)).setText(password);
        splash.findViewById(R.id.btnLogin_splashAct).performClick();
        // Returns the last toast shown; for the validation cases that is the form's own message.
        return latestToast();
    }
}
