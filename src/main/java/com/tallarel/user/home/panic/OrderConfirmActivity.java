/*
 * Confirms a cart order and takes it through payment. onCreate reads the ItemOrderList from the
 * intent, fills the goods list and totals, and picks qmbi mode or jifen mode from getPayWay. Each
 * onResume fetches the default receipt address, and in jifen mode that reply starts a postage
 * request that updates freight and the total service charge. The confirm button posts the order.
 * On success, qmbi mode pays through a second server call behind a dialog, and jifen mode opens
 * the PingppOne channel picker, whose result comes back in handlePaymentResult. Every server reply
 * returns through one Handler, keyed by the WHAT_ codes.
 */
package com.tallarel.user.home.panic;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pingplusplus.android.PingppLog;
import com.pingplusplus.libone.PaymentHandler;
import com.pingplusplus.libone.PingppOne;
import com.tallarel.user.R;
import com.tallarel.user.cart.CartFragment;
import com.tallarel.user.main.BaseActivity;
import com.tallarel.user.main.MyContext;
import com.tallarel.user.okhttp.OkHttpManager;
import com.tallarel.user.person.campaign.RechargeActivity;
import com.tallarel.user.person.order.GoodListAdapter;
import com.tallarel.user.person.order.ItemOrderGood;
import com.tallarel.user.person.order.ItemOrderList;
import com.tallarel.user.person.receipt.ReceiptAddActivity;
import com.tallarel.user.person.receipt.ReceiptAddressActivity;
import com.tallarel.user.util.MyListView;
import com.tallarel.user.util.dialog.Dialog;
import com.tallarel.user.util.dialog.iDialogCancelListener;
import com.tallarel.user.util.dialog.iDialogConfirmListener;
import com.tallarel.user.util.dialog.iDialogDismissListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementing PaymentHandler lets goToPayPage pass this activity to PingppOne, which later calls
 * handlePaymentResult with the outcome.
 */
public class OrderConfirmActivity extends BaseActivity implements PaymentHandler {

    private static final String TAG = OrderConfirmActivity.class.getSimpleName();
    public static final String KEY_ORDER_ITEM = "order";
    /**
     * Tag values stored on confirm_fetch_select to record which of the two fetch states it is
     * showing. The click listener toggles between them.
     */
    public static final String TAG_FETCH_OFFLINE = "offline";
    public static final String TAG_FETCH_LINE = "line";

    private static String YOUR_URL = "https://dev.payment.example/pingpp/example/app_android_pay";
    /**
     * Handed to PingppOne.showPaymentChannels along with the bill JSON in goToPayPage.
     */
    public static final String URL = YOUR_URL;

    /**
     * Message codes passed to OkHttpManager with each request. The handler switches on msg.what to
     * send the reply to the matching parser.
     */
    public static final int WHAT_DEFAULT_RECEIPT=0;
    public static final int WHAT_ORDER_MANAGE=1;
    public static final int WHAT_PAY_QMBI=2;
    public static final int WHAT_POSTAGE_DEFAULT=3;

    private RelativeLayout confirm_back;
    private LinearLayout confirm_receipt_container;
    private TextView confirm_receiver;
    private TextView confirm_phone;
    private TextView confirm_address;
    private FrameLayout confirm_receipt_none;
    private GoodListAdapter mGoodAdapter;
    private MyListView confirm_good_list;
    private TextView confirm_good_count;
    private TextView confirm_freight;
    private TextView confirm_offline_fetch;
    private ImageView confirm_fetch_select;
    private EditText confirm_remark_input;
    private TextView confirm_qmbi;
    private TextView confirm_jifen;
    private TextView confirm_total_cost;
    private LinearLayout confirm_service_container;
    private TextView confirm_total_service_charge;
    private TextView confirm_btn;
    private Intent launchIntent;
    /**
     * Replaced in initData by the order object from the intent. Every total, the goods list and
     * the order number are read from and written to this instance.
     */
    private ItemOrderList mOrderItem = new ItemOrderList();
    private List<ItemOrderGood> mGoodList = new ArrayList<>();
    private SharedPreferences sharedPreferences= MyContext.getInstance().getSharedPreferences();;
    private String user_id;
    private String user_token;
    /**
     * The four address parts joined with "&". It is set only when a default address loads, and it
     * is sent as "address" when the order is posted.
     */
    private String mReceiptAddress;
    /**
     * Sent as "order_type": "2" when getPayWay is true (qmbi mode), "1" otherwise.
     */
    private String mPayWay;
    /**
     * Amount charged through PingppOne in jifen mode. It is set first in initData and overwritten
     * when the postage reply arrives.
     */
    private String mTotalServiceCharge;
    private String mFetchStatus="2";//默认线下自取

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to this screen, so a new default address picked or added in
        // ReceiptAddressActivity or ReceiptAddActivity shows up. user_id and user_token are
        // already filled by onCreate, which runs first.
        OkHttpManager.getInstance().getAsyn("https://app.shop.example/appapi/address/get_address_default?user_id="+user_id+"&token="+user_token,handler,WHAT_DEFAULT_RECEIPT);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_confirm);
        launchIntent=getIntent();
        initView();
        initData();
        initListener();
    }

    private void initView() {
        confirm_back= (RelativeLayout) findViewById(R.id.confirm_back);
        confirm_receipt_container= (LinearLayout) findViewById(R.id.confirm_receipt_container);
        confirm_receiver= (TextView) findViewById(R.id.confirm_receiver);
        confirm_phone= (TextView) findViewById(R.id.confirm_receiver_phone);
        confirm_address= (TextView) findViewById(R.id.confirm_receipt_address);
        confirm_receipt_none= (FrameLayout) findViewById(R.id.confirm_receipt_none);
        confirm_good_list= (MyListView) findViewById(R.id.confirm_good_list);
        // The adapter wraps mGoodList and is created here, before initData calls addAll on it.
        mGoodAdapter=new GoodListAdapter(this,mGoodList);
        confirm_good_list.setAdapter(mGoodAdapter);
        confirm_good_count=(TextView) findViewById(R.id.confirm_good_count);
        confirm_freight= (TextView) findViewById(R.id.confirm_freight);
        confirm_offline_fetch= (TextView) findViewById(R.id.confirm_offline_fetch);
        confirm_fetch_select= (ImageView) findViewById(R.id.confirm_fetch_select);
        confirm_remark_input= (EditText) findViewById(R.id.confirm_remark_input);
        confirm_qmbi= (TextView) findViewById(R.id.confirm_qmbi);
        confirm_jifen= (TextView) findViewById(R.id.confirm_jifen);
        confirm_total_cost= (TextView) findViewById(R.id.confirm_total_cost);
        confirm_service_container= (LinearLayout) findViewById(R.id.confirm_service_container);
        confirm_total_service_charge= (TextView) findViewById(R.id.confirm_total_service_charge);
        confirm_btn= (TextView) findViewById(R.id.confirm_btn);
    }

    private void initData() {
        user_id=sharedPreferences.getString("userid","");
        user_token=sharedPreferences.getString("user_token","");
        if(launchIntent!=null){
            mOrderItem = (ItemOrderList) launchIntent.getSerializableExtra(KEY_ORDER_ITEM);
            mGoodAdapter.addAll(mOrderItem.getOrderGoods());
            // Count and cost are shown exactly as the order object gives them. No formatting is
            // applied.
            confirm_good_count.setText(mOrderItem.getTotalCount());
            confirm_total_cost.setText(mOrderItem.getTotalCost());
            // In qmbi mode the service-charge row is hidden and no total service charge is
            // computed. In jifen mode that row is shown.
            if(mOrderItem.getPayWay()){
                confirm_qmbi.setVisibility(View.VISIBLE);
                confirm_jifen.setVisibility(View.GONE);
                confirm_service_container.setVisibility(View.GONE);
                mPayWay="2";
            }else{
                confirm_qmbi.setVisibility(View.GONE);
                confirm_jifen.setVisibility(View.VISIBLE);
                confirm_service_container.setVisibility(View.VISIBLE);
                // The next statement adds the order's own service charge and freight and formats
                // to two decimals; for example, "8" and "2.5" give "10.50".
                mPayWay="1";
                //运费未返回时, 按订单自带运费计算服务费
                mTotalServiceCharge=String.format("%.2f",Float.valueOf(mOrderItem.getTotalServiceCharge())+Float.valueOf(mOrderItem.getFreight()));
            }
        }
        // Sets the initial tag to match the mFetchStatus default of "2", so the first tap switches
        // to "1".
        confirm_fetch_select.setTag(TAG_FETCH_OFFLINE);
        // Global PingppOne settings: the three channel codes listed, a JSON content type and debug
        // logging. They are set before any showPaymentChannels call.
        PingppOne.enableChannels(new String[]{"wx", "alipay", "upacp"});
        PingppOne.CONTENT_TYPE = "application/json";
        PingppLog.DEBUG = true;
    }

    private void initListener() {
        confirm_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        confirm_receipt_container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(OrderConfirmActivity.this,ReceiptAddressActivity.class);
                intent.putExtra("source","order");
                startActivity(intent);
            }
        });
        confirm_receipt_none.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(OrderConfirmActivity.this,ReceiptAddActivity.class));
            }
        });
        confirm_fetch_select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles between the two tags. Offline→line sets mFetchStatus "1" and the
                // selected icon; line→offline sets "2" and the unselected icon.
                if(confirm_fetch_select.getTag().equals(TAG_FETCH_OFFLINE)){
                    confirm_fetch_select.setTag(TAG_FETCH_LINE);
                    confirm_fetch_select.setImageResource(R.drawable.status_selected);
                    confirm_offline_fetch.setTextColor(getResources().getColor(R.color.main_focus));
                    mFetchStatus="1";
                }else if(confirm_fetch_select.getTag().equals(TAG_FETCH_LINE)){
                    confirm_fetch_select.setTag(TAG_FETCH_OFFLINE);
                    confirm_fetch_select.setImageResource(R.drawable.status_unselected);
                    confirm_offline_fetch.setTextColor(getResources().getColor(R.color.text_light_color));
                    mFetchStatus="2";
                }
            }
        });
        confirm_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Posting requires an address. The "none" panel is visible when the last address
                // reply was "fail", so the user is told to add one instead.
                if(confirm_receipt_none.getVisibility()==View.VISIBLE){
                    Toast.makeText(OrderConfirmActivity.this,"请前往添加默认收货地址",Toast.LENGTH_SHORT).show();
                }else {
                    goToOrderConfirm();
                }
            }
        });
    }

    private void goToOrderConfirm() {
        // The order number is the current time down to milliseconds, 17 digits. It is stored on
        // mOrderItem, so the qmbi payment call and the PingppOne bill reuse the same number.
        String orderNo=new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date());
        mOrderItem.setOrderNumber(orderNo);
        Map<String,String> strmp=new HashMap<>();
        strmp.put("uid",sharedPreferences.getString("userid",""));
        strmp.put("token",sharedPreferences.getString("user_token",""));
        strmp.put("order_sn",orderNo);
        strmp.put("orders",getOrderJson());
        strmp.put("contacts",confirm_receiver.getText().toString());
        strmp.put("phone",confirm_phone.getText().toString());
        strmp.put("address",mReceiptAddress);
        // "money" carries the order's own service charge, not mTotalServiceCharge, so a postage
        // update does not change this field.
        strmp.put("money",mOrderItem.getTotalServiceCharge());
        strmp.put("money_yj",mOrderItem.getTotalCommission());
        strmp.put("price",mOrderItem.getTotalCost());
        strmp.put("remarks",confirm_remark_input.getText().toString());
        strmp.put("freight",mOrderItem.getFreight());
        strmp.put("order_type",mPayWay);
        strmp.put("status_direct",mFetchStatus);
        OkHttpManager.getInstance().postAsyn("https://app.shop.example/appapi/goods_order/orders",strmp,handler,WHAT_ORDER_MANAGE);
    }

    /**
     * Builds a JSON array with one object per order good, in list order, using the server's field
     * names. An empty list gives "[]". If a JSONException occurs, an empty string is returned
     * instead.
     */
    private String getOrderJson() {
        String orderJson="";
        try{
            List<ItemOrderGood> good_list=mOrderItem.getOrderGoods();
            JSONArray orders=new JSONArray();
            for(int i=0;i<good_list.size();i++){
                ItemOrderGood good=good_list.get(i);
                JSONObject order=new JSONObject();
                order.put("name",good.getGoodName());
                order.put("size",good.getGoodSize());
                order.put("goods_id",good.getGoodId());
                order.put("goods_gs_id",good.getSpecId());
                order.put("number",good.getGoodCount());
                order.put("headimg",good.getGoodImg());
                order.put("price",good.getGoodPrice());
                order.put("price_server",good.getServiceCharge());
                order.put("price_yj",good.getCommission());
                order.put("status",good.getGoodStatus());
                order.put("status_type",good.getStatusType());
                // Putting at index i keeps the array aligned with good_list.
                orders.put(i,order);
            }
            orderJson=orders.toString();
        }catch (JSONException e){
            e.printStackTrace();
        }
        return orderJson;
    }

    /**
     * The Handler is bound to the main thread's looper when the activity is created, so each
     * parser can touch views directly. A what value not listed is ignored.
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case WHAT_DEFAULT_RECEIPT:
                    // msg.obj holds the response body. Each parser treats an empty string as "no
                    // content" and only logs it.
                    getDefaultReceiptAddressResponse(msg.obj.toString());
                    break;
                case WHAT_POSTAGE_DEFAULT:
                    getDefaultAddressPostageResponse(msg.obj.toString());
                    break;
                case WHAT_ORDER_MANAGE:
                    orderManageResponse(msg.obj.toString());
                    break;
                case WHAT_PAY_QMBI:
                    qmbiPayResponse(msg.obj.toString());
                    break;
            }
        }
    };

    private void getDefaultReceiptAddressResponse(String response){
        if(!response.equals("")){
            try{
                JSONObject object=new JSONObject(response);
                if(object.getString("status").equals("success")){
                    JSONObject data=object.getJSONObject("data");
                    confirm_receiver.setText(data.getString("name"));
                    confirm_phone.setText(data.getString("phone"));
                    // The address is expected as four "&"-separated parts. "A&B&C&D" is shown as
                    // "ABCD" and kept as "A&B&C&D"; any parts after the fourth are dropped from
                    // both.
                    String[] areas=data.getString("address").split("&");
                    confirm_address.setText(areas[0]+areas[1]+areas[2]+areas[3]);
                    mReceiptAddress=areas[0]+"&"+areas[1]+"&"+areas[2]+"&"+areas[3];
                    confirm_receipt_container.setVisibility(View.VISIBLE);
                    confirm_receipt_none.setVisibility(View.GONE);
                    // The postage request needs a loaded address, so it is chained here rather
                    // than sent from onCreate. It sends the same goods JSON used for the order.
                    if(!mOrderItem.getPayWay()){//积分支付才需要选择运费
                        Map<String,String> strmp=new HashMap<>();
                        strmp.put("uid",user_id);
                        strmp.put("token",user_token);
                        strmp.put("orders",getOrderJson());
                        OkHttpManager.getInstance().postAsyn("https://app.shop.example/appapi/goods_order/default_postage",strmp,handler,WHAT_POSTAGE_DEFAULT);
                    }
                }else if(object.getString("status").equals("fail")){
                    Log.e(TAG,object.getString("data"));
                    confirm_receipt_container.setVisibility(View.GONE);
                    confirm_receipt_none.setVisibility(View.VISIBLE);
                }
            }catch (JSONException e){
                e.printStackTrace();
            }
        }else{
            Log.e(TAG,"返回内容为空");
        }
    }

    private void getDefaultAddressPostageResponse(String response){
        if(!response.equals("")){
            try{
                JSONObject object=new JSONObject(response);
                if(object.getString("status").equals("success")){
                    // The server's freight replaces the order's own freight in the total. For
                    // example, service "8" plus freight 3 shows "11.00", and that text is what
                    // goPayPage later charges.
                    float freight=Float.valueOf(object.getString("data"));
                    confirm_freight.setText(String.format("%.2f",freight));
                    float service=Float.valueOf(mOrderItem.getTotalServiceCharge())+freight;
                    confirm_total_service_charge.setText(String.format("%.2f",service));
                    mTotalServiceCharge=confirm_total_service_charge.getText().toString();
                }else if(object.getString("status").equals("fail")){
                }
            }catch (JSONException e){
                e.printStackTrace();
            }
        }else{
            Log.e(TAG,"返回内容为空");
        }
    }

    private void orderManageResponse(String response){
        if(!response.equals("")){
            try{
                JSONObject object=new JSONObject(response);
                if(object.getString("status").equals("success")){
                    // Order saved. In qmbi mode a dialog asks the user to confirm. Its cancel
                    // button and its dismissal both end the screen with RESULT_OK, while confirm
                    // posts the qmbi payment for the stored order number.
                    if(mOrderItem.getPayWay()){//群盟币支付
                        Dialog.showDialog(this, "下单支付成功后，请前往附近门店申请保险业务！", new iDialogCancelListener() {
                                    @Override
                                    public void onClick() {
                                        Toast.makeText(OrderConfirmActivity.this, "支付取消,可在“个人中心-群盟币订单”中重新提交支付", Toast.LENGTH_SHORT).show();
                                        // The result intent only carries RESULT_OK back to the
                                        // caller. No extras are added.
                                        Intent resInt = new Intent(OrderConfirmActivity.this, CartFragment.class);
                                        setResult(Activity.RESULT_OK, resInt);
                                        finish();
                                    }
                                }, new iDialogConfirmListener() {//提交群盟币支付请求
                                    @Override
                                    public void onClick() {
                                        Map<String,String> strmp=new HashMap<>();
                                        strmp.put("uid",sharedPreferences.getString("userid",""));
                                        strmp.put("token",sharedPreferences.getString("user_token",""));
                                        strmp.put("order_sn",mOrderItem.getOrderNumber());
                                        OkHttpManager.getInstance().postAsyn("https://app.shop.example/appapi/goods_order/intergral_order",strmp,handler,WHAT_PAY_QMBI);
                                    }
                                }, new iDialogDismissListener() {
                                    @Override
                                    public void onDismiss() {
                                        Toast.makeText(OrderConfirmActivity.this, "支付取消,可在“个人中心-群盟币订单”中重新提交支付", Toast.LENGTH_SHORT).show();
                                        Intent resInt = new Intent(OrderConfirmActivity.this, CartFragment.class);
                                        setResult(Activity.RESULT_OK, resInt);
                                        finish();
                                    }
                                }
                        );
                    }else {//积分转金额和积分支付
                        goToPayPage();
                    }
                }else if(object.getString("status").equals("fail")){
                    // Only the "421" code triggers a dialog. Its text depends on the pay mode, and
                    // confirm opens RechargeActivity while this screen stays open. Any other
                    // "fail" data is ignored.
                    if (object.getString("data").equals("421")) {
                        String message;
                        if(mOrderItem.getPayWay()){
                            message="您的群盟币不足，请充值！";
                        }else{
                            message="您的积分不足，请充值！";
                        }
                        Dialog.showDialog(this, message, null, new iDialogConfirmListener() {
                            @Override
                            public void onClick() {
                                startActivity(new Intent(OrderConfirmActivity.this, RechargeActivity.class));
                            }
                        });
                    }
                }
            }catch (JSONException e){
                e.printStackTrace();
            }
        }else{
            Log.e(TAG,"返回内容为空");
        }
    }

    private void qmbiPayResponse(String response){
        if(!response.equals("")){
            try{
                JSONObject object=new JSONObject(response);
                if(object.getString("status").equals("success")){
                    // The screen closes only on success. On "fail" it stays open with a toast so
                    // the user can try again.
                    Toast.makeText(this,"支付成功,请前往“个人中心-群盟币订单”查看明细",Toast.LENGTH_SHORT).show();
                    Intent resInt = new Intent(this, CartFragment.class);
                    setResult(Activity.RESULT_OK, resInt);
                    finish();
                }else if(object.getString("status").equals("fail")){
                    Toast.makeText(this,"支付失败",Toast.LENGTH_SHORT).show();
                }
            }catch (JSONException e){
                e.printStackTrace();
            }
        }else{
            Log.e(TAG,"返回内容为空");
        }
    }

    /**
     * Builds the PingppOne bill from the stored order number and mTotalServiceCharge, with an
     * extras object whose "state" is "2". Each put has its own try, so a failure in extras still
     * leaves the bill built.
     */
    private void goToPayPage() {
        JSONObject bill=new JSONObject();
        JSONObject extras=new JSONObject();
        try{
            extras.put("state","2");
        }catch (JSONException e){
            e.printStackTrace();
        }
        try{
            bill.put("order_no",mOrderItem.getOrderNumber());
            // Math.round takes the nearest whole number; for example, "15.50" gives 15.5 × 100 =
            // 1550, sent as the string "1550".
            bill.put("amount",""+Math.round(Float.valueOf(mTotalServiceCharge) *100));//金额以分为单位
            bill.put("extras",extras);
        }catch (JSONException e){
            e.printStackTrace();
        }
        // Opens the channel picker. The outcome comes back asynchronously in handlePaymentResult,
        // not as a return value.
        PingppOne.showPaymentChannels(getSupportFragmentManager(), bill.toString(),URL, this);
    }

    @Override
    public void handlePaymentResult(Intent data) {
        // A null result is ignored. Otherwise "code" picks the branch, and codes not listed do
        // nothing.
        if (data != null) {
            int code = data.getExtras().getInt("code");
            String errorMsg = data.getExtras().getString("error_msg");
            // 错误信息
            switch (code){
                // Success and cancel both close the screen with RESULT_OK. Failure and server
                // error only show a toast and keep the screen open for another attempt.
                case 1://支付成功
                    Toast.makeText(this,"支付成功，请前往“个人中心-积分订单”查看明细",Toast.LENGTH_SHORT).show();
                    Intent resInt1 = new Intent(this, CartFragment.class);
                    setResult(Activity.RESULT_OK, resInt1);
                    finish();
                    break;
                case -1://支付失败
                    Toast.makeText(this,"支付失败："+errorMsg,Toast.LENGTH_SHORT).show();
                    break;
                case 0://支付取消
                    Toast.makeText(this,"支付取消,可在“个人中心-积分订单”中重新提交支付",Toast.LENGTH_SHORT).show();
                    Intent resInt = new Intent(this, CartFragment.class);
                    setResult(Activity.RESULT_OK, resInt);
                    finish();
                    break;
                case -2://服务端错误
                    Toast.makeText(this,"服务端错误",Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    }
}
