/*
 * Fetches a GCM instance-ID token on the IntentService worker thread and saves it through
 * SessionManager; it saves an empty string instead when the token is null or empty or the request
 * throws.
 */
package com.melrarel.driver.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.melrarel.driver.utility.SessionManager;
import com.melrarel.driver.utility.VariableConstants;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

public class RegistrationIntentService extends IntentService {

    private static final String TAG = "RegIntentService";

    public RegistrationIntentService() {
        super(TAG);
    }


    @Override
    protected void onHandleIntent(Intent intent) {

        SessionManager sessionMgr = new SessionManager(this);
        String regId=null;
        try {
            // getToken blocks on network I/O, which is allowed here because onHandleIntent does
            // not run on the main thread.
            regId = InstanceID.getInstance(this).getToken(VariableConstants.PROJECT_NO_FOR_PUSH,
                    GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);

            Log.i(TAG, "GCM Registration Token: " + regId);

            if (regId != null && !"".equals(regId)) {
                sessionMgr.setRegId(regId);
            }else{
                sessionMgr.setRegId("");
            }
        } catch (Exception e) {
            Log.d(TAG, "Failed to complete token refresh", e);
            // A failure overwrites any earlier saved id with an empty string.
            sessionMgr.setRegId("");
        }



    }



}
