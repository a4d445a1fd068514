/*
 * Checks the alliance page, which shows the store's merchant list in a WebView. The page last
 * loaded must list each league entry as name, type in full-width parentheses, then address. A
 * pull-down gesture on the SwipeRefreshLayout must start a refresh. After the refresh the page
 * must include a newly inserted league, and the spinner must have stopped.
 */
package com.tallarel.user.person.alliance;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.webkit.WebView;

import com.tallarel.user.R;
import com.tallarel.user.ShopTestBase;

import org.json.JSONObject;
import org.junit.Test;

public class AlliMerchAtyTest extends ShopTestBase {

    @Test
    public void leaguePageShowsTheStoresMerchantsAndPullingReloadsIt() throws Exception {
        loggedIn();
        AlliMerchAty alliance = start(AlliMerchAty.class);
        WebView web = alliance.findViewById(R.id.alliance_good_introduce);
        // The page is fetched again from the URL the WebView last loaded, so the check is made on
        // the served HTML. The page text is also the failure message.
        String page = fetch(shadowOf(web).getLastLoadedUrl());
        assertTrue(page, page.contains("老街茶馆（服务类）北京市朝阳区建国路1号") && page.contains("数码天地"));

        server.store.insert("leagues", new JSONObject().put("name", "新开书店").put("type", "文具书籍类").put("address", "北京市东城区").put("pic", ""));
        // Loading a blank page first means the URL checked after the refresh must come from a new
        // load.
        web.loadUrl("about:blank");
        SwipeRefreshLayout swipe = alliance.findViewById(R.id.alliance_swipe_refresh);
        long now = SystemClock.uptimeMillis();
        // A synthetic drag: down at y=50, a small move to 70, a long move to 400, then up, all at
        // x=100 and 20 ms apart. It is enough of a pull to trigger the refresh.
        float[] ys = {50, 70, 400, 400};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < ys.length; i++) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(now, now + i * 20, actions[i], 100, ys[i], 0));
        }
        assertTrue(swipe.isRefreshing());
        refresh(swipe);
        assertTrue(fetch(shadowOf(web).getLastLoadedUrl()).contains("新开书店（文具书籍类）"));
        // Once the reload has happened, the refresh indicator must be off.
        assertFalse(swipe.isRefreshing());
    }
}
