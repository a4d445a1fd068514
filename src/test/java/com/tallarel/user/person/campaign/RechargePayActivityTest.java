/*
 * Replaces PingppOne's channel picker with a shadow that only records its arguments, so the test
 * can read the bill JSON and the address the recharge-pay screen hands over. The fields are static
 * because the shadowed method is static and the test reads them after the click. AutoInsuOrderTest
 * reuses the same shadow.
 */
package com.tallarel.user.person.campaign;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.app.FragmentManager;

import com.pingplusplus.libone.PaymentHandler;
import com.pingplusplus.libone.PingppOne;
import com.tallarel.user.R;
import com.tallarel.user.ShopTestBase;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The billing stand-in hands nothing on, so a shadow keeps the bill and address that the screen gives it. */
@Config(shadows = RechargePayActivityTest.ShadowPingppOne.class, instrumentedPackages = "com.pingplusplus.libone")
public class RechargePayActivityTest extends ShopTestBase {

    @Implements(PingppOne.class)
    public static class ShadowPingppOne {
        public static String bill;
        public static String url;

        /**
         * Keeps the last bill and address and shows no channels, so the handler is never called
         * back.
         */
        @Implementation
        protected static void showPaymentChannels(FragmentManager fragmentManager, String bill, String url, PaymentHandler handler) {
            ShadowPingppOne.bill = bill;
            ShadowPingppOne.url = url;
        }
    }

    @Test
    public void theBillAsksForTheAmountInFenAtAFullAddress() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RechargePayActivity.class)
                .putExtra(RechargePayActivity.KEY_PAY_MONEY, "50").putExtra(RechargePayActivity.KEY_ORDER_NUMBER, "2016082012000000001")
                .putExtra(RechargePayActivity.KEY_RECHARGE_STATE, "1");
        RechargePayActivity pay = start(RechargePayActivity.class, intent);
        // The amount arrives as "50" and is shown with two decimals.
        assertEquals("50.00", text(pay, R.id.pay_total_cost));
        click(pay, R.id.pay_alipay_select);
        click(pay, R.id.pay_confirm_btn);
        JSONObject bill = new JSONObject(ShadowPingppOne.bill);
        // The bill asks in fen: 50 yuan × 100 = 5000.
        assertEquals("5000", bill.getString("amount"));
        assertEquals("2016082012000000001", bill.getString("order_no"));
        // The address is compared whole, so any change of scheme, host or path fails the test.
        assertEquals("https://dev.payserver.example/pingpp/example/app_android_pay", ShadowPingppOne.url);
    }
}
