package com.tallarel.user.person.bill;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;

import com.tallarel.user.R;
import com.tallarel.user.ShopTestBase;

import org.junit.Test;

public class BillRecordTest extends ShopTestBase {

    @Test
    public void billsShowNewestFirstLoadTheNextPageAndRefresh() throws Exception {
        loggedIn();
        BillRecordActivity bills = start(BillRecordActivity.class);
        ListView list = bills.findViewById(R.id.bill_list);
        waitFor(() -> list.getAdapter().getCount() == 6);
        assertEquals("积分兑换\n2016-08-24 19:30:00\n积分：\n-\n50\n群盟币：\n-\n0\n"
                + "充值\n2016-08-19 08:45:00\n积分：\n+\n0\n群盟币：\n+\n100\n", shownText(list.getChildAt(0)) + shownText(list.getChildAt(1)));

        dragToBottom(bills.findViewById(R.id.bill_scroll_view));
        waitFor(() -> list.getAdapter().getCount() == 7);
        assertEquals("注册赠送", ((ItemBillRecord) list.getAdapter().getItem(6)).getContent());

        // pull down from the top: the screen reloads the first page
        bills.findViewById(R.id.bill_scroll_view).scrollTo(0, 0);
        long now = SystemClock.uptimeMillis();
        bills.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
        bills.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 100, 300, 0));
        bills.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 100, 300, 0));
        waitFor(() -> list.getAdapter().getCount() == 6);
    }
}
