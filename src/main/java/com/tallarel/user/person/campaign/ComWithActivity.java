/*
 * Lets the user withdraw commission to a bound bank card. Each time the screen comes to the front,
 * it posts the stored uid and token to the card/cash endpoint. The reply fills in a masked card
 * number and the commission balance, or, if no card is bound, shows a dialog that either opens the
 * card screen or closes this one. The confirm button first runs isInputCorrect, which checks the
 * amount against that balance and the typed password against the stored hash, and then posts the
 * withdrawal. Both replies come back through the handler, which routes them to their parsers by
 * message code.
 */
package com.tallarel.user.person.campaign;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tallarel.user.R;
import com.tallarel.user.main.BaseActivity;
import com.tallarel.user.main.MyContext;
import com.tallarel.user.okhttp.OkHttpManager;
import com.tallarel.user.person.setting.CreditInfoActivity;
import com.tallarel.user.util.MD5;
import com.tallarel.user.util.dialog.Dialog;
import com.tallarel.user.util.dialog.iDialogCancelListener;
import com.tallarel.user.util.dialog.iDialogConfirmListener;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ComWithActivity extends BaseActivity {
    private static final String TAG = ComWithActivity.class.getSimpleName();
    
    /**
     * Message codes that tell the handler which request a reply belongs to; each postAsyn call
     * passes one of them.
     */
    private static final int WHAT_CREDIT_COM = 0;
    private static final int WHAT_COM_WITH = 1;

    private SharedPreferences sharedPreferences = MyContext.getInstance().getSharedPreferences();
    private String user_id;
    /**
     * Holds the balance from the last server reply and is the upper bound for the amount check.
     * Until the first reply arrives it stays "0", so every amount is rejected.
     */
    private String commission_cash = "0";

    private TextView com_with_money;
    private TextView com_with_bind_credit;
    private EditText com_with_money_input;
    private EditText com_with_password_input;
    private LinearLayout com_with_back;
    private TextView com_with_sure;


    /**
     * Runs after onCreate and again whenever the screen returns to the front, for example when the
     * add-card screen closes, so a newly bound card and the current balance are reloaded.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (com_with_bind_credit != null) {
            Map<String, String> mp = new HashMap<>();
            mp.put("uid", sharedPreferences.getString("userid", ""));
            mp.put("token", sharedPreferences.getString("user_token", ""));
            OkHttpManager.getInstance().postAsyn("https://app.example/appapi/card/cash", mp, handler, WHAT_CREDIT_COM);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_com_with);

        initView();

        initData();

        initListener();
    }

    private void initView() {
        com_with_back = (LinearLayout) findViewById(R.id.com_with_back);
        com_with_sure = (TextView) findViewById(R.id.com_with_sure);
        com_with_bind_credit = (TextView) findViewById(R.id.com_with_bind_credit);
        com_with_money = (TextView) findViewById(R.id.com_with_money);
        com_with_money_input = (EditText) findViewById(R.id.com_with_money_input);
        com_with_password_input = (EditText) findViewById(R.id.com_with_password_input);
    }

    private void initData() {
    }

    private void initListener() {
        /**
         * 返回
         */
        com_with_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        /**
         * 确定提现
         */
        com_with_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request is sent only if every check passes; isInputCorrect shows its own
                // toast when a check fails.
                if (isInputCorrect()) {
                    Map<String, String> mp = new HashMap<>();
                    mp.put("uid", sharedPreferences.getString("userid", ""));
                    mp.put("token", sharedPreferences.getString("user_token", ""));
                    mp.put("money", com_with_money_input.getText().toString());
                    // Sends the stored password hash, not the typed text; isInputCorrect has just
                    // confirmed that the MD5 of the typed password equals this stored value.
                    mp.put("password", sharedPreferences.getString("password", ""));
                    mp.put("status_way", "佣金提现");
                    OkHttpManager.getInstance().postAsyn("https://app.example/appapi/card/card_money", mp, handler, WHAT_COM_WITH);
                }
            }
        });
    }

    /**
     * The handler is created with the activity on the main thread, so the parsers run there and
     * can update views directly; codes other than the two known ones are ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case WHAT_CREDIT_COM:
                    loadCreditAndComResponse(msg.obj.toString());
                    break;
                case WHAT_COM_WITH:
                    comWithResponse(msg.obj.toString());
                    break;
            }
        }
    };




    /**
     * 加载绑定的银行卡号以及佣金信息
     * @param response
     */
    private void loadCreditAndComResponse(String response) {
        if (!response.equals("")) {
            try {
                JSONObject object = new JSONObject(response);
                if (object.getString("status").equals("success")) {
                    JSONObject data = object.getJSONObject("data");

                    String credit_number = data.getString("card_no");
                    // Masks all but the last four characters, so "6222021234567890" (16
                    // characters) becomes "****  ****  ****  7890". Shorter numbers are shown as
                    // they are, because getBindCreditNumber needs at least four characters.
                    if (credit_number.length() >= 4) {
                        com_with_bind_credit.setText(getBindCreditNumber(credit_number, credit_number.length()));
                    } else {
                        com_with_bind_credit.setText(credit_number+"");
                    }

                    commission_cash = data.getString("commission");

                    com_with_money.setText(commission_cash);

                } else if (object.getString("status").equals("fail")) {
                    // 当前并无任何银行卡
                    Dialog.showDialog(this, "当前并无绑定的银行卡，请前往添加", new onDialogCancel(), new OnDialogConfirm());
                }
            } catch (JSONException e) {
                // Parsing stops at the first missing key, and anything not yet assigned keeps its
                // previous value, including commission_cash.
                e.printStackTrace();
            }
        } else {
            Log.e(TAG, "返回内容为空");
        }
    }

    /**
     * 提取佣金返回结果
     *
     * @param response
     */
    private void comWithResponse(String response) {
        if (!response.equals("")) {
            try {
                JSONObject object = new JSONObject(response);
                // The screen closes only on success. On a "fail" status it stays open with the
                // inputs intact, and the server's message is only logged.
                if (object.getString("status").equals("success")) {

                    Toast.makeText(this, "提现请求已发送，请耐心等待处理结果", Toast.LENGTH_SHORT).show();
                    finish();
                } else if (object.getString("status").equals("fail")) {
                    Log.e(TAG, object.getString("data"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Log.e(TAG, "返回内容为空");
        }
    }


    /**
     * 检查输入的内容是否正确
     * @return
     */
    private boolean isInputCorrect() {

        // Empty fields are caught first because Float.valueOf would throw on an empty string in
        // the next branch.
        if (com_with_money_input.getText().toString().equals("") ||
                com_with_password_input.getText().toString().equals("")) {
            Toast.makeText(this, "请正确输入", Toast.LENGTH_SHORT).show();
        } else if (Float.valueOf(com_with_money_input.getText().toString()) <= 0f || Float.valueOf(com_with_money_input.getText().toString())
                > Float.valueOf(commission_cash)) {
            // Reached when the amount is outside 0 < amount <= commission_cash. With a balance of
            // "50", "50" passes, while "0" and "50.01" land here.
            Toast.makeText(this, "金额输入有误", Toast.LENGTH_SHORT).show();
        } else {

            // A mismatch between the MD5 of the typed password and the hash stored under
            // "password" returns false at once; otherwise the method returns true.
            String password = com_with_password_input.getText().toString();
            try {
                if (!MD5.getMD5(password).equals(sharedPreferences.getString("password", ""))) {
                    Toast.makeText(this, "密码输入有误", Toast.LENGTH_SHORT).show();
                    return false;
                }
            } catch (InvalidKeyException e) {
                e.printStackTrace();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            return true;
        }

        return false;
    }



    /**
     * Cancel on the no-card dialog closes the withdrawal screen.
     */
    private class onDialogCancel implements iDialogCancelListener {

        @Override
        public void onClick() {
            finish();
        }
    }

    /**
     * Confirm opens the card screen on top of this one; when that screen closes, onResume requests
     * the card and balance again.
     */
    private class OnDialogConfirm implements iDialogConfirmListener {

        @Override
        public void onClick() {
            // 跳转到添加银行卡界面
            startActivity(new Intent(ComWithActivity.this, CreditInfoActivity.class));
        }
    }

    /**
     * 隐藏中间的账号
     *
     * @param number
     * @return
     */
    private String getBindCreditNumber(String number, int length) {

        // The length argument must equal the string's own length and be at least 4, or substring
        // throws; loadCreditAndComResponse checks this before calling.
        String credit = number.substring(length-4, length);

        return "****  ****  ****  " + credit;
    }
}
