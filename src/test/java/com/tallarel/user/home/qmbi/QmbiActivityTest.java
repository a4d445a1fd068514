/*
 * Exercises the coin shop, from its paged goods grid to the detail, the spec screen and the order
 * intent. The order intent must be flagged for coin payment. It also covers customer-service chat
 * failing with and without a chat token, and a double drag fetching one page. Two more tests open
 * goods with blank fields and a goods with no detail at all. Each screen comes from the intent the
 * previous one started.
 */
package com.tallarel.user.home.qmbi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ScrollView;

import com.tallarel.user.R;
import com.tallarel.user.ShopTestBase;
import com.tallarel.user.home.good.ItemGoodGrid;
import com.tallarel.user.home.panic.OrderConfirmActivity;
import com.tallarel.user.home.panic.SpecSelectActivity;
import com.tallarel.user.person.order.ItemOrderList;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class QmbiActivityTest extends ShopTestBase {

    @Test
    public void coinShopListsAndLoadsMoreAndItsDetailGoesToTheOrder() throws Exception {
        loggedIn();
        QmbiActivity shop = start(QmbiActivity.class);
        GridView grid = shop.findViewById(R.id.jifen_good_grid);
        // The first page holds three goods, and the drag appends the fourth.
        waitFor(() -> grid.getCount() == 3);
        assertEquals("红茶礼盒\n120\n已售\n35\n", item(grid, 0));
        dragToBottom(shop.findViewById(R.id.jifen_scroll_view));
        waitFor(() -> grid.getCount() == 4);
        assertEquals("云南普洱茶饼\n60\n已售\n77\n", item(grid, 3));

        grid.performItemClick(null, 0, 0);
        QmbiDetailActivity detail = start(QmbiDetailActivity.class, nextStarted());
        waitFor(() -> text(detail, R.id.jifen_good_name).equals("红茶礼盒"));
        // The detail shows the coin price, the freight and the rating counts in one assertion.
        assertEquals("120积分币 10.00 好评 （1） 中评 （0）", text(detail, R.id.jifen_good_price) + " " + text(detail, R.id.jifen_freight)
                + " " + text(detail, R.id.jifen_comment_good) + " " + text(detail, R.id.jifen_comment_mid));
        click(detail, R.id.jifen_purchase);
        SpecSelectActivity spec = start(SpecSelectActivity.class, nextStarted());
        ((GridView) spec.findViewById(R.id.spec_type_grid)).performItemClick(null, 0, 0);
        assertEquals("120 群盟币", text(spec, R.id.spec_good_price));
        click(spec, R.id.spec_operate_btn);
        Intent order = nextStarted();
        assertEquals(OrderConfirmActivity.class.getName(), order.getComponent().getClassName());
        // For a coin-shop order, getPayWay is true.
        assertTrue(((ItemOrderList) order.getSerializableExtra("order")).getPayWay());
    }

    @Test
    public void customerServiceChatShowsTheAppsMessage() throws Exception {
        loggedIn();
        ItemGoodGrid good = new ItemGoodGrid();
        good.setGoodId("2");
        QmbiDetailActivity detail = start(QmbiDetailActivity.class, new Intent().putExtra("good", good));
        waitFor(() -> text(detail, R.id.jifen_good_name).equals("西湖龙井茶叶"));
        click(detail, R.id.jifen_custom_service);
        // With the stored chat token, connecting fails and the toast reports it.
        assertEquals("客服连接失败，请稍后再试", ShadowToast.getTextOfLatestToast());
        // The loading layout is hidden again after the failed attempt.
        assertEquals(View.GONE, detail.findViewById(R.id.jifen_load_layout).getVisibility());

        // With the chat token blanked, the failure message asks for a new token instead.
        prefs().edit().putString("chat_token", "").commit();
        click(detail, R.id.jifen_custom_service);
        assertEquals("客服连接失败，需要重新获取 Token", ShadowToast.getTextOfLatestToast());
    }

    /** A second drag to the bottom before the first page has come asks for no page twice. */
    @Test
    public void aSecondDragBeforeTheReplyLoadsNoPageTwice() throws Exception {
        QmbiActivity shop = start(QmbiActivity.class);
        GridView grid = shop.findViewById(R.id.jifen_good_grid);
        waitFor(() -> grid.getCount() == 3);
        ScrollView scroll = shop.findViewById(R.id.jifen_scroll_view);
        dragToBottom(scroll);
        // The second drag comes before the next page's reply.
        dragAgain(scroll);
        waitForReplies();
        // Four rows means the extra page was appended only once.
        assertEquals(4, grid.getCount());
    }

    /** A goods without pictures or postage opens its detail, the postage shown as nothing to pay. */
    @Test
    public void aDetailWithoutPicturesOrPostageOpens() throws Exception {
        loggedIn();
        // Goods 2 is altered in the store before its detail loads.
        server.store.find("goods", "id", 2).put("pic", "").put("postage_price", "");
        ItemGoodGrid good = new ItemGoodGrid();
        good.setGoodId("2");
        QmbiDetailActivity detail = start(QmbiDetailActivity.class, new Intent().putExtra("good", good));
        waitFor(() -> text(detail, R.id.jifen_good_name).equals("西湖龙井茶叶"));
        assertEquals("0.00", text(detail, R.id.jifen_freight));
    }

    /** With no detail to show, the buy button opens a spec screen that offers no spec. */
    @Test
    public void buyingWithoutTheDetailOffersNoSpec() throws Exception {
        loggedIn();
        ItemGoodGrid good = new ItemGoodGrid();
        // No goods 99 exists, so the detail has no specs to pass on.
        good.setGoodId("99");
        QmbiDetailActivity detail = start(QmbiDetailActivity.class, new Intent().putExtra("good", good));
        waitForReplies();
        click(detail, R.id.jifen_purchase);
        SpecSelectActivity spec = start(SpecSelectActivity.class, nextStarted());
        // The spec screen opens but lists no spec.
        assertEquals(0, ((GridView) spec.findViewById(R.id.spec_type_grid)).getCount());
    }
}
