/*
 * Serializable holder for one push message: its id, time and text, all kept as the strings the
 * list parser copies in, with no checks on set.
 */
package com.tallarel.user.home.push;

import java.io.Serializable;

public class ItemPush implements Serializable {

    /**
     * The id is what the delete request sends for the tapped message.
     */
    private String pushId;
    private String pushTime;
    private String pushContent;

    public String getPushId() {
        return pushId;
    }

    public void setPushId(String pushId) {
        this.pushId = pushId;
    }

    public String getPushTime() {
        return pushTime;
    }

    public void setPushTime(String pushTime) {
        this.pushTime = pushTime;
    }

    public String getPushContent() {
        return pushContent;
    }

    public void setPushContent(String pushContent) {
        this.pushContent = pushContent;
    }
}
