// Stand-in for the chat SDK's RongIMClient: only the connect callback and its error code, which
// the app's customer-service screens use with RongIM.connect.
package io.rong.imlib;

public class RongIMClient {

    public enum ErrorCode {
        SERVICE_UNAVAILABLE
    }

    public static abstract class ConnectCallback {
        public abstract void onTokenIncorrect();

        public abstract void onSuccess(String userId);

        public abstract void onError(ErrorCode errorCode);
    }
}
