/*
 * Single-method callback that passes true or false for whether the positive button was clicked.
 */
package com.melrarel.driver.utility;

public interface MyADOnClickCallBack {
    void isPositiveBtnClicked(boolean isPositiveBtnClicked);
}
