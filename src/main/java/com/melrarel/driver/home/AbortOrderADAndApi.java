/*
 * Runs a two-step cancel. showAlertDialogCancelApt lists the reasons, and the chosen index picks a
 * code from REASON_CODES. abortAptApi then posts that code with the session token, device id,
 * customer email and appointment date. The reply comes back through the OkHttpRequest callback to
 * abortAptHandler, which on errFlag 0 publishes the cancel, clears the stored booking and returns
 * to MainActivity. A progress dialog covers the request and is closed on every reply or error
 * path.
 */
package com.melrarel.driver.home;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.melrarel.driver.R;
import com.melrarel.driver.utility.MyAlertDialogs;
import com.melrarel.driver.utility.MyProgressDialog;
import com.melrarel.driver.utility.MyPubnub;
import com.melrarel.driver.utility.OkHttpRequest;
import com.melrarel.driver.utility.ServiceUrls;
import com.melrarel.driver.utility.SessionManager;
import com.melrarel.driver.utility.Utility;
import com.melrarel.driver.utility.VariableConstants;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.RequestBody;

import org.json.JSONObject;

/**
 * Cancels the current job from a job screen: a dialog to choose the reason, then abortJourney.
 * On success the cancel is published on PubNub, the booking is cleared and the job screen is
 * closed back to MainActivity.
 */
public class AbortOrderADAndApi {

    /** The reason codes, in the order of R.array.cancelReasons. */
    private static final String[] REASON_CODES = {
            VariableConstants.CANCEL_APT_ClIENT_NOT_SHOWN,
            VariableConstants.CANCEL_APT_WRONG_ADRS_SHOWN,
            VariableConstants.CANCEL_APT_ClIENT_REQUESTED,
            VariableConstants.CANCEL_APT_DO_NOT_CHARGE,
            VariableConstants.CANCEL_APT_OTHER};

    private Activity mActivity;
    private String mCustomerEmail, mAptDate;
    private SessionManager sessionMgr;

    /**
     * The booking id is not sent: the server finds the booking by the customer's email and the
     * appointment date, and MyPubnub takes the booking id from the session.
     */
    public AbortOrderADAndApi(Activity activity, String bookingId, String customerEmail, String aptDate) {
        mActivity = activity;
        mCustomerEmail = customerEmail;
        mAptDate = aptDate;
        sessionMgr = new SessionManager(activity);
    }

    public void showAlertDialogCancelApt() {
        new AlertDialog.Builder(mActivity)
                .setTitle(R.string.cancelReasonTitle)
                .setItems(R.array.cancelReasons, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // which is the tapped row's index, so the array needs at least as many
                        // codes as R.array.cancelReasons has rows; a longer list of rows would
                        // throw ArrayIndexOutOfBoundsException here.
                        abortAptApi(REASON_CODES[which]);
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    private void abortAptApi(final String reason) {
        // Offline: an alert is shown and no request is sent, so the booking stays as it is.
        if (!Utility.isNetworkAvailable(mActivity)) {
            MyAlertDialogs.getInstance().adNotificationAlert(mActivity, mActivity.getString(R.string.oops),
                    mActivity.getString(R.string.noNetwork), false);
            return;
        }
        // Shown before the request; onError and abortAptHandler each dismiss it as their first
        // step.
        MyProgressDialog.showProgressDialog(mActivity, mActivity.getString(R.string.pleaseWait));

        // ent_cancel_type carries the reason code chosen in the dialog, and ent_date_time the time
        // of the request in GMT.
        RequestBody requestBody = new FormEncodingBuilder()
                .add("ent_sess_token", sessionMgr.getSessionToken())
                .add("ent_dev_id", sessionMgr.getDeviceId())
                .add("ent_pas_email", mCustomerEmail)
                .add("ent_appnt_dt", mAptDate)
                .add("ent_cancel_type", reason)
                .add("ent_date_time", Utility.getCurrentGmtTime())
                .build();

        OkHttpRequest.doJsonRequest(ServiceUrls.ABORT_APT_URL, requestBody, new OkHttpRequest.JsonRequestCallback() {
            @Override
            public void onSuccess(String result) {
                Utility.printLog("AbortOrderADAndApi abortAptApi onSuccess JSON DATA" + result);
                abortAptHandler(result, reason);
            }

            @Override
            public void onError(String error) {
                MyProgressDialog.dismissProgressDialog();
                Utility.showToastForError(mActivity);
                Utility.printLog("AbortOrderADAndApi abortAptApi onError JSON DATA Error" + error);
            }
        });
    }

    private void abortAptHandler(String rcvdJsonResponse, String reason) {
        MyProgressDialog.dismissProgressDialog();
        try {
            JSONObject jsnResponse = new JSONObject(rcvdJsonResponse);
            // getInt throws if errFlag is missing or not a number; the catch below only logs it.
            int errFlag = jsnResponse.getInt("errFlag");

            if (errFlag == 0) {
                // Publish before clearing: the cancel goes to the customer's channel kept in the session
                MyPubnub.getInstance(mActivity).publishOnPubnubAptCanceled(reason);
                Utility.clearLastBookingDtls(sessionMgr);

                Intent intent = new Intent(mActivity, MainActivity.class);
                // With CLEAR_TOP, a MainActivity already in the task is brought forward and the
                // screens above it are removed, and finish() closes this job screen in any case.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                mActivity.startActivity(intent);
                mActivity.finish();
            } else if (errFlag == 1) {
                // errFlag 1 is a server error with a number and message, passed on with true as
                // the last argument; any other flag gets the generic error toast.
                Utility.apiErrorResponseHandler(mActivity, jsnResponse.getInt("errNum"), jsnResponse.getString("errMsg"), true);
            } else {
                Utility.showToastForError(mActivity);
            }
        } catch (Exception e) {
            Utility.printLog("AbortOrderADAndApi abortAptHandler exception : " + e);
        }
    }
}
