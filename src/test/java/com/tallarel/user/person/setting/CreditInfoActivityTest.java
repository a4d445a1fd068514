/*
 * Tests the bank-card screen: editing the seeded card, adding a card when the store has none, and
 * refusing an empty field or a bad phone number. creditInfo opens the screen and waits until the
 * loading layout is hidden, which marks the card fetch as done. fill writes all five inputs at
 * once so each check starts from a known form.
 */
package com.tallarel.user.person.setting;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.tallarel.user.R;
import com.tallarel.user.ShopTestBase;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class CreditInfoActivityTest extends ShopTestBase {

    private CreditInfoActivity creditInfo() throws InterruptedException {
        CreditInfoActivity credit = start(CreditInfoActivity.class);
        waitFor(() -> credit.findViewById(R.id.credit_load_layout).getVisibility() == View.GONE);
        return credit;
    }

    /**
     * ids and values are parallel arrays (bank, subbranch, number, name, phone) and must keep the
     * same order and length.
     */
    private static void fill(CreditInfoActivity credit, String bank, String subbranch, String number, String name, String phone) {
        int[] ids = {R.id.credit_bank_input, R.id.credit_subbranch_input, R.id.credit_number_input, R.id.credit_subject_input, R.id.credit_phone_input};
        String[] values = {bank, subbranch, number, name, phone};
        for (int i = 0; i < ids.length; i++) {
            ((TextView) credit.findViewById(ids[i])).setText(values[i]);
        }
    }

    @Test
    public void shownCardIsSavedUnderSave() throws Exception {
        loggedIn();
        SettingActivity setting = start(SettingActivity.class);
        click(setting, R.id.setting_bank_card);
        CreditInfoActivity credit = start(CreditInfoActivity.class, nextStarted());
        // The button reads "保存" once a card is shown; in add mode it reads otherwise until the
        // card exists.
        waitFor(() -> text(credit, R.id.credit_manage_btn).equals("保存"));
        assertEquals("中国工商银行 北京朝阳支行 6222020200112233445", text(credit, R.id.credit_bank_input) + " "
                + text(credit, R.id.credit_subbranch_input) + " " + text(credit, R.id.credit_number_input));
        type(credit, R.id.credit_subbranch_input, "北京海淀支行");
        click(credit, R.id.credit_manage_btn);
        waitFor(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
        // The subbranch is stored under card_address.
        assertEquals("北京海淀支行", server.store.find("cards", "id", 1).getString("card_address"));
    }

    @Test
    public void withoutCardTheFormAddsOne() throws Exception {
        loggedIn();
        // Emptying the cards table before opening puts the screen in add mode, with the "添加银行卡"
        // title.
        server.store.table("cards").clear();
        CreditInfoActivity credit = creditInfo();
        assertEquals("添加银行卡", text(credit, R.id.credit_title));
        fill(credit, "中国银行", "上海浦东支行", "6013820000123456", "李雷", "13900000000");
        click(credit, R.id.credit_manage_btn);
        waitFor(() -> text(credit, R.id.credit_manage_btn).equals("保存"));
        assertEquals("银行卡添加成功", ShadowToast.getTextOfLatestToast());
        // The new card is filed under uid 1, the user set up by loggedIn.
        JSONObject card = server.store.find("cards", "uid", 1);
        assertEquals("中国银行 上海浦东支行 6013820000123456 李雷 13900000000", card.getString("card_bank") + " " + card.getString("card_address")
                + " " + card.getString("card_no") + " " + card.getString("card_name") + " " + card.getString("phone"));
    }

    @Test
    public void emptyFieldOrWrongPhoneIsRefused() throws Exception {
        loggedIn();
        CreditInfoActivity credit = creditInfo();
        // First pass leaves the subbranch empty. The second pass fills it and gives a 10-digit
        // phone, which is refused on its own.
        fill(credit, "中国银行", "", "6013820000123456", "李雷", "13900000000");
        click(credit, R.id.credit_manage_btn);
        assertEquals("开户支行不能为空", ShadowToast.getTextOfLatestToast());
        fill(credit, "中国银行", "上海浦东支行", "6013820000123456", "李雷", "1390000000");
        click(credit, R.id.credit_manage_btn);
        assertEquals("手机号码输入有误", ShadowToast.getTextOfLatestToast());
    }
}
