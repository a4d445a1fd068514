/*
 * Exercises the points shop from category list to cart. It starts on the category list and kind
 * grid, moves to the goods grid of a kind with paging, then to a goods detail, and finally adds
 * one unit to the cart through the spec screen. Each next screen is built from the intent the
 * previous one started, so every step depends on the taps before it. Two further tests check that
 * a double drag fetches one page only, and that a goods with blank picture and postage fields
 * still opens.
 */
package com.tallarel.user.home.jifen;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ScrollView;

import com.tallarel.user.R;
import com.tallarel.user.ShopTestBase;
import com.tallarel.user.home.good.ItemGoodGrid;
import com.tallarel.user.home.panic.SpecSelectActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.function.IntSupplier;

public class JifenActivityTest extends ShopTestBase {

    @Test
    public void classifyListFiltersTheGoodsWhichLoadMoreAndGoToTheCart() throws Exception {
        loggedIn();
        JifenActivity shop = start(JifenActivity.class);
        ListView classify = shop.findViewById(R.id.qmbi_classify_list);
        GridView kinds = shop.findViewById(R.id.qmbi_good_grid);
        // Both lists fill from separate replies, and the checks on index 0 need both of them.
        waitFor(() -> classify.getCount() == 2 && kinds.getCount() == 2);
        assertEquals("家居家纺\n", item(classify, 0));
        assertEquals("床上用品\n", item(kinds, 0));

        kinds.performItemClick(null, 0, 0);
        // The kind tap only records an intent; starting it here brings up the goods grid for that
        // kind.
        Jifen2Activity goods = start(Jifen2Activity.class, nextStarted());
        GridView grid = goods.findViewById(R.id.qmbi2_good_grid);
        waitFor(() -> grid.getCount() == 3);
        // The area header and the first cell are joined so that one assertion checks both.
        assertEquals("家居家纺 真丝枕套\n300\n已售\n41\n", text(goods, R.id.qmbi2_area) + " " + item(grid, 0));
        dragToBottom(goods.findViewById(R.id.qmbi2_scroll_view));
        waitFor(() -> grid.getCount() == 4);
        assertEquals("乳胶枕\n260\n已售\n90\n", item(grid, 3));

        // the second category, once the first one's requests are all answered: the grid takes the last reply
        waitForReplies();
        classify.performItemClick(null, 1, 1);
        waitFor(() -> kinds.getCount() == 1 && item(kinds, 0).equals("面膜\n"));
        kinds.performItemClick(null, 0, 0);
        Jifen2Activity other = start(Jifen2Activity.class, nextStarted());
        GridView otherGrid = other.findViewById(R.id.qmbi2_good_grid);
        waitFor(() -> otherGrid.getCount() == 1);
        assertEquals("玻尿酸面膜\n120\n已售\n150\n", item(otherGrid, 0));

        otherGrid.performItemClick(null, 0, 0);
        JifenDetailActivity detail = start(JifenDetailActivity.class, nextStarted());
        waitFor(() -> text(detail, R.id.qmbi_good_name).equals("玻尿酸面膜"));
        assertEquals("120积分 ￥12.00 10.00", text(detail, R.id.qmbi_good_price) + " " + text(detail, R.id.qmbi_service_charge) + " " + text(detail, R.id.qmbi_freight));
        // Reads the quantity of cart row 11 straight from the server's store. A missing row counts
        // as 0, so the check works whether or not the cart held this goods before.
        IntSupplier inCart = () -> {
            JSONObject cart = server.store.find("carts", "goods_gs_id", "11");
            return cart == null ? 0 : cart.optInt("number");
        };
        // The count is taken before the add, so the assertion compares against it and not against
        // a fixed seed value.
        int before = inCart.getAsInt();
        click(detail, R.id.qmbi_add_cart);
        SpecSelectActivity spec = start(SpecSelectActivity.class, nextStarted());
        ((GridView) spec.findViewById(R.id.spec_type_grid)).performItemClick(null, 0, 0);
        click(spec, R.id.spec_operate_btn);
        waitFor(() -> "加入购物车成功".equals(ShadowToast.getTextOfLatestToast()));
        // One add raises the stored quantity by exactly one, for example from 2 to 3.
        assertEquals(before + 1, inCart.getAsInt());
    }

    /** A second drag to the bottom before the first page has come asks for no page twice. */
    @Test
    public void aSecondDragBeforeTheReplyLoadsNoPageTwice() throws Exception {
        // Extras are passed directly, with no category screen in front, so the grid loads kind 3
        // on its own.
        Jifen2Activity goods = start(Jifen2Activity.class, new Intent().putExtra("classify", "床上用品").putExtra("gs_id", "3").putExtra("service", "10"));
        GridView grid = goods.findViewById(R.id.qmbi2_good_grid);
        waitFor(() -> grid.getCount() == 3);
        ScrollView scroll = goods.findViewById(R.id.qmbi2_scroll_view);
        dragToBottom(scroll);
        // The second drag comes before the next page's reply has arrived.
        dragAgain(scroll);
        waitForReplies();
        // Four rows means only the single extra row was appended; a page fetched twice would make
        // five.
        assertEquals(4, grid.getCount());
    }

    /** A goods without pictures or postage opens its detail, the postage shown as nothing to pay. */
    @Test
    public void aDetailWithoutPicturesOrPostageOpens() throws Exception {
        loggedIn();
        // Goods 5 is altered in the store before the detail loads, so its reply carries empty
        // picture and postage fields.
        server.store.find("goods", "id", 5).put("pic", "").put("postage_price", "");
        ItemGoodGrid good = new ItemGoodGrid();
        good.setGoodId("5");
        JifenDetailActivity detail = start(JifenDetailActivity.class, new Intent().putExtra("source", "acty").putExtra("good", good));
        waitFor(() -> text(detail, R.id.qmbi_good_name).equals("真丝枕套"));
        assertEquals("0.00", text(detail, R.id.qmbi_freight));
    }
}
