/*
 * Keeps the driver app's session and job-progress state in one private SharedPreferences file,
 * with a typed setter and getter for each key. Each setter puts one key through the shared editor
 * and applies it at once, so the value can be read back straight after the call while the disk
 * write finishes in the background. Doubles are stored as strings and parsed on read, falling back
 * to 0.0. Elapsed and pause times use -1 as their unset value. clearSharedPrefs wipes every key,
 * after which each getter returns its default.
 */
package com.melrarel.driver.utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;

/**
 * Wraps one preferences file and a single editor for the whole life of the instance; the getters
 * read the file and the write methods go through the editor.
 */
public class SessionManager {
	Context _context;
	/**
	 * Preferences file named by VariableConstants.PREF_NAME and opened in private mode; every
	 * getter reads from it.
	 */
	SharedPreferences pref;
	/**
	 * Created once in the constructor and reused by every write method; each of those methods
	 * calls apply() right after its put, so no change stays pending from one call to the next.
	 */
	SharedPreferences.Editor editor;

	public SessionManager(Context con) {
		_context = con;
		// Android hands back the same preferences object for the same name within a process, so
		// separate SessionManager instances see each other's writes.
		pref = _context.getSharedPreferences(VariableConstants.PREF_NAME,
				VariableConstants.PRIVATE_MODE);
		editor = pref.edit();
		editor.commit();
	}

	/**
	 * Removes every key in the file, not only the login data. Afterwards getIsDriverLoggedIn
	 * returns false, getIsDriverOnJob returns true and getDriverStatusOnBooking returns "4".
	 */
	public void clearSharedPrefs() {
		editor.clear();
		editor.apply();
	}

	public void setDeviceId(String deviceId) {
		editor.putString("DEVICE_ID", deviceId);
		// apply() updates the in-memory values at once and writes to disk asynchronously, so
		// getDeviceId called right after this returns the new id.
		editor.apply();
	}

	public String getDeviceId() {
		return pref.getString("DEVICE_ID", "");
	}

	public boolean getIsDriverLoggedIn() {
		return pref.getBoolean("IS_LOGGED_IN", false);
	}

	public void setIsDriverLoggedIn(boolean isLoggedIn) {
		editor.putBoolean("IS_LOGGED_IN", isLoggedIn);
		editor.apply();
	}

	/**
	 * Stores the text as given without checking it; any string is accepted here and is only
	 * checked when it is parsed on read.
	 */
	public void setDriverCurrentLat(String latitude) {
		editor.putString("LATITUDE", latitude);
		editor.apply();
	}

	/**
	 * Reads a string that defaults to "0.0" when the key is absent. For example, "12.5" returns
	 * 12.5, while "" or "north" throws NumberFormatException and returns 0.0, so 0.0 also stands
	 * for unset.
	 */
	public double getDriverCurrentLat() {
		String driverCurrentLatStr = pref.getString("LATITUDE", "0.0");
		double driverCurrentLat = 0.0;

		try {
			driverCurrentLat = Double.parseDouble(driverCurrentLatStr);
		} catch (NumberFormatException e) {
			driverCurrentLat = 0.0;
		}

		return driverCurrentLat;
	}

	public void setDriverCurrentLng(String longitude) {
		editor.putString("LONGITUDE", longitude);
		editor.apply();
	}

	/**
	 * Same parse-with-fallback as getDriverCurrentLat, applied to the LONGITUDE key.
	 */
	public double getDriverCurrentLng() {

		String driverCurrentLongiStr = pref.getString("LONGITUDE", "0.0");
		double driverCurrentLongi = 0.0;
		try {
			driverCurrentLongi = Double.parseDouble(driverCurrentLongiStr);
		} catch (NumberFormatException e) {
			driverCurrentLongi = 0.0;
		}

		return driverCurrentLongi;
	}

	public void setLocation(Location location) {
		editor.putString("CHANGING_LOCATION", "f");
		editor.apply();
	}

	public Location getLocation() {
		return null;
	}

	/**
	 * Passing null to putString removes the key, so the getter then returns the "" default instead
	 * of null.
	 */
	public void setRegId(String regId) {
		editor.putString("REGISTRATION_ID", regId);
		editor.apply();
	}

	public String getRegId() {
		return pref.getString("REGISTRATION_ID", "");
	}

	/**
	 * The token survives app restarts until it is overwritten or clearSharedPrefs runs; an empty
	 * string means none is stored.
	 */
	public void setSessionToken(String session) {
		editor.putString("SESSION_TOKEN", session);
		editor.apply();
	}

	public String getSessionToken() {
		return pref.getString("SESSION_TOKEN", "");
	}

	/**
	 * Kept under its own key, separate from LAST_ORDER_ID, so setting one of these order ids
	 * leaves the other unchanged.
	 */
	public void setLastRcvdOrderIDForNotification(String lastOrderId) {
		editor.putString("LAST_ORDER_ID_NOTIFICATION", lastOrderId);
		editor.apply();
	}

	public String getLastRcvdOrderIDForNotification() {
		return pref.getString("LAST_ORDER_ID_NOTIFICATION", "");
	}

	public void setDriverFirstName(String driverFName) {
		editor.putString("DRIVER_F_NAME", driverFName);
		editor.apply();
	}

	public String getDriverFirstName() {
		return pref.getString("DRIVER_F_NAME", "");
	}

	public void setDriverLastName(String driverLName) {
		editor.putString("DRIVER_L_NAME", driverLName);
		editor.apply();
	}

	public String getDriverLastName() {
		return pref.getString("DRIVER_L_NAME", "");
	}

	public void setDriverEmailId(String emailid) {
		editor.putString("DRIVER_EMAIL", emailid);
		editor.apply();
	}

	public String getDriverEmailId() {
		return pref.getString("DRIVER_EMAIL", "");
	}

	public void setDriverPhoneNo(String phoneNo) {
		editor.putString("DRIVER_PHONE_NO", phoneNo);
		editor.apply();
	}

	public String getDriverPhoneNo() {
		return pref.getString("DRIVER_PHONE_NO", "");
	}

	public void setDriverProfilePicUrl(String driverProfilePicUrl) {
		editor.putString("DRIVER_PROFILE_PIC_URL", driverProfilePicUrl);
		editor.apply();
	}

	public String getDriverProfilePicUrl() {
		return pref.getString("DRIVER_PROFILE_PIC_URL", "");
	}

	public void setDriverProfilePicPath(String driverProfilePicPath) {
		editor.putString("DRIVER_PROFILE_PIC_PATH", driverProfilePicPath);
		editor.apply();
	}

	public String getDriverProfilePicPath() {
		return pref.getString("DRIVER_PROFILE_PIC_PATH", "");
	}

	public void setVehTypeId(String VehTypeId) {
		editor.putString("VEHICLE_TYPE", VehTypeId);
		editor.apply();
	}

	public String getVehTypeId() {
		return pref.getString("VEHICLE_TYPE", "");
	}

	/**
	 * Preference keys are case-sensitive, so this mixed-case key must be spelled exactly the same
	 * in both the setter and the getter.
	 */
	public void setLastBookingIDChannel(String lastOrderId) {
		editor.putString("LastBookingIDChannel", lastOrderId);
		editor.apply();
	}

	public String getLastBookingIDChannel() {
		return pref.getString("LastBookingIDChannel", "");
	}

	/**
	 * When no status has been saved, returns VariableConstants.OFF_THE_JOB, which is "4".
	 */
	public String getDriverStatusOnBooking() {
		return pref.getString("ORDER_STATUS_ON_BOOKING", VariableConstants.OFF_THE_JOB);
	}

	public void setDriverStatusOnBooking(String ORDER_STATUS_ON_BOOKING) {
		editor.putString("ORDER_STATUS_ON_BOOKING", ORDER_STATUS_ON_BOOKING);
		editor.apply();
	}

	public void setPubnubPublishKey(String pubnubPublishKey) {
		editor.putString("PUBNUB_PUBLISH_KEY", pubnubPublishKey);
		editor.apply();
	}

	public String getPubnubPublishKey() {
		return pref.getString("PUBNUB_PUBLISH_KEY", "");
	}

	public void setPubnubSubscribeKey(String pubnubSubscribeKey) {
		editor.putString("PUBNUB_SUBSCRIBE_KEY", pubnubSubscribeKey);
		editor.apply();
	}

	public String getPubnubSubscribeKey() {
		return pref.getString("PUBNUB_SUBSCRIBE_KEY", "");
	}

	public void setPresenceChannel(String presenceChannel) {
		editor.putString("PRESENCE_CHANNEL", presenceChannel);
		editor.apply();
	}

	public String getPresenceChannel() {
		return pref.getString("PRESENCE_CHANNEL", "");
	}

	public void setListenerChannel(String listenerChannel) {
		editor.putString("LISTENER_CHANNEL", listenerChannel);
		editor.apply();
	}

	public String getListenerChannel() {
		return pref.getString("LISTENER_CHANNEL", "");
	}

	public void setServerChannel(String serverChannel) {
		editor.putString("SERVER_CHANNEL", serverChannel);
		editor.apply();
	}

	public String getServerChannel() {
		return pref.getString("SERVER_CHANNEL", "");
	}

	public void setDriverChannel(String driverChannel) {
		editor.putString("DRIVER_CHANNEL", driverChannel);
		editor.apply();
	}

	public String getDriverChannel() {
		return pref.getString("DRIVER_CHANNEL", "");
	}

	public void setPasChannel(String pasChn) {
		editor.putString("PASSENGER_CHANNEL", pasChn);
		editor.apply();
	}

	public String getPasChannel() {
		return pref.getString("PASSENGER_CHANNEL", "");
	}

	/**
	 * Boolean flags in this class default to false when unset, except ON_THE_JOB.
	 */
	public void setIsPubnubSubscribed(boolean isPubnubSubscribed) {
		editor.putBoolean("IS_PUBNUB_SUBSCRIBED", isPubnubSubscribed);
		editor.apply();
	}

	public boolean getIsPubnubSubscribed() {
		return pref.getBoolean("IS_PUBNUB_SUBSCRIBED", false);
	}

	public void setIsHomeFragmentisOpened(boolean isHomeFragmentIsOpend) {
		editor.putBoolean("IS_HOME_FRAG_OPENED", isHomeFragmentIsOpend);
		editor.apply();
	}

	public boolean getIsHomeFragOpen() {
		return pref.getBoolean("IS_HOME_FRAG_OPENED", false);
	}

	/**
	 * Holds the most recent order id apart from the notification copy; the default is "".
	 */
	public void setLastRcvdOrderID(String lastOrderId) {
		editor.putString("LAST_ORDER_ID", lastOrderId);
		editor.apply();
	}

	public String getLastRcvdOrderID() {
		return pref.getString("LAST_ORDER_ID", "");
	}

	public void setFlagNewBooking(boolean FlagNewBooking) {
		editor.putBoolean("FLAG_NEW_BOOKING", FlagNewBooking);
		editor.apply();
	}

	public boolean getFlagNewBooking() {
		return pref.getBoolean("FLAG_NEW_BOOKING", false);
	}

	/**
	 * Stored as one opaque string; the getter returns "" when nothing has been saved.
	 */
	public void setPayload(String Payload) {
		editor.putString("PAYLOAD", Payload);
		editor.apply();
	}

	public String getPayload() {
		return pref.getString("PAYLOAD", "");
	}

	public void setCancelPushFlag(boolean CancelPushFlag) {
		editor.putBoolean("CANCEL_PUSH_FLAG", CancelPushFlag);
		editor.apply();
	}

	public boolean isCancelPushFlag() {
		return pref.getBoolean("CANCEL_PUSH_FLAG", false);
	}

	public void setFlagForPayment(boolean FlagForPayment) {
		editor.putBoolean("PAYMENT_FLAG", FlagForPayment);
		editor.apply();
	}

	public boolean isFlagForPayment() {
		return pref.getBoolean("PAYMENT_FLAG", false);
	}

	/**
	 * Unlike the other flags, this one defaults to true, so a fresh or cleared session reports the
	 * driver as on the job.
	 */
	public boolean getIsDriverOnJob() {
		return pref.getBoolean("ON_THE_JOB", true);
	}

	public void setIsDriverOnJob(boolean isDriverOnJob) {
		editor.putBoolean("ON_THE_JOB", isDriverOnJob);
		editor.apply();
	}

	public void setDistanceInDouble(String distance) {
		editor.putString("DISTANCE_IN_DOUBLE", distance);
		editor.apply();
	}

	/**
	 * Parsed the same way as the coordinates: "1500.0" gives 1500.0, and a missing or malformed
	 * value gives 0.0.
	 */
	public double getDistanceInDouble() {
		String distancestr = pref.getString("DISTANCE_IN_DOUBLE", "0.0");
		double distanceDouble = 0.0;
		try {
			distanceDouble = Double.parseDouble(distancestr);
		} catch (NumberFormatException e) {
			distanceDouble = 0.0;
		}
		return distanceDouble;
	}

	public void setIsJobAccepted(boolean isJobAcptd) {
		editor.putBoolean("IS_JOB_ACCEPTED", isJobAcptd);
		editor.apply();
	}

	public boolean getIsJobAccepted() {
		return pref.getBoolean("IS_JOB_ACCEPTED", false);
	}

	/**
	 * Stored as an int, so it must be read with getInt; reading a key with a different type from
	 * the one written throws ClassCastException.
	 */
	public void setElapsedTimeJobAcptd(int elapsedTimeJobAcptd) {
		editor.putInt("ELAPSED_TIME_JOB_ACCEPTED", elapsedTimeJobAcptd);
		editor.apply();
	}

	/**
	 * -1 means no elapsed time has been stored, which keeps it distinct from a stored 0.
	 */
	public int getElapsedTimeJobAcptd() {
		return pref.getInt("ELAPSED_TIME_JOB_ACCEPTED", -1);
	}

	/**
	 * Pause times are kept as strings rather than numbers; the getter returns the text "-1" when
	 * unset.
	 */
	public void setTimeAtActPausedJobAcptd(String timeAtAcPaused_JobAcptd) {
		editor.putString("JOB_ACCEPTED_ACT_PAUSED_TIME",
				timeAtAcPaused_JobAcptd);
		editor.apply();
	}

	public String getTimeAtActPausedJobAcptd() {
		// Callers must compare the result against the string "-1", not the number, to detect that
		// no pause time has been stored.
		return pref.getString("JOB_ACCEPTED_ACT_PAUSED_TIME", "-1");
	}

	public void setIsArvdAtShop(boolean isArvdAtShop) {
		editor.putBoolean("IS_REACHED_STORE", isArvdAtShop);
		editor.apply();
	}

	public boolean getIsArvdAtShop() {
		return pref.getBoolean("IS_REACHED_STORE", false);
	}

	public void setTimeAtActPausedArvdAtShop(String timeAtActPaused_ArvdAtShop) {
		editor.putString("REACHED_STORE_ACT_PAUSED_TIME",
				timeAtActPaused_ArvdAtShop);
		editor.apply();
	}

	public String getTimeAtActPausedArvdAtShop() {
		return pref.getString("REACHED_STORE_ACT_PAUSED_TIME", "-1");
	}

	public void setElapsedTimeShopToDeliver(int elapsedTimeShopToDeliver) {
		editor.putInt("ELAPSED_TIME_SHOP_TO_DELIVER", elapsedTimeShopToDeliver);
		editor.apply();
	}

	/**
	 * Returns -1 when unset, following the same convention as getElapsedTimeJobAcptd.
	 */
	public int getElapsedTimeShopToDeliver() {
		return pref.getInt("ELAPSED_TIME_SHOP_TO_DELIVER", -1);
	}

	public void setIsOrdrPickd(boolean isOrdrPickd) {
		editor.putBoolean("IS_ORDER_PICKED", isOrdrPickd);
		editor.apply();
	}

	public boolean getIsOrdrPickd() {
		return pref.getBoolean("IS_ORDER_PICKED", false);
	}

	public void setTimeAtActPausedOrdrPickd(String timeAtActPaused_OrdrPickd) {
		editor.putString("ORDER_PICKED_ACT_PAUSED_TIME",
				timeAtActPaused_OrdrPickd);
		editor.apply();
	}

	public String getTimeAtActPausedOrdrPickd() {
		// Returns the text "-1" until setTimeAtActPausedOrdrPickd stores a value.
		return pref.getString("ORDER_PICKED_ACT_PAUSED_TIME", "-1");
	}

	public void setIsInvoiceGenerated(boolean isInvoiceGenrtd) {
		editor.putBoolean("IS_INVOICE_GENERATED", isInvoiceGenrtd);
		editor.apply();
	}

	public boolean getIsInvoiceGenerated() {
		return pref.getBoolean("IS_INVOICE_GENERATED", false);
	}

	public void setIsSignatureTaken(boolean isSignTaken) {
		editor.putBoolean("IS_SIGNATURE_TAKEN", isSignTaken);
		editor.apply();
	}

	public boolean getIsSignatureTaken() {
		return pref.getBoolean("IS_SIGNATURE_TAKEN", false);
	}

	public void setCurrentOrderEmail(String email) {
		editor.putString("CURRENT_ORDER_EMAIL", email);
		editor.apply();
	}

	public String getCurrentOrderEmail() {
		return pref.getString("CURRENT_ORDER_EMAIL", "");
	}

	public void setIsOrderStarted(boolean isAptStarted) {
		editor.putBoolean("IS_ORDER_STARTED", isAptStarted);
		editor.apply();
	}

	public boolean getIsOrderStarted() {
		return pref.getBoolean("IS_ORDER_STARTED", false);
	}

	/**
	 * The started and stopped flags are kept under separate keys, so both can be true, or both
	 * false, at the same time.
	 */
	public boolean getIsDistanceCalculatorStarted() {
		return pref.getBoolean("DISTANCE_CALCULATOR_STARTED", false);
	}

	public void setIsDistanceCalculatorStarted(boolean isDistCalStart) {
		editor.putBoolean("DISTANCE_CALCULATOR_STARTED", isDistCalStart);
		editor.apply();
	}

	public boolean getIsDistanceCalculatorStopped() {
		return pref.getBoolean("DISTANCE_CALCULATOR_STOPPED", false);
	}

	public void setIsDistanceCalculatorStopped(boolean isDistCalStopped) {
		editor.putBoolean("DISTANCE_CALCULATOR_STOPPED", isDistCalStopped);
		editor.apply();
	}

	/**
	 * Stored with putLong, so the full millisecond count is kept without any int truncation.
	 */
	public void setRcvdSysMiliSec(long rcvdSysMiliSec) {
		editor.putLong("RECEIVED_MILLISECONDS", rcvdSysMiliSec);
		editor.apply();
	}

	public long getRcvdSysMiliSec() {
		// Returns 0L when no time has been recorded or after clearSharedPrefs.
		return pref.getLong("RECEIVED_MILLISECONDS", 0L);
	}
}
