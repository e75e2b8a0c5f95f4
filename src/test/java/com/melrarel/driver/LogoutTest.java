/*
 * Covers the two ways a logged-in session ends while MainActivity is open: logout from the drawer,
 * confirmed in its alert, and a server reset that makes the session's token unknown. Both wait for
 * SplashActivity to start and check the toast and the local session. Logout also checks that the
 * server has cleared its token.
 */
package com.melrarel.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.DialogInterface;
import android.widget.ListView;

import com.melrarel.driver.home.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class LogoutTest extends AppTestBase {

    @Test
    public void loggingOutFromTheDrawerEndsTheSessionHereAndOnTheServer() {
        logIn();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        ListView drawer = main.get().findViewById(R.id.lvNavdrawer);
        // Drawer position 5 is the logout entry this test relies on.
        drawer.performItemClick(null, 5, 5);
        // In this alert the negative button is the one that confirms logging out.
        waitForAlert().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitForStarted(main.get(), SplashActivity.class);
        assertEquals("Logged out successfully", latestToast());
        assertFalse(session().getIsDriverLoggedIn());
        assertEquals("", server.driver(EMAIL).get("token"));
        // The controller is torn down explicitly so the activity does not outlive the test.
        main.pause().stop().destroy();
    }

    @Test
    public void anExpiredSessionClearsTheSessionAndReturnsToTheLogin() {
        logIn();
        // After the reset the server no longer knows the session's token, so the requests
        // MainActivity makes on start meet an expired session.
        server.reset();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        waitForStarted(main.get(), SplashActivity.class);
        assertEquals("Your session has expired, please log in again", latestToast());
        assertFalse(session().getIsDriverLoggedIn());
        assertEquals("", session().getSessionToken());
        main.pause().stop().destroy();
    }
}
