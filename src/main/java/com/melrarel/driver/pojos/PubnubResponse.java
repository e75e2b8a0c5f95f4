package com.melrarel.driver.pojos;

/**
 * A booking message received on PubNub: a = action, dt = appointment date, e = customer email,
 * bid = booking id, nt = booking type.
 */
public class PubnubResponse {

    private String a;

    private String dt;

    private String e;

    private String bid;

    private String nt;

    public String getA() {
        return a;
    }

    public String getDt() {
        return dt;
    }

    public String getE() {
        return e;
    }

    public String getBid() {
        return bid;
    }

    public String getNt() {
        return nt;
    }
}
