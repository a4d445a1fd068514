/*
 * Drives the comment screen of goods 5 through the app's real screens. The test opens the goods
 * detail and waits for its good-rating count, then taps it to launch the comment list. It then
 * switches between the good, middle and bad tabs. The three tabs share one ListView, so each tab
 * switch replaces the rows, and every check waits on the row count rather than on a fixed delay.
 */
package com.tallarel.user.home.comment;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;

import com.tallarel.user.R;
import com.tallarel.user.ShopTestBase;
import com.tallarel.user.home.good.ItemGoodGrid;
import com.tallarel.user.home.jifen.JifenDetailActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;

public class CommentActivityTest extends ShopTestBase {

    /** a short screen: one page of comments overflows it, so that it can be dragged to load more */
    @Test
    @Config(qualifiers = "w320dp-h240dp")
    public void commentsOfEachRatingListNewestFirstAndLoadMore() throws Exception {
        ItemGoodGrid good = new ItemGoodGrid();
        good.setGoodId("5");
        JifenDetailActivity detail = start(JifenDetailActivity.class, new Intent().putExtra("good", good).putExtra("source", "acty"));
        // The label shows the count only after the detail's reply is in, so tapping earlier could
        // open the list before the detail has loaded.
        waitFor(() -> text(detail, R.id.qmbi_comment_good).equals("好评 （4）"));
        click(detail, R.id.qmbi_comment_good_layout);
        // The detail's started intent is replayed into a real CommentActivity, so the extras the
        // detail put there reach the list.
        CommentActivity comments = start(CommentActivity.class, nextStarted());
        assertEquals("好评(4) 中评(1) 差评(0)", text(comments, R.id.comment_good) + " " + text(comments, R.id.comment_mid) + " " + text(comments, R.id.comment_bad));
        ListView list = comments.findViewById(R.id.comment_list);
        // Waiting for all replies lets the count reflect the whole first page, which holds three
        // comments, not a list that is still filling.
        waitForReplies();
        assertEquals(3, list.getCount());
        assertEquals("阿强\n2016-05-04 10:00:00\n物流很快\n", item(list, 0));
        dragToBottom(comments.findViewById(R.id.comment_scroll_view));
        // One more comment arrives and is appended after the first three, so the oldest one is
        // found at index 3.
        waitFor(() -> list.getCount() == 4);
        assertEquals("小王\n2016-05-01 10:00:00\n质量很好，做工精细\n", item(list, 3));

        click(comments, R.id.comment_mid_layout);
        waitFor(() -> list.getCount() == 1);
        assertEquals("路人甲\n2016-05-05 10:00:00\n一般般吧\n", item(list, 0));
        // no bad comments: the server says so and the list empties
        click(comments, R.id.comment_bad_layout);
        waitFor(() -> list.getCount() == 0);
    }
}
