/*
 * Covers favourites. The flash-sale detail screen adds and removes one, and the favourites list
 * shows favourites with their prices, pages on drag, opens a goods' detail, and deletes entries
 * through the off-sale dialog or the row's cancel button. Changes are verified in the server's
 * collects rows by goods id. The last test checks that a second drag while a page is loading adds
 * that page once.
 */
package com.tallarel.user.person.collect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.tallarel.user.R;
import com.tallarel.user.ShopTestBase;
import com.tallarel.user.home.good.ItemGoodGrid;
import com.tallarel.user.home.panic.PanicDetailActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MyCollectActivityTest extends ShopTestBase {

    @Test
    public void detailScreenAddsAndRemovesAFavourite() throws Exception {
        loggedIn();
        // The detail screen takes the goods as an extra named good, and the status set here is the
        // one the saved favourite keeps.
        ItemGoodGrid good = new ItemGoodGrid();
        good.setGoodId("12");
        good.setGoodName("运动手表");
        good.setGoodPrice("299");
        good.setGoodImg("http://img.shop.example/pic/goods12.png");
        good.setStatus("3");
        PanicDetailActivity detail = start(PanicDetailActivity.class, new Intent().putExtra("good", good));
        waitFor(() -> text(detail, R.id.panic_good_name).equals("运动手表"));
        // a token the server no longer takes is refused
        prefs().edit().putString("user_token", "old-token").commit();
        click(detail, R.id.panic_collect_container);
        waitFor(() -> "收藏失败".equals(ShadowToast.getTextOfLatestToast()));
        // The refused token leaves the server without any favourite for goods 12.
        assertNull(server.store.find("collects", "goods_id", "12"));

        // Logging in again restores a token the server takes; the same button then adds the
        // favourite, and a second tap removes it.
        loggedIn();
        click(detail, R.id.panic_collect_container);
        waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        JSONObject row = server.store.find("collects", "goods_id", "12");
        // The saved row keeps the user, name and status from the goods passed in, and status_type
        // 2.
        assertEquals("1 运动手表 3 2", row.get("uid") + " " + row.get("name") + " " + row.get("status") + " " + row.get("status_type"));
        click(detail, R.id.panic_collect_container);
        waitFor(() -> "取消收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(server.store.find("collects", "goods_id", "12"));
    }

    /** a short screen: one page of favourites overflows it, so that it can be dragged to load more */
    @Test
    @Config(qualifiers = "w320dp-h240dp")
    public void listsFavouritesLoadsMoreOpensAndDeletesThem() throws Exception {
        loggedIn();
        MyCollectActivity collect = start(MyCollectActivity.class);
        ListView list = collect.findViewById(R.id.collect_list);
        waitFor(() -> list.getCount() == 3);
        assertEquals("旧款陶瓷茶杯\n30群盟币\n取消收藏\n", item(list, 0));
        // a flash-sale goods is priced in points with its service charge, as its detail screen shows it
        assertEquals("男士真皮皮鞋\n199积分\n服务费：\n19.90\n取消收藏\n", item(list, 1));
        // Both charges are a tenth of the points price, 199 → 19.90 and 300 → 30.00, shown with
        // two decimals.
        assertEquals("真丝枕套\n300积分\n服务费：\n30.00\n取消收藏\n", item(list, 2));
        dragToBottom(collect.findViewById(R.id.collect_scroll_view));
        // The second page adds one favourite, four in all.
        waitFor(() -> list.getCount() == 4);

        // Clicking an on-sale row opens its detail screen; only the started intent is checked.
        list.performItemClick(null, 1, 1);
        assertEquals(PanicDetailActivity.class.getName(), nextStarted().getComponent().getClassName());

        // an item taken off sale offers to drop the favourite
        list.performItemClick(null, 0, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("该宝贝已经下架，是否取消该宝贝的收藏", ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString());
        dialog.findViewById(R.id.dialog_confirm).performClick();
        // Confirming drops the row and its server entry, which is goods 14.
        waitFor(() -> list.getCount() == 3);
        assertNull(server.store.find("collects", "goods_id", "14"));

        // Each row has its own cancel button, which asks for confirmation; row 2 here is goods 1.
        list.getAdapter().getView(2, null, list).findViewById(R.id.item_collect_cancel).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm).performClick();
        waitFor(() -> list.getCount() == 2);
        assertNull(server.store.find("collects", "goods_id", "1"));
    }

    @Test
    @Config(qualifiers = "w320dp-h240dp")
    public void draggingAgainBeforeTheNextPageArrivesLoadsItOnce() throws Exception {
        loggedIn();
        MyCollectActivity collect = start(MyCollectActivity.class);
        ListView list = collect.findViewById(R.id.collect_list);
        waitFor(() -> list.getCount() == 3);
        ScrollView scroll = collect.findViewById(R.id.collect_scroll_view);
        dragToBottom(scroll);
        dragAgain(scroll);
        waitForReplies();
        // Four, not five, means the second drag did not request the same page again.
        assertEquals(4, list.getCount());
    }
}
