package com.tallarel.user.home.push;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.tallarel.user.R;
import com.tallarel.user.ShopTestBase;

import org.junit.Test;
import org.robolectric.annotation.Config;

public class PushActivityTest extends ShopTestBase {

    /** a short screen: one page of messages overflows it, so that it can be dragged to load more */
    @Test
    @Config(qualifiers = "w320dp-h240dp")
    public void listsTheUsersMessagesNewestFirstAndLoadsMore() throws Exception {
        loggedIn();
        PushActivity push = start(PushActivity.class);
        ListView list = push.findViewById(R.id.push_list);
        waitFor(() -> list.getCount() == 3);
        assertEquals("2016-05-23 13:00:00\n您的积分订单已完成\n", item(list, 0));
        dragToBottom(push.findViewById(R.id.push_scroll_view));
        waitFor(() -> list.getCount() == 4);
        assertEquals("2016-05-20 10:00:00\n您的订单已发货\n", item(list, 3));
    }
}
