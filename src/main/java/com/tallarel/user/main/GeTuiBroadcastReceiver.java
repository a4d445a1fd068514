/*
 * Receives the push SDK's broadcasts and dispatches on the integer in the "action" extra. A new
 * client id is forwarded over EventBus to the BaseActivity subscribers, which upload it. A pushed
 * message is acknowledged to the SDK, recorded and forwarded as a message event. Unless it is a
 * forced logout, it also reopens the app at the starting screen when the app is not in front.
 * Network loss shows a toast, and tag-setting results are only logged.
 */
package com.tallarel.user.main;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.igexin.sdk.PushManager;
import com.tallarel.user.event.Event;
import com.tallarel.user.login.StartingActivity;

import io.rong.eventbus.EventBus;

import java.util.List;

/**
 * 个推消息接收广播
 */
public class GeTuiBroadcastReceiver extends BroadcastReceiver {
    /**
     * Static, so it accumulates every decoded payload, each followed by a newline, for as long as
     * the process lives, and it is shared by all receiver instances.
     */
    public static StringBuilder payloadData = new StringBuilder();
    private SharedPreferences sharedPreferences = MyContext.getInstance().getSharedPreferences();

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        Log.d("GetuiSdkDemo", "onReceive() action=" + bundle.getInt("action"));
        String sn = bundle.getString("sn");
        String code = bundle.getString("code");
        String text;

        switch (bundle.getInt("action")) {

            // Action 0 and actions 20001 to 20006 report tag-setting results; text only feeds the
            // log.
            case 0:
                text = "设置标签成功";
                Log.d("GetuiSdkDemo", "Ok>>>settag result sn = " + sn + ", code = " + code);
                Log.d("GetuiSdkDemo", "Ok>>>settag result sn = " + text);
                break;

            case 10001:
                byte[] payload = bundle.getByteArray("payload");
                String taskid = bundle.getString("taskid");
                String messageid = bundle.getString("messageid");

                // Reports receipt to the SDK with action code 90001 using the task and message
                // ids. The payload is processed only when this call returns true; otherwise the
                // message is dropped after logging.
                boolean result = PushManager.getInstance().sendFeedbackMessage(context, taskid, messageid, 90001);
                Log.e("GetuiSdkDemo", "OkHttp>>>>第三方回执接口调用" + (result ? "成功" : "失败"));
                if (result) {
                    // 获取个推消息内容
                    String data = "";
                    if (payload != null) {
                        // Decoded with the platform default charset. A null payload leaves data
                        // empty, yet the event below is still posted with an empty message.
                        data = new String(payload);
                        payloadData.append(data);
                        payloadData.append("\n");
                    }
                    // Posted before the launch check so any registered screen can show the logout
                    // dialog; if no BaseActivity is registered at this moment, the event reaches
                    // no subscriber.
                    EventBus.getDefault().post(new Event.GetuiMessageEvent(result, data));
                    // 账号在另一台手机登陆信息不启动程序
                    if (!data.contains("强制退出")) {
                        boolean isRunning = isAppOnForeground(context);
                        Log.e("GetuiSdkDemo", "OkHttp>>>>running : " + isRunning);
                        // A foreground app only gets the event; the app is relaunched only when it
                        // is not in front.
                        if (!isRunning) {
                            // NEW_TASK is required to start an activity from a receiver's context,
                            // and CLEAR_TASK removes the existing task so the starting screen
                            // becomes its only entry.
                            context.startActivity(new Intent(context, StartingActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                        }
                    }
                }

                break;

            case 10002:
                // 获取ClientID(CID)
                // 第三方应用需要将CID上传到第三方服务器，并且将当前用户帐号和CID进行关联，以便日后通过用户帐号查找CID进行消息推送
                String cid = bundle.getString("clientid");
                // Delivered to BaseActivity's client id handler, which uploads it; activities
                // created after this post do not receive it.
                EventBus.getDefault().post(new Event.GetuiCidEvent(cid));
                break;

            case 10007:
                // 当前的网络状态
                boolean online = bundle.getBoolean("onlineState");
                Log.e("GetuiSdkDemo", "Ok>>>online = " + online);
                // Only the offline state is shown to the user; coming back online is just logged.
                if (!online) {
                    Toast.makeText(context, "当前网络断开，请检查网络状态", Toast.LENGTH_SHORT).show();
                }
                break;

            case 20001:
                text = "设置标签失败, tag数量过大, 最大不能超过200个";
                Log.d("GetuiSdkDemo", "Ok>>>settag result sn = " + sn + ", code = " + code);
                Log.d("GetuiSdkDemo", "Ok>>>settag result sn = " + text);
                break;

            case 20002:
                text = "设置标签失败, 频率过快, 两次间隔应大于1s";
                Log.d("GetuiSdkDemo", "Ok>>>settag result sn = " + sn + ", code = " + code);
                Log.d("GetuiSdkDemo", "Ok>>>settag result sn = " + text);
                break;

            case 20003:
                text = "设置标签失败, 标签重复";
                Log.d("GetuiSdkDemo", "Ok>>>settag result sn = " + sn + ", code = " + code);
                Log.d("GetuiSdkDemo", "Ok>>>settag result sn = " + text);
                break;

            case 20004:
                text = "设置标签失败, 服务未初始化成功";
                Log.d("GetuiSdkDemo", "Ok>>>settag result sn = " + sn + ", code = " + code);
                Log.d("GetuiSdkDemo", "Ok>>>settag result sn = " + text);
                break;

            case 20005:
                text = "设置标签失败, 未知异常";
                Log.d("GetuiSdkDemo", "Ok>>>settag result sn = " + sn + ", code = " + code);
                Log.d("GetuiSdkDemo", "Ok>>>settag result sn = " + text);
                break;

            case 20006:
                text = "设置标签失败, tag 为空";
                Log.d("GetuiSdkDemo", "Ok>>>settag result sn = " + sn + ", code = " + code);
                Log.d("GetuiSdkDemo", "Ok>>>settag result sn = " + text);
                break;

            // Unlisted actions are ignored.
            default:
                break;
        }
    }

    private boolean isAppRunning(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(100);

        String MY_PKG_NAME = "com.waipojia.salesman";

        for (ActivityManager.RunningTaskInfo info : list) {
            if (info.topActivity.getPackageName().equals(MY_PKG_NAME) || info.baseActivity.getPackageName().equals(MY_PKG_NAME)) {
                Log.d("GetuiSdkDemo", info.topActivity.getPackageName() + " info.baseActivity.getPackageName()=" + info.baseActivity.getPackageName());
                return true;
            }
        }
        return false;
    }

    /**
     * 判断是否处于前台
     */
    public static boolean isAppOnForeground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = context.getPackageName();
        // The app counts as in front when its own process has foreground importance, that is
        // while one of its screens is shown. Returns false when the list is null or lacks that
        // process.
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // Matches on a process name equal to the package name, so only the app's main process
            // counts, and the first matching entry decides the result.
            if (appProcess.processName.equals(packageName)) {
                return appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }
}
