/*
 * Checks the car-insurance order list. Unpaid orders show a recharge button that pays through
 * PingppOne, paid ones hide it, dragging loads more, and a paid answer reloads page one. The
 * second test swaps in the recording shadow from RechargePayActivityTest to read the bill.
 */
package com.tallarel.user.person.insurance;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pingplusplus.libone.PingppOne;
import com.tallarel.user.R;
import com.tallarel.user.ShopTestBase;
import com.tallarel.user.person.campaign.RechargePayActivityTest.ShadowPingppOne;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

public class AutoInsuOrderTest extends ShopTestBase {

    /**
     * setResult changes a static answer that outlives the test; setting it back to unpaid keeps
     * the paid answer set below from reaching other tests.
     */
    @After
    public void unpaidAgain() {
        PingppOne.setResult(0, "未支付");
    }

    @Test
    public void ordersShowWithARechargeButtonOnUnpaidOnesAndPayThroughTheBillingStandIn() throws Exception {
        loggedIn();
        AutoInsuOrderActivity orders = start(AutoInsuOrderActivity.class);
        ListView list = orders.findViewById(R.id.auto_insurance_list);
        waitFor(() -> list.getAdapter().getCount() == 6);
        View unpaid = list.getChildAt(0);
        View paid = list.getChildAt(1);
        // The first 30 characters run exactly through the holder's name line: order number, status
        // and holder.
        assertEquals("订单号：\nCX2016080707\n待充值\n投保人：\n孙丽\n", shownText(unpaid).substring(0, 30));
        assertEquals(View.VISIBLE, unpaid.findViewById(R.id.item_auto_recharge_btn).getVisibility());
        assertEquals("已充值", ((TextView) paid.findViewById(R.id.item_auto_order_status)).getText().toString());
        assertEquals(View.GONE, paid.findViewById(R.id.item_auto_recharge_btn).getVisibility());

        unpaid.findViewById(R.id.item_auto_recharge_btn).performClick();
        // With the unpaid answer, the screen reports the payment as cancelled and leaves the list
        // as it is.
        assertEquals("支付取消", ShadowToast.getTextOfLatestToast());

        dragToBottom(orders.findViewById(R.id.auto_scroll_view));
        waitFor(() -> list.getAdapter().getCount() == 7);
        assertEquals("CX2016080101", ((ItemAutoInsurance) list.getAdapter().getItem(6)).getOrderNumber());

        // a paid answer reloads the first page
        PingppOne.setResult(1, "");
        list.getChildAt(0).findViewById(R.id.item_auto_recharge_btn).performClick();
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        // Six again means the appended page was dropped when page one was reloaded.
        waitFor(() -> list.getAdapter().getCount() == 6);
    }

    @Test
    @Config(shadows = ShadowPingppOne.class, instrumentedPackages = "com.pingplusplus.libone")
    public void theBillAsksForTheOrdersMoneyInWholeFen() throws Exception {
        loggedIn();
        AutoInsuOrderActivity orders = start(AutoInsuOrderActivity.class);
        ListView list = orders.findViewById(R.id.auto_insurance_list);
        waitFor(() -> list.getAdapter().getCount() == 6);
        list.getChildAt(0).findViewById(R.id.item_auto_recharge_btn).performClick();
        JSONObject bill = new JSONObject(ShadowPingppOne.bill);
        // The order's money is sent in fen with no decimals: 500000 fen is 5000 yuan.
        assertEquals("CX2016080707 500000", bill.getString("order_no") + " " + bill.getString("amount"));
    }
}
