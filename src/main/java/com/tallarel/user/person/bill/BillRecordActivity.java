/*
 * Shows the user's bill records in a list inside a ScrollView, with pull-to-refresh at the top and
 * load-more at the bottom, both driven by touch events. A refresh or load-more sends an async GET
 * through OkHttpManager, and the reply comes back on the Handler tagged with a what code. The
 * handler routes it to a parser that fills mBillList, which the adapter reads directly. A
 * successful refresh replaces the list and resets mLoadPage to 1, while a successful load-more
 * appends rows and increments mLoadPage. initView must run before initData, because initData hides
 * the containers and starts the first request.
 */
package com.tallarel.user.person.bill;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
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

/**
 * 账单记录
 */
public class BillRecordActivity extends BaseActivity implements View.OnTouchListener{

    private LinearLayout bill_back;
    private MyListView bill_list;
    private BillListAdapter mBillAdapter;
    private ScrollView bill_scroll_view;
    private LinearLayout bill_refresh_container;
    private TextView bill_refresh_prompt;
    private LinearLayout bill_load_container;
    private SharedPreferences sharedPreferences = MyContext.getInstance().getSharedPreferences();
    private static final String TAG = BillRecordActivity.class.getSimpleName();
    /**
     * Minimum downward drag, in the MotionEvent's pixel coordinates, that arms a refresh.
     */
    private static final int SPACE = 100;
    /**
     * startY is taken on ACTION_DOWN and endY on each ACTION_MOVE; their difference is the drag
     * distance.
     */
    private int startY,endY;
    private String user_id,user_token;

    /**
     * The two what codes let the shared handler tell a refresh reply from a load-more reply.
     */
    public static final int WHAT_BILL_RECORD = 20;
    public static final int WHAT_LOAD_MORE = 30;
    /**
     * Page number sent with load-more. After a refresh it is 1, so the first load-more asks for
     * page 1 and a success moves it to 2; the next load-more then asks for page 2.
     */
    private int mLoadPage = 1;
    /**
     * The same list object is handed to the adapter, so parsers only change this list and call
     * notifyDataSetChanged.
     */
    private List<ItemBillRecord> mBillList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bill_record);
        initView();
        initData();
        initListener();
    }

    private void initView() {
        bill_back = (LinearLayout)findViewById(R.id.bill_back);

        bill_list = (MyListView)findViewById(R.id.bill_list);
        mBillAdapter = new BillListAdapter(this,mBillList);
        bill_list.setAdapter(mBillAdapter);

        bill_scroll_view = (ScrollView)findViewById(R.id.bill_scroll_view);
        bill_refresh_container = (LinearLayout)findViewById(R.id.refresh_layout);
        bill_refresh_prompt = (TextView)findViewById(R.id.refresh_prompt);
        bill_load_container = (LinearLayout)findViewById(R.id.footview_container);
    }

    private void initData() {
        user_id = sharedPreferences.getString("userid","");
        user_token = sharedPreferences.getString("user_token","");
        // Both containers start hidden; they appear only while a drag is armed and are hidden
        // again when the matching reply is handled.
        bill_refresh_container.setVisibility(View.GONE);
        bill_load_container.setVisibility(View.GONE);
        onDataRefresh();//从第一页开始加载数据
    }

    private void initListener() {

        // 返回
        bill_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        bill_scroll_view.setOnTouchListener(this);
    }

    /**
     * 下拉刷新：滑动到最顶端
     * @param event
     * @return
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // dispatchTouchEvent sees every touch on the activity before the ScrollView does, so the
        // drag can be measured even while the ScrollView scrolls.
        switch (event.getAction()){
            // 用户第一次触摸屏幕
            case MotionEvent.ACTION_DOWN:
                startY = (int)event.getY();
                break;
            // 用户在屏幕上滑动
            case MotionEvent.ACTION_MOVE:
                endY = (int)event.getY();
                // Arms a refresh only when the ScrollView is at its top and the finger is more
                // than SPACE below where it went down. For example, down at y=300 and move to 420
                // gives 120 > 100, which arms it; a move to 380 gives 80 and does not.
                if(bill_scroll_view.getScrollY() == 0 && endY - startY > SPACE){
                    bill_refresh_container.setVisibility(View.VISIBLE);
                    bill_refresh_prompt.setVisibility(View.VISIBLE);
                    isRefresh = true;
                }
                break;
            // 用户松开触摸屏
            case MotionEvent.ACTION_UP:
                // On release the armed flag is cleared and the request is sent; the refresh
                // container stays visible until queryBillRecordResponse hides it.
                if(isRefresh){
                    bill_refresh_prompt.setVisibility(View.GONE);
                    isRefresh = false;
                    onDataRefresh();
                }
                break;
        }
        // The event is always passed on, so normal scrolling and clicks still work.
        return super.dispatchTouchEvent(event);
    }

    // 标记是否触发刷新事件
    boolean isRefresh = false;

    /**
     * 加载更多，滑动到最底部
     * @param view
     * @param event
     * @return
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // onTouch is attached only to the ScrollView and watches it for reaching the bottom.
        switch (event.getAction()){
            // 用户在屏幕上滑动
            case MotionEvent.ACTION_MOVE:
                int scroll = bill_scroll_view.getScrollY();
                View v = bill_scroll_view.getChildAt(0);
                // The bottom is reached when scrollY equals the child's height minus the
                // ScrollView's height; a child 2000 tall in a view 800 tall hits this at 1200.
                // scroll > 0 rules out content that does not scroll at all. The visibility check
                // stops re-arming while the footer is shown, which lasts until loadMoreResponse
                // hides it.
                if(scroll > 0 && scroll == v.getHeight() - bill_scroll_view.getHeight() && bill_load_container.getVisibility() != View.VISIBLE){
                    bill_load_container.setVisibility(View.VISIBLE);
                    isLoad = true;
                }
                break;
            // 用户松开触摸屏
            case MotionEvent.ACTION_UP:
                if(isLoad){
                    isLoad = false;
                    onDataLoadMore();
                }
                break;
        }
        // Returns false so the ScrollView still handles the touch itself.
        return false;
    }

    // 标记是否触发加载更多事件
    boolean isLoad = false;

    /**
     * 从第一页开始获取数据
     */
    private void onDataRefresh() {
        // Sends the user id and token from shared preferences as query parameters; no page
        // parameter is sent, and the reply is tagged WHAT_BILL_RECORD.
        OkHttpManager.getInstance().getAsyn("https://api.example/appapi/rechange_order/rechangeinfo?uid=" + user_id + "&token=" + user_token,
                handler,WHAT_BILL_RECORD);

    }

    /**
     * 加载更多
     */
    private void onDataLoadMore() {
        // Like the refresh request, but with mLoadPage added as the page parameter.
        OkHttpManager.getInstance().getAsyn("https://api.example/appapi/rechange_order/rechange_loading?uid=" + user_id + "&token=" + user_token
                + "&page=" + mLoadPage,handler,WHAT_LOAD_MORE);

    }

    /**
     * 获取账单列表： 解析JSON格式的数据，把数据放到ListView中
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case WHAT_BILL_RECORD:
                    queryBillRecordResponse(msg.obj.toString());
                    break;
                case WHAT_LOAD_MORE:
                    loadMoreResponse(msg.obj.toString());
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 下拉刷新数据返回
     * @param response
     */
    private void queryBillRecordResponse(String response) {
        // An empty reply is only logged; the container is still hidden below.
        if(!response.equals("")){
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(response);
                // Only "success" resets the page and replaces the list; "fail" logs the data
                // field, and any other status changes nothing.
                if(jsonObject.getString("status").equals("success")){
                    mLoadPage = 1;
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    // Clearing before parsing makes a refresh replace the rows rather than append
                    // to them.
                    mBillList.clear();
                    getBillRecordList(jsonArray);
                }else if(jsonObject.getString("status").equals("fail")){
                    Log.e(TAG,jsonObject.getString("data"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else{
            Log.e(TAG, "返回内容为空");
        }
        // Reached after a success, a fail status, an empty reply or a caught JSONException, so the
        // refresh header is always hidden again.
        bill_refresh_container.setVisibility(View.GONE);
    }

    /**
     * 加载更多返回
     * @param response
     */
    private void loadMoreResponse(String response) {
        if(!response.equals("")){
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(response);
                if(jsonObject.getString("status").equals("success")){
                    // The page is incremented before parsing, so it advances even if parsing the
                    // array then fails.
                    mLoadPage ++;
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    getBillRecordList(jsonArray);
                }else if(jsonObject.getString("status").equals("fail")){
                    Log.e(TAG,jsonObject.getString("data"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else{
            Log.e(TAG, "返回内容为空");
        }
        // Hiding the footer lets onTouch arm the next load-more.
        bill_load_container.setVisibility(View.GONE);
    }

    /**
     * 获取账单列表
     * @param jsonArray
     */
    private void getBillRecordList(JSONArray jsonArray){
        // Maps each element's gold to jifen, integral to qmbi and gmt_create to time. A missing
        // key throws JSONException and stops the loop, but the entries already added stay in the
        // list.
        JSONObject object;
        try {
            for(int i=0;i<jsonArray.length();i++){
                object = jsonArray.getJSONObject(i);
                ItemBillRecord itemBillRecord = new ItemBillRecord();
                itemBillRecord.setId(object.getString("id"));
                itemBillRecord.setJifen(object.getString("gold"));
                itemBillRecord.setQmbi(object.getString("integral"));
                itemBillRecord.setStatus(object.getString("status"));
                itemBillRecord.setContent(object.getString("content"));
                itemBillRecord.setTime(object.getString("gmt_create"));
                mBillList.add(itemBillRecord);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            // In finally so the adapter is notified even when parsing stops partway.
            mBillAdapter.notifyDataSetChanged();
        }
    }
}
