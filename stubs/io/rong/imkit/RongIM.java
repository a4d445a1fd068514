// Stand-in for the chat SDK's RongIM (customer-service chat, a sign-in service that is not here):
// connect answers onTokenIncorrect for an empty token, else onError, as no chat service can be reached;
// there is no conversation screen, so startCustomerServiceChat throws ActivityNotFoundException.
package io.rong.imkit;

import android.content.ActivityNotFoundException;
import android.content.Context;

import io.rong.imlib.RongIMClient;

public class RongIM {
    private static final RongIM instance = new RongIM();

    public static RongIM getInstance() {
        return instance;
    }

    /**
     * Answers before returning, unlike the SDK, which connects asynchronously.
     */
    public static void connect(String token, RongIMClient.ConnectCallback callback) {
        if (token == null || token.isEmpty()) {
            callback.onTokenIncorrect();
        } else {
            callback.onError(RongIMClient.ErrorCode.SERVICE_UNAVAILABLE);
        }
    }

    public void startCustomerServiceChat(Context context, String customerServiceId, String title, Object info) {
        throw new ActivityNotFoundException("no customer-service chat screen");
    }
}
