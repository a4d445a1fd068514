/*
 * Plain holder of eight string fields, each with a getter and a setter. Values are stored and
 * returned as given, with no validation, parsing or formatting.
 */
package com.tallarel.user.person.campaign;

public class ItemWithRec {

    /**
     * Every field starts null until its setter is called, and getters return whatever was last
     * set, including null.
     */
    private String mBillId;
    private String mBank;
    private String mSubbranch;
    private String mCreditNumber;
    private String mBillMoney;
    private String mTransferSubject;
    private String mWithSource;
    private String mDate;

    public String getBillId() {
        return mBillId;
    }

    public void setBillId(String billId) {
        this.mBillId = billId;
    }

    public String getBank() {
        return mBank;
    }

    /**
     * this. is required here because the parameter shares the field's name; without it the
     * assignment would only change the parameter.
     */
    public void setBank(String mBank) {
        this.mBank = mBank;
    }

    public String getCreditNumber() {
        return mCreditNumber;
    }

    public void setCreditNumber(String creditNumber) {
        this.mCreditNumber = creditNumber;
    }

    public String getSubbranch() {
        return mSubbranch;
    }

    public void setSubbranch(String subbranch) {
        this.mSubbranch = subbranch;
    }

    public String getBillMoney() {
        return mBillMoney;
    }

    public void setBillMoney(String billMoney) {
        this.mBillMoney = billMoney;
    }

    public String getTransferSubject() {
        return mTransferSubject;
    }

    public void setTransferSubject(String transferSubject) {
        this.mTransferSubject = transferSubject;
    }

    public String getWithSource() {
        return mWithSource;
    }

    public void setWithSource(String withSource) {
        this.mWithSource = withSource;
    }

    public String getDate() {
        return mDate;
    }

    public void setDate(String mDate) {
        this.mDate = mDate;
    }
}
