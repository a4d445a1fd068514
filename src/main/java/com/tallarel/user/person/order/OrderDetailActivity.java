/*
 * Shows the full details of one order that another screen passes in as a Serializable
 * ItemOrderList extra. onCreate binds the widgets, then fills the goods list, totals and pay-way
 * rows straight from that extra, then registers click listeners. initData also starts an
 * asynchronous GET for the order's server-side details. The shared handler receives the reply on
 * the main thread and hands it to queryOrderDetailResponse, which parses the JSON and fills the
 * receiver, address, express and time fields.
 */
package com.tallarel.user.person.order;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tallarel.user.R;
import com.tallarel.user.main.MyContext;
import com.tallarel.user.okhttp.OkHttpManager;
import com.tallarel.user.util.MyListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderDetailActivity extends Activity {

    private static final String TAG = OrderDetailActivity.class.getSimpleName();
    /**
     * Intent extra key; the sender must store an ItemOrderList under it, because initData casts
     * the extra to that type without checking it.
     */
    public static final String KEY_ORDER_ITEM = "order";
    /**
     * Tag passed to OkHttpManager with the request and matched in handleMessage so the reply
     * reaches queryOrderDetailResponse.
     */
    public static final int WHAT_ORDER_DETAIL = 1;

    /**
     * Read in a field initialiser, so MyContext must already hold its preferences when this
     * activity is constructed.
     */
    private SharedPreferences sharedPreferences = MyContext.getInstance().getSharedPreferences();
    private String user_id,user_token;
    private Intent intent;

    private RelativeLayout detail_back;
    private LinearLayout detail_receipt_container;
    private FrameLayout detail_receipt_none;
    private TextView detail_receiver,detail_phone,detail_address;
    private MyListView detail_good_list;
    private GoodListAdapter mGoodAdapter;
    private TextView detail_good_count,detail_freight,detail_remark,detail_qmbi,detail_jifen,detail_total_cost;
    private LinearLayout detail_service_container;
    private TextView detail_total_service_charge;
    private TextView detail_order_number,detail_express_firm,detail_express_number,detail_order_status,
            detail_create_time,detail_pay_time,detail_release_time,detail_receive_time,detail_refund_time,detail_refund_sure_time;

    /**
     * The default instance is replaced in initData by the order taken from the intent.
     */
    private ItemOrderList item_order = new ItemOrderList();
    /**
     * Backing list given to mGoodAdapter in initView; queryGoodList appends to it.
     */
    private List<ItemOrderGood> mGoodList = new ArrayList<ItemOrderGood>();

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail);
        intent = getIntent();
        // The order matters: initData writes to the adapter and views that initView creates, so
        // swapping these calls would leave those fields null.
        initView();
        initData();
        initListener();
    }


    /**
     * 设置View
     */
    private void initView(){
        detail_back = (RelativeLayout) findViewById(R.id.detail_back);
        detail_receipt_container = (LinearLayout) findViewById(R.id.detail_receipt_container);
        detail_receiver = (TextView) findViewById(R.id.detail_receiver);
        detail_phone = (TextView) findViewById(R.id.detail_receiver_phone);
        detail_address = (TextView) findViewById(R.id.detail_receipt_address);
        detail_receipt_none = (FrameLayout) findViewById(R.id.detail_receipt_none);
        detail_good_list = (MyListView) findViewById(R.id.detail_good_list);
        // The adapter is built over mGoodList, so the list and the adapter must stay paired.
        mGoodAdapter = new GoodListAdapter(this, mGoodList);
        detail_good_list.setAdapter(mGoodAdapter);
        detail_good_count = (TextView) findViewById(R.id.detail_good_count);
        detail_freight = (TextView) findViewById(R.id.detail_freight);
        detail_remark = (TextView) findViewById(R.id.detail_remark);
        detail_qmbi = (TextView) findViewById(R.id.detail_qmbi);
        detail_jifen = (TextView) findViewById(R.id.detail_jifen);
        detail_total_cost = (TextView) findViewById(R.id.detail_total_cost);
        detail_service_container = (LinearLayout) findViewById(R.id.detail_service_container);
        detail_total_service_charge = (TextView) findViewById(R.id.detail_total_service_charge);
        detail_order_number = (TextView) findViewById(R.id.detail_order_number);
        detail_express_firm = (TextView) findViewById(R.id.detail_express_firm);
        detail_express_number = (TextView) findViewById(R.id.detail_express_number);
        detail_order_status = (TextView) findViewById(R.id.detail_order_status);
        detail_create_time = (TextView) findViewById(R.id.detail_create_time);
        detail_pay_time = (TextView) findViewById(R.id.detail_pay_time);
        detail_release_time = (TextView) findViewById(R.id.detail_release_time);
        detail_receive_time = (TextView) findViewById(R.id.detail_receive_time);
        detail_refund_time = (TextView) findViewById(R.id.detail_refund_time);
        detail_refund_sure_time = (TextView) findViewById(R.id.detail_refund_sure_time);

    }

    /**
     * 设置Data
     */
    private void initData(){

        // Missing keys fall back to an empty string, so the request is still sent, with an empty
        // uid or token.
        user_id = sharedPreferences.getString("userid","");
        user_token = sharedPreferences.getString("user_token","");

        if(intent!=null){
            item_order = (ItemOrderList) intent.getSerializableExtra(KEY_ORDER_ITEM);
            // Goods come only from the passed order; the server reply later does not reload them.
            mGoodAdapter.addAll(item_order.getOrderGoods());

            detail_good_count.setText(item_order.getTotalCount());
            detail_freight.setText(item_order.getFreight());
            detail_remark.setText(item_order.getRemark());
            detail_total_cost.setText(item_order.getTotalCost());

            // A true pay way shows the qmbi row and hides the jifen row and the service block;
            // false does the opposite.
            if(item_order.getPayWay()){
                detail_qmbi.setVisibility(View.VISIBLE);
                detail_jifen.setVisibility(View.GONE);
                detail_service_container.setVisibility(View.GONE);
            }else {
                detail_qmbi.setVisibility(View.GONE);
                detail_jifen.setVisibility(View.VISIBLE);
                detail_service_container.setVisibility(View.VISIBLE);
            }

            // Both strings are parsed as floats and summed, then turned into text with default
            // Float formatting, e.g. "12.5" and "10" give "22.5". OrderPayActivity formats the
            // same sum with two decimals instead.
            detail_total_service_charge.setText(""+ (Float.valueOf(item_order.getTotalServiceCharge()) + Float.valueOf(item_order.getFreight())));

            String order_id = item_order.getOrderId();

            // Asynchronous: the method returns at once, and the reply later arrives through
            // handler with what set to WHAT_ORDER_DETAIL. The query carries uid, token and
            // order_id.
            OkHttpManager.getInstance().getAsyn("https://app.shop.example/appapi/goods_order/order_detail?uid="+user_id+"&token="+user_token+"&order_id="+order_id,handler,WHAT_ORDER_DETAIL);
        }
    }

    private void initListener(){
        detail_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back simply closes the screen; no result is returned to the caller.
                OrderDetailActivity.this.finish();
            }
        });

        detail_receipt_container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        detail_receipt_none.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the activity, the
     * main thread, so handleMessage may update views directly.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case WHAT_ORDER_DETAIL:
                    // msg.obj is expected to hold the response body; toString turns it into the
                    // JSON text parsed below.
                    queryOrderDetailResponse(msg.obj.toString());
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * Copies each item's id, image, name, price, size and count into a new ItemOrderGood, appends
     * it to mGoodList and refreshes the adapter. It never clears the list, so passing the same
     * list twice shows every good twice.
     */
    private void queryGoodList(List<ItemOrderGood> list) {

        for (int i=0;i<list.size();i++){
            ItemOrderGood good = new ItemOrderGood();
            good.setGoodId(list.get(i).getGoodId());
            good.setGoodImg(list.get(i).getGoodImg());
            good.setGoodName(list.get(i).getGoodName());
            good.setGoodPrice(list.get(i).getGoodPrice());
            good.setGoodSize(list.get(i).getGoodSize());
            good.setGoodCount(list.get(i).getGoodCount());
            mGoodList.add(good);
        }
        mGoodAdapter.notifyDataSetChanged();
    }

    /**
     * 返回内容为STR格式数据
     */
    private void queryOrderDetailResponse(String str){
        // An empty body is only logged; the views keep their current contents.
        if(!str.equals("")){
            try {
                JSONObject jsonObject = new JSONObject(str);
                String result = jsonObject.getString("status");
                // "success" fills the views and "fail" logs the server's data message; any other
                // status changes nothing.
                if(result.equals("success")){
                    JSONObject json = jsonObject.getJSONObject("data");
                    detail_receiver.setText(json.getString("contacts"));
                    detail_phone.setText(json.getString("phone"));
                    // The address arrives as '&'-separated parts, and the first four are joined
                    // with no separator, e.g. "A&B&C&D" becomes "ABCD".
                    String[] addr = json.getString("address").split("&");
                    detail_address.setText(addr[0]+addr[1]+addr[2]+addr[3]);
                    // The receipt block becomes visible and its empty placeholder is hidden only
                    // after a successful reply.
                    detail_receipt_container.setVisibility(View.VISIBLE);
                    detail_receipt_none.setVisibility(View.GONE);
                    detail_order_number.setText(json.getString("order_sn"));
                    detail_express_firm.setText(json.getString("express"));
                    detail_express_number.setText(json.getString("express_sn"));
                    // The status text comes from the order in the intent, not from this reply.
                    detail_order_status.setText(item_order.getOrderStatus());
                    detail_create_time.setText(json.getString("create_time"));
                    detail_pay_time.setText(json.getString("pay_time"));
                    detail_release_time.setText(json.getString("send_time"));
                    detail_receive_time.setText(json.getString("sure_time"));
                    detail_refund_time.setText(json.getString("refund_time"));
                    detail_refund_sure_time.setText(json.getString("refund_sure_time"));
                }else if(result.equals("fail")){
                    Log.e(TAG,jsonObject.getString("data"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else {
            Log.e(TAG, "返回内容为空");
        }
    }
}
