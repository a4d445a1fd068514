/*
 * Exercises the receipt-address screens end to end against the test server's store: listing,
 * adding an address through the province/city/district picker, making it the default, deleting it,
 * and refusing incomplete input. Screens are chained by hand: a click records the intent it
 * starts, nextStarted takes that intent and start opens the next activity from it. Results from
 * the picker return to the add screen only through an explicit receiveResult.
 */
package com.tallarel.user.person.receipt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.tallarel.user.R;
import com.tallarel.user.ShopTestBase;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ReceiptAddressTest extends ShopTestBase {

    /**
     * Builds the row view from the adapter and calls performItemClick with the position as both
     * position and id. This fires the list's item-click listener without the row having to be laid
     * out on screen.
     */
    private static void clickItem(Activity activity, int listId, int position) {
        ListView list = activity.findViewById(listId);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    private String listed(ReceiptAddressActivity list) throws Exception {
        // Polls until the asynchronously filled list has at least one row; reading it earlier
        // would give empty text.
        waitFor(() -> ((ListView) list.findViewById(R.id.receipt_list)).getAdapter().getCount() > 0);
        return shownText(list.findViewById(R.id.receipt_list));
    }

    /** Adds an address through the province/city/district picker, makes it the default, then deletes it. */
    @Test
    public void addEditAndDeleteAnAddress() throws Exception {
        loggedIn();
        ReceiptAddressActivity list = start(ReceiptAddressActivity.class);
        // The store keeps the parts of an address joined by '&' (see the added row below), while
        // the list shows them run together.
        assertTrue(listed(list).contains("北京市北京市朝阳区建国路88号"));

        click(list, R.id.receipt_add);
        ReceiptAddActivity add = start(ReceiptAddActivity.class, nextStarted());
        type(add, R.id.rec_add_subject_input, "王五");
        type(add, R.id.rec_add_phone_input, "13700000000");
        type(add, R.id.rec_add_address_input, "世纪大道1号");
        click(add, R.id.rec_add_pcd_input);
        Intent pick = nextStarted();
        AddMagAty picker = start(AddMagAty.class, pick);
        // Picks province, city and district in turn, finding each by scanning the adapter's items
        // for an equal name. The loop has no upper bound, so each name must be present.
        for (String name : new String[]{"上海市", "上海市", "浦东新区"}) {
            ListView areas = picker.findViewById(R.id.address_list);
            int at = 0;
            while (!areas.getAdapter().getItem(at).equals(name)) {
                at++;
            }
            clickItem(picker, R.id.address_list, at);
        }
        // The third choice, the district, ends the picker.
        assertTrue(picker.isFinishing());
        shadowOf(add).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals("上海市 / 上海市 / 浦东新区", text(add, R.id.rec_add_pcd_input));
        click(add, R.id.rec_add_save);
        waitFor(add::isFinishing);
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        JSONObject added = server.store.find("addresses", "name", "王五");
        assertEquals("上海市&上海市&浦东新区&世纪大道1号", added.getString("address"));
        // A new address is stored with status "2". Setting it as the default turns it to "1" and
        // turns the seeded address id 1 to "2", so only one row holds "1".
        assertEquals("2", added.getString("status"));

        list = start(ReceiptAddressActivity.class);
        assertTrue(listed(list).contains("上海市上海市浦东新区世纪大道1号"));
        clickItem(list, R.id.receipt_list, 2);
        ReceiptEditActivity edit = start(ReceiptEditActivity.class, nextStarted());
        assertEquals("王五", text(edit, R.id.rec_edit_subject_input));
        click(edit, R.id.rec_edit_default_set);
        click(edit, R.id.rec_edit_save);
        waitFor(edit::isFinishing);
        // added is re-read after the edit and is expected to show the server's change.
        assertEquals("1", added.getString("status"));
        assertEquals("2", server.store.find("addresses", "id", 1).getString("status"));

        clickItem(list, R.id.receipt_list, 2);
        edit = start(ReceiptEditActivity.class, nextStarted());
        click(edit, R.id.rec_edit_delete_btn);
        waitFor(edit::isFinishing);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertNull(server.store.find("addresses", "name", "王五"));
    }

    @Test
    public void addRefusesMissingFieldsAndSendsNothing() throws Exception {
        loggedIn();
        ReceiptAddActivity add = start(ReceiptAddActivity.class);
        // Checks run in order: receiver name, then phone (the 7-digit "1370000" is refused), then
        // area. The table's size stays at its two seeded rows, so no refused save reached the
        // server.
        click(add, R.id.rec_add_save);
        assertEquals("收货人不能为空", ShadowToast.getTextOfLatestToast());
        type(add, R.id.rec_add_subject_input, "王五");
        type(add, R.id.rec_add_phone_input, "1370000");
        click(add, R.id.rec_add_save);
        assertEquals("手机号输入错误", ShadowToast.getTextOfLatestToast());
        type(add, R.id.rec_add_phone_input, "13700000000");
        click(add, R.id.rec_add_save);
        assertEquals("请选择省/市/区", ShadowToast.getTextOfLatestToast());
        assertEquals(2, server.store.table("addresses").size());
    }
}
