/*
 * Mutable holder for one nearby shop's name, address and map coordinate; LocalShopLay places each
 * shop's marker at getLocation, so setLocation must run before markers are added.
 */
package com.tallarel.user.discover;

import com.baidu.mapapi.model.LatLng;

/**
 * 附近商家: 名称、地址和坐标
 */
public class ItemLocalShop {
    private String mId;
    private String mName;
    private String mAddress;
    private LatLng mLocation;

    public void setId(String id) {
        this.mId = id;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public String getAddress() {
        return mAddress;
    }

    public void setAddress(String address) {
        this.mAddress = address;
    }

    public LatLng getLocation() {
        return mLocation;
    }

    /**
     * Arguments arrive longitude first while LatLng takes latitude first, so they are swapped
     * here: setLocation(116.4, 39.9) stores LatLng(39.9, 116.4).
     */
    public void setLocation(double longitude, double latitude) {
        this.mLocation = new LatLng(latitude, longitude);
    }
}
