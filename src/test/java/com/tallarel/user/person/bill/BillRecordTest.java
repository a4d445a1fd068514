/*
 * Checks the bill-record screen: bills come newest first in pages of six, dragging to the bottom
 * appends the next page, and pulling down from the top loads page one afresh. The second test pays
 * a coin order through the order and pay screens, then expects that payment as the newest bill.
 */
package com.tallarel.user.person.bill;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;

import com.tallarel.user.R;
import com.tallarel.user.ShopTestBase;
import com.tallarel.user.person.order.OrderActivity;
import com.tallarel.user.person.order.OrderPayActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class BillRecordTest extends ShopTestBase {

    @Test
    public void billsShowNewestFirstLoadTheNextPageAndRefresh() throws Exception {
        loggedIn();
        BillRecordActivity bills = start(BillRecordActivity.class);
        ListView list = bills.findViewById(R.id.bill_list);
        // Each row's shown text lists the kind of bill and its time, then the points sign and
        // amount, then the coin sign and amount, one value per line.
        waitFor(() -> list.getAdapter().getCount() == 6);
        assertEquals("积分兑换\n2016-08-24 19:30:00\n积分：\n-\n50\n群盟币：\n-\n0\n"
                + "充值\n2016-08-19 08:45:00\n积分：\n+\n0\n群盟币：\n+\n100\n", shownText(list.getChildAt(0)) + shownText(list.getChildAt(1)));

        dragToBottom(bills.findViewById(R.id.bill_scroll_view));
        // The second page adds a single bill, seven in all.
        waitFor(() -> list.getAdapter().getCount() == 7);
        assertEquals("注册赠送", ((ItemBillRecord) list.getAdapter().getItem(6)).getContent());

        // pull down from the top: the screen reloads the first page
        bills.findViewById(R.id.bill_scroll_view).scrollTo(0, 0);
        long now = SystemClock.uptimeMillis();
        // A 200-pixel drag downward, from y 100 to 300, while the scroll view is at its top, is
        // read by the screen as a pull to refresh; all three events share one time stamp.
        bills.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
        bills.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 100, 300, 0));
        bills.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 100, 300, 0));
        // Back to six means the appended page was dropped and page one loaded again.
        waitFor(() -> list.getAdapter().getCount() == 6);
    }

    @Test
    public void aPaidCoinOrderIsBilledFirst() throws Exception {
        loggedIn();
        // 200 coins cover the coin order, which costs 120, so after payment the newest bill shows
        // minus 120 coins.
        server.store.find("users", "id", 1).put("integral", "200");
        OrderActivity orders = start(OrderActivity.class, new Intent(RuntimeEnvironment.getApplication(), OrderActivity.class).putExtra("pay_way", "2"));
        ListView list = orders.findViewById(R.id.order_list);
        waitFor(() -> list.getCount() == 1);
        list.getAdapter().getView(0, null, list).findViewById(R.id.item_order_status_btn).performClick();
        OrderPayActivity pay = start(OrderPayActivity.class, nextStarted());
        click(pay, R.id.confirm_btn);
        // Paying asks for confirmation in a dialog, and the pay screen finishes only once the
        // server accepts.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm).performClick();
        waitFor(pay::isFinishing);

        BillRecordActivity bills = start(BillRecordActivity.class);
        ListView billList = bills.findViewById(R.id.bill_list);
        waitFor(() -> billList.getAdapter().getCount() == 6);
        String first = shownText(billList.getChildAt(0));
        assertTrue(first, first.startsWith("群盟币购物\n") && first.endsWith("群盟币：\n-\n120\n"));
    }
}
