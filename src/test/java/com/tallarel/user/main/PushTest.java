/*
 * Checks how the app reacts to its push service. The client id saved in the "push_manager"
 * preferences must reach the logged-in user on the fake server. A "强制退出" payload must open a
 * non-cancelable offline notice, while an ordinary payload shows nothing. Both of the notice's
 * buttons log the user out: positive just closes main, and negative restarts the app at the login
 * screen. An incoming message starts StartingActivity only when the app's process is not in the
 * foreground. Messages are simulated by broadcasting the intent the app's receiver listens for.
 */
package com.tallarel.user.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.tallarel.user.ShopTestBase;
import com.tallarel.user.login.LoginActivity;
import com.tallarel.user.login.StartingActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Collections;

public class PushTest extends ShopTestBase {

    /**
     * Starts main through StartingActivity's own intent, as a real launch would.
     */
    private MainActivity mainScreen() {
        start(StartingActivity.class);
        return start(MainActivity.class, nextStarted());
    }

    /** What the push service does with a message: hands its payload to the app's receiver. */
    private void push(String payload) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The broadcast is limited to the app's package. The payload is sent as bytes, as the push
        // service delivers it, together with its action, task id and message id extras.
        app.sendBroadcast(new Intent("com.igexin.sdk.action.tallarel").setPackage(app.getPackageName())
                .putExtra("action", 10001).putExtra("payload", payload.getBytes()).putExtra("taskid", "t1").putExtra("messageid", "m1"));
        waitFor(() -> true);
    }

    @Test
    public void pushClientIdIsKeptWithTheUser() throws Exception {
        loggedIn();
        mainScreen();
        // The client id must already be saved locally once main has started. Only its arrival on
        // the server is polled for.
        String cid = RuntimeEnvironment.getApplication().getSharedPreferences("push_manager", Context.MODE_PRIVATE).getString("clientid", "");
        assertFalse(cid.isEmpty());
        waitFor(() -> cid.equals(server.store.find("users", "id", 1).optString("clientid")));
    }

    @Test
    public void forcedLogOutNoticeButtons() throws Exception {
        loggedIn();
        MainActivity main = mainScreen();
        push("新品上架");
        // An ordinary message must not raise any alert dialog.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        push("强制退出");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("下线通知", shadowOf(dialog).getTitle().toString());
        assertFalse(shadowOf(dialog).isCancelable());
        // Discards any intent already started, so that the null check after the click only sees
        // what the positive button started.
        nextStarted();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(main::isFinishing);
        // The positive button logs out and closes main without opening another screen.
        assertEquals("unlogin", prefs().getString("islogin", ""));
        assertNull(nextStarted());

        loggedIn();
        main = mainScreen();
        push("强制退出");
        // The second run uses the negative button. It also logs out, but it then restarts
        // StartingActivity, which routes to login.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(main::isFinishing);
        assertEquals("unlogin", prefs().getString("islogin", ""));
        Intent restart = nextStarted();
        assertEquals(StartingActivity.class.getName(), restart.getComponent().getClassName());
        start(StartingActivity.class, restart);
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void aMessageOpensTheAppOnlyWhenItIsNotInFront() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        // A recent task based on MainActivity and a single process for the app's package are
        // faked. Only that process's importance changes between the two pushes.
        ActivityManager.RecentTaskInfo task = new ActivityManager.RecentTaskInfo();
        task.baseIntent = new Intent(app, MainActivity.class);
        shadowOf(am).setRecentTasks(Collections.singletonList(task));
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, null);
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        shadowOf(am).setProcesses(Collections.singletonList(process));
        push("新品上架");
        // With the process at foreground importance, the message must start no screen.
        assertNull(nextStarted());

        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        push("新品上架");
        // After the importance is lowered to cached, the same message must start StartingActivity.
        assertEquals(StartingActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
