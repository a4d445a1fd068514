/*
 * Drives the cart list of the main screen against the server's store. Goods are added through the
 * spec screen, the list is paged by dragging, and rows are ticked, counted up and down, settled
 * and deleted. Each result is checked both on screen and in the store's carts table. Every test
 * logs the demo user in and opens the cart through openCart, which waits for the first page of
 * three rows, then acts on rows through views built fresh by the list's adapter. The seed's carts
 * table holds four rows, and the first test adds a fifth.
 */
package com.tallarel.user.cart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ScrollView;

import com.tallarel.user.R;
import com.tallarel.user.ShopTestBase;
import com.tallarel.user.home.jifen.JifenDetailActivity;
import com.tallarel.user.home.panic.OrderConfirmActivity;
import com.tallarel.user.home.panic.SpecSelectActivity;
import com.tallarel.user.main.MainActivity;
import com.tallarel.user.person.order.ItemOrderList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class CartFragmentTest extends ShopTestBase {

    /**
     * Opens the main screen on the fragment picked by extra 2 and blocks until the cart list's
     * adapter holds exactly rows items, so openCart(3) returns once the first page has been
     * handled.
     */
    private MainActivity openCart(int rows) throws Exception {
        MainActivity main = start(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra(MainActivity.KEY_FRAGMENT_ID, 2));
        waitFor(() -> list(main).getAdapter().getCount() == rows);
        return main;
    }

    private static ListView list(MainActivity main) {
        return main.findViewById(R.id.cart_good_list);
    }

    /**
     * Builds a new row view from the adapter instead of reading the laid-out list, so it works
     * whichever rows the list has drawn; the click reaches only the listeners that getView puts on
     * that view.
     */
    private static void clickInRow(MainActivity main, int position, int id) {
        list(main).getAdapter().getView(position, null, list(main)).findViewById(id).performClick();
    }

    @Test
    public void addedGoodsAreListedCountedCheckedOutAndDeleted() throws Exception {
        loggedIn();
        // The spec screen gets the store's own specs for goods 7 as its content, and position 0 of
        // its grid is ticked before the add button is pressed.
        SpecSelectActivity spec = start(SpecSelectActivity.class, new Intent(RuntimeEnvironment.getApplication(), SpecSelectActivity.class)
                .putExtra("activity", "jifen").putExtra("good_id", "7").putExtra("good_name", "蚕丝羽绒被").putExtra("freight", "10")
                .putExtra("content", new JSONArray(server.store.select("specs", "goods_id", 7)).toString())
                .putExtra("spec", "").putExtra("num", "").putExtra("btn", "加入购物车"));
        ((GridView) spec.findViewById(R.id.spec_type_grid)).performItemClick(null, 0, 0);
        click(spec, R.id.spec_operate_btn);
        // The screen finishing is taken as the end of the add; only after it is the carts row
        // looked up.
        waitFor(spec::isFinishing);
        JSONObject added = server.store.find("carts", "goods_id", "7");
        assertEquals("1", added.getString("number"));
        assertEquals("80.00", added.getString("price_server"));

        // The added goods is the newest, so it heads the first page of three.
        MainActivity main = openCart(3);
        assertTrue(shownText(list(main).getAdapter().getView(0, null, list(main))).contains("蚕丝羽绒被"));
        // Dragging to the bottom loads the next page, 3 + 2, which makes the five rows the table
        // now has.
        dragToBottom(main.findViewById(R.id.cart_scroll_view));
        waitFor(() -> list(main).getAdapter().getCount() == 5);
        list(main).performItemClick(null, 1, 1);
        Intent detail = nextStarted();
        assertEquals(JifenDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("乳胶枕", ((ItemCartGood) detail.getSerializableExtra(JifenDetailActivity.KEY_GOOD_ITEM)).getGoodName());

        // Row 0 is ticked before the plus, so the totals count it: two at 80.00 give 160.00 to
        // settle and a need of 1600.0, ten times that sum.
        clickInRow(main, 0, R.id.item_cart_status_selected_layout);
        clickInRow(main, 0, R.id.item_cart_num_plus);
        // Waiting on the need text makes sure the plus has been handled before the count is
        // checked; added is the row object found before the change, read again.
        waitFor(() -> text(main, R.id.cart_qmbi_need).equals("1600.0"));
        assertEquals("2", added.getString("number"));
        assertEquals("160.00", text(main, R.id.cart_settle_money));

        // Settling hands only the ticked row to the order screen, carrying the count of 2.
        click(main, R.id.cart_settle_btn);
        Intent confirm = nextStarted();
        assertEquals(OrderConfirmActivity.class.getName(), confirm.getComponent().getClassName());
        ItemOrderList order = (ItemOrderList) confirm.getSerializableExtra(OrderConfirmActivity.KEY_ORDER_ITEM);
        assertEquals(1, order.getOrderGoods().size());
        assertEquals("蚕丝羽绒被", order.getOrderGoods().get(0).getGoodName());
        assertEquals("2", order.getOrderGoods().get(0).getGoodCount());
        assertEquals("80.0", order.getTotalCommission());

        // Delete removes only the ticked goods, so the table falls from five rows back to four.
        click(main, R.id.cart_delete_btn);
        waitFor(() -> server.store.find("carts", "goods_id", "7") == null);
        assertEquals(4, server.store.table("carts").size());
    }

    @Test
    public void selectionRulesDecideTotalsDeletionAndCheckout() throws Exception {
        loggedIn();
        MainActivity main = openCart(3);
        // With nothing ticked, settle refuses with a toast and delete changes nothing, so after
        // the looper has had 200 ms the table still has four rows.
        click(main, R.id.cart_settle_btn);
        assertEquals("请至少选择一样商品", ShadowToast.getTextOfLatestToast());
        click(main, R.id.cart_delete_btn);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(4, server.store.table("carts").size());

        // newest first: 乳胶枕 260, 玻尿酸面膜 120, 纯棉四件套 500, one each
        click(main, R.id.cart_status_all_selected);
        // All three rows ticked: 260 + 120 + 500 = 880 need, and the settle sum is a tenth of it,
        // 88.00.
        assertEquals("880.0", text(main, R.id.cart_qmbi_need));
        assertEquals("88.00", text(main, R.id.cart_settle_money));
        // Unticking row 1 takes off its 120: 880 − 120 = 760.
        clickInRow(main, 1, R.id.item_cart_status_selected_layout);
        assertEquals("760.0", text(main, R.id.cart_qmbi_need));
        // The all button is still on from its first click, so this click clears every tick,
        // although one row was already off.
        click(main, R.id.cart_status_all_selected);
        assertEquals("0.0", text(main, R.id.cart_qmbi_need));

        // a count of 1 goes no lower
        clickInRow(main, 0, R.id.item_cart_num_minus);
        // Row 0 is the row with id 4; after 200 ms its count is still 1 and no screen has been
        // asked for.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals("1", server.store.find("carts", "id", 4).getString("number"));
        assertNull(nextStarted());
    }

    @Test
    public void ticksStayOnTheirGoodsWhenTheCartReloads() throws Exception {
        loggedIn();
        MainActivity main = openCart(3);
        // The drag brings the fourth row, which only the second page has; that row is ticked and
        // settled.
        dragToBottom(main.findViewById(R.id.cart_scroll_view));
        waitFor(() -> list(main).getAdapter().getCount() == 4);
        clickInRow(main, 3, R.id.item_cart_status_selected_layout);
        click(main, R.id.cart_settle_btn);
        assertEquals(OrderConfirmActivity.class.getName(), nextStarted().getComponent().getClassName());
        // Coming back reloads only the first page, so the ticked row is no longer listed and the
        // need falls to 0.0: its tick is not kept.
        leaveAndReturn(main);
        waitFor(() -> list(main).getAdapter().getCount() == 3);
        assertEquals("0.0", text(main, R.id.cart_qmbi_need));

        // 玻尿酸面膜 moves down a row when a goods is added elsewhere
        clickInRow(main, 1, R.id.item_cart_status_selected_layout);
        // A copy of carts row 2 goes in as a new row; after the reload it shows as 纯棉四件套 on row 0,
        // which the wait detects.
        server.store.insert("carts", new JSONObject(server.store.find("carts", "id", 2).toString()));
        leaveAndReturn(main);
        waitFor(() -> item(list(main), 0).contains("纯棉四件套"));
        // The need still holds the ticked goods' 120.0, and settling orders that goods, not
        // whatever now sits on row 1.
        assertEquals("120.0", text(main, R.id.cart_qmbi_need));
        click(main, R.id.cart_settle_btn);
        ItemOrderList order = (ItemOrderList) nextStarted().getSerializableExtra(OrderConfirmActivity.KEY_ORDER_ITEM);
        assertEquals("玻尿酸面膜", order.getOrderGoods().get(0).getGoodName());
    }

    @Test
    public void aRefusedReloadDropsTheTicks() throws Exception {
        loggedIn();
        MainActivity main = openCart(3);
        click(main, R.id.cart_status_all_selected);
        // Changing the demo user's token in the store leaves the app's demo-token stale, so the
        // reload after returning brings no rows.
        server.store.find("users", "id", 1).put("token", "other-token");
        leaveAndReturn(main);
        waitFor(() -> list(main).getAdapter().getCount() == 0);
        // With the list empty the earlier ticks are gone: no need, and nothing to settle.
        assertEquals("0.0", text(main, R.id.cart_qmbi_need));
        click(main, R.id.cart_settle_btn);
        assertEquals("请至少选择一样商品", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aSecondDragBeforeTheReplyLoadsThePageOnce() throws Exception {
        loggedIn();
        MainActivity main = openCart(3);
        ScrollView scroll = main.findViewById(R.id.cart_scroll_view);
        // The second drag comes before the first page's reply is handled; four rows once all
        // replies are done shows the page was added only once.
        dragToBottom(scroll);
        dragAgain(scroll);
        waitForReplies();
        assertEquals(4, list(main).getAdapter().getCount());
    }
}
