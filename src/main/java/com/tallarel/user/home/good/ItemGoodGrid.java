/*
 * Holds one product for a grid cell as plain strings: id, image, name, price, service charge, sold
 * count and status flags. It is Serializable so a whole item can travel as an Intent extra, as
 * Jifen2Activity does when it opens the detail page.
 */
package com.tallarel.user.home.good;

import java.io.Serializable;

public class ItemGoodGrid implements Serializable{
	private String mGoodId;
	private  String mGoodImg;//商品图片
	private String mGoodName;//商品名
	/**
	 * Price is text and may carry a unit, as in the value "120群盟币" set in showDefaultGoodList, so
	 * it cannot be assumed to parse as a number.
	 */
	private  String mGoodPrice;//商品价格
	private String mServiceCharge;//服务费
	/**
	 * Sold count is also kept as text; nothing here converts it.
	 */
	private String mSoldNum;//销售数量

	private String mStatus;//状态
	private String mStatusType;
	private String mPutAway;//是否上架


	public String getGoodId() {
		return mGoodId;
	}

	public void setGoodId(String mGoodId) {
		this.mGoodId = mGoodId;
	}

	public String getGoodImg() {
		return mGoodImg;
	}

	public void setGoodImg(String mGoodImg) {
		this.mGoodImg = mGoodImg;
	}

	public String getGoodName() {
		return mGoodName;
	}

	public void setGoodName(String mGoodName) {
		this.mGoodName = mGoodName;
	}

	public String getGoodPrice() {
		return mGoodPrice;
	}

	public void setGoodPrice(String mGoodPrice) {
		this.mGoodPrice = mGoodPrice;
	}

	public String getServiceCharge() {
		return mServiceCharge;
	}

	public void setServiceCharge(String mServiceCharge) {
		this.mServiceCharge = mServiceCharge;
	}

	public String getSoldNum() {
		return mSoldNum;
	}

	public void setSoldNum(String mSoldNum) {
		this.mSoldNum = mSoldNum;
	}

	public String getStatus() {
		return mStatus;
	}

	public void setStatus(String mStatus) {
		this.mStatus = mStatus;
	}

	public String getStatusType() {
		return mStatusType;
	}

	public void setStatusType(String mStatusType) {
		this.mStatusType = mStatusType;
	}

	public String getPutAway() {
		return mPutAway;
	}

	public void setPutAway(String mPutAway) {
		this.mPutAway = mPutAway;
	}
}
