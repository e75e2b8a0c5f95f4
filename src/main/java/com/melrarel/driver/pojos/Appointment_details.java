/*
 * Holds an appointment's item list in one field; the setter stores the given list itself, not a
 * copy.
 */
package com.melrarel.driver.pojos;

import java.util.ArrayList;

public class Appointment_details {
    private ArrayList<AptDtlsDataItems> items;

    public ArrayList<AptDtlsDataItems> getItems() {
        return items;
    }

    public void setItems(ArrayList<AptDtlsDataItems> items) {
        this.items = items;
    }

}
