/*
 * Exercises RegisterActivity. It covers a full sign-up with a gallery picture that is cropped and
 * uploaded, the form's validation messages and a taken email, and a request that fails. It also
 * covers a denied camera permission and the terms links through LegalActivity. fill writes all six
 * inputs, and done fills them, taps Done and returns the latest toast. Tests that build
 * RegisterActivity themselves pass a push_Token extra.
 */
package com.melrarel.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.design.widget.TextInputLayout;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.melrarel.driver.home.LegalActivity;
import com.melrarel.driver.utility.ServiceUrls;
import com.melrarel.driver.utility.VariableConstants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import eu.janmuller.android.simplecropimage.CropImage;

public class SignUpTest extends AppTestBase {

    /**
     * Not registered on the server until a sign-up with it succeeds; theFormsRulesAndATakenEmail
     * checks it is still absent after rejected attempts.
     */
    private static final String NEW_EMAIL = "new.driver@example.com";

    @Test
    public void signingUpWithAGalleryPictureUploadsItAndRegistersTheDriver() throws Exception {
        SplashActivity splash = openSplash().get();
        splash.findViewById(R.id.btnSignup_splashAct).performClick();
        RegisterActivity signUp = Robolectric.buildActivity(RegisterActivity.class,
                waitForStarted(splash, RegisterActivity.class)).setup().get();
        fill(signUp, "Dana", NEW_EMAIL, "555-0100", "secret9", "secret9", true);

        signUp.findViewById(R.id.ivProfileImage_signup).performClick();
        waitFor("the action sheet", () -> signUp.getFragmentManager().findFragmentByTag("actionSheet") != null);
        ViewGroup sheet = (ViewGroup) signUp.getFragmentManager().findFragmentByTag("actionSheet").getView();
        ((ViewGroup) sheet.getChildAt(0)).getChildAt(0).performClick();
        IntentForResult pick = shadowOf(signUp).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // A real 60 × 40 PNG is written so the URI handed back as the gallery result decodes to a
        // bitmap.
        File png = new File(app.getCacheDir(), "gallery.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(signUp).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        Intent cropIntent = shadowOf(signUp).getNextStartedActivityForResult().intent;
        // The crop screen runs as a real activity from the intent sign-up started, and its result
        // code and data are passed back as the result.
        CropImage crop = Robolectric.buildActivity(CropImage.class, cropIntent).setup().get();
        shadowOf(signUp).receiveResult(cropIntent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        Bitmap preview = ((BitmapDrawable) ((ImageView) signUp.findViewById(R.id.ivProfileImage_signup)).getDrawable()).getBitmap();
        // The 60 × 40 picture comes back from cropping as a 40 × 40 square.
        assertEquals(40, preview.getWidth());
        assertEquals(40, preview.getHeight());

        signUp.findViewById(R.id.tvDone_signUp).performClick();
        AlertDialog alert = waitForAlert();
        assertEquals("Thank you for signing up, you can log in now", shadowOf(alert).getMessage());
        String picture = server.driver(NEW_EMAIL).get("profilePic");
        // The stored picture URL must sit under the S3 base URL's profilePics/MelraRel prefix; the
        // URL is the failure message.
        assertTrue(picture, picture.startsWith(VariableConstants.AMZAON_S3_BASE_URL + "profilePics/MelraRel"));
        // Removing the endpoint prefix leaves the path by which the server's S3 store is looked
        // up.
        assertNotNull(server.s3Object(picture.substring(VariableConstants.AMAZON_S3_ENDPOINT.length())));
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the screen to close", signUp::isFinishing);
    }

    @Test
    public void theFormsRulesAndATakenEmail() {
        RegisterActivity signUp = Robolectric.buildActivity(RegisterActivity.class,
                new Intent(app, RegisterActivity.class).putExtra("push_Token", "token")).setup().get();
        // Each call keeps the other inputs valid and breaks one rule, so each toast can be tied to
        // one rule.
        assertEquals("Please enter your first name", done(signUp, "", NEW_EMAIL, "555", "secret9", "secret9", true));
        assertEquals("Please enter a valid email address", done(signUp, "Dana", "new.driver@", "555", "secret9", "secret9", true));
        assertEquals("The passwords do not match", done(signUp, "Dana", NEW_EMAIL, "555", "secret9", "secret8", true));
        // The terms box is unchecked here, so the toast names the terms while the short password
        // "abc" is reported on its field.
        assertEquals("Please accept the terms and conditions", done(signUp, "Dana", NEW_EMAIL, "555", "abc", "abc", false));
        // The password length rule shows as the TextInputLayout's error, not as a toast.
        assertEquals("The password needs at least 5 characters",
                ((TextInputLayout) signUp.findViewById(R.id.tilPassword_signup)).getError().toString());
        // None of the rejected attempts created the account on the server.
        assertNull(server.driver(NEW_EMAIL));
        // EMAIL already belongs to the registered driver, so the server answers with an alert
        // instead of a toast.
        done(signUp, "Dana", EMAIL, "555", "secret9", "secret9", true);
        assertEquals("This email is already registered", shadowOf(waitForAlert()).getMessage());
    }

    @Test
    public void aSignUpWithoutNetworkShowsTheErrorAndClosesTheProgressDialog() {
        RegisterActivity signUp = Robolectric.buildActivity(RegisterActivity.class,
                new Intent(app, RegisterActivity.class).putExtra("push_Token", "token")).setup().get();
        // Inside this block the masterSignup1 request fails, and the lambda waits for the
        // resulting toast.
        failingRequests("masterSignup1", () -> {
            done(signUp, "Dana", NEW_EMAIL, "555", "secret9", "secret9", true);
            waitFor("the error", () -> "No network".equals(latestToast()));
        });
        // The progress dialog shown for the request must be closed again after the failure.
        assertFalse(((ProgressDialog) ShadowDialog.getLatestDialog()).isShowing());
    }

    @Test
    public void aCameraDeniedForGoodOffersTheSettingsInsteadOfAskingWithoutEnd() {
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        RegisterActivity signUp = Robolectric.buildActivity(RegisterActivity.class,
                new Intent(app, RegisterActivity.class).putExtra("push_Token", "token")).setup().get();
        signUp.findViewById(R.id.ivProfileImage_signup).performClick();
        String[] asked = shadowOf(signUp).getLastRequestedPermission().requestedPermissions;
        // The permission result is fed back by hand as denied, with the request code the activity
        // is given here.
        signUp.onRequestPermissionsResult(123, asked, new int[]{PackageManager.PERMISSION_DENIED});
        // After the denial the app answers with an alert titled "Permission needed" instead of
        // asking again.
        assertEquals("Permission needed", shadowOf(waitForAlert()).getTitle());
    }

    @Test
    public void theTermsOpenTheLegalScreenWhoseLinksOpenTheBrowser() {
        RegisterActivity signUp = Robolectric.buildActivity(RegisterActivity.class,
                new Intent(app, RegisterActivity.class).putExtra("push_Token", "token")).setup().get();
        signUp.findViewById(R.id.tvTermsConds).performClick();
        // LegalActivity is built from the intent sign-up started, then its two links are checked
        // against the terms and privacy URLs.
        LegalActivity legal = Robolectric.buildActivity(LegalActivity.class,
                waitForStarted(signUp, LegalActivity.class)).setup().get();
        legal.findViewById(R.id.tvTermsLegal).performClick();
        Intent terms = shadowOf(legal).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, terms.getAction());
        assertEquals(ServiceUrls.TERMS_CONDITIONS_URL, terms.getDataString());
        legal.findViewById(R.id.tvPrivacyLegal).performClick();
        assertEquals(ServiceUrls.PRIVACY_POLICY_URL, shadowOf(legal).getNextStartedActivity().getDataString());
    }

    private static void fill(Activity a, String first, String email, String phone, String pswd, String again, boolean terms) {
        ((TextView) a.findViewById(R.id.etFirstName_signup)).setText(first);
        ((TextView) a.findViewById(R.id.etEmail_signup)).setText(email);
        ((TextView) a.findViewById(R.id.etContactNo_signup)).setText(phone);
        ((TextView) a.findViewById(R.id.etPassword_signup)).setText(pswd);
        ((TextView) a.findViewById(R.id.etConfrmPswd_signup)).setText(again);
        ((CheckBox) a.findViewById(R.id.cbTermsConds_signup)).setChecked(terms);
    }

    /**
     * Returns the last toast shown; when every rule passes, the answer comes from the server
     * instead and is read separately.
     */
    private static String done(Activity a, String first, String email, String phone, String pswd, String again, boolean terms) {
        fill(a, first, email, phone, pswd, again, terms);
        a.findViewById(R.id.tvDone_signUp).performClick();
        return latestToast();
    }
}
