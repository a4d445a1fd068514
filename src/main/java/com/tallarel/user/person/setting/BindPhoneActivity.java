/*
 * Replaces the bound phone number in two steps. The code button checks the new number, starts a
 * 60-second countdown that locks the button, and requests a verification code. The save button
 * checks the number again, compares the typed code with the code from the server reply, then posts
 * uid, token, number and code. Both replies return through one Handler, told apart by what code;
 * saving cannot pass before a successful code reply, because verify_code starts null.
 */
package com.tallarel.user.person.setting;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tallarel.user.R;
import com.tallarel.user.main.BaseActivity;
import com.tallarel.user.main.MyContext;
import com.tallarel.user.okhttp.OkHttpManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 绑定新手机号：向新号码发送验证码，验证后提交服务器更换绑定
 */
public class BindPhoneActivity extends BaseActivity {

    private static final String TAG = BindPhoneActivity.class.getSimpleName();
    /**
     * These what codes tell the two replies apart in the shared handler.
     */
    private static final int WHAT_VERIFY_CODE = 0;
    private static final int WHAT_PHONE_BIND = 1;

    private LinearLayout bind_back;   //返回后退
    private TextView bind_current_phone; //已绑定手机号
    private EditText bind_phone_input;  //新手机号
    private EditText bind_captcha_input;  //验证码
    private Button bind_captcha_btn;  //获取验证码按钮
    private Button bind_save_btn;   //确认绑定按钮

    /**
     * Read for the stored "phone", "userid" and "user_token" values, and written only after a
     * successful bind.
     */
    private SharedPreferences mSharedPreferences = MyContext.getInstance().getSharedPreferences();

    private TimeCount time;
    /**
     * Null until a code reply succeeds, and overwritten by each later one; isInputCorrect compares
     * the trimmed code input with it.
     */
    private String verify_code; //系统发送过来的验证码

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_phone);

        initView();
        initData();
        initListener();
    }

    /**
     * 初始化界面
     */
    private void initView() {
        bind_back = (LinearLayout) findViewById(R.id.bind_back);
        bind_current_phone = (TextView) findViewById(R.id.bind_current_phone);
        bind_phone_input = (EditText) findViewById(R.id.bind_phone_input);
        bind_captcha_input = (EditText) findViewById(R.id.bind_captcha_input);
        bind_captcha_btn = (Button) findViewById(R.id.bind_captcha_btn);
        bind_save_btn = (Button) findViewById(R.id.bind_save_btn);
    }

    private void initData() {
        time = new TimeCount(1000 * 60, 1000);
        // Shows the stored number masked; a missing value reads as "" and is shown as it is.
        bind_current_phone.setText(getCurrentBindPhone(mSharedPreferences.getString("phone", "")));
    }

    /**
     * 设置监听事件
     */
    private void initListener() {
        bind_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        bind_captcha_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The number is checked before the timer starts, so an invalid entry does not lock
                // the button.
                if (isPhoneCorrect()) {
                    // The countdown starts whatever the request's outcome; a failed request is
                    // only logged, so the button stays locked for the full minute.
                    time.start();
                    OkHttpManager.getInstance().getAsyn("https://app.example/appapi/register/sendMsg?mobile=" + bind_phone_input.getText().toString(), handler, WHAT_VERIFY_CODE);
                }
            }
        });

        bind_save_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If either the number check or the code check fails, a toast is shown and nothing
                // is sent.
                if (isInputCorrect()) {
                    Map<String, String> mp = new HashMap<>();
                    mp.put("uid", mSharedPreferences.getString("userid", ""));
                    mp.put("token", mSharedPreferences.getString("user_token", ""));
                    mp.put("mobile", bind_phone_input.getText().toString());
                    mp.put("verify_num", bind_captcha_input.getText().toString().trim());
                    OkHttpManager.getInstance().postAsyn("https://app.example/appapi/person/revisephone", mp, handler, WHAT_PHONE_BIND);
                }
            }
        });
    }

    /**
     * 判断新手机号的正确性
     */
    private boolean isPhoneCorrect() {
        boolean flag = false;
        String phone = bind_phone_input.getText().toString();
        // Only emptiness and a length of exactly 11 characters are checked; a 10-character entry,
        // for example, shows the input-error toast.
        if (phone.equals("")) {
            Toast.makeText(this, "请输入新的手机号", Toast.LENGTH_SHORT).show();
        } else if (phone.length() != 11) {
            Toast.makeText(this, "手机号输入错误", Toast.LENGTH_SHORT).show();
        } else {
            flag = true;
        }
        return flag;
    }

    /**
     * 判断输入的正确性
     */
    private boolean isInputCorrect() {
        boolean flag = false;
        if (!isPhoneCorrect()) {
            return flag;
        }
        if (bind_captcha_input.getText().toString().trim().equals("")) {
            Toast.makeText(this, "验证码不能为空", Toast.LENGTH_SHORT).show();
        } else if (!bind_captcha_input.getText().toString().trim().equals(verify_code)) {
            Toast.makeText(this, "验证码输入有误", Toast.LENGTH_SHORT).show();
        } else {
            flag = true;
        }
        return flag;
    }

    /**
     * 返回中间四位打码的绑定手机号
     */
    private String getCurrentBindPhone(String bind_phone) {
        // For example, an 11-character value abcdefghijk shows as abc****hijk. Shorter values are
        // shown unmasked, and characters past the eleventh are dropped.
        if (bind_phone.length() < 11) {
            return bind_phone;
        }
        return bind_phone.substring(0, 3) + "****" + bind_phone.substring(7, 11);
    }

    /**
     * Built with the activity on the main thread, so it handles messages there, where toasts and
     * views can be used; other what codes are ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case WHAT_VERIFY_CODE:
                    queryVerifyCodeResponse(msg.obj.toString());
                    break;
                case WHAT_PHONE_BIND:
                    bindPhoneResponse(msg.obj.toString());
                    break;
            }
        }
    };

    /**
     * 请求验证码返回
     */
    private void queryVerifyCodeResponse(String json) {
        // An empty string is OkHttpManager's signal for a failed request or a non-2xx response,
        // and it is only logged.
        if (!json.equals("")) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                // A reply without "status" throws JSONException, which is caught below; a status
                // other than success or fail is ignored.
                if (jsonObject.getString("status").equals("success")) {
                    JSONObject dataObject = jsonObject.getJSONObject("data");
                    verify_code = dataObject.getString("verify_num");
                } else if (jsonObject.getString("status").equals("fail")) {
                    Log.e(TAG, jsonObject.getString("data"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Log.e(TAG, "返回内容为空");
        }
    }

    /**
     * 绑定手机号返回
     */
    private void bindPhoneResponse(String json) {
        if (!json.equals("")) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                if (jsonObject.getString("status").equals("success")) {
                    Toast.makeText(this, "手机号绑定成功", Toast.LENGTH_SHORT).show();
                    // commit writes synchronously, so the stored number is updated before the
                    // screen closes.
                    mSharedPreferences.edit().putString("phone", bind_phone_input.getText().toString()).commit();
                    finish();
                } else if (jsonObject.getString("status").equals("fail")) {
                    Log.e(TAG, jsonObject.getString("data"));
                    Toast.makeText(this, "手机号绑定失败", Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Log.e(TAG, "返回内容为空");
        }
    }

    /**
     * 计时器
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {//计时完毕时触发
            bind_captcha_btn.setText("获取验证码");
            bind_captcha_btn.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {//计时过程显示
            // Set on every tick. The label shows whole seconds by integer division: 42,500 ms left
            // shows 42.
            bind_captcha_btn.setClickable(false);
            bind_captcha_btn.setText(millisUntilFinished / 1000 + "s后重新获取");
        }
    }
}
