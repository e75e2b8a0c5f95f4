/*
 * Runs the driver app's entry screen. It first gathers a device id, after runtime permissions on
 * Android M and later, and a GCM registration id. It then either forwards a logged-in driver to
 * MainActivity or slides up a login form. onCreate requests permissions, checks Play services and
 * starts registration, and each onResume starts a short wait thread that chooses the next screen
 * from SessionManager's logged-in flag. Login validates the fields, then posts the device id,
 * registration id and location that the permission, registration and location steps left in the
 * shared fields. On success it stores the driver's session data before opening MainActivity.
 */
package com.melrarel.driver;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.Patterns;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.melrarel.driver.home.MainActivity;
import com.melrarel.driver.pojos.LoginResponse;
import com.melrarel.driver.pojos.LoginResponseDetails;
import com.melrarel.driver.utility.MyAlertDialogs;
import com.melrarel.driver.utility.MyImageDownloader;
import com.melrarel.driver.utility.MyImageHandler;
import com.melrarel.driver.utility.MyProgressDialog;
import com.melrarel.driver.utility.OkHttpRequest;
import com.melrarel.driver.utility.PermissionsChecker;
import com.melrarel.driver.utility.Scaler;
import com.melrarel.driver.utility.SessionManager;
import com.melrarel.driver.utility.Utility;
import com.melrarel.driver.utility.VariableConstants;
import com.melrarel.driver.utility.ServiceUrls;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.gson.Gson;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.RequestBody;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * The forgot-password link and the login and sign-up buttons all send their clicks to the single
 * onClick below, which switches on the view id.
 */
public class SplashActivity extends AppCompatActivity implements View.OnClickListener{

    private TextInputLayout tilEmail_splashAct;
    private EditText etEmail, etPassword;
    private Button btnLogin,btnsignup;
    private TextView forgot_password;
    private Dialog ad_ForgotPassword;
    private Typeface openSansRegular;

    protected int _splashTime = 1000;// 1 second before moving to next screen
    /**
     * Only the splash thread reads _active; while it is true, each 100 ms sleep counts toward
     * _splashTime, so with 1000 the thread loops ten times before choosing a screen.
     */
    protected boolean _active = true;

    private Context context;
    GoogleCloudMessaging gcm;
    private String SENDER_ID = "YOUR_GCM_SENDER_ID";
    /**
     * regId is filled from stored preferences in getRegistrationId or by GCMRegistration on a
     * background thread; login and sign-up both refuse to go on while it is null or empty.
     */
    private String regId, deviceId, PushToken = "", email, password;
    /**
     * These are keys in the preferences from getGCMPreferences; the stored app version decides
     * whether the stored registration id can be reused.
     */
    public static final String PROPERTY_REG_ID = "registration_id";
    private static final String PROPERTY_APP_VERSION = "appVersion";

    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    /**
     * isDeninedRTPs becomes true if any requested permission was denied, and showRationaleRTPs
     * holds the rationale flag of the last denied entry in the result array.
     */
    private boolean isDeninedRTPs = false;
    private boolean showRationaleRTPs = false;
    private ArrayList<PermissionsChecker.MyPermissionConstants> myPermissionConstantsArrayList;

    /**
     * This request code is passed to PermissionsChecker and matched in onRequestPermissionsResult;
     * results with other codes go to the superclass.
     */
    private final int PERMISSION_CODE_DEVICE_ID = 12345;

    private SessionManager sessionMgr;
    private ScrollView svloginAndRegisterLayout;
    private RelativeLayout rlLogginRipple;

    /**
     * Index 0 is latitude and index 1 is longitude, as sent in ent_lat and ent_long; both stay 0
     * until isValuesFetched reads a location.
     */
    private double[] latLng = new double[2];

    private MyAlertDialogs myAlertDialogs;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // SessionManager must exist before onResume, which reads the logged-in flag from it.
        sessionMgr = new SessionManager(this);

        myAlertDialogs = MyAlertDialogs.getInstance();

        // On Android M and later the device id may arrive later, in the permission callback,
        // rather than here.
        checkAndRequestPermissions();

        checkPlayServices();

        // The returned id is not used here; the call either copies a stored id into regId or
        // starts GCMRegistration in the background.
        getRegistrationId();

        VariableConstants.IS_APP_LIVE = true;

        // The typeface must be loaded before initializeViews, which applies it to the fields and
        // buttons.
        openSansRegular = Typeface.createFromAsset(getAssets(), "fonts/OpenSans-Regular.ttf");

        initializeViews();
    }


    /**
     * It checks and request permission if needed
     */
    private void checkAndRequestPermissions() {

        // Below M, permissions are granted at install time, so the device id is read directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            myPermissionConstantsArrayList = new ArrayList<>();
            myPermissionConstantsArrayList.add(PermissionsChecker.MyPermissionConstants.PERMISSION_READ_PHONE_STATE);
            myPermissionConstantsArrayList.add(PermissionsChecker.MyPermissionConstants.PERMISSION_READ_EXTERNAL_STORAGE);
            myPermissionConstantsArrayList.add(PermissionsChecker.MyPermissionConstants.PERMISSION_WRITE_EXTERNAL_STORAGE);


            // The id is read now only when checkPermission returns true; otherwise the answer
            // comes through onRequestPermissionsResult, and onPermissionDenied reads the id once
            // nothing is denied.
            if (PermissionsChecker.checkPermission(this, myPermissionConstantsArrayList, PERMISSION_CODE_DEVICE_ID)){
                deviceId = Utility.getDeviceId(this);
            }

        } else {
            deviceId = Utility.getDeviceId(this);
        }


    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {

        if (requestCode == PERMISSION_CODE_DEVICE_ID) {
            // An empty grantResults means the request was cancelled; then nothing happens and the
            // flags keep their previous values.
            if (grantResults.length > 0) {
                // For example, if phone state is denied with rationale true and write storage is
                // denied with rationale false, the later entry wins: showRationaleRTPs ends false
                // and the permission-denied dialog is shown instead of a new request.
                for (int i = 0; i < permissions.length; i++) {
                    String permission = permissions[i];

                    if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        isDeninedRTPs = true;

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            showRationaleRTPs = shouldShowRequestPermissionRationale(permission);
                        }
                    }
                }

                // This is called whether or not anything was denied; with no denial it simply
                // reads the device id.
                onPermissionDenied();
            }

        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }


    /***
     * It is called when permission is denied for requested permissions.
     */
    private void onPermissionDenied() {

        if (isDeninedRTPs) {
            if (showRationaleRTPs) {// User denied first time, but didn't check "never ask again" option

                // The flag is cleared before asking again, so a grant on the next round reaches
                // the else branch and reads the device id.
                isDeninedRTPs = false;

                // A new request loops back through onRequestPermissionsResult with the same
                // request code.
                PermissionsChecker.checkPermission(this, myPermissionConstantsArrayList, PERMISSION_CODE_DEVICE_ID);

            } else {// User checked "never ask again" option

                PermissionsChecker.aDialogOnPermissionDenied(this);

            }

        } else {

            deviceId = Utility.getDeviceId(this);

        }
    }


    /**
	 * Initialize all the views which are present on main screen
	 */
    private void initializeViews()
	{
        svloginAndRegisterLayout = (ScrollView) findViewById(R.id.svloginAndRegisterLayout);
        tilEmail_splashAct= (TextInputLayout) findViewById(R.id.tilEmail_splashAct);
        etEmail= (EditText) findViewById(R.id.etEmail_splashAct);
        etEmail.setTypeface(openSansRegular);
		etPassword = (EditText) findViewById(R.id.etPassword_splashAct);
        etPassword.setTypeface(openSansRegular);
		forgot_password = (TextView) findViewById(R.id.tvForgotPswd_splashAct);
        forgot_password.setOnClickListener(this);
        forgot_password.setTypeface(openSansRegular);
        btnsignup = (Button) findViewById(R.id.btnSignup_splashAct);
        btnsignup.setOnClickListener(this);
        btnsignup.setTypeface(openSansRegular);
        btnLogin = (Button)findViewById(R.id.btnLogin_splashAct);
		btnLogin.setOnClickListener(this);
        btnLogin.setTypeface(openSansRegular);
		context = getApplicationContext();

        etEmail.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
            }
        });

	}

    /**
	 * Method to check the availability of play services
	 */
	public boolean checkPlayServices() {
		// Play services must be available for GCM. A recoverable error shows the system resolution
		// dialog with request code 9000, any other error closes this activity, and both cases
		// return false.
		int resultCode = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(this);
		if (resultCode != ConnectionResult.SUCCESS) {
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				GooglePlayServicesUtil.getErrorDialog(resultCode, this,
						PLAY_SERVICES_RESOLUTION_REQUEST).show();
			} else {
				finish();
			}
			return false;
		}
		return true;
	}

	/**
	 * Method to get the current application version
	 * */
	public static int getAppVersion(Context context) {
		try {
			// versionCode is compared in getRegistrationId with the version stored beside the
			// registration id; looking up the app's own package name is not expected to fail, so
			// the checked exception is rethrown unchecked.
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0);
			return packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// should never happen
			throw new RuntimeException("Could not get package name: " + e);
		}
	}

	/**
	 * Method to get shared preference object for Gcm registration
	 * */
	private SharedPreferences getGCMPreferences(Context context) {
		// The preferences file is named after this class's simple name and is opened through this
		// activity, not through the context argument.
		return getSharedPreferences(SplashActivity.class.getSimpleName(),
				Context.MODE_PRIVATE);
	}


	/**
	 * Gets the current registration ID for application on GCM service.
	 * <p>
	 * If there is none, or the app version changed, a new registration is started.
	 *
	 * @return registration ID, or empty string if there is no existing
	 *         registration ID.
	 */
	private String getRegistrationId() {

		final SharedPreferences prefs = getGCMPreferences(this);

		// A missing id reads as an empty string.
		String registrationId = prefs.getString(PROPERTY_REG_ID,
				"");
		// Check if app was updated; if so, it must register again
		// since the existing regID is not guaranteed to work with the new
		// app version.
		int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION,
				Integer.MIN_VALUE);
		// Integer.MIN_VALUE is the default above, so with no stored version the comparison below
		// fails for an ordinary version code and a new registration starts; a stored 4 against a
		// current 5 also registers again.
		int currentVersion = getAppVersion(this);

        Utility.printLog("SplashAct APP registered VERSION:"+registeredVersion,
                "APP current VERSION"+currentVersion);

        if (registeredVersion != currentVersion) {

            // GCMRegistration runs asynchronously, so regId is still unset when this method
            // returns the empty string.
            new GCMRegistration().execute();

			return "";
		} else if (registrationId.isEmpty()) {

            new GCMRegistration().execute();

			return "";
		} else {
			// Only this branch fills regId before the method returns.
			regId = registrationId;
            Utility.printLog("SplashAct APP registrationId: "+regId);
		}

		return regId;
	}

    @Override
    protected void onRestart() {
        super.onRestart();

        // This runs again when the activity returns from being stopped, so a permission granted
        // meanwhile leads to the device id being read.
        checkAndRequestPermissions();
    }

    @Override
	protected void onResume() {
		super.onResume();

        // The login form jumps off-screen within 1 ms, so it can later slide in if the driver is
        // not logged in.
        animateview(1);

        // A forgot-password dialog left open is closed whenever the screen resumes.
        if(ad_ForgotPassword !=null && ad_ForgotPassword.isShowing())
        {
            ad_ForgotPassword.dismiss();
        }

        Log.i("SplashAct", "onresume isDriverLoggedIn: "+sessionMgr.getIsDriverLoggedIn());

		try {

			// Each onResume starts a new waiting thread. It sleeps in 100 ms steps until
			// _splashTime is reached or _active turns false, then decides in the finally block, so
			// an interrupt also leads to the decision.
			Thread splashTread = new Thread() {
				@Override
				public void run() {
					int waited = 0;
					try {
						while (_active && (waited < _splashTime)) {
							sleep(100);
							if (_active) {
								waited += 100;
							}
						}
					} catch (InterruptedException e) {
						// do nothing
					} finally {
						try {
							// A logged-in driver goes straight to MainActivity and this activity
							// finishes; otherwise the form animation is posted to the UI thread,
							// because views may only be changed there.
							if (sessionMgr.getIsDriverLoggedIn()) {
								Intent intent = new Intent(SplashActivity.this,MainActivity.class);
								startActivity(intent);
								finish();
                                overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);//Creating an animation
							}else{
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        animateview(2);
                                    }
                                });

                            }
						} catch (Exception e1) {

						}
					}
				}


			};
			splashTread.start();
		} catch (Exception exp) {
			Log.i("SplashAct", "Exception: " + exp);
		}
	}


    /**
	 * This method will animate the views on splash screen
	 * */
	private void animateview(int direction) {
        // Index 1 of the scaling factor scales the vertical dp values to this screen.
        double[] arrayOfscallingfactor = Scaler.getScalingFactor(this);

		AnimatorSet set = new AnimatorSet();
		// Case 1 jumps to y = 800 scaled in 1 ms, and case 2 slides to y = 375 scaled over one
		// second; with a factor of 1.5, case 2 gives Math.round(562.5) = 563 pixels. Any other
		// direction starts an empty set.
		switch (direction) {
            case 1: {
                int dpValueleft = 800;

                int maptopMargin = (int) Math.round(dpValueleft * arrayOfscallingfactor[1]);

                ObjectAnimator animation1 = ObjectAnimator.ofFloat(svloginAndRegisterLayout, "y", maptopMargin);
                animation1.setDuration(1);

                set.playTogether(animation1);
                set.start();

                break;
            }
            case 2: {

                int dpValueleftforbottomlayout = 375;

                int bottomtoplayouttopMargin = (int) Math.round(dpValueleftforbottomlayout * arrayOfscallingfactor[1]);

                ObjectAnimator animation3 = ObjectAnimator.ofFloat(svloginAndRegisterLayout, "y", bottomtoplayouttopMargin);
                animation3.setDuration(1000);

                set.playTogether(animation3);
                set.start();



                break;
            }
		}
	}

	@Override
	public void onStart() {
		super.onStart();

	}

    @Override
    public void onClick(View view) {
        // Each action first checks the network and shows the same no-network alert when it is
        // missing.
        switch (view.getId()) {
            case R.id.tvForgotPswd_splashAct:

                if (Utility.isNetworkAvailable(this)) {

                    aDForgotPswd();

                } else {
                    myAlertDialogs.adNotificationAlert(this, getResources().getString(R.string.oops), getResources().getString(R.string.noNetwork), false);
                }


                break;
            case R.id.btnLogin_splashAct:

                Utility.hideSoftKeyboard(this);

                // Both values are trimmed, so input of only spaces counts as empty in
                // validateValues.
                email = etEmail.getText().toString().trim();

                password = etPassword.getText().toString().trim();

                if (Utility.isNetworkAvailable(this)) {

                    // validateValues runs first because isValuesFetched has side effects: it
                    // stores the device id, may restart GCM registration and reads the location
                    // that loginRequest sends.
                    if (validateValues()) {
                        if (isValuesFetched()) {

                            loginRequest();

                        } else {
                            Utility.printLog("SplashAct Values not fetched: ");
                        }
                    } else {
                        Utility.printLog("SplashAct Values not fetched: ");
                    }
                } else {
                    myAlertDialogs.adNotificationAlert(this, getResources().getString(R.string.oops), getResources().getString(R.string.noNetwork), false);
                }
                break;

            case R.id.btnSignup_splashAct:


                if (Utility.isNetworkAvailable(this)) {

                    // The registration id goes to RegisterActivity as the push_Token extra;
                    // without one, only a toast is shown and registration does not open.
                    if (regId != null && !"".equals(regId)) {

                        Intent registrationIntent = new Intent(this, RegisterActivity.class);
                        registrationIntent.putExtra("push_Token", regId);
                        startActivity(registrationIntent);
                        overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);

                    } else {
                        Toast.makeText(this, R.string.NoRegIdMsg, Toast.LENGTH_LONG).show();
                    }


                } else {
                    myAlertDialogs.adNotificationAlert(this, getResources().getString(R.string.oops), getResources().getString(R.string.noNetwork), false);
                }

                break;

            default:
                break;
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true consumes any touch that no child view handled, after hiding the keyboard.
        Utility.hideSoftKeyboard(this);

        return true;
    }

    /**
     * Check if all the required details are present
     * @return true if all required details are present
     */
    private boolean isValuesFetched() {



        // An empty device id means the permission step did not supply one, so the permission
        // dialog is shown and login stops.
        if (deviceId == null || "".equals(deviceId)) {

            PermissionsChecker.aDialogOnPermissionDenied(this);
            return false;
        } else {
            // The device id is saved to the session before the registration id is checked, so it
            // is kept even if this call returns false.
            sessionMgr.setDeviceId(deviceId);

            Utility.printLog("SplashAct isValuesFetched DeviceId: "+deviceId);

        } if (regId == null || "".equals(regId)) {
            // With no registration id yet, another registration is started, and the driver must
            // tap login again once it completes.
            checkPlayServices();
            getRegistrationId();
            Toast.makeText(this, R.string.NoRegIdMsg, Toast.LENGTH_LONG).show();
            return false;
        } else {
            PushToken = regId;

            Utility.printLog("SplashAct Latitude: "+latLng[0]);
            // Location is read here, just before loginRequest sends it; a coordinate of exactly 0
            // is not saved to the session but is still sent.
            latLng = Utility.getLocation(this);

            if (latLng[0] != 0) {
                sessionMgr.setDriverCurrentLat(String.valueOf(latLng[0]));
            } if (latLng[1] != 0) {
                sessionMgr.setDriverCurrentLng(String.valueOf(latLng[1]));
            }

        }

        return true;
    }

    /**
     * Checks if all the required parameters are present
     * @return True if all the required parameters are filled
     */
    private boolean validateValues() {
        // Checks stop at the first failure and show one toast, in this order: empty email, email
        // not matching EMAIL_ADDRESS, empty password. For example "a@b" passes the empty check but
        // fails the pattern, which needs a dot in the domain.
        boolean value = false;
        Pattern emailPattern = android.util.Patterns.EMAIL_ADDRESS;
        if (email.length() <= 0) {

            Toast.makeText(SplashActivity.this,
                    R.string.validate_email, Toast.LENGTH_SHORT).show();
        } else if (!emailPattern.matcher(email).matches()) {
            Toast.makeText(SplashActivity.this, R.string.validate_invalidemail, Toast.LENGTH_SHORT).show();
        } else if (password.length() <= 0) {
            Toast.makeText(SplashActivity.this,
                    R.string.validate_password, Toast.LENGTH_SHORT).show();
        } else {
            value = true;
        }
        return value;
    }



    private void loginRequest()
    {

        if(Utility.isNetworkAvailable(this)){
            // The progress dialog opened here is closed by onError or on each path of
            // loginResponseHandler.
            MyProgressDialog.showProgressDialog(this, "Loading.....");

            String currentDate = Utility.getCurrentGmtTime();

            // The form carries the trimmed credentials, device id, registration id, device type,
            // the current GMT time from Utility and the location from isValuesFetched.
            RequestBody requestBody = new FormEncodingBuilder()
                    .add("ent_email", email)
                    .add("ent_password", password)
                    .add("ent_dev_id", deviceId)
                    .add("ent_push_token", regId)
                    .add("ent_device_type", VariableConstants.DEVICE_TYPE)
                    .add("ent_date_time", currentDate)
                    .add("ent_lat", String.valueOf(latLng[0]))
                    .add("ent_long", String.valueOf(latLng[1]))
                    .build();

            OkHttpRequest.doJsonRequest(ServiceUrls.LOGIN_URL, requestBody, new OkHttpRequest.JsonRequestCallback() {
                @Override
                public void onSuccess(String result) {
                    Utility.printLog("SplashAct loginRequest onSuccess");

                    loginResponseHandler(result);

                }

                @Override
                public void onError(String error) {

                    MyProgressDialog.dismissProgressDialog();

                    Utility.showToastForError(SplashActivity.this);
                }
            });
        } else {
            myAlertDialogs.adNotificationAlert(this, getResources().getString(R.string.oops), getResources().getString(R.string.noNetwork), false);
        }

    }



    private void loginResponseHandler(String rcvdJsonResponse) {

        Utility.printLog("SplashAct loginResponseHandler response received");

        if (rcvdJsonResponse != null && !"".equals(rcvdJsonResponse)) {

            try {

                Gson gson = new Gson();
                // Gson maps the body onto LoginResponse. errNum and errFlag arrive as strings and
                // are parsed to int, so a missing or non-numeric value throws and is handled by
                // the catch below.
                LoginResponse loginResponse = gson.fromJson(rcvdJsonResponse, LoginResponse.class);

                int errNum = Integer.parseInt(loginResponse.getErrNum());
                int errFlag = Integer.parseInt(loginResponse.getErrFlag());
                String errMsg = loginResponse.getErrMsg();

                if (loginResponse != null) {

                    // errFlag 0 means success. 1 is an API error whose number and message go to
                    // Utility.apiErrorResponseHandler, and any other value gives a generic error
                    // toast.
                    if (errFlag == 0) {

                        LoginResponseDetails loginResponseDetails = loginResponse.getData();

                        // Every value from the response goes into SessionManager before the
                        // logged-in flag is set and MainActivity starts.
                        sessionMgr.setSessionToken(loginResponseDetails.getToken());
                        sessionMgr.setDriverEmailId(loginResponseDetails.getEmail());
                        sessionMgr.setDriverFirstName(loginResponseDetails.getFname());
                        sessionMgr.setDriverLastName(loginResponseDetails.getLname());
                        sessionMgr.setDriverPhoneNo(loginResponseDetails.getMobile());
                        sessionMgr.setPubnubPublishKey(loginResponseDetails.getPubnubPublishKey());
                        sessionMgr.setPubnubSubscribeKey(loginResponseDetails.getPubnubSubscribeKey());
                        sessionMgr.setPresenceChannel(loginResponseDetails.getPresenceChn());
                        sessionMgr.setListenerChannel(loginResponseDetails.getListner());
                        sessionMgr.setServerChannel(loginResponseDetails.getChn());
                        sessionMgr.setDriverChannel(loginResponseDetails.getSusbChn());
                        sessionMgr.setVehTypeId(loginResponseDetails.getVehTypeId());
                        sessionMgr.setDriverProfilePicUrl(loginResponseDetails.getProfilePic());

                        Log.i("SplashAct", "ProfilePic url: " + sessionMgr.getDriverProfilePicUrl());

                        // Only a non-empty picture URL is downloaded, as ProfilePic.jpg in the
                        // ProfilePictures album directory; the session path is built from the same
                        // directory and file name right after the download call.
                        if (!("".equals(loginResponseDetails.getProfilePic())) && loginResponseDetails.getProfilePic() != null) {

                            MyImageHandler myImageHandler = MyImageHandler.getInstance();
                            File directory = myImageHandler.getAlbumStorageDir(this, "MelraRel/Media/Images/ProfilePictures", true);

                            if (directory.exists()) {

                                MyImageDownloader myImageDownloader = MyImageDownloader.getInstance();
                                myImageDownloader.downloadImage(directory.getPath(), "ProfilePic.jpg", loginResponseDetails.getProfilePic(), null);

                                String profilePicPath = directory.getPath() + "/ProfilePic.jpg";

                                sessionMgr.setDriverProfilePicPath(profilePicPath);

                            }
                        }

                        // Status 3 marks the driver as on a job; any other status clears that
                        // flag.
                        if (loginResponseDetails.getStatus() == 3) {
                            sessionMgr.setIsDriverOnJob(true);
                        } else {
                            sessionMgr.setIsDriverOnJob(false);
                        }
                        // With this flag set, a later onResume of this screen forwards straight to
                        // MainActivity.
                        sessionMgr.setIsDriverLoggedIn(true);
                        MyProgressDialog.dismissProgressDialog();

                        Intent intent = new Intent(this, MainActivity.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);//Creating an animation
                        finish();


                    } else if (errFlag == 1) {
                        MyProgressDialog.dismissProgressDialog();
                        Utility.apiErrorResponseHandler(this, errNum, errMsg, false);
                    } else {

                        MyProgressDialog.dismissProgressDialog();

                        Utility.showToastForError(this);

                        Utility.printLog("SplashAct loginResponseHandler loginResponse == null");

                    }
                }

            } catch (Exception e) {
                // Parse errors, null data and number format errors all end here, with the progress
                // dialog closed and a generic error toast.
                MyProgressDialog.dismissProgressDialog();
                Utility.printLog("SplashAct loginResponseHandler exception : " + e);
                Utility.showToastForError(this);
            }

        } else {

            MyProgressDialog.dismissProgressDialog();

            Utility.showToastForError(this);

            Utility.printLog("SplashAct loginResponseHandler rcvdJsonResponse == null or empty");
        }
    }

    private void aDForgotPswd() {
        // A new dialog is built on each call and kept in the field so that onResume can dismiss
        // it.
        ad_ForgotPassword = new Dialog(this);
        ad_ForgotPassword.requestWindowFeature(Window.FEATURE_NO_TITLE);
        ad_ForgotPassword.setContentView(R.layout.alert_dialog_forgot_pswd);

        TextView tvForgotPswdTitle = (TextView) ad_ForgotPassword
                .findViewById(R.id.tvForgotPswdTitle);
        tvForgotPswdTitle.setTypeface(openSansRegular);
        TextView tvForgotPswdMsg = (TextView) ad_ForgotPassword
                .findViewById(R.id.tvForgotPswdMsg);
        tvForgotPswdMsg.setTypeface(openSansRegular);
        final EditText etEmailForgotPswd = (EditText) ad_ForgotPassword
                .findViewById(R.id.etEmailForgotPswd);

        TextView tvSubmit = (TextView) ad_ForgotPassword
                .findViewById(R.id.tvSubmit);
        tvSubmit.setTypeface(openSansRegular);
        tvSubmit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // These are the same email checks as in validateValues; the dialog closes only
                // after a valid address has been sent.
                String emailForgotPswd = etEmailForgotPswd.getText().toString().trim();
                Pattern emailPattern = android.util.Patterns.EMAIL_ADDRESS;
                if (emailForgotPswd.length() <= 0) {
                    Toast.makeText(SplashActivity.this,
                            R.string.validate_email, Toast.LENGTH_SHORT).show();
                } else if (!emailPattern.matcher(emailForgotPswd).matches()) {
                    Toast.makeText(SplashActivity.this, R.string.validate_invalidemail, Toast.LENGTH_SHORT).show();
                }else {
                    forgotPswdRequest(emailForgotPswd);
                    ad_ForgotPassword.dismiss();
                }
            }
        });
        TextView tvCancel = (TextView) ad_ForgotPassword
                .findViewById(R.id.tvCancel);
        tvCancel.setTypeface(openSansRegular);
        ad_ForgotPassword.findViewById(R.id.tvCancel).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        ad_ForgotPassword.dismiss();
                    }
                });
        ad_ForgotPassword.show();
    }

    /**
     * It sent a request to the server to send the forgot password mail
     *
     * @param emailId email id for which password is to be reseted
     */
    private void forgotPswdRequest(String emailId) {

        // This progress dialog is closed by onError or at the start of forgotPswdResponseHandler.
        MyProgressDialog.showProgressDialog(this, getString(R.string.request_submit));

        // The request sends the email together with VariableConstants.USER_TYPE.
        RequestBody requestBody = new FormEncodingBuilder()
                .add("ent_email", emailId)
                .add("ent_user_type", VariableConstants.USER_TYPE)
                .build();

        OkHttpRequest.doJsonRequest(ServiceUrls.FORGOT_PASSWORD_URL, requestBody, new OkHttpRequest.JsonRequestCallback() {
            @Override
            public void onSuccess(String result) {
                Utility.printLog("SplashAct forgotPswdRequest onSuccess JSON DATA" + result);

                forgotPswdResponseHandler(result);

            }

            @Override
            public void onError(String error) {

                MyProgressDialog.dismissProgressDialog();


                Toast.makeText(getApplicationContext(), getResources().getString(R.string.oops) + " "
                        + getResources().getString(R.string.smthWentWrong), Toast.LENGTH_SHORT)
                        .show();

                Utility.printLog("SplashAct loginRequest onError JSON DATA Error" + error);


            }
        });
    }



    /**
     * It handles the response receive from server
     *
     * @param rcvdJsonResponse json response received from the server
     */
    private void forgotPswdResponseHandler(String rcvdJsonResponse) {

        Utility.printLog("SplashAct forgotPswdRequest rcvdJsonResponse: " + rcvdJsonResponse);

        // The dialog is closed before parsing, so no outcome below leaves it showing.
        MyProgressDialog.dismissProgressDialog();

        if (rcvdJsonResponse != null && !"".equals(rcvdJsonResponse)) {

            try {
                JSONObject jsnResponse = new JSONObject(rcvdJsonResponse);
                // Both keys are required; getString throws if either is missing, which ends in the
                // catch with a generic error toast.
                String errorNum = jsnResponse.getString("errNum");
                String errorMsg = jsnResponse.getString("errMsg");

                // errNum is compared as a string: "0" shows the server message under the yay
                // title, and anything else shows it under the uh-oh title.
                if (errorNum.equals("0")) {

                    myAlertDialogs.adNotificationAlert(this, getResources().getString(R.string.yay), errorMsg, false);

                } else {

                    myAlertDialogs.adNotificationAlert(this, getResources().getString(R.string.uhOh), errorMsg, false);

                }

            } catch (Exception e) {
                e.printStackTrace();
                Utility.showToastForError(this);
            }


        } else {

            Utility.printLog("SplashAct forgotPswdRequest rcvdJsonResponse == null or empty");
            Utility.showToastForError(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    @Override
    public void onStop() {
        super.onStop();


    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    /**
     * Registering with GCM and obtaining the gcm registration ID
     */
    private class GCMRegistration extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... params) {
            // The GCM instance is created once and reused by later runs; it stays null while Play
            // services are unavailable, and then regId is left unchanged.
            try {
                // checkPlayServices() shows its dialog on the UI thread before each start of this task
                if (gcm == null) {

                    if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(SplashActivity.this) == ConnectionResult.SUCCESS) {
                        gcm = GoogleCloudMessaging.getInstance(SplashActivity.this);
                    }
                }

                if (gcm != null) {
                    // register blocks on the network, which is why it runs in doInBackground;
                    // regId is written from this background thread and read later on the UI thread
                    // by login and sign-up.
                    regId = gcm.register(SENDER_ID);
                }

            } catch (IOException ex) {
                // On failure regId keeps its previous value, so login and sign-up keep refusing
                // until a later run succeeds.
                Utility.printLog("SplashAct GCMRegistration doInBackground   msg " + ex.getMessage());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // onPostExecute runs on the UI thread and only logs the outcome; nothing is retried
            // here.
            Utility.printLog("SplashAct REGISTRATION ID IS: " + regId);

            if (regId == null || "".equals(regId)) {

                Utility.printLog("SplashAct There is no REGISTRATION ID");

            }

        }
    }

}
