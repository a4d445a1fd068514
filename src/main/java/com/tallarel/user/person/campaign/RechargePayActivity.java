/*
 * Shows a recharge amount handed in by intent, lets the user pick one of three payment options,
 * then opens the PingppOne channel picker for that order. The amount, order number and recharge
 * state are read from the starting intent's extras under the KEY_ constants, so a caller has to
 * supply them. Tapping an option icon marks it and records its channel in mPayWay. The confirm
 * button requires a non-empty amount and a chosen option, builds the bill in cents and passes this
 * activity as the handler, so the result returns to handlePaymentResult and is shown in a dialog.
 */
package com.tallarel.user.person.campaign;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pingplusplus.android.PingppLog;
import com.pingplusplus.libone.PaymentHandler;
import com.pingplusplus.libone.PingppOne;
import com.tallarel.user.R;
import com.tallarel.user.main.BaseActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 宣传行为：充值支付方式
 */

public class RechargePayActivity extends BaseActivity implements View.OnClickListener, PaymentHandler {
    private LinearLayout pay_back;
    /**
     * Index-aligned with mSelectId: position 0 is alipay, 1 is wx and 2 is upacp, so reordering
     * one array means reordering the other. The channel constants declared below are compile-time
     * constants, so they can be used here.
     */
    private String[] mPayWays = {CHANNEL_ALIPAY, CHANNEL_WECHAT, CHANNEL_UPACP};
    private int[] mSelectId = {R.id.pay_alipay_select, R.id.pay_wechat_select, R.id.pay_upacp_select};
    /**
     * Filled by initView with one view for each id in mSelectId.
     */
    private ImageView[] mSelects = new ImageView[mSelectId.length];
    private TextView pay_total_cost;
    private Button pay_confirm_btn;
    /**
     * mPayWay starts empty, meaning no option has been chosen; onClick refuses to continue until a
     * tap on an option sets it.
     */
    private String mPayCost, mPayWay = "", mOrderNumber, mRechargeState;
    private Intent payIntent;

    private static final String CHANNEL_WECHAT = "wx";
    private static final String CHANNEL_ALIPAY = "alipay";
    private static final String CHANNEL_QPAY = "qpay";
    private static final String CHANNEL_UPACP = "upacp";

    private static String YOUR_URL = "https://dev.payserver.example/pingpp/example/app_android_pay";
    public static final String URL = YOUR_URL;
    public static final String KEY_RECHARGE_STATE = "state";   //充値意图
    public static final String KEY_ORDER_NUMBER = "orderNo";  //订单号
    public static final String KEY_PAY_MONEY = "money";   //金額

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_way);

        payIntent = getIntent();

        initView();
        initData();
        initListener();
    }

    private void initView() {
        pay_back = (LinearLayout) findViewById(R.id.pay_back);
        for (int i = 0; i < mSelectId.length; i++) {
            ImageView select = (ImageView) findViewById(mSelectId[i]);
            mSelects[i] = select;
            // Each listener keeps its own index, so a tap knows which option it came from.
            mSelects[i].setOnClickListener(new PayWaySelectListener(i));
        }
        pay_total_cost = (TextView) findViewById(R.id.pay_total_cost);
        pay_confirm_btn = (Button) findViewById(R.id.pay_confirm_btn);
    }

    private void initData() {
        // 设置需要使用的支付方式
        PingppOne.enableChannels(new String[] { CHANNEL_WECHAT, CHANNEL_ALIPAY, CHANNEL_UPACP});
        // 提交数据的格式，默认格式为json
        PingppOne.CONTENT_TYPE = "application/json";
        PingppLog.DEBUG = true;// 测试版本时可以打log，如发布正式版本，请删除此行
        if (payIntent != null) {
            mPayCost = payIntent.getStringExtra(KEY_PAY_MONEY);
            // Shows the amount with two decimals; for example, an extra of 12.5 is shown as 12.50.
            pay_total_cost.setText(String.format("%.2f", Float.parseFloat(mPayCost)));
            mOrderNumber = payIntent.getStringExtra(KEY_ORDER_NUMBER);
            mRechargeState = payIntent.getStringExtra(KEY_RECHARGE_STATE);
        }

    }

    private void initListener() {
        pay_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Only the confirm button is registered with this activity as its click listener, so
        // onClick receives confirm taps alone.
        pay_confirm_btn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The checks run in order: amount present, then option chosen, then button id. Only a
        // missing option produces a message.
        if (!mPayCost.equals("")) {
            if (mPayWay.equals("")) {
                Toast.makeText(RechargePayActivity.this, "请先选择一种支付方式", Toast.LENGTH_SHORT).show();
            } else {
                if (v.getId() == R.id.pay_confirm_btn) {
                    JSONObject bill = new JSONObject();
                    JSONObject extras = new JSONObject();
                    try {
                        // state comes from the intent and is passed through unchanged in extras.
                        extras.put("state", mRechargeState);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    try {
                        bill.put("order_no", mOrderNumber);
                        // Converts yuan to cents with rounding, so 12.50 becomes 1250 and a float
                        // product such as 0.29 * 100 = 28.999999999999996 still yields 29.
                        bill.put("amount", Math.round(Double.valueOf(mPayCost) * 100) + "");   // 金额以分为单位
                        bill.put("extras", extras);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    PingppOne.showPaymentChannels(getSupportFragmentManager(), bill.toString(), URL, RechargePayActivity.this);
                }
            }
        }
    }

    @Override
    public void handlePaymentResult(Intent data) {
        if (data != null) {
            /**
             * code：支付结果码
             */
            int code = data.getExtras().getInt("code");
            /**
             * error_msg：支付结果信息
             */
            String error_msg = data.getExtras().getString("error_msg");

            // Shows the message followed by a new line and the numeric result code, e.g. the text
            // then 支付结果码:1.
            showMsg(error_msg + "\n支付结果码:" + code);
        }
    }

    public void showMsg(String title) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(title);
        builder.setTitle("提示");
        // With a null listener, OK only closes the dialog.
        builder.setPositiveButton("OK", null);
        builder.create().show();
    }

    private class PayWaySelectListener implements View.OnClickListener {
        int index;

        public PayWaySelectListener(int position) {
            index = position;
        }

        @Override
        public void onClick(View view) {
            // Marks the tapped icon as selected and every other one as unselected, so one option
            // shows as chosen and mPayWay holds its channel code.
            for (int position = 0; position < mSelectId.length; position++) {
                if (position == index) {
                    mSelects[position].setImageResource(R.drawable.status_selected);
                    mPayWay = mPayWays[position];
                } else {
                    mSelects[position].setImageResource(R.drawable.status_unselected);
                }
            }
        }
    }
}
