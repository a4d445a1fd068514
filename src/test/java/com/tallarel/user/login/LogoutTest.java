/*
 * Logs out from the settings screen through its confirm dialog. Cancelling must leave the screen
 * open, keep "islogin" as "logining" and start nothing. Confirming must clear the user's push
 * client id on the fake server, set "islogin" to "unlogin" and finish settings. The started
 * intent, replayed into StartingActivity, then leads to login.
 */
package com.tallarel.user.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.tallarel.user.R;
import com.tallarel.user.ShopTestBase;
import com.tallarel.user.person.setting.SettingActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class LogoutTest extends ShopTestBase {

    @Test
    public void logOutFromSettingsClearsLoginAndPushId() throws Exception {
        loggedIn();
        // A client id is put on the stored user so the logout can be seen clearing it. The waitFor
        // below polls that same JSONObject until the id is empty.
        JSONObject user = server.store.find("users", "id", 1).put("clientid", "cid-1");
        SettingActivity setting = start(SettingActivity.class);

        click(setting, R.id.setting_exit);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("是否退出登录", ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString());
        dialog.findViewById(R.id.dialog_cancel).performClick();
        assertFalse(setting.isFinishing());
        assertEquals("logining", prefs().getString("islogin", ""));
        // A null here shows that cancelling started no other screen.
        assertNull(nextStarted());

        click(setting, R.id.setting_exit);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm).performClick();
        waitFor(() -> user.optString("clientid").isEmpty());
        assertEquals("unlogin", prefs().getString("islogin", ""));
        assertTrue(setting.isFinishing());
        // The intent started by the logout is handed to StartingActivity, which must then send the
        // user to LoginActivity.
        start(StartingActivity.class, nextStarted());
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
