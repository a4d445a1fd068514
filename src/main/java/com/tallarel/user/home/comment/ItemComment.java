/*
 * Mutable holder for one product comment, filled through setters; CommentListAdapter shows its
 * head image URL, subject, time and content, and every field is a plain string that stays null
 * until set.
 */
package com.tallarel.user.home.comment;

/**
 * 商品的一条评论
 */
public class ItemComment {
    private String mId;
    private String mHeadImg;
    private String mSubject;
    /**
     * Stored as text, so its date format is whatever the setter was given.
     */
    private String mTime;
    private String mContent;

    public void setId(String id) {
        this.mId = id;
    }

    public String getHeadImg() {
        return mHeadImg;
    }

    public void setHeadImg(String headImg) {
        this.mHeadImg = headImg;
    }

    public String getSubject() {
        return mSubject;
    }

    public void setSubject(String subject) {
        this.mSubject = subject;
    }

    public String getTime() {
        return mTime;
    }

    public void setTime(String time) {
        this.mTime = time;
    }

    public String getContent() {
        return mContent;
    }

    public void setContent(String content) {
        this.mContent = content;
    }
}
