/*
 * Checks the message list: newest first, paged by dragging, with a message deleted after a
 * confirmation dialog. Deleting a message the store no longer holds shows a failure toast. The
 * store is read directly to check that the deletion took effect on the server. A fresh screen is
 * then opened to show that the new list comes from the server.
 */
package com.tallarel.user.home.push;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.tallarel.user.R;
import com.tallarel.user.ShopTestBase;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class PushActivityTest extends ShopTestBase {

    /** a short screen: one page of messages overflows it, so that it can be dragged to load more */
    @Test
    @Config(qualifiers = "w320dp-h240dp")
    public void listsTheUsersMessagesNewestFirstAndLoadsMore() throws Exception {
        loggedIn();
        PushActivity push = start(PushActivity.class);
        ListView list = push.findViewById(R.id.push_list);
        // The first page holds three messages, and the drag brings one older message.
        waitFor(() -> list.getCount() == 3);
        assertEquals("2016-05-23 13:00:00\n您的积分订单已完成\n", item(list, 0));
        dragToBottom(push.findViewById(R.id.push_scroll_view));
        waitFor(() -> list.getCount() == 4);
        assertEquals("2016-05-20 10:00:00\n您的订单已发货\n", item(list, 3));
    }

    /** confirming the dialog deletes the tapped message on the server; one that is gone there already is refused */
    @Test
    public void deletesTheTappedMessage() throws Exception {
        loggedIn();
        PushActivity push = start(PushActivity.class);
        ListView list = push.findViewById(R.id.push_list);
        waitFor(() -> list.getCount() == 3);
        // Tapping a row opens the confirmation dialog for that message.
        list.performItemClick(null, 1, 1);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm).performClick();
        // Both the toast and the shifted row are awaited: the message that was third moves up to
        // index 1 once the tapped one is gone.
        waitFor(() -> "消息删除成功".equals(ShadowToast.getTextOfLatestToast()) && item(list, 1).contains("您的实名认证已通过"));

        ListView again = start(PushActivity.class).findViewById(R.id.push_list);
        waitFor(() -> again.getCount() == 3);
        assertEquals("2016-05-21 11:00:00\n您的实名认证已通过\n", item(again, 1));
        // Three messages remain in the store after the delete.
        assertEquals(3, server.store.table("pushes").size());

        // The list still shows the row loaded earlier while the store has dropped message 2, so
        // the confirmed delete gets a failure reply.
        server.store.table("pushes").remove(server.store.find("pushes", "id", 2));
        again.performItemClick(null, 1, 1);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm).performClick();
        waitFor(() -> "消息删除失败".equals(ShadowToast.getTextOfLatestToast()));
    }
}
