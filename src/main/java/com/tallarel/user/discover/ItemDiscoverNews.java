/*
 * Mutable holder for one discover-page news entry, filled field by field through setters;
 * NewsListAdapter reads its image URL and title to draw a row, and every field stays null until
 * its setter runs.
 */
package com.tallarel.user.discover;

/**
 * 发现页的一条资讯
 */
public class ItemDiscoverNews {
    private String mId;
    private String mLink;
    private String mImg;
    private String mTitle;

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        this.mId = id;
    }

    public void setLink(String link) {
        this.mLink = link;
    }

    public String getImg() {
        return mImg;
    }

    public void setImg(String img) {
        this.mImg = img;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }
}
