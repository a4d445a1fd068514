/*
 * Mutable holder for one goods-classify grid cell, filled through setters with string values;
 * QmbiGoodGridAdapter reads only its image and name.
 */
package com.tallarel.user.home.jifen;

/**
 * One cell of the goods-classify grid, kept as the strings of a gs_cate entry.
 */
public class ItemQmbiGood {
    private String mParentId;
    private String mId;
    /**
     * Image address that QmbiGoodGridAdapter hands to Universal Image Loader.
     */
    private String mGoodImg;
    private String mGoodName;
    private String mGoodStatus;

    public void setParentId(String parentId) {
        mParentId = parentId;
    }

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        mId = id;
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

    public void setGoodStatus(String goodStatus) {
        mGoodStatus = goodStatus;
    }
}
