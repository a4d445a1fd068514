/*
 * Shows the push messages of the user whose id and token are stored in shared preferences, in a
 * list inside a scroll view, with pull-down refresh, scroll-to-bottom paging and tap-to-delete.
 * Each network call goes through OkHttpManager.getAsyn with the shared handler and a what code,
 * and the handler routes the reply to the matching response method, which parses the JSON into
 * mPushList and tells the adapter. Refresh replaces the list and resets mLoadPage to 1, load-more
 * appends and advances it, and a successful delete asks for a fresh list. The refresh and footer
 * containers act as in-flight markers: a gesture shows them and the matching reply hides them.
 */
package com.tallarel.user.home.push;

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
import com.tallarel.user.main.BaseActivity;
import com.tallarel.user.main.MyContext;
import com.tallarel.user.okhttp.OkHttpManager;
import com.tallarel.user.util.Constant;
import com.tallarel.user.util.MyListView;
import com.tallarel.user.util.dialog.Dialog;
import com.tallarel.user.util.dialog.iDialogConfirmListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushActivity extends BaseActivity implements View.OnTouchListener{

    private static final String TAG = PushActivity.class.getSimpleName();
    /**
     * Pull distance in pixels a finger must travel downward past its touch-down point, while the
     * scroll view is at its top, before release triggers a refresh.
     */
    private static final int SPACE = 100;
    /**
     * What codes the handler switches on; each request passes one so its reply reaches the right
     * response method.
     */
    public static final int WHAT_PUSH_SHOW = 20;
    public static final int WHAT_LOAD_MORE = 30;
    public static final int WHAT_PUSH_DELETE = 40;

    /**
     * Read once per instance; the userid and user_token values from it go into every request as
     * uid and token.
     */
    private SharedPreferences sharedPreferences = MyContext.getInstance().getSharedPreferences();
    private String user_id;
    private String user_token;
    /**
     * Page number sent with the next load-more request: 1 after any successful refresh, plus one
     * per successful load-more, e.g. refresh then two loads sends page=1 then page=2.
     */
    private int mLoadPage = 1;

    /**
     * Backing list shared with mPushAdapter, so changes here show after notifyDataSetChanged; list
     * positions match the rows, which the delete click relies on.
     */
    private List<ItemPush> mPushList = new ArrayList<>();
    private MyPushListAdapter mPushAdapter;
    /**
     * Armed flags: isRefresh is set by a long enough pull at the top, isLoad by a drag reaching
     * the bottom; each is cleared and acted on at ACTION_UP.
     */
    boolean isRefresh = false;
    boolean isLoad = false;
    /**
     * startY comes from ACTION_DOWN and endY from each ACTION_MOVE in dispatchTouchEvent; their
     * difference is the pull distance.
     */
    private int startY, endY;

    private LinearLayout push_back;
    private ScrollView push_scroll_view;
    private MyListView push_list;
    private LinearLayout push_refresh_container, push_load_container;
    private TextView push_refresh_prompt;

    /**
     * Created without a Looper while the activity is built, so it binds to the main thread and the
     * response methods can touch views directly; unknown what codes are ignored.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case WHAT_PUSH_SHOW:
                    // msg.obj holds the reply body; its string form is what the parsers take, with
                    // an empty string meaning no content.
                    queryPushInfoResponse(msg.obj.toString());
                    break;
                case WHAT_LOAD_MORE:
                    loadMoreResponse(msg.obj.toString());
                    break;
                case WHAT_PUSH_DELETE:
                    deletePushResponse(msg.obj.toString());
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_push);

        // Order matters: views and adapter must exist before initData hides the containers and
        // fires the first refresh, whose reply uses them.
        initView();
        initData();
        initListener();
    }

    private void initView(){
        push_back = (LinearLayout) findViewById(R.id.push_back);
        push_list = (MyListView) findViewById(R.id.push_list);
        mPushAdapter = new MyPushListAdapter(this,mPushList);
        push_list.setAdapter(mPushAdapter);
        push_scroll_view = (ScrollView) findViewById(R.id.push_scroll_view);
        push_refresh_container = (LinearLayout) findViewById(R.id.refresh_layout);
        push_refresh_prompt = (TextView) findViewById(R.id.refresh_prompt);
        push_load_container = (LinearLayout) findViewById(R.id.footview_container);
    }

    private void initData() {
        // Missing keys give empty strings, which are still sent as uid and token.
        user_id = sharedPreferences.getString("userid", "");
        user_token = sharedPreferences.getString("user_token", "");
        // Both containers start hidden; the hidden footer is the state onTouch needs before it can
        // arm a load-more.
        push_refresh_container.setVisibility(View.GONE);
        push_load_container.setVisibility(View.GONE);
        onDataRefresh();
    }

    private void initListener(){
        push_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Only the scroll view gets onTouch for load-more, while pull-to-refresh watches every
        // touch in dispatchTouchEvent.
        push_scroll_view.setOnTouchListener(this);
        push_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The delete request is sent only from the dialog's confirm callback, carrying the
                // id of the tapped row, read from mPushList when the user confirms.
                Dialog.showDialog(PushActivity.this, "确定删除该则消息吗？", null, new iDialogConfirmListener() {
                    @Override
                    public void onClick() {
                        OkHttpManager.getInstance().getAsyn(Constant.PUSH_DELETE + "?" + "uid=" + user_id + "&token=" + user_token
                                + "&id=" + mPushList.get(position).getPushId(), handler, WHAT_PUSH_DELETE);
                    }
                });
            }
        });
    }

    /**
     * Sees every touch in the window before any child, so the pull is measured even while the
     * scroll view consumes the events. Example: down at y 200, move to y 330 with scrollY 0 gives
     * 130 > 100, so the refresh header shows and release refreshes; a pull of 80 does nothing.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startY = (int) ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                endY = (int) ev.getY();
                //判断滚动距离的方法根据ScrollView的结构来，只有单个view才能这样用，否则需要在进行计算
                int scrollY = push_scroll_view.getScrollY();
                if (scrollY == 0 && endY - startY > SPACE) {
                    push_refresh_container.setVisibility(View.VISIBLE);
                    push_refresh_prompt.setVisibility(View.VISIBLE);
                    isRefresh = true;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (isRefresh) {
                    // Only the prompt is hidden here; the container stays visible as the loading
                    // marker until queryPushInfoResponse hides it.
                    push_refresh_prompt.setVisibility(View.GONE);
                    isRefresh = false;
                    //下拉刷新
                    onDataRefresh();
                }
                break;
        }
        // The event is always passed on, so the scroll view and list still receive it.
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Arms load-more; returning false lets the scroll view still handle every event and keep
     * scrolling.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {

        switch (event.getAction()){
            case MotionEvent.ACTION_MOVE:
                //没有拖到底不执行
                int lastY = push_scroll_view.getScrollY();
                View childView = push_scroll_view.getChildAt(0);
                // True only when the view is scrolled exactly to its bottom edge, e.g. child 1500
                // high and view 1000 high gives scrollY 500; the lastY > 0 check stops content
                // shorter than the view from counting as the bottom. The footer stays shown until
                // the reply hides it, so a drag made while a page is on its way asks for no page
                // again.
                if (lastY > 0 && lastY == childView.getHeight() - push_scroll_view.getHeight()
                        && push_load_container.getVisibility() != View.VISIBLE) {
                    push_load_container.setVisibility(View.VISIBLE);
                    isLoad = true;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (isLoad) {
                    // Cleared before the request, so one release sends at most one page request.
                    isLoad = false;
                    //加载更多
                    onDataLoadMore();
                }
                break;
        }
        return false;
    }

    /**
     * 消息刷新
     */
    private void onDataRefresh(){
        // Refresh asks for the first batch with no page parameter; its reply comes back under
        // WHAT_PUSH_SHOW.
        OkHttpManager.getInstance().getAsyn("https://api.mall.example/appapi/push/pushinfo"
                + "?" + "uid=" + user_id + "&token=" + user_token, handler, WHAT_PUSH_SHOW);
    }

    /**
     * 消息加载更多
     */
    private void onDataLoadMore(){
        // Sends the current mLoadPage; the page only advances when loadMoreResponse sees success,
        // so a failed page is asked for again on the next drag.
        OkHttpManager.getInstance().getAsyn("https://api.mall.example/appapi/push/pushinfo_loading"
                + "?" + "uid=" + user_id + "&token=" + user_token +
                "&" + "page=" + mLoadPage, handler, WHAT_LOAD_MORE);
    }

    /**
     * 查看消息响应
     * @param response
     */
    private void queryPushInfoResponse(String response){
        // An empty body parses nothing and leaves the list as it was.
        if (!response.equals("")) {
            try {
                JSONObject object = new JSONObject(response);
                // Success resets paging and replaces the whole list; fail only logs the data
                // field, and any other status leaves everything unchanged. A missing status or
                // data key lands in the catch.
                if (object.getString("status").equals("success")) {
                    mLoadPage = 1;
                    JSONArray array = object.getJSONArray("data");
                    mPushList.clear();
                    getPushList(array);
                } else if (object.getString("status").equals("fail")) {
                    Log.e(TAG, object.getString("data"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Log.e(TAG, "返回内容为空");
        }
        // Hidden on every path, including bad JSON, so the header never stays up after a reply.
        push_refresh_container.setVisibility(View.GONE);
    }

    /**
     * 加载更多响应
     * @param response
     */
    private void loadMoreResponse(String response){
        if (!response.equals("")) {
            try {
                JSONObject object = new JSONObject(response);
                if (object.getString("status").equals("success")) {
                    // Advanced before parsing, so a page whose entries fail to parse still counts
                    // as read.
                    mLoadPage++;
                    JSONArray array = object.getJSONArray("data");
                    getPushList(array);
                } else if (object.getString("status").equals("fail")) {
                    Log.e(TAG, object.getString("data"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Log.e(TAG, "返回内容为空");
        }
        // Hiding the footer lets onTouch arm the next load-more.
        push_load_container.setVisibility(View.GONE);
    }

    /**
     * 获得消息列表
     * @param array
     */
    private void getPushList(JSONArray array){
        try {
            // Each entry needs id, content and create_time; the first entry missing one stops the
            // loop, keeping entries already added, and notifyDataSetChanged runs only once the
            // whole array has parsed.
            for (int i = 0; i < array.length(); i++){
                JSONObject object = array.getJSONObject(i);
                ItemPush item = new ItemPush();
                item.setPushId(object.getString("id"));
                item.setPushContent(object.getString("content"));
                item.setPushTime(object.getString("create_time"));
                mPushList.add(item);
            }
            mPushAdapter.notifyDataSetChanged();
        } catch (JSONException e){
            e.printStackTrace();
        }
    }

    /**
     * 获得默认列表
     */
    private void getDefaultPushList(){

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

            }
        },800);
        for (int i = 0; i < 10; i++){
            ItemPush item = new ItemPush();
            item.setPushId(""+2*i);
            item.setPushContent("您的账号已被强制退出，请重新登录");
            item.setPushTime("2016-05-26 18:32:56");
            mPushList.add(item);
        }
        mPushAdapter.notifyDataSetChanged();
        push_refresh_container.setVisibility(View.GONE);
    }

    /**
     * 删除消息响应
     * @param response
     */
    private void deletePushResponse(String response){
        // On success the list is asked again, so the deleted message goes.
        if (!response.equals("")){
            try {
                JSONObject object = new JSONObject(response);
                if (object.getString("status").equals("success")){
                    // A toast appears only for a success or fail status; an empty reply or any
                    // other status only logs or does nothing.
                    Toast.makeText(this, "消息删除成功", Toast.LENGTH_SHORT).show();
                    // The new list reply also resets mLoadPage to 1, as any refresh does.
                    onDataRefresh();
                } else if (object.getString("status").equals("fail")) {
                    Log.e(TAG, object.getString("data"));
                    Toast.makeText(this, "消息删除失败", Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e){
                e.printStackTrace();
            }
        } else {
            Log.e(TAG, "返回内容为空");
        }
    }
}
