package com.tallarel.user.person.campaign;

import static org.junit.Assert.assertEquals;

import com.tallarel.user.R;
import com.tallarel.user.ShopTestBase;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class RechargeTest extends ShopTestBase {

    @Test
    public void rechargeMakesTheOrderThenTheBillingStandInAnswersUnpaid() throws Exception {
        loggedIn();
        CampaignCenterActivity centre = start(CampaignCenterActivity.class);
        click(centre, R.id.campaign_my_account);
        RechargeActivity recharge = start(RechargeActivity.class, nextStarted());
        type(recharge, R.id.recharge_money_input, "0");
        click(recharge, R.id.recharge_sure_btn);
        assertEquals("金额输入有误", ShadowToast.getTextOfLatestToast());

        type(recharge, R.id.recharge_money_input, "50");
        click(recharge, R.id.recharge_sure_btn);
        waitFor(() -> "支付取消".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, server.store.table("recharges").size());
        assertEquals("50", server.store.find("recharges", "uid", 1).getString("money"));
        assertEquals("1", server.store.find("recharges", "uid", 1).getString("status"));
    }
}
