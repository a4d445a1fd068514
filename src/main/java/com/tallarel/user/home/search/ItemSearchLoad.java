/*
 * Plain holder for one search result row as SearchLoadAdapter shows it: every field, price and
 * counts included, is kept as a String and is set and read through the matching accessors, with no
 * checks or conversion.
 */
package com.tallarel.user.home.search;

public class ItemSearchLoad {
	/**
	 * Fields are package-private, so classes in this package can also reach them without the
	 * accessors.
	 */
	String id;
	String goodImg;
	String goodName;
	String goodPrice;
	String serviceCharge;
	String freight;
	String soldNum;
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getGoodImg() {
		return goodImg;
	}
	public void setGoodImg(String img) {
		this.goodImg = img;
	}
	public String getGoodName() {
		return goodName;
	}
	public void setGoodName(String name) {
		this.goodName = name;
	}
	public String getGoodPrice() {
		return goodPrice;
	}
	public void setGoodPrice(String price) {
		this.goodPrice = price;
	}
	public String getServiceCharge() {
		return serviceCharge;
	}
	public void setServiceCharge(String charge) {
		this.serviceCharge = charge;
	}
	public String getFreight() {
		return freight;
	}
	public void setFreight(String freight) {
		this.freight = freight;
	}
	public String getSoldNum() {
		return soldNum;
	}
	public void setSoldNum(String num) {
		this.soldNum = num;
	}
	
}
