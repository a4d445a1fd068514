/*
 * Holds one order: its id, number, status code and text, handling text, the goods it contains,
 * totals for count, cost, commission and after-sales fee, freight, a remark, a pay-way flag and a
 * display flag. Each value is read and written through a getter/setter pair with no checks. The
 * goods are held as ItemOrderGood objects, which are also Serializable, so serializing an order
 * carries its goods with it. Amounts and counts stay as strings, and nothing here recomputes the
 * totals from the goods.
 */
package com.tallarel.user.person.order;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ItemOrderList implements Serializable {

    private String mOrderId;//订单ID
    private String mOrderNumber;
    private String mOrderStatus;//订单状态String
    private String mOrderStatusNum;//订单状态
    /**
     * Starts as an empty list, so getOrderGoods returns a non-null list until setOrderGoods
     * replaces it. setOrderGoods stores the given reference as is, and that reference may be null.
     */
    private List<ItemOrderGood> mOrderGoods = new ArrayList<>();
    private String mTotalCount;//商品总数
    /**
     * A plain boolean, so only two pay-way states can be held; it is false until setPayWay is
     * called.
     */
    private boolean mPayWay;//支付方式
    private String mTotalCost;//订单金额
    private String mTotalCommission;//总佣金
    /**
     * Kept beside the order data rather than part of it; it defaults to false and is changed
     * through setIsShowOrHide.
     */
    private boolean isShowOrHide;//衍生字段：界面状态

    private String mOrderHandleTxt;
    //（CustomerOrderDetails）界面显示的订单状态文本
    private String mOrderStatusTxt;
    private String mFreight;//运费
    //总售后费
    private String mTotalServiceCharge;
    //备注
    private String mRemark;

    public String getOrderId() {
        return mOrderId;
    }

    public void setOrderId(String orderId) {
        mOrderId = orderId;
    }

    public String getOrderNumber() {
        return mOrderNumber;
    }

    public void setOrderNumber(String orderNumber) {
        mOrderNumber = orderNumber;
    }

    public String getOrderStatus() {
        return mOrderStatus;
    }

    public void setOrderStatus(String orderStatus) {
        mOrderStatus = orderStatus;
    }

    public String getOrderStatusNum() {
        return mOrderStatusNum;
    }

    public void setOrderStatusNum(String orderStatusNum) {
        mOrderStatusNum = orderStatusNum;
    }

    /**
     * Returns the held list itself, so items a caller adds or removes change this order's goods
     * directly.
     */
    public List<ItemOrderGood> getOrderGoods() {
        return mOrderGoods;
    }

    public void setOrderGoods(List<ItemOrderGood> orderGoods) {
        mOrderGoods = orderGoods;
    }

    public String getTotalCount() {
        return mTotalCount;
    }

    public void setTotalCount(String totalCount) {
        mTotalCount = totalCount;
    }

    public boolean getPayWay() {
        return mPayWay;
    }

    public void setPayWay(boolean payWay) {
        mPayWay = payWay;
    }

    public String getTotalCost() {
        return mTotalCost;
    }

    public void setTotalCost(String totalCost) {
        mTotalCost = totalCost;
    }

    public String getTotalCommission() {
        return mTotalCommission;
    }

    public void setTotalCommission(String totalCommission) {
        mTotalCommission = totalCommission;
    }

    public boolean isShowOrHide() {
        return isShowOrHide;
    }

    public void setIsShowOrHide(boolean isShowOrHide) {
        this.isShowOrHide = isShowOrHide;
    }

    public String getOrderHandleTxt() {
        return mOrderHandleTxt;
    }

    public void setOrderHandleTxt(String orderHandleTxt) {
        mOrderHandleTxt = orderHandleTxt;
    }

    public String getOrderStatusTxt() {
        return mOrderStatusTxt;
    }

    public void setOrderStatusTxt(String orderStatusTxt) {
        mOrderStatusTxt = orderStatusTxt;
    }

    public String getFreight() {
        return mFreight;
    }

    public void setFreight(String freight) {
        mFreight = freight;
    }

    public String getTotalServiceCharge() {
        return mTotalServiceCharge;
    }

    public void setTotalServiceCharge(String totalServiceCharge) {
        mTotalServiceCharge = totalServiceCharge;
    }

    public String getRemark() {
        return mRemark;
    }

    public void setRemark(String remark) {
        mRemark = remark;
    }
}
