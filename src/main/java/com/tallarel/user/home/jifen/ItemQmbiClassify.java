package com.tallarel.user.home.jifen;

/**
 * One row of the classify list: the category id and name from goods_cate, and whether the row is
 * the selected one.
 */
public class ItemQmbiClassify {
    private String mId;
    private String mClassify;
    /**
     * ClassifyListAdapter highlights every row with this flag set; nothing here limits it to one
     * row.
     */
    private boolean mIsSelected;

    /**
     * Leaves id and name null and the row unselected.
     */
    public ItemQmbiClassify() {
    }

    public ItemQmbiClassify(String id, String classify, boolean isSelected) {
        mId = id;
        mClassify = classify;
        mIsSelected = isSelected;
    }

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        mId = id;
    }

    public String getClassify() {
        return mClassify;
    }

    public void setClassify(String classify) {
        mClassify = classify;
    }

    public boolean isSelected() {
        return mIsSelected;
    }

    public void setIsSelected(boolean isSelected) {
        mIsSelected = isSelected;
    }
}
