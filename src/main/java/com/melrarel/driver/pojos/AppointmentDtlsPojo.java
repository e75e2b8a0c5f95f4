/*
 * Reply carrying one booking in data, beside errNum, errFlag and errMsg kept as strings;
 * AppointmentStatusResponse is the form with a list.
 */
package com.melrarel.driver.pojos;

public class AppointmentDtlsPojo {

    private String errNum;

    private String errFlag;

    private String errMsg;

    private AppointmentDtlsData data;

    public String getErrNum() {
        return errNum;
    }

    public String getErrFlag() {
        return errFlag;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public AppointmentDtlsData getData() {
        return data;
    }
}
