/*
 * Takes a recharge amount, registers an order with the server, then opens the PingppOne payment
 * channel picker for it. Tapping confirm checks the amount, stamps an order number from the
 * current time and posts the order. A success reply reaches rechargeResponse through the handler,
 * which calls goToRechargePage to build the bill in cents and show the channels. The payment
 * outcome comes back to handlePaymentResult and is only reported with a toast. order_number is set
 * on confirm and read when the bill is built, so the bill carries the number of the latest posted
 * order.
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

import com.pingplusplus.android.PingppLog;
import com.pingplusplus.libone.PaymentHandler;
import com.pingplusplus.libone.PingppOne;
import com.tallarel.user.R;
import com.tallarel.user.main.BaseActivity;
import com.tallarel.user.main.MyContext;
import com.tallarel.user.okhttp.OkHttpManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 宣传行为：充值
 */

public class RechargeActivity extends BaseActivity implements PaymentHandler {
    private static final String TAG = RechargeActivity.class.getSimpleName();
    private SharedPreferences sharedPreferences = MyContext.getInstance().getSharedPreferences();
    private static final int WHAT_RECHARGE = 0;
    private LinearLayout recharge_back;
    private TextView recharge_sure_btn;
    private EditText recharge_money_input;
    private TextView recharge_prompt;
    private String user_id;   //用户id
    private String order_number;  //订单编号

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge);

        initView();
        initData();
        initListener();
    }

    private void initView() {
        recharge_back = (LinearLayout) findViewById(R.id.recharge_back);
        recharge_sure_btn = (TextView) findViewById(R.id.recharge_sure_btn);
        recharge_prompt = (TextView) findViewById(R.id.recharge_prompt);
        recharge_money_input = (EditText) findViewById(R.id.recharge_money_input);
    }

    private void initData() {
        user_id = sharedPreferences.getString("userid", "");

        // 设置需要使用的支付方式
        PingppOne.enableChannels(new String[] { "wx", "alipay", "upacp"});
        // 提交数据的格式，默认格式为json
        PingppOne.CONTENT_TYPE = "application/json";
        PingppLog.DEBUG = true;// 测试版本时可以打log，如发布正式版本，请删除此行
    }

    private void initListener() {
        recharge_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        recharge_sure_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty field does nothing and shows no message; a value at or below zero shows
                // a toast and sends nothing.
                if(!recharge_money_input.getText().toString().equals("")){
                    if(Float.valueOf(recharge_money_input.getText().toString()) <=0 ){     //充值金额必须大于0
                        Toast.makeText(RechargeActivity.this, "金额输入有误", Toast.LENGTH_SHORT).show();
                    }else {
                        // The order number is the current time down to the millisecond as 17
                        // digits: year, month, day, hour, minute, second, then milliseconds.
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS");
                        order_number = simpleDateFormat.format(new Date());

                        //获取充值支付信息
                        Map<String, String> mp = new HashMap<>();
                        mp.put("uid", user_id);
                        mp.put("token", sharedPreferences.getString("user_token", ""));
                        mp.put("order_sn", order_number);
                        // The amount is sent as typed, in yuan; goToRechargePage later reads the
                        // same field again to build the bill.
                        mp.put("money", recharge_money_input.getText().toString());
                        OkHttpManager.getInstance().postAsyn("https://app.service.example/appapi/rechange_order/orders", mp, handler, WHAT_RECHARGE);
                    }
                }

            }
        });
    }

    /**
     * Although declared after initListener, this field is initialized before onCreate runs, so it
     * is already set when the click listener posts with it.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case WHAT_RECHARGE:
                    rechargeResponse(msg.obj.toString());
                    break;
            }
        }
    };

    //处理充值请求结果
    private void rechargeResponse(String response) {
        if (!response.equals("")) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.getString("status").equals("success")) {
                    // Only a success status leads on to payment; fail is logged and any other
                    // status is ignored.
                    goToRechargePage();
                } else if (jsonObject.getString("status").equals("fail")) {
                    Log.e(TAG, jsonObject.getString("data"));
                }
            }catch (JSONException e){
                e.printStackTrace();
            }
        } else {
            Log.e(TAG,"返回内容为空");
        }
    }

    //跳转充值选择第三方支付页面
    private void goToRechargePage() {
        JSONObject bill = new JSONObject();
        JSONObject extras = new JSONObject();
        try{
            // extras.state is fixed at 1 here, while RechargePayActivity takes the same value from
            // its intent.
            extras.put("state", "1");
        }catch (JSONException e){
            e.printStackTrace();
        }
        try{
            // Converts yuan to cents; Math.round turns a product such as 0.29 * 100 =
            // 28.999999999999996 into 29 rather than 28, and 12.5 gives 1250.
            long cost = Math.round(Double.valueOf(recharge_money_input.getText().toString()) * 100);   // 金额以分为单位
            bill.put("order_no", order_number);
            bill.put("amount", cost + "");
            bill.put("extras", extras);
        }catch(JSONException e){
            e.printStackTrace();
        }

        // Passes this activity as the PaymentHandler, so the outcome is delivered to
        // handlePaymentResult.
        PingppOne.showPaymentChannels(getSupportFragmentManager(), bill.toString(), URL, this);

    }

    private static String YOUR_URL = "https://dev.payserver.example/pingpp/example/app_android_pay";
    /**
     * Passed as the URL argument of showPaymentChannels.
     */
    public static final String URL = YOUR_URL;

    @Override
    public void handlePaymentResult(Intent data) {
        if (data != null) {
            int code = data.getExtras().getInt("code");
            String msg = data.getExtras().getString("error_msg");

            // Code -1 reports failure together with error_msg, 0 reports cancellation and 1
            // reports success; any other code shows nothing.
            switch (code) {
                case -1:
                    Toast.makeText(this, "支付失败：" + msg, Toast.LENGTH_SHORT).show();
                    break;
                case 0:
                    Toast.makeText(this, "支付取消", Toast.LENGTH_SHORT).show();
                    break;
                case 1:
                    Toast.makeText(this, "支付成功", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    }

}
