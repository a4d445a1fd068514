/*
 * Walks through the promotion centre: commission balance, withdrawal and its records, commission
 * details, members by level, the promotion card with its QR code, and the common questions.
 * Screens are reached by tapping the centre and following the started intent through next. Before
 * a screen opens, several tests change the server's rows to steer it into the case they check,
 * such as no bank card or no identity certification. Withdrawal tests start from
 * loggedInWithPassword, which also keeps the password in the preferences.
 */
package com.tallarel.user.person.campaign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.tallarel.user.R;
import com.tallarel.user.ShopTestBase;
import com.tallarel.user.okhttp.OkHttpManager;
import com.tallarel.user.person.setting.CreditInfoActivity;
import com.tallarel.user.person.setting.IdCertifyActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class PromotionCentreTest extends ShopTestBase {

    /** logged in as the log-in screen leaves it: the password kept as sent, MD5 of "123456" */
    private void loggedInWithPassword() {
        loggedIn();
        prefs().edit().putString("password", "e14fcd72fc01736928c70c08a0328de5").commit();
    }

    /**
     * Takes the most recently started intent and fails with both class names if it targets another
     * screen; otherwise it starts that screen, so a wrong navigation shows up at once rather than
     * as a missing view later.
     */
    private <T extends android.app.Activity> T next(Class<T> type) {
        Intent intent = nextStarted();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return start(type, intent);
    }

    @Test
    public void withdrawalLowersTheCommissionAndShowsInTheRecords() throws Exception {
        loggedInWithPassword();
        // The centre is built through a controller instead of start, so the test can later pause
        // and resume it to make it reload the balance.
        ActivityController<CampaignCenterActivity> controller = Robolectric.buildActivity(CampaignCenterActivity.class).setup();
        CampaignCenterActivity centre = controller.get();
        waitFor(() -> text(centre, R.id.campaign_commission_cash).equals("100元"));

        click(centre, R.id.campaign_commission_withdraw);
        ComWithActivity withdraw = next(ComWithActivity.class);
        // The withdrawal screen shows the withdrawable 100 once its own request returns, and shows
        // the bound card masked down to its last four digits.
        waitFor(() -> text(withdraw, R.id.com_with_money).equals("100"));
        assertEquals("****  ****  ****  3445", text(withdraw, R.id.com_with_bind_credit));
        type(withdraw, R.id.com_with_money_input, "30");
        type(withdraw, R.id.com_with_password_input, "123456");
        click(withdraw, R.id.com_with_sure);
        waitFor(withdraw::isFinishing);
        assertEquals("提现请求已发送，请耐心等待处理结果", ShadowToast.getTextOfLatestToast());
        // The new withdrawal gets id 8, after the seven rows already stored, and keeps the 30 as
        // typed.
        assertEquals("30", server.store.find("withdrawals", "id", 8).getString("money"));

        controller.pause().resume();
        // Resuming reloads the commission: 100 − 30 = 70.
        waitFor(() -> text(centre, R.id.campaign_commission_cash).equals("70元"));

        click(centre, R.id.campaign_withdraw_record);
        WithRecActivity records = next(WithRecActivity.class);
        ListView list = records.findViewById(R.id.with_rec_list);
        waitFor(() -> list.getAdapter().getCount() == 6);
        // The newest record heads the list: the bank, minus the amount, then the kind of record.
        assertTrue(shownText(list).startsWith("中国工商银行\n-30\n佣金提现\n"));
        dragToBottom(records.findViewById(R.id.with_rec_scroll_view));
        // The next page takes the count from six to eight; its last record is a withdrawal of 10.
        waitFor(() -> list.getAdapter().getCount() == 8);
        assertEquals("-10", ((ItemWithRec) list.getAdapter().getItem(7)).getBillMoney());
    }

    @Test
    public void commissionDetailsShowBothSumsAndLoadMore() throws Exception {
        loggedIn();
        CommissionActivity commission = start(CommissionActivity.class);
        ListView list = commission.findViewById(R.id.my_com_list);
        waitFor(() -> list.getAdapter().getCount() == 6);
        assertEquals("100元", text(commission, R.id.my_com_cash));
        // Two sums are shown: the commission that can be withdrawn and the one not yet usable.
        assertEquals("40元", text(commission, R.id.my_com_cash_unuse));
        assertTrue(shownText(list).startsWith("小张\n来源：二级会员消费\n+15\n"));
        assertTrue(shownText(list).contains("小李\n来源：退货扣除\n-10\n"));
        dragToBottom(commission.findViewById(R.id.my_com_scroll_view));
        waitFor(() -> list.getAdapter().getCount() == 8);
        assertEquals("消费所得", ((ItemMyCom) list.getAdapter().getItem(7)).getSource());
    }

    @Test
    public void commissionWithCentsShowsTheCents() throws Exception {
        loggedIn();
        // The sum moves from 100 to 100.5, so this entry held 15 before and now holds 15.5; the
        // sum must keep its half yuan rather than show whole yuan only.
        server.store.find("commissions", "id", 8).put("money", "15.5");
        CommissionActivity commission = start(CommissionActivity.class);
        waitForReplies();
        assertEquals("100.5元", text(commission, R.id.my_com_cash));
    }

    @Test
    public void confirmingAWithdrawalWhenTheCommissionDidNotLoadIsRefused() throws Exception {
        loggedInWithPassword();
        // Every request now fails, so the screen never learns the withdrawable amount, and even
        // 20, well under the 100 the server holds, is refused as a wrong amount.
        System.setProperty(OkHttpManager.SERVER_PROPERTY, "http://127.0.0.1:1");   // no network
        ComWithActivity withdraw = start(ComWithActivity.class);
        waitForReplies();
        type(withdraw, R.id.com_with_money_input, "20");
        type(withdraw, R.id.com_with_password_input, "123456");
        click(withdraw, R.id.com_with_sure);
        assertEquals("金额输入有误", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withdrawalIsRefusedOnTheScreensOwnChecks() throws Exception {
        loggedInWithPassword();
        ComWithActivity withdraw = start(ComWithActivity.class);
        waitFor(() -> text(withdraw, R.id.com_with_money).equals("100"));
        // Each case breaks one check: an empty amount, 101 which is over the 100 available, and a
        // wrong password with a valid amount.
        String[][] cases = {{"", "123456", "请正确输入"}, {"101", "123456", "金额输入有误"},
                {"20", "654321", "密码输入有误"}};
        for (String[] c : cases) {
            type(withdraw, R.id.com_with_money_input, c[0]);
            type(withdraw, R.id.com_with_password_input, c[1]);
            click(withdraw, R.id.com_with_sure);
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
        }
        waitFor(() -> true);
        // None of the refused tries reached the server: the table still holds its seven rows.
        assertEquals(7, server.store.table("withdrawals").size());

        // With no bank card on the server, the screen opens a dialog whose confirm button leads to
        // adding a card.
        server.store.table("cards").clear();
        ComWithActivity noCard = start(ComWithActivity.class);
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("当前并无绑定的银行卡，请前往添加", ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString());
        dialog.findViewById(R.id.dialog_confirm).performClick();
        next(CreditInfoActivity.class);
    }

    @Test
    public void membersByLevelAndTheCardsQrCode() throws Exception {
        loggedIn();
        MemberActivity members = start(MemberActivity.class);
        // The total of four members is the sum of the three levels, 2 + 1 + 1.
        waitFor(() -> text(members, R.id.member_total_num).equals("4人"));
        assertEquals("2人 1人 1人", text(members, R.id.member_first_num) + " " + text(members, R.id.member_second_num)
                + " " + text(members, R.id.member_third_num));

        MyCardActivity card = start(MyCardActivity.class);
        // The card shows the phone number with its middle four digits masked.
        assertEquals("138****0000", text(card, R.id.card_my_phone));
        ImageView qr = card.findViewById(R.id.card_campaign_qrcode);
        // The QR code is drawn after a reply arrives, so the test waits for a 400 by 400 bitmap,
        // not just any drawable.
        waitFor(() -> qr.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) qr.getDrawable()).getBitmap().getWidth() == 400);
        Bitmap bitmap = ((BitmapDrawable) qr.getDrawable()).getBitmap();
        int[] pixels = new int[400 * 400];
        bitmap.getPixels(pixels, 0, 400, 0, 0, 400, 400);
        // ZXing reads the bitmap back: the pixels go through a luminance source and a hybrid
        // binarizer into the QR reader, and the decoded text must be the server's promotion page
        // for user 1.
        String link = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(400, 400, pixels)))).getText();
        assertEquals(server.url() + "/page/extend?uid=1", link);

        // Without an identity certification, the card screen shows a dialog that leads to
        // certifying instead.
        server.store.table("certifications").clear();
        start(MyCardActivity.class);
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("您的身份未认证，请前往认证", ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString());
        dialog.findViewById(R.id.dialog_confirm).performClick();
        next(IdCertifyActivity.class);
    }

    /** a short screen: the first page of questions overflows it, so that it can be dragged to load more */
    @Test
    @Config(qualifiers = "w320dp-h240dp")
    public void commonQuestionsShowTheServersAnswersAndLoadMore() throws Exception {
        loggedIn();
        CampaignCenterActivity centre = start(CampaignCenterActivity.class);
        click(centre, R.id.campaign_common_question);
        CommonQuestionActivity questions = next(CommonQuestionActivity.class);
        ListView list = questions.findViewById(R.id.question_list);
        waitFor(() -> list.getCount() == 3);
        assertEquals("如何推广？\n在推广中心打开我的推广卡，把卡上的二维码分享给朋友，朋友扫码注册后就成为您的会员。\n", item(list, 0));
        dragToBottom(questions.findViewById(R.id.question_scroll_view));
        // Questions come in pages of three, so one drag brings the count to six, with the last
        // question from the second page.
        waitFor(() -> list.getCount() == 6);
        assertEquals("提现多久到账？", ((ItemQuestion) list.getAdapter().getItem(5)).getQuestion());
    }
}
