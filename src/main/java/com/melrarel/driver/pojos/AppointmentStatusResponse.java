/*
 * MyBookingsFrag fills it with Gson by field name, parses the errFlag and errNum strings to ints
 * itself and treats a null data as an empty list.
 */
package com.melrarel.driver.pojos;

import java.util.ArrayList;

/**
 * Answer of getApptStatus and getMasterAppointments: data holds the bookings.
 */
public class AppointmentStatusResponse {

    private String errNum;

    private String errFlag;

    private String errMsg;

    private String masStatus;

    private ArrayList<AppointmentDtlsData> data;

    public String getErrNum() {
        return errNum;
    }

    public String getErrFlag() {
        return errFlag;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public String getMasStatus() {
        return masStatus;
    }

    public ArrayList<AppointmentDtlsData> getData() {
        return data;
    }
}
