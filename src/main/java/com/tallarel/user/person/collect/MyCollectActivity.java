/*
 * Shows the signed-in user's collected goods in a list, with pull-down refresh and
 * scroll-to-bottom paging driven by raw touch events, and lets the user open a good or remove it
 * from the collection. Every network call goes through OkHttpManager with the shared handler and a
 * WHAT code, so replies come back as messages that handleMessage routes to the matching response
 * method. A refresh clears and refills mCollectList and resets paging, a load-more appends the
 * next page, and a successful cancel triggers a refresh. The adapter reads the same mCollectList,
 * so each response method ends by redrawing it or hiding its progress view.
 */
package com.tallarel.user.person.collect;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.tallarel.user.R;
import com.tallarel.user.home.good.ItemGoodGrid;
import com.tallarel.user.home.jifen.JifenDetailActivity;
import com.tallarel.user.home.panic.PanicDetailActivity;
import com.tallarel.user.home.qmbi.QmbiDetailActivity;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 我的收藏
public class MyCollectActivity extends BaseActivity implements View.OnTouchListener{

    private static final String TAG = MyCollectActivity.class.getSimpleName();

    private SharedPreferences sharedPreferences = MyContext.getInstance().getSharedPreferences();

    private LinearLayout collect_back, collect_refresh_container, collect_load_container;

    private MyListView collect_list;

    private ScrollView collect_scroll_view;

    private CollectListAdapter mCollectAdapter;

    private String user_id, user_token;

    private TextView collect_refresh_prompt;

    /**
     * Y positions in pixels of the latest ACTION_DOWN and ACTION_MOVE seen in dispatchTouchEvent;
     * their difference is the downward drag distance.
     */
    private int startY, endY;

    /**
     * Downward drag in pixels that must be exceeded, with the ScrollView at its top, before a
     * release triggers a refresh; a drag of 101 px qualifies, 100 px does not.
     */
    private static final int SPACE = 100;

    /**
     * Page sent by the next load-more request: set to 1 by each successful refresh and raised by
     * one after each successful load-more, so after a refresh the requests go page=1, then page=2,
     * and so on.
     */
    private int mLoadPage = 1;

    private List<ItemGoodGrid> mCollectList = new ArrayList<>();

    /**
     * isRefresh is armed by a qualifying pull in dispatchTouchEvent and consumed on ACTION_UP;
     * isLoad is armed when the ScrollView reaches its bottom in onTouch and consumed on its
     * ACTION_UP.
     */
    boolean isRefresh = false, isLoad = false;

    /**
     * Message codes that tell handleMessage which request a reply belongs to; each request passes
     * its own code to OkHttpManager.
     */
    public static final int WHAT_MY_COLLECT = 20;

    public static final int WHAT_LOAD_MORE = 30;

    public static final int WHAT_COLLECT_CANCEL = 40;

    /**
     * Created on the thread that constructs the activity, so replies posted to it are handled
     * there, where views may be touched. Each branch reads msg.obj as text, and a code not listed
     * is ignored.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case WHAT_MY_COLLECT:
                    queryCollectListResponse(msg.obj.toString());
                    break;
                case WHAT_LOAD_MORE:
                    loadMoreResponse(msg.obj.toString());
                    break;
                case WHAT_COLLECT_CANCEL:
                    collectCancelResponse(msg.obj.toString());
                    break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_collect);
        // Order matters: initView creates the adapter and finds the views that initData hides and
        // initListener attaches to.
        initView();
        initData();
        initListener();
    }

    private void initView() {
        collect_back = (LinearLayout) findViewById(R.id.collect_back);
        collect_list = (MyListView) findViewById(R.id.collect_list);
        // The adapter holds the same list object that the response methods clear and fill, so
        // notifyDataSetChanged is enough to redraw it.
        mCollectAdapter = new CollectListAdapter(this, mCollectList);
        collect_list.setAdapter(mCollectAdapter);
        collect_scroll_view = (ScrollView) findViewById(R.id.collect_scroll_view);
        collect_refresh_container = (LinearLayout) findViewById(R.id.refresh_layout);
        collect_refresh_prompt = (TextView) findViewById(R.id.refresh_prompt);
        collect_load_container = (LinearLayout) findViewById(R.id.footview_container);
    }

    private void initData() {
        // Stored credentials are read once here and sent with every request this screen makes.
        user_id = sharedPreferences.getString("userid", "");
        user_token = sharedPreferences.getString("user_token", "");
        // Both progress views start hidden; the touch handlers show them and the response methods
        // hide them again.
        collect_refresh_container.setVisibility(View.GONE);
        collect_load_container.setVisibility(View.GONE);
        onDataRefresh();
    }

    private void initListener() {
        collect_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        collect_scroll_view.setOnTouchListener(this);

        collect_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int position, long l) {
                // A putaway value of "1" opens a detail screen chosen by the good's type; any
                // other value offers to remove the good instead, as the dialog says it is off the
                // shelf. Within type "1", status "1" opens QmbiDetailActivity and "2" opens
                // JifenDetailActivity, while other statuses do nothing; any other type opens
                // PanicDetailActivity.
                if (mCollectList.get(position).getPutAway().equals("1")) {
                    if (mCollectList.get(position).getStatusType().equals("1")) {
                        if (mCollectList.get(position).getStatus().equals("1")) {
                            Intent intent = new Intent(MyCollectActivity.this, QmbiDetailActivity.class);
                            intent.putExtra("good", mCollectList.get(position));
                            startActivity(intent);
                        } else if (mCollectList.get(position).getStatus().equals("2")) {
                            Intent intent = new Intent(MyCollectActivity.this, JifenDetailActivity.class);
                            intent.putExtra("good", mCollectList.get(position));
                            intent.putExtra("source", "acty");
                            startActivity(intent);
                        }
                    } else {
                        Intent intent = new Intent(MyCollectActivity.this, PanicDetailActivity.class);
                        intent.putExtra("good", mCollectList.get(position));
                        startActivity(intent);
                    }
                } else {
                    Dialog.showDialog(MyCollectActivity.this, "该宝贝已经下架，是否取消该宝贝的收藏", null, new iDialogConfirmListener() {
                        @Override
                        public void onClick() {
                            // Posts the good id with the user's id and token; the reply arrives as
                            // WHAT_COLLECT_CANCEL, and a success reloads the list.
                            Map<String, String> mp = new HashMap<>();
                            mp.put("goods_id", mCollectList.get(position).getGoodId());
                            mp.put("uid", user_id);
                            mp.put("token", user_token);
                            OkHttpManager.getInstance().postAsyn("https://api.shop.example/appapi/collect/delete_collect", mp, handler, WHAT_COLLECT_CANCEL);
                        }
                    });
                }
            }
        });

        // Fired by the adapter's per-row cancel control with the row position; the same delete
        // request as above runs only after the user confirms in the dialog.
        mCollectAdapter.setOnCollectCancelListener(new CollectListAdapter.onCollectCancelListener() {
            @Override
            public void onCancel(View view, final int position) {
                Dialog.showDialog(MyCollectActivity.this, "是否取消该宝贝的收藏", null, new iDialogConfirmListener() {
                    @Override
                    public void onClick() {
                        Map<String, String> mp = new HashMap<>();
                        mp.put("goods_id", mCollectList.get(position).getGoodId());
                        mp.put("uid", user_id);
                        mp.put("token", user_token);
                        OkHttpManager.getInstance().postAsyn("https://api.shop.example/appapi/collect/delete_collect", mp, handler, WHAT_COLLECT_CANCEL);
                    }
                });
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startY = (int) ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                endY = (int) ev.getY();
                // Example: down at y=300 and a move to y=420 with scrollY 0 gives 120 > 100, so
                // the refresh header shows and the flag is armed; once armed it stays armed until
                // release, even if the finger moves back up.
                if (collect_scroll_view.getScrollY() == 0 && endY - startY > SPACE) {        // 当ScrollView向下滚动且滑动距离超过SPACE时
                    collect_refresh_container.setVisibility(View.VISIBLE);
                    collect_refresh_prompt.setVisibility(View.VISIBLE);
                    isRefresh = true;
                }
                break;
            case MotionEvent.ACTION_UP:
                // Releasing after an armed pull hides the prompt and requests the first page; the
                // header itself stays visible until queryCollectListResponse hides it.
                if (isRefresh) {                                                             // 当ScrollView向下滚动且滑动距离超过SPACE时放手
                    collect_refresh_prompt.setVisibility(View.GONE);
                    isRefresh = false;
                    onDataRefresh();
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_MOVE:
                int lastY = collect_scroll_view.getScrollY();                             // 获得最后移动的位置
                View childView = collect_scroll_view.getChildAt(0);                       // 获得ScrollView子View
                // The bottom is reached when scrollY equals child height minus viewport height,
                // the largest scroll possible; lastY > 0 skips content that fits without
                // scrolling, and the visibility check stops re-arming while the footer from a
                // pending load still shows. Example: a 2400 px child in a 1600 px viewport is at
                // the bottom at scrollY 800.
                if (lastY > 0 && lastY == childView.getHeight() - collect_scroll_view.getHeight() && collect_load_container.getVisibility() != View.VISIBLE) {       // 当移动到底部时
                    collect_load_container.setVisibility(View.VISIBLE);
                    isLoad = true;
                }
                break;
            case MotionEvent.ACTION_UP:
                // The load starts on release rather than on reaching the bottom, so one gesture
                // triggers at most one request.
                if (isLoad) {
                    isLoad = false;
                    onDataLoadMore();
                }
                break;
        }
        return false;
    }

    private void onDataRefresh() {
        // Refresh sends no page; its reply resets paging and replaces the whole list.
        OkHttpManager.getInstance().getAsyn("https://api.shop.example/appapi/collect/collect_list?uid=" + user_id + "&token=" + user_token, handler, WHAT_MY_COLLECT);
    }

    private void onDataLoadMore() {
        // The counter only advances when the reply succeeds, so a failed load asks for the same
        // page next time.
        OkHttpManager.getInstance().getAsyn("https://api.shop.example/appapi/collect/comment_loading?uid=" + user_id + "&token=" + user_token + "&page=" + mLoadPage, handler, WHAT_LOAD_MORE);
    }

    /**
     * An empty reply is only logged. On success the page counter resets to 1 and the list is
     * cleared before the new items are appended; on fail the server's data text is logged and the
     * list is kept; any other status changes nothing.
     */
    private void queryCollectListResponse(String response) {
        if (!response.equals("")) {
            try {
                JSONObject object = new JSONObject(response);
                if (object.getString("status").equals("success")) {
                    mLoadPage = 1;
                    JSONArray data = object.getJSONArray("data");
                    mCollectList.clear();
                    getCollectList(data);
                } else if (object.getString("status").equals("fail")) {
                    Log.e(TAG, object.getString("data"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Log.e(TAG, "返回内容为空");
        }
        // Reached in every case, including a parse error, so the refresh header never stays up
        // after a reply.
        collect_refresh_container.setVisibility(View.GONE);
    }

    /**
     * Same parsing as a refresh, but items are appended without clearing, and the page counter
     * rises by one only on success.
     */
    private void loadMoreResponse(String response) {
        if (!response.equals("")) {
            try {
                JSONObject object = new JSONObject(response);
                if (object.getString("status").equals("success")) {
                    mLoadPage += 1;
                    JSONArray data = object.getJSONArray("data");
                    getCollectList(data);
                } else if (object.getString("status").equals("fail")) {
                    Log.e(TAG, object.getString("data"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Log.e(TAG, "返回内容为空");
        }
        // Hidden after every reply, which also lets onTouch arm the next load.
        collect_load_container.setVisibility(View.GONE);
    }

    /**
     * A successful removal shows a toast and reloads the list from the server rather than removing
     * the row locally; a fail reply is logged with a failure toast; an empty reply is only logged.
     */
    private void collectCancelResponse(String response) {
        if (!response.equals("")) {
            try {
                JSONObject object = new JSONObject(response);
                if (object.getString("status").equals("success")) {
                    Toast.makeText(this, "取消成功", Toast.LENGTH_SHORT).show();
                    onDataRefresh();
                } else if (object.getString("status").equals("fail")) {
                    Log.e(TAG, object.getString("data"));
                    Toast.makeText(this, "取消失败", Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Log.e(TAG, "返回内容为空");
        }
    }

    /**
     * Appends one ItemGoodGrid per array entry, copying the fields the click handler and adapter
     * read. A missing field stops the loop at that entry, keeping those already added; finally
     * notifies the adapter either way, so an empty array after a refresh shows an empty list.
     */
    private void getCollectList(JSONArray data) {
        try {
            for (int i = 0; i < data.length(); i++) {
                JSONObject item = data.getJSONObject(i);
                ItemGoodGrid good = new ItemGoodGrid();
                good.setGoodId(item.getString("goods_id"));
                good.setGoodImg(item.getString("pic"));
                good.setGoodName(item.getString("name"));
                good.setGoodPrice(item.getString("price"));
                good.setServiceCharge(item.getString("price_server"));
                good.setStatus(item.getString("status"));
                good.setStatusType(item.getString("status_type"));
                good.setPutAway(item.getString("putaway"));
                mCollectList.add(good);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            mCollectAdapter.notifyDataSetChanged();
        }
    }
}
