package com.melrarel.driver.utility;

import android.content.Context;
import android.location.Location;

/**
 * These are shared static values. The mutable ones (IS_APP_LIVE, IS_LOCATION_FIND,
 * driverCurrentLocation) are held in memory only and reset when the process restarts.
 */
public class VariableConstants {
	public final static String PREF_NAME = "melraRelSharedPref";
	/**
	 * Context.MODE_PRIVATE makes the preferences file readable only by this app.
	 */
	public static int PRIVATE_MODE = Context.MODE_PRIVATE;
	public static boolean IS_APP_LIVE = false;
	public static boolean IS_LOCATION_FIND = false;
	public static Location driverCurrentLocation = null;
	/**
	 * SessionManager.getDriverStatusOnBooking() defaults to this.
	 */
	public static final String OFF_THE_JOB = "4";
	public static final String ON_THE_JOB = "3";
	public static final String ORDER_STATUS_REJECTED = "3";
	/**
	 * Status codes are Strings, so compare them with equals(), not ==.
	 */
	public static final String ORDER_STATUS_CANCELED_DRIVER = "5";
	public static final String ORDER_STATUS_ON_THE_WAY = "6";//ON the WAY To DELIVER THE ORDER
	public static final String ORDER_STATUS_ARRIVED_AT_SHOP = "7";
	public static final String ORDER_STATUS_PICKED = "8";
	public static final String ORDER_STATUS_COMPLETED = "9";// completed job
	public static final String ORDER_STATUS_REACHED_DESTINATION = "12";
	public static final String ORDER_STATUS_SIGN_TAKEN = "10";//Sign Taken
	public final static String DEVICE_TYPE = "2";
	public final static String CURRENCY_SYMBOL = "$ ";
	public final static String USER_TYPE = "1";
	public static final int REQUEST_CODE_FOR_SETTING = 1;
	/* CANCELLATION APT CODES */
	public static final String CANCEL_APT_ClIENT_NOT_SHOWN = "4";
	public static final String CANCEL_APT_WRONG_ADRS_SHOWN = "5";
	public static final String CANCEL_APT_ClIENT_REQUESTED = "6";
	public static final String CANCEL_APT_DO_NOT_CHARGE = "7";
	public static final String CANCEL_APT_OTHER = "8";
	/* CANCELLATION APT CODES */
	public static final String PROJECT_NO_FOR_PUSH = "YOUR_PUSH_SENDER_ID";
	public static final String FACEBOOK_PAGE_ID = "YOUR_FACEBOOK_PAGE_ID";
	public static final String PARENT_FOLDER = "MelraRel";
	/**
	 * This builds the relative path "MelraRel/Media/Images/Signatures". The other directories
	 * below use the same PARENT_FOLDER prefix.
	 */
	public static final String SIGNATURE_PIC_DIR = PARENT_FOLDER
			+ "/Media/Images/Signatures";
	public static final String PROFILE_PIC_DIR = PARENT_FOLDER
			+ "/Media/Images/ProfilePictures";
	public static final String CROP_PIC_DIR = PARENT_FOLDER
			+ "/Media/Images/CropedPics";
	/** Set the system property melrarel.s3.endpoint to upload to another S3 endpoint (the stub server in stubs/server). */
	public static final String AMAZON_S3_ENDPOINT = System.getProperty("melrarel.s3.endpoint", "https://s3-us-west-2.amazonaws.com/");
	public static final String AMZAON_S3_BASE_URL = AMAZON_S3_ENDPOINT + "example-bucket/";
	public static final String AMAZOn_S3_SIGN_FOLDER = "signatures/";
	public static final String AMAZOn_S3_PROFILE_FOLDER = "profilePics/";
	public static final String AMAZON_S3_COGNITO_POOL_ID = "YOUR_COGNITO_POOL_ID";
	public static final String AMAZON_S3_BUCKET_NAME = "example-bucket";
	public static final String APT_DTLS_INTENT = "appointmentDetails";
	public static final String PAY_TYPE_CARD = "1";
	/**
	 * Multiply a raw distance by this to convert it. For example, 2500 × 0.001 = 2.5.
	 */
	public static final double DISTANCE_CONVERSION_UNIT = 0.001;
}
