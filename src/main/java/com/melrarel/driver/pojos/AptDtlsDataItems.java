/*
 * Serializable record of one ordered item: ids, name, portion title, price and quantity, all kept
 * as strings, plus its list of add-ons. Being Serializable lets it be placed in a Bundle or Intent
 * extra.
 */
package com.melrarel.driver.pojos;

import java.io.Serializable;
import java.util.ArrayList;

public class AptDtlsDataItems implements Serializable {

    private String ItemId;

    private String ItemName;

    private String PortionTitle;

    private String PrtionId;

    private String PortionPrice;

    private String cartId;

    private String storeId;

    /**
     * Starts at "0.00", while every other string field stays null until its setter runs.
     */
    private String newPortionPrice = "0.00";

    private String PortionQuantity;

    /**
     * ArrayList is serializable, but serializing this item succeeds only if every add-on element
     * is serializable too.
     */
    private ArrayList<AptDtlsDataItemsAddOns> AddOns;

    public String getItemId() {
        return ItemId;
    }

    public void setItemId(String itemId) {
        ItemId = itemId;
    }

    public String getItemName() {
        return ItemName;
    }

    public void setItemName(String itemName) {
        ItemName = itemName;
    }

    public String getPortionPrice() {
        return PortionPrice;
    }

    public void setPortionPrice(String portionPrice) {
        PortionPrice = portionPrice;
    }

    public String getCartId() {
        return cartId;
    }

    public void setCartId(String cartId) {
        this.cartId = cartId;
    }

    public String getPrtionId() {
        return PrtionId;
    }

    public void setPrtionId(String prtionId) {
        PrtionId = prtionId;
    }

    public String getPortionTitle() {
        return PortionTitle;
    }

    public void setPortionTitle(String portionTitle) {
        PortionTitle = portionTitle;
    }

    public String getStoreId() {
        return storeId;
    }

    public void setStoreId(String storeId) {
        this.storeId = storeId;
    }

    public String getPortionQuantity() {
        return PortionQuantity;
    }

    public void setPortionQuantity(String portionQuantity) {
        PortionQuantity = portionQuantity;
    }

    public ArrayList<AptDtlsDataItemsAddOns> getAddOns() {
        return AddOns;
    }

    /**
     * Keeps the caller's list itself, so later changes to that list show through this item.
     */
    public void setAddOns(ArrayList<AptDtlsDataItemsAddOns> addOns) {
        AddOns = addOns;
    }

    public String getNewPortionPrice() {
        return newPortionPrice;
    }

    public void setNewPortionPrice(String newPortionPrice) {
        this.newPortionPrice = newPortionPrice;
    }
}
