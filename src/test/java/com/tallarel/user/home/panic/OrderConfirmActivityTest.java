/*
 * Checks the order confirmation screen reached from the cart and from three spec screens (flash
 * sale, coin and points). It covers address choice, the balance checks, the payment outcome and
 * the bill sent to PingppOne. Most tests go through checkOutCart, which keeps the cart activity,
 * the checkout intent and the confirmation's controller in fields. Later steps feed results back
 * to the cart, or pause and resume the confirmation so that it reloads. The payment result set
 * through PingppOne is static, so unpaidAgain resets it after each test. Server state is read and
 * changed through the store so that outcomes can be asserted directly.
 */
package com.tallarel.user.home.panic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.pingplusplus.libone.PingppOne;
import com.tallarel.user.R;
import com.tallarel.user.ShopTestBase;
import com.tallarel.user.person.campaign.RechargePayActivityTest.ShadowPingppOne;
import com.tallarel.user.main.MainActivity;
import com.tallarel.user.person.campaign.RechargeActivity;
import com.tallarel.user.person.receipt.ReceiptAddActivity;
import com.tallarel.user.person.receipt.ReceiptAddressActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.List;

import shopserver.ShopServer;

public class OrderConfirmActivityTest extends ShopTestBase {

    /**
     * PingppOne.setResult sets a static result, and this reset after each test keeps a paid result
     * from carrying into the next one.
     */
    @After
    public void unpaidAgain() {
        PingppOne.setResult(0, "未支付");
    }

    /**
     * Returns the last row of the orders table, which the tests read as the order just placed.
     */
    private JSONObject lastOrder() {
        List<JSONObject> orders = server.store.table("orders");
        return orders.get(orders.size() - 1);
    }

    /**
     * Returns user row 1, whose gold and integral balances the tests set before ordering.
     */
    private JSONObject demoUser() {
        return server.store.find("users", "id", 1);
    }

    /**
     * These fields are kept so that a test can hand the confirmation's result back to the cart
     * later.
     */
    private MainActivity cart;
    private Intent checkout;
    /**
     * The controller is kept so that a test can pause and resume the confirmation, which makes it
     * reload.
     */
    private ActivityController<OrderConfirmActivity> confirmation;

    /** The cart with its first page chosen, and the confirmation that its 结算 opens. */
    private OrderConfirmActivity checkOutCart() throws Exception {
        // Fragment id 2 opens MainActivity on its cart page.
        cart = start(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra(MainActivity.KEY_FRAGMENT_ID, 2));
        waitFor(() -> ((ListView) cart.findViewById(R.id.cart_good_list)).getAdapter().getCount() == 3);
        // Selecting all three rows makes the settle button pass every row to the confirmation.
        click(cart, R.id.cart_status_all_selected);
        click(cart, R.id.cart_settle_btn);
        checkout = nextStarted();
        // Unlike start, buildActivity returns a controller, which the pause and resume calls later
        // rely on.
        confirmation = Robolectric.buildActivity(OrderConfirmActivity.class, checkout).setup();
        OrderConfirmActivity confirm = confirmation.get();
        // A freight of 30.00 shows that the postage reply has been applied, since the confirmation
        // shows 30.00 once the total postage of the three rows is in.
        waitFor(() -> text(confirm, R.id.confirm_freight).equals("30.00"));
        return confirm;
    }

    /**
     * Waits until the latest dialog's message matches exactly, so an older dialog with other text
     * is never returned.
     */
    private Dialog dialog(String message) throws Exception {
        waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message)).getText().toString().equals(message));
        return ShadowDialog.getLatestDialog();
    }

    /** Cart goods are ordered to the default address; the billing stand-in leaves the order unpaid. */
    @Test
    public void cartGoodsAreOrderedAndLeftUnpaid() throws Exception {
        loggedIn();
        // 5000 gold is more than this order costs, so the balance check passes.
        demoUser().put("gold", "5000");
        OrderConfirmActivity confirm = checkOutCart();
        assertEquals("张三", text(confirm, R.id.confirm_receiver));
        assertEquals("北京市北京市朝阳区建国路88号", text(confirm, R.id.confirm_receipt_address));
        // each of the three rows' postage, as the order is saved with it
        assertEquals("30.00", text(confirm, R.id.confirm_freight));
        // 118.00 is the sum of the service charges and matches the bill amount of 11800 fen in the
        // bill test.
        assertEquals("118.00", text(confirm, R.id.confirm_total_service_charge));
        assertEquals("880.0", text(confirm, R.id.confirm_total_cost));
        type(confirm, R.id.confirm_remark_input, "请尽快发货");
        click(confirm, R.id.confirm_btn);
        waitFor(confirm::isFinishing);
        assertEquals("支付取消,可在“个人中心-积分订单”中重新提交支付", ShadowToast.getTextOfLatestToast());

        // The order is found by the remark typed above, which tells it apart from the orders
        // already seeded.
        JSONObject order = server.store.find("orders", "remarks", "请尽快发货");
        assertEquals("1", order.getString("status"));
        assertEquals("1", order.getString("order_type"));
        assertEquals("北京市&北京市&朝阳区&建国路88号", order.getString("address"));
        assertEquals("2", order.getString("status_direct"));
        assertEquals(3, order.getJSONArray("orders").length());
        assertEquals(30, order.getDouble("freight"), 0);
        // back in the cart, the ordered goods leave it
        shadowOf(cart).receiveResult(checkout, shadowOf(confirm).getResultCode(), shadowOf(confirm).getResultIntent());
        // Only the row with id 1 is left, so the three ordered rows were removed.
        waitFor(() -> server.store.table("carts").size() == 1);
        assertEquals("1", server.store.table("carts").get(0).getString("id"));
    }

    /** Another address is chosen from the confirmation: it becomes the default that the confirmation shows. */
    @Test
    public void anotherAddressIsChosenForTheOrder() throws Exception {
        loggedIn();
        OrderConfirmActivity confirm = checkOutCart();
        click(confirm, R.id.confirm_receipt_container);
        ReceiptAddressActivity addresses = start(ReceiptAddressActivity.class, nextStarted());
        ListView list = addresses.findViewById(R.id.receipt_list);
        waitFor(() -> list.getAdapter().getCount() == 2);
        // Tapping the second address picks it and closes the address screen.
        list.performItemClick(null, 1, 1);
        waitFor(addresses::isFinishing);
        // Address 1's status changes once another address is chosen.
        assertEquals("2", server.store.find("addresses", "id", 1).getString("status"));
        // Pausing and resuming makes the confirmation read the default address again.
        confirmation.pause().resume();
        waitFor(() -> text(confirm, R.id.confirm_receiver).equals("李四"));
        assertEquals("上海市上海市浦东新区世纪大道100号", text(confirm, R.id.confirm_receipt_address));
    }

    @Test
    public void aPaidResultClosesTheConfirmationAsPaid() throws Exception {
        loggedIn();
        demoUser().put("gold", "5000");
        // Code 1 makes the payment step report the order as paid.
        PingppOne.setResult(1, "");
        OrderConfirmActivity confirm = checkOutCart();
        click(confirm, R.id.confirm_fetch_select);
        click(confirm, R.id.confirm_btn);
        waitFor(confirm::isFinishing);
        assertEquals("支付成功，请前往“个人中心-积分订单”查看明细", ShadowToast.getTextOfLatestToast());
        assertEquals("1", lastOrder().getString("status_direct"));
        assertEquals(Activity.RESULT_OK, shadowOf(confirm).getResultCode());
    }

    @Test
    public void tooFewPointsOrNoAddressMakeNoOrder() throws Exception {
        loggedIn();
        // 100 gold is below this order's cost, so a dialog is shown instead of an order being
        // placed.
        demoUser().put("gold", "100");
        OrderConfirmActivity confirm = checkOutCart();
        click(confirm, R.id.confirm_btn);
        click(dialog("您的积分不足，请充值！"), R.id.dialog_confirm);
        assertEquals(RechargeActivity.class.getName(), nextStarted().getComponent().getClassName());

        // the addresses are deleted from the address screen, and the confirmation shows again
        server.store.table("addresses").clear();
        confirmation.pause().resume();
        waitFor(() -> confirm.findViewById(R.id.confirm_receipt_none).getVisibility() == View.VISIBLE);
        click(confirm, R.id.confirm_btn);
        assertEquals("请前往添加默认收货地址", ShadowToast.getTextOfLatestToast());
        click(confirm, R.id.confirm_receipt_none);
        assertEquals(ReceiptAddActivity.class.getName(), nextStarted().getComponent().getClassName());
        // The orders table still holds 8 rows, so neither refused attempt stored an order.
        assertEquals(8, server.store.table("orders").size());
    }

    /**
     * Builds the intent a goods detail would send to its spec screen. The specs column comes from
     * the store's spec rows for the goods, serialized as a JSON array. The freight is "0" and no
     * spec or count is preselected. The from value tells the spec screen which shop it serves.
     */
    private SpecSelectActivity specScreen(String from, String goodsId, String name, String button) throws Exception {
        return start(SpecSelectActivity.class, new Intent(RuntimeEnvironment.getApplication(), SpecSelectActivity.class)
                .putExtra("activity", from).putExtra("good_id", goodsId).putExtra("good_name", name).putExtra("freight", "0")
                .putExtra("content", new JSONArray(server.store.select("specs", "goods_id", Integer.parseInt(goodsId))).toString())
                .putExtra("spec", "").putExtra("num", "").putExtra("btn", button));
    }

    /** Ordering a flash-sale goods uses up the user's one chance at it. */
    @Test
    public void aFlashSaleGoodsIsOrderedOnce() throws Exception {
        loggedIn();
        demoUser().put("gold", "5000");
        SpecSelectActivity spec = specScreen("panic", "13", "保温杯", "立即抢购");
        ((GridView) spec.findViewById(R.id.spec_type_grid)).performItemClick(null, 0, 0);
        click(spec, R.id.spec_operate_btn);
        // The spec screen starts the confirmation only after a server reply, so the test waits for
        // that start.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        OrderConfirmActivity confirm = start(OrderConfirmActivity.class, nextStarted());
        waitFor(() -> text(confirm, R.id.confirm_freight).equals("10.00"));
        click(confirm, R.id.confirm_btn);
        waitFor(confirm::isFinishing);
        assertEquals("保温杯", lastOrder().getJSONArray("orders").getJSONObject(0).getString("name"));
        // Pressing again on the same spec screen is refused because the order now exists.
        click(spec, R.id.spec_operate_btn);
        waitFor(() -> "宝贝您已抢购，无法再次参与".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(nextStarted());
    }

    /** A coin-shop goods is bought from its spec screen and paid with coins after the prompt. */
    @Test
    public void coinOrderIsPaidWithCoins() throws Exception {
        loggedIn();
        // 1000 coins are set so that the final balance can be checked.
        demoUser().put("integral", "1000");
        SpecSelectActivity spec = specScreen("qmbi", "1", "红茶礼盒", "立即购买");
        ((GridView) spec.findViewById(R.id.spec_type_grid)).performItemClick(null, 1, 1);
        click(spec, R.id.spec_operate_btn);
        OrderConfirmActivity confirm = start(OrderConfirmActivity.class, nextStarted());
        waitFor(() -> text(confirm, R.id.confirm_receiver).equals("张三"));
        click(confirm, R.id.confirm_btn);
        // A coin order shows this prompt first, and payment goes ahead only after it is confirmed.
        click(dialog("下单支付成功后，请前往附近门店申请保险业务！"), R.id.dialog_confirm);
        waitFor(confirm::isFinishing);
        assertEquals("支付成功,请前往“个人中心-群盟币订单”查看明细", ShadowToast.getTextOfLatestToast());
        JSONObject order = lastOrder();
        assertEquals("2", order.getString("status"));
        assertEquals("礼盒装", order.getJSONArray("orders").getJSONObject(0).getString("size"));
        // 1000 minus 830 is 170 coins taken for this order.
        assertEquals("830", demoUser().getString("integral"));
    }

    /** A points order whose postage the server could not give is still handed to payment. */
    @Test
    public void aPointsOrderWithoutItsPostageGoesToPayment() throws Exception {
        loggedIn();
        demoUser().put("gold", "5000");
        // The postage route fails with code 410, so the confirmation never receives a postage
        // figure.
        server.route("goods_order/default_postage", r -> ShopServer.fail("410"));
        SpecSelectActivity spec = specScreen("jifen", "5", "真丝枕套", "立即购买");
        ((GridView) spec.findViewById(R.id.spec_type_grid)).performItemClick(null, 0, 0);
        click(spec, R.id.spec_operate_btn);
        OrderConfirmActivity confirm = start(OrderConfirmActivity.class, nextStarted());
        waitFor(() -> text(confirm, R.id.confirm_receiver).equals("张三"));
        click(confirm, R.id.confirm_btn);
        waitFor(confirm::isFinishing);
        assertEquals("支付取消,可在“个人中心-积分订单”中重新提交支付", ShadowToast.getTextOfLatestToast());
    }

    /** The bill asks for the service charge in whole fen, under an order number that reads as the time it was made. */
    @Test
    @Config(shadows = ShadowPingppOne.class, instrumentedPackages = "com.pingplusplus.libone")
    public void theBillAsksForWholeFenUnderTheOrdersTime() throws Exception {
        loggedIn();
        demoUser().put("gold", "5000");
        OrderConfirmActivity confirm = checkOutCart();
        // The recorded bill is cleared first, so the wait below sees only this checkout's bill.
        ShadowPingppOne.bill = null;
        long before = System.currentTimeMillis();
        click(confirm, R.id.confirm_btn);
        waitFor(() -> ShadowPingppOne.bill != null);
        JSONObject bill = new JSONObject(ShadowPingppOne.bill);
        // A service charge of 118.00 becomes 11800 in whole fen, that is 118.00 × 100.
        assertEquals("11800", bill.getString("amount"));
        // The order number is parsed as a timestamp to the millisecond and must fall between the
        // click and now.
        long made = new SimpleDateFormat("yyyyMMddHHmmssSSS").parse(bill.getString("order_no")).getTime();
        assertTrue(made >= before && made <= System.currentTimeMillis());
    }

    /**
     * Clicks a view inside a dialog, because the base class's click helper takes an activity.
     */
    private static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
    }
}
