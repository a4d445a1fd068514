/*
 * Shows a grid of goods for the chosen category and pages more goods in when a drag reaches the
 * bottom of the scroll view. Category and service-charge choices arrive as EventBus events on the
 * main thread. They set mClassifyId, mParentClassify and mServiceCharge and start requests whose
 * replies come back through handler, keyed by a what code. Replies to a first show or a category
 * change clear mGoodList and reset loadPage to 1, while a load-more reply appends and advances
 * loadPage. All three reply paths fill the list through getGoodList, and a tap on a cell opens
 * Jifen2Activity with that item and the current choices.
 */
package com.tallarel.user.home.jifen;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.tallarel.user.R;
import com.tallarel.user.event.Event;
import com.tallarel.user.main.MyContext;
import com.tallarel.user.okhttp.OkHttpManager;
import com.tallarel.user.util.MyGridView;

import io.rong.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Qmbi商品的Fragment
 */

public class QmbiGoodFragment extends Fragment implements View.OnTouchListener{
    private static final String TAG = QmbiGoodFragment.class.getSimpleName();
    /**
     * These what codes tell handler which request a reply belongs to, so each reply reaches its
     * own parser.
     */
    private static final int WHAT_GOOD_SHOW_FIRST = 0;
    private static final int WHAT_GOOD_SHOW = 1;
    private static final int WHAT_LOAD_MORE = 2;
    private SharedPreferences sharedPreferences;
    private ScrollView qmbi_good_scroll_view;
    private LinearLayout qmbi_good_load_container;
    private MyGridView qmbi_good_grid;
    private QmbiGoodGridAdapter mGoodAdapter;
    /**
     * Page number sent with a load-more request. A rebuild of the list sets it back to 1, so the
     * first load-more sends page=1, and a successful reply makes it 2.
     */
    private int loadPage = 1;
    /**
     * Set by a drag that reaches the bottom and used up by the next ACTION_UP, so each gesture
     * that ends at the bottom asks for one page.
     */
    boolean isLoad = false;
    /**
     * The adapter is built on this same instance, and the code only clears and adds to it, so
     * notifyDataSetChanged is enough to show changes.
     */
    private List<ItemQmbiGood> mGoodList = new ArrayList<>();
    private int lastY;
    private String mClassifyId;
    /**
     * Holds the code "10" or "1" mapped from a service-charge label, and stays null until an event
     * carries one of those two labels.
     */
    private String mServiceCharge;
    private String mParentClassify;

    public QmbiGoodFragment() {
        sharedPreferences = MyContext.getInstance().getSharedPreferences();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so both onEventMainThread methods receive
        // events for the fragment's whole life.
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_qmbi_good, container, false);
        // initView must run first because initData and initListener use the views it looks up.
        initView(view);
        initData();
        initListener();
        return view;
    }

    private void initView(View view) {
        qmbi_good_scroll_view = (ScrollView) view.findViewById(R.id.qmbi_good_scroll_view);
        qmbi_good_load_container = (LinearLayout) view.findViewById(R.id.footview_container);
        qmbi_good_grid = (MyGridView) view.findViewById(R.id.qmbi_good_grid);
        mGoodAdapter = new QmbiGoodGridAdapter(getActivity(), mGoodList);
        qmbi_good_grid.setAdapter(mGoodAdapter);
    }

    private void initData() {
        qmbi_good_grid.setFocusable(false);
        // The footer starts hidden because onTouch only shows it, and so only arms a load, while
        // it is not visible.
        qmbi_good_load_container.setVisibility(View.GONE);

        // The first load's reply goes to firstShowGoodResponse, which reads the goods under
        // data.gs_cate.
        OkHttpManager.getInstance().getAsyn("https://app.shop.example/appapi/goods_gold/goods_cate", handler, WHAT_GOOD_SHOW_FIRST);
    }

    private void initListener() {
        qmbi_good_scroll_view.setOnTouchListener(this);
        qmbi_good_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), Jifen2Activity.class);
                // The position indexes mGoodList directly, which matches the grid because the
                // adapter draws from the same list.
                intent.putExtra("gs_id", mGoodList.get(position).getId());
                intent.putExtra("classify", mParentClassify);
                intent.putExtra("service", mServiceCharge);
                startActivity(intent);
            }
        });
    }

    public void onEventMainThread(Event.QmbiServiceChargeEvent serviceChargeEvent) {
        String serviceCharge = serviceChargeEvent.getServiceCharge();
        // The label maps to a code: the 10% label gives "10", the other label gives "1", and any
        // other text keeps the previous code. The first-show request that follows replaces the
        // grid's content.
        if (serviceCharge.equals("10%服务费")) {
            mServiceCharge = "10";
        } else if (serviceCharge.equals("其他服务费")) {
            mServiceCharge = "1";
        }
        OkHttpManager.getInstance().getAsyn("https://app.shop.example/appapi/goods_gold/goods_cate", handler, WHAT_GOOD_SHOW_FIRST);
    }

    public void onEventMainThread(Event.QmbiClassifyEvent classifyEvent) {
        // The event carries a category id, its label and a service-charge label. All three are
        // stored before the goods of that category are requested.
        mParentClassify = classifyEvent.getClassify();
        String serviceCharge = classifyEvent.getServiceCharge();
        if (serviceCharge.equals("10%服务费")) {
            mServiceCharge = "10";
        } else if (serviceCharge.equals("其他服务费")) {
            mServiceCharge = "1";
        }
        mClassifyId = classifyEvent.getId();
        onDataRefresh(mClassifyId, mServiceCharge);
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            // On finger lift, a load happens only if an earlier move armed isLoad, and the flag is
            // cleared first so the same gesture cannot load twice.
            case MotionEvent.ACTION_UP:
                if (isLoad) {
                    isLoad = false;
                    //加载更多
                    onDataLoadMore();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // The bottom is reached when scrollY equals the content height minus the viewport
                // height. For example, a 2400 px child in a 1600 px view is at the bottom at 800.
                lastY = qmbi_good_scroll_view.getScrollY();
                View childView = qmbi_good_scroll_view.getChildAt(0);
                //此处使用>0 不是>=0; the footer stays shown until the reply hides it, so a drag
                // made while a page is on its way asks for no page again
                if (lastY > 0 && lastY == childView.getHeight() - qmbi_good_scroll_view.getHeight()
                        && qmbi_good_load_container.getVisibility() != View.VISIBLE) {
                    // Showing the footer also serves as the busy mark checked above, and
                    // loadMoreResponse hides it again whatever the reply.
                    qmbi_good_load_container.setVisibility(View.VISIBLE);
                    isLoad = true;
                }
                break;
        }
        // Returning false lets the ScrollView go on handling the scrolling itself.
        return false;
    }

    private void onDataRefresh(String cid, String serviceCharge) {
        // Only the category id goes into the query. The reply is routed to showGoodResponse, whose
        // data is a bare array.
        OkHttpManager.getInstance().getAsyn("https://app.shop.example/appapi/goods_gold/goods_gs_cate?cate_id=" + cid, handler, WHAT_GOOD_SHOW);
    }

    private void onDataLoadMore() {
        Map<String, String> mp = new HashMap<>();
        // The category id comes from the last QmbiClassifyEvent and the service-charge code from
        // the last recognised label.
        mp.put("gs_cate_id", mClassifyId);
        mp.put("server_price", mServiceCharge);
        mp.put("page", loadPage + "");
        OkHttpManager.getInstance().postAsyn("https://app.shop.example/appapi/goods_gold/goods_loading", mp, handler, WHAT_LOAD_MORE);
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The what code passed to OkHttpManager comes back in msg.what and picks the parser.
            // msg.obj is turned into the response text.
            switch (msg.what) {
                case WHAT_GOOD_SHOW_FIRST:
                    firstShowGoodResponse(msg.obj.toString());
                    break;
                case WHAT_GOOD_SHOW:
                    showGoodResponse(msg.obj.toString());
                    break;
                case WHAT_LOAD_MORE:
                    loadMoreResponse(msg.obj.toString());
                    break;
            }
        }
    };

    private void firstShowGoodResponse(String response) {
        // An empty body is only logged. A "fail" status logs the data field, and any other status
        // or a JSON error leaves the list as it was.
        if (!response.equals("")) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.getString("status").equals("success")) {
                    loadPage = 1;
                    JSONObject object = jsonObject.getJSONObject("data");
                    // The list is cleared before the refill so that a reload replaces the goods
                    // instead of adding to them.
                    mGoodList.clear();
                    getGoodList(object.getJSONArray("gs_cate"));
                } else if (jsonObject.getString("status").equals("fail")) {
                    Log.e(TAG, jsonObject.getString("data"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Log.e(TAG, "返回内容为空");
        }
    }

    private void showGoodResponse(String response) {
        // Works like firstShowGoodResponse except that data is the goods array itself.
        if (!response.equals("")) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.getString("status").equals("success")) {
                    loadPage = 1;
                    JSONArray array = jsonObject.getJSONArray("data");
                    mGoodList.clear();
                    getGoodList(array);
                } else if (jsonObject.getString("status").equals("fail")) {
                    Log.e(TAG, jsonObject.getString("data"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Log.e(TAG, "返回内容为空");
        }
    }

    private void loadMoreResponse(String response) {
        if (!response.equals("")) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.getString("status").equals("success")) {
                    // loadPage advances only on success, so a page that failed is asked for again
                    // on the next load.
                    loadPage = loadPage + 1;
                    JSONObject object = jsonObject.getJSONObject("data");
                    // Nothing is cleared here: the new page is appended after the goods already
                    // shown.
                    getGoodList(object.getJSONArray("gs_cate"));
                } else if (jsonObject.getString("status").equals("fail")) {
                    Log.e(TAG, jsonObject.getString("data"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Log.e(TAG, "返回内容为空");
        }
        // The footer is hidden on every path, which lets onTouch arm the next load.
        qmbi_good_load_container.setVisibility(View.GONE);
    }

    private void getGoodList(JSONArray array) {
        try {
            // getString throws if a key is missing, which stops the loop: items parsed before the
            // bad one stay in mGoodList, but notifyDataSetChanged is skipped.
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                ItemQmbiGood itemQmbiGood = new ItemQmbiGood();
                itemQmbiGood.setParentId(object.getString("cate_id"));
                itemQmbiGood.setId(object.getString("gs_cate_id"));
                itemQmbiGood.setGoodImg(object.getString("pic"));
                itemQmbiGood.setGoodName(object.getString("gs_cate_name"));
                itemQmbiGood.setGoodStatus(object.getString("status"));
                mGoodList.add(itemQmbiGood);
            }
            mGoodAdapter.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void getDefaultGoodList() {
        // Adds eight placeholder items with ids "0" to "7", an empty image and a fixed name.
        for (int i = 0; i < 8; i++) {
            ItemQmbiGood itemQmbiGood = new ItemQmbiGood();
            itemQmbiGood.setId(i + "");
            itemQmbiGood.setGoodImg("");
            itemQmbiGood.setGoodName("商品名");
            mGoodList.add(itemQmbiGood);
        }
        mGoodAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
