/*
 * Pairs a brand category name, fixed at construction, with a selected flag that can change later
 * and that TypeListAdapter reads to pick each row's icon.
 */
package com.tallarel.user.person.band;

/**
 * 品牌分类
 */
public class ItemBandType {
    private String mType;
    private boolean mIsSelect;

    public ItemBandType(String type, boolean isSelect) {
        this.mType = type;
        this.mIsSelect = isSelect;
    }

    public String getType() {
        return mType;
    }

    public boolean isSelect() {
        return mIsSelect;
    }

    public void setIsSelect(boolean isSelect) {
        this.mIsSelect = isSelect;
    }
}
