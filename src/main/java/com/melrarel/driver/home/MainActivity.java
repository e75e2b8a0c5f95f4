/*
 * Main driver screen that hosts a navigation drawer and swaps the content fragments shown under a
 * custom action bar. It checks the phone-state and location permissions on create and restart;
 * once they are granted, it connects a LocationUtil client whose callbacks come back through the
 * LocationNotifier methods. Valid fixes are stored in the session, forwarded to a registered
 * HomeFragment listener and, once per onCreate, reported to a LocationNotifierFirstTime listener.
 * Logout runs through a confirmation dialog, a form-encoded HTTP request and a JSON response
 * check. A successful response stops the background service and PubNub, clears the session and
 * returns to the splash screen. A screen-dim wake lock is held between onResume and onPause.
 */
package com.melrarel.driver.home;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.os.PowerManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melrarel.driver.R;
import com.melrarel.driver.SplashActivity;
import com.melrarel.driver.adapters.MainActDrawerAdapter;
import com.melrarel.driver.utility.ApplicationController;
import com.melrarel.driver.utility.LocationNotifier;
import com.melrarel.driver.utility.LocationUtil;
import com.melrarel.driver.utility.MyAlertDialogs;
import com.melrarel.driver.utility.MyProgressDialog;
import com.melrarel.driver.utility.MyPubnub;
import com.melrarel.driver.utility.OkHttpRequest;
import com.melrarel.driver.utility.PermissionsChecker;
import com.melrarel.driver.utility.SessionManager;
import com.melrarel.driver.utility.Utility;
import com.melrarel.driver.utility.VariableConstants;
import com.melrarel.driver.utility.ServiceUrls;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.RequestBody;

import java.util.ArrayList;

import org.json.JSONObject;

public class MainActivity extends FragmentActivity implements LocationNotifier {
    private static final String TAG = "MainActivity";

    /**
     * Rebuilt on every permission check and reused by onPermissionResult to request the same list
     * again.
     */
    private PermissionsChecker permissionsChecker;
    private ArrayList<PermissionsChecker.MyPermissionConstants> myPermissionConstantsArrayList;
    /**
     * Set by onRequestPermissionsResult when at least one requested permission comes back denied;
     * onPermissionResult reads it to choose between a dialog, a new request and the granted path.
     */
    private boolean isDeninedRTPs = false;
    /**
     * Holds the rationale answer for the last denied permission examined in the result loop, so an
     * earlier denied permission's value can be overwritten.
     */
    private boolean showRationaleRTPs = false;
    private boolean isPermissionGranted = false;
    /**
     * True from onCreate until the first valid location fix or until onStop, whichever comes
     * first; it limits the first-time location callback to one call per creation.
     */
    private boolean isFromOnCreate = false;
    /**
     * Passed to PermissionsChecker and matched in onRequestPermissionsResult so that only this
     * activity's multi-permission request is handled there.
     */
    private final int REQUEST_CODE_PERMISSION_MULTIPLE = 12345;

    Context context;

    private LocationUtil locationUtilObj;

    /**
     * Drawer Views Variables
     */
    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    private String[] drawerTitles;
    private TypedArray tempDrawerIcons;
    private int[] drawerIcons;
    /**
     * Position of the currently shown drawer entry: -1 means none, 0 is the profile header, and 1
     * to 5 are list items. displayView uses it to skip reloading the fragment that is already
     * shown.
     */
    private int currentTabStatus = -1;
    private TextView name;

    /**
     * Time of the last back press in milliseconds; it starts at 0, so the first press never exits.
     */
    private long backPressed;

    private String deviceId = "";
    private String sessionTokenMainAct = "";

    /**
     * Fragment Variables
     */
    private Fragment fragment = null;

    /**
     * ABar Views
     */
    private TextView tvAbarTitle, tvAbarRightBtn;
    private ImageView ivAbarTitle;
    private RelativeLayout rlAbarMenuBtn;
    private LinearLayout llAbarRightBtn;

    private PowerManager.WakeLock wl;
    private String currentDate = "";
    private MyPubnub myPubnub;

    private SessionManager sessionMgr;
    /**
     * Static so that HomeFragment can register itself through setHomeFragmentLoactionUpdates
     * without holding this activity; locationUpdates forwards fixes to it.
     */
    static HomeFragment.HomeFragmentLocationUpdates homeFragmentLocationUpdates;

    /**
     * Latitude and longitude of the latest fix; onPermissionGranted resets both to -1, and
     * locationUpdates treats -1 or 0 as no usable value.
     */
    private double[] latLng = new double[2];

    private MyAlertDialogs myAlertDialogs;

    //------------------------------ Typefaces ---------------------------------------

    private Typeface oswaldLight, openSansRegular;

    /**
     * Reconnects the Google API client whenever the window regains focus, which pairs with onStop
     * disconnecting it.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (hasFocus) {
            if (locationUtilObj != null) {
                if (!locationUtilObj.isGoogleAPIConnected()) {
                    locationUtilObj.connectGoogleApiClient();
                }
            }
        }
        super.onWindowFocusChanged(hasFocus);
        Log.d("mura","onWindowFocusChanged: ");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        myAlertDialogs = MyAlertDialogs.getInstance();
        // Marks this creation so that the first valid location fix triggers the one-time listener
        // in locationUpdates.
        isFromOnCreate = true;
        VariableConstants.IS_APP_LIVE = true;
        VariableConstants.IS_LOCATION_FIND = false;
        // On API 23 and above the location client is only created once permissions are granted,
        // either here or later in onRequestPermissionsResult.
        checkAndRequestPermissions();

        context = this;
        sessionMgr = new SessionManager(this);
        myPubnub = MyPubnub.getInstance(this);

        startService(ApplicationController.getMyServiceIntent());

        sessionTokenMainAct = sessionMgr.getSessionToken();
        deviceId = sessionMgr.getDeviceId();

        // The typefaces must be loaded before initializeViews and initializeDrawer, which apply
        // them to the action bar title, right button and header name.
        oswaldLight = Typeface.createFromAsset(getAssets(), "fonts/Oswald-Light.ttf");
        openSansRegular = Typeface.createFromAsset(getAssets(), "fonts/OpenSans-Regular.ttf");

        initializeViews();

        // Displaying the list of drawer items
        initializeDrawer();

        Log.d(TAG, "onCreate: " + sessionMgr.getServerChannel());
    }

    private LocationNotifierFirstTime locationNotifierFirstTime;

    /**
     * Stores the listener that locationUpdates calls once, after the first valid fix following
     * onCreate.
     */
    public void setLNFT(LocationNotifierFirstTime locationNotifierFirstTime) {
        this.locationNotifierFirstTime = locationNotifierFirstTime;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Permissions can be revoked while the activity is stopped, so they are checked again;
        // when granted, a new LocationUtil is created.
        checkAndRequestPermissions();
    }

    /**
     * Binds the action bar views, which displayView and the header click handler later show, hide
     * and retitle for each screen.
     */
    private void initializeViews() {

        ivAbarTitle = (ImageView) findViewById(R.id.ivAbarTitle);

        // Back Button for Drawer List
        rlAbarMenuBtn = (RelativeLayout) findViewById(R.id.rlAbarBackBtn);
        rlAbarMenuBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activity's own drawer layout is toggled, not the view that was clicked.
                moveDrawer(mDrawerLayout);

            }
        });

        llAbarRightBtn = (LinearLayout) findViewById(R.id.llAbarRightBtn);
        tvAbarTitle = (TextView) findViewById(R.id.tvAbarTitle);
        tvAbarTitle.setTypeface(openSansRegular);

        tvAbarRightBtn = (TextView) findViewById(R.id.tvABarCancel);
        tvAbarRightBtn.setTypeface(oswaldLight);

    }

    /**
     * Before API 23 permissions are granted at install time, so the granted path runs right away.
     * Otherwise, if checkPermission reports that all three are already held, the granted path
     * runs; if not, the outcome arrives later in onRequestPermissionsResult.
     */
    private void checkAndRequestPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            permissionsChecker = new PermissionsChecker();
            myPermissionConstantsArrayList = new ArrayList<PermissionsChecker.MyPermissionConstants>();
            myPermissionConstantsArrayList.add(PermissionsChecker.MyPermissionConstants.PERMISSION_READ_PHONE_STATE);
            myPermissionConstantsArrayList.add(PermissionsChecker.MyPermissionConstants.PERMISSION_ACCESS_FINE_LOCATION);
            myPermissionConstantsArrayList.add(PermissionsChecker.MyPermissionConstants.PERMISSION_ACCESS_COARSE_LOCATION);
            if (permissionsChecker.checkPermission(this, myPermissionConstantsArrayList, REQUEST_CODE_PERMISSION_MULTIPLE)) {
                onPermissionGranted();
            }
        } else {
            onPermissionGranted();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // An empty result array, which can happen when the request is interrupted, falls through
        // without any action, so no location client is created until the next check.
        switch (requestCode) {
            case REQUEST_CODE_PERMISSION_MULTIPLE:
                if (grantResults.length > 0) {
                    isDeninedRTPs = false;
                    // The denied flag is set when any permission comes back denied; for example, a
                    // grant of phone state with location denied still counts as a denial.
                    for (int i = 0; i < permissions.length; i++) {
                        String permission = permissions[i];
                        if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                            isDeninedRTPs = true;
                            // Show Rationale
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                showRationaleRTPs = shouldShowRequestPermissionRationale(permission);
                            }
                        }
                    }
                    onPermissionResult();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /**
     * Without a rationale (the user chose not to be asked again) only the denial dialog is shown.
     * With a rationale the same three permissions are requested again, which returns to
     * onRequestPermissionsResult.
     */
    private void onPermissionResult() {

        if (isDeninedRTPs) {
            if (!showRationaleRTPs) {
                PermissionsChecker.aDialogOnPermissionDenied(MainActivity.this);
            } else {
                isDeninedRTPs = false;
                permissionsChecker.checkPermission(MainActivity.this, myPermissionConstantsArrayList, REQUEST_CODE_PERMISSION_MULTIPLE);
            }
        } else {
            onPermissionGranted();
        }
    }

    /**
     * Resets the coordinates to the -1 sentinel and creates a new location client bound to this
     * activity as both context and LocationNotifier, then connects it so that fixes start arriving
     * in locationUpdates.
     */
    private void onPermissionGranted() {
        isPermissionGranted = true;
        latLng[0] = -1;
        latLng[1] = -1;

        // Connecting Google Maps Api And Getting Location After getting permission
        locationUtilObj = new LocationUtil(this, this);
        if (locationUtilObj != null) {
            if (!locationUtilObj.isGoogleAPIConnected()) {
                locationUtilObj.connectGoogleApiClient();
            }
        }


    }

    /**
     * Builds the drawer from the two parallel resource arrays and adds a header, which shifts list
     * positions by one: the header is position 0 and the first item is position 1, which is why
     * displayView's cases start at 1.
     */
    private void initializeDrawer() {

        tempDrawerIcons = getResources().obtainTypedArray(R.array.nav_drawer_icons);

        drawerTitles = getResources().getStringArray(R.array.nav_drawer_items);
        drawerIcons = new int[tempDrawerIcons.length()];

        // drawer icons
        for (int i = 0; i < tempDrawerIcons.length(); i++) {
            // getResourceId returns the -1 default for an entry that isn't a resource reference,
            // and that value reaches the adapter unchanged.
            drawerIcons[i] = tempDrawerIcons.getResourceId(i, -1);
        }
        // The TypedArray is released once the IDs are copied into the int array; it must not be
        // read after this call.
        tempDrawerIcons.recycle();

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList = (ListView) findViewById(R.id.lvNavdrawer);

        // display the first navigation drawer view on app launch
        displayView(1);

        // Drawer Toggle Motion
        mDrawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
            }

            @Override
            public void onDrawerOpened(View drawerView) {

            }

            @Override
            public void onDrawerClosed(View view) {

            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });

        MainActDrawerAdapter mainActDrawerAdapter = new MainActDrawerAdapter(this, drawerTitles, drawerIcons);


        LayoutInflater inflater = getLayoutInflater();
        View header = inflater.inflate(R.layout.dwarer_menu_header, mDrawerList, false);
        // The header is added as not selectable, so it has no item-click event and is handled by
        // its own click listener below.
        mDrawerList.addHeaderView(header, null, false);
        name = (TextView) findViewById(R.id.tvDriverName);
        name.setText(getResources().getString(R.string.welcome) + ", " + sessionMgr.getDriverFirstName());

        name.setTypeface(oswaldLight);
        header.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Profile uses tab status 0; a list click on an item later replaces this fragment
                // because 0 never matches positions 1 to 5.
                currentTabStatus = 0;

                ProfileFragment profileFragment = new ProfileFragment();

                ivAbarTitle.setVisibility(View.GONE);
                tvAbarTitle.setVisibility(View.VISIBLE);
                tvAbarTitle.setText(getResources().getString(R.string.profile));

                llAbarRightBtn.setVisibility(View.GONE);

                FragmentManager fragmentManager = getSupportFragmentManager();
                fragmentManager.beginTransaction()
                        .replace(R.id.frameLayoutMainAct, profileFragment)
                        .commit();
                mDrawerLayout.closeDrawer(mDrawerList);

            }
        });

        /*
         * Dawer List Adapter
		 */
        mDrawerList.setAdapter(mainActDrawerAdapter);
        mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                displayView(position);
            }
        });
    }

    /**
     * Maps a list position to a fragment and an action bar setup, then replaces the content frame.
     * Selecting the position already shown only closes the drawer. Logout (5) sets no fragment and
     * opens the confirmation dialog instead, so no transaction runs and the drawer stays open.
     * Unknown positions keep the previous fragment object, which is committed again.
     */
    public void displayView(int position) {

        if (currentTabStatus == position) {
            mDrawerLayout.closeDrawer(mDrawerList);
        } else {
            switch (position) {
                case 1:
                    currentTabStatus = 1;

                    // The home screen shows the title image instead of the text title.
                    ivAbarTitle.setVisibility(View.VISIBLE);
                    tvAbarTitle.setVisibility(View.GONE);

                    // Right Btn
                    llAbarRightBtn.setVisibility(View.GONE);

                    fragment = new HomeFragment();
                    break;


                case 2:
                    currentTabStatus = 2;

                    ivAbarTitle.setVisibility(View.GONE);
                    tvAbarTitle.setVisibility(View.VISIBLE);

                    tvAbarTitle.setText(getResources().getString(R.string.my_booking));

                    llAbarRightBtn.setVisibility(View.GONE);

                    fragment = new MyBookingsFrag();
                    break;

                case 3:
                    currentTabStatus = 3;

                    ivAbarTitle.setVisibility(View.GONE);
                    tvAbarTitle.setVisibility(View.VISIBLE);
                    llAbarRightBtn.setVisibility(View.GONE);

                    tvAbarTitle.setText(getResources().getString(R.string.about));

                    fragment = new AboutFragment();
                    break;

                case 4:
                    currentTabStatus = 4;

                    ivAbarTitle.setVisibility(View.GONE);
                    tvAbarTitle.setVisibility(View.VISIBLE);
                    llAbarRightBtn.setVisibility(View.GONE);

                    tvAbarTitle.setText(getResources().getString(R.string.share));

                    fragment = new ShareFragment();
                    break;

                case 5:
                    currentTabStatus = 5;
                    // The fragment is cleared so that the transaction block below is skipped and
                    // the logout dialog takes over.
                    fragment = null;
                    String msg = getResources().getString(R.string.logoutmessage);
                    String title = getResources().getString(R.string.logout);
                    aD_LogoutUser(title, msg);

                    break;
                default:
                    break;
            }

            // The null branch is reached only for logout, because each fragment case assigns a new
            // instance.
            if (fragment != null) {
                FragmentManager fragmentManager = getSupportFragmentManager();
                fragmentManager.beginTransaction()
                        .replace(R.id.frameLayoutMainAct, fragment)
                        .commit();

                // update selected item and title, then close the drawer
                mDrawerList.setItemChecked(position, true);
                mDrawerList.setSelection(position);
                mDrawerLayout.closeDrawer(mDrawerList);

            } else {
                // error in creating fragment
                Utility.printLog("MainActivity Fragment Value is null");
            }
        }
    }

    /**
     * Move drawer using animation
     *
     * @param mDrawerLayout
     */
    public void moveDrawer(DrawerLayout mDrawerLayout) {
        if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
            mDrawerLayout.closeDrawer(Gravity.START);
        } else {
            mDrawerLayout.openDrawer(Gravity.START);
        }
    }

    @Override
    protected void onResume() {
        // A new wake lock is acquired on each resume and released in onPause, so the screen stays
        // dimmed but on while this activity is in the foreground.
        Log.d("mura","onResume: called");
        super.onResume();
        PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
        wl = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "My Tag");
        wl.acquire();
    }


    /**
     * Checks the device ID, then the session token, then the request timestamp, and stops at the
     * first that is null or empty. Only a missing timestamp shows a toast to the user; the other
     * two are only logged.
     */
    private boolean isValuesFetched() {
        boolean result = false;
        if (((deviceId != null) && (!"".equals(deviceId)))) {
            if (((sessionTokenMainAct != null) && (!"".equals(sessionTokenMainAct)))) {
                if (((currentDate != null) && (!"".equals(currentDate)))) {
                    result = true;
                } else {
                    result = false;
                    Toast.makeText(this, R.string.NoRegIdMsg,
                            Toast.LENGTH_LONG).show();
                    Utility.printLog("MainActivity isValuesFetched not found currentDate: " + currentDate);
                }
            } else {
                result = false;
                Utility.printLog("MainActivity isValuesFetched not found sessionTokenMainAct: " + sessionTokenMainAct);
            }
        } else {
            deviceId = "";
            result = false;
            Utility.printLog("MainActivity isValuesFetched not found DeviceId: " + deviceId);
        }

        return result;
    }


    /**
     * AlertDialog For Logout from Application
     *
     * @param title
     * @param message
     */
    private void aD_LogoutUser(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);

        builder.setNegativeButton(getResources().getString(R.string.logout),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        currentTabStatus = -1;
                        dialog.dismiss();
                        logoutRequest();
                    }
                });
        builder.setPositiveButton(getResources().getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        currentTabStatus = -1;
                        dialog.dismiss();
                    }
                });

        AlertDialog alert = builder.create();
        alert.setCancelable(false);
        alert.show();
    }


    /**
     * Background Process Of Logout
     */
    private void logoutRequest() {
        // The timestamp is taken just before validation so that isValuesFetched checks, and the
        // form sends, the time of this attempt.
        currentDate = Utility.getCurrentGmtTime();
        if (isValuesFetched()) {
            if (Utility.isNetworkAvailable(this)) {
                // The progress dialog shown here is dismissed by the error callback, by
                // logoutResponseHandler, or by onPause if the activity leaves the foreground
                // first.
                MyProgressDialog.showProgressDialog(MainActivity.this, getString(R.string.logging_out));

                RequestBody requestBody;
                requestBody = new FormEncodingBuilder()
                        .add("ent_sess_token", sessionTokenMainAct)
                        .add("ent_dev_id", deviceId)
                        .add("ent_user_type", VariableConstants.USER_TYPE)
                        .add("ent_date_time", currentDate)
                        .build();
                Utility.printLog("MainActivity logoutRequest MainActivity requestBody: "
                        + requestBody);

                OkHttpRequest.doJsonRequest(ServiceUrls.LOGOUT_URL, requestBody,
                        new OkHttpRequest.JsonRequestCallback() {

                            @Override
                            public void onSuccess(String result) {
                                Utility.printLog("MainActivity logoutRequest onSuccess JSON DATA" + result);
                                logoutResponseHandler(result);
                            }

                            @Override
                            public void onError(String error) {
                                MyProgressDialog.dismissProgressDialog();
                                // Failure leaves the session intact, so the user stays logged in
                                // and can retry from the drawer.
                                Toast.makeText(MainActivity.this, error,
                                        Toast.LENGTH_SHORT).show();
                                Utility.printLog("MainActivity logoutRequest onError JSON DATA Error" + error);
                            }
                        });
            } else {
                myAlertDialogs.adNotificationAlert(this, getResources().getString(R.string.oops), getResources().getString(R.string.noNetwork), false);
            }
        } else {
            Utility.printLog("MainActivity logoutRequest Values not fetched: ");
        }
    }

    /**
     * Response Handler of Background Process Of Logout Response
     *
     * @param rcvdJsonResponse
     */
    private void logoutResponseHandler(String rcvdJsonResponse) {

        Utility.printLog("MainActivity logoutResponseHandler rcvdJsonResponse: " + rcvdJsonResponse);
        // Dismissed before parsing so that the dialog closes on every path, including empty
        // replies and parse failures.
        MyProgressDialog.dismissProgressDialog();
        if (rcvdJsonResponse != null && (!"".equals(rcvdJsonResponse))) {
            // Parsing the Json which is received
            try {
                JSONObject jsnResponse = new JSONObject(rcvdJsonResponse);
                int errorNum = jsnResponse.getInt("errNum");
                String errorMsg = jsnResponse.getString("errMsg");
                int errorFlag = jsnResponse.getInt("errFlag");

                if ((errorNum == 29)
                        && (errorFlag == 0)) {
                    Toast.makeText(this, errorMsg, Toast.LENGTH_LONG)
                            .show();
                    // Clear Shared Preference and Start Login Activity
                    clearSharedPrefAndStartSplashAct();
                } else {
                    if (errorFlag == 1) {
                        Utility.apiErrorResponseHandler(this, errorNum, errorMsg, false);
                    } else {
                        Utility.showToastForError(this);
                    }
                }
            } catch (Exception e) {
                Utility.printLog("MainActivity logoutResponseHandler exception : "
                        + e);
                Utility.showToastForError(this);
            }
        } else {
            Utility.printLog("MainActivity logoutResponseHandler rcvdJsonResponse == null or empty");
        }
    }

    /**
     * Clearing Session
     * Starting SplashActity
     */
    private void clearSharedPrefAndStartSplashAct() {
        stopService(ApplicationController.getMyServiceIntent());
        myPubnub.unsubscribePubnub();
        myPubnub.stopPubnub();
        sessionMgr.clearSharedPrefs();
        Intent LoginIntent = new Intent(MainActivity.this, SplashActivity.class);
        LoginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(LoginIntent);
        finish();
        overridePendingTransition(R.anim.activity_open_translate,R.anim.activity_close_scale);
    }


    @Override
    protected void onPause() {
        super.onPause();
        MyProgressDialog.dismissProgressDialog();
        // Releases the lock taken in onResume; each pause is expected to follow a resume that
        // acquired one.
        wl.release();
    }

    @Override
    public void onBackPressed() {
        // Exits only when two presses fall within 2000 ms: a press at 10,000 ms followed by one at
        // 11,500 ms exits, because 12,000 > 11,500, whereas a second press at 12,500 ms only shows
        // the toast again. The timestamp is updated on every press.
        if (backPressed + 2000 > System.currentTimeMillis()) {
            super.onBackPressed();
        } else {
            Toast.makeText(getBaseContext(), getResources().getString(R.string.double_press_exit),
                    Toast.LENGTH_SHORT).show();
        }
        backPressed = System.currentTimeMillis();

    }

    /**
     * Overwrites any earlier listener; passing null stops forwarding of fixes.
     */
    public static void setHomeFragmentLoactionUpdates(HomeFragment.HomeFragmentLocationUpdates homeFragmentLocationUpdates) {
        MainActivity.homeFragmentLocationUpdates = homeFragmentLocationUpdates;
    }

    @Override
    public void updatedInfo(String info) {

    }

    /**
     * Forwards every fix to the home fragment listener while the session marks that fragment as
     * open, even before the coordinate check. Only fixes whose latitude and longitude are both not
     * -1 and not 0 are saved to the session and raise the location-found flag.
     */
    @Override
    public void locationUpdates(Location location) {
        if (sessionMgr.getIsHomeFragOpen() && homeFragmentLocationUpdates != null) {
            homeFragmentLocationUpdates.locationUpdates(location);
        }
        latLng[0] = location.getLatitude();
        latLng[1] = location.getLongitude();
        if (latLng[0] != -1 && latLng[0] != 0 && latLng[1] != -1 && latLng[1] != 0) {
            sessionMgr.setDriverCurrentLat(String.valueOf(latLng[0]));
            sessionMgr.setDriverCurrentLng(String.valueOf(latLng[1]));
            VariableConstants.IS_LOCATION_FIND = true;
            Log.d("mura","locationUpdates: "+ VariableConstants.IS_LOCATION_FIND);
            // The first valid fix after onCreate notifies the first-time listener once; the flag
            // is then cleared, so later fixes skip this call.
            if (isFromOnCreate) {
                isFromOnCreate = false;
                locationNotifierFirstTime.onLocationFindFirstTime(true);
            }
            if (isPermissionGranted) {
                isPermissionGranted = false;
            }
        }

    }

    @Override
    public void locationFailed(String info) {
        Utility.printLog("SplashAct Location Info Location Failed" + info);
    }

    /**
     * Disconnects the location client while the activity is not visible; onWindowFocusChanged
     * reconnects it. Clearing isFromOnCreate here means a fix that arrives after a restart does
     * not fire the first-time listener.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (locationUtilObj != null) {
            if (locationUtilObj.isGoogleAPIConnected()) {
                locationUtilObj.disconnectGoogleApiClient();
            }
        }
        isFromOnCreate = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopService(ApplicationController.getMyServiceIntent());
        myPubnub.unsubscribePubnub();
        myPubnub.stopPubnub();
        Log.i("MainAct", "onDestroy called stopService called");
        VariableConstants.IS_APP_LIVE = false;
        VariableConstants.IS_LOCATION_FIND = false;
        sessionMgr.setIsDriverOnJob(false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
    }

}
