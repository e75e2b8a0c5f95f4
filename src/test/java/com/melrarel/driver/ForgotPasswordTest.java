/*
 * Drives the forgot-password dialog from the splash screen against the server and checks the alert
 * that answers a known and an unknown email. Both tests go through askForNewPassword, which opens
 * SplashActivity, fills and submits the dialog, and returns the resulting alert.
 */
package com.melrarel.driver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class ForgotPasswordTest extends AppTestBase {

    @Test
    public void aRegisteredEmailGetsTheServersConfirmation() {
        // EMAIL is the account every test logs in with, so the server knows it.
        AlertDialog alert = askForNewPassword(EMAIL);
        assertEquals("Done!", shadowOf(alert).getTitle());
        assertEquals("We have sent a link to reset your password to " + EMAIL, shadowOf(alert).getMessage());
    }

    @Test
    public void anUnknownEmailGetsTheServersError() {
        AlertDialog alert = askForNewPassword("nobody@example.com");
        assertEquals("Uh oh!", shadowOf(alert).getTitle());
        assertEquals("This email is not registered with us", shadowOf(alert).getMessage());
    }

    private AlertDialog askForNewPassword(String email) {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        splash.findViewById(R.id.tvForgotPswd_splashAct).performClick();
        // The click has just opened the dialog, so the latest dialog is the forgot-password one.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.etEmailForgotPswd)).setText(email);
        dialog.findViewById(R.id.tvSubmit).performClick();
        // The server's reply comes later, so the alert is waited for instead of read at once.
        return waitForAlert();
    }
}
