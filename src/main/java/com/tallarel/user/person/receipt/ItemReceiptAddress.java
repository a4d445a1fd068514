/*
 * Holds one delivery address: recipient, phone, province, city, district, detail, postcode, id and
 * a default flag. Because it is Serializable, a whole address can be put into an Intent or Bundle;
 * its fields are Strings and a boolean, which serialize without extra code.
 */
package com.tallarel.user.person.receipt;

import java.io.Serializable;

/**
 * 收货地址数据对象
 */
public class ItemReceiptAddress implements Serializable {

    private String mId;
    private String mSubject;//收货人
    private String mPhone;
    /**
     * ReceiptListAdapter joins province, city, district and detail with no separator, so an unset
     * part appears there as "null".
     */
    private String mProvince;
    private String mCity;
    private String mDistrict;
    private String mDetailAddress;//详细地址
    private String mPostCode;//邮编
    /**
     * Starts false; ReceiptListAdapter shows the default badge only when it is true.
     */
    private boolean mIsDefault;//是否默认地址

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        mId = id;
    }

    public String getSubject() {
        return mSubject;
    }

    public void setSubject(String subject) {
        mSubject = subject;
    }

    public String getPhone() {
        return mPhone;
    }

    public void setPhone(String phone) {
        mPhone = phone;
    }

    public String getProvince() {
        return mProvince;
    }

    public void setProvince(String province) {
        mProvince = province;
    }

    public String getCity() {
        return mCity;
    }

    public void setCity(String city) {
        mCity = city;
    }

    public String getDistrict() {
        return mDistrict;
    }

    public void setDistrict(String district) {
        mDistrict = district;
    }

    public String getDetailAddress() {
        return mDetailAddress;
    }

    public void setDetailAddress(String detailAddress) {
        mDetailAddress = detailAddress;
    }

    public String getPostCode() {
        return mPostCode;
    }

    public void setPostCode(String postCode) {
        mPostCode = postCode;
    }

    public boolean isDefault() {
        return mIsDefault;
    }

    public void setIsDefault(boolean isDefault) {
        mIsDefault = isDefault;
    }
}
