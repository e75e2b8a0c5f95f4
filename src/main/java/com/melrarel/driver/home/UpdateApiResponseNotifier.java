/*
 * Callback passed to UpdateOrderStatus; SignatureActivity finishes itself from it.
 */
package com.melrarel.driver.home;

public interface UpdateApiResponseNotifier
{
    void successResponseNotifier();
}
