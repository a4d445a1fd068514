/*
 * Checks the home tab of the main screen against the store. It covers the goods grid with its
 * paging and refresh, the ad carousel and notices that open web pages, the city choice, and the
 * buttons that lead to other screens. Screens that the app asks for are read from the started
 * intents, and a few are built to check what they load; results come back through receiveResult,
 * as the system would hand them. The shorter tests change the store before the main screen starts,
 * so its first load already sees the change.
 */
package com.tallarel.user.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.ViewFlipper;

import com.tallarel.user.R;
import com.tallarel.user.ShopTestBase;
import com.tallarel.user.home.ads.AdsDetailActivity;
import com.tallarel.user.home.city.CityActivity;
import com.tallarel.user.home.jifen.JifenActivity;
import com.tallarel.user.home.jifen.JifenDetailActivity;
import com.tallarel.user.home.notify.NotifyDetailActivity;
import com.tallarel.user.home.panic.PanicPurchaseActivity;
import com.tallarel.user.home.push.PushActivity;
import com.tallarel.user.home.qmbi.QmbiActivity;
import com.tallarel.user.home.search.SearchActivity;
import com.tallarel.user.main.MainActivity;

import org.json.JSONObject;
import org.junit.Test;


public class HomeFragmentTest extends ShopTestBase {

    @Test
    public void homeFeedShowsAdsNoticesAndGoodsLoadsMoreRefreshesAndTakesTheCity() throws Exception {
        loggedIn();
        MainActivity main = start(MainActivity.class);
        GridView grid = main.findViewById(R.id.home_good_grid);
        // The grid's first page holds three goods; the shown text must carry one goods' name,
        // price, sold label and count in that order, as well as the sale's countdown.
        waitFor(() -> grid.getCount() == 3);
        String shown = shownText(main.getWindow().getDecorView());
        assertTrue(shown, shown.contains("红茶礼盒\n120\n已售\n35\n西湖龙井茶叶") && shown.contains("距离结束："));

        // Dragging adds a fourth goods; item builds that goods' view anew and reads its name,
        // price, label and count, one per line.
        dragToBottom(main.findViewById(R.id.home_scroll_view));
        waitFor(() -> grid.getCount() == 4);
        assertEquals("真丝枕套\n300\n已售\n41\n", item(grid, 3));
        // A goods tap opens the detail screen with source acty.
        grid.performItemClick(null, 3, 3);
        Intent good = nextStarted();
        assertEquals(JifenDetailActivity.class.getName(), good.getComponent().getClassName());
        assertEquals("acty", good.getStringExtra("source"));

        // a tap on the carousel opens the ad's page, served by the shop server
        ViewPager ads = main.getFragmentManager().findFragmentById(R.id.home_wheel_ads).getView().findViewById(R.id.ads_viewpager);
        // The carousel's pager sits in the fragment at home_wheel_ads, so it is reached through
        // the fragment manager.
        ads.getChildAt(0).performClick();
        Intent adIntent = nextStarted();
        assertEquals("http://app.shop.example/page/ads?id=1", adIntent.getStringExtra(AdsDetailActivity.KEY_ADS_LINK));
        Activity ad = start(AdsDetailActivity.class, adIntent);
        // fetch reads the page over HTTP, so the check covers what is served at the address the
        // web view loaded, not just the address.
        assertTrue(fetch(shadowOf((WebView) ad.findViewById(R.id.ads_webview)).getLastLoadedUrl()).contains("群盟币商城茶叶八折"));

        // a tap on a notice opens its page
        ViewFlipper notices = main.findViewById(R.id.home_notice_flipper);
        // The second notice's container carries a tag that the opened page must show just before a
        // closing h3.
        assertEquals(2, notices.getChildCount());
        View notice = notices.getChildAt(1).findViewById(R.id.item_notify_container);
        notice.performClick();
        Activity detail = start(NotifyDetailActivity.class, nextStarted());
        assertTrue(fetch(shadowOf((WebView) detail.findViewById(R.id.notify_webview)).getLastLoadedUrl()).contains(notice.getTag() + "</h3>"));

        // a pull to refresh reloads from the store; the widget calls its listener when a pull ends
        server.store.find("goods", "id", 1).put("name", "祁门红茶礼盒");
        ((ScrollView) main.findViewById(R.id.home_scroll_view)).scrollTo(0, 0);
        // Refresh goes back to a first page of three, so the grid shrinks from four and its first
        // goods carries the name changed in the store.
        refresh(main.findViewById(R.id.home_swipe_refresh));
        waitFor(() -> grid.getCount() == 3 && item(grid, 0).startsWith("祁门红茶礼盒"));

        // the city button opens the city list and shows the city chosen there
        click(main, R.id.home_current_city);
        Intent cityIntent = nextStarted();
        CityActivity city = start(CityActivity.class, cityIntent);
        ((ListView) city.findViewById(R.id.city_list)).performItemClick(null, 2, 2);
        // The city screen's result is handed to the main screen here, as the system would after
        // that screen finished.
        shadowOf(main).receiveResult(cityIntent, shadowOf(city).getResultCode(), shadowOf(city).getResultIntent());
        String chosen = shadowOf(city).getResultIntent().getStringExtra(CityActivity.KEY_CITY);
        // The pick differs from the 北京 that loggedIn stores, so the button's text proves that the
        // result was taken.
        assertNotEquals("北京", chosen);
        assertEquals(chosen, text(main, R.id.home_current_city));

        // the other ways out of the home screen
        int[] buttons = {R.id.home_push_message, R.id.home_search, R.id.home_jifen_bg, R.id.home_qmbi_bg, R.id.home_panic_purchase_container};
        // buttons and screens pair up by index: each tap must start the screen at the same
        // position.
        Class<?>[] screens = {PushActivity.class, SearchActivity.class, JifenActivity.class, QmbiActivity.class, PanicPurchaseActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            click(main, buttons[i]);
            assertEquals(screens[i].getName(), nextStarted().getComponent().getClassName());
        }
    }

    /** A home page without carousel ads still shows its goods. */
    @Test
    public void aHomePageWithoutAdsShowsItsGoods() throws Exception {
        // Only banner ads are removed; the grid must still reach its three goods.
        server.store.table("ads").removeIf(ad -> ad.optString("kind").equals("banner"));
        loggedIn();
        MainActivity main = start(MainActivity.class);
        GridView grid = main.findViewById(R.id.home_good_grid);
        waitFor(() -> grid.getCount() == 3);
    }

    /** A flash sale that ended earlier today is shown as over. */
    @Test
    public void aSaleThatHasEndedIsShownAsOver() throws Exception {
        // 00:00:01 is one second past midnight, so on any run later in the day the sale's end
        // already lies behind it.
        server.store.find("goods", "id", 10).put("end_time", "00:00:01");
        loggedIn();
        MainActivity main = start(MainActivity.class);
        waitFor(() -> ((GridView) main.findViewById(R.id.home_good_grid)).getCount() == 3);
        assertEquals("抢购已结束", text(main, R.id.home_panic_prompt));
    }

    /** A fling on the notices: up brings the next notice in from below, down the previous one from above. */
    @Test
    public void flingDownOnTheNoticesShowsThePreviousOne() throws Exception {
        // A third notice joins the earlier two; the flipper starts on 五一期间正常发货.
        server.store.insert("notices", new JSONObject().put("title", "端午节放假通知").put("content", "照常发货").put("create_time", "2016-06-01 09:00:00"));
        loggedIn();
        MainActivity main = start(MainActivity.class);
        ViewFlipper notices = main.findViewById(R.id.home_notice_flipper);
        waitFor(() -> notices.getChildCount() == 3);
        assertEquals("五一期间正常发货\n", shownText(notices.getCurrentView()));
        // A positive dy moves the finger downwards and brings in the inserted notice; the negative
        // one moves it back up and returns to the first notice.
        fling(main.findViewById(R.id.home_gesture), 60);
        assertEquals("端午节放假通知\n", shownText(notices.getCurrentView()));
        fling(main.findViewById(R.id.home_gesture), -60);
        assertEquals("五一期间正常发货\n", shownText(notices.getCurrentView()));
    }

    private static void fling(View view, int dy) {
        long t = SystemClock.uptimeMillis();
        // A downward fling starts near the top, at 5, and an upward one lower, at 80, so both
        // travel the full 60 pixels: 5 to 65, or 80 to 20.
        int y = dy > 0 ? 5 : 80;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, y, 0));
        // The move lands halfway and the up follows 10 ms later, so 60 pixels pass in 20 ms, a
        // speed of 3000 pixels a second.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 20, y + dy / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 20, y + dy, 0));
    }
}
