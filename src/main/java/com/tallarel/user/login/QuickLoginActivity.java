/*
 * Handles login by SMS code. Tapping the code button starts a 60-second countdown that disables it
 * and requests a code for the phone. The verify_num from the reply is kept in verify_code. The
 * login button posts the phone and the entered code only after the entry matches that stored
 * value. One handler routes both replies by message what: WHAT_VERIFY_CODE goes to
 * queryVerifyCodeResponse and WHAT_QUICK_LOGIN goes to quickLoginResponse. On success the ids and
 * tokens are saved as in password login, without a password, and the user goes to city selection
 * or MainActivity.
 */
package com.tallarel.user.login;

import android.content.Intent;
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
import android.widget.Toast;

import com.tallarel.user.R;
import com.tallarel.user.home.city.CityActivity;
import com.tallarel.user.main.BaseActivity;
import com.tallarel.user.main.MainActivity;
import com.tallarel.user.main.MyContext;
import com.tallarel.user.okhttp.OkHttpManager;
import com.tallarel.user.util.rorate.RotateLoadingPopWin;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class QuickLoginActivity extends BaseActivity {
    private static final String TAG = QuickLoginActivity.class.getSimpleName();
    private LinearLayout quick_back, quick_login_layout;
    private EditText quick_phone_input, quick_captcha_input;
    private Button quick_captcha_btn, quick_login_btn;
    /**
     * verify_code stays null until a code reply succeeds, so before that isInputCorrect rejects
     * every non-empty entry, because equals(null) is false.
     */
    private String verify_code, login_phone, user_id, user_token;
    private RotateLoadingPopWin loading_progress;
    private TimeCount time;
    private SharedPreferences mSharedPreferences = MyContext.getInstance().getSharedPreferences();
    /**
     * Both requests post to the same mHandler, and only these what values tell their replies
     * apart.
     */
    private static final int WHAT_VERIFY_CODE = 0, WHAT_QUICK_LOGIN = 1;
    private Handler mHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quick_login);
        // The handler is assigned before initListener, so every click listener finds it set when
        // it posts a request.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case WHAT_VERIFY_CODE:
                        queryVerifyCodeResponse(msg.obj.toString());
                        break;
                    case WHAT_QUICK_LOGIN:
                        quickLoginResponse(msg.obj.toString());
                        break;
                }
            }
        };
        initView();
        initData();
        initListener();
    }

    private void initView() {
        quick_login_layout = (LinearLayout) findViewById(R.id.quick_login_layout);
        quick_back = (LinearLayout) findViewById(R.id.quick_back);
        quick_phone_input = (EditText) findViewById(R.id.quick_phone_input);
        quick_captcha_input = (EditText) findViewById(R.id.quick_captcha_input);
        quick_captcha_btn = (Button) findViewById(R.id.quick_captcha_btn);
        quick_login_btn = (Button) findViewById(R.id.quick_login_btn);
    }

    private void initData() {
        // This is 60000 ms in total with a tick every 1000 ms. onTick shows whole seconds left by
        // integer division, so 42500 ms remaining displays as 42.
        time = new TimeCount(60000, 1000);
        quick_phone_input.setText(mSharedPreferences.getString("phone", ""));
    }

    private void initListener() {
        quick_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        quick_captcha_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (quick_phone_input.getText().toString().trim().equals("")) {
                    Toast.makeText(QuickLoginActivity.this, "手机号不能为空", Toast.LENGTH_SHORT).show();
                    // Calling onFinish directly only restores the button label and re-enables it;
                    // it does not start or cancel the countdown.
                    time.onFinish();
                } else if (quick_phone_input.getText().toString().trim().length() != 11) {
                    Toast.makeText(QuickLoginActivity.this, "手机号不正确", Toast.LENGTH_SHORT).show();
                    time.onFinish();
                } else {
                    // The countdown starts as the request is sent, whatever the reply turns out to
                    // be.
                    time.start();
                    // The trimmed phone is appended as the mobile query parameter of a GET
                    // request.
                    OkHttpManager.getInstance().getAsyn("https://app.example/appapi/register/sendMsg?mobile=" + quick_phone_input.getText().toString().trim(), mHandler, WHAT_VERIFY_CODE);
                }
            }
        });
        quick_login_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request is sent only when isInputCorrect passes, which includes the entered
                // code matching the stored verify_code.
                if (isInputCorrect()) {
                    Map<String, String> quick_data = new HashMap<>();
                    quick_data.put("mobile", quick_phone_input.getText().toString().trim());
                    quick_data.put("verify_num", quick_captcha_input.getText().toString().trim());
                    OkHttpManager.getInstance().postAsyn("https://app.example/appapi/login/do_fast_login", quick_data, mHandler, WHAT_QUICK_LOGIN);
                    // quickLoginResponse dismisses this popup after a reply parses.
                    loading_progress = new RotateLoadingPopWin(QuickLoginActivity.this, quick_login_layout);
                }
            }
        });
    }

    /**
     * Locks the code button during the countdown. As an inner class it reaches quick_captcha_btn
     * directly. onTick disables the button and shows the remaining seconds, and onFinish restores
     * the label and makes the button clickable again.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            quick_captcha_btn.setText("获取验证码");
            quick_captcha_btn.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            quick_captcha_btn.setClickable(false);
            quick_captcha_btn.setText(millisUntilFinished / 1000 + "s后重新获取");
        }
    }

    /**
     * Checks run in order and only the first failure shows a toast. For example, phone
     * "13800000000" with entered code "1234" and stored verify_code "5678" fails the last check,
     * shows the mismatch toast and returns false.
     */
    private boolean isInputCorrect() {
        if (quick_phone_input.getText().toString().trim().equals("")) {
            Toast.makeText(QuickLoginActivity.this, "手机号不能为空", Toast.LENGTH_SHORT).show();
        } else if (quick_phone_input.getText().toString().trim().length() != 11) {
            Toast.makeText(QuickLoginActivity.this, "手机号不正确", Toast.LENGTH_SHORT).show();
        } else if (quick_captcha_input.getText().toString().trim().equals("")) {
            Toast.makeText(QuickLoginActivity.this, "验证码不能为空", Toast.LENGTH_SHORT).show();
        } else if (!quick_captcha_input.getText().toString().trim().equals(verify_code)) {
            Toast.makeText(QuickLoginActivity.this, "验证码输入有误", Toast.LENGTH_SHORT).show();
        } else {
            return true;
        }
        return false;
    }

    /**
     * On success only data.verify_num is kept, in verify_code. A fail reply logs data, an empty
     * reply is logged, and a JSONException is printed, leaving verify_code unchanged in all three
     * cases.
     */
    private void queryVerifyCodeResponse(String response) {
        if (!response.equals("")) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.getString("status").equals("success")) {
                    JSONObject data = jsonObject.getJSONObject("data");
                    verify_code = data.getString("verify_num");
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
     * Follows the same reply format as the password login. The popup is dismissed inside the try,
     * after the status branches, so it closes only when the JSON parses; an empty reply or a parse
     * error leaves it showing.
     */
    private void quickLoginResponse(String response) {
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
                    // Only codes 421 and 410 produce toasts, and any other fail code passes
                    // silently.
                    if (jsonObject.getString("data").equals("421")) {
                        Toast.makeText(QuickLoginActivity.this, "该手机号已注册", Toast.LENGTH_SHORT).show();
                    }
                    if (jsonObject.getString("data").equals("410")) {
                        Toast.makeText(QuickLoginActivity.this, "网络信号较弱，请检查", Toast.LENGTH_SHORT).show();
                    }
                }
                loading_progress.dismiss();
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {
            Log.e(TAG, "返回内容为空");
        }
    }

    /*保存登录信息并跳转到下一个页面*/
    private void saveLoginAndContinue(String token) {
        // This matches the password login's save except that no "password" key is written, so any
        // value stored earlier under that key is left as it was. As there, islogin is set and
        // MainActivity opened only when a city is already saved; otherwise CityActivity opens.
        SharedPreferences.Editor edit = mSharedPreferences.edit();
        edit.putString("userid", user_id);
        edit.putString("phone", login_phone);
        edit.putString("chat_token", token);
        edit.putString("user_token", user_token);
        if (mSharedPreferences.getString("city", "").equals("")) {
            Intent intent = new Intent(this, CityActivity.class);
            intent.putExtra("source", "source");
            startActivity(intent);
        } else {
            edit.putString("islogin", "logining");
            startActivity(new Intent(QuickLoginActivity.this, MainActivity.class));
        }
        edit.commit();
        finish();
    }
}
