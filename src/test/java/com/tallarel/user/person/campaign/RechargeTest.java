/*
 * Checks that recharging creates a recharge order on the server before payment starts. Zero is
 * refused, cents are kept, and the order number is the creation time written down to the
 * millisecond. Payment itself answers unpaid in these tests, and the order stays at status "1".
 */
package com.tallarel.user.person.campaign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tallarel.user.R;
import com.tallarel.user.ShopTestBase;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;

public class RechargeTest extends ShopTestBase {

    @Test
    public void rechargeMakesTheOrderThenTheBillingStandInAnswersUnpaid() throws Exception {
        loggedIn();
        CampaignCenterActivity centre = start(CampaignCenterActivity.class);
        click(centre, R.id.campaign_my_account);
        RechargeActivity recharge = start(RechargeActivity.class, nextStarted());
        // Zero is refused on the spot; the later count of one recharge shows that it made no
        // order.
        type(recharge, R.id.recharge_money_input, "0");
        click(recharge, R.id.recharge_sure_btn);
        assertEquals("金额输入有误", ShadowToast.getTextOfLatestToast());

        type(recharge, R.id.recharge_money_input, "50");
        click(recharge, R.id.recharge_sure_btn);
        // Waiting for the cancel toast lets the whole round run: the order is made, then payment
        // answers unpaid.
        waitFor(() -> "支付取消".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, server.store.table("recharges").size());
        assertEquals("50", server.store.find("recharges", "uid", 1).getString("money"));
        assertEquals("1", server.store.find("recharges", "uid", 1).getString("status"));
    }

    @Test
    public void anAmountWithCentsIsRecharged() throws Exception {
        loggedIn();
        RechargeActivity recharge = start(RechargeActivity.class);
        type(recharge, R.id.recharge_money_input, "50.5");
        click(recharge, R.id.recharge_sure_btn);
        waitFor(() -> "支付取消".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("50.5", server.store.find("recharges", "uid", 1).getString("money"));
    }

    @Test
    public void theOrderNumberReadsAsTheTimeItWasMadeToTheMillisecond() throws Exception {
        loggedIn();
        RechargeActivity recharge = start(RechargeActivity.class);
        type(recharge, R.id.recharge_money_input, "50");
        // before is taken just ahead of the click and the upper bound when asserting, so the
        // parsed order number must fall between them.
        long before = System.currentTimeMillis();
        click(recharge, R.id.recharge_sure_btn);
        waitFor(() -> server.store.find("recharges", "uid", 1) != null);
        // The pattern yyyyMMddHHmmssSSS reads 17 digits, from year down to millisecond.
        long made = new SimpleDateFormat("yyyyMMddHHmmssSSS").parse(server.store.find("recharges", "uid", 1).getString("order_sn")).getTime();
        assertTrue(made >= before && made <= System.currentTimeMillis());
    }
}
