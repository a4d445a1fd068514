/*
 * Runs the password-reset screen, with the phone field optionally prefilled from the launching
 * intent under KEY_BIND_PHONE. The captcha button checks the number, starts a 60-second countdown
 * and requests a code, whose reply reaches mHandler under WHAT_VERIFY_CODE and sets verify_code.
 * The save button checks the phone, the code and two matching passwords, then posts the mobile,
 * the MD5-hashed new password and the code. That reply comes back under WHAT_PASSWORD_RESET and
 * either closes the screen or reports an unregistered number.
 */
package com.tallarel.user.login;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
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

public class ResetPasswordActivity extends BaseActivity {
    private static final String TAG = ResetPasswordActivity.class.getSimpleName();
    private LinearLayout reset_back;
    private EditText reset_phone_input;
    private EditText reset_captcha_input;
    private EditText reset_password_input;
    private EditText reset_password_input_again;
    private Button reset_captcha_btn;
    private Button reset_save_btn;
    private TimeCount time; //计时器
    private String verify_code; //验证码
    private SharedPreferences mSharedPreferences = MyContext.getInstance().getSharedPreferences();//本地存储
    /**
     * Each request is paired with its reply branch in mHandler by these what codes, which must
     * differ.
     */
    private static final int WHAT_VERIFY_CODE = 0;
    private static final int WHAT_PASSWORD_RESET = 1;
    /**
     * The intent extra read in initData; it is public so callers can set the number before
     * launching this screen.
     */
    public static final String KEY_BIND_PHONE = "phone";
    private Intent intent;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password_reset);
        // Stored before initData, which reads the phone extra from it.
        intent = getIntent();
        initView();
        initData();
        initListener();
    }

    private void initView() {
        //找View
        reset_back = (LinearLayout) findViewById(R.id.reset_back);
        reset_phone_input = (EditText) findViewById(R.id.reset_phone_input);
        reset_captcha_input = (EditText) findViewById(R.id.reset_captcha_input);
        reset_password_input = (EditText) findViewById(R.id.reset_password_input);
        reset_password_input_again = (EditText) findViewById(R.id.reset_password_input_again);
        reset_captcha_btn = (Button) findViewById(R.id.reset_captcha_btn);
        reset_save_btn = (Button) findViewById(R.id.reset_save_btn);
    }

    private void initData() {
        // 60000 ms with 1000 ms ticks, shown on the button as whole seconds left.
        time = new TimeCount(60000, 1000);
        if (intent != null){
            String phoneNum = intent.getStringExtra(KEY_BIND_PHONE);
            reset_phone_input.setText(phoneNum);
        }
    }

    private void initListener() {
        reset_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        reset_captcha_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The number is used untrimmed here, and only entries shorter than 11 characters
                // are refused, so a 12-character entry passes.
                if (reset_phone_input.getText().toString().equals("")){
                    Toast.makeText(ResetPasswordActivity.this,"请输入手机号",Toast.LENGTH_SHORT).show();
                }else {
                    if (reset_phone_input.getText().toString().length() < 11){
                        Toast.makeText(ResetPasswordActivity.this,"手机号输入错误",Toast.LENGTH_SHORT).show();
                    }else {
                        // The countdown starts before the request, so the button stays locked for
                        // the minute whatever the reply is.
                        time.start();
                        // WHAT_VERIFY_CODE routes the reply to queryVerifyCodeResponse, which
                        // fills verify_code.
                        OkHttpManager.getInstance().getAsyn("https://app.backend.example/appapi/register/sendMsg?mobile=" + Uri.encode(reset_phone_input.getText().toString()),mHandler,WHAT_VERIFY_CODE);
                    }
                }

            }
        });

        reset_save_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both entries are trimmed before they are checked and compared, so "abc123" and
                // "abc123 " count as equal.
                String passwordOnce = reset_password_input.getText().toString().trim();
                String passwordTwice = reset_password_input_again.getText().toString().trim();
                if (isInputCorrect(passwordOnce,passwordTwice)){
                    try {
                        Map<String,String> params = new HashMap<String, String>();
                        // The mobile is sent untrimmed, while the code is trimmed.
                        params.put("mobile",reset_phone_input.getText().toString());
                        // The hash is taken from the trimmed first entry, which isInputCorrect has
                        // already matched to the second.
                        params.put("password", MD5.getMD5(passwordOnce));
                        params.put("verify_num", reset_captcha_input.getText().toString().trim());
                        OkHttpManager.getInstance().postAsyn("https://app.backend.example/appapi/person/revisepassword_home",params,mHandler,WHAT_PASSWORD_RESET);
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
     * Rules are checked in a fixed order, and only the first failing one shows a toast; the result
     * is true only when all pass.
     */
    private boolean isInputCorrect(String passwordOnce, String passwordTwice) {
        boolean isRight = false;
        if (reset_phone_input.getText().toString().equals("")){
            Toast.makeText(this,"请输入手机号",Toast.LENGTH_SHORT).show();
        }else {
            if (reset_phone_input.getText().toString().length() < 11){
                Toast.makeText(this,"手机号输入错误",Toast.LENGTH_SHORT).show();
            }else {
               if (reset_captcha_input.getText().toString().trim().equals("")){
                   Toast.makeText(this,"验证码不能为空",Toast.LENGTH_SHORT).show();
               }else {
                   // verify_code stays null until a code reply arrives, and while it is null this
                   // check always fails.
                   if (!reset_captcha_input.getText().toString().trim().equals(verify_code)){
                       Toast.makeText(this,"验证码输入有误",Toast.LENGTH_SHORT).show();
                   }else {
                       if (passwordOnce.equals("")){
                           Toast.makeText(this,"请输入新的密码",Toast.LENGTH_SHORT).show();
                       }else {
                           if (passwordOnce.length() < 6){
                               Toast.makeText(this,"密码的位数不能少于6位",Toast.LENGTH_SHORT).show();
                           }else {
                               if (passwordTwice.equals("")){
                                   Toast.makeText(this,"请再次输入新的密码",Toast.LENGTH_SHORT).show();
                               }else {
                                  if (!passwordOnce.equals(passwordTwice)){
                                      Toast.makeText(this,"请核对两次输入的密码",Toast.LENGTH_SHORT).show();
                                  }else {
                                      isRight = true;
                                  }
                               }
                           }
                       }
                   }
               }
            }
        }
        return isRight;
    }

    /**
     * 处理已绑定的手机号，使其中间4位显示为*号
     * @param contentPhone  未处理过的手机号
     * @return 经过处理后的手机号
     */
    private String getCurrentBindPhone(String contentPhone) {
        // Keeps characters 0–2 and 7–10 and masks the four between, so "abcdefghijk" becomes
        // "abc****hijk"; an input shorter than 11 characters makes substring throw.
        return contentPhone.substring(0,3)+"****"+contentPhone.substring(7,11);
    }

    /**
     * Created as a field initialiser, so it exists before initListener passes it to requests;
     * msg.obj must not be null.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case WHAT_VERIFY_CODE:
                    queryVerifyCodeResponse(msg.obj.toString());
                    break;
                case WHAT_PASSWORD_RESET:
                    resetPasswordResponse(msg.obj.toString());
                    break;
            }

        }
    };

    /**
     * 验证码Json数据的解析
     * @param response 网络返回的Json数据
     */
    private void queryVerifyCodeResponse(String response) {
        // An empty reply is only logged; a missing key makes getString throw, which the catch
        // absorbs.
        if (!response.equals("")){
            try {
                JSONObject result = new JSONObject(response);
                if (result.getString("status").equals("success")){
                    // The code is nested as data.verify_num. A status other than success or fail
                    // changes nothing.
                    verify_code = result.getJSONObject("data").getString("verify_num");
                }else if (result.getString("status").equals("fail")){
                    Log.e(TAG,result.getString("data"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else {
            Log.e(TAG,"返回内容为空");
        }
    }

    /**
     * 重置密码Json数据的解析
     * @param response 网络返回的Json数据
     */
    private void resetPasswordResponse(String response) {
        if (!response.equals("")){
            try {
                JSONObject result = new JSONObject(response);
                if (result.getString("status").equals("success")){
                    // Success shows the toast and closes the screen, returning to whatever
                    // launched it.
                    Toast.makeText(this,"密码重置成功,请重新登录",Toast.LENGTH_SHORT).show();
                    finish();
                }else if (result.getString("status").equals("fail")) {
                    // Only the data value 402 produces a toast; any other fail value gives no
                    // message.
                    if (result.getString("data").equals("402")) {
                        Toast.makeText(this,"该手机号未注册，请先注册",Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else {
            Log.e(TAG,"返回内容为空");
        }
    }

    /**
     * 计时器
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            reset_captcha_btn.setText("获取验证码");
            reset_captcha_btn.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            reset_captcha_btn.setClickable(false);
            // For example, 45300 ms remaining shows "45s后重新获取".
            reset_captcha_btn.setText((millisUntilFinished/1000)+"s后重新获取");
        }
    }
}
