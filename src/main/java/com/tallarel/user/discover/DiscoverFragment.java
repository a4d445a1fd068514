/*
 * Shows a news feed below a shortcut to nearby shops and loads the feed page by page from a
 * server. A refresh replaces the whole list; it runs once when the view is built and again on a
 * pull-down with the scroll view at its top. Dragging to the bottom shows a footer, and lifting
 * the finger then requests the page after the last loaded id. Both replies come back through one
 * Handler keyed by the what code and are parsed into mNewsList, the list the adapter displays.
 * maxId carries the paging position from each reply to the next request.
 */
package com.tallarel.user.discover;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.tallarel.user.R;
import com.tallarel.user.okhttp.OkHttpManager;
import com.tallarel.user.util.MyListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DiscoverFragment extends Fragment implements View.OnTouchListener {

    /**
     * Extra key under which NewsDetailActivity receives the id of the tapped item; the reading
     * side has to use the same key.
     */
    public static final String KEY_NEWS_ID = "id";

    private static final String TAG = DiscoverFragment.class.getSimpleName();
    private SwipeRefreshLayout discover_swipe_refresh;
    private ScrollView discover_scroll_view;
    private LinearLayout discover_load_container;

    private FrameLayout discover_local_shops;
    private MyListView discover_news_list;
    private NewsListAdapter mNewsAdapter;

    /**
     * Message codes that tell the handler which request a reply belongs to.
     */
    private static final int WHAT_NEWS_SHOW = 0;
    private static final int WHAT_LOAD_MORE = 1;

    private List<ItemDiscoverNews> mNewsList = new ArrayList<ItemDiscoverNews>();

    /**
     * Id of the last item in the most recently parsed page, sent as maxId with the next page
     * request; a page with ids 9, 8, 7 leaves it at "7".
     */
    private String maxId;
    /**
     * Set during a drag that reaches the bottom and consumed on finger up, so one drag requests at
     * most one page.
     */
    boolean isLoad = false;
    private int lastY;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_discover, container, false);
        initView(view);
        // initData starts the first request, so initView must already have created the adapter
        // that the reply fills.
        initData();
        initListener();
        return view;
    }

    //初始化布局资源
    private void initView(View view) {
        discover_swipe_refresh = (SwipeRefreshLayout) view.findViewById(R.id.discover_swipe_refresh);
        discover_scroll_view = (ScrollView) view.findViewById(R.id.discover_scroll_view);
        discover_load_container = (LinearLayout) view.findViewById(R.id.footview_container);

        discover_local_shops = (FrameLayout) view.findViewById(R.id.discover_local_shops);
        discover_news_list = (MyListView) view.findViewById(R.id.discover_news_list);
        mNewsAdapter = new NewsListAdapter(getActivity(), mNewsList);
        discover_news_list.setAdapter(mNewsAdapter);
    }

    //初始化控件数据
    private void initData() {
        discover_news_list.setFocusable(false);  //禁止listView抢夺焦点

        // The footer's visibility doubles as the paging flag: onTouch starts a page only while it
        // is hidden.
        discover_load_container.setVisibility(View.GONE);

        onDataRefresh();
    }

    //初始化控件监听
    private void initListener() {
        discover_local_shops.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转至附近商家界面
                Intent intent = new Intent(getActivity(), LocalShopActivity.class);
                startActivity(intent);
            }
        });

        discover_swipe_refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Only a pull made with the scroll view at its top reloads the feed.
                if (discover_scroll_view.getScrollY() == 0) {
                    onDataRefresh();
                }
            }
        });

        // The fragment handles touches on the scroll view itself to detect when the bottom is
        // reached.
        discover_scroll_view.setOnTouchListener(this);

        discover_news_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), NewsDetailActivity.class);
                // The click position indexes mNewsList directly, which matches the rows because
                // the adapter was built on that same list object.
                intent.putExtra(KEY_NEWS_ID, mNewsList.get(position).getId());
                startActivity(intent);
            }
        });
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                lastY = discover_scroll_view.getScrollY();

                // Child height minus scroll view height is the largest scroll offset, so equality
                // means the bottom. Content 2400 px tall in a 1600 px view is at the bottom at
                // 800. lastY > 0 keeps content shorter than the view from counting.
                View subView = discover_scroll_view.getChildAt(0);

                // the footer stays shown until the reply hides it, so a drag made while a page is on its way asks for no page again
                if (lastY > 0 && lastY == (subView.getHeight() - discover_scroll_view.getHeight())
                        && discover_load_container.getVisibility() != View.VISIBLE) {
                    discover_load_container.setVisibility(View.VISIBLE);
                    isLoad = true;
                }

                break;
            case MotionEvent.ACTION_UP:
                if (isLoad) {
                    isLoad = false;
                    // The request waits for the finger to lift, so one long drag at the bottom
                    // asks only once.
                    onDataLoadMore();
                }

                break;
        }
        // Returning false leaves the event to the ScrollView, so normal scrolling still happens.
        return false;
    }

    //刷新数据
    private void onDataRefresh() {
        String url = "https://app.shopping.example/appapi/discover/discover_show";
        OkHttpManager.getInstance().getAsyn(url, handler, WHAT_NEWS_SHOW);
    }

    //加载更多
    private void onDataLoadMore() {
        // maxId is whatever the last parsed page left, so the server is asked for items after the
        // last one loaded.
        String url = "https://app.shopping.example/appapi/discover/discover_loading?maxId=" + maxId;
        OkHttpManager.getInstance().getAsyn(url, handler, WHAT_LOAD_MORE);
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // msg.obj must be non-null, since both branches call toString on it.
            switch (msg.what) {
                case WHAT_NEWS_SHOW:
                    discoverNewsShowResponse(msg.obj.toString());
                    break;
                case WHAT_LOAD_MORE:
                    loadMoreResponse(msg.obj.toString());
                    break;
            }
        }
    };

    //解析最新资讯返回json
    private void discoverNewsShowResponse(String response) {
        if (!response.equals("")) {
            try {
                JSONObject jsonObject = new JSONObject(response);

                if (jsonObject.getString("status").equals("success")) {
                    //获取data列表
                    JSONArray data = jsonObject.getJSONArray("data");
                    // The list is cleared only after a success reply with a data array, so the old
                    // items stay on screen when the request fails or the body is malformed.
                    mNewsList.clear();

                    getNewsList(data);

                } else if (jsonObject.getString("status").equals("fail")) {
                    Log.e(TAG, jsonObject.getString("data"));
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {
            Log.e(TAG, "返回内容为空");
        }

        // This runs after success, failure, an empty body and JSON errors alike, so the pull-down
        // spinner stops in each of those cases.
        discover_swipe_refresh.setRefreshing(false);
    }

    //加载更多
    private void loadMoreResponse(String response) {
        if (!response.equals("")) {
            try {
                JSONObject jsonObject = new JSONObject(response);

                if (jsonObject.getString("status").equals("success")) {
                    //获取data列表
                    JSONArray data = jsonObject.getJSONArray("data");

                    // Unlike a refresh, nothing is cleared, so the new page is appended after the
                    // items already shown.
                    getNewsList(data);

                } else if (jsonObject.getString("status").equals("fail")) {
                    Log.e(TAG, jsonObject.getString("data"));

                    if (jsonObject.getString("data").equals("400008")) {
                        //没有更多数据

                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {
            Log.e(TAG, "返回内容为空");
        }

        // Hiding the footer re-arms paging, because onTouch only starts a request while the footer
        // is hidden.
        discover_load_container.setVisibility(View.GONE);
    }

    //解析获取数据列表
    private void getNewsList(JSONArray data) {
        try {
            for (int i = 0; i < data.length(); i++) {
                JSONObject object = data.getJSONObject(i);

                // maxId comes from the last array entry only, and an empty array leaves it
                // unchanged.
                if (i == data.length()-1) {
                    maxId = object.getString("id");
                }

                ItemDiscoverNews item = new ItemDiscoverNews();
                item.setId(object.getString("id"));
                // Link is always blank; only id, picture and title are read from the reply.
                item.setLink("");
                item.setImg(object.getString("pic"));
                item.setTitle(object.getString("title"));

                mNewsList.add(item);
            }

            // The adapter is notified once per page, after every item has been added.
            mNewsAdapter.notifyDataSetChanged();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
