/*
 * Lists the driver's bookings. Each time the view is built, getBookings posts the session token,
 * device id and current GMT time to the appointments URL. getBookingsHandler then parses the reply
 * with Gson into AppointmentStatusResponse and fills the ListView through MyBookingsLVA. A tapped
 * row's AppointmentDtlsData is put into a Bundle, and InvoiceActivity is started with it. The
 * SessionManager is made in onCreate, before onCreateView first calls getBookings, which needs it.
 */
package com.melrarel.driver.home;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.melrarel.driver.R;
import com.melrarel.driver.adapters.MyBookingsLVA;
import com.melrarel.driver.pojos.AppointmentDtlsData;
import com.melrarel.driver.pojos.AppointmentStatusResponse;
import com.melrarel.driver.utility.MyAlertDialogs;
import com.melrarel.driver.utility.MyProgressDialog;
import com.melrarel.driver.utility.OkHttpRequest;
import com.melrarel.driver.utility.ServiceUrls;
import com.melrarel.driver.utility.SessionManager;
import com.melrarel.driver.utility.Utility;
import com.google.gson.Gson;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.RequestBody;

import java.util.ArrayList;

/*
*   Fragment for my bookings: lists the driver's bookings; a tap opens the booking's invoice
*/
public class MyBookingsFrag extends Fragment
{
    private ListView lvMyBookings;
    private TextView tvNoBookings;
    private SessionManager sessionMgr;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        sessionMgr = new SessionManager(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.frag_my_bookings, null);
        tvNoBookings = (TextView) view.findViewById(R.id.tvNoBookings);
        tvNoBookings.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/OpenSans-Regular.ttf"));

        lvMyBookings = (ListView) view.findViewById(R.id.lvMyBookings);
        lvMyBookings.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("isFromBookings", true);
                // getItemAtPosition returns the adapter's item, cast here to AppointmentDtlsData.
                // putSerializable works because that class is Serializable, which also needs each
                // object it holds to be serializable when the bundle is written.
                bundle.putSerializable("appointmentDetails", (AppointmentDtlsData) parent.getItemAtPosition(position));
                Intent intent = new Intent(getActivity(), InvoiceActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
                // Called after startActivity so the opening of the invoice uses these animations.
                getActivity().overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);
            }
        });

        // Runs on every onCreateView, so coming back to this fragment after its view was destroyed
        // fetches the list again.
        getBookings();
        return view;
    }

    private void getBookings()
    {
        // Offline: an alert shows and no request is sent, with no progress dialog.
        if (!Utility.isNetworkAvailable(getActivity()))
        {
            MyAlertDialogs.getInstance().adNotificationAlert(getActivity(), getString(R.string.oops), getString(R.string.noNetwork), false);
            return;
        }
        // Dismissed in onError or as the first step of getBookingsHandler.
        MyProgressDialog.showProgressDialog(getActivity(), getString(R.string.pleaseWait));
        RequestBody requestBody = new FormEncodingBuilder()
                .add("ent_sess_token", sessionMgr.getSessionToken())
                .add("ent_dev_id", sessionMgr.getDeviceId())
                .add("ent_date_time", Utility.getCurrentGmtTime())
                .build();

        OkHttpRequest.doJsonRequest(ServiceUrls.GET_APPOINTMENTS_URL, requestBody, new OkHttpRequest.JsonRequestCallback() {
            @Override
            public void onSuccess(String result) {
                Utility.printLog("MyBookingsFrag getBookings onSuccess JSON DATA" + result);
                getBookingsHandler(result);
            }

            @Override
            public void onError(String error) {
                MyProgressDialog.dismissProgressDialog();
                Utility.showToastForError(getActivity());
                Utility.printLog("MyBookingsFrag getBookings onError JSON DATA Error" + error);
            }
        });
    }

    private void getBookingsHandler(String rcvdJsonResponse)
    {
        MyProgressDialog.dismissProgressDialog();
        try
        {
            AppointmentStatusResponse response = new Gson().fromJson(rcvdJsonResponse, AppointmentStatusResponse.class);
            // errFlag arrives as a string; if it is missing, parseInt throws
            // NumberFormatException, which the catch below logs without showing anything.
            int errFlag = Integer.parseInt(response.getErrFlag());
            if (errFlag == 0)
            {
                // No bookings (data empty or missing) shows the empty list with its "no bookings" text
                ArrayList<AppointmentDtlsData> bookings = response.getData() != null
                        ? response.getData() : new ArrayList<AppointmentDtlsData>();
                // A new adapter each time replaces any earlier list.
                lvMyBookings.setAdapter(new MyBookingsLVA(getActivity(), R.layout.frag_my_bookings_cell, bookings));
                lvMyBookings.setEmptyView(tvNoBookings);
            }
            else if (errFlag == 1)
            {
                // The server's errNum and errMsg are passed on with false as the last argument,
                // where the cancel in AbortOrderADAndApi passes true.
                Utility.apiErrorResponseHandler(getActivity(), Integer.parseInt(response.getErrNum()), response.getErrMsg(), false);
            }
            else
            {
                // Any errFlag other than 0 or 1 gets the generic error toast.
                Utility.showToastForError(getActivity());
            }
        }
        catch (Exception e)
        {
            Utility.printLog("MyBookingsFrag getBookingsHandler exception : " + e);
        }
    }
}
