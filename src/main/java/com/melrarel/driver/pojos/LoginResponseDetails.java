/*
 * Read-only holder, with getters and no setters, for the session token, the PubNub keys and
 * channel names, the vehicle type id and the profile fields.
 */
package com.melrarel.driver.pojos;

/**
 * The driver's session, channels and profile sent by masterLogin. status 3 = on the job.
 */
public class LoginResponseDetails {

    private String token;

    private String email;

    private String fname;

    private String lname;

    private String mobile;

    private String pubnubPublishKey;

    private String pubnubSubscribeKey;

    private String presenceChn;

    private String listner;

    private String chn;

    private String susbChn;

    private String vehTypeId;

    private String profilePic;

    /**
     * The one numeric field; all others are strings. Per the class note 3 means on the job; no
     * other value is given a meaning here.
     */
    private int status;

    public String getToken() {
        return token;
    }

    public String getEmail() {
        return email;
    }

    public String getFname() {
        return fname;
    }

    public String getLname() {
        return lname;
    }

    public String getMobile() {
        return mobile;
    }

    public String getPubnubPublishKey() {
        return pubnubPublishKey;
    }

    public String getPubnubSubscribeKey() {
        return pubnubSubscribeKey;
    }

    public String getPresenceChn() {
        return presenceChn;
    }

    public String getListner() {
        return listner;
    }

    public String getChn() {
        return chn;
    }

    public String getSusbChn() {
        return susbChn;
    }

    public String getVehTypeId() {
        return vehTypeId;
    }

    public String getProfilePic() {
        return profilePic;
    }

    public int getStatus() {
        return status;
    }
}
