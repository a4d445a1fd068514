/*
 * Confirms and pays for one order passed in as a Serializable ItemOrderList extra. initData fills
 * the summary and computes mTotalServiceCharge as service charge plus freight. It also sets the
 * service block's visibility from the pay way, and the confirm button later branches on that
 * visibility. When the block is visible, goToPayPage opens the PingppOne channel picker, which
 * reports its outcome to handlePaymentResult. When the block is gone, a dialog leads to a POST
 * whose reply reaches qmbiPayResponse through handler. On success, both paths show a toast and
 * close the screen.
 */
package com.tallarel.user.person.order;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pingplusplus.android.PingppLog;
import com.pingplusplus.libone.PaymentHandler;
import com.pingplusplus.libone.PingppOne;
import com.tallarel.user.R;
import com.tallarel.user.main.BaseActivity;
import com.tallarel.user.main.MyContext;
import com.tallarel.user.okhttp.OkHttpManager;
import com.tallarel.user.util.MyListView;
import com.tallarel.user.util.dialog.Dialog;
import com.tallarel.user.util.dialog.iDialogConfirmListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderPayActivity extends BaseActivity implements PaymentHandler {

    private static final String TAG = OrderPayActivity.class.getSimpleName();
    private static String YOUR_URL = "https://dev.pay.example/pingpp/example/app_android_pay";// 服务端创建并返回 charge 的 URL 地址
    /**
     * Copied from YOUR_URL when the class initialises, so changing YOUR_URL later does not change
     * the value passed to showPaymentChannels.
     */
    public static final String URL = YOUR_URL;
    public static final String KEY_ORDER_ITEM = "order";
    /**
     * Tag for the POST in the confirm dialog, matched in handleMessage.
     */
    public static final int WHAT_PAY_QMBI = 0;

    private Intent intent;
    private SharedPreferences sharedPreferences = MyContext.getInstance().getSharedPreferences();

    private RelativeLayout confirm_back;
    private TextView confirm_btn;
    private MyListView confirm_good_list;
    private GoodListAdapter mGoodAdapter;
    private TextView confirm_good_count,confirm_freight,confirm_remark,confirm_qmbi,confirm_jifen,confirm_total_cost;
    private LinearLayout confirm_service_container;
    private TextView confirm_total_service_charge;

    private float mFreight;
    /**
     * Service charge plus freight, set in initData. It is both displayed and converted into the
     * payment amount in goToPayPage.
     */
    private float mTotalServiceCharge;
    private ItemOrderList mOrderItem = new ItemOrderList();
    private List<ItemOrderGood> mGoodList = new ArrayList<ItemOrderGood>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_pay);
        intent = getIntent();
        initView();
        initData();
        initListener();
    }

    /**
     * 设置View
     */
    private void initView(){
        confirm_back = (RelativeLayout) findViewById(R.id.confirm_back);
        confirm_good_list = (MyListView) findViewById(R.id.confirm_good_list);
        // The adapter wraps mGoodList, which is filled through addAll in initData.
        mGoodAdapter = new GoodListAdapter(this, mGoodList);
        confirm_good_list.setAdapter(mGoodAdapter);
        confirm_good_count = (TextView) findViewById(R.id.confirm_good_count);
        confirm_freight = (TextView) findViewById(R.id.confirm_freight);
        confirm_remark = (TextView) findViewById(R.id.confirm_remark);
        confirm_qmbi = (TextView) findViewById(R.id.confirm_qmbi);
        confirm_jifen = (TextView) findViewById(R.id.confirm_jifen);
        confirm_total_cost = (TextView) findViewById(R.id.confirm_total_cost);
        confirm_service_container = (LinearLayout) findViewById(R.id.confirm_service_container);
        confirm_total_service_charge = (TextView) findViewById(R.id.confirm_total_service_charge);
        confirm_btn = (TextView) findViewById(R.id.confirm_btn);

    }

    /**
     * 设置Data
     */
    private void initData(){
        if(intent!=null){
            // The cast assumes the sender stored an ItemOrderList under KEY_ORDER_ITEM.
            mOrderItem = (ItemOrderList) intent.getSerializableExtra(KEY_ORDER_ITEM);
            mGoodAdapter.addAll(mOrderItem.getOrderGoods());
            confirm_good_count.setText(mOrderItem.getTotalCount());
            mFreight = Float.valueOf(mOrderItem.getFreight());
            confirm_freight.setText(mOrderItem.getFreight());
            confirm_remark.setText(mOrderItem.getRemark());
            confirm_total_cost.setText(mOrderItem.getTotalCost());

            // This visibility is more than display: the confirm button's click handler reads it to
            // choose the payment path.
            if(mOrderItem.getPayWay()){
                confirm_qmbi.setVisibility(View.VISIBLE);
                confirm_jifen.setVisibility(View.GONE);
                confirm_service_container.setVisibility(View.GONE);
            }else {
                confirm_qmbi.setVisibility(View.GONE);
                confirm_jifen.setVisibility(View.VISIBLE);
                confirm_service_container.setVisibility(View.VISIBLE);
            }

            // Example: "12.5" and "10" give 22.5, shown as "22.50". String.format without a locale
            // uses the device's default locale, so the decimal mark may be a comma.
            mTotalServiceCharge = Float.valueOf(mOrderItem.getTotalServiceCharge()) + Float.valueOf(mOrderItem.getFreight());
            confirm_total_service_charge.setText(String.format("%.2f",mTotalServiceCharge));
        }

        //设置需要使用的支付方式
        PingppOne.enableChannels(new String[]{"wx", "alipay", "upacp"});

        // 提交数据的格式
        PingppOne.CONTENT_TYPE = "application/json";

        // A static flag, so it turns on the library's debug logging for the whole process, not
        // just this screen.
        PingppLog.DEBUG = true;
    }

    /**
     * 添加监听器
     */
    private void initListener(){
        confirm_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OrderPayActivity.this.finish();
            }
        });
        confirm_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Visible means the block was shown for a false pay way and leads to the channel
                // picker; gone leads to the confirm dialog.
                if(confirm_service_container.getVisibility() == View.VISIBLE){
                    goToPayPage();
                }else if(confirm_service_container.getVisibility() == View.GONE){
                    // The POST is sent only when the user confirms; the null argument leaves no
                    // listener for the other action.
                    Dialog.showDialog(OrderPayActivity.this, "下单支付成功后，请前往附近门店申请保险业务！", null, new iDialogConfirmListener() {
                        @Override
                        public void onClick() {

                            // Missing preference keys send empty strings; order_sn identifies the
                            // order on the server.
                            Map<String,String> strmp = new HashMap<String, String>();
                            strmp.put("uid", sharedPreferences.getString("userid",""));
                            strmp.put("token", sharedPreferences.getString("user_token",""));
                            strmp.put("order_sn", mOrderItem.getOrderNumber());
                            OkHttpManager.getInstance().postAsyn("https://app.shop.example/appapi/goods_order/intergral_order",strmp,handler,WHAT_PAY_QMBI);
                        }
                    });
                }
            }
        });
    }

    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case WHAT_PAY_QMBI:
                    qmbiPayResponse(msg.obj.toString());
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 返回内容为STR格式数据
     */
    private void qmbiPayResponse(String str){
        // An empty body is only logged, and the screen stays open.
        if (!str.equals("")){
            try {
                JSONObject jsonObject = new JSONObject(str);
                String result = jsonObject.getString("status");

                // "success" shows a toast and closes; "fail" logs the server message and shows a
                // toast; any other status does nothing.
                if(result.equals("success")){
                    Toast.makeText(this,"支付成功,宝贝马上发货",Toast.LENGTH_SHORT).show();
                    OrderPayActivity.this.finish();
                }else if(result.equals("fail")){
                    Log.e(TAG, jsonObject.getString("data"));
                    Toast.makeText(this,"支付失败",Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else {
            Log.e(TAG, "返回内容为空");
        }
    }


    /**
     * goToPayPage()启动微信/支付宝/银联收银台
     */
    private void goToPayPage(){
        // extras is filled first because it is nested inside data under "extras".
        JSONObject data = new JSONObject();
        JSONObject extras = new JSONObject();

        try {
            extras.put("state","2");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            data.put("order_no", mOrderItem.getOrderNumber());
            // Converts the total to hundredths, rounded, and sends it as a string, e.g. 22.5
            // becomes "2250" and 22.456 becomes "2246".
            data.put("amount", ""+ Math.round(100*mTotalServiceCharge));
            data.put("extras",extras);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Sends the JSON to URL to create the charge; because this activity implements
        // PaymentHandler, the outcome comes back through handlePaymentResult.
        PingppOne.showPaymentChannels(getSupportFragmentManager(), data.toString(), URL, this);

    }

    // 获取支付结果
    // code：-2 代表服务端错误，-1 代表支付失败，0 代表取消支付 1 代表支付成功
    // error_msg：支付结果的错误信息

    @Override
    public void handlePaymentResult(Intent data) {
        // 处理返回值
        if (data != null) {
            // Bundle.getInt returns 0 for a missing key, so a reply without a code shows as a
            // cancel. Codes outside the four cases show nothing, and only code 1 closes the
            // screen.
            int code = data.getExtras().getInt("code");
            String error_msg = data.getExtras().getString("error_msg");
            switch (code) {
                case -2:
                    Toast.makeText(this, "服务端错误", Toast.LENGTH_SHORT).show();
                    break;
                case -1:
                    Toast.makeText(this, "支付失败：" + error_msg, Toast.LENGTH_SHORT).show();

                    break;
                case 0:
                    Toast.makeText(this, "支付取消", Toast.LENGTH_SHORT).show();
                    break;
                case 1:
                    Toast.makeText(this, "支付成功,宝贝马上发货", Toast.LENGTH_SHORT).show();
                    OrderPayActivity.this.finish();
                    break;
            }

        }
    }


}
