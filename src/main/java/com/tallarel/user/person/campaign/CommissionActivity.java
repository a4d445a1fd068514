/*
 * Shows the user's commission totals and a list of commission entries, with pull-down refresh at
 * the top and pull-up loading at the bottom. A refresh requests the summary endpoint with the
 * stored user id and token. Its reply sets the two amount labels, replaces the list and stops the
 * refresh spinner. When a drag reaches the bottom of the scroll view, touch handling shows a
 * footer; on release it requests the next batch, which is appended and then hides the footer.
 * mComList is shared by the adapter and both parsers, and every change to it is followed by
 * notifyDataSetChanged.
 */
package com.tallarel.user.person.campaign;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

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

public class CommissionActivity extends BaseActivity implements View.OnTouchListener {
    private static final String TAG = CommissionActivity.class.getSimpleName();

    /**
     * Message codes that pair each GET request with its parser in the handler.
     */
    private static final int WHAT_MY_COMMISSION = 0;
    private static final int WHAT_LOAD_MORE = 1;

    private SharedPreferences sharedPreferences = MyContext.getInstance().getSharedPreferences();

    private String user_id;
    private String user_token;

    private LinearLayout my_com_back;
    private LinearLayout my_com_load_container;
    private TextView my_com_cash;
    private TextView my_com_cash_unuse;
    private ScrollView my_com_scroll_view;

    private MyListView my_com_list;
    private SwipeRefreshLayout my_com_swipe_refresh;

    private ComListAdapter mComAdapter;

    private int lastY;
    /**
     * Set when a drag reaches the bottom and the footer appears; the next finger release clears it
     * and starts exactly one load-more request.
     */
    boolean isLoad = false;

    /**
     * Backing list, handed to the adapter. Its size is also sent as the id of the next load-more
     * request.
     */
    private List<ItemMyCom> mComList = new ArrayList<>();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_commission);

        initView();

        initData();

        initListener();
    }

    private void initView() {
        my_com_back = (LinearLayout) findViewById(R.id.my_com_back);
        my_com_swipe_refresh = (SwipeRefreshLayout) findViewById(R.id.my_com_swipe_refresh);
        my_com_cash = (TextView) findViewById(R.id.my_com_cash);
        my_com_cash_unuse = (TextView) findViewById(R.id.my_com_cash_unuse);

        my_com_scroll_view = (ScrollView) findViewById(R.id.my_com_scroll_view);
        my_com_load_container = (LinearLayout) findViewById(R.id.footview_container);

        my_com_list = (MyListView) findViewById(R.id.my_com_list);
        mComAdapter = new ComListAdapter(this, mComList);
        my_com_list.setAdapter(mComAdapter);
    }

    private void initData() {

        user_id = sharedPreferences.getString("userid", "");
        user_token = sharedPreferences.getString("user_token", "");

        // The footer starts hidden. onTouch shows it to mark a pending load, and loadMoreResponse
        // hides it again.
        my_com_load_container.setVisibility(View.GONE);

        dataOnRefresh();
    }

    private void initListener() {
        my_com_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // 下拉刷新
        my_com_swipe_refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh sends a request only when the scroll view is at the top.
                if (my_com_scroll_view.getScrollY() == 0) {
                    dataOnRefresh();
                }
            }
        });

        // 上拉加载
        my_com_scroll_view.setOnTouchListener(this);

        // 仅在滚动到顶部时允许下拉刷新
        my_com_scroll_view.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                // Enables the swipe gesture only at scroll offset 0, so pulling down in the middle
                // of the list scrolls it instead of refreshing.
                if (my_com_swipe_refresh != null) {
                    my_com_swipe_refresh.setEnabled(my_com_scroll_view.getScrollY() == 0);
                }
            }
        });
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:

                break;
            case MotionEvent.ACTION_MOVE:

                lastY = my_com_scroll_view.getScrollY();
                View childView = my_com_scroll_view.getChildAt(0);
                // The bottom is reached when the offset equals the child height minus the view
                // height: content of 2400 px in a 1600 px view hits the bottom at 800. lastY > 0
                // keeps content that fits on screen (maximum offset 0) from triggering a load, and
                // the visibility check arms only one load until the footer is hidden again.
                if (lastY > 0 && lastY == childView.getHeight() - my_com_scroll_view.getHeight() && my_com_load_container.getVisibility() != View.VISIBLE) {
                    my_com_load_container.setVisibility(View.VISIBLE);
                    isLoad = true;
                }
                break;
            case MotionEvent.ACTION_UP:
                // The request is sent on release rather than during the drag, so one gesture
                // triggers at most one load.
                if (isLoad) {
                    isLoad = false;
                    dataOnLoadMore();
                }
                break;
        }

        // Returning false lets the ScrollView still handle the event and scroll normally.
        return false;
    }

    /**
     * The handler is created with the activity on the main thread, so the parsers run there and
     * may touch views; unknown codes are ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case WHAT_MY_COMMISSION:
                    showComListResponse(msg.obj.toString());
                    break;
                case WHAT_LOAD_MORE:
                    loadMoreResponse(msg.obj.toString());
                    break;
            }
        }
    };

    private void dataOnRefresh() {
        OkHttpManager.getInstance().getAsyn("https://app.example/appapi/propaganda/commission" + "?user_id=" + user_id + "&token=" + user_token, handler, WHAT_MY_COMMISSION);
    }

    private void dataOnLoadMore() {
        // Sends the current item count as id, so with 10 entries loaded the query ends in
        // "&id=10".
        OkHttpManager.getInstance().getAsyn("https://app.example/appapi/propaganda/commission_list" + "?user_id=" + user_id + "&token=" + user_token + "&id=" + mComList.size(), handler, WHAT_LOAD_MORE);
    }

    /**
     * 刷新佣金列表返回
     *
     * @param response
     */
    private void showComListResponse(String response) {
        // The spinner is turned off after this if/else, so it stops on success, on a "fail"
        // status, on an empty reply and on a JSON error alike.
        if (!response.equals("")) {
            try {
                JSONObject object = new JSONObject(response);
                if (object.getString("status").equals("success")) {
                    JSONObject data = object.getJSONObject("data");

                    my_com_cash.setText(data.getString("real_money") + "元");
                    my_com_cash_unuse.setText(data.getString("unmoney") + "元");

                    JSONArray lists = data.getJSONArray("order");
                    // Clearing before the refill makes a refresh replace the list instead of
                    // appending to it.
                    mComList.clear();
                    showMyComList(lists);
                } else if (object.getString("status").equals("fail")) {
                    Log.e(TAG, object.getString("data"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Log.e(TAG, "返回内容为空");
        }
        // 取消刷新
        my_com_swipe_refresh.setRefreshing(false);
    }

    /**
     * 加载更多返回
     *
     * @param response
     */
    private void loadMoreResponse(String response) {

        if (!response.equals("")) {
            try {
                JSONObject object = new JSONObject(response);
                if (object.getString("status").equals("success")) {
                    JSONArray data = object.getJSONArray("data");
                    showMyComList(data);
                } else if (object.getString("status").equals("fail")) {
                    Log.e(TAG, object.getString("data"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Log.e(TAG, "返回内容为空");
        }

        // The footer is hidden after every outcome so the next drag to the bottom can arm another
        // load.
        my_com_load_container.setVisibility(View.GONE);
    }

    private void showMyComList(JSONArray data) {
        try {
            for (int i = 0; i < data.length(); i++) {
                JSONObject item = data.getJSONObject(i);

                ItemMyCom com = new ItemMyCom();
                com.setId(item.getString("id"));
                com.setPortrait(item.getString("headimg"));
                com.setName(item.getString("username"));
                com.setSource(item.getString("content"));
                com.setCash(item.getString("money"));
                com.setStatus(item.getString("status"));
                com.setTime(item.getString("gmt_create"));

                mComList.add(com);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            // Runs in finally so items parsed before a malformed one still appear. If the third
            // object lacks "money", the first two are shown and the rest of the batch is dropped.
            mComAdapter.notifyDataSetChanged();
        }
    }

    private void showDefaultMyComList() {
        // Fills the list with eight fixed sample entries whose times differ only in the last
        // digit.
        for (int i = 0; i < 8; i++) {
            ItemMyCom com = new ItemMyCom();
            com.setId(i + "");
            com.setPortrait("");
            com.setName("无情邀月");
            com.setSource("消费所得");
            com.setCash("120");
            com.setTime("2016-8-18 14:2" + i);
            mComList.add(com);
        }
        mComAdapter.notifyDataSetChanged();
    }
}
