// Stand-in for the payment SDK's PaymentHandler: the app's screens receive the payment result here,
// an Intent whose extras hold int "code" and String "error_msg".
package com.pingplusplus.libone;

import android.content.Intent;

public interface PaymentHandler {
    void handlePaymentResult(Intent data);
}
