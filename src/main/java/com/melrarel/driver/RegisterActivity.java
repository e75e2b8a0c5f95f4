/*
 * Collects a driver's sign-up details and an optional cropped profile photo, then posts them as a
 * form to the registration service. Focus-change listeners and text watchers run per-field
 * validators that show inline errors, while the Done tap runs its own toast-based check, then
 * checks device id, timestamp and push token. With a photo, the file goes to S3 first and the
 * returned URL is passed to signupRequest; without one, an empty URL is sent. The photo path runs:
 * permission request, action sheet, gallery copy or camera capture into a fresh file, crop
 * activity, and finally a preview that sets isPictureTaken.
 */
package com.melrarel.driver;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melrarel.driver.home.LegalActivity;
import com.melrarel.driver.utility.ActionSheet;
import com.melrarel.driver.utility.MyAlertDialogs;
import com.melrarel.driver.utility.MyAmazonS3;
import com.melrarel.driver.utility.MyImageHandler;
import com.melrarel.driver.utility.MyProgressDialog;
import com.melrarel.driver.utility.OkHttpRequest;
import com.melrarel.driver.utility.PermissionsChecker;
import com.melrarel.driver.utility.SessionManager;
import com.melrarel.driver.utility.Utility;
import com.melrarel.driver.utility.ServiceUrls;
import com.melrarel.driver.utility.VariableConstants;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.RequestBody;

import eu.janmuller.android.simplecropimage.CropImage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Acts as its own click, focus-change and action-sheet listener, so one onClick and one
 * onFocusChange switch on view ids for every wired view.
 */
public class RegisterActivity extends AppCompatActivity implements View.OnClickListener, ActionSheet.ActionSheetListener, View.OnFocusChangeListener {

    /************
     * INSTANCE VARIABLE DECLARATION
     **************/
    //Activity related instances
    private RelativeLayout rlSVChild_signup;
    private ImageView ivProfileImage;
    private TextView tvBackRegister, tvDoneRegister, tvSignUpTitle, tvIaccapt, tvTermsConds, tvAnd, tvPrivacyPolicy;
    private EditText etFirstNameRegisterAct, etEmailRegisterAct, etPasswordRegisterAct, etConfrmPswdRegisterAct,
            etContactNoRegisterAct, etLastNameRegisterAct;
    private TextInputLayout tilFirstName_signup, tilEmail_signup, tilPassword_signup, tilContactNo_signup, tilConfrmPswd_signup, tilLastName_signup;
    private CheckBox cbTermsConds;
    private Typeface openSansRegular;
    private MyImageHandler myImageHandler;
    private MyAmazonS3 amazonS3;
    private MyAlertDialogs myAlertDialogs;
    /**
     * Handed to PermissionsChecker on each profile-image tap on API 23 and later, and reused
     * unchanged when onRequestPermissionsResult asks again after a plain denial.
     */
    private ArrayList<PermissionsChecker.MyPermissionConstants> myPermissionConstantsArrayList;

    //UDATA
    private boolean isPictureTaken = false;
    private String deviceId;
    private SessionManager sessionMgr;
    /**
     * Matches the permission request made in onClick to its answer in onRequestPermissionsResult;
     * any other code goes to the superclass.
     */
    private final int REQUEST_CODE_PERMISSION_MULTIPLE = 123;
    /**
     * Indices 0 to 3 are written by validateName, validateEmail, validatePhoneNo and
     * validatePassword; the Done tap decides through validateValues, not through these flags.
     */
    private boolean[] isFieldsValidArray = {false, false, false, false, false, false, false};
    private ActionSheet actionSheet;
    /**
     * Set by createNewFile together with newFile, and handed to the camera as EXTRA_OUTPUT so the
     * full-size photo lands in newFile.
     */
    private Uri newProfileImageUri;//URI OF NEW CAPTUERD IMAGE
    /**
     * fileName stays empty until a crop succeeds, then holds newFile's name, which becomes the S3
     * object key in uploadToAmazon.
     */
    private String takenNewImage, fileName;//NEW CAPTURED IMAGE NAME
    private File newFile, cropImageDir;//NEW FILE VARIABLE
    /**
     * fName through contactNo are snapshots taken by validateValues on each Done tap, and
     * signupRequest sends these copies rather than rereading the fields.
     */
    private String fName = "";
    private String lName = "";
    private String email = "";
    private String password = "";
    private String contactNo = "";
    /**
     * Read from the launching intent's "push_Token" extra, so it is null when the extra is absent;
     * isValuesFetched then blocks sign-up with a toast.
     */
    private String pushToken_Rerister = "";
    private String currentDate = "";
    /**
     * Request codes that let onActivityResult tell apart the camera, gallery and crop results.
     */
    private static final int CAMERA_PIC = 11, GALLERY_PIC = 12, CROP_IMAGE = 13;
    private Typeface oswaldLight;

    /*****************
     * IPMLEMENTED METHODS
     ************/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        myPermissionConstantsArrayList = new ArrayList<PermissionsChecker.MyPermissionConstants>();
        myAlertDialogs = MyAlertDialogs.getInstance();
        // No default is supplied, so a missing extra leaves this null rather than empty.
        pushToken_Rerister = (getIntent().getStringExtra("push_Token"));
        sessionMgr = new SessionManager(RegisterActivity.this);
        openSansRegular = Typeface.createFromAsset(getAssets(), "fonts/OpenSans-Regular.ttf");
        oswaldLight = Typeface.createFromAsset(getAssets(), "fonts/Oswald-Light.ttf");
        myImageHandler = MyImageHandler.getInstance();
        // Shared S3 helper that uploadToAmazon later uses to send the cropped photo.
        amazonS3 = MyAmazonS3.getInstance(this, "us-east-1:00000000-0000-0000-0000-000000000000");
        // Runs after both typefaces are loaded, because initializeViews applies them to the views
        // it finds.
        initializeViews();
    }

    /**
     * Binds every view, applies fonts and wires listeners. Only first name, email, contact number,
     * password and confirm password get focus listeners and watchers; last name gets neither, and
     * validateValues does not require it, so it can be sent empty.
     */
    private void initializeViews() {
        //DISSMISSING THE LOADER
        MyProgressDialog.dismissProgressDialog();

        //MAIN LAYOUT
        rlSVChild_signup = (RelativeLayout) findViewById(R.id.rlSVChild_signup);
        // Any down, up or move touch on the background hides the keyboard and is consumed by
        // returning true; other actions return false and pass on.
        rlSVChild_signup.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        Utility.hideSoftKeyboard(RegisterActivity.this);
                        return true;
                    case MotionEvent.ACTION_UP:
                        Utility.hideSoftKeyboard(RegisterActivity.this);
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        Utility.hideSoftKeyboard(RegisterActivity.this);
                        return true;
                }

                return false;
            }
        });
        //BACK BUTTON
        tvBackRegister = (TextView) findViewById(R.id.tvBack_signup);
        tvBackRegister.setOnClickListener(this);
        tvBackRegister.setTypeface(oswaldLight);

        //DONE BUTTON
        tvDoneRegister = (TextView) findViewById(R.id.tvDone_signUp);
        tvDoneRegister.setOnClickListener(this);
        tvDoneRegister.setTypeface(oswaldLight);

        //SIGN UP TITLE
        tvSignUpTitle = (TextView) findViewById(R.id.tvSignUpTitle_signup);
        tvSignUpTitle.setTypeface(openSansRegular);

        //I ACCEPT
        tvIaccapt = (TextView) findViewById(R.id.tvIaccapt);
        tvIaccapt.setOnClickListener(this);
        tvIaccapt.setTypeface(openSansRegular);

        //TERMS & CONDITIONS
        tvTermsConds = (TextView) findViewById(R.id.tvTermsConds);
        tvTermsConds.setOnClickListener(this);
        tvTermsConds.setTypeface(openSansRegular);

        //AND
        tvAnd = (TextView) findViewById(R.id.tvTermsConds);
        tvAnd.setTypeface(openSansRegular);

        //PROFILE IMAGE
        ivProfileImage = (ImageView) findViewById(R.id.ivProfileImage_signup);
        ivProfileImage.setOnClickListener(this);

        //FIRST NAME TEXT FIELD
        tilFirstName_signup = (TextInputLayout) findViewById(R.id.tilFirstName_signup);
        etFirstNameRegisterAct = (EditText) findViewById(R.id.etFirstName_signup);
        etFirstNameRegisterAct.setTypeface(openSansRegular);
        etFirstNameRegisterAct.setOnFocusChangeListener(this);
        etFirstNameRegisterAct.addTextChangedListener(new MyTextWatcher(etFirstNameRegisterAct));
        //LAST NAME TEXT FIELD
        tilLastName_signup = (TextInputLayout) findViewById(R.id.tilLastName_signup);
        etLastNameRegisterAct = (EditText) findViewById(R.id.etLastName_signup);
        etLastNameRegisterAct.setTypeface(openSansRegular);


        //EMAIL TEXT FIELD
        tilEmail_signup = (TextInputLayout) findViewById(R.id.tilEmail_signup);
        etEmailRegisterAct = (EditText) findViewById(R.id.etEmail_signup);
        etEmailRegisterAct.setTypeface(openSansRegular);
        etEmailRegisterAct.setOnFocusChangeListener(this);
        etEmailRegisterAct.addTextChangedListener(new MyTextWatcher(etEmailRegisterAct));


        //CONTACT NUMBER TEXT FIELD
        tilContactNo_signup = (TextInputLayout) findViewById(R.id.tilContactNo_signup);
        etContactNoRegisterAct = (EditText) findViewById(R.id.etContactNo_signup);
        etContactNoRegisterAct.setTypeface(openSansRegular);
        etContactNoRegisterAct.setOnFocusChangeListener(this);
        etContactNoRegisterAct.addTextChangedListener(new MyTextWatcher(etContactNoRegisterAct));

        //PASSWORD
        tilPassword_signup = (TextInputLayout) findViewById(R.id.tilPassword_signup);
        etPasswordRegisterAct = (EditText) findViewById(R.id.etPassword_signup);
        etPasswordRegisterAct.setOnFocusChangeListener(this);
        etPasswordRegisterAct.addTextChangedListener(new MyTextWatcher(etPasswordRegisterAct));

        //CONFIRM PSWD
        tilConfrmPswd_signup = (TextInputLayout) findViewById(R.id.tilConfrmPswd_signup);
        etConfrmPswdRegisterAct = (EditText) findViewById(R.id.etConfrmPswd_signup);
        etConfrmPswdRegisterAct.setOnFocusChangeListener(this);
        etConfrmPswdRegisterAct.addTextChangedListener(new MyTextWatcher(etConfrmPswdRegisterAct));

        //CHECKBOX
        cbTermsConds = (CheckBox) findViewById(R.id.cbTermsConds_signup);


    }


    /**
     * A field is validated only when it loses focus; gaining focus changes nothing, and ids
     * outside the five listed fields are ignored.
     */
    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        switch (view.getId()) {
            case R.id.etFirstName_signup:
                if (!hasFocus) validateName();
                break;

            case R.id.etEmail_signup:
                if (!hasFocus) validateEmail();
                break;

            case R.id.etContactNo_signup:
                if (!hasFocus) validatePhoneNo();
                break;

            case R.id.etPassword_signup:
                if (!hasFocus) validatePassword();
                break;

            case R.id.etConfrmPswd_signup:
                if (!hasFocus) validateConformPass();
                break;

            default:
                break;
        }
    }

    // validate Name
    private void validateName() {
        // Trimmed first, so a name of only spaces counts as empty; setErrorEnabled(false) removes
        // both the message and the space it took.
        String name = etFirstNameRegisterAct.getText().toString().trim();
        if (name.length() <= 0) {
            tilFirstName_signup.setError(getResources().getString(R.string.validate_fName));
            isFieldsValidArray[0] = false;
        } else {
            tilFirstName_signup.setErrorEnabled(false);
            isFieldsValidArray[0] = true;
        }
    }

    // validate Email
    private void validateEmail() {
        String email = etEmailRegisterAct.getText().toString().trim();
        // Empty after trimming shows the "validate_email" message; otherwise Utility.validateEmail
        // alone decides whether the format error is shown.
        if (email.length() > 0) {
            // CHECK FOR EMAIL VALIDITY
            if (!Utility.validateEmail(etEmailRegisterAct.getText().toString())) {
                tilEmail_signup.setError(getResources().getString(R.string.invalidemail));
                isFieldsValidArray[1] = false;
            } else {
                tilEmail_signup.setErrorEnabled(false);
                isFieldsValidArray[1] = true;
            }
        } else {
            tilEmail_signup.setError(getResources().getString(R.string.validate_email));
            isFieldsValidArray[1] = false;
        }
    }

    // validate Phone No.
    private void validatePhoneNo() {
        String phNo = etContactNoRegisterAct.getText().toString().trim();

        // Any non-empty text passes; no digit, format or length rule is applied here.
        if (phNo.length() < 1) {
            tilContactNo_signup.setError(getResources().getString(R.string.validate_contactNo));
            isFieldsValidArray[2] = false;
        } else {
            tilContactNo_signup.setErrorEnabled(false);
            isFieldsValidArray[2] = true;
        }
    }

    // validate Password
    private void validatePassword() {
        String pswd = etPasswordRegisterAct.getText().toString().trim();
        // Two tiers on the trimmed text: empty gives the "validate_password" message, and 1 to 4
        // characters give the low-strength message. For example, "abcd" (4) fails and "abcde" (5)
        // passes, and " abcd " still counts as 4 after trimming.
        if (pswd.length() < 1) {
            tilPassword_signup.setError(getResources().getString(R.string.validate_password));
            isFieldsValidArray[3] = false;
        } else if (pswd.length() < 5) {
            tilPassword_signup.setError(getResources().getString(R.string.passwordstrengthlow));
            isFieldsValidArray[3] = false;
        } else {
            tilPassword_signup.setErrorEnabled(false);
            isFieldsValidArray[3] = true;
        }
    }

    /**
     * Compares trimmed password and confirmation, so trailing spaces on either side do not cause a
     * mismatch; the mismatch text is a fixed English string, not a resource.
     */
    private void validateConformPass() {
        if (!etPasswordRegisterAct.getText().toString().trim().equals(etConfrmPswdRegisterAct.getText().toString().trim())) {
            tilConfrmPswd_signup.setError("Password Mismatch");
        } else {
            tilConfrmPswd_signup.setErrorEnabled(false);
        }

    }


    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.tvTermsConds:

                Intent intent = new Intent(RegisterActivity.this, LegalActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);
                break;

            case R.id.tvBack_signup:
                finish();
                overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate);
                break;

            // The order matters: field checks come first, then device id and GMT time are captured
            // so isValuesFetched can test them, then network availability, and only then does the
            // progress dialog appear.
            case R.id.tvDone_signUp:
                if (validateValues()) {
                    //SETTING UP DEVICE INFORMATION
                    deviceId = Utility.getDeviceId(RegisterActivity.this);
                    currentDate = Utility.getCurrentGmtTime();
                    if (Utility.isNetworkAvailable(RegisterActivity.this)) {
                        if (isValuesFetched()) {

                            MyProgressDialog.showProgressDialog(RegisterActivity.this, getString(R.string.signupmassege));
                            // With a photo, the request waits for the S3 success callback, which
                            // supplies the URL; without one, signupRequest gets an empty string
                            // for ent_profile_pic.
                            if (isPictureTaken) uploadToAmazon();
                            else signupRequest("");
                        }
                    } else {
                        myAlertDialogs.adNotificationAlert(RegisterActivity.this, getResources().getString(R.string.oops),
                                getResources().getString(R.string.noNetwork), false);
                    }
                }
                break;

            case R.id.ivProfileImage_signup:
                // On API 23 and later the sheet opens at once only when checkPermission returns
                // true; otherwise it is opened from onRequestPermissionsResult once the grants
                // arrive. Older versions open it directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    myPermissionConstantsArrayList.add(PermissionsChecker.MyPermissionConstants.PERMISSION_READ_PHONE_STATE);
                    myPermissionConstantsArrayList.add(PermissionsChecker.MyPermissionConstants.PERMISSION_CAMERA);
                    myPermissionConstantsArrayList.add(PermissionsChecker.MyPermissionConstants.PERMISSION_WRITE_EXTERNAL_STORAGE);
                    myPermissionConstantsArrayList.add(PermissionsChecker.MyPermissionConstants.PERMISSION_READ_EXTERNAL_STORAGE);
                    if (PermissionsChecker.checkPermission(RegisterActivity.this, myPermissionConstantsArrayList, REQUEST_CODE_PERMISSION_MULTIPLE))
                        actionSheetToChoosePic();
                } else {
                    actionSheetToChoosePic();
                }
                break;
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // The loop walks grantResults and permissions by the same index. Precedence is: any "never
        // ask again" shows the denied dialog; otherwise any denial asks again with the same list;
        // otherwise the sheet opens. Example: camera granted and storage denied while a rationale
        // is still allowed gives isDenine true and isNeverAskAgain false, so the request repeats.
        // An empty result array sets neither flag and opens the sheet.
        boolean isDenine = false, isNeverAskAgain = false;
        if (requestCode == REQUEST_CODE_PERMISSION_MULTIPLE) {
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    isDenine = true;
                    // "never ask again": a new request is denied at once, without end
                    isNeverAskAgain |= !ActivityCompat.shouldShowRequestPermissionRationale(RegisterActivity.this, permissions[i]);
                }

            }
            if (isNeverAskAgain) {
                PermissionsChecker.aDialogOnPermissionDenied(RegisterActivity.this);
            } else if (isDenine) {
                PermissionsChecker.checkPermission(RegisterActivity.this, myPermissionConstantsArrayList, REQUEST_CODE_PERMISSION_MULTIPLE);
            } else {
                actionSheetToChoosePic();
            }

        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Without a photo the sheet lists Gallery and Camera at indices 0 and 1; with a photo it adds
     * Remove at index 2. Button taps arrive in onOtherButtonClick.
     */
    public void actionSheetToChoosePic() {
        if (!isPictureTaken) {
            actionSheet = ActionSheet.createBuilder(RegisterActivity.this, getFragmentManager())
                    .setCancelButtonTitle(getResources().getString(R.string.cancel)).setOtherButtonTitles(getResources().getString(R.string.gallery), getResources().getString(R.string.camera))
                    .setCancelableOnTouchOutside(true).setListener(RegisterActivity.this).show();
        } else {
            actionSheet = ActionSheet.createBuilder(RegisterActivity.this, getFragmentManager())
                    .setCancelButtonTitle(getResources().getString(R.string.cancel))
                    .setOtherButtonTitles(getResources().getString(R.string.gallery), getResources().getString(R.string.camera), getResources().getString(R.string.remove))
                    .setCancelableOnTouchOutside(true).setListener(RegisterActivity.this).show();
        }
    }

    @Override
    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
    }

    @Override
    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
        // Any button first clears an existing photo back to the empty frame. Index 2 (Remove) has
        // no case below, so this reset is its whole effect, while Gallery and Camera then start a
        // new pick.
        if (isPictureTaken) {
            ivProfileImage.setImageResource(R.drawable.signup_image_frame);
            isPictureTaken = false;
        }
        switch (index) {
            case 0:
                // Uses a generic pick for any image MIME type; the chosen content URI comes back
                // under GALLERY_PIC and is copied to a local file there.
                Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
                photoPickerIntent.setType("image/*");
                startActivityForResult(photoPickerIntent, GALLERY_PIC);
                //CUSTOM ANIMATION
                overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);
                break;

            case 1:
                takePicFromCamera();
                break;
        }
    }


    /**
     * createNewFile must run first so newProfileImageUri points at the target file before the
     * camera starts. Only a missing camera app (ActivityNotFoundException) is caught, and it is
     * just logged.
     */
    private void takePicFromCamera() {
        Utility.printLog("RegistrationAct Inside takePicFromCamera():");
        try {
            createNewFile();
            Utility.printLog("RegistrationAct FilePAth in takePicFromCamera() : " + newFile.getPath());
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, newProfileImageUri);
            takePictureIntent.putExtra("return-data", true);
            startActivityForResult(takePictureIntent, CAMERA_PIC);
        } catch (ActivityNotFoundException e) {

            Utility.printLog("RegistrationAct cannot take picture: " + e);
        }
    }

    //CREATE NEW FILE FOR CAPTURED IMAGE
    private void createNewFile() {
        takenNewImage = "";
        // System.nanoTime gives each capture a new name, so a second photo does not overwrite the
        // first file.
        takenNewImage = "MelraRel" + String.valueOf(System.nanoTime()) + ".png";
        cropImageDir = myImageHandler.getAlbumStorageDir(RegisterActivity.this, "MelraRel/Media/Images/CropedPics", true);
        // When the directory does not exist, newFile and newProfileImageUri keep their previous
        // values, which are null on the first call.
        if (cropImageDir.exists()) {
            newFile = new File(cropImageDir, takenNewImage);
            newProfileImageUri = Uri.fromFile(newFile);
        }
    }

    //ON ACTIVITY RESULT
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Utility.printLog("RegistrationAct ON ACTIVITY RESULT: rqstCode" + requestCode + " rsltCode " + resultCode + " Intent data " + data);
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK, such as a cancelled pick or crop, are ignored silently and
        // leave the current photo state unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case CAMERA_PIC:
                    // The camera has already written to newFile through EXTRA_OUTPUT, so cropping
                    // can start directly on that file.
                    startCropImage();
                    break;
                case -1:
                default:
                    Toast.makeText(RegisterActivity.this, getResources().getString(R.string.oops) + " " + getResources().getString(R.string.smthWentWrong), Toast.LENGTH_LONG).show();
                    break;
                case GALLERY_PIC:
                    try {
                        createNewFile();
                        // try-with-resources closes both streams before cropping starts, so the
                        // cropper reads a fully written file. A null data intent or an unreadable
                        // URI throws, and the catch below turns that into a toast.
                        try (InputStream inputStream = getContentResolver().openInputStream(data.getData());
                             FileOutputStream fileOutputStream = new FileOutputStream(newFile)) {
                            Utility.copyStream(inputStream, fileOutputStream);
                        }
                        startCropImage();
                    } catch (Exception e) {
                        Utility.printLog("RegistrationAct in GALLERY_PIC Error while creating newfile:" + e);
                        Toast.makeText(RegisterActivity.this, getResources().getString(R.string.oops) + " " + getResources().getString(R.string.smthWentWrong), Toast.LENGTH_LONG).show();
                    }
                    break;
                case CROP_IMAGE:
                    fileName = "";
                    // The cropper reports its output path here; a null path leaves isPictureTaken
                    // and the preview unchanged.
                    String path = data.getStringExtra(CropImage.IMAGE_PATH);
                    if (path != null) {
                        isPictureTaken = true;
                        fileName = newFile.getName();
                        try {
                            Bitmap bMap = BitmapFactory.decodeFile(path);
                            Bitmap.createScaledBitmap(bMap, 50, 50, true);
                            MyImageHandler myImageHandler = MyImageHandler.getInstance();
                            // The circular crop is only for the on-screen preview; uploadToAmazon
                            // sends newFile itself.
                            bMap = myImageHandler.getCircleCroppedBitmap(bMap);
                            ivProfileImage.setImageBitmap(bMap);
                        } catch (Exception e) {
                            Utility.printLog("RegistrationAct in CROP_IMAGE exception while copying file = " + e.toString());
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Opens the crop screen on newFile with scaling on and a 4 by 4 aspect, which forces a square
     * selection; its result returns as CROP_IMAGE.
     */
    private void startCropImage() {
        Utility.printLog("RegistrationAct CROP IMAGE CALLED: " + newFile.getPath());
        Intent intent = new Intent(RegisterActivity.this, CropImage.class);
        intent.putExtra(CropImage.IMAGE_PATH, newFile.getPath());
        intent.putExtra(CropImage.SCALE, true);
        intent.putExtra(CropImage.ASPECT_X, 4);
        intent.putExtra(CropImage.ASPECT_Y, 4);
        startActivityForResult(intent, CROP_IMAGE);
    }

    //@VALIDATE INFORMATION
    private boolean validateValues() {
        // Checks run in a fixed order and stop at the first failure, which shows one toast and
        // returns false: first name, email present, email against the platform EMAIL_ADDRESS
        // pattern, contact number, password, confirmation present, confirmation equal, terms
        // checked. No minimum password length is applied here, unlike validatePassword.
        boolean isAllSet = false;
        Pattern emailPattern = android.util.Patterns.EMAIL_ADDRESS;
        Utility.hideSoftKeyboard(RegisterActivity.this);
        fName = etFirstNameRegisterAct.getText().toString().trim();
        lName = etLastNameRegisterAct.getText().toString().trim();
        email = etEmailRegisterAct.getText().toString().trim();
        contactNo = etContactNoRegisterAct.getText().toString().trim();
        password = etPasswordRegisterAct.getText().toString().trim();
        if (fName.length() <= 0) {
            Toast.makeText(RegisterActivity.this, R.string.validate_fName, Toast.LENGTH_SHORT).show();
        } else if (email.length() <= 0) {
            Toast.makeText(RegisterActivity.this, R.string.validate_email, Toast.LENGTH_SHORT).show();
        } else if (!emailPattern.matcher(email).matches()) {
            Toast.makeText(RegisterActivity.this, R.string.validate_invalidemail, Toast.LENGTH_SHORT).show();
        } else if (contactNo.length() <= 0) {
            Toast.makeText(RegisterActivity.this, R.string.validate_contactNo, Toast.LENGTH_SHORT).show();
        } else if (password.length() <= 0) {
            Toast.makeText(RegisterActivity.this, R.string.validate_password, Toast.LENGTH_SHORT).show();
        } else if (etConfrmPswdRegisterAct.getText().toString().trim().length() <= 0) {
            Toast.makeText(RegisterActivity.this, R.string.validate_Cpassword, Toast.LENGTH_SHORT).show();
        } else if (!password.equals(etConfrmPswdRegisterAct.getText().toString().trim())) {
            Toast.makeText(RegisterActivity.this, R.string.validate_match_pswd, Toast.LENGTH_SHORT).show();
        } else if (!cbTermsConds.isChecked()) {
            Toast.makeText(RegisterActivity.this, R.string.validate_terms_conds, Toast.LENGTH_SHORT).show();
        } else {
            isAllSet = true;
        }
        return isAllSet;
    }


    //IS VALUES FETCHD
    private boolean isValuesFetched() {
        // Stops at the first missing value. A missing device id is set to "" and shows the
        // permission-denied dialog; a missing push token or date shows the NoRegIdMsg toast.
        boolean isValuesFetched = true;
        if (deviceId == null || "".equals(deviceId)) {
            isValuesFetched = false;
            deviceId = "";
            PermissionsChecker.aDialogOnPermissionDenied(RegisterActivity.this);
            Utility.printLog("RegistrationAct isValuesFetched not found DeviceId: " + deviceId);
        } else if (pushToken_Rerister == null || "".equals(pushToken_Rerister)) {
            isValuesFetched = false;
            Toast.makeText(RegisterActivity.this, R.string.NoRegIdMsg, Toast.LENGTH_LONG).show();
            Utility.printLog("RegistrationAct isValuesFetched not found DeviceId: " + deviceId);
        } else if (currentDate == null || "".equals(currentDate)) {
            isValuesFetched = false;
            Toast.makeText(RegisterActivity.this, R.string.NoRegIdMsg, Toast.LENGTH_LONG).show();
            Utility.printLog("RegistrationAct isValuesFetched not found currentDate: " + currentDate);
        }
        return isValuesFetched;
    }


    private void uploadToAmazon() {
        Log.i("RegistrationAct", "uploadToAmazon fileName: " + fileName + "   newFile: " + newFile.getPath());
        // The key is "profilePics/" plus the cropped file's name, so a fileName of "X1.png" gives
        // the URL AMZAON_S3_BASE_URL + "profilePics/X1.png" on success. It is final so the
        // callback can read it.
        final String folderFileName = "profilePics/" + fileName;
        amazonS3.UploadFile("example-bucket", "profilePics/" + fileName, newFile, new MyAmazonS3.AmazonS3UploadCallBack() {
            @Override
            public void success(String success) {
                Log.i("RegistrationAct", "uploadToAmazon success: " + success);
                signupRequest(VariableConstants.AMZAON_S3_BASE_URL + folderFileName);
            }

            @Override
            public void error(String errorMsg) {
                // The progress dialog from the Done tap is closed here, because no request follows
                // a failed upload.
                MyProgressDialog.dismissProgressDialog();
                Log.i("RegistrationAct", "uploadToAmazon errormsg: " + errorMsg);
                Toast.makeText(RegisterActivity.this, errorMsg, Toast.LENGTH_LONG).show();
            }
        });
    }

    //SIGN UP REQUEST
    private void signupRequest(String profilePicUrl) {
        // isValuesFetched is checked again here, because this method is also reached from the S3
        // callback after the upload.
        if (isValuesFetched()) {
            Log.i("RegisterAct", "signupRequest profilePicUrl: " + profilePicUrl);
            // The field names are the service's form keys; ent_profile_pic carries the S3 URL, or
            // an empty string when no photo was taken.
            RequestBody requestBody = new FormEncodingBuilder()
                    .add("ent_first_name", fName)
                    .add("ent_last_name", lName)
                    .add("ent_email", email)
                    .add("ent_password", password)
                    .add("ent_mobile", contactNo)
                    .add("ent_dev_id", deviceId)
                    .add("ent_push_token", pushToken_Rerister)
                    .add("ent_device_type", VariableConstants.DEVICE_TYPE)
                    .add("ent_date_time", currentDate)
                    .add("ent_profile_pic", profilePicUrl)
                    .build();
            OkHttpRequest.doJsonRequest(ServiceUrls.REGISTRATION_URL, requestBody, new OkHttpRequest.JsonRequestCallback() {
                @Override
                public void onSuccess(String result) {
                    Utility.printLog("RegistrationAct signupRequest onSuccess JSON DATA" + result);
                    signupResponseHandler(result);
                }

                @Override
                public void onError(String error) {
                    MyProgressDialog.dismissProgressDialog();
                    // Uses the application context, so the toast does not depend on this activity
                    // still being shown.
                    Toast.makeText(RegisterActivity.this.getApplicationContext(), error, Toast.LENGTH_SHORT).show();
                    Utility.printLog("RegistrationAct loginRequest onError JSON DATA Error" + error);
                }
            });
        } else {
            Utility.printLog("RegistrationAct Values not fetched: ");
        }


    }


    //SIGN UP RESPONSE HANDLER
    private void signupResponseHandler(String rcvdJsonResponse) {
        Utility.printLog("RegistrationAct signupResponseHandler rcvdJsonResponse: " + rcvdJsonResponse);
        // The progress dialog is closed before parsing, so every outcome below, including
        // exceptions, leaves it hidden.
        MyProgressDialog.dismissProgressDialog();
        if (rcvdJsonResponse != null && !"".equals(rcvdJsonResponse)) {
            try {
                JSONObject jsnResponse = new JSONObject(rcvdJsonResponse);
                // errFlag and errNum are read as strings and parsed to int, so a missing key or
                // non-numeric value throws and ends in the generic alert.
                int errorFlag = Integer.parseInt(jsnResponse.getString("errFlag"));
                int errorNum = Integer.parseInt(jsnResponse.getString("errNum"));
                String errorMsg = jsnResponse.getString("errMsg");
                if (errorFlag == 0) {
                    // On success the token from data.token is saved for the session, and the alert
                    // then finishes this activity; if data.token is missing, the exception path
                    // runs and no token is saved.
                    sessionMgr.setSessionToken(jsnResponse.getJSONObject("data").getString("token"));
                    Utility.printLog("RegistrationAct signupResponseHandler sessioToken: " + sessionMgr.getSessionToken());
                    MyProgressDialog.dismissProgressDialog();
                    myAlertDialogs.adFinishCrntActivity(RegisterActivity.this, getString(R.string.yay), errorMsg);
                } else if (errorFlag == 1) {
                    // A flag of 1 hands errNum and the server message to the shared API error
                    // handler; any other flag value gets the generic alert.
                    Utility.apiErrorResponseHandler(RegisterActivity.this, errorNum, errorMsg, false);
                } else {
                    myAlertDialogs.adNotificationAlert(RegisterActivity.this, getString(R.string.oops), getString(R.string.smthWentWrong), false);
                }
            } catch (Exception e) {
                Utility.printLog("RegistrationAct signupResponseHandler exception : " + e);
                myAlertDialogs.adNotificationAlert(RegisterActivity.this, getString(R.string.oops), getString(R.string.smthWentWrong), false);
            }
        } else {
            Utility.printLog("RegistrationAct signupResponseHandler rcvdJsonResponse == null or empty");
            myAlertDialogs.adNotificationAlert(RegisterActivity.this, getString(R.string.oops), getString(R.string.smthWentWrong), false);
        }
    }

    /**
     * Re-runs the matching field validator after every edit, so inline errors update while typing
     * as well as on focus loss; the wrapped view's id chooses the validator.
     */
    private class MyTextWatcher implements TextWatcher {
        private View view;

        private MyTextWatcher(View view) {
            this.view = view;
        }

        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        public void afterTextChanged(Editable editable) {
            switch (view.getId()) {
                case R.id.etFirstName_signup:
                    validateName();
                    break;

                case R.id.etEmail_signup:
                    validateEmail();
                    break;

                case R.id.etContactNo_signup:
                    validatePhoneNo();
                    break;

                case R.id.etPassword_signup:
                    validatePassword();
                    break;

                case R.id.etConfrmPswd_signup:
                    validateConformPass();
                    break;

                default:
                    break;
            }
        }

    }

    @Override
    public void onBackPressed() {
        // A back press dismisses the last shown action sheet and drops the reference; only when no
        // sheet is held does the default back handling run.
        if (actionSheet != null) {
            actionSheet.dismiss();
            actionSheet = null;
        } else
            super.onBackPressed();
    }


    @Override
    protected void onStop() {
        super.onStop();
    }

}
