/*
 * Holds one booking as read from the server. It has only getters apart from setStatus, so status
 * is the one field a screen can change in place. Amounts, dates, coordinates and ids are kept as
 * strings and must be parsed by whoever needs numbers, while the two distances are doubles and
 * expireSec is a long. When Gson fills it from JSON, as it does through MyBookingsFrag, each field
 * is matched by its own name, so renaming one stops it being read.
 */
package com.melrarel.driver.pojos;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One booking. The screens hand it on in an Intent, hence Serializable. The screens show the
 * distances times 0.001; expireSec is the seconds left to accept a new booking (0: no countdown).
 */
public class AppointmentDtlsData implements Serializable {

    private String addr1;

    private String amount;

    private String apntTime;

    private String apptDt;

    private String bid;

    private String boyName;

    private String business;

    private String businessInvoice;

    private String deliveryCharge;

    private String discount;

    private String dropAddr1;

    private String dropDt;

    private String dropLat;

    private String dropLong;

    private String dur;

    private String email;

    private String fName;

    private String mobile;

    private String notes;

    private String pasChn;

    private String payType;

    private String pickLat;

    private String pickLong;

    private String pickupDt;

    private String serviceCharge;

    private String status;

    private String sub_total;

    private String tip;

    /**
     * A value of 2500 is shown as 2500 × 0.001 = 2.5.
     */
    private double approxDistance;

    private double pickupDistance;

    /**
     * Left at 0 when the reply has no such key, which gives no countdown.
     */
    private long expireSec;

    /**
     * Must hold Serializable items for this object to be written into an Intent; it is null when
     * the reply has no items.
     */
    private ArrayList<AptDtlsDataItems> items;

    public String getAddr1() {
        return addr1;
    }

    public String getAmount() {
        return amount;
    }

    public String getApntTime() {
        return apntTime;
    }

    public String getApptDt() {
        return apptDt;
    }

    public String getBid() {
        return bid;
    }

    public String getBoyName() {
        return boyName;
    }

    public String getBusiness() {
        return business;
    }

    public String getBusinessInvoice() {
        return businessInvoice;
    }

    public String getDeliveryCharge() {
        return deliveryCharge;
    }

    public String getDiscount() {
        return discount;
    }

    public String getDropAddr1() {
        return dropAddr1;
    }

    public String getDropDt() {
        return dropDt;
    }

    public String getDropLat() {
        return dropLat;
    }

    public String getDropLong() {
        return dropLong;
    }

    public String getDur() {
        return dur;
    }

    public String getEmail() {
        return email;
    }

    public String getfName() {
        return fName;
    }

    public String getMobile() {
        return mobile;
    }

    public String getNotes() {
        return notes;
    }

    public String getPasChn() {
        return pasChn;
    }

    public String getPayType() {
        return payType;
    }

    public String getPickLat() {
        return pickLat;
    }

    public String getPickLong() {
        return pickLong;
    }

    public String getPickupDt() {
        return pickupDt;
    }

    public String getServiceCharge() {
        return serviceCharge;
    }

    public String getStatus() {
        return status;
    }

    public String getSub_total() {
        return sub_total;
    }

    public String getTip() {
        return tip;
    }

    public double getApproxDistance() {
        return approxDistance;
    }

    public double getPickupDistance() {
        return pickupDistance;
    }

    public long getExpireSec() {
        return expireSec;
    }

    public ArrayList<AptDtlsDataItems> getItems() {
        return items;
    }

    /**
     * The only setter; it changes just this object, not the booking on the server.
     */
    public void setStatus(String status) {
        this.status = status;
    }
}
