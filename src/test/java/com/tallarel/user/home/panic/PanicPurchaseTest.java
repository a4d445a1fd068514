/*
 * Follows a flash-sale goods from the sale grid to its detail, through the spec screen and on to
 * the order intent. It also delivers the spec result back to the detail. The other tests cover the
 * refusal paths: a sale already bought, a detail that never loaded, and a sale whose end time has
 * passed. Each refusal is checked by showing that no further activity was started.
 */
package com.tallarel.user.home.panic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.GridView;

import com.tallarel.user.R;
import com.tallarel.user.ShopTestBase;
import com.tallarel.user.home.good.ItemGoodGrid;
import com.tallarel.user.person.order.ItemOrderGood;
import com.tallarel.user.person.order.ItemOrderList;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class PanicPurchaseTest extends ShopTestBase {

    @Test
    public void flashSalesListDetailSpecAndOrder() throws Exception {
        loggedIn();
        PanicPurchaseActivity list = start(PanicPurchaseActivity.class);
        GridView grid = list.findViewById(R.id.purchase_good_grid);
        // The first page holds three goods, and dragging to the bottom appends the fourth.
        waitFor(() -> grid.getCount() == 3);
        assertEquals("男士真皮皮鞋\n199\n已售\n12\n", item(grid, 0));
        assertEquals("距离结束时间", text(list, R.id.purchase_prompt));
        dragToBottom(list.findViewById(R.id.purchase_scroll_view));
        waitFor(() -> grid.getCount() == 4);
        assertEquals("保温杯\n49\n已售\n31\n", item(grid, 3));

        grid.performItemClick(null, 0, 0);
        PanicDetailActivity detail = start(PanicDetailActivity.class, nextStarted());
        waitFor(() -> text(detail, R.id.panic_good_name).equals("男士真皮皮鞋"));
        assertEquals("199积分 ￥19.90 10.00 距离抢购结束还剩 立即抢购", text(detail, R.id.panic_good_price) + " " + text(detail, R.id.panic_service_charge)
                + " " + text(detail, R.id.panic_freight) + " " + text(detail, R.id.panic_prompt) + " " + text(detail, R.id.panic_open_status));
        // The description web view loads a URL, and fetch reads its content so that the body text
        // can be checked.
        assertTrue(fetch(shadowOf((WebView) detail.findViewById(R.id.panic_good_describe)).getLastLoadedUrl()).contains("男士真皮皮鞋，正品保证"));

        click(detail, R.id.panic_open_status);
        Intent specIntent = nextStarted();
        SpecSelectActivity spec = start(SpecSelectActivity.class, specIntent);
        GridView specs = spec.findViewById(R.id.spec_type_grid);
        // Goods 10 offers two specs.
        assertEquals(2, specs.getCount());
        click(spec, R.id.spec_operate_btn);
        // With no spec chosen, the button only shows a toast.
        assertEquals("请选择一种属性", ShadowToast.getTextOfLatestToast());
        specs.performItemClick(null, 1, 1);
        // The second spec costs 249 points.
        assertEquals("249 积分", text(spec, R.id.spec_good_price));
        // The plus button raises the count from 1 to 2, so the total becomes 249 × 2 = 498.0.
        click(spec, R.id.spec_num_plus);
        click(spec, R.id.spec_operate_btn);
        // The lambda can only assign into an array slot, so this one-element array carries out the
        // intent it sees.
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = nextStarted()) != null);
        assertEquals(OrderConfirmActivity.class.getName(), next[0].getComponent().getClassName());
        ItemOrderList order = (ItemOrderList) next[0].getSerializableExtra("order");
        ItemOrderGood good = order.getOrderGoods().get(0);
        // The order carries spec 13, the chosen size, count 2, the 498.0 total and the detail's
        // 10.00 freight.
        assertEquals("13 礼盒装 2 498.0 10.00", good.getSpecId() + " " + good.getGoodSize() + " " + good.getGoodCount() + " " + order.getTotalCost() + " " + order.getFreight());

        // the spec chosen is shown on the detail screen
        click(spec, R.id.spec_sure);
        // The spec screen's result is handed to the detail by hand, as the two screens were
        // started separately.
        shadowOf(detail).receiveResult(specIntent, shadowOf(spec).getResultCode(), shadowOf(spec).getResultIntent());
        assertEquals("礼盒装 2", text(detail, R.id.panic_spec_selected) + " " + text(detail, R.id.panic_num_selected));
    }

    @Test
    public void aFlashSaleBoughtOnceIsRefused() throws Exception {
        loggedIn();
        ItemGoodGrid good = new ItemGoodGrid();
        good.setGoodId("11");
        // Goods 11 is one the user has already bought, so the spec screen refuses it.
        PanicDetailActivity detail = start(PanicDetailActivity.class, new Intent().putExtra("good", good));
        waitFor(() -> text(detail, R.id.panic_open_status).equals("立即抢购"));
        click(detail, R.id.panic_open_status);
        SpecSelectActivity spec = start(SpecSelectActivity.class, nextStarted());
        ((GridView) spec.findViewById(R.id.spec_type_grid)).performItemClick(null, 0, 0);
        click(spec, R.id.spec_operate_btn);
        waitFor(() -> "宝贝您已抢购，无法再次参与".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(nextStarted());
    }

    /** With no detail to show, a tap on the buy button or the spec row opens nothing. */
    @Test
    public void aTapWithoutTheDetailOpensNothing() throws Exception {
        loggedIn();
        ItemGoodGrid good = new ItemGoodGrid();
        // No goods 99 exists, so the detail never gets data to act on.
        good.setGoodId("99");
        PanicDetailActivity detail = start(PanicDetailActivity.class, new Intent().putExtra("good", good));
        waitForReplies();
        click(detail, R.id.panic_open_status);
        click(detail, R.id.panic_spec_select_layout);
        assertNull(nextStarted());
    }

    /** A flash sale without pictures or postage that ended earlier today opens, is shown as over and sells nothing. */
    @Test
    public void anEndedSaleWithoutPicturesOrPostageIsShownAsOver() throws Exception {
        loggedIn();
        // An end time of 00:00:01 has passed by any later moment of today, so the sale reads as
        // over.
        server.store.find("goods", "id", 10).put("pic", "").put("postage_price", "").put("end_time", "00:00:01");
        ItemGoodGrid good = new ItemGoodGrid();
        good.setGoodId("10");
        PanicDetailActivity detail = start(PanicDetailActivity.class, new Intent().putExtra("good", good));
        waitFor(() -> text(detail, R.id.panic_good_name).equals("男士真皮皮鞋"));
        // The blank postage is shown as 0.00.
        assertEquals("0.00 抢购已结束", text(detail, R.id.panic_freight) + " " + text(detail, R.id.panic_prompt));
        click(detail, R.id.panic_open_status);
        assertNull(nextStarted());
    }
}
