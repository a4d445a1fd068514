/*
 * Carries one good of an order while it is being rated. EvaluateActivity fills the descriptive
 * fields from the order, EvaluateListAdapter writes the rating and content from user input, and
 * getJSONData reads id, spec, content and rating back out. It is Serializable and holds only
 * strings.
 */
package com.tallarel.user.person.order;

import java.io.Serializable;

/**
 * 订单中每个商品评价对象
 * 
 */
public class ItemEvaluateOrder implements Serializable {
	private String mGoodId;
	private String mGoodImg;
	private String mGoodName;
	private String mGoodSpec;
	private String mGoodPrice;
	/**
	 * Set to "1" when the order's pay way is true and "2" otherwise; "2" shows the service charge.
	 */
	private String mPayStatus;
	private String mServiceCharge;// 服务费
	private String mCommentStatus;// 好评status:1好评，2中评，3差评
	/**
	 * Null until the row's input first changes, and a null here blocks submission.
	 */
	private String mEvaluateContent;// 评价内容

	public String getGoodId() {
		return mGoodId;
	}

	public void setGoodId(String goodId) {
		mGoodId = goodId;
	}

	public String getGoodImg() {
		return mGoodImg;
	}

	public void setGoodImg(String goodImg) {
		mGoodImg = goodImg;
	}

	public String getGoodName() {
		return mGoodName;
	}

	public void setGoodName(String goodName) {
		mGoodName = goodName;
	}

	public String getGoodSpec() {
		return mGoodSpec;
	}

	/**
	 * EvaluateActivity passes the good's size here.
	 */
	public void setGoodSpec(String goodSize) {
		mGoodSpec = goodSize;
	}

	public String getGoodPrice() {
		return mGoodPrice;
	}

	public void setGoodPrice(String goodPrice) {
		mGoodPrice = goodPrice;
	}

	public String getPayStatus() {
		return mPayStatus;
	}

	public void setPayStatus(String payStatus) {
		mPayStatus = payStatus;
	}

	public String getServiceCharge() {
		return mServiceCharge;
	}

	public void setServiceCharge(String serviceCharge) {
		mServiceCharge = serviceCharge;
	}

	public String getCommentStatus() {
		return mCommentStatus;
	}

	public void setCommentStatus(String commentStatus) {
		mCommentStatus = commentStatus;
	}

	public String getEvaluateContent() {
		return mEvaluateContent;
	}

	public void setEvaluateContent(String evaluateContent) {
		mEvaluateContent = evaluateContent;
	}

}
