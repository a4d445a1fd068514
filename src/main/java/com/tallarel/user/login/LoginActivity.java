/*
 * Handles password login. The screen prefills the phone number saved in shared preferences and
 * checks the phone and password fields. It then posts the phone and an MD5 hash of the password
 * through OkHttpManager. The reply comes back on the main thread through mHandler, keyed by
 * WHAT_LOGIN, and is routed to loginResponse. On success, saveLoginAndContinue stores the returned
 * ids and tokens and opens either city selection or MainActivity. Failure codes show toasts, and
 * the other links open registration, quick login or password reset.
 */
package com.tallarel.user.login;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tallarel.user.R;
import com.tallarel.user.home.city.CityActivity;
import com.tallarel.user.main.BaseActivity;
import com.tallarel.user.main.MainActivity;
import com.tallarel.user.main.MyContext;
import com.tallarel.user.okhttp.OkHttpManager;
import com.tallarel.user.util.MD5;
import com.tallarel.user.util.rorate.RotateLoadingPopWin;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity {
    private static final String TAG = LoginActivity.class.getSimpleName();
    private LinearLayout login_main_layout;
    private RelativeLayout login_register;
    private EditText login_phone_input, login_password_input;
    private TextView login_quick, login_password_forget;
    private Button login_btn;
    private String login_phone, login_password, user_id, user_token;
    private RotateLoadingPopWin loading_progress;
    /**
     * This preferences instance from MyContext is both read (saved phone, city) and written by
     * saveLoginAndContinue, so the phone stored on one login is what initData prefills on the
     * next.
     */
    private SharedPreferences mSharedPreferences = MyContext.getInstance().getSharedPreferences();
    private static final int WHAT_LOGIN = 0;
    /**
     * Created while the activity is being constructed, so it is bound to the main thread's looper
     * and loginResponse may touch views; msg.obj is converted with toString, so OkHttpManager must
     * deliver a non-null body.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case WHAT_LOGIN:
                    loginResponse(msg.obj.toString());
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initView();
        // initView has to run first because initData and initListener use the views it looks up.
        initData();
        initListener();
    }

    private void initView() {
        login_main_layout = (LinearLayout) findViewById(R.id.login_main_layout);
        login_register = (RelativeLayout) findViewById(R.id.login_register);
        login_phone_input = (EditText) findViewById(R.id.login_phone_input);
        login_password_input = (EditText) findViewById(R.id.login_password_input);
        login_quick = (TextView) findViewById(R.id.login_quick);
        login_password_forget = (TextView) findViewById(R.id.login_password_forget);
        login_btn = (Button) findViewById(R.id.login_btn);
    }

    private void initData() {
        login_phone_input.setText(mSharedPreferences.getString("phone",""));
        // Focus goes to the password field because the phone field is usually already filled from
        // preferences.
        login_password_input.requestFocus();
    }

    private void initListener() {
        login_register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, RegisterActivity.class));
            }
        });
        login_quick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, QuickLoginActivity.class));
            }
        });
        login_password_forget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // These are the same phone checks as isInputEmpty, without the password check,
                // since a reset only needs the number; the length test counts the raw text, so
                // exactly 11 characters pass.
                if (login_phone_input.getText().toString().isEmpty()) {
                    Toast.makeText(LoginActivity.this, "手机号码不能为空", Toast.LENGTH_SHORT).show();
                } else if (login_phone_input.getText().toString().length() != 11) {
                    Toast.makeText(LoginActivity.this, "手机号码输入有误", Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(LoginActivity.this, ResetPasswordActivity.class);
                    intent.putExtra(ResetPasswordActivity.KEY_BIND_PHONE, login_phone_input.getText().toString());
                    startActivity(intent);
                }
            }
        });
        login_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isInputEmpty shows its own toast and returns true on the first failed check, so
                // the request is sent only when every check passes.
                if (!isInputEmpty()) {
                    Map<String, String> login_data = new HashMap<>();
                    try {
                        String login_pwd = login_password_input.getText().toString().trim();
                        // Only the hash is sent and kept in login_password, which
                        // saveLoginAndContinue later stores. MD5.getMD5 declares the three checked
                        // exceptions caught below; if it throws, the stack trace is printed and
                        // neither the request nor the loading popup is created.
                        login_password = MD5.getMD5(login_pwd);
                        login_data.put("mobile", login_phone_input.getText().toString().trim());
                        login_data.put("password", login_password);
                        OkHttpManager.getInstance().postAsyn("https://app.example/appapi/login/do_login", login_data, mHandler, WHAT_LOGIN);
                        // The popup is shown after the request is queued, and loginResponse
                        // dismisses it when the reply arrives.
                        loading_progress = new RotateLoadingPopWin(LoginActivity.this, login_main_layout);
                    } catch (InvalidKeyException e) {
                        e.printStackTrace();
                    } catch (NoSuchAlgorithmException e) {
                        e.printStackTrace();
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Expects JSON such as
     * {"status":"success","data":{"uid":…,"mobile":…,"token":…,"chat_token":…}}, or status "fail"
     * with a code string in data. For example, {"status":"fail","data":"403"} logs 403, shows the
     * wrong-password toast and then dismisses the popup. An empty reply is only logged, and a
     * JSONException is printed.
     */
    private void loginResponse(String response) {
        if (!response.equals("")) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.getString("status").equals("success")) {
                    JSONObject data = jsonObject.getJSONObject("data");
                    user_id = data.getString("uid");
                    login_phone = data.getString("mobile");
                    user_token = data.getString("token");
                    saveLoginAndContinue(data.getString("chat_token"));
                } else if (jsonObject.getString("status").equals("fail")) {
                    Log.e(TAG, jsonObject.getString("data"));
                    // Each code is tested on its own; any other fail code is only logged.
                    if (jsonObject.getString("data").equals("406")) {
                        Toast.makeText(LoginActivity.this, "用户名不存在,请注册", Toast.LENGTH_SHORT).show();
                        startActivity(new Intent(LoginActivity.this, RegisterActivity.class));
                    }
                    if (jsonObject.getString("data").equals("403")) {
                        Toast.makeText(LoginActivity.this, "密码错误，请重新输入", Toast.LENGTH_SHORT).show();
                    }
                    if (jsonObject.getString("data").equals("410")) {
                        Toast.makeText(LoginActivity.this, "网络信号较弱，请检查", Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Log.e(TAG, "返回内容为空");
        }
        // Reached on every path: empty reply, success, failure and parse error.
        loading_progress.dismiss();
    }

    /**
     * The checks run in order (phone empty, phone length not 11, password empty), and only the
     * first one that fails shows a toast.
     */
    private boolean isInputEmpty() {
        if (login_phone_input.getText().toString().isEmpty()) {
            Toast.makeText(LoginActivity.this, "手机号码不能为空", Toast.LENGTH_SHORT).show();
            return true;
        } else if (login_phone_input.getText().toString().length() != 11) {
            Toast.makeText(LoginActivity.this, "手机号码输入有误", Toast.LENGTH_SHORT).show();
            return true;
        } else if (login_password_input.getText().toString().isEmpty()) {
            Toast.makeText(LoginActivity.this, "密码不能为空", Toast.LENGTH_SHORT).show();
            return true;
        }
        return false;
    }

    /*保存登录信息并跳转到下一个页面*/
    private void saveLoginAndContinue(String token) {
        // All keys go into one editor and are committed once, after the destination is chosen.
        // With no saved city, CityActivity opens with a "source" extra and islogin is left unset.
        // Otherwise islogin becomes "logining" and MainActivity opens. commit writes
        // synchronously, and finish removes this screen from the back stack.
        SharedPreferences.Editor edit = mSharedPreferences.edit();
        edit.putString("userid", user_id);
        edit.putString("phone", login_phone);
        edit.putString("password", login_password);
        edit.putString("chat_token", token);
        edit.putString("user_token", user_token);
        if (mSharedPreferences.getString("city", "").equals("")) {
            Intent intent = new Intent(this, CityActivity.class);
            intent.putExtra("source", "source");
            startActivity(intent);
        } else {
            edit.putString("islogin", "logining");
            startActivity(new Intent(LoginActivity.this, MainActivity.class));
        }
        edit.commit();
        finish();
    }
}
