/*
 * Holds one bank card record as six plain string fields, each with a getter and a setter. It
 * implements Serializable so that a whole record can be put into an Intent extra or a Bundle.
 */
package com.tallarel.user.person.setting;

import java.io.Serializable;

/**
 * 银行卡信息数据对象
 */
public class ItemBankCard implements Serializable{

    /**
     * The fields have package access and start as null; nothing here checks their format or
     * content.
     */
    String mCardId;
    String mBank;
    String mSubbranch;
    String mAccountNumber;
    String mAccountSubject;
    String mPhone;

    public void setCardId(String cardId) {
        this.mCardId = cardId;
    }

    public String getCardId() {
        return this.mCardId;
    }

    public void setBank(String bank) {
        this.mBank = bank;
    }

    public String getBank() {
        return this.mBank;
    }

    public void setSubbranch(String subbranch) {
        this.mSubbranch = subbranch;
    }

    public String getSubbranch() {
        return this.mSubbranch;
    }

    public String getAccountNumber() {
        return mAccountNumber;
    }

    public void setAccountNumber(String accountNumber) {
        this.mAccountNumber = accountNumber;
    }

    public String getAccountSubject() {
        return mAccountSubject;
    }

    public void setAccountSubject(String accountSubject) {
        this.mAccountSubject = accountSubject;
    }

    public String getPhone() {
        return mPhone;
    }

    public void setPhone(String phone) {
        this.mPhone = phone;
    }
}
