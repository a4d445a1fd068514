/*
 * Shows a product's reviews under good, middle and bad tabs, fetched from a remote comment API.
 * The launching intent supplies the goods id, the three counts and the starting tab, and initData
 * selects that tab and requests the first page. Tab clicks and pull-to-refresh reload the current
 * status and replace the list, while a drag to the bottom shows a footer and, on finger release,
 * requests the page after maxId. Replies come back through the handler and are parsed into
 * mCommentList, the list the adapter displays.
 */
package com.tallarel.user.home.comment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.tallarel.user.R;
import com.tallarel.user.main.BaseActivity;
import com.tallarel.user.okhttp.OkHttpManager;
import com.tallarel.user.util.MyListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentActivity extends BaseActivity implements View.OnTouchListener {

    private static final String TAG = CommentActivity.class.getSimpleName();
    private Intent intent;
    private LinearLayout comment_back;
    private LinearLayout comment_load_container;
    private SwipeRefreshLayout comment_swipe_refresh;
    private ScrollView comment_scroll_view;

    /**
     * Filter layouts in index order 0 good, 1 mid, 2 bad; index plus one is the status value sent
     * to the server.
     */
    private int[] mLayoutIds = new int[]{R.id.comment_good_layout, R.id.comment_mid_layout, R.id.comment_bad_layout};
    private LinearLayout[] mLayout = new LinearLayout[mLayoutIds.length];

    /**
     * Underline images in the same index order as mLayoutIds; only the selected tab's image is
     * visible.
     */
    private int[] mImageIds = new int[]{R.id.comment_divide1, R.id.comment_divide2, R.id.comment_divide3};
    private ImageView[] mImage = new ImageView[mImageIds.length];

    private TextView comment_good, comment_mid, comment_bad;

    private MyListView comment_list;
    private List<ItemComment> mCommentList = new ArrayList<>();
    private CommentListAdapter mCommentAdapter;

    /**
     * maxId holds the id of the last comment in the latest page and serves as the cursor for
     * load-more.
     */
    private String good_id, maxId;
    private int lastY;
    /**
     * Set when a drag reaches the bottom and cleared on the next ACTION_UP, so one gesture fires
     * at most one load-more.
     */
    boolean isLoad = false;

    private static final int WHAT_COMMENT_LIST = 0;
    private static final int WHAT_LOAD_MORE = 1;
    public static final String KEY_GOOD_ID = "good_id";
    public static final String KEY_COUNT_GOOD = "good";
    public static final String KEY_COUNT_MID = "mid";
    public static final String KEY_COUNT_BAD = "bad";
    public static final String KEY_COMMENT_STATUS = "status";
    /**
     * Current tab as "1", "2" or "3"; only setClickBackground assigns it, and both refresh and
     * load-more reuse it.
     */
    private String comment_status;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment);
        intent = getIntent();
        // Views must be found before initData writes the counts and before initListener attaches
        // handlers.
        initView();
        initData();
        initListener();
    }

    /* 控件初始化 */
    private void initView() {
        comment_back = (LinearLayout) findViewById(R.id.comment_back);
        comment_swipe_refresh = (SwipeRefreshLayout) findViewById(R.id.comment_swipe_refresh);
        comment_scroll_view = (ScrollView) findViewById(R.id.comment_scroll_view);
        comment_load_container = (LinearLayout) findViewById(R.id.footview_container);

        for (int i = 0; i < mLayoutIds.length; i++) {
            // 点击筛选布局
            mLayout[i] = (LinearLayout) findViewById(mLayoutIds[i]);
            mLayout[i].setOnClickListener(new CommentClickListener(i));
            // 下部选中标记
            mImage[i] = (ImageView) findViewById(mImageIds[i]);
        }
        comment_good = (TextView) findViewById(R.id.comment_good);
        comment_mid = (TextView) findViewById(R.id.comment_mid);
        comment_bad = (TextView) findViewById(R.id.comment_bad);

        comment_list = (MyListView) findViewById(R.id.comment_list);
        // The adapter is given mCommentList itself, so the code changes that list in place and
        // calls notifyDataSetChanged instead of assigning a new list.
        mCommentAdapter = new CommentListAdapter(this, mCommentList);
        comment_list.setAdapter(mCommentAdapter);
    }

    /* 初始化数据 */
    private void initData() {
        // Hidden at start because onTouch only shows the footer, and arms load-more, while it is
        // not already visible.
        comment_load_container.setVisibility(View.GONE);
        if (null != intent) {
            good_id = intent.getStringExtra(KEY_GOOD_ID);
            comment_good.setText("好评(" + intent.getStringExtra(KEY_COUNT_GOOD) + ")");
            comment_mid.setText("中评(" + intent.getStringExtra(KEY_COUNT_MID) + ")");
            comment_bad.setText("差评(" + intent.getStringExtra(KEY_COUNT_BAD) + ")");
            String status = intent.getStringExtra(KEY_COMMENT_STATUS);
            // Status is 1-based and tab index 0-based: status "2" gives position 1, the middle
            // tab. A null or non-numeric extra throws NumberFormatException here, and a number
            // outside 1 to 3 marks no tab and leaves comment_status unset.
            setClickBackground(Integer.valueOf(status) - 1);
            comment_swipe_refresh.setRefreshing(true);
            dataOnRefresh(status);
        }
    }

    private void initListener() {
        comment_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        comment_swipe_refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh only requests data when the scroll view is at its top.
                if (comment_scroll_view.getScrollY() == 0) {
                    dataOnRefresh(comment_status);
                }
            }
        });
        comment_scroll_view.setOnTouchListener(this);
        comment_scroll_view.getViewTreeObserver().addOnScrollChangedListener(
                new ViewTreeObserver.OnScrollChangedListener() {
                    @Override
                    public void onScrollChanged() {
                        if (comment_swipe_refresh != null) {
                            // Enabling the swipe layout only at scrollY 0 lets a downward drag
                            // further down scroll the content instead of starting a refresh.
                            comment_swipe_refresh.setEnabled(comment_scroll_view.getScrollY() == 0);
                        }
                    }
                }
        );
    }

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_UP:
                // 获取到底部
                if (isLoad) {
                    isLoad = false;
                    dataOnLoadMore(comment_status, maxId);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // The view is at the bottom when scrollY equals child height minus viewport
                // height. For example, a 2000 px child in an 800 px viewport is at the bottom at
                // 1200. The lastY > 0 check stops a list shorter than the screen from triggering
                // load-more. The footer stays shown until the reply hides it, so a drag made while
                // a page is on its way asks for no page again.
                lastY = comment_scroll_view.getScrollY();
                // 显示添加底部正在加载菜单页面
                View view = comment_scroll_view.getChildAt(0);
                if (lastY > 0 && lastY == view.getHeight() - comment_scroll_view.getHeight()
                        && comment_load_container.getVisibility() != View.VISIBLE) {
                    comment_load_container.setVisibility(View.VISIBLE);
                    isLoad = true;
                }
                break;
        }
        // Returning false leaves the event to the ScrollView so normal scrolling keeps working.
        return false;
    }

    private void dataOnRefresh(String status) {
        // good_id and status go into the query as given, and the reply reaches the handler tagged
        // WHAT_COMMENT_LIST.
        OkHttpManager.getInstance().getAsyn("https://app.shop.example/appapi/comment/comment_list" + "?goods_id=" + good_id + "&status=" + status, handler, WHAT_COMMENT_LIST);
    }

    private void dataOnLoadMore(String status, String maxId) {
        // The cursor is sent as maxId, and the reply reaches the handler tagged WHAT_LOAD_MORE.
        OkHttpManager.getInstance().getAsyn("https://app.shop.example/appapi/comment/comment_loading" + "?goods_id=" + good_id + "&status=" + status + "&maxId=" + maxId, handler, WHAT_LOAD_MORE);
    }

    private void showCommentListResponse(String response) {
        // An empty reply is only logged, and the spinner is still stopped below.
        if (!response.equals("")) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.getString("status").equals("success")) {
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    mCommentList.clear();
                    showCommentList(jsonArray);
                } else if (jsonObject.getString("status").equals("fail")) {
                    // "400004" means no comments for this filter, so the previous tab's items are
                    // removed rather than left on screen.
                    if (jsonObject.getString("data").equals("400004")) {
                        //没有数据，清空列表
                        mCommentList.clear();
                        mCommentAdapter.notifyDataSetChanged();
                    }
                    if (jsonObject.getString("data").equals("410")) {
                        Toast.makeText(this, "网络信号较弱，请检查", Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Log.e(TAG, "返回内容为空");
        }
        // Runs on every path through this method, so any reply ends the refresh spinner.
        comment_swipe_refresh.setRefreshing(false);
    }

    private void loadMoreResponse(String response) {
        if (!response.equals("")) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.getString("status").equals("success")) {
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    // Appends without clearing, unlike a refresh, and showCommentList moves maxId
                    // forward.
                    showCommentList(jsonArray);
                } else if (jsonObject.getString("status").equals("fail")) {

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Log.e(TAG, "返回内容为空");
        }
        // Hiding the footer re-arms the bottom check in onTouch for the next page.
        comment_load_container.setVisibility(View.GONE);
    }

    private void showCommentList(JSONArray array) {
        try {
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                // Only the last element's id becomes maxId; an empty array leaves maxId unchanged,
                // so the next load-more sends the same cursor.
                if (i == array.length() - 1) {
                    maxId = object.getString("id");
                }
                ItemComment comment = new ItemComment();
                comment.setId(object.getString("id"));
                comment.setHeadImg(object.getString("headimg"));
                comment.setSubject(object.getString("username"));
                comment.setTime(object.getString("gmt_create"));
                comment.setContent(object.getString("content"));
                mCommentList.add(comment);
            }
            mCommentAdapter.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each call marks the tab, records comment_status, shows the spinner and issues a refresh, so
     * every tab click reloads the list.
     */
    private void setClickBackground(int position) {
        for (int i = 0; i < mLayoutIds.length; i++) {
            if (i == position) {
                mImage[i].setBackgroundResource(R.color.main_prompt);
                mImage[i].setVisibility(View.VISIBLE);
                comment_status = i + 1 + "";
                comment_swipe_refresh.setRefreshing(true);
                dataOnRefresh(comment_status);
            } else {
                mImage[i].setBackgroundResource(R.color.text_deep_color);
                mImage[i].setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Each filter layout gets its own listener that remembers its tab index.
     */
    private class CommentClickListener implements View.OnClickListener {

        int index;

        public CommentClickListener(int i) {
            index = i;
        }

        @Override
        public void onClick(View v) {
            setClickBackground(index);
        }
    }

    /* 处理网络请求结果 */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // msg.what selects the parser; msg.obj must be non-null since toString is called on
            // it.
            switch (msg.what) {
                case WHAT_COMMENT_LIST:
                    showCommentListResponse(msg.obj.toString());
                    break;
                case WHAT_LOAD_MORE:
                    loadMoreResponse(msg.obj.toString());
                    break;
                default:
                    break;
            }
        }
    };
}
