/*
 * Shows the invoice for one delivery appointment. onCreate reads the appointment and an origin
 * flag from the intent extras, loads the session token and device id, and asks the server for the
 * full appointment details. The JSON reply is parsed with Gson; on the success code, setValues
 * fills the labels, one row per item and one row per add-on, and hides charge rows whose value is
 * zero. The shared field temp carries each formatted price from step to step, and catInflater must
 * be set before the item rows are built. The origin flag decides whether a back button or a
 * signature button is shown; the signature button opens SignatureActivity and finishes this
 * screen.
 */
package com.melrarel.driver.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melrarel.driver.R;
import com.melrarel.driver.pojos.AppointmentDtlsData;
import com.melrarel.driver.pojos.AppointmentDtlsPojo;
import com.melrarel.driver.pojos.AptDtlsDataItems;
import com.melrarel.driver.pojos.AptDtlsDataItemsAddOns;
import com.melrarel.driver.utility.MyAlertDialogs;
import com.melrarel.driver.utility.MyProgressDialog;
import com.melrarel.driver.utility.OkHttpRequest;
import com.melrarel.driver.utility.SessionManager;
import com.melrarel.driver.utility.Utility;
import com.melrarel.driver.utility.VariableConstants;
import com.melrarel.driver.utility.ServiceUrls;
import com.google.gson.Gson;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.RequestBody;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class InvoiceActivity extends Activity{
	private Typeface openSansRegular;
	private SessionManager sessionMgr;
	/**
	 * Appointment passed in by the caller. Its email and appointment date key the server request,
	 * and it is forwarded unchanged to SignatureActivity. The labels are filled from the fetched
	 * copy, not from this one.
	 */
	private AppointmentDtlsData aptDtlsDataInvoiceAct;
	private String deviceId = "";
	private String sessionTokenInvoiceAct  = "";
	/**
	 * Set to the current GMT time just before each request; isValuesFetched refuses to send a
	 * request while it is null or empty.
	 */
	private String currentDate = "";
	
	private TextView  tvJobId,tvPaymentType,tvOrderedbyTitle,tvOrderedByName,tvDeliveredByTitle,tvDeliveredBy,tvStoreAddressTitle,tvStoreName,tvStoreAddress,
					  tvDeliveryAddressTitle    ,tvDeliveryAddress,tvOrderedAtTitle,tvDeliveredAtTitle,tvDurationTitle,tvOrderedAt,tvDeliveredAt,tvDuration,tvItemTitle,tvPriceTitle,
					  tvSubTotalTitle,tvSubTotal,tvServiceTitleInvoice,tvServicePriceInvoice,tvDeliveryChargeTitle,tvDeliveryCharge,tvTipTitleInvoice,tvTipInvoice,tvDiscountTitle,tvDiscount,
					  tvTotalTitle,tvTotal;
	 
	private LinearLayout llBackBtnInvoice,llItemContainerInvoice;
	private RelativeLayout rlAbarSignInvoice,rlServiceTax,rlDiscountCell,rlTip;
	/**
	 * Both are assigned only on a success response, before setValues runs; addAdOns fetches its
	 * own inflater again each time.
	 */
	private LayoutInflater catInflater,subcatInflater;
	/**
	 * True when opened from the bookings list: only the back button shows. Otherwise only the
	 * signature button shows.
	 */
	private boolean isFrmMyBookings = false;
	/**
	 * Scratch string shared by setValues, addCategoryItem and addAdOns. Each step overwrites it,
	 * so reading it later yields only the last value written.
	 */
	private String temp = "";
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invoice);
		
		// Expects extras holding "isFromBookings" and a serialized "appointmentDetails"; the
		// request below reads the email and appointment date from the latter.
		Bundle bundle = getIntent().getExtras();
		isFrmMyBookings = bundle.getBoolean("isFromBookings");
		aptDtlsDataInvoiceAct = (AppointmentDtlsData) bundle.getSerializable("appointmentDetails");
		
		openSansRegular = Typeface.createFromAsset(getAssets(),"fonts/OpenSans-Regular.ttf");
		sessionMgr = new SessionManager(InvoiceActivity.this);
		sessionTokenInvoiceAct = sessionMgr.getSessionToken();
		deviceId = sessionMgr.getDeviceId();
		
		// Order matters: addTypeface reads the view fields, so initializeViews must run first or
		// setTypeface would be called on null.
		initializeViews();
		addTypeface();
		getAppointmentDetails(aptDtlsDataInvoiceAct.getEmail(),aptDtlsDataInvoiceAct.getApptDt());
	}
	
	private void initializeViews() {
		tvJobId  					= (TextView) findViewById(R.id.tvJobIdInvoice);
		tvPaymentType  				= (TextView) findViewById(R.id.tvPaymentType);
		tvOrderedbyTitle  			= (TextView) findViewById(R.id.tvOrderedByTitle);
		tvOrderedByName  		    = (TextView) findViewById(R.id.tvOrderedByName);
		tvDeliveredByTitle  		= (TextView) findViewById(R.id.tvDeliverdByTitle);
		tvDeliveredBy  				= (TextView) findViewById(R.id.tvDeliveredByName);
		tvStoreAddressTitle  		= (TextView) findViewById(R.id.tvStoreAddressTitle);
		tvStoreName  				= (TextView) findViewById(R.id.tvStoreNameInvoice);
		tvStoreAddress  			= (TextView) findViewById(R.id.tvStoreAddressInvoice);
		tvDeliveryAddressTitle  	= (TextView) findViewById(R.id.tvDeliveryAddressTitle);
		tvDeliveryAddress  			= (TextView) findViewById(R.id.tvDeliveryAddressInvoice);
		tvOrderedAtTitle  			= (TextView) findViewById(R.id.tvOrderedAtTitleInvoice);
		tvDeliveredAtTitle  		= (TextView) findViewById(R.id.tvDeliverdAtTitleInvoice);
		tvDurationTitle  			= (TextView) findViewById(R.id.tvDurationTitleInvoice);
		tvOrderedAt  				= (TextView) findViewById(R.id.tvOrderedAtInvoice);
		tvDeliveredAt  				= (TextView) findViewById(R.id.tvDeliverdAtInvoice);
		tvDuration  				= (TextView) findViewById(R.id.tvDurationInvoice);
		tvItemTitle  				= (TextView) findViewById(R.id.tvItemTitleInvoice);
		tvPriceTitle  				= (TextView) findViewById(R.id.tvPriceTitleInvoice);
		tvSubTotalTitle  			= (TextView) findViewById(R.id.tvSubTotalTextInvoice);
		tvSubTotal  				= (TextView) findViewById(R.id.tvSubTotalPriceInvoice);
		tvServiceTitleInvoice       = (TextView) findViewById(R.id.tvServiceTitleInvoice);
		tvServicePriceInvoice       = (TextView) findViewById(R.id.tvServicePriceInvoice);
		
		tvDeliveryChargeTitle  		= (TextView) findViewById(R.id.tvDeliveryChargeTextInvoice);
		tvDeliveryCharge  			= (TextView) findViewById(R.id.tvDeliveryCgargePriceInvoice);
		tvTipTitleInvoice			= (TextView) findViewById(R.id.tvTipTitleInvoice);
		tvTipInvoice			    = (TextView) findViewById(R.id.tvTipInvoice);
		
		tvDiscountTitle  			= (TextView) findViewById(R.id.tvDiscountTextInvoice);
		tvDiscount  				= (TextView) findViewById(R.id.tvDiscountPriceInvoice);
		tvTotalTitle  				= (TextView) findViewById(R.id.tvTotoalTitleInvoice);
		tvTotal  					= (TextView) findViewById(R.id.tvTotalPriceInvoice);
		tvTotalTitle  				= (TextView) findViewById(R.id.tvTotoalTitleInvoice);
		tvTotal  					= (TextView) findViewById(R.id.tvTotalPriceInvoice);
		rlTip						= (RelativeLayout) findViewById(R.id.rlTip);
		tvTipTitleInvoice  				= (TextView) findViewById(R.id.tvTipTitleInvoice);
		tvTipInvoice  					= (TextView) findViewById(R.id.tvTipInvoice);
		
	
		// The back button and the signature button share one header; exactly one of them is made
		// visible below.
		llBackBtnInvoice    		= (LinearLayout) findViewById(R.id.llBackBtnInvoice);
		rlAbarSignInvoice    		= (RelativeLayout) findViewById(R.id.rlAbarSignInvoice);
		rlServiceTax    		    = (RelativeLayout) findViewById(R.id.rlServiceTax);
		rlDiscountCell    		    = (RelativeLayout) findViewById(R.id.rlDiscountCell);
		
		llItemContainerInvoice    	= (LinearLayout) findViewById(R.id.llItemContainerInvoice);		
		
		
		//hide and show take signature layout
		if(isFrmMyBookings){
			llBackBtnInvoice.setVisibility(View.VISIBLE);
			rlAbarSignInvoice.setVisibility(View.GONE);
		} else {
			llBackBtnInvoice.setVisibility(View.GONE);
			rlAbarSignInvoice.setVisibility(View.VISIBLE);
		}
		
		/** It will finish the current ACTIVITY
		 *  @param v - instance of VIEW which is clicked
		 */
		llBackBtnInvoice.setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View v) {
				// Closes the invoice with the open-scale / close-translate animation pair; the
				// pending transition must be overridden right after finish() to apply.
				InvoiceActivity.this.finish();  
				InvoiceActivity.this.overridePendingTransition(R.anim.activity_open_scale,R.anim.activity_close_translate);
			}
		});
		
		rlAbarSignInvoice.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The appointment from the intent is handed on as-is under the same
				// "appointmentDetails" key that this screen reads.
				Intent signIntent = new Intent(InvoiceActivity.this, SignatureActivity.class);
				
				Bundle bundle = new Bundle();
				bundle.putSerializable("appointmentDetails", aptDtlsDataInvoiceAct);
				signIntent.putExtras(bundle);
				// The signature-taken flag is stored in the session before leaving. finish() runs
				// before startActivity, so this screen is removed from the back stack and backing
				// out of SignatureActivity does not return here.
				sessionMgr.setIsSignatureTaken(true);
				InvoiceActivity.this.finish();
				startActivity(signIntent);
				InvoiceActivity.this.overridePendingTransition(R.anim.activity_open_translate,R.anim.activity_close_scale);
			}
		});
		
		
	}
	
	/**
	 * It will add typeface on all the views
	 */
	private void addTypeface() {
		// Only the fixed labels get the font here. The tip labels are not in this array, and the
		// item and add-on rows get the font when they are inflated.
		TextView[] texViewArray = new TextView[]{tvTotalTitle, tvTotal,tvDeliveryCharge, tvDeliveryChargeTitle, tvDiscount, tvDiscountTitle, tvSubTotal, tvSubTotalTitle,
			 tvPriceTitle, tvItemTitle, tvDuration, tvDeliveredAt, tvOrderedAt, tvDurationTitle, tvDeliveredAtTitle, tvOrderedAtTitle, tvJobId,
			 tvOrderedbyTitle, tvOrderedByName,  tvDeliveredByTitle,  tvDeliveredBy, tvStoreAddressTitle, tvStoreName, tvStoreAddress, tvDeliveryAddressTitle,
			 tvDeliveryAddress, tvServiceTitleInvoice, tvServicePriceInvoice,tvPaymentType};

		for(TextView textView: texViewArray){
			textView.setTypeface(openSansRegular);
		}
	}


	@Override	
	protected void onResume() {
		super.onResume();
	}


	/* This will check the values and return the boolean true or false depending on the 
	 * values found
	 * @return true or false depending on the fetched values 
	 */
	private boolean isValuesFetched() {
		
		// Checks run in order: device id, then session token, then current date, and the first
		// missing value returns false. Only a missing date shows a toast; the first two just log.
		if(deviceId == null || "".equals(deviceId)){
			deviceId = ""; 
			Utility.printLog("InvoiceAct isValuesFetched not found DeviceId: " + deviceId);
			return false;
		}

		if(sessionTokenInvoiceAct == null || "".equals(sessionTokenInvoiceAct)){
			Utility.printLog("InvoiceAct isValuesFetched not found DeviceId: " + deviceId);
			return false;
		} 
		
		if(currentDate == null || "".equals(currentDate)){
			Toast.makeText(InvoiceActivity.this, R.string.NoRegIdMsg,Toast.LENGTH_LONG).show();
			Utility.printLog("InvoiceAct isValuesFetched not found currentDate: " + currentDate);
			return false;
		}
		
		return true;
	}

	
	/**
	 * This will call the webservice to the get the details of the booking
	 * @param psngrEmail : email id of the user(passenger)
	 * @param aptDateTime : date and time of the appointment
	 */
	private void getAppointmentDetails(final String psngrEmail, String aptDateTime) {
		// for converting the current system date in GMT time 
		currentDate = Utility.getCurrentGmtTime();
		
		// currentDate is assigned just above because this check reads it.
		if(isValuesFetched()) {			
			// check internet connection
			if(Utility.isNetworkAvailable(InvoiceActivity.this)){
				
				// The dialog is dismissed either in onError or at the start of
				// getAppointmentDetailsHandler. The form sends the session token, device id,
				// passenger email, current GMT time, appointment date and user type.
				MyProgressDialog.showProgressDialog(this, getString(R.string.pleaseWait));
				
				// Create an instance of Request body which holds the form parameters of the request
				RequestBody requestBody = new FormEncodingBuilder().add("ent_sess_token", sessionTokenInvoiceAct)
						.add("ent_dev_id", deviceId).add("ent_email", psngrEmail)
						.add("ent_date_time", currentDate).add("ent_appnt_dt", aptDateTime)
						.add("ent_user_type", VariableConstants.USER_TYPE).build();
				
				// print log
				Utility.printLog("InvoiceAct getAppointmentDetails deviceId: "+ 
						deviceId + ", "+ sessionMgr.getCurrentOrderEmail() +", "+ currentDate +",aptDate: "+ aptDateTime +", "+ psngrEmail);
				
				// call the web service
				OkHttpRequest.doJsonRequest(ServiceUrls.GET_APPOINTMENT_DTLS_URL, requestBody, new OkHttpRequest.JsonRequestCallback() {
					
					// Passes the raw body to the handler, which dismisses the dialog and parses
					// the reply.
					@Override
					public void onSuccess(String result) {
						Utility.printLog("InvoiceAct getAppointmentDetails onSuccess JSON DATA" + result);
						getAppointmentDetailsHandler(result);
					}
					
					// Transport failures end here: the dialog closes and the error text is shown,
					// with no retry.
					@Override
					public void onError(String error) {
						// dismiss the dialog
						MyProgressDialog.dismissProgressDialog();
						Toast.makeText(InvoiceActivity.this, error, Toast.LENGTH_SHORT).show();
						Utility.printLog("InvoiceAct getAppointmentDetails onError JSON DATA Error" + error);
					}
				});
								
			} else {
				// create an object for getting the instance of alert dialg. (MyAlertDialogs)
				MyAlertDialogs myAlertDialogs = MyAlertDialogs.getInstance();
				// With no network only an alert is shown, and no progress dialog was opened, so
				// there is nothing to dismiss.
				myAlertDialogs.adNotificationAlert(InvoiceActivity.this, getResources().getString(R.string.oops),
						getResources().getString(R.string.noNetwork), false);
			}
		} else {
			Utility.printLog("InvoiceAct getAppointmentDetails Values not fetched: ");
		}
	}
	
	
	/**
	 * This will check the JSON response received from the getAppointmentDetails from URL of Server 
	 * @param rcvdJsonResponse : Response received from the server 
	 */
	private void getAppointmentDetailsHandler(String rcvdJsonResponse) {
		// Handles only replies from getAppointmentDetails. An empty or null body is logged and
		// otherwise ignored, with no message to the user.
		Log.i("InvoiceAct", "getAppointmentDetailsHandler rcvdJsonResponse: "+rcvdJsonResponse);
		// dismiss the dialog
		MyProgressDialog.dismissProgressDialog();
		
		// check whether rcvdJsonResponse is null or not
		if (rcvdJsonResponse != null && !"".equals(rcvdJsonResponse)) {
			try {
				// create an object of Gson
				Gson gson = new Gson();
				AppointmentDtlsPojo orderHistoryPojo = gson.fromJson(rcvdJsonResponse, AppointmentDtlsPojo.class);
				// Integer.parseInt throws NumberFormatException if the flag or number is null or
				// not numeric; the catch below turns that into the generic error toast.
				int errFlag = Integer.parseInt(orderHistoryPojo.getErrFlag());
				int errNum = Integer.parseInt(orderHistoryPojo.getErrNum());
				String errMsg = orderHistoryPojo.getErrMsg();

				// errFlag 0 with error code 21 is the success response
				if (errFlag == 0 && errNum == 21) {
					// Success needs both errFlag 0 and errNum 21. For example, flag 0 with number
					// 22 skips this branch and falls through to the plain toast of errMsg.
					catInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					subcatInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					setValues(orderHistoryPojo.getData());
				} else if(errFlag == 1){
					// errFlag 1 goes to the shared API error handler along with the number and
					// message.
					Utility.apiErrorResponseHandler(InvoiceActivity.this, errNum, errMsg, false);
				} else {
					Toast.makeText(InvoiceActivity.this, orderHistoryPojo.getErrMsg(), Toast.LENGTH_LONG).show();
				}
			} catch (Exception e) {
				// setValues runs inside this try, so a failure while filling the labels, such as a
				// malformed pickup time, also lands here. Labels set before the failure keep their
				// new text.
				Log.i("InvoiceAct", "getAppointmentDetailsHandler exception : "+e);
				e.printStackTrace();
				Utility.showToastForError(InvoiceActivity.this);
			}
		} else {
			Log.i("InvoiceAct", "getAppointmentDetailsHandler rcvdJsonResponse == null or empty");
		}
	}

	/**
	 * Fills every label from the freshly fetched data, then appends item rows and hides
	 * zero-valued discount, service and tip rows.
	 */
	private void setValues(AppointmentDtlsData appointmentDtlsData) {
		
		tvJobId.setText(getResources().getString(R.string.bookingID)+": "+ appointmentDtlsData.getBid());
		
		// Any pay type other than the card constant, including null, is shown as cash.
		if(VariableConstants.PAY_TYPE_CARD.equals(appointmentDtlsData.getPayType())){
			tvPaymentType.setText(getResources().getString(R.string.card));
		} else{
			tvPaymentType.setText(getResources().getString(R.string.cash));
		}
		
		tvOrderedByName.setText(appointmentDtlsData.getfName());
		tvDeliveredBy.setText(appointmentDtlsData.getBoyName());
		tvStoreName.setText(appointmentDtlsData.getBusiness());
		tvStoreAddress.setText(appointmentDtlsData.getAddr1());
		tvDeliveryAddress.setText(appointmentDtlsData.getDropAddr1());
		// Expects "date time" separated by a space, with time as HH:mm:ss, and converts it to
		// 12-hour form. Examples: "14:05:00" gives "2:05 PM", "12:30:00" gives "12:30 PM",
		// "00:15:00" gives "12:15 AM", and "09:40:00" gives "09:40 AM", because the raw hour text
		// keeps its leading zero. A value without a space throws ArrayIndexOutOfBoundsException.
		if(!"".equals(appointmentDtlsData.getPickupDt().trim())) {
			String[] dateTime = appointmentDtlsData.getPickupDt().trim().split(" ");
			String[] hh_mm_sec = dateTime[1].split(":");
			int hr = Integer.parseInt(hh_mm_sec[0]);
			if(hr >= 12) {
				tvOrderedAt.setText(String.valueOf(hr > 12 ? hr - 12 : hr)+":"+hh_mm_sec[1]+" PM");
			} else {
				tvOrderedAt.setText((hr == 0 ? "12" : hh_mm_sec[0])+":"+hh_mm_sec[1]+" AM");
			}
		}
		
		// Same 12-hour conversion as for pickup, applied to the drop time.
		if(!"".equals(appointmentDtlsData.getDropDt().trim())) {
			String[] dateTime = appointmentDtlsData.getDropDt().trim().split(" ");
			String[] hh_mm_sec = dateTime[1].split(":");
			int hr = Integer.parseInt(hh_mm_sec[0]);
			if(hr >= 12) {
				tvDeliveredAt.setText(String.valueOf(hr > 12 ? hr - 12 : hr)+":"+hh_mm_sec[1]+" PM");
			} else {
				tvDeliveredAt.setText((hr == 0 ? "12" : hh_mm_sec[0])+":"+hh_mm_sec[1]+" AM");
			}
		}
		// Runs even when either time is blank; calculateTimeDifference then fails to parse and
		// returns "", leaving the duration label empty.
		temp = calculateTimeDifference(appointmentDtlsData.getPickupDt().trim(), appointmentDtlsData.getDropDt().trim());
		Log.i("InvoiceAct", "getAppointmentDetailsHandler temp: "+ temp);
		tvDuration.setText(temp);
		
		// Each item, with its add-ons, is appended to the container in list order, after any rows
		// already there.
		if (appointmentDtlsData.getItems() != null && appointmentDtlsData.getItems().size() > 0) {
			for(int i = 0; i < appointmentDtlsData.getItems().size(); i++){
				addCategoryItem(appointmentDtlsData.getItems().get(i));
			}
		}
		
		// All money labels use Utility.getFormattedPrice and then add the "$ " prefix.
		temp = Utility.getFormattedPrice(appointmentDtlsData.getSub_total().trim());
		tvSubTotal.setText("$ "+temp);
		
		// The discount row is hidden when the trimmed value is empty or exactly one of "0",
		// "0.00", "0.0" or "00". Any other spelling, such as "0.000", is shown as a price.
		if(appointmentDtlsData.getDiscount().trim() != null && !"".equals(appointmentDtlsData.getDiscount().trim())){
			if(appointmentDtlsData.getDiscount().trim().equals("0") || appointmentDtlsData.getDiscount().trim().equals("0.00") 
					|| appointmentDtlsData.getDiscount().trim().equals("0.0") ||  appointmentDtlsData.getDiscount().trim().equals("00")) {
				rlDiscountCell.setVisibility(View.GONE);
			} else {
				
				temp = Utility.getFormattedPrice(appointmentDtlsData.getDiscount().trim());
				Log.i("InvoiceAct", "getAppointmentDetailsHandler discount: "+ appointmentDtlsData.getDiscount());
				Log.i("InvoiceAct", "getAppointmentDetailsHandler temp: "+ temp);
				tvDiscount.setText("$ "+temp);
			}
			
		} else {
			rlDiscountCell.setVisibility(View.GONE);
		}
		
		// Same four zero spellings hide the service charge row.
		if(appointmentDtlsData.getServiceCharge().trim() != null && !"".equals(appointmentDtlsData.getServiceCharge().trim())){
			if(appointmentDtlsData.getServiceCharge().trim().equals("0") || appointmentDtlsData.getServiceCharge().trim().equals("0.00") 
					|| appointmentDtlsData.getServiceCharge().trim().equals("0.0") ||  appointmentDtlsData.getServiceCharge().trim().equals("00")) {
				rlServiceTax.setVisibility(View.GONE);
			} else {
				
				temp = Utility.getFormattedPrice(appointmentDtlsData.getServiceCharge().trim());
				Log.i("InvoiceAct", "getAppointmentDetailsHandler discount: "+ appointmentDtlsData.getTip());
				Log.i("InvoiceAct", "getAppointmentDetailsHandler temp: "+ temp);
				tvServicePriceInvoice.setText("$ "+temp);
			}
			
		} else {
			rlServiceTax.setVisibility(View.GONE);
		}
		
		// Same rule for the tip row.
		if(appointmentDtlsData.getTip().trim() != null && !"".equals(appointmentDtlsData.getTip().trim())){
			if(appointmentDtlsData.getTip().trim().equals("0") || appointmentDtlsData.getTip().trim().equals("0.00") 
					|| appointmentDtlsData.getTip().trim().equals("0.0") ||  appointmentDtlsData.getTip().trim().equals("00")) {
				rlTip.setVisibility(View.GONE);
			} else {
				
				temp = Utility.getFormattedPrice(appointmentDtlsData.getTip().trim());
				Log.i("InvoiceAct", "getAppointmentDetailsHandler discount: "+ appointmentDtlsData.getTip());
				Log.i("InvoiceAct", "getAppointmentDetailsHandler temp: "+ temp);
				tvTipInvoice.setText("$ "+temp);
			}
			
		} else {
			rlTip.setVisibility(View.GONE);
		}
		
		// The delivery charge and the total are always shown, even when zero.
		temp = Utility.getFormattedPrice(appointmentDtlsData.getDeliveryCharge().trim());
		tvDeliveryCharge.setText("$ "+temp);
		
		temp = Utility.getFormattedPrice(appointmentDtlsData.getAmount().trim());
		tvTotal.setText("$ "+temp);
		
	}
	
	/**
	 * This will add the category to the view
	 * @param catDtls - contain the details of the category 
	 */
	private void addCategoryItem(final AptDtlsDataItems catDtls) {

		// inflate the cell for the category
		View catCell = catInflater.inflate(R.layout.activity_invoice_item_cell, null);

		// create an object for the category title's text view and price text view
		TextView tvCatNameInvoice = (TextView) catCell.findViewById(R.id.tvItemNameInvoice);
		// Both labels in the item cell get the font here because addTypeface only covers the fixed
		// labels.
		tvCatNameInvoice.setTypeface(openSansRegular);
		TextView tvCatPriceInvoice = (TextView) catCell.findViewById(R.id.tvItemPriceInvoice);
		tvCatPriceInvoice.setTypeface(openSansRegular);

		// add the details in the respective views
		temp = Utility.getFormattedPrice(catDtls.getPortionPrice().trim());
		
		// A missing or empty quantity counts as 1; a non-numeric one throws NumberFormatException,
		// which reaches the handler's catch.
		int portionQty;
		if(catDtls.getPortionQuantity() != null && !"".equals(catDtls.getPortionQuantity())){
			portionQty = Integer.parseInt(catDtls.getPortionQuantity());
		} else {
			portionQty = 1;
		}
		
		// The name label is item name, quantity, "x" and unit price. The portion title is added in
		// parentheses only when it is non-blank and differs from the item name. Example: "Pizza",
		// qty 2, price "5.00", title "Large" gives "Pizza 2x5.00 (Large)".
		if(catDtls.getPortionTitle() != null) {		
			if("".equals(catDtls.getPortionTitle().trim()) || catDtls.getItemName().trim().equals(catDtls.getPortionTitle().trim())){
				tvCatNameInvoice.setText(catDtls.getItemName()+" "+portionQty+"x" + temp);	
			} else{
				tvCatNameInvoice.setText(catDtls.getItemName()+" "+portionQty+"x" + temp + " ("+catDtls.getPortionTitle()+")");
			}
		} else {			 
			tvCatNameInvoice.setText(catDtls.getItemName()+" "+portionQty+"x" + temp);
		}
		
		
		// The line total is quantity times the formatted unit price parsed back as a double.
		// Example: 2 × "5.00" gives "10.0", which is then reformatted.
		temp = String.valueOf(portionQty * Double.parseDouble(temp));
		temp = Utility.getFormattedPrice(temp);
		tvCatPriceInvoice.setText("$ "+ temp);

		// The item row is added before its add-ons, so the add-ons appear directly under it.
		llItemContainerInvoice.addView(catCell);

		// loop to inflate and add the Ad-Ons at the container
		for (int j = 0; j < catDtls.getAddOns().size(); j++) {
			// Each add-on is multiplied by its parent item's quantity; getAddOns() must not return
			// null here.
			addAdOns(catDtls.getAddOns().get(j), portionQty);
		}
	}

	/**
	 * This will attach the subcategories details in the respective views 
	 * @param subcatDtls - it contains the details of the add-on
	 * @param portionQty - quantity of the portion the add-on belongs to
	 */
	private void addAdOns(AptDtlsDataItemsAddOns subcatDtls, int portionQty) {
		// Fetches the inflater again on every call, so this method does not depend on the handler
		// having set it.
		subcatInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// inflate the cell for the add-on
		View subcatCell = subcatInflater.inflate(R.layout.activity_invoice_item_cell, null);

		// create an object for the sub category title's text view and price text view
		TextView tvsubCatNameInvoice = (TextView) subcatCell.findViewById(R.id.tvItemNameInvoice);
		tvsubCatNameInvoice.setTypeface(openSansRegular);
		TextView tvsubCatPriceInvoice = (TextView) subcatCell.findViewById(R.id.tvItemPriceInvoice);
		tvsubCatPriceInvoice.setTypeface(openSansRegular);

		// add the details and respective view
		temp = Utility.getFormattedPrice(subcatDtls.getPrice());	
		// No space separates title and quantity. Example: title "Cheese", qty 2, price p gives
		// "Cheese2x" followed by p.
		tvsubCatNameInvoice.setText(subcatDtls.getTitle()+ portionQty +"x"+ temp);
		
		// Same line-total rule as for items: quantity times the parsed formatted unit price.
		temp = String.valueOf(portionQty * Double.parseDouble(temp));
		temp = Utility.getFormattedPrice(temp);
		tvsubCatPriceInvoice.setText(String.format("$ "+ temp));
		
		// Appended right after its parent item row or after the previous add-on.
		llItemContainerInvoice.addView(subcatCell);
	}
	
	/**
	 * This will calculate the difference between two times and return it as a duration string
	 * @param apt_Date_time - time in string
	 * @param dlvry_date_time - time in string format
	 * @return returns the formatted duration, or an empty string if a time can't be parsed
	 */
	private String calculateTimeDifference(final String apt_Date_time, final String dlvry_date_time) {
		// Stays empty when either time fails to parse, and that empty string is returned.
		String duration = "";
		// create an object of SimpleDate format and set the format as per the pattern of the date
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		try {
			Date dAppDate = simpleDateFormat.parse(apt_Date_time);
			Date dDrpDate = simpleDateFormat.parse(dlvry_date_time);
			// Drop minus pickup, so the result is negative if the drop time is earlier. Example:
			// 10:00:00 to 10:45:30 gives 2,730,000 ms, which becomes 2730 seconds.
			long timeDiffInMilli= dDrpDate.getTime() - dAppDate.getTime();
			Utility.printLog("InvoiceAct calculateTimeDifference timeDiffInMilli " + timeDiffInMilli);
			
			// Integer division drops leftover milliseconds before the seconds go to
			// Utility.getDurationString.
			int seconds = (int) (timeDiffInMilli  / 1000);
			duration = Utility.getDurationString(seconds);
			Utility.printLog("InvoiceAct calculateTimeDifference duration " + duration);
			
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return duration ;
	}	
}
