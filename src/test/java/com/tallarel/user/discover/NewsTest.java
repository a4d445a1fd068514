/*
 * Checks the news list in the discover tab: the first page, a further page when the scroll view is
 * dragged to its bottom, a pull to refresh that goes back to a first page, and the detail screen
 * that a tap opens. Each wait reads the adapter's count, which grows a page at a time as replies
 * from the server are handled on the main looper.
 */
package com.tallarel.user.discover;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.ScrollView;

import com.tallarel.user.R;
import com.tallarel.user.ShopTestBase;
import com.tallarel.user.main.MainActivity;

import org.json.JSONObject;
import org.junit.Test;


public class NewsTest extends ShopTestBase {

    @Test
    public void newsListLoadsMoreRefreshesAndOpensTheTappedItem() throws Exception {
        loggedIn();
        MainActivity main = start(MainActivity.class);
        click(main, R.id.main_menu2);
        waitFor(() -> main.findViewById(R.id.discover_news_list) != null);
        ListView list = main.findViewById(R.id.discover_news_list);
        waitFor(() -> list.getAdapter().getCount() == 6);
        // The first 30 characters are the first three titles, each followed by a newline: 10 + 1,
        // 8 + 1 and 9 + 1.
        assertEquals("联盟商家国庆优惠汇总\n秋季车辆保养指南\n周边自驾游线路推荐\n", shownText(list).substring(0, 30));

        // The drag loads a second page of two, taking the list from 6 to 8.
        dragToBottom(main.findViewById(R.id.discover_scroll_view));
        waitFor(() -> list.getAdapter().getCount() == 8);
        assertEquals("城市绿道全线贯通 周末骑行好去处", ((ItemDiscoverNews) list.getAdapter().getItem(7)).getTitle());

        // pull to refresh: the layout hands a pull to its listener at the end of an animation, which needs a drawn screen
        server.store.insert("news", new JSONObject().put("title", "新店开业").put("pic", "").put("content", "欢迎光临"));
        main.findViewById(R.id.discover_scroll_view).scrollTo(0, 0);
        // Refresh replaces the list with a new first page of six, headed by the news just
        // inserted.
        refresh(main.findViewById(R.id.discover_swipe_refresh));
        waitFor(() -> list.getAdapter().getCount() == 6);
        assertEquals("新店开业", ((ItemDiscoverNews) list.getAdapter().getItem(0)).getTitle());

        // The tapped row's news opens in a web view at the server's get_info address for that news
        // id.
        list.performItemClick(list.getChildAt(2), 2, 2);
        Intent detail = nextStarted();
        WebView page = start(NewsDetailActivity.class, detail).findViewById(R.id.news_webview);
        assertEquals(server.url() + "/appapi/discover/get_info?id=7", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void aSecondDragBeforeTheReplyLoadsThePageOnce() throws Exception {
        // No log-in here: the news list loads without a logged-in user.
        MainActivity main = start(MainActivity.class);
        click(main, R.id.main_menu2);
        waitFor(() -> main.findViewById(R.id.discover_news_list) != null);
        ListView list = main.findViewById(R.id.discover_news_list);
        waitFor(() -> list.getAdapter().getCount() == 6);
        ScrollView scroll = main.findViewById(R.id.discover_scroll_view);
        dragToBottom(scroll);
        dragAgain(scroll);
        // Eight and not ten: the second drag, made before the reply arrived, does not load the
        // page again.
        waitForReplies();
        assertEquals(8, list.getAdapter().getCount());
    }
}
