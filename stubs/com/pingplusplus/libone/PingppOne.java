// Stand-in for the payment SDK's PingppOne (a billing stand-in): no payment channel is reachable, so
// showPaymentChannels answers unpaid, code 0, at once. Only a test's own call to setResult gives
// another code (1 paid, -1 failed, -2 server error).
package com.pingplusplus.libone;

import android.content.Intent;
import android.support.v4.app.FragmentManager;

public class PingppOne {
    public static String CONTENT_TYPE;

    private static int sResultCode = 0;
    private static String sResultMsg = "未支付";

    /**
     * Ignored here; the SDK offers only the listed channels.
     */
    public static void enableChannels(String[] channels) {
    }

    public static void setResult(int code, String errorMsg) {
        sResultCode = code;
        sResultMsg = errorMsg;
    }

    public static void showPaymentChannels(FragmentManager fragmentManager, String bill, String url, PaymentHandler handler) {
        Intent data = new Intent();
        data.putExtra("code", sResultCode);
        data.putExtra("error_msg", sResultMsg);
        handler.handlePaymentResult(data);
    }
}
