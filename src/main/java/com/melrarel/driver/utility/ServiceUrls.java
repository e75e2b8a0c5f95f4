/*
 * Holds the app's public web links and the backend endpoint URLs. Each endpoint is HOST_URL
 * followed by an action name, and HOST_URL is read from a system property, with a fixed default,
 * when the class is initialized.
 */
package com.melrarel.driver.utility;

public class ServiceUrls {

    public static final String APP_WEB_URL = "http://driverapp.example";
    public static final String APP_FB_URL = "https://www.facebook.com/exampleapp/";
    public static final String APP_TWITTER_URL = "https://twitter.com/exampleapp/";

    public static final String TERMS_CONDITIONS_URL = "http://driverapp.example/portal/terms.php";
    public static final String PRIVACY_POLICY_URL = "http://driverapp.example/portal/Privacy.php";

    // Set the system property melrarel.host.url to point the app at another backend (the stub server in stubs/server).
    public static final String HOST_URL = System.getProperty("melrarel.host.url", "https://203.0.113.10/portal/services_v5.php/");

    /**
     * Endpoints are joined when the class first loads, so the property must be set before
     * ServiceUrls is first touched, and a later change has no effect. Action names are appended
     * with no separator, so a property value needs its own trailing slash: a value ending in
     * "/portal" would yield "/portallogout".
     */
    public static final String LOGIN_URL = HOST_URL + "masterLogin";
    public static final String FORGOT_PASSWORD_URL = HOST_URL + "forgotPassword";
    public static final String REGISTRATION_URL = HOST_URL + "masterSignup1";
    public static final String LOGOUT_URL = HOST_URL + "logout";
    public static final String GET_MASTER_PROFILE = HOST_URL + "getMasterProfile";

    public static final String GET_APPOINTMENTS_URL = HOST_URL + "getMasterAppointments";
    public static final String GET_APPOINTMENT_DTLS_URL = HOST_URL + "getAppointmentDetails";
    public static final String GET_APPOINTMENT_STATUS_URL = HOST_URL + "getApptStatus";
    public static final String UPDATE_APT_STATUS_URL = HOST_URL + "updateApptStatus";
    public static final String UPDATE_APT_DETAILS = HOST_URL + "updateApptDetails";
    public static final String ABORT_APT_URL = HOST_URL + "abortJourney";
    public static final String UPDATE_EDITED_ORDER_URL= HOST_URL + "editOrder";

    public static final String UPDATE_MASTER_STATUS = HOST_URL + "updateMasterStatus";
    public static final String RESPOND_NEW_BOOKING_URL = HOST_URL + "respondToAppointment";
}
