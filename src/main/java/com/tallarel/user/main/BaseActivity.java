/*
 * Shared base for the app's screens. Each instance registers itself with MyApplication's activity
 * list and with EventBus in onCreate, and leaves both in onDestroy, so those registrations stay
 * paired with the lifecycle. While registered, it handles two push events on the main thread. A
 * new client id is uploaded to the server together with the stored user id and token. A
 * forced-logout message raises a dialog that marks the user logged out and ends the app,
 * optionally reopening the starting screen. Every live subclass instance subscribes, so each one
 * handles the same posted event.
 */
package com.tallarel.user.main;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.tallarel.user.event.Event;
import com.tallarel.user.login.StartingActivity;
import com.tallarel.user.okhttp.OkHttpManager;

import io.rong.eventbus.EventBus;

import java.util.HashMap;
import java.util.Map;

/**
 * Activity基类
 */
public class BaseActivity extends FragmentActivity {
    private static final String TAG = BaseActivity.class.getSimpleName();
    /**
     * What code handed to postAsyn with the client id upload, so the reply message reaching
     * handler can be told apart.
     */
    public static final int WHAT_GETUI_LOGIN = 0;
    public static final int WHAT_GETUI_EXIT = 1;

    private SharedPreferences sharedPreferences = MyContext.getInstance().getSharedPreferences();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        MyApplication.getInstance().addActivity(this);
        // Registration must come before any post this activity should see; events posted before
        // this call or after onDestroy unregisters do not reach this instance.
        EventBus.getDefault().register(this);

    }

    public void onEventMainThread(Event.GetuiCidEvent event) {
        Log.e(TAG, "Ok>>clientid = " + event.getCid());
        Map<String, String> mp = new HashMap<String, String>();
        // Missing entries fall back to empty strings, so the request is still sent with a blank
        // uid and token.
        mp.put("uid", sharedPreferences.getString("userid", ""));
        mp.put("token", sharedPreferences.getString("user_token", ""));
        mp.put("clientid", event.getCid());
        mp.put("device", "android");
        OkHttpManager.getInstance().postAsyn("https://app.shop.example/appapi/login/push_clientid", mp, handler, WHAT_GETUI_LOGIN);
    }

    public void onEventMainThread(Event.GetuiMessageEvent event) {
        if (event.isSuccess()) {
            Log.e(TAG, "OkHttp>>>>receiver payload : " + event.getMessage());
            // Only payloads containing the forced-logout text open the dialog; failed events and
            // any other message are just logged.
            if (event.getMessage().contains("强制退出")) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("下线通知");
                builder.setMessage("你的账号在另一台手机登陆。如非本人操作，则密码可能已泄露，建议修改密码。");
                // Not cancelable, so back presses and outside taps cannot dismiss it and the user
                // must pick one of the two buttons.
                builder.setCancelable(false);
                builder.setPositiveButton("退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // commit() writes synchronously, so the logged-out flag is already stored
                        // when exit runs.
                        sharedPreferences.edit().putString("islogin", "unlogin").commit();
                        MyApplication.getInstance().exit();
                        dialog.dismiss();
                    }
                });
                builder.setNegativeButton("重新登陆", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sharedPreferences.edit().putString("islogin", "unlogin").commit();
                        Intent intent = new Intent(BaseActivity.this, StartingActivity.class);
                        // The starting screen is requested before exit is called, so the new
                        // screen is already on its way when the app's activities are handled by
                        // exit.
                        startActivity(intent);
                        MyApplication.getInstance().exit();
                        dialog.dismiss();
                    }
                });
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            }
        }
    }

    /**
     * Receives the result of the client id request under WHAT_GETUI_LOGIN; nothing acts on the
     * reply.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();

        MyApplication.getInstance().removeActivity(this);
        // Unregistering mirrors onCreate; without it EventBus would keep delivering events to this
        // destroyed activity.
        EventBus.getDefault().unregister(this);
    }
}
