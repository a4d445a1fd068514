/*
 * Holds one cart entry as plain get/set properties and is Serializable, so it can be put into an
 * Intent or Bundle. Every value except the selection flag is a String kept exactly as set, so
 * prices, counts and stock must be parsed before any arithmetic on them.
 */
package com.tallarel.user.cart;

import java.io.Serializable;

public class ItemCartGood implements Serializable {

    private String mListId;
    private String mGoodId;
    private String mSpecGoodId;
    private String mGoodImg;
    private String mGoodName;
    private String mGoodType;
    /**
     * Price text is shown unchanged by the cart adapter, so any currency sign or formatting must
     * already be in the string.
     */
    private String mGoodPrice;
    private String mServiceCharge;
    private String mFreight;
    private String mCommission;
    /**
     * Count as text: the cart adapter shows it verbatim, and a null leaves the count view empty.
     */
    private String mGoodNum;
    private String mStatus;
    private String mStatusType;
    /**
     * Stock is also a String, so it must be parsed along with the count before the two can be
     * compared as numbers.
     */
    private String mStock;
    /**
     * This is the only non-String field. It starts false, so a new entry is unselected until
     * setSelectStatus(true), and the cart adapter picks the selected or unselected icon from it.
     */
    private boolean mSelectStatus;

    public String getListId() {
        return mListId;
    }

    public void setListId(String listId) {
        this.mListId = listId;
    }

    public String getGoodId() {
        return mGoodId;
    }

    public void setGoodId(String goodId) {
        this.mGoodId = goodId;
    }

    public String getSpecGoodId() {
        return mSpecGoodId;
    }

    public void setSpecGoodId(String specGoodId) {
        this.mSpecGoodId = specGoodId;
    }

    public String getGoodImg() {
        return mGoodImg;
    }

    public void setGoodImg(String goodImg) {
        this.mGoodImg = goodImg;
    }

    public String getGoodName() {
        return mGoodName;
    }

    public void setGoodName(String goodName) {
        this.mGoodName = goodName;
    }

    public String getGoodType() {
        return mGoodType;
    }

    public void setGoodType(String goodType) {
        this.mGoodType = goodType;
    }

    public String getGoodPrice() {
        return mGoodPrice;
    }

    public void setGoodPrice(String goodPrice) {
        this.mGoodPrice = goodPrice;
    }

    public String getServiceCharge() {
        return mServiceCharge;
    }

    public void setServiceCharge(String serviceCharge) {
        this.mServiceCharge = serviceCharge;
    }

    public String getFreight() {
        return mFreight;
    }

    public void setFreight(String freight) {
        this.mFreight = freight;
    }

    public String getCommission() {
        return mCommission;
    }

    public void setCommission(String commission) {
        this.mCommission = commission;
    }

    public String getGoodNum() {
        return mGoodNum;
    }

    public void setGoodNum(String goodNum) {
        this.mGoodNum = goodNum;
    }

    public String getStatus() {
        return mStatus;
    }

    public void setStatus(String status) {
        this.mStatus = status;
    }

    public String getStatusType() {
        return mStatusType;
    }

    public void setStatusType(String statusType) {
        this.mStatusType = statusType;
    }

    public boolean isSelectStatus() {
        return mSelectStatus;
    }

    public void setSelectStatus(boolean selectStatus) {
        this.mSelectStatus = selectStatus;
    }

    public String getStock() {
        return mStock;
    }

    public void setStock(String stock) {
        this.mStock = stock;
    }

}
