/*
 * Lets a driver confirm the next step of an order, either by sliding a SeekBar far enough or by a
 * direct call with a signature URL, and then posts the order's stored status to the server. The
 * server's errNum picks what happens next: which status is saved in the session and published on
 * Pubnub, which status is written back into the shared AppointmentDtlsData, and which screen opens
 * with that object. The SeekBar is optional: it is null until setSeekBarListener is called, and
 * every failure path snaps it back to 0 only when one is attached.
 */
package com.melrarel.driver.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.SeekBar;
import android.widget.Toast;

import com.melrarel.driver.R;
import com.melrarel.driver.pojos.AppointmentDtlsData;
import com.melrarel.driver.utility.MyAlertDialogs;
import com.melrarel.driver.utility.MyProgressDialog;
import com.melrarel.driver.utility.MyPubnub;
import com.melrarel.driver.utility.OkHttpRequest;
import com.melrarel.driver.utility.SessionManager;
import com.melrarel.driver.utility.Utility;
import com.melrarel.driver.utility.VariableConstants;
import com.melrarel.driver.utility.ServiceUrls;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.RequestBody;

import org.json.JSONObject;

public class UpdateOrderStatus {

    /**
     * Null until setSeekBarListener runs, which is why every reset below checks it first.
     */
    private SeekBar mSeekbar;
    private Activity mActivity;
    /**
     * When true, the host activity is finished after the next screen opens; it is also passed to
     * the shared API error handler.
     */
    private boolean isCalledFromActivity;
    /**
     * Its status is sent as ent_response, then overwritten on success so the next screen gets the
     * step that follows.
     */
    private AppointmentDtlsData mAptDtlsData;
    private SessionManager sessionMgr;
    /**
     * Told of success before the Pubnub publish and navigation in each known answer.
     */
    private UpdateApiResponseNotifier mUpdateApiResponseNotifier;

    /**
     * The SessionManager built here supplies the session token and device id and stores the
     * driver's booking status.
     */
    public UpdateOrderStatus(Activity activity, boolean isCalledFromActivity, AppointmentDtlsData aptDtlsData, UpdateApiResponseNotifier updateApiResponseNotifier) {
        this.mActivity = activity;
        this.isCalledFromActivity = isCalledFromActivity;
        this.mAptDtlsData = aptDtlsData;
        sessionMgr = new SessionManager(mActivity);
        mUpdateApiResponseNotifier = updateApiResponseNotifier;
    }

    /**
     * Keeps the bar so later server replies can reset it, and replaces any listener it already
     * had.
     */
    public void setSeekBarListener(SeekBar seekBar) {
        this.mSeekbar = seekBar;
        this.mSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Sliding past 75% confirms the status update, otherwise the slider snaps back
                if (seekBar.getProgress() > 75) {
                    seekBar.setProgress(100);
                    updateOrderStatusApi("");
                } else {
                    mSeekbar.setProgress(0);
                }
            }
        });
    }

    /**
     * signUrl is sent as ent_signature, and the slider path passes an empty string; the progress
     * dialog shown here is closed in onError or in updateOrderStatusHandler.
     */
    public void updateOrderStatusApi(String signUrl) {

        if (Utility.isNetworkAvailable(mActivity)) { // Network is available

            MyProgressDialog.showProgressDialog(mActivity, mActivity.getString(R.string.updatingStatus));

            // ent_response carries the status currently stored on the appointment, not the one it
            // will move to.
            RequestBody updateAptRequestBody = new FormEncodingBuilder()
                    .add("ent_sess_token", sessionMgr.getSessionToken())
                    .add("ent_dev_id", sessionMgr.getDeviceId())
                    .add("ent_pas_email", mAptDtlsData.getEmail())
                    .add("ent_appnt_dt", mAptDtlsData.getApptDt())
                    .add("ent_response", mAptDtlsData.getStatus())
                    .add("ent_amount", "")
                    .add("ent_doc_remarks", "notNeeded")
                    .add("ent_date_time", Utility.getCurrentGmtTime())
                    .add("ent_signature", signUrl)
                    .build();

            // The reply body goes to updateOrderStatusHandler, which owns all parsing and dialog
            // dismissal on success.
            OkHttpRequest.doJsonRequest(ServiceUrls.UPDATE_APT_STATUS_URL, updateAptRequestBody, new OkHttpRequest.JsonRequestCallback() {
                @Override
                public void onSuccess(String result) {

                    Log.i("HomeFrag", " updateAptStatus onSuccess JSON DATA" + result);

                    updateOrderStatusHandler(result);

                }

                @Override
                public void onError(String error) {

                    // Resetting lets the driver slide again to retry.
                    if (mSeekbar != null) {
                        mSeekbar.setProgress(0);
                    }

                    MyProgressDialog.dismissProgressDialog();
                    Toast.makeText(mActivity, error, Toast.LENGTH_SHORT).show();

                    Log.i("UpdateOrderStatus", " updateAptStatus onError JSON DATA Error" + error);

                }
            });

        } else {
            // No request is made and no progress dialog was shown, so only the slider reset and
            // the alert are needed.
            if (mSeekbar != null) {
                mSeekbar.setProgress(0);
            }

            MyAlertDialogs myAlertDialogs = MyAlertDialogs.getInstance();
            myAlertDialogs.adNotificationAlert(mActivity, mActivity.getString(R.string.oops), mActivity.getString(R.string.noNetwork), false);
        }


    }

    /**
     * Dismisses the progress dialog first so it closes on every outcome, then reads errNum, errMsg
     * and errFlag; a missing key makes getInt or getString throw into the catch below.
     */
    private void updateOrderStatusHandler(String rcvdJsonResponse) {

        Utility.printLog("UpdateOrderStatus", " updateOrderStatusHandler rcvdJsonResponse: " + rcvdJsonResponse);

        MyProgressDialog.dismissProgressDialog();

        // A null or empty reply only reaches the log in the else branch; the slider keeps its
        // position.
        if (rcvdJsonResponse != null && !"".equals(rcvdJsonResponse)) {

            try {
                JSONObject jsnResponse = new JSONObject(rcvdJsonResponse);

                int errorNum = jsnResponse.getInt("errNum");
                String errorMsg = jsnResponse.getString("errMsg");
                int errorFlag = jsnResponse.getInt("errFlag");

                if (errorFlag == 0) {

                    // Only the known answers are a success; the default branch below is an error
                    switch (errorNum) {

                        // 57 publishes ON_THE_WAY, stores ARRIVED_AT_SHOP as the next status to
                        // send, and opens JobAcceptedActivity.
                        case 57:

                            mUpdateApiResponseNotifier.successResponseNotifier();
                            updateOrderStatusOnPubnub(VariableConstants.ORDER_STATUS_ON_THE_WAY);
                            mAptDtlsData.setStatus(VariableConstants.ORDER_STATUS_ARRIVED_AT_SHOP);
                            startNxtActivity(JobAcceptedActivity.class, mAptDtlsData);
                            break;

                        // 58 publishes ARRIVED_AT_SHOP, stores PICKED, and opens ReachedStore.
                        case 58:

                            mUpdateApiResponseNotifier.successResponseNotifier();
                            updateOrderStatusOnPubnub(VariableConstants.ORDER_STATUS_ARRIVED_AT_SHOP);
                            mAptDtlsData.setStatus(VariableConstants.ORDER_STATUS_PICKED);
                            startNxtActivity(ReachedStore.class, mAptDtlsData);
                            break;

                        // 59 publishes COMPLETED but changes no stored status and opens no screen.
                        case 59:

                            mUpdateApiResponseNotifier.successResponseNotifier();
                            updateOrderStatusOnPubnub(VariableConstants.ORDER_STATUS_COMPLETED);

                            break;

                        // 83 publishes and stores PICKED, then opens OrderPickedActivity.
                        case 83:

                            mUpdateApiResponseNotifier.successResponseNotifier();
                            updateOrderStatusOnPubnub(VariableConstants.ORDER_STATUS_PICKED);
                            mAptDtlsData.setStatus(VariableConstants.ORDER_STATUS_PICKED);
                            startNxtActivity(OrderPickedActivity.class, mAptDtlsData);
                            break;

                        default:
                            if (mSeekbar != null) {
                                mSeekbar.setProgress(0);
                            }

                            Utility.showToastForError(mActivity);
                            break;
                    }

                } else if (errorFlag == 1) {

                    if (mSeekbar != null) {
                        mSeekbar.setProgress(0);
                    }

                    Utility.apiErrorResponseHandler(mActivity, errorNum, errorMsg, isCalledFromActivity);
                } else {
                    if (mSeekbar != null) {
                        mSeekbar.setProgress(0);
                    }

                    Utility.showToastForError(mActivity);
                }


            } catch (Exception e) {

                Utility.printLog("UpdateOrderStatus", "updateAptStatusHandler exception : " + e);

                if (mSeekbar != null) {
                    mSeekbar.setProgress(0);
                }

                Utility.showToastForError(mActivity);

                e.printStackTrace();
            }
        } else {
            Utility.printLog("UpdateOrderStatus", "updateAptStatusHandler rcvdJsonResponse == null or empty");
        }
    }

    /**
     * Saves the status in the session before publishing, then sends the same appointment date and
     * status in each of the three publishes.
     */
    private void updateOrderStatusOnPubnub(String status) {

        sessionMgr.setDriverStatusOnBooking(status);

        // Publish the status on Pubnub 3 times
        for (int i = 0; i < 3; i++) {
            MyPubnub.getInstance(mActivity).publishOrderStatus(mAptDtlsData.getApptDt(), status);
        }
    }

    /**
     * The next screen receives isFromBookings set to false and the appointment object as a
     * Serializable extra.
     */
    private void startNxtActivity(Class<?> nxtActivityClass, AppointmentDtlsData aptDtlsDataNxtScreen) {

        Bundle nxtActivityBundle = new Bundle();
        nxtActivityBundle.putBoolean("isFromBookings", false);
        nxtActivityBundle.putSerializable("appointmentDetails", aptDtlsDataNxtScreen);
        Intent intent = new Intent(mActivity, nxtActivityClass);
        intent.putExtras(nxtActivityBundle);
        mActivity.startActivity(intent);

        if (isCalledFromActivity) {
            mActivity.finish();
        }

        // Called after startActivity, and after finish when there is one, so the custom animation
        // applies to this switch of screens.
        mActivity.overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);
    }


}
