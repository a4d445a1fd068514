/*
 * Shows the product grid for one category passed in by Intent extras, with pull-to-refresh at the
 * top and load-more at the bottom of a ScrollView. Both requests go through OkHttpManager to a
 * Handler, which parses the JSON and fills the shared mGoodList that the GoodGridAdapter draws. A
 * refresh reloads the first batch and clears the list, while each load-more appends the next page,
 * counted by mLoadPage. Touch handling arms a load when a drag reaches the bottom and starts it on
 * release. The footer's visibility stops a new load from being armed while one is waiting for its
 * reply.
 */
package com.tallarel.user.home.jifen;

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
import android.widget.TextView;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Jifen2Activity extends BaseActivity implements View.OnTouchListener{

    private static final String TAG = Jifen2Activity.class.getSimpleName();
    

    /**
     * Extra keys read in initData; a caller opening this screen puts the category name, category
     * id and service charge under these names.
     */
    public static final String KEY_SERVICE_CHARGE = "service";//服务费
    public static final String KEY_QMBI2_CLASSIFY = "classify";
    public static final String KEY_CLASSIFY_GS_ID = "gs_id";

    /**
     * Message codes that let the Handler tell a refresh reply from a load-more reply.
     */
    private static final int WHAT_QMBI2 = 0;
    private static final int WHAT_LOAD_MORE = 1;


    //控件
    private LinearLayout qmbi2_back; //返回键
    private LinearLayout qmbi2_search; //搜索框
    private SwipeRefreshLayout qmbi2_swipe_refresh; //下拉刷新
    private ScrollView qmbi2_scroll_view; //滚动视图
    private TextView qmbi2_area; //区域名称
    private MyGridView qmbi2_good_grid; //商品列表
    private LinearLayout qmbi2_load_container; 

    private SharedPreferences sharedPreferences = MyContext.getInstance().getSharedPreferences(); //用户信息存储

    //上拉加载参数
    private int lastY;
    /**
     * Next page to ask for on load-more: a successful refresh resets it to 1 and each successful
     * load-more raises it by one, so a failed load asks for the same page again.
     */
    private int mLoadPage = 1;
    /**
     * Set during a drag that ends at the bottom; the next ACTION_UP clears it and starts the load.
     */
    boolean isLoad = false;

    //页面跳转参数
    private Intent mIntent;
    private String mClassifyGsId;
    private String mServiceCharge;

    //商品list
    private List<ItemGoodGrid> mGoodList = new ArrayList<>();
    //商品adapter
    private GoodGridAdapter mGoodAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qmbi2);
        mIntent = getIntent();

        // initView must run first, because initData hides the footer and starts a request whose
        // reply uses the adapter created there.
        initView();
        initData();
        initListener();
    }

    //初始化控件
    private void initView() {
        qmbi2_back = (LinearLayout) findViewById(R.id.qmbi2_back);
        qmbi2_search = (LinearLayout) findViewById(R.id.qmbi2_search);
        qmbi2_swipe_refresh = (SwipeRefreshLayout) findViewById(R.id.qmbi2_swipe_refresh);
        qmbi2_scroll_view = (ScrollView) findViewById(R.id.qmbi2_scroll_view);
        qmbi2_load_container = (LinearLayout)findViewById(R.id.footview_container);
        qmbi2_area = (TextView) findViewById(R.id.qmbi2_area);
        qmbi2_good_grid = (MyGridView) findViewById(R.id.qmbi2_good_grid);
        mGoodAdapter = new GoodGridAdapter(this, mGoodList);
        qmbi2_good_grid.setAdapter(mGoodAdapter);
    }

    private void initData() {
        qmbi2_load_container.setVisibility(View.GONE);
        //获取页面传过来的参数
        if (mIntent != null){
            qmbi2_area.setText(mIntent.getStringExtra(KEY_QMBI2_CLASSIFY));
            mClassifyGsId = mIntent.getStringExtra(KEY_CLASSIFY_GS_ID);
            mServiceCharge = mIntent.getStringExtra(KEY_SERVICE_CHARGE);
            //请求商品列表
            dataOnRefresh(mClassifyGsId, mServiceCharge);
        }
    }

    private void initListener(){
        qmbi2_back.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        //搜索
        qmbi2_search.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                startActivity(new Intent(Jifen2Activity.this, SearchActivity.class));//跳转搜索页
            }
        });

        //刷新控件
        qmbi2_swipe_refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh asks for data only when the scroll view is at the top.
                if (qmbi2_scroll_view.getScrollY() == 0){
                    dataOnRefresh(mClassifyGsId, mServiceCharge);
                }
            }
        });

        //只有滚动到顶部时才允许下拉刷新
        qmbi2_scroll_view.setOnTouchListener(this);
        qmbi2_scroll_view.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                if (qmbi2_swipe_refresh != null){
                    // Swipe refresh is on only at scrollY 0, so a downward drag inside scrolled
                    // content scrolls the content instead of starting a refresh.
                    qmbi2_swipe_refresh.setEnabled(qmbi2_scroll_view.getScrollY() == 0);
                }
            }
        });

        //商品列表点击事件
        qmbi2_good_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Intent intent = new Intent(Jifen2Activity.this, JifenDetailActivity.class);
                // The grid position indexes mGoodList directly, which works because the adapter
                // was built on this same list; the item is passed whole because ItemGoodGrid is
                // Serializable.
                intent.putExtra("good",mGoodList.get(position));
                intent.putExtra("source", "acty");
                startActivity(intent);
            }
        });
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        switch(motionEvent.getAction()){
            case MotionEvent.ACTION_UP:
                // A load armed in ACTION_MOVE starts on release, and isLoad is cleared first so a
                // later release does not send it again.
                if (isLoad){
                    isLoad = false;
                    dataOnLoadMore();
                }
                break;

            case MotionEvent.ACTION_MOVE:
                lastY = qmbi2_scroll_view.getScrollY();
                View childView = qmbi2_scroll_view.getChildAt(0);
                // Bottom means scrollY equals child height minus viewport height. For example,
                // content 2400 and viewport 1800 reach the bottom at 600. The lastY > 0 check
                // skips content that fits without scrolling. The footer stays shown until the reply
                // hides it, so a drag made while a page is on its way asks for no page again.
                if (lastY > 0 && lastY == childView.getHeight() - qmbi2_scroll_view.getHeight()
                        && qmbi2_load_container.getVisibility() != View.VISIBLE){
                    qmbi2_load_container.setVisibility(View.VISIBLE);
                    isLoad = true;
                }
                break;
        }
        // Returning false leaves the event to the ScrollView, so scrolling still works.
        return false;
    }

    //下拉刷新，加载数据
    private void dataOnRefresh(String gs_id, String cost) {
        //初始化参数
        Map<String, String> mp = new HashMap<String, String>();
        // The refresh request has no page field, unlike dataOnLoadMore.
        mp.put("gs_cate_id", gs_id);
        mp.put("server_price", cost);
        //请求数据
        OkHttpManager.getInstance().postAsyn("https://app.shop.example/appapi/goods_gold/goods", mp, handler, WHAT_QMBI2);
    }

    private void dataOnLoadMore() {
        Map<String, String> mp = new HashMap<String, String>();
        mp.put("gs_cate_id", mClassifyGsId);
        mp.put("server_price", mServiceCharge);
        // The page is sent as text: after a refresh mLoadPage is 1, so the first load-more sends
        // "1", and once that succeeds the next one sends "2".
        mp.put("page", mLoadPage + "");
        OkHttpManager.getInstance().postAsyn("https://app.shop.example/appapi/goods_gold/goods_loading", mp, handler, WHAT_LOAD_MORE);
    }

    /**
     * The handler is created with the activity on the main thread, so replies are handled where
     * views may be changed; message.obj is read as the reply text.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            switch (message.what){
                case WHAT_QMBI2:
                    showGoodListResponse(message.obj.toString());
                    break;

                case WHAT_LOAD_MORE:
                    loadMoreResponse(message.obj.toString());
                    break;

                default:
                        break;
            }
        }
    };

    private void showGoodListResponse(String result) {
        String status = null;
        try{
            // An empty reply is only logged; the spinner is still stopped below.
            if (!result.equals("")){
                JSONObject jsonobject = new JSONObject(result);
                status = jsonobject.getString("status");

                if (status.equals("success")){
                    // A successful refresh restarts paging and replaces the list instead of
                    // appending to it.
                    mLoadPage = 1;
                    JSONArray array = jsonobject.getJSONArray("data");
                    mGoodList.clear();
                    showGoodList(array);

                } else if (status.equals("fail")){
                    // Only failure code "410" is shown to the user; other failure codes produce no
                    // message.
                    if (jsonobject.getString("data").equals("410")){
                        Toast.makeText(this, "网络信号较弱，请检查", Toast.LENGTH_SHORT).show();
                    }
                }
            } else {
                //返回值为空
                Log.e(TAG, "返回内容为空");
            }

        } catch (JSONException e){
            e.printStackTrace();
        }
        // This sits outside the try, so the refresh spinner stops after success, failure, an empty
        // reply or malformed JSON alike.
        qmbi2_swipe_refresh.setRefreshing(false);
    }

    private void loadMoreResponse(String result){
        String status = null;
        try{
            if (!result.equals("")){
                JSONObject jsonObject = new JSONObject(result);
                status = jsonObject.getString("status");
                if (status.equals("success")){
                    // The page count rises only on success.
                    mLoadPage ++;
                    JSONArray array = jsonObject.getJSONArray("data");
                    showGoodList(array);
                } else if (status.equals("fail")){
                    Log.e(TAG, jsonObject.getString("data"));
                    if (jsonObject.getString("data").equals("400008")){
                    }
                }
            } else {
                Log.e(TAG, "返回内容为空");
            }
        } catch (JSONException e){
            e.printStackTrace();
        }
        // Hiding the footer in every outcome re-arms onTouch, which arms another load only while
        // the footer is not visible.
        qmbi2_load_container.setVisibility(View.GONE);
    }

    private void showGoodList(JSONArray array) {
        //显示商品列表
        try{
            // Each entry needs goods_id, pic, name, status, price and sold. A missing key throws
            // JSONException, which ends the loop at that entry and skips notifyDataSetChanged.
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
            // A single notify after the whole batch redraws the grid once.
            mGoodAdapter.notifyDataSetChanged();
        } catch (JSONException e){
            e.printStackTrace();
        }
    }

    /**
     * Replaces the list with ten fixed items whose sold count is "131" followed by the index,
     * giving "1310" through "1319".
     */
    private void showDefaultGoodList(){
        mGoodList.clear();
        for (int i = 0; i < 10; i++){
            ItemGoodGrid item = new ItemGoodGrid();
            item.setGoodId("1");
            item.setGoodImg("");
            item.setGoodName("一定要坚强，有情总被无情伤");
            item.setGoodPrice("120群盟币");
            item.setSoldNum("131"+ i);
            item.setStatus("1");

            mGoodList.add(item);
        }
        mGoodAdapter.notifyDataSetChanged();
    }
}
