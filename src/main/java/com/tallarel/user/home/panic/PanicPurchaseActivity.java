/*
 * Shows a flash-sale screen with a countdown to the sale's start or end and a grid of goods loaded
 * from a server. A refresh request replaces the goods list, resets the page counter and sets the
 * timer. A drag that reaches the bottom of the scroll view shows a footer, and releasing the
 * finger then requests the page numbered by mLoadPage and appends its goods. Both replies come
 * back through one Handler keyed by message type, and every parsed good lands in mGoodList, the
 * list the grid adapter was built over, so a clicked grid position indexes it directly.
 */
package com.tallarel.user.home.panic;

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
import com.tallarel.user.util.panic.PanicTimer2View;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 抢购界面
 */
public class PanicPurchaseActivity extends BaseActivity implements View.OnTouchListener{
    /**
     * Log tag for empty replies and for the fail codes that loadMoreResponse writes to the log.
     */
    private static final String TAG=PanicPurchaseActivity.class.getSimpleName();
    //handler所指向的Msg类型
    private static final int WHAT_PANIC_PURCHASE=0x00;//刷新
    /**
     * The handler tells a refresh reply from a load-more reply only by these codes, so the two
     * values must stay different.
     */
    private static final int WHAT_LOAD_MORE=0x01;//加载ing
    //传递数据
    public static final String KEY_ITEM_GOOD="good";
    //下拉刷新
    private SwipeRefreshLayout purchase_swipe_refresh;
    //滑动ScrollView
    private ScrollView purchase_scroll_view;
    //footView
    private LinearLayout purchase_load_container;

    //共享文件
    private SharedPreferences sharedPreferences= MyContext.getInstance().getSharedPreferences();
    //定义控件
    private LinearLayout purchase_back;//返回按钮
    private LinearLayout purchase_search;//搜索按钮
    private PanicTimer2View purchase_time;//倒计时组件
    private TextView purchase_prompt;//时间提示信息
    private MyGridView purchase_good_grid;//热销商品

    //商品列表适配器
    private GoodGridAdapter mGoodAdapter;
    //商品列表数据
    private List<ItemGoodGrid> mGoodList=new ArrayList<>();
    /**
     * Page sent with the next load-more request. A successful refresh sets it to 1 and a
     * successful load-more adds one, so after a refresh the next load-more asks for page=1 and
     * then moves the counter to 2.
     */
    private int mLoadPage=1;//页码
    //是否在松手时加载更多
    boolean isLoad = false;
    /**
     * Scroll offset taken on each move event and read only inside onTouch.
     */
    private int lastY;//记录位置

    //规范化时间的格式，并预防多线程情况
    private static final ThreadLocal<SimpleDateFormat> dateFormat = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected SimpleDateFormat initialValue() {
            // Start and end strings must fit this pattern exactly. A string that doesn't fit makes
            // parse throw ParseException, which setPanicPurchaseTime catches, leaving the prompt
            // and timer as they were.
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Views are looked up first because initData hides the footer and starts the first
        // request. That request's reply is handled later on the main thread and writes to those
        // views.
        super.onCreate(savedInstanceState);
        //加载布局文件
        setContentView(R.layout.activity_panic_purchase);

        //初始化各控件
        initView();
        //初始化数据
        initData();
        //初始化监听机制
        initListener();
    }
    private void initView(){
        purchase_back=(LinearLayout) findViewById(R.id.purchase_back);
        purchase_search=(LinearLayout) findViewById(R.id.purchase_search);

        purchase_swipe_refresh=(SwipeRefreshLayout) findViewById(R.id.purchase_swipe_refresh);
        purchase_scroll_view=(ScrollView) findViewById(R.id.purchase_scroll_view);
        //底部加载
        purchase_load_container= (LinearLayout) findViewById(R.id.footview_container);
        //倒计时组件
        purchase_time=(PanicTimer2View) findViewById(R.id.purchase_time);
        purchase_prompt=(TextView) findViewById(R.id.purchase_prompt);
        //热卖商品列表
        purchase_good_grid=(MyGridView) findViewById(R.id.purchase_good_grid);

        //显示热卖商品列表
        mGoodAdapter=new GoodGridAdapter(this,mGoodList);
        // Later code changes mGoodList in place and then calls notifyDataSetChanged, rather than
        // handing the adapter new data.
        purchase_good_grid.setAdapter(mGoodAdapter);
    }
    /**
     * The footer's visibility also marks a load-more in progress: onTouch only arms a load while
     * it is hidden, and loadMoreResponse hides it again.
     */
    private void initData(){
        //初始时隐藏footView
        purchase_load_container.setVisibility(View.GONE);

        //数据刷新
        dataOnRefresh();
    }
    private void initListener(){
        //返回按钮
        purchase_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //搜索按钮
        purchase_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent searchInt = new Intent(PanicPurchaseActivity.this,SearchActivity.class);
                startActivity(searchInt);
            }
        });
        //下拉刷新
        purchase_swipe_refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            // This pairs with the scroll listener below, which disables the refresh layout
            // whenever the scroll view is away from its top.
            @Override
            public void onRefresh() {
                //判断是否滚动到最顶部，如果是，则执行刷新，否则表示相反操作
                if(purchase_scroll_view.getScrollY()==0)
                    dataOnRefresh();
            }
        });

        //倒计时
        purchase_time.setOnPanicFinishListener(new PanicTimer2View.PanicFinishListener() {
            @Override
            public void onFinish() {
                //倒计时结束后回调
            }
        });

        //上拉加载
        purchase_scroll_view.setOnTouchListener(this);
        //监听 ScrollView 滚动，使 SwipeRefreshLayout 在 ScrollView 滚动到顶端时才能下拉刷新
        purchase_scroll_view.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                if(purchase_swipe_refresh != null){
                    // Enabled only at scrollY 0, so a downward drag in the middle of the list
                    // scrolls the content instead of starting a refresh.
                    purchase_swipe_refresh.setEnabled(purchase_scroll_view.getScrollY()==0);
                }
            }
        });

        //商品列表
        purchase_good_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //打开商品详情
                Intent goodInt=new Intent(PanicPurchaseActivity.this,PanicDetailActivity.class);
                Bundle goodBun=new Bundle();
                // The position indexes mGoodList, the same list the adapter shows.
                goodBun.putSerializable(KEY_ITEM_GOOD,mGoodList.get(position));
                goodInt.putExtras(goodBun);
                startActivity(goodInt);
            }
        });
    }

    /**监听ScrollView
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()){
            case MotionEvent.ACTION_UP:
                // A load only starts on release, after a move event reached the bottom. Clearing
                // the flag first makes one release send one request.
                if (isLoad) {
                    isLoad = false;
                    dataOnLoadMore();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                lastY = purchase_scroll_view.getScrollY();
                View view = purchase_scroll_view.getChildAt(0);
                // The view is at the bottom when scrollY equals the content height minus the
                // visible height. The lastY > 0 check keeps content shorter than the screen from
                // ever counting as the bottom. The footer stays shown until the reply hides it, so
                // a drag made while a page is on its way asks for no page again.
                if (lastY > 0 && lastY == view.getHeight() - purchase_scroll_view.getHeight()
                        && purchase_load_container.getVisibility() != View.VISIBLE) {
                    // Example: with content 2000 px tall in an 800 px scroll view, the bottom is
                    // reached at scrollY 1200.
                    purchase_load_container.setVisibility(View.VISIBLE);
                    isLoad = true;
                }
                break;
        }
        // Returning false leaves the event to the scroll view, so it still scrolls normally.
        return false;
    }

    private void dataOnRefresh(){
        //获取数据
        OkHttpManager.getInstance().getAsyn("https://app.shop.example/appapi/goods_buy",handler,WHAT_PANIC_PURCHASE);
    }
    private void dataOnLoadMore(){
        //获取数据
        OkHttpManager.getInstance().getAsyn("https://app.shop.example/appapi/goods_buy/get_buy?page="+mLoadPage,
                handler,WHAT_LOAD_MORE);
    }

    //处理请求返回结果
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case WHAT_PANIC_PURCHASE:
                    // msg.obj carries the reply body, which is turned into a string for parsing.
                    showGoodListResponse(msg.obj.toString());
                    break;
                case WHAT_LOAD_MORE:
                    loadMoreResponse(msg.obj.toString());
                    break;
            }
        }
    };

    /**
     * 抢购商品预加载
     */
    private void showGoodListResponse(String response) {
        if (!response.equals("")) {
            try {
                JSONObject object = new JSONObject(response);
                // On success the page counter resets and the list is cleared before the new goods
                // are added, so a refresh replaces the list rather than growing it. A fail status
                // with data 410 shows the weak-network toast; other fail codes are ignored here.
                if (object.getString("status").equals("success")) {
                    mLoadPage = 1;
                    JSONObject data = object.getJSONObject("data");

                    //倒计时设置
                    setPanicPurchaseTime(data.getString("start_time"),data.getString("end_time"));
                    //商品列表
                    mGoodList.clear();
                    showGoodList(data.getJSONArray("goods"));
                } else if (object.getString("status").equals("fail")) {
                    if (object.getString("data").equals("410")) {
                        Toast.makeText(PanicPurchaseActivity.this, "网络信号较弱，请检查", Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Log.e(TAG,"返回内容为空");
        }
        // Runs after every refresh reply, whether empty, failed or unparsable, so the refresh
        // spinner always stops.
        purchase_swipe_refresh.setRefreshing(false);
    }

    private void loadMoreResponse(String response){
        if (!response.equals("")) {
            try {
                JSONObject object = new JSONObject(response);
                if (object.getString("status").equals("success")) {
                    JSONObject data = object.getJSONObject("data");
                    // The page advances as soon as data is read, before the goods array is parsed,
                    // so a reply without a goods array still moves the counter on.
                    mLoadPage++;
                    //商品列表
                    showGoodList(data.getJSONArray("goods"));
                } else if (object.getString("status").equals("fail")) {
                    // Fail replies only log their data code; the list and page counter stay as
                    // they were.
                    Log.e(TAG, object.getString("data"));
                    if (object.getString("data").equals("400008")) {
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Log.e(TAG,"返回内容为空");
        }
        // Hiding the footer after every reply lets onTouch arm the next load on a later drag to
        // the bottom.
        purchase_load_container.setVisibility(View.GONE);
    }

    /**
     * 商品列表
     */
    private void showGoodList(JSONArray goods) {
        try{
            // Each item must carry all six keys. A missing key throws and ends the loop, keeping
            // the goods already added but skipping notifyDataSetChanged.
            for (int i=0;i<goods.length();i++){
                JSONObject item = goods.getJSONObject(i);
                ItemGoodGrid good = new ItemGoodGrid();
                good.setGoodId(item.getString("goods_id"));
                good.setGoodImg(item.getString("pic"));
                good.setGoodName(item.getString("name"));
                good.setStatus(item.getString("status"));
                good.setGoodPrice(item.getString("price"));
                good.setSoldNum(item.getString("sold"));
                mGoodList.add(good);
            }
            mGoodAdapter.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the list with ten fixed goods whose ids run from "0" to "9" and sold counts from
     * "1310" to "1319", then redraws the grid.
     */
    private void showDefaultGoodList() {
        mGoodList.clear();
        for (int i=0;i<10;i++){
            ItemGoodGrid good = new ItemGoodGrid();
            good.setGoodId(i+"");
            good.setGoodImg("");
            good.setGoodName("一定要坚强，有情总被无情伤");
            good.setGoodPrice("120群盟币");
            good.setSoldNum("131"+i);
            mGoodList.add(good);
        }
        mGoodAdapter.notifyDataSetChanged();
    }

    /**
     * 设置抢购时间
     */
    private void setPanicPurchaseTime(String mBeginTime,String mEndTime){
        try {
            // An empty start time means no sale is scheduled; the end time is not read in that
            // case.
            if(mBeginTime.equals("")){
                purchase_prompt.setText("抢购尚未开始");
                purchase_time.setTime(0,0,0);
            }else{
                //获取当前系统时间
                Date mCurDate=new Date();

                Date mDateBeg =dateFormat.get().parse(mBeginTime);//获取开始时间
                Date mDateEnd =dateFormat.get().parse(mEndTime);//结束时间
                int mHour,mMinute,mSecond;//记录距离倒计时
                long mTimeBeg,mTimeEnd,mTimeCur;//倒计时所需的时间
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(mCurDate);
                mTimeCur = calendar.getTimeInMillis();
                calendar.setTime(mDateBeg);
                mTimeBeg = calendar.getTimeInMillis();
                calendar.setTime(mDateEnd);
                mTimeEnd = calendar.getTimeInMillis();
                // The start and end strings are read in the device's default time zone, so the
                // countdown is only right when the server sends times in that zone. Before the
                // start it counts to the start; from the start onward it counts to the end; once
                // the end has passed the sale is over and the timer stays at zero, not started.
                if(mTimeCur<mTimeBeg){
                    purchase_prompt.setText("距离开始时间");
                    //先设置好时分秒，后调用start方法进行倒计时计算
                    mHour=(int)((mTimeBeg-mTimeCur)/(1000*3600));
                    mMinute=(int)(((mTimeBeg-mTimeCur)/1000-mHour*3600)/60);
                    mSecond=(int)((mTimeBeg-mTimeCur)/1000-mHour*3600-mMinute*60);
                    purchase_time.setTime(mHour,mMinute,mSecond);
                    purchase_time.start();
                }else if(mTimeCur>=mTimeEnd){
                    purchase_prompt.setText("抢购已结束");
                    purchase_time.setTime(0,0,0);
                }else{
                    purchase_prompt.setText("距离结束时间");
                    //先设置好时分秒，后调用start方法进行倒计时计算
                    mHour=(int)((mTimeEnd-mTimeCur)/(1000*3600));
                    mMinute=(int)(((mTimeEnd-mTimeCur)/1000-mHour*3600)/60);
                    mSecond=(int)((mTimeEnd-mTimeCur)/1000-mHour*3600-mMinute*60);
                    purchase_time.setTime(mHour,mMinute,mSecond);
                    purchase_time.start();
                }
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }
}
