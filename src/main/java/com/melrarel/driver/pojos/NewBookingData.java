/*
 * Serializable record of a new booking holding email, appointment date-time, no_del, address and a
 * received time in milliseconds. Each string starts as a single space rather than null, so a
 * getter returns null only after its setter was given null.
 */
package com.melrarel.driver.pojos;

import java.io.Serializable;

public class NewBookingData implements Serializable {

    private String email = " ";

    private String aptDateTime = " ";
    private String no_del = " ";
    private String addr = " ";
    /**
     * Stays 0 until setRcvdSysMiliSec is called.
     */
    private long rcvdSysMiliSec = 0;

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getAptDateTime() {
        return aptDateTime;
    }

    public void setAptDateTime(String aptDateTime) {
        this.aptDateTime = aptDateTime;
    }


    public String getNo_del() {
        return no_del;
    }

    public void setNo_del(String no_del) {
        this.no_del = no_del;
    }

    public String getAddr() {
        return addr;
    }

    public void setAddr(String addr) {
        this.addr = addr;
    }

    public long getRcvdSysMiliSec() {
        return rcvdSysMiliSec;
    }

    public void setRcvdSysMiliSec(long rcvdSysMiliSec) {
        this.rcvdSysMiliSec = rcvdSysMiliSec;
    }
}
