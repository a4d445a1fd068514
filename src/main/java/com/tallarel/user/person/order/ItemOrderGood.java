/*
 * Holds one product line of an order as plain strings: product id, spec id, image, name, spec
 * text, price, quantity, after-sales fee, commission and two status fields. Each field is written
 * and read only through its own setter and getter, with no validation or conversion between them.
 * With only String fields and Serializable implemented, an instance can be written by Java
 * serialization, and ItemOrderList keeps its goods as a list of these.
 */
package com.tallarel.user.person.order;

import java.io.Serializable;

public class ItemOrderGood implements Serializable {

    private String mGoodId;
    private String mSpecId;//商品规格ID
    private String mGoodImg;
    private String mGoodName;
    private String mGoodSize;//商品规格
    /**
     * Price is kept as text exactly as set, as are count, fee and commission. Callers must parse
     * them before doing arithmetic, and null or non-numeric values are not rejected here.
     */
    private String mGoodPrice;
    private String mGoodCount;//商品数量
    //售后费
    private String mServiceCharge;
    //佣金
    private String mCommission;
    //（顾客订单详情）返回的商品状态提示
    private String mGoodStatus;
    //（顾客订单详情）返回的商品是否在售后状态
    private String mStatusType;

    public void setGoodId(String goodId) {
        mGoodId = goodId;
    }

    public void setSpecId(String specId) {
        mSpecId = specId;
    }

    public void setGoodImg(String goodImg) {
        mGoodImg = goodImg;
    }

    public void setGoodName(String goodName) {
        mGoodName = goodName;
    }

    public void setGoodPrice(String goodPrice) {
        mGoodPrice = goodPrice;
    }

    public void setGoodSize(String goodSize) {
        mGoodSize = goodSize;
    }

    public void setGoodCount(String goodCount) {
        mGoodCount = goodCount;
    }

    public String getGoodId() {
        return mGoodId;
    }

    public String getSpecId() {
        return mSpecId;
    }

    public String getGoodImg() {
        return mGoodImg;
    }

    public String getGoodName() {
        return mGoodName;
    }

    public String getGoodSize() {
        return mGoodSize;
    }

    public String getGoodPrice() {
        return mGoodPrice;
    }

    public String getGoodCount() {
        return mGoodCount;
    }

    public String getServiceCharge() {
        return mServiceCharge;
    }

    public void setServiceCharge(String serviceCharge) {
        mServiceCharge = serviceCharge;
    }

    public String getCommission() {
        return mCommission;
    }

    public void setCommission(String commission) {
        mCommission = commission;
    }

    /**
     * Both status fields start as null and stay null unless their setter is called; nothing here
     * derives one from the other.
     */
    public String getGoodStatus() {
        return mGoodStatus;
    }

    public void setGoodStatus(String goodStatus) {
        mGoodStatus = goodStatus;
    }

    public String getStatusType() {
        return mStatusType;
    }

    public void setStatusType(String statusType) {
        mStatusType = statusType;
    }
}
