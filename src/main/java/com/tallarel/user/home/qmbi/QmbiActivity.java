/*
 * Shows a grid of goods inside a scroll view, with swipe-to-refresh at the top, scroll-to-bottom
 * paging, a search button and a detail screen per good. Requests go through OkHttpManager.getAsyn
 * with the shared handler and a what code; the handler hands the reply string to
 * showGoodListResponse or loadMoreResponse, which parse the JSON into mGoodList through
 * showGoodList and refresh the adapter. A refresh replaces the list and resets mLoadPage to 1,
 * while load-more appends and advances it. The footer container marks a page request in flight: a
 * drag to the bottom shows it and the load-more reply hides it.
 */
package com.tallarel.user.home.qmbi;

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

import com.tallarel.user.R;
import com.tallarel.user.home.good.GoodGridAdapter;
import com.tallarel.user.home.good.ItemGoodGrid;
import com.tallarel.user.home.search.SearchActivity;
import com.tallarel.user.main.BaseActivity;
import com.tallarel.user.main.MyContext;
import com.tallarel.user.okhttp.OkHttpManager;
import com.tallarel.user.util.MyGridView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QmbiActivity extends BaseActivity implements View.OnTouchListener{

    private static final String TAG = QmbiActivity.class.getSimpleName();
    /**
     * What codes the handler switches on to route each reply to its response method.
     */
    private static final int WHAT_JIFEN = 0;
    private static final int WHAT_LOAD_MORE = 1;

    private SharedPreferences sharedPreferences = MyContext.getInstance().getSharedPreferences();
    /**
     * Page number for the next load-more request; reset to 1 by a successful refresh and raised by
     * one per successful load-more, so refresh then two loads sends page=1 then page=2.
     */
    private int mLoadPage = 1;

    private LinearLayout jifen_back;
    private LinearLayout jifen_search;
    private SwipeRefreshLayout jifen_swipe_refresh;
    private ScrollView jifen_scroll_view;
    private MyGridView jifen_good_grid;
    private LinearLayout jifen_load_container;

    private GoodGridAdapter mGoodAdapter;
    /**
     * Set when a drag reaches the bottom with the footer hidden, and consumed at ACTION_UP to send
     * one load-more.
     */
    boolean isLoad = false;
    /**
     * Scroll offset seen on the latest ACTION_MOVE; only onTouch uses it.
     */
    private int lastY;
    private List<ItemGoodGrid> mGoodList = new ArrayList<>();
    /**
     * Built on the main thread with the activity, so the response methods run there and can update
     * views; codes other than the two are ignored.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case WHAT_JIFEN:
                    // msg.obj carries the reply body in its string form; an empty string means no
                    // content.
                    showGoodListResponse(msg.obj.toString());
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
        setContentView(R.layout.activity_jifen);

        // initView must run first: initData hides the footer and starts the first refresh, whose
        // reply uses the adapter and swipe layout.
        initView();
        initData();
        initListener();
    }

    private void initView(){
        jifen_back = (LinearLayout) findViewById(R.id.jifen_back);
        jifen_search = (LinearLayout) findViewById(R.id.jifen_search);
        jifen_swipe_refresh = (SwipeRefreshLayout) findViewById(R.id.jifen_swipe_refresh);
        jifen_scroll_view = (ScrollView) findViewById(R.id.jifen_scroll_view);
        jifen_load_container = (LinearLayout) findViewById(R.id.footview_container);

        jifen_good_grid = (MyGridView) findViewById(R.id.jifen_good_grid);
        mGoodAdapter = new GoodGridAdapter(this, mGoodList);
        jifen_good_grid.setAdapter(mGoodAdapter);
    }

    private void initData(){
        // The footer starts hidden, which is the state onTouch needs before it can arm a
        // load-more.
        jifen_load_container.setVisibility(View.GONE);
        // The first load is a plain request with no spinner shown, so the reply's
        // setRefreshing(false) changes nothing visible.
        dataOnRefresh();
    }

    private void initListener(){
        jifen_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        jifen_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(QmbiActivity.this, SearchActivity.class));
            }
        });

        jifen_swipe_refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Skips the refresh when the content is scrolled down; the scroll listener
                // normally already disables the swipe there.
                if (jifen_scroll_view.getScrollY() == 0){
                    //刷新操作
                    dataOnRefresh();
                }
            }
        });

        jifen_scroll_view.setOnTouchListener(this);
        // Keeps the swipe gesture enabled only while the scroll view is at its very top, so
        // pulling down inside scrolled content scrolls instead of refreshing.
        jifen_scroll_view.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                if (jifen_swipe_refresh != null){
                    jifen_swipe_refresh.setEnabled(jifen_scroll_view.getScrollY() == 0);
                }
            }
        });

        jifen_good_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //商品详情
                Intent intent = new Intent(QmbiActivity.this, QmbiDetailActivity.class);
                // Passes the tapped good under the key good; position indexes mGoodList because
                // the adapter shows that list.
                intent.putExtra("good", mGoodList.get(position));
                startActivity(intent);
            }
        });
    }

    /**
     * Arms load-more; returning false lets the scroll view still get every event and scroll
     * normally.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()){
            case MotionEvent.ACTION_MOVE:
                //当前滚动ScrollView的高度
                lastY = jifen_scroll_view.getScrollY();
                View childView = jifen_scroll_view.getChildAt(0);
                // Matches only the exact bottom scroll position, e.g. child 2000 high and view
                // 1200 high gives scrollY 800; lastY > 0 excludes content that never scrolls. The
                // footer stays shown until the reply hides it, so a drag made while a page is on
                // its way asks for no page again.
                if (lastY > 0 && lastY == childView.getHeight() - jifen_scroll_view.getHeight()
                        && jifen_load_container.getVisibility() != View.VISIBLE) {
                    jifen_load_container.setVisibility(View.VISIBLE);
                    isLoad = true;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (isLoad) {
                    // Cleared before sending, so a single release requests at most one page.
                    isLoad = false;
                    //加载更多
                    dataOnLoadMore();
                }
                break;
        }
        return false;
    }

    /**
     * 刷新
     */
    private void dataOnRefresh(){
        // Refresh asks for the first batch with no page parameter and no user id or token; the
        // reply returns as WHAT_JIFEN.
        OkHttpManager.getInstance().getAsyn("https://api.mall.example/appapi/goods_integral/goods", handler, WHAT_JIFEN);
    }

    /**
     * 加载更多
     */
    private void dataOnLoadMore(){
        // Sends the current mLoadPage; a failed or empty reply leaves it unchanged, so the same
        // page is asked for again next time.
        OkHttpManager.getInstance().getAsyn("https://api.mall.example/appapi/goods_integral/goods_loading"
                + "?" + "page=" + mLoadPage, handler, WHAT_LOAD_MORE);
    }

    /**
     * 查看群盟币商品信息
     * @param response
     */
    private void showGoodListResponse(String response){
        if (!response.equals("")){
            try {
                JSONObject object = new JSONObject(response);
                // Success resets paging and replaces the list; on fail only data 410 gives the
                // user a toast, other codes are dropped silently, and any missing key falls into
                // the catch.
                if (object.getString("status").equals("success")){
                    mLoadPage = 1;
                    JSONArray array = object.getJSONArray("data");
                    mGoodList.clear();
                    showGoodList(array);
                } else if (object.getString("status").equals("fail")){
                    if (object.getString("data").equals("410")){
                        Toast.makeText(this, "网络信号较弱，请检查", Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (JSONException e){
                e.printStackTrace();
            }
        } else {
            Log.e(TAG, "返回内容为空");
        }
        // Stops the spinner on every path, including bad JSON and empty replies.
        jifen_swipe_refresh.setRefreshing(false);
    }

    /**
     * 加载更多查看群盟币响应
     * @param response
     */
    private void loadMoreResponse(String response){
        if (!response.equals("")){
            try {
                JSONObject object = new JSONObject(response);
                if (object.getString("status").equals("success")){
                    // Raised before parsing, so a page with an unparsable entry still counts as
                    // read.
                    mLoadPage++;
                    JSONArray array = object.getJSONArray("data");
                    showGoodList(array);
                } else if (object.getString("status").equals("fail")){
                    Log.e(TAG, object.getString("data"));
                    if (object.getString("data").equals("400008")){
                    }
                }
            } catch (JSONException e){
                e.printStackTrace();
            }
        } else {
            Log.e(TAG, "返回内容为空");
        }
        // Hiding the footer on every path lets the next bottom drag arm another request.
        jifen_load_container.setVisibility(View.GONE);
    }

    /**
     * 展示商品列表
     * @param array
     */
    private void showGoodList(JSONArray array){
        try {
            // Goods are appended in server order; one entry missing a field ends parsing and keeps
            // earlier entries, and the grid is refreshed either way.
            for (int i = 0; i < array.length(); i++){
                JSONObject object = array.getJSONObject(i);
                ItemGoodGrid item = new ItemGoodGrid();
                item.setGoodId(object.getString("goods_id"));
                item.setGoodImg(object.getString("pic"));
                item.setGoodName(object.getString("name"));
                item.setStatus(object.getString("status"));
                item.setGoodPrice(object.getString("price"));
                item.setSoldNum(object.getString("sold"));
                mGoodList.add(item);
            }
        } catch (JSONException e){
            e.printStackTrace();
        }
        mGoodAdapter.notifyDataSetChanged();
    }

    /**
     * 默认商品
     */
    private void showDefaultGoodList(){

        for (int i = 0; i < 10; i++){
            ItemGoodGrid item = new ItemGoodGrid();
            item.setGoodId("1");
            item.setGoodImg("");
            item.setGoodName("群盟币商品");
            item.setGoodPrice("20群盟币");
            item.setSoldNum("13" + i);
            mGoodList.add(item);
        }
        mGoodAdapter.notifyDataSetChanged();
    }
}
