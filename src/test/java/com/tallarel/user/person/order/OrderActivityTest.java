/*
 * Exercises the order screens: the list of points or coin orders with its four status tabs,
 * cancelling, paying, confirming receipt, refunds and reviews. Each test opens the list through
 * openOrders, moves between tabs with tab, and acts on rows built by row. It then follows the
 * started intents into the pay, detail, refund and review screens. Results are checked both on
 * screen and in the server's orders and comments rows, where the order statuses seen are 1 unpaid,
 * 2 paid, 4 received and 5 reviewed.
 */
package com.tallarel.user.person.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.tallarel.user.R;
import com.tallarel.user.ShopTestBase;
import com.tallarel.user.home.comment.CommentActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class OrderActivityTest extends ShopTestBase {

    /** My orders as the personal centre opens them: pay_way "1" points orders, "2" coin orders. */
    private OrderActivity openOrders(String payWay, int rows) throws Exception {
        // pay_way picks the kind of orders and the title; waiting for the given row count makes
        // sure the first page has arrived before the test acts.
        OrderActivity orders = start(OrderActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), OrderActivity.class).putExtra("pay_way", payWay));
        waitFor(() -> list(orders).getCount() == rows);
        return orders;
    }

    /**
     * Looked up afresh each time, so lambdas always read the list's current adapter.
     */
    private static ListView list(Activity orders) {
        return orders.findViewById(R.id.order_list);
    }

    /** the list's row, laid out so that its own list of goods shows */
    private static View row(Activity orders, int position) {
        // getView with no recycled view builds a fresh row even when it is off screen, so its
        // buttons can be clicked without scrolling.
        View row = list(orders).getAdapter().getView(position, null, list(orders));
        // An exact width of 480 pixels with an unspecified height lets the row grow to hold every
        // goods.
        row.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        row.layout(0, 0, row.getMeasuredWidth(), row.getMeasuredHeight());
        return row;
    }

    /** Shows a status tab: 0 unpaid, 1 to ship, 2 to confirm, 3 to review. */
    private static void tab(OrderActivity orders, int index) {
        // The index follows this array, so anything outside 0 to 3 throws
        // ArrayIndexOutOfBoundsException.
        int[] tabs = {R.id.order_obligate_layout, R.id.order_suspense_layout, R.id.order_confirm_layout, R.id.order_finished_layout};
        orders.findViewById(tabs[index]).performClick();
    }

    @Test
    public void ordersAreListedPagedCancelledReceivedAndDetailed() throws Exception {
        loggedIn();
        // The points list starts with three orders; the newest is unpaid, shows the points it
        // needs and offers a cancel button.
        OrderActivity orders = openOrders("1", 3);
        assertEquals("积分订单", text(orders, R.id.order_title));
        String first = shownText(row(orders, 0));
        assertTrue(first, first.contains("2016051408000004") && first.contains("待付款") && first.contains("玻尿酸面膜")
                && first.contains("需积分：") && first.contains("取消订单"));
        dragToBottom(orders.findViewById(R.id.order_scroll_view));
        // One more order arrives on the second page.
        waitFor(() -> list(orders).getCount() == 4);

        // Cancelling deletes the order on the server, not just on screen, and the list drops back
        // to three.
        row(orders, 0).findViewById(R.id.item_order_handle_btn).performClick();
        waitFor(() -> list(orders).getCount() == 3);
        assertEquals("订单取消成功", ShadowToast.getTextOfLatestToast());
        assertNull(server.store.find("orders", "id", 4));

        tab(orders, 2);
        // Waiting also on the button text makes sure the row shown comes from the confirm tab and
        // is not left over from the list before.
        waitFor(() -> list(orders).getCount() == 1 && ((TextView) row(orders, 0).findViewById(R.id.item_order_status_btn)).getText().toString().equals("确认收货"));
        list(orders).performItemClick(null, 0, 0);
        // Clicking a row opens the detail screen, which shows the order's number, courier and full
        // address.
        OrderDetailActivity detail = start(OrderDetailActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        waitFor(() -> text(detail, R.id.detail_order_number).equals("2016051608000006"));
        assertEquals("顺丰速运", text(detail, R.id.detail_express_firm));
        assertEquals("北京市北京市朝阳区建国路88号", text(detail, R.id.detail_receipt_address));

        // Confirming receipt moves the order off this tab, leaving it empty, and sets its status
        // to 4.
        row(orders, 0).findViewById(R.id.item_order_status_btn).performClick();
        waitFor(() -> list(orders).getCount() == 0);
        assertEquals("确认收货成功", ShadowToast.getTextOfLatestToast());
        assertEquals("4", server.store.find("orders", "id", 6).getString("status"));
    }

    @Test
    public void unpaidOrdersArePaidWithCoinsOrLeftUnpaidByTheBillingService() throws Exception {
        loggedIn();
        // 100 coins do not cover the 120-coin order, so the first payment fails and the order
        // stays unpaid; at 200 it succeeds and leaves 200 − 120 = 80.
        server.store.find("users", "id", 1).put("integral", "100");
        OrderActivity orders = openOrders("2", 1);
        assertTrue(shownText(row(orders, 0)).contains("需群盟币："));
        row(orders, 0).findViewById(R.id.item_order_status_btn).performClick();
        Intent payIntent = nextStarted();
        OrderPayActivity pay = start(OrderPayActivity.class, payIntent);
        click(pay, R.id.confirm_btn);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm).performClick();
        waitFor(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("1", server.store.find("orders", "id", 8).getString("status"));

        server.store.find("users", "id", 1).put("integral", "200");
        // The same intent opens a fresh pay screen for the second try.
        pay = start(OrderPayActivity.class, payIntent);
        click(pay, R.id.confirm_btn);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm).performClick();
        waitFor(pay::isFinishing);
        assertEquals("支付成功,宝贝马上发货", ShadowToast.getTextOfLatestToast());
        assertEquals("2", server.store.find("orders", "id", 8).getString("status"));
        assertEquals("80", server.store.find("users", "id", 1).getString("integral"));

        // a points order pays its service charge through the billing stand-in, which answers unpaid
        orders = openOrders("1", 3);
        row(orders, 0).findViewById(R.id.item_order_status_btn).performClick();
        pay = start(OrderPayActivity.class, nextStarted());
        // A points order still pays its service charge through the billing service, and the charge
        // is shown with two decimals.
        assertEquals("22.00", text(pay, R.id.confirm_total_service_charge));
        click(pay, R.id.confirm_btn);
        assertEquals("支付取消", ShadowToast.getTextOfLatestToast());
        // The cancelled payment keeps the pay screen open and the order unpaid.
        assertFalse(pay.isFinishing());
        assertEquals("1", server.store.find("orders", "id", 4).getString("status"));
    }

    @Test
    public void aRefundNeedsAReasonAndMarksTheOrder() throws Exception {
        loggedIn();
        OrderActivity orders = openOrders("1", 3);
        tab(orders, 2);
        waitFor(() -> list(orders).getCount() == 1);
        // On the confirm tab, the handle button asks for a refund, and the refund screen shows the
        // order's goods count.
        row(orders, 0).findViewById(R.id.item_order_handle_btn).performClick();
        RefundActivity refund = start(RefundActivity.class, nextStarted());
        assertEquals("3", text(refund, R.id.refund_good_count));
        // Submitting without a reason is refused before any request is sent.
        click(refund, R.id.refund_btn);
        assertEquals("请填写退款理由", ShadowToast.getTextOfLatestToast());
        type(refund, R.id.refund_reason_input, "尺寸不合适");
        click(refund, R.id.refund_btn);
        waitFor(refund::isFinishing);
        assertEquals("您的退款请求已发送，请等待审核结果", ShadowToast.getTextOfLatestToast());
        // The refund flag becomes 2, and the reason is saved as typed.
        assertEquals("2", server.store.find("orders", "id", 6).getString("refund"));
        assertEquals("尺寸不合适", server.store.find("orders", "id", 6).getString("refund_reason"));
        // Reopening the tab reloads the list, so the button now says the refund was asked for.
        tab(orders, 2);
        waitFor(() -> ((TextView) row(orders, 0).findViewById(R.id.item_order_handle_btn)).getText().toString().equals("退款已申请"));
    }

    @Test
    public void aReviewIsRatedWrittenAndShownUnderItsGoods() throws Exception {
        loggedIn();
        OrderActivity orders = openOrders("1", 3);
        tab(orders, 3);
        waitFor(() -> list(orders).getCount() == 1);
        row(orders, 0).findViewById(R.id.item_order_status_btn).performClick();
        EvaluateActivity evaluate = start(EvaluateActivity.class, nextStarted());
        // Submitting before any review is written is refused.
        click(evaluate, R.id.evaluate_submit);
        assertEquals("请写下您的评价", ShadowToast.getTextOfLatestToast());
        ListView goods = evaluate.findViewById(R.id.evaluate_good_list);
        // The test waits until the goods list shows its single goods before rating it.
        waitFor(() -> goods.getChildCount() == 1);
        View item = goods.getChildAt(0);
        // The middle rating is picked before the text is written, and after submitting the order
        // moves to status 5.
        item.findViewById(R.id.item_evaluate_mid_layout).performClick();
        ((TextView) item.findViewById(R.id.item_evaluate_input)).setText("还可以，物流有点慢");
        click(evaluate, R.id.evaluate_submit);
        waitFor(evaluate::isFinishing);
        assertEquals("感谢您的评价，我们会做得更好", ShadowToast.getTextOfLatestToast());
        assertEquals("5", server.store.find("orders", "id", 7).getString("status"));

        // the goods' middle reviews, as its detail screen opens them
        Activity comments = start(CommentActivity.class, new Intent(RuntimeEnvironment.getApplication(), CommentActivity.class)
                .putExtra("good_id", "5").putExtra("status", "2").putExtra("good", "4").putExtra("mid", "2").putExtra("bad", "0"));
        ListView list = comments.findViewById(R.id.comment_list);
        // Goods 5 then has two middle reviews; the newest comes first and carries the reviewer's
        // user name.
        waitFor(() -> list.getAdapter().getCount() == 2);
        String newest = shownText(list.getAdapter().getView(0, null, list));
        assertTrue(newest, newest.contains("还可以，物流有点慢") && newest.contains(server.store.find("users", "id", 1).getString("username")));
    }

    @Test
    public void eachGoodsOfAnOrderKeepsItsOwnReview() throws Exception {
        loggedIn();
        OrderActivity orders = openOrders("1", 3);
        tab(orders, 2);
        waitFor(() -> list(orders).getCount() == 1);
        // Confirming receipt of the order on the confirm tab moves it to the review tab, which
        // then holds two orders.
        row(orders, 0).findViewById(R.id.item_order_status_btn).performClick();
        waitFor(() -> list(orders).getCount() == 0);
        tab(orders, 3);
        waitFor(() -> list(orders).getCount() == 2);
        // The row is chosen by its order number rather than by its position.
        row(orders, shownText(row(orders, 0)).contains("2016051608000006") ? 0 : 1).findViewById(R.id.item_order_status_btn).performClick();
        EvaluateActivity evaluate = start(EvaluateActivity.class, nextStarted());
        ListView goods = evaluate.findViewById(R.id.evaluate_good_list);
        waitFor(() -> goods.getChildCount() == 2);
        // Only the second goods is rated and described, so the submit below is refused because the
        // first one has no review.
        goods.getChildAt(1).findViewById(R.id.item_evaluate_bad_layout).performClick();
        ((TextView) goods.getChildAt(1).findViewById(R.id.item_evaluate_input)).setText("面膜有点干，不太满意");
        click(evaluate, R.id.evaluate_submit);
        assertEquals("请写下您的评价", ShadowToast.getTextOfLatestToast());
        goods.getChildAt(0).findViewById(R.id.item_evaluate_good_layout).performClick();
        ((TextView) goods.getChildAt(0).findViewById(R.id.item_evaluate_input)).setText("枕套丝滑，礼盒包装精美");
        click(evaluate, R.id.evaluate_submit);
        waitFor(evaluate::isFinishing);

        // Each goods gets its own comment row: the bad rating saves status 3 and the good one
        // status 1.
        JSONObject mask = server.store.find("comments", "goods_id", "9");
        assertEquals("面膜有点干，不太满意", mask.getString("content"));
        assertEquals("3", mask.getString("status"));
        // Goods 5 can hold earlier comments, so only the last row, the newest, is checked.
        List<JSONObject> pillow = server.store.select("comments", "goods_id", "5");
        assertEquals("枕套丝滑，礼盒包装精美", pillow.get(pillow.size() - 1).getString("content"));
        assertEquals("1", pillow.get(pillow.size() - 1).getString("status"));
    }
}
