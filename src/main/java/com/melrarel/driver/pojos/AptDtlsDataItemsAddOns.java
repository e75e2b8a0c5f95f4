/*
 * One add-on with its id, title, price and two further ids, all strings and read only through
 * getters; it is Serializable so it can be put into an Intent or Bundle.
 */
package com.melrarel.driver.pojos;

import java.io.Serializable;

public class AptDtlsDataItemsAddOns implements Serializable {

    private String id;

    private String Title;

    private String Price;

    private String addonsStoreId;

    private String addonsCartId;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return Title;
    }

    public String getPrice() {
        return Price;
    }

    public String getAddonsStoreId() {
        return addonsStoreId;
    }

    public String getAddonsCartId() {
        return addonsCartId;
    }
}
