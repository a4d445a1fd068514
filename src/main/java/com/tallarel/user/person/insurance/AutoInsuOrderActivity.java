/*
 * Lists the user's auto-insurance orders with SwipeRefreshLayout pull-to-refresh and
 * scroll-to-bottom paging, and lets an order be paid through the Ping++ payment library. Order
 * requests go through OkHttpManager and return as handler messages routed by WHAT code; a refresh
 * replaces mAutoList and resets paging, while a load-more appends. A row's recharge action builds
 * a bill from that row's order number and total and opens Ping++'s channel picker. The outcome
 * comes back to handlePaymentResult, where a success refreshes the list.
 */
package com.tallarel.user.person.insurance;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.pingplusplus.android.PingppLog;
import com.pingplusplus.libone.PaymentHandler;
import com.pingplusplus.libone.PingppOne;
import com.tallarel.user.R;
import com.tallarel.user.main.BaseActivity;
import com.tallarel.user.main.MyContext;
import com.tallarel.user.okhttp.OkHttpManager;
import com.tallarel.user.util.MyListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 车险订单
public class AutoInsuOrderActivity extends BaseActivity implements View.OnTouchListener, PaymentHandler {

    private static final String TAG = AutoInsuOrderActivity.class.getSimpleName();

    private SharedPreferences sharedPreferences = MyContext.getInstance().getSharedPreferences();

    private LinearLayout auto_back, auto_load_container;

    private ScrollView auto_scroll_view;

    private SwipeRefreshLayout auto_swipe_refresh;

    private MyListView auto_insu_list;

    private String user_id, user_token, order_number, recharge_money;     // recharge_money:充值金额

    /**
     * mLoadPage is the page sent by the next load-more, reset to 1 by a successful refresh and
     * raised by one after each successful load-more; lastY holds the ScrollView offset seen in the
     * latest move.
     */
    private int mLoadPage = 1, lastY;

    /**
     * Codes that tell handleMessage which request a reply belongs to.
     */
    private static final int WHAT_AUTO_INSU_ORDER = 0, WHAT_LOAD_MORE = 1;

    boolean isLoad = false;

    private AutoInsuranceAdapter mAutoAdapter;

    private List<ItemAutoInsurance> mAutoList = new ArrayList<>();

    /**
     * Server address handed to PingppOne.showPaymentChannels with each bill; URL exposes the same
     * value.
     */
    private static String YOUR_URL = "https://pay.shop.example/pingpp/example/app_android_pay";   // 服务端URL

    public static final String URL = YOUR_URL;

    /**
     * Bound to the thread that constructs the activity, so replies are handled where views may be
     * updated; unlisted codes are ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case WHAT_AUTO_INSU_ORDER:
                    getAutoInsuranceOrderResponse(msg.obj.toString());
                    break;
                case WHAT_LOAD_MORE:
                    loadMoreResponse(msg.obj.toString());
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_autoinsu_order);
        initView();
        initData();
        initListener();
    }

    private void initView() {
        auto_back = (LinearLayout) findViewById(R.id.auto_back);
        auto_swipe_refresh = (SwipeRefreshLayout) findViewById(R.id.auto_swipe_refresh);
        auto_scroll_view = (ScrollView) findViewById(R.id.auto_scroll_view);
        auto_load_container = (LinearLayout) findViewById(R.id.footview_container);
        auto_insu_list = (MyListView) findViewById(R.id.auto_insurance_list);
        mAutoAdapter = new AutoInsuranceAdapter(this, mAutoList);
        auto_insu_list.setAdapter(mAutoAdapter);
    }

    private void initData() {
        user_id = sharedPreferences.getString("userid", "");
        user_token = sharedPreferences.getString("user_token", "");
        auto_load_container.setVisibility(View.GONE);
        dataOnRefresh();
        // Limits the channel picker to the three listed channel ids and sets the bill content type
        // to JSON, matching the JSON string built in goToRechargePage.
        PingppOne.enableChannels(new String[]{"wx", "alipay", "upacp"});

        PingppOne.CONTENT_TYPE = "application/json";

        // 开启 Ping++ 调试日志
        PingppLog.DEBUG = true;
    }

    private void initListener() {
        auto_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        auto_swipe_refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refreshes only when the ScrollView is at its top; the scroll listener below also
                // disables the swipe elsewhere.
                if (auto_scroll_view.getScrollY() == 0) {
                    dataOnRefresh();
                }
            }
        });

        auto_scroll_view.setOnTouchListener(this);

        auto_scroll_view.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                if (auto_swipe_refresh != null) {
                    // Keeps the swipe gesture off while the list is scrolled down, so dragging
                    // upward inside the ScrollView scrolls it instead of starting a refresh.
                    auto_swipe_refresh.setEnabled(auto_scroll_view.getScrollY() == 0);   // 当ScrollView滚动到顶部时，SwipeRefreshLayout开启
                }
            }
        });

        auto_insu_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

            }
        });

        // The adapter reports which row's recharge control was tapped; the position indexes
        // mAutoList.
        mAutoAdapter.setOnRechargeListener(new AutoInsuranceAdapter.onRechargeListener() {
            @Override
            public void onRecharge(View view, int position) {
                goToRechargePage(position);
            }
        });
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_MOVE:
                lastY = auto_scroll_view.getScrollY();                             // 获得最后移动的位置
                View childView = auto_scroll_view.getChildAt(0);                       // 获得ScrollView子View
                // The bottom means scrollY equals child height minus viewport height; lastY > 0
                // skips content too short to scroll, and the visibility check avoids re-arming
                // while the footer from a pending load still shows.
                if (lastY > 0 && lastY == childView.getHeight() - auto_scroll_view.getHeight() && auto_load_container.getVisibility() != View.VISIBLE) {       // 当移动到底部时
                    auto_load_container.setVisibility(View.VISIBLE);
                    isLoad = true;
                }
                break;
            case MotionEvent.ACTION_UP:
                // The request starts on release, once per gesture.
                if (isLoad) {
                    isLoad = false;
                    dataOnLoadMore();
                }
                break;
        }
        return false;
    }

    private void dataOnRefresh() {
        OkHttpManager.getInstance().getAsyn("https://api.shop.example/appapi/carsafe_order/orders?user_id=" + user_id + "&token=" + user_token, handler, WHAT_AUTO_INSU_ORDER);
    }

    private void dataOnLoadMore() {
        OkHttpManager.getInstance().getAsyn("https://api.shop.example/appapi/carsafe_order/order_loading?user_id=" + user_id + "&token=" + user_token + "&page=" + mLoadPage, handler, WHAT_LOAD_MORE);
    }

    /**
     * On success the page counter resets and the list is cleared and refilled from data.order; a
     * fail status logs the server's data text. The spinner is stopped in every case, including
     * parse errors and empty replies.
     */
    private void getAutoInsuranceOrderResponse(String response) {
        if (!response.equals("")) {
            try {
                JSONObject object = new JSONObject(response);
                if (object.getString("status").equals("success")) {
                    mLoadPage = 1;
                    JSONArray order = object.getJSONObject("data").getJSONArray("order");
                    mAutoList.clear();
                    showAutoInsuranceOrderList(order);
                } else if (object.getString("status").equals("fail")) {
                    Log.e(TAG, object.getString("data"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Log.e(TAG, "返回内容为空");
        }
        auto_swipe_refresh.setRefreshing(false);
    }

    /**
     * Appends data.order and advances the page only on success; a fail status leaves the list and
     * page unchanged. The footer is hidden after every reply, which lets the next bottom reach arm
     * another load.
     */
    private void loadMoreResponse(String response) {
        if (!response.equals("")) {
            try {
                JSONObject object = new JSONObject(response);
                if (object.getString("status").equals("success")) {
                    mLoadPage += 1;
                    JSONArray order = object.getJSONObject("data").getJSONArray("order");
                    showAutoInsuranceOrderList(order);
                } else if (object.getString("status").equals("fail")) {

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Log.e(TAG, "返回内容为空");
        }
        auto_load_container.setVisibility(View.GONE);
    }

    /**
     * Builds one ItemAutoInsurance per order; status "1" is shown as awaiting recharge and any
     * other status as recharged. A missing field stops the loop at that order, keeping the earlier
     * ones, and the adapter is notified either way.
     */
    private void showAutoInsuranceOrderList(JSONArray order) {
        try {
            for (int i = 0; i < order.length(); i++) {
                JSONObject item = order.getJSONObject(i);
                ItemAutoInsurance auto = new ItemAutoInsurance();
                auto.setOrderId(item.getString("id"));
                auto.setOrderNumber(item.getString("order_sn"));
                auto.setStatus(item.getString("status"));
                if (auto.getStatus().equals("1")) {
                    auto.setOrderStatus("待充值");
                } else {
                    auto.setOrderStatus("已充值");
                }
                auto.setPolicyHolder(item.getString("username"));
                auto.setMobilePhone(item.getString("phone"));
                auto.setIdNumber(item.getString("ID_number"));
                auto.setPlateNumber(item.getString("plate_num"));
                auto.setInsuranceCompany(item.getString("insurer"));
                auto.setCommercialInsurance(item.getString("business_insurer"));
                auto.setCompulsoryInsurance(item.getString("compulsory_insurance"));
                auto.setVesselTax(item.getString("travel_insurance"));
                auto.setJifenDonate(item.getString("integral"));
                auto.setTotalCost(item.getString("money"));
                mAutoList.add(auto);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            mAutoAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Builds the bill passed to Ping++: the order number, the amount in cents as a string, and an
     * extras object carrying state "3".
     */
    private void goToRechargePage(int position) {
        JSONObject bill = new JSONObject();
        JSONObject extras = new JSONObject();
        try {
            extras.put("state", "3");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            // Example: a total of "19.9" gives 19.9 * 100 = 1989.9999999999998 in double
            // arithmetic, which Math.round brings to 1990.
            long money = Math.round(Double.valueOf(mAutoList.get(position).getTotalCost()) * 100);    //此处订单金额以分为单位,总金额
            bill.put("order_no", mAutoList.get(position).getOrderNumber());
            bill.put("amount", money + "");
            bill.put("extras", extras);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Shows the channel picker; the outcome is delivered to handlePaymentResult because this
        // activity is passed as the PaymentHandler.
        PingppOne.showPaymentChannels(getSupportFragmentManager(), bill.toString(), URL, this);
    }

    @Override
    public void handlePaymentResult(Intent data) {
        if (data != null) {
            int code = data.getExtras().getInt("code");
            String error_msg = data.getExtras().getString("error_msg");
            switch (code) {
                case -1:
                    Toast.makeText(this, "支付失败：" + error_msg, Toast.LENGTH_SHORT).show();
                    break;
                case 0:
                    Toast.makeText(this, "支付取消", Toast.LENGTH_SHORT).show();
                    break;
                case 1:
                    Toast.makeText(this, "支付成功", Toast.LENGTH_SHORT).show();
                    dataOnRefresh();
                    break;
            }
        }
    }
}
