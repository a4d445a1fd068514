/*
 * Mutable holder for one spec option of a good. It keeps the spec id and type, a selection flag,
 * and the good's id, image and prices, all as plain getters and setters with no checks.
 */
package com.tallarel.user.home.panic;

public class ItemSpecType {
    private String mSpecId;
    /**
     * Starts false, so a new option is unselected until setSelectStatus(true) is called.
     */
    private boolean mSelectStatus;
    private String mType;
    private String goodId;
    private String goodImg;
    /**
     * Prices and the service charge are kept as the strings they were set with. Nothing here
     * parses or formats them, so any number conversion is left to the code that reads them.
     */
    private String goodPrice;
    private String yjPrice;
    private String serviceCharge;

    public String getSpecId() {
        return mSpecId;
    }

    public void setSpecId(String mSpecId) {
        this.mSpecId = mSpecId;
    }

    public String getType() {
        return mType;
    }

    public void setType(String mType) {
        this.mType = mType;
    }

    public boolean isSelectStatus() {
        return mSelectStatus;
    }

    public void setSelectStatus(boolean selectStatus) {
        this.mSelectStatus = selectStatus;
    }

    public String getGoodId() {
        return goodId;
    }

    public void setGoodId(String goodId) {
        this.goodId = goodId;
    }

    public String getGoodImg() {
        return goodImg;
    }

    public void setGoodImg(String goodImg) {
        this.goodImg = goodImg;
    }

    public String getGoodPrice() {
        return goodPrice;
    }

    public void setGoodPrice(String goodPrice) {
        this.goodPrice = goodPrice;
    }

    public String getYjPrice() {
        return yjPrice;
    }

    public void setYjPrice(String yjPrice) {
        this.yjPrice = yjPrice;
    }

    public String getServiceCharge() {
        return serviceCharge;
    }

    public void setServiceCharge(String serviceCharge) {
        this.serviceCharge = serviceCharge;
    }
}
