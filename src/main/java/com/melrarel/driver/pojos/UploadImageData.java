/*
 * Holds one picture URL string, which is null until setPicURL runs.
 */
package com.melrarel.driver.pojos;

public class UploadImageData {
    private String picURL;

    public String getPicURL() {
        return picURL;
    }

    public void setPicURL(String picURL) {
        this.picURL = picURL;
    }
}
