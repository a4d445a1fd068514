/*
 * Collects the event payloads passed through EventBus; subscribers are matched by the payload's
 * class, so each nested class acts as one message type. Every payload takes its values in its
 * constructor and exposes them only through getters, so a subscriber cannot change a posted
 * event's fields.
 */
package com.tallarel.user.event;

/**
 * EventBus事件
 */
public class Event {

    /**
     * 个推ClientID
     */
    public static class GetuiCidEvent {
        private String cid;

        public GetuiCidEvent(String cid) {
            this.cid = cid;
        }

        public String getCid() {
            return cid;
        }
    }

    /**
     * 个推透传消息
     */
    public static class GetuiMessageEvent {
        private boolean success;
        private String message;

        public GetuiMessageEvent(boolean success, String message) {
            this.success = success;
            this.message = message;
        }

        public boolean isSuccess() {
            return success;
        }

        public String getMessage() {
            return message;
        }
    }

    /**
     * 积分商城分类选择
     */
    public static class QmbiClassifyEvent {
        /**
         * Carries a category's id, name and service charge together, whereas
         * QmbiServiceChargeEvent carries only the charge.
         */
        private String id;
        private String classify;
        /**
         * Kept as the String the poster supplies; nothing here parses or checks it as a number.
         */
        private String serviceCharge;

        public QmbiClassifyEvent(String id, String classify, String serviceCharge) {
            this.id = id;
            this.classify = classify;
            this.serviceCharge = serviceCharge;
        }

        public String getId() {
            return id;
        }

        public String getClassify() {
            return classify;
        }

        public String getServiceCharge() {
            return serviceCharge;
        }
    }

    /**
     * 积分商城手续费选择
     */
    public static class QmbiServiceChargeEvent {
        private String serviceCharge;

        public QmbiServiceChargeEvent(String serviceCharge) {
            this.serviceCharge = serviceCharge;
        }

        public String getServiceCharge() {
            return serviceCharge;
        }
    }
}
