/*
 * Captures a signature on a pad for a booking, saves it as a JPEG named after the booking id,
 * uploads it to S3 and then marks the booking completed. The booking arrives as a serializable
 * intent extra, and saving is enabled only after something is drawn. On Android M and later, the
 * save first checks phone state and storage permissions; if a request is made, the result callback
 * resumes the save once all are granted. After a successful upload, UpdateOrderStatus sends the
 * completed status with the signature's S3 URL, and only its success callback clears the stored
 * booking and closes the screen.
 */
package com.melrarel.driver.home;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.melrarel.driver.R;
import com.melrarel.driver.pojos.AppointmentDtlsData;
import com.melrarel.driver.utility.MyAlertDialogs;
import com.melrarel.driver.utility.MyAmazonS3;
import com.melrarel.driver.utility.MyImageHandler;
import com.melrarel.driver.utility.PermissionsChecker;
import com.melrarel.driver.utility.SessionManager;
import com.melrarel.driver.utility.Utility;
import com.melrarel.driver.utility.VariableConstants;
import com.github.gcacace.signaturepad.views.SignaturePad;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

public class SignatureActivity extends Activity
{
    private SignaturePad mSignaturePad;
    private Button mClearButton;
    private Button mSaveButton;

    /**
     * Booking id plus ".jpg", used both as the local file name and as the S3 key under
     * signatures/.
     */
    private String newSignatureName = "";
    private SessionManager sessionMgr;
    private ArrayList<PermissionsChecker.MyPermissionConstants> myPermissionConstantsArrayList;
    /**
     * Matched in onRequestPermissionsResult to tell this screen's request apart from others, which
     * are passed to super.
     */
    private int REQUEST_CODE_PERMISSION_MULTIPLE = 6789;
    private MyAmazonS3 amazonS3;
    /**
     * Set by addSignatureToGallery and read by uploadToAmazon, so the file must be written before
     * an upload starts.
     */
    private File takenNewSignature;
    private AppointmentDtlsData aptDtlsDataSignAct;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signature_layout);
        sessionMgr          = new SessionManager(this);

        // The screen must be started with an AppointmentDtlsData under the key appointmentDetails;
        // its booking id becomes the file name, so booking 1042 gives 1042.jpg.
        aptDtlsDataSignAct  = (AppointmentDtlsData)getIntent().getExtras().getSerializable("appointmentDetails");
        newSignatureName    = aptDtlsDataSignAct.getBid()+".jpg";

        amazonS3            = MyAmazonS3.getInstance(this, "COGNITO_IDENTITY_POOL_ID");

        mSignaturePad = (SignaturePad) findViewById(R.id.signature_pad);
        mSignaturePad.setOnSignedListener(new SignaturePad.OnSignedListener()
        {
            @Override
            public void onStartSigning()
            {
            }

            @Override
            public void onSigned()
            {
                // Buttons follow the pad events: enabled once a stroke is drawn, and disabled
                // again when the pad is cleared.
                mSaveButton.setEnabled(true);
                mClearButton.setEnabled(true);
            }

            @Override
            public void onClear()
            {
                mSaveButton.setEnabled(false);
                mClearButton.setEnabled(false);
            }
        });

        mClearButton = (Button) findViewById(R.id.clear_button);
        mSaveButton     = (Button) findViewById(R.id.save_button);

        mClearButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Clearing fires onClear, which disables both buttons again.
                mSignaturePad.clear();
            }
        });

        mSaveButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Runtime permissions exist from Android M on; older versions grant them at
                // install, so the save goes straight ahead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                {
                    myPermissionConstantsArrayList = new ArrayList<>();
                    myPermissionConstantsArrayList.add(PermissionsChecker.MyPermissionConstants.PERMISSION_READ_PHONE_STATE);
                    myPermissionConstantsArrayList.add(PermissionsChecker.MyPermissionConstants.PERMISSION_READ_EXTERNAL_STORAGE);
                    myPermissionConstantsArrayList.add(PermissionsChecker.MyPermissionConstants.PERMISSION_WRITE_EXTERNAL_STORAGE);
                    // A false return is treated as a pending request; the save then continues from
                    // onRequestPermissionsResult.
                    if (PermissionsChecker.checkPermission(SignatureActivity.this, myPermissionConstantsArrayList, REQUEST_CODE_PERMISSION_MULTIPLE))
                    {
                        getSignatureToSave();
                    }
                }
                else
                {
                    getSignatureToSave();
                }
            }


        });

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        boolean isDenine = false;
        if(requestCode == REQUEST_CODE_PERMISSION_MULTIPLE)
        {
            // Any single denied entry blocks the save; an empty result array leaves isDenine
            // false, so the save goes ahead.
            for(int i=0; i<grantResults.length; i++)
            {
                if(grantResults[i] != PackageManager.PERMISSION_GRANTED)
                    isDenine = true;
            }

            if(isDenine)
            {
                // Explained once, with the way to the app's settings; a later save asks again
                PermissionsChecker.aDialogOnPermissionDenied(this);
            }
            else
            {
                getSignatureToSave();
            }
        }
        else
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onBackPressed()
    {
        // Back navigation is disabled on this screen
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Writes the pad bitmap to storage first, then uploads only if a network is available. With no
     * network, both a toast and an alert are shown and the file stays stored, so the next tap on
     * save writes it again and retries.
     */
    private void getSignatureToSave()
    {
        Bitmap signatureBitmap = mSignaturePad.getSignatureBitmap();
        if (addSignatureToGallery(signatureBitmap))
        {
            if (Utility.isNetworkAvailable(this))
            {
                uploadToAmazon();
            }
            else
            {
                Toast.makeText(this,getResources().getString(R.string.noNetwork), Toast.LENGTH_SHORT).show();
                MyAlertDialogs myAlertDialogs = MyAlertDialogs.getInstance();
                myAlertDialogs.adNotificationAlert(this,
                        getResources().getString(R.string.oops),
                        getResources().getString(R.string.noNetwork), false);
            }
        }
        else
        {
            Toast.makeText(this, getResources().getString(R.string.unableToStoreSign), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sets the booking status to completed and sends it with the signature's S3 URL, built from
     * the endpoint, the bucket and the same key that uploadToAmazon uses.
     */
    private void initDataToUpdateOrderStatus()
    {
        aptDtlsDataSignAct.setStatus(VariableConstants.ORDER_STATUS_COMPLETED);
        UpdateOrderStatus  updateOrderStatus = new UpdateOrderStatus(this, true, aptDtlsDataSignAct, new UpdateApiResponseNotifier()
        {
            @Override
            public void successResponseNotifier()
            {
                // The stored booking is cleared and the screen finishes itself only on server
                // success; this is the only place in this class where the screen finishes.
                Utility.clearLastBookingDtls(sessionMgr);
                SignatureActivity.this.finish();
                SignatureActivity.this.overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate);
            }
        });
        updateOrderStatus.updateOrderStatusApi((VariableConstants.AMAZON_S3_ENDPOINT + "foodtaxiapp/signatures/" + newSignatureName));
    }

    private void uploadToAmazon()
    {
        // The bucket and key must match the URL built in initDataToUpdateOrderStatus.
        amazonS3.UploadFile("foodtaxiapp", "signatures/" + newSignatureName, takenNewSignature, new MyAmazonS3.AmazonS3UploadCallBack()
        {
            @Override
            public void success(String success)
            {
                // The booking is completed only with a signature that is on S3
                initDataToUpdateOrderStatus();
            }

            @Override
            public void error(String errorMsg)
            {
                // On upload failure the screen stays open, so the user can tap save again.
                Toast.makeText(SignatureActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Returns false only when writing the JPEG throws IOException; on success, the media scanner
     * broadcast makes the file visible to gallery apps.
     */
    public boolean addSignatureToGallery(Bitmap signature)
    {
        boolean result = false;
        try
        {
            MyImageHandler myImageHandler = MyImageHandler.getInstance();
            File directory = myImageHandler.getAlbumStorageDir(this, "MelraRel/Media/Images/Signatures", true);

            takenNewSignature = new File(directory, newSignatureName);
            saveBitmapToJPG(signature, takenNewSignature);
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri contentUri = Uri.fromFile(takenNewSignature);
            mediaScanIntent.setData(contentUri);
            this.sendBroadcast(mediaScanIntent);
            result = true;
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        return result;
    }

    public void saveBitmapToJPG(Bitmap bitmap, File photo) throws IOException
    {
        // JPEG has no alpha channel, so the signature is drawn over a white ARGB_8888 canvas
        // first; otherwise transparent areas would turn black. The image is then compressed at
        // quality 80.
        Bitmap newBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(newBitmap);
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(bitmap, 0f, 0f, null);
        OutputStream stream = new FileOutputStream(photo);
        newBitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);
        stream.close();
    }
}
