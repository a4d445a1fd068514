/*
 * Holds one bill record as String fields filled through setters, with no constructor arguments or
 * checks, so each getter returns null until its setter runs. mJifen, mQmbi, status and time all
 * stay as text, leaving any parsing into numbers or dates to the code that reads them.
 */
package com.tallarel.user.person.bill;

/**
 * 账单记录
 */
public class ItemBillRecord {

    private String mId;
    private String mJifen;
    private String mQmbi;
    private String mStatus;
    private String mContent;
    private String mTime;

    public void setId(String id) {
        this.mId = id;
    }

    public String getJifen() {
        return mJifen;
    }

    public void setJifen(String jifen) {
        this.mJifen = jifen;
    }

    public String getQmbi() {
        return mQmbi;
    }

    public void setQmbi(String qmbi) {
        this.mQmbi = qmbi;
    }

    public String getStatus() {
        return mStatus;
    }

    public void setStatus(String status) {
        this.mStatus = status;
    }

    public String getContent() {
        return mContent;
    }

    public void setContent(String content) {
        this.mContent = content;
    }

    public String getTime() {
        return mTime;
    }

    public void setTime(String time) {
        this.mTime = time;
    }
}
