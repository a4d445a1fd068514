/*
 * Chooses the first real screen. If the stored "islogin" value equals "logining" it opens
 * MainActivity, otherwise LoginActivity, and then it finishes itself so Back never returns here.
 */
package com.tallarel.user.login;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.tallarel.user.main.MainActivity;
import com.tallarel.user.main.MyContext;

/**
 * 启动页, 已登录进入主页面, 否则进入登录页面
 */
public class StartingActivity extends Activity {
    private SharedPreferences mSharedPreferences = MyContext.getInstance().getSharedPreferences();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing key reads as "", which sends a fresh install to login.
        if (mSharedPreferences.getString("islogin", "").equals("logining")) {
            startActivity(new Intent(this, MainActivity.class));
        } else {
            startActivity(new Intent(this, LoginActivity.class));
        }
        finish();
    }
}
