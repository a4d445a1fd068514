/*
 * Holds one auto insurance order as plain strings, filled through setters and read by
 * AutoInsuranceAdapter to fill a list row. It is Serializable, so it can travel in an Intent extra
 * or a Bundle. Every field is a String, so amounts and numbers are shown exactly as given, with no
 * parsing.
 */
package com.tallarel.user.person.insurance;

import java.io.Serializable;

public class ItemAutoInsurance implements Serializable{
	/**
	 * Not read by the adapter, which shows the order number instead.
	 */
	String orderId;
	String orderNumber;
	/**
	 * Shown as text in the row, unlike status below.
	 */
	String orderStatus;
	/**
	 * Tested by the adapter: exactly "1" shows the recharge button, and any other value hides it.
	 */
	String status;
	String policyHolder;
	String mobilePhone;
	String idNumber;
	String plateNumber;
	String insuranceCompany;
	String commercialInsurance;
	String compulsoryInsurance;
	String vesselTax;
	String jifenDonate;
	String totalCost;

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getOrderNumber() {
		return orderNumber;
	}

	public void setOrderNumber(String orderNumber) {
		this.orderNumber = orderNumber;
	}

	public String getOrderStatus() {
		return orderStatus;
	}

	public void setOrderStatus(String orderStatus) {
		this.orderStatus = orderStatus;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getPolicyHolder() {
		return policyHolder;
	}

	public void setPolicyHolder(String policyHolder) {
		this.policyHolder = policyHolder;
	}

	public String getMobilePhone() {
		return mobilePhone;
	}

	public void setMobilePhone(String mobilePhone) {
		this.mobilePhone = mobilePhone;
	}

	public String getIdNumber() {
		return idNumber;
	}

	public void setIdNumber(String idNumber) {
		this.idNumber = idNumber;
	}

	public String getPlateNumber() {
		return plateNumber;
	}

	public void setPlateNumber(String plateNumber) {
		this.plateNumber = plateNumber;
	}

	public String getInsuranceCompany() {
		return insuranceCompany;
	}

	public void setInsuranceCompany(String insuranceCompany) {
		this.insuranceCompany = insuranceCompany;
	}

	public String getCommercialInsurance() {
		return commercialInsurance;
	}

	public void setCommercialInsurance(String commercialInsurance) {
		this.commercialInsurance = commercialInsurance;
	}

	public String getCompulsoryInsurance() {
		return compulsoryInsurance;
	}

	public void setCompulsoryInsurance(String compulsoryInsurance) {
		this.compulsoryInsurance = compulsoryInsurance;
	}

	public String getVesselTax() {
		return vesselTax;
	}

	public void setVesselTax(String vesselTax) {
		this.vesselTax = vesselTax;
	}

	public String getJifenDonate() {
		return jifenDonate;
	}

	public void setJifenDonate(String jifenDonate) {
		this.jifenDonate = jifenDonate;
	}

	public String getTotalCost() {
		return totalCost;
	}

	public void setTotalCost(String totalCost) {
		this.totalCost = totalCost;
	}
}
