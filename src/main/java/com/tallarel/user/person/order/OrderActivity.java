/*
 * Shows the signed-in user's orders, one status tab at a time, and wires each order's buttons to
 * pay, cancel, refund, confirm receipt, review or customer-service actions. Every server call
 * passes the shared handler plus a code, and handleMessage routes each reply by msg.what to a
 * parser that rebuilds or extends mOrderList and notifies the adapter. The current tab is kept in
 * current_status and the paging cursor in load_page. Pull-to-refresh reloads the tab only while
 * the scroll view sits at the top. A drag that reaches the bottom arms a load-more request that is
 * sent when the finger lifts.
 */
package com.tallarel.user.person.order;

import android.content.ActivityNotFoundException;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.tallarel.user.R;
import com.tallarel.user.discover.LocalShopActivity;
import com.tallarel.user.main.BaseActivity;
import com.tallarel.user.main.MyContext;
import com.tallarel.user.okhttp.OkHttpManager;
import com.tallarel.user.util.MyListView;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnTouchListener itself so it can watch drags on the outer scroll view and trigger
 * paging from there.
 */
public class OrderActivity extends BaseActivity implements View.OnTouchListener {

    private LinearLayout order_back;
    private TextView order_title;
    private SwipeRefreshLayout order_swipe_refresh;
    private ScrollView order_scroll_view;
    private MyListView order_list;
    private LinearLayout order_load_container;
    private Intent paramIntent;
    private String mOrderType;
    private OrderListAdapter mOrderAdapter;
    private float total_commission, total_service_charge, total_cost;
    private SharedPreferences sharedPreferences = MyContext.getInstance().getSharedPreferences();

    private String user_id;
    private String user_token;
    /**
     * 1-based status code of the selected tab, sent as the status query value; tab index i maps to
     * i + 1.
     */
    private int current_status = 1;

    /**
     * Kept above every tab status code (1 to 4) so handleMessage can treat any what below 6 as a
     * full-list reply for a tab.
     */
    private static final int WHAT_LOAD_MORE = 6;
    private static final int WHAT_ORDER_CANCEL = 7;
    public static final int WHAT_CONFIRM_RECEIVE = 8;
    /**
     * Armed by a drag that reaches the bottom and consumed on the next ACTION_UP, so each bottom
     * drag sends at most one load-more request.
     */
    boolean isLoad = false;
    private int lastY;
    /**
     * Page sent by load-more; reset to 1 by each successful refresh and incremented after each
     * successful load-more.
     */
    private int load_page;
    /**
     * Overwritten by queryOrderGood for every good, so after parsing one order it holds the result
     * for that order's last good.
     */
    private boolean pay_way;
    /**
     * Sum of the "number" fields of the most recently parsed order's goods, filled by
     * queryOrderGood before showOrderList reads it.
     */
    private int total_count;

    /**
     * The tab layout, label and underline arrays are index-aligned, and initView fills all three
     * in one loop over mLayoutIds.length.
     */
    private int[] mLayoutIds = {R.id.order_obligate_layout, R.id.order_suspense_layout, R.id.order_confirm_layout, R.id.order_finished_layout};
    private LinearLayout[] mLayout = new LinearLayout[mLayoutIds.length];

    private int[] mTxtIds = {R.id.order_obligate, R.id.order_suspense, R.id.order_confirm, R.id.order_finished};
    private TextView[] mTxt = new TextView[mTxtIds.length];

    private int[] mImageIds = {R.id.order_divide1, R.id.order_divide2, R.id.order_divide3, R.id.order_divide4};
    private ImageView[] mImage = new ImageView[mImageIds.length];

    /**
     * Per-status lookup tables are indexed by status - 1, so status "1" reads element 0 of each.
     */
    private boolean[] isShowOrHide = {true, false, true, false, false};
    //退款的时候不再显示取消订单
    private String[] mHandleTxt = {"取消订单", "", "申请退款", "", ""};
    /**
     * Indexed by refund state: state 2 picks element 2, and state 1 picks element 3, so each
     * refunding order shows refund text in place of its usual handle text.
     */
    private String[] mRefundTxt = {"", "", "退款已申请", "退款未通过"};
    private boolean hasRefundSubmit = false;
    public static final String KEY_PAY_WAY = "pay_way";

    private String[] mStatusTxt = {"待付款", "待发货", "待确认", "待评价", "已完成"};
    private String[] mStatusBtnTxt = {"付款", "查看附近门店", "确认收货", "评价", "已完成"};

    private static final String TAG = OrderActivity.class.getSimpleName();
    private List<ItemOrderList> mOrderList = new ArrayList<ItemOrderList>();


    /**
     * Runs after onCreate and again on every return from the pay, refund, detail or review
     * screens, so the current tab is always reloaded with the spinner shown.
     */
    @Override
    protected void onResume() {
        super.onResume();
        order_swipe_refresh.setRefreshing(true);
        dataOnRefresh(current_status);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_order);
        paramIntent = getIntent();
        // Order matters: initData writes into views found by initView, and initListener attaches
        // to the adapter that initView creates.
        initView();
        initData();
        initListener();
    }

    private void initView() {
        order_back = (LinearLayout) findViewById(R.id.order_back);
        order_title = (TextView) findViewById(R.id.order_title);
        order_swipe_refresh = (SwipeRefreshLayout) findViewById(R.id.order_swipe_refresh);
        order_scroll_view = (ScrollView) findViewById(R.id.order_scroll_view);
        order_load_container = (LinearLayout) findViewById(R.id.footview_container);
        for (int i = 0; i < mLayoutIds.length; i++) {
            LinearLayout layout = (LinearLayout) findViewById(mLayoutIds[i]);
            mLayout[i] = layout;
            mLayout[i].setOnClickListener(new OrderStatusClickListener(i));
            TextView txt = (TextView) findViewById(mTxtIds[i]);
            mTxt[i] = txt;
            ImageView img = (ImageView) findViewById(mImageIds[i]);
            mImage[i] = img;
        }
        order_list = (MyListView) findViewById(R.id.order_list);
        mOrderAdapter = new OrderListAdapter(OrderActivity.this, mOrderList);
        order_list.setAdapter(mOrderAdapter);
    }

    /**
     * The "pay_way" extra is kept as mOrderType and sent as order_type in every list request; the
     * values "1" and "2" also choose the title.
     */
    private void initData() {
        user_id = sharedPreferences.getString("userid", "");
        user_token = sharedPreferences.getString("user_token", "");
        order_load_container.setVisibility(View.GONE);
        if (paramIntent != null) {
            mOrderType = paramIntent.getStringExtra("pay_way");
            if (mOrderType.equals("1")) {
                order_title.setText("积分订单");
            } else if (mOrderType.equals("2")) {
                order_title.setText("群盟币订单");
            }
        }
    }

    private void initListener() {
        order_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        order_swipe_refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh gesture made while the list is scrolled down is ignored here.
                if (order_scroll_view.getScrollY() == 0) {
                    dataOnRefresh(current_status);
                }
            }
        });
        order_scroll_view.setOnTouchListener(this);
        order_scroll_view.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                if (order_swipe_refresh != null) {
                    // Swipe-to-refresh is allowed only at scroll position 0, so an upward drag
                    // inside the list scrolls instead of refreshing.
                    order_swipe_refresh.setEnabled(order_scroll_view.getScrollY() == 0 ? true : false);
                }
            }
        });
        order_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(OrderActivity.this, OrderDetailActivity.class);
                intent.putExtra("order", mOrderList.get(position));
                startActivity(intent);
            }
        });
        // The refresh spinner doubles as a busy indicator while the chat connection is made; each
        // openCustomService callback clears it.
        mOrderAdapter.setOnContactServerListener(new OrderListAdapter.ContactServerListener() {
            @Override
            public void OnContactServerListener(View view, int position) {
                order_swipe_refresh.setRefreshing(true);
                openCustomService(sharedPreferences.getString("chat_token", ""));
            }
        });
        mOrderAdapter.setOnOrderHandleListener(new OrderListAdapter.OrderHandleListener() {
            @Override
            public void OnOrderHandleListener(View view, int position, String txt) {
                // Buttons are matched by their shown label text, so these strings must stay equal
                // to the labels that showOrderList puts on each order.
                if (txt.equals("取消订单")) {
                    OkHttpManager.getInstance().getAsyn("https://app.shop-server.example/appapi/goods_order/person_order_delete" + "?uid=" + user_id + "&token=" + user_token + "&order_id=" + mOrderList.get(position).getOrderId(),
                            handler, WHAT_ORDER_CANCEL);
                }
                if (txt.equals("申请退款")) {
                    Intent intent = new Intent(OrderActivity.this, RefundActivity.class);
                    intent.putExtra("order", mOrderList.get(position));
                    startActivity(intent);
                }
            }
        });
        // Handles the status button, whose label comes from mStatusBtnTxt; the "退款/售后" branch
        // matches a label that this class never sets itself.
        mOrderAdapter.setOnOrderStatusListener(new OrderListAdapter.OrderStatusListener() {
            @Override
            public void OnOrderStatusListener(View view, int position, String txt) {
                if (txt.equals("付款")) {
                    Intent intent = new Intent(OrderActivity.this, OrderPayActivity.class);
                    intent.putExtra("order", mOrderList.get(position));
                    startActivity(intent);
                } else {
                    if (txt.equals("查看附近门店")) {
                        Intent intent = new Intent(OrderActivity.this, LocalShopActivity.class);
                        startActivity(intent);
                    }
                    if (txt.equals("确认收货")) {
                        Map<String, String> mp = new HashMap<String, String>();
                        mp.put("uid", user_id);
                        mp.put("token", user_token);
                        mp.put("order_id", mOrderList.get(position).getOrderId());
                        // The reply comes back under WHAT_CONFIRM_RECEIVE; on success the current
                        // tab is reloaded.
                        OkHttpManager.getInstance().postAsyn("https://app.shop-server.example/appapi/goods_order/sure_order", mp, handler, WHAT_CONFIRM_RECEIVE);
                    }
                    if (txt.equals("评价")) {
                        Intent intent = new Intent(OrderActivity.this, EvaluateActivity.class);
                        intent.putExtra("order", mOrderList.get(position));
                        startActivity(intent);
                    }
                    if (txt.equals("退款/售后")) {
                        order_swipe_refresh.setRefreshing(true);
                        openCustomService(sharedPreferences.getString("chat_token", ""));
                    }
                }
            }
        });
    }

    /**
     * Returning false leaves the touch to the scroll view, so normal scrolling still works while
     * this listener watches it.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                if (isLoad) {
                    isLoad = false;
                    dataOnLoadMore(current_status);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // The bottom is reached when scrollY equals content height minus viewport height,
                // for example 2000 - 800 = 1200; lastY > 0 excludes a list short enough not to
                // scroll.
                lastY = order_scroll_view.getScrollY();
                View childView = order_scroll_view.getChildAt(0);
                // scrolled to the bottom with no page loading: show the footer and load more on release
                if (lastY > 0 && lastY == (childView.getHeight() - order_scroll_view.getHeight()) && order_load_container.getVisibility() != View.VISIBLE) {
                    order_load_container.setVisibility(View.VISIBLE);
                    isLoad = true;
                }
                break;
        }
        return false;
    }

    /**
     * The tab status is also the message code, so handleMessage can tell this reply from the
     * action replies.
     */
    private void dataOnRefresh(int status) {
        OkHttpManager.getInstance().getAsyn("https://app.shop-server.example/appapi/goods_order/person_orders" + "?uid=" + user_id + "&token=" + user_token + "&status=" + status + "&order_type=" + mOrderType, handler, status);
    }

    /**
     * load_page starts at 1 after a refresh, so the first load-more asks for page 1 of this
     * endpoint and the next one asks for page 2.
     */
    private void dataOnLoadMore(int status) {
        OkHttpManager.getInstance().getAsyn("https://app.shop-server.example/appapi/goods_order/orders_loading" + "?uid=" + user_id + "&token=" + user_token + "&status=" + status + "&order_type=" + mOrderType + "&page=" + load_page, handler, WHAT_LOAD_MORE);
    }

    /**
     * Replies are read as strings from msg.obj, and each branch parses one kind of reply.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what < WHAT_LOAD_MORE) {
                showOrderListResponse(msg.obj.toString());
            } else if (msg.what == WHAT_LOAD_MORE) {
                loadMoreResponse(msg.obj.toString());
            } else if (msg.what == WHAT_ORDER_CANCEL) {
                orderCancelResponse(msg.obj.toString());
            } else if (msg.what == WHAT_CONFIRM_RECEIVE) {
                orderConfirmReceiveResponse(msg.obj.toString());
            }
        }
    };

    /**
     * Replaces the list with the first page of the tab, keeping the old rows until a success reply
     * clears them.
     */
    private void showOrderListResponse(String response) {
        if (!response.equals("")) {
            try {
                JSONObject object = new JSONObject(response);
                if (object.getString("status").equals("success")) {
                    load_page = 1;
                    JSONArray data = object.getJSONArray("data");
                    mOrderList.clear();
                    showOrderList(data);
                } else if (object.getString("status").equals("fail")) {
                    // Code "400004" empties the list, so a tab with no orders does not keep the
                    // previous tab's rows; code "410" only shows a weak-network toast.
                    if (object.getString("data").equals("400004")) {
                        mOrderList.clear();
                        mOrderAdapter.notifyDataSetChanged();
                    }
                    if (object.getString("data").equals("410")) {
                        Toast.makeText(OrderActivity.this, "网络信号较弱，请检查", Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Log.e(TAG, "返回内容为空");
        }
        // The spinner stops on every path, including empty replies and parse errors.
        order_swipe_refresh.setRefreshing(false);
    }

    /**
     * Appends rows to the existing list without clearing it; the page counter moves on only after
     * a success reply.
     */
    private void loadMoreResponse(String response) {
        if (!response.equals("")) {
            try {
                JSONObject object = new JSONObject(response);
                if (object.getString("status").equals("success")) {
                    load_page++;
                    JSONArray data = object.getJSONArray("data");
                    showOrderList(data);
                } else if (object.getString("status").equals("fail")) {
                    Log.e(TAG, object.getString("data"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Log.e(TAG, "返回内容为空");
        }
        // Hiding the footer re-allows onTouch to arm another load-more.
        order_load_container.setVisibility(View.GONE);
    }

    /**
     * On success the current tab is fetched again in place of removing the row locally; the
     * spinner is not shown for that reload.
     */
    private void orderCancelResponse(String response) {
        if (!response.equals("")) {
            try {
                JSONObject object = new JSONObject(response);
                if (object.getString("status").equals("success")) {
                    Toast.makeText(OrderActivity.this, "订单取消成功", Toast.LENGTH_SHORT).show();
                    dataOnRefresh(current_status);
                } else if (object.getString("status").equals("fail")) {
                    if (object.getString("data").equals("410")) {
                        Toast.makeText(OrderActivity.this, "网络信号较弱，请检查", Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Log.e(TAG, "返回内容为空");
        }
        order_load_container.setVisibility(View.GONE);
    }

    /**
     * Same flow as the cancel reply: a toast and a reload of the current tab on success, and a
     * toast for code "410".
     */
    private void orderConfirmReceiveResponse(String response) {
        if (!response.equals("")) {
            try {
                JSONObject object = new JSONObject(response);
                if (object.getString("status").equals("success")) {
                    Toast.makeText(OrderActivity.this, "确认收货成功", Toast.LENGTH_SHORT).show();
                    dataOnRefresh(current_status);
                } else if (object.getString("status").equals("fail")) {
                    if (object.getString("data").equals("410")) {
                        Toast.makeText(OrderActivity.this, "网络信号较弱，请检查", Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Log.e(TAG, "返回内容为空");
        }
        order_load_container.setVisibility(View.GONE);
    }

    /**
     * The notify in finally runs even after a parse error, so rows added before the error still
     * appear.
     */
    private void showOrderList(JSONArray data) {
        try {
            for (int i = 0; i < data.length(); i++) {
                JSONObject item = data.getJSONObject(i);
                // The item's status code drives every table lookup below; for example status "3"
                // gives the text "待确认", the button "确认收货", the handle text "申请退款" and a visible
                // handle area.
                int status = Integer.valueOf(item.getString("status"));
                ItemOrderList order = new ItemOrderList();
                order.setOrderId(item.getString("order_id"));
                order.setOrderNumber(item.getString("order_sn"));
                order.setOrderStatus(mStatusTxt[status - 1]);
                order.setOrderStatusNum(item.getString("status"));
                // queryOrderGood has to run before the next two setters, since it computes the
                // total_count and pay_way they read.
                order.setOrderGoods(queryOrderGood(item.getJSONArray("orders")));
                order.setTotalCount("" + total_count);
                order.setPayWay(pay_way);
                // Order type "1" shows the price field as the cost, and any other type shows the
                // integral field.
                if (item.getString("order_type").equals("1")) {
                    order.setTotalCost(item.getString("price"));
                } else {
                    order.setTotalCost(item.getString("integral"));
                }
                order.setTotalCommission(item.getString("money_yj"));
                order.setIsShowOrHide(isShowOrHide[status - 1]);
                // Refund state 0 shows the normal per-status handle text, while states 1 and 2
                // swap in refund text and set hasRefundSubmit.
                int refund_status = Integer.valueOf(item.getString("refund"));
                if (refund_status == 0) {
                    order.setOrderHandleTxt(mHandleTxt[status - 1]);
                    hasRefundSubmit = false;
                } else if (refund_status == 2) {
                    order.setOrderHandleTxt(mRefundTxt[refund_status]);
                    hasRefundSubmit = true;
                } else if (refund_status == 1) {
                    order.setOrderHandleTxt(mRefundTxt[3]);
                    hasRefundSubmit = true;
                }
                order.setOrderStatusTxt(mStatusBtnTxt[status - 1]);
                order.setFreight(item.getString("freight"));
                order.setTotalServiceCharge(item.getString("money"));
                order.setRemark(item.getString("remarks"));
                mOrderList.add(order);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            mOrderAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Builds the goods of one order and, as side effects, recomputes total_count and pay_way for
     * the caller.
     */
    protected List<ItemOrderGood> queryOrderGood(JSONArray array) {
        List<ItemOrderGood> mGoodList = new ArrayList<ItemOrderGood>();
        try {
            // Reset per call, so each order counts only its own goods; for example goods with
            // numbers "2" and "3" give 5.
            total_count = 0;
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                ItemOrderGood good = new ItemOrderGood();
                good.setGoodId(item.getString("goods_id"));
                good.setGoodImg(item.getString("headimg"));
                good.setGoodName(item.getString("name"));
                good.setGoodPrice(item.getString("price"));
                good.setGoodSize(item.getString("size"));
                good.setGoodCount(item.getString("number"));
                total_count += Integer.valueOf(item.getString("number"));
                good.setServiceCharge(item.getString("price_server"));
                good.setCommission(item.getString("price_yj"));
                good.setGoodStatus(item.getString("status"));
                // Each good overwrites pay_way, so the result depends only on the last good's
                // status being "1".
                if (item.getString("status").equals("1")) {
                    pay_way = true;
                } else {
                    pay_way = false;
                }
                good.setStatusType(item.getString("status_type"));
                mGoodList.add(good);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // A parse error returns null, so the order gets null goods in place of a partial list.
            mGoodList = null;
        }
        return mGoodList;
    }

    /**
     * Connects to the chat service with the stored chat token and, once connected, opens the
     * customer-service conversation; all three callbacks stop the spinner started by the caller.
     */
    private void openCustomService(String token) {
        try {
            RongIM.connect(token, new RongIMClient.ConnectCallback() {
                @Override
                public void onTokenIncorrect() {
                    Toast.makeText(OrderActivity.this, "客服连接失败，需要重新获取 Token", Toast.LENGTH_SHORT).show();
                    order_swipe_refresh.setRefreshing(false);
                }

                @Override
                public void onSuccess(String userId) {
                    RongIM.getInstance().startCustomerServiceChat(OrderActivity.this, "YOUR_CUSTOMER_SERVICE_ID", "在线客服", null);
                    order_swipe_refresh.setRefreshing(false);
                }

                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {
                    Toast.makeText(OrderActivity.this, "客服连接失败，请稍后再试", Toast.LENGTH_SHORT).show();
                    order_swipe_refresh.setRefreshing(false);
                }
            });
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            Toast.makeText(OrderActivity.this, "接入客服失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Highlights the chosen tab, dims the others, and reloads the list for the new status; for
     * example index 2 sets current_status to 3 and requests status=3.
     */
    private void setClickBackground(int position) {
        for (int i = 0; i < mLayoutIds.length; i++) {
            if (i == position) {
                mImage[i].setBackgroundResource(R.color.main_focus);
                mImage[i].setVisibility(View.VISIBLE);
                mTxt[i].setTextColor(getResources().getColor(R.color.main_focus));
                current_status = i + 1;
                order_swipe_refresh.setRefreshing(true);
                dataOnRefresh(current_status);
            } else {
                mImage[i].setVisibility(View.INVISIBLE);
                mTxt[i].setTextColor(getResources().getColor(R.color.text_second_color));
            }
        }
    }

    /**
     * Holds the fixed tab index given in initView, so each tab's click selects its own position.
     */
    private class OrderStatusClickListener implements View.OnClickListener {
        int index;

        public OrderStatusClickListener(int position) {
            this.index = position;
        }

        @Override
        public void onClick(View v) {
            setClickBackground(index);
        }
    }
}
