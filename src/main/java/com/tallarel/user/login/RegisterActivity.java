/*
 * Runs the phone-number sign-up screen. The captcha button checks the number, starts a 60-second
 * countdown and requests a verification code. The sure button checks every field, then posts the
 * mobile, the MD5-hashed password and the typed code. Each request carries mHandler and its own
 * what code, and handleMessage sends the reply to queryVerifyCodeResponse or registerResponse. The
 * code from the first reply is kept in verify_code, which isInputCorrect compares against the
 * typed code, so a code must arrive before registration can pass. A successful registration writes
 * the returned ids and tokens to shared preferences, then opens city selection or the main screen.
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

public class RegisterActivity extends BaseActivity {
    private static final String TAG = RegisterActivity.class.getSimpleName();
    /**
     * The what codes tie each request to its reply handler, and they must differ so handleMessage
     * can tell the two replies apart.
     */
    private static final int WHAT_VERIFY_CODE = 0;
    private static final int WHAT_REGISTER = 1;
    private LinearLayout register_back;
    private EditText register_phone_input; //输入的手机号
    private EditText register_password_input; //输入的密码
    private EditText register_captcha_input; //输入的验证码
    private Button register_captcha_btn; //获取验证码的Button
    /**
     * Created in initData and used by the captcha listener to lock the button for a minute.
     */
    private TimeCount time; //记时器
    private Button register_sure_btn; //注册的Button
    private RotateLoadingPopWin loading_progress; //旋转的进度条
    private LinearLayout register_main_layout; //旋转进度条的父布局
    /**
     * Stays null until a success reply to the code request arrives, and while it is null,
     * isInputCorrect cannot pass because no typed text equals null.
     */
    private String verify_code; //验证码
    private String login_phone; //手机号
    /**
     * Filled in when the registration is sent, but written to preferences only after a success
     * reply.
     */
    private String login_password; //MD5加密后的密码
    private String user_id; //用户ID
    private String user_token; //登录的Token
    /**
     * Taken from MyContext when the field is initialised; it is read for "city" and written in
     * saveLoginAndContinue.
     */
    private SharedPreferences mSharedPreferences = MyContext.getInstance().getSharedPreferences();
    private Handler mHandler;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        // Built on the thread running onCreate, before initListener hands it to requests; msg.obj
        // is turned into a string, so each reply message must carry a non-null obj.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what)
                {
                    case WHAT_VERIFY_CODE:
                        queryVerifyCodeResponse(msg.obj.toString());
                        break;
                    case WHAT_REGISTER:
                        registerResponse(msg.obj.toString());
                        break;
                }
            }
        };
        // Views must be found before listeners attach to them, and initData must create the timer
        // before the captcha click can start it.
        initView();
        initData();
        initListener();
    }

    private void initView() {
        //找View
        register_main_layout = (LinearLayout) findViewById(R.id.register_main_layout);
        register_back = (LinearLayout) findViewById(R.id.register_back);
        register_phone_input = (EditText) findViewById(R.id.register_phone_input);
        register_captcha_input = (EditText) findViewById(R.id.register_captcha_input);
        register_password_input = (EditText) findViewById(R.id.register_password_input);
        register_captcha_btn = (Button) findViewById(R.id.register_captcha_btn);
        register_sure_btn = (Button) findViewById(R.id.register_sure_btn);
    }

    private void initData() {
        // 60000 ms in total with a tick every 1000 ms; each tick shows millisUntilFinished/1000
        // whole seconds.
        time = new TimeCount(60000, 1000);
    }

    private void initListener() {
        //返回键
        register_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //获取验证码
        register_captcha_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calling onFinish directly only restores the button text and makes it clickable;
                // it does not cancel a countdown that is already running.
                if (register_phone_input.getText().toString().trim().equals("")) {
                    Toast.makeText(RegisterActivity.this, "手机号不能为空", Toast.LENGTH_SHORT).show();
                    time.onFinish();
                } else {
                    // The trimmed number must be exactly 11 characters, so a 10- or 12-character
                    // entry is refused here.
                    if (register_phone_input.getText().toString().trim().length() != 11){
                        Toast.makeText(RegisterActivity.this, "手机号不正确", Toast.LENGTH_SHORT).show();
                        time.onFinish();
                    }else {
                        // The countdown starts before the request is sent, so the button stays
                        // locked for the full minute whatever the reply is.
                        time.start();
                        // The trimmed number is URI-encoded into the query, and WHAT_VERIFY_CODE
                        // routes the reply to queryVerifyCodeResponse.
                        OkHttpManager.getInstance().getAsyn("https://app.backend.example/appapi/register/sendMsg?mobile=" + Uri.encode(register_phone_input.getText().toString().trim()),mHandler,WHAT_VERIFY_CODE);
                    }
                }
            }
        });
        //注册
        register_sure_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isInputCorrect()) { //验证用户的输入是否正确
                    try {
                        Map<String, String> params = new HashMap<>();
                        // The password is trimmed first, so leading and trailing spaces never
                        // reach the hash.
                        String password = register_password_input.getText().toString().trim(); //密码进行MD5加密
                        params.put("mobile", register_phone_input.getText().toString().trim());
                        // The hash is kept in the field so that saveLoginAndContinue can store it
                        // after the server accepts the registration.
                        login_password = MD5.getMD5(password);
                        params.put("password", login_password);
                        params.put("verify_num", register_captcha_input.getText().toString().trim());
                        OkHttpManager.getInstance().postAsyn("https://app.backend.example/appapi/register/register_customer", params,mHandler,WHAT_REGISTER);
                        // The loading popup appears only after the request is queued, and
                        // registerResponse dismisses it.
                        loading_progress = new RotateLoadingPopWin(RegisterActivity.this, register_main_layout); //添加进度条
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
     * 验证用户的输入是否正确
     */
    private boolean isInputCorrect() {
        // Rules are checked in a fixed order, and only the first failing one shows a toast; the
        // result is true only when every rule passes.
        boolean isRight = false;
        if (register_phone_input.getText().toString().trim().equals("")) {
            Toast.makeText(RegisterActivity.this, "手机号不能为空", Toast.LENGTH_SHORT).show();
        } else {
            if (register_phone_input.getText().toString().trim().length() != 11){
                Toast.makeText(RegisterActivity.this, "手机号不正确", Toast.LENGTH_SHORT).show();
            } else {
                if (register_captcha_input.getText().toString().trim().equals("")){
                    Toast.makeText(RegisterActivity.this, "验证码不能为空", Toast.LENGTH_SHORT).show();
                }else {

                    if (register_password_input.getText().toString().trim().equals("")){
                        Toast.makeText(RegisterActivity.this, "密码不能为空", Toast.LENGTH_SHORT).show();
                    }else {
                        if (register_password_input.length() < 6){
                            Toast.makeText(this,"密码的位数不能少于6位",Toast.LENGTH_SHORT).show();
                        }else {
                            // The typed code must match the one returned by the server's code
                            // request.
                            if (!register_captcha_input.getText().toString().trim().equals(verify_code)){
                                Toast.makeText(this,"验证码输入有误",Toast.LENGTH_SHORT).show();
                            }else {
                                isRight = true;
                            }
                        }
                    }
                }
            }
        }
        return isRight;
    }

    /**
     * 验证码Json数据的解析
     * @param response 网络返回的Json数据
     */
    private void queryVerifyCodeResponse(String response) {
        // An empty reply is only logged; a missing key makes getString throw, which the catch
        // below absorbs.
        if (!response.equals("")){
            try {
                JSONObject result = new JSONObject(response);
                if (result.getString("status").equals("success")){
                    // The code is nested as data.verify_num. A status other than success or fail
                    // is ignored.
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
     * 注册Json数据的解析
     * @param response 网络返回的Json数据
     */
    private void registerResponse(String response) {
        if (!response.equals("")){
            try {
                // On success, data must hold uid, mobile, token and chat_token, or a JSONException
                // skips the save.
                JSONObject registerResult = new JSONObject(response);
                if(registerResult.getString("status").equals("success")){
                    JSONObject result = registerResult.getJSONObject("data");
                    user_id = result.getString("uid");
                    login_phone = result.getString("mobile");
                    user_token = result.getString("token");
                    // The chat token is passed straight through instead of being kept in a field.
                    saveLoginAndContinue(result.getString("chat_token"));
                }else if (registerResult.getString("status").equals("fail")){
                    // Only the data values 421 and 410 produce a toast; any other fail value gives
                    // no message.
                    if (registerResult.getString("data").equals("421")) {
                        Toast.makeText(this,"该手机号已注册",Toast.LENGTH_SHORT).show();
                    }
                    if (registerResult.getString("data").equals("410")){
                        Toast.makeText(this,"网络信号较弱，请检查",Toast.LENGTH_SHORT).show();
                    }
                }

                // This runs after every status branch, but a JSONException thrown earlier jumps
                // past it.
                loading_progress.dismiss();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else {
            Log.e(TAG,"返回内容为空");
        }
    }

    /**
     * 将用户的信息存入本地
     * @param chatToken 聊天的token
     */
    private void saveLoginAndContinue(String chatToken) {
        // Values are staged in one editor and committed together after the next screen is chosen.
        SharedPreferences.Editor mEditor = mSharedPreferences.edit();
        mEditor.putString("userid",user_id);
        mEditor.putString("phone",login_phone);
        mEditor.putString("password",login_password);
        mEditor.putString("chat_token",chatToken);
        mEditor.putString("user_token",user_token);
        // With no saved city, the user goes to CityActivity with a "source" extra; "islogin" is
        // set only when a city already exists.
        if (mSharedPreferences.getString("city","").equals("")){ //尚未选择城市
            Intent intent = new Intent(RegisterActivity.this, CityActivity.class);
            intent.putExtra("source","source");
            startActivity(intent);
        }else {
            mEditor.putString("islogin","logining");
            startActivity(new Intent(this,MainActivity.class));
        }
        // commit writes synchronously inside this call, before the started activity runs on the
        // main thread, so that screen reads the saved values.
        mEditor.commit();
        finish();
    }

    /**
     * 计时器
     */
   class TimeCount extends CountDownTimer{
       public TimeCount(long millisInFuture, long countDownInterval) {
           super(millisInFuture, countDownInterval);
       }

       @Override
       public void onFinish() {
           register_captcha_btn.setText("获取验证码");
           register_captcha_btn.setClickable(true);
       }

       @Override
       public void onTick(long millisUntilFinished) {
           register_captcha_btn.setClickable(false);
           // For example, 45300 ms remaining shows "45s后重新获取".
           register_captcha_btn.setText((millisUntilFinished/1000)+"s后重新获取");
       }
   }
}
