/*
 * Holds one record with portrait, name, source, cash, status, time and an id, all kept as Strings
 * and set one by one through setters. Nothing is validated or converted, so each getter returns
 * null until its setter runs, and the cash value stays text for readers to format or parse.
 */
package com.tallarel.user.person.campaign;

/**
 * 我的佣金记录
 */
public class ItemMyCom {

    private String mId;
    private String mPortrait;
    private String mName;
    private String mSource;
    private String mCash;
    private String mStatus;
    private String mTime;

    public void setId(String id) {
        this.mId = id;
    }

    public String getPortrait() {
        return mPortrait;
    }

    public void setPortrait(String portrait) {
        this.mPortrait = portrait;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public String getSource() {
        return mSource;
    }

    public void setSource(String source) {
        this.mSource = source;
    }

    public String getCash() {
        return mCash;
    }

    public void setCash(String cash) {
        this.mCash = cash;
    }

    public String getStatus() {
        return mStatus;
    }

    public void setStatus(String status) {
        this.mStatus = status;
    }

    public String getTime() {
        return mTime;
    }

    public void setTime(String time) {
        this.mTime = time;
    }
}
