/*
 * Login reply: errNum, errFlag and errMsg as strings, and data holding a LoginResponseDetails with
 * the driver's session and profile.
 */
package com.melrarel.driver.pojos;

public class LoginResponse {

    private String errNum;

    private String errFlag;

    private String errMsg;

    private LoginResponseDetails data;

    public String getErrNum() {
        return errNum;
    }

    public String getErrFlag() {
        return errFlag;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public LoginResponseDetails getData() {
        return data;
    }
}
