/*
 * Lets a user change their password after a code is sent by text message to the phone number
 * stored in shared preferences. The code button starts a 60-second countdown and asks the server
 * to send the code; the server's reply stores the expected code in verify_code. On save,
 * isInputCorrect checks the typed code against that stored value and the two password fields. Only
 * then is the MD5 hash posted along with uid, mobile and token. Both replies come back through one
 * Handler, switched on the request's what value, and a successful change writes the hash into
 * preferences and closes the screen.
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
import com.tallarel.user.util.MD5;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyPasswordActivity extends BaseActivity {

    /**
     * Log tag used for failure and empty-reply messages from both requests.
     */
    private static final String TAG = ModifyPasswordActivity.class.getSimpleName();
    /**
     * Request codes passed to OkHttpManager and read back as msg.what in handler, so each reply
     * reaches its own parser.
     */
    private static final int WHAT_VERIFY_CODE = 0;
    private static final int WHAT_PASSWORD_MODIFY = 1;

    private LinearLayout modify_back;   //返回后退
    private TextView modify_bind_phone; //已绑定手机号
    private EditText modify_captcha_input;  //验证码
    private EditText modify_password_input;  //输入密码
    private EditText modify_password_input_again;  //再次输入密码
    private Button modify_captcha_btn;  //获取验证码按钮
    private TextView modify_save_btn;   //保存按钮

    /**
     * Read once when the activity object is built; phone, userid and user_token all come from this
     * store.
     */
    private SharedPreferences mSharedPreferences = MyContext.getInstance().getSharedPreferences();

    /**
     * Created in initData with a 60-second span, so it must exist before the code button can be
     * clicked.
     */
    private TimeCount time;
    /**
     * Stays null until a successful sendMsg reply arrives, so until then any typed code fails the
     * match in isInputCorrect.
     */
    private String verify_code; //系统发送过来的验证码
    /**
     * Kept in a field because the hash is only saved to preferences later, in
     * modifyPasswordResponse, once the server confirms the change.
     */
    private String new_password; //MD5加密后的新密码


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password_modify);

        // The views must be found before initData writes the masked phone and before initListener
        // attaches handlers to them.
        initView();
        initData();
        initListener();
    }

    /**
     * 初始化界面
     */
    private void initView() {
        modify_back = findViewById(R.id.modify_back);
        modify_bind_phone = findViewById(R.id.modify_bind_phone);
        modify_captcha_input = findViewById(R.id.modify_captcha_input);
        modify_password_input = findViewById(R.id.modify_password_input);
        modify_password_input_again = findViewById(R.id.modify_password_input_again);
        modify_captcha_btn = findViewById(R.id.modify_captcha_btn);
        modify_save_btn = findViewById(R.id.modify_save_btn);
    }

    private void initData() {
        time = new TimeCount(1000 * 60, 1000);
        // An empty stored phone passes through getCurrentBindPhone unchanged, since it is shorter
        // than 11 characters.
        modify_bind_phone.setText(getCurrentBindPhone(mSharedPreferences.getString("phone", "")));
    }

    /**
     * 设置监听事件
     */
    private void initListener() {
        modify_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        modify_captcha_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = mSharedPreferences.getString("phone", "");
                // With no stored phone, neither the countdown nor the request starts.
                if (!phone.equals("")) {
                    // The countdown starts before the request is sent, so the button is locked
                    // even if the request fails.
                    time.start();
                    OkHttpManager.getInstance().getAsyn("https://app.example/appapi/register/sendMsg?mobile=" + phone, handler, WHAT_VERIFY_CODE);
                }
            }
        });

        modify_save_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String passOnce = modify_password_input.getText().toString().trim();
                String passTwice = modify_password_input_again.getText().toString().trim();

                // Nothing is sent unless every check passes; the failing check shows its own
                // toast.
                if (isInputCorrect(passOnce, passTwice)) {

                    try {
                        Map<String, String> mp = new HashMap<>();
                        mp.put("uid", mSharedPreferences.getString("userid", ""));
                        mp.put("mobile", mSharedPreferences.getString("phone", ""));
                        // new_password is set before the request goes out so that the reply
                        // handler saves this same hash.
                        new_password = MD5.getMD5(passOnce);
                        mp.put("password", new_password);
                        mp.put("token", mSharedPreferences.getString("user_token", ""));
                        mp.put("verify_num", modify_captcha_input.getText().toString().trim());
                        // The hash is sent as the password value, and the typed code is sent again
                        // as verify_num.
                        OkHttpManager.getInstance().postAsyn("https://app.example/appapi/person/revisepassword", mp, handler, WHAT_PASSWORD_MODIFY);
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
     * 判断输入的正确性
     */
    private boolean isInputCorrect(String passOnce, String passTwice) {
        // Checks run in order and stop at the first failure, so only one message is shown: code
        // empty, code mismatch, password empty, under 6 characters, confirmation empty, then the
        // two entries differ.
        boolean flag = false;
        if (modify_captcha_input.getText().toString().trim().equals("")) {
            Toast.makeText(this, "验证码不能为空", Toast.LENGTH_SHORT).show();
        } else if (!modify_captcha_input.getText().toString().trim().equals(verify_code)) {
            Toast.makeText(this, "验证码输入有误", Toast.LENGTH_SHORT).show();
        } else if (passOnce.equals("")) {
            Toast.makeText(this, "请输入新的密码", Toast.LENGTH_SHORT).show();
        } else if (passOnce.length() < 6) {
            Toast.makeText(this, "密码的位数不能少于6位", Toast.LENGTH_SHORT).show();
        } else if (passTwice.equals("")) {
            Toast.makeText(this, "请再次输入新的密码", Toast.LENGTH_SHORT).show();
        } else if (!passOnce.equals(passTwice)) {
            Toast.makeText(this, "请核对两次输入的密码", Toast.LENGTH_SHORT).show();
        } else {
            flag = true;
        }
        return flag;
    }

    /**
     * 返回中间四位打码的绑定手机号
     */
    private String getCurrentBindPhone(String bind_phone) {
        // Strings under 11 characters are returned as they are. Otherwise the first 11 characters
        // are used, keeping indices 0-2 and 7-10, so "12345678901" becomes "123****8901" and
        // anything past index 10 is dropped.
        if (bind_phone.length() < 11) {
            return bind_phone;
        }
        return bind_phone.substring(0, 3) + "****" + bind_phone.substring(7, 11);
    }

    /**
     * Built when the activity is constructed, so it uses the main thread's looper and the reply
     * parsers can touch views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case WHAT_VERIFY_CODE:
                    // The reply body arrives as msg.obj; its string form is parsed as JSON.
                    queryVerifyCodeResponse(msg.obj.toString());
                    break;
                case WHAT_PASSWORD_MODIFY:
                    modifyPasswordResponse(msg.obj.toString());
                    break;
            }
        }
    };

    /**
     * 请求验证码返回
     */
    private void queryVerifyCodeResponse(String json) {
        // The code is stored only on status "success"; a "fail" status logs the server's data
        // field, and any other status is ignored.
        if (!json.equals("")) {
            try {
                JSONObject jsonObject = new JSONObject(json);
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
     * 修改密码返回
     */
    private void modifyPasswordResponse(String json) {
        if (!json.equals("")) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                // Only "success" saves the new hash and closes the screen; "fail" is only logged,
                // so the user gets no on-screen message.
                if (jsonObject.getString("status").equals("success")) {
                    Toast.makeText(this, "密码修改成功", Toast.LENGTH_SHORT).show();
                    mSharedPreferences.edit().putString("password", new_password).commit();
                    finish();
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
     * 计时器
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {//计时完毕时触发
            modify_captcha_btn.setText("获取验证码");
            modify_captcha_btn.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {//计时过程显示
            modify_captcha_btn.setClickable(false);
            // Integer division floors the remaining time, so 59,400 ms left shows as 59 seconds.
            modify_captcha_btn.setText(millisUntilFinished / 1000 + "s后重新获取");
        }
    }
}
