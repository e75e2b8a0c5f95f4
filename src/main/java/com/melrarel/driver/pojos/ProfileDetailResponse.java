/*
 * Profile reply with errNum, errFlag and errMsg as strings and data holding a ProfileDetailsData;
 * it has getters only.
 */
package com.melrarel.driver.pojos;

public class ProfileDetailResponse {

    private String errNum;

    private String errFlag;

    private String errMsg;

    private ProfileDetailsData data;

    public String getErrNum() {
        return errNum;
    }

    public String getErrFlag() {
        return errFlag;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public ProfileDetailsData getData() {
        return data;
    }
}
