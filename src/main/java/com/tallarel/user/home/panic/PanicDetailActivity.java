/*
 * Shows the detail page of one flash-sale good priced in points, and handles buying, favouriting
 * and customer-service chat for it. onCreate binds the views. initData then reads the good passed
 * in the launch extras, requests its detail asynchronously and loads a description page into a
 * WebView. initListener wires the controls. Network replies arrive through the Handler, which
 * routes each one by its what code to a response method that updates the screen. The tags on the
 * buy button and on the favourite container hold the sale state and the favourite state, clicks
 * branch on those tags, and the spec picker reports its choice back through onActivityResult.
 */
package com.tallarel.user.home.panic;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tallarel.user.R;
import com.tallarel.user.home.good.ItemGoodGrid;
import com.tallarel.user.main.BaseActivity;
import com.tallarel.user.main.MainActivity;
import com.tallarel.user.main.MyContext;
import com.tallarel.user.okhttp.OkHttpManager;
import com.tallarel.user.util.ObservableScrollView;
import com.tallarel.user.util.panic.PanicTimerView;
import com.tallarel.user.util.wheelpager.ADInfo;
import com.tallarel.user.util.wheelpager.AdsCycleViewPager;
import com.tallarel.user.util.wheelpager.ViewFactory;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PanicDetailActivity extends BaseActivity {

    private static final String TAG = PanicDetailActivity.class.getSimpleName();

    /**
     * Extra key under which the launching screen must put a Serializable ItemGoodGrid; initData
     * casts whatever is stored there to that type.
     */
    public static final String KEY_GOOD_ITEM = "good";

    /**
     * Shared preferences supply the user id, the user token and the chat token read later, and
     * receive the cart_back flag written before jumping to the cart.
     */
    private SharedPreferences sharedPreferences= MyContext.getInstance().getSharedPreferences();
    private Bundle paramBun;//参数集合
    /**
     * Starts as an empty item but is replaced in initData by the deserialized extra; its name,
     * price, image and status are sent unchanged when the good is favourited.
     */
    private ItemGoodGrid mGoodItem = new ItemGoodGrid();

    private FrameLayout panic_title;
    private LinearLayout panic_back;
    private LinearLayout panic_cart;
    private ObservableScrollView panic_scroll_view;
    private RelativeLayout panic_wheel_container;
    private AdsCycleViewPager panic_wheel_ads;
    private PanicTimerView panic_time;
    private TextView panic_prompt;
    private TextView panic_good_name;
    private TextView panic_good_price;
    private RelativeLayout panic_spec_select_layout;
    private LinearLayout panic_spec_selected_layout;
    private TextView panic_spec_selected;
    private LinearLayout panic_num_selected_layout;
    private TextView panic_num_selected;
    private TextView panic_service_charge;
    private TextView panic_freight;
    private WebView panic_good_describe;
    private LinearLayout panic_custom_service;
    private LinearLayout panic_collect_container;
    private ImageView panic_collect_rank;
    private TextView panic_collect_txt;
    private TextView panic_open_status;
    private RelativeLayout panic_load_layout;

    /**
     * SimpleDateFormat is not thread-safe, so each thread gets its own instance; the pattern must
     * match the start and end times sent by the detail API exactly, or parsing fails.
     */
    private static final ThreadLocal<SimpleDateFormat> dateFormat =
            new ThreadLocal<SimpleDateFormat>() {
                protected SimpleDateFormat initialValue() {
                    return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                }
            };

    /**
     * The three lists below are rebuilt from scratch on each setWheelAds call: picture URLs, one
     * ADInfo per URL, and the image views handed to the pager, which include wrap-around copies.
     */
    private List<ImageView> mSwitchImages = new ArrayList<>();
    private List<ADInfo> mAdsInfos = new ArrayList<>();
    private List<String> mSwitchImgUrls = new ArrayList<>();
    private String mHtml="https://www.baidu.com/";
    /**
     * Raw JSON text of the detail's content array, passed untouched to the spec picker so it can
     * offer every spec entry.
     */
    private String mSpecContent;

    private String user_id;
    private String good_id;

    /**
     * Tag values stored on panic_open_status; every buy-related click compares against these
     * strings.
     */
    private static final String PANIC_HAS_OPENED="open";
    private static final String PANIC_HAS_UNOPEN="unopen";
    /**
     * Tag values stored on panic_collect_container to record whether the good is currently
     * favourited, which decides whether a click adds or removes the favourite.
     */
    private static final String COLLECT_HAS_DO="do";
    private static final String COLLECT_HAS_UNDO="undo";

    /**
     * Request code matched in onActivityResult to recognise a returning spec picker.
     */
    private static final int REQ_SPEC_SELECT=0x00;//规格选择activity的请求码

    /**
     * what codes given to OkHttpManager so that each asynchronous reply is sent back to the
     * matching response method.
     */
    private static final int WHAT_PANIC_DETAIL=0;//获取抢购详情
    private static final int WHAT_COLLECT_DO=2;//收藏
    private static final int WHAT_COLLECT_UNDO=3;//取消收藏

    /**
     * Runs on the thread whose Looper it was created on, so the response methods can touch views
     * directly; msg.obj carries the response body, which is turned into a String before parsing.
     */
    private Handler handler = new Handler(){
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case WHAT_PANIC_DETAIL:
                    panicDetailLoadResponse(msg.obj.toString());
                    break;
                case WHAT_COLLECT_DO:
                    doCollectResponse(msg.obj.toString());
                    break;
                case WHAT_COLLECT_UNDO:
                    undoCollectResponse(msg.obj.toString());
                    break;
            }
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_panic_detail);
        // May be null when the activity is launched without extras; initData then skips the detail
        // request.
        paramBun = getIntent().getExtras();
        initView();
        initData();
        initListener();
    }

    /**
     * Only looks up and caches views; the carousel is a fragment, so it is fetched through the
     * fragment manager rather than findViewById.
     */
    private void initView(){
        panic_title = (FrameLayout) findViewById(R.id.panic_title);
        panic_back = (LinearLayout) findViewById(R.id.panic_back);
        panic_cart = (LinearLayout) findViewById(R.id.panic_cart);
        panic_scroll_view = (ObservableScrollView) findViewById(R.id.panic_scroll_view);
        panic_wheel_container = (RelativeLayout) findViewById(R.id.panic_wheel_container);
        panic_wheel_ads = (AdsCycleViewPager) getFragmentManager().findFragmentById(R.id.panic_wheel_ads);
        panic_time = (PanicTimerView) findViewById(R.id.panic_time);
        panic_prompt = (TextView) findViewById(R.id.panic_prompt);
        panic_good_name = (TextView) findViewById(R.id.panic_good_name);
        panic_good_price = (TextView) findViewById(R.id.panic_good_price);
        panic_spec_select_layout = (RelativeLayout) findViewById(R.id.panic_spec_select_layout);
        panic_spec_selected_layout=(LinearLayout)findViewById(R.id.panic_spec_selected_layout);
        panic_spec_selected=(TextView)findViewById(R.id.panic_spec_selected);
        panic_num_selected_layout=(LinearLayout)findViewById(R.id.panic_num_selected_layout);
        panic_num_selected= (TextView) findViewById(R.id.panic_num_selected);
        panic_service_charge = (TextView) findViewById(R.id.panic_service_charge);
        panic_freight = (TextView) findViewById(R.id.panic_freight);
        panic_good_describe = (WebView) findViewById(R.id.panic_good_describe);
        // The description page is loaded as a web page, and JavaScript is switched on for it.
        panic_good_describe.getSettings().setJavaScriptEnabled(true);
        panic_custom_service = (LinearLayout) findViewById(R.id.panic_custom_service);
        panic_collect_container = (LinearLayout) findViewById(R.id.panic_collect_container);
        panic_collect_rank = (ImageView) findViewById(R.id.panic_collect_rank);
        panic_collect_txt = (TextView) findViewById(R.id.panic_collect_txt);
        panic_open_status = (TextView) findViewById(R.id.panic_open_status);
        panic_load_layout = (RelativeLayout) findViewById(R.id.panic_load_layout);
    }

    /**
     * Must run after initView, since it writes into the views. The detail request is asynchronous,
     * so the name, freight, timer and favourite state fill in later in panicDetailLoadResponse.
     */
    private void initData(){
        // The title bar starts fully transparent over the carousel; mutate gives this view its own
        // drawable state, so changing the alpha does not change other users of the same drawable.
        panic_title.getBackground().mutate().setAlpha(0);
        user_id=sharedPreferences.getString("userid","");
        if (paramBun!=null){
            // The price comes from the item passed in, not from the detail reply, so it shows at
            // once with the points suffix.
            mGoodItem=(ItemGoodGrid) paramBun.getSerializable(KEY_GOOD_ITEM);
            good_id=mGoodItem.getGoodId();
            panic_good_price.setText(mGoodItem.getGoodPrice()+"积分");
            // The user id and good id are put directly into the query string; the reply is
            // delivered to the handler as WHAT_PANIC_DETAIL.
            OkHttpManager.getInstance().getAsyn("https://api.shop.example/appapi/goods_integral/goods_detail?uid=" + user_id + "&goods_id="+good_id, handler, WHAT_PANIC_DETAIL);
        }
        // The page address is passed through OkHttpManager.resolve in loadWebPage before the
        // WebView loads it.
        loadWebPage("https://api.shop.example/appapi/goods_integral/goods_web?goods_id="+good_id);
        // Defaults to not favourited, so a click before the detail arrives sends an add request;
        // the detail reply may change this tag.
        panic_collect_container.setTag(COLLECT_HAS_UNDO);
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void initListener(){
        panic_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        panic_cart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // commit writes the flag synchronously, so it is stored before MainActivity
                // starts; the intent also carries frag set to 2.
                sharedPreferences.edit().putBoolean("cart_back",true).commit();
                Intent intent=new Intent(PanicDetailActivity.this, MainActivity.class);
                intent.putExtra("frag",2);
                startActivity(intent);
            }
        });
        // Fades the title bar in as the carousel scrolls away, using the carousel height as the
        // fade distance; nothing happens until that container has been laid out with a positive
        // height.
        panic_scroll_view.setScrollViewListener(new ObservableScrollView.ScrollViewListener() {
            @Override
            public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {
                if (panic_wheel_container!=null&&panic_wheel_container.getHeight()>0){
                    int lHeight=panic_wheel_container.getHeight();
                    if (y<lHeight){
                        // Alpha grows linearly up to 200 while the carousel is partly visible.
                        // With a height of 400, y of 100 gives 25/100 of 200 = 50 and y of 399
                        // gives 199; from y of 400 on the alpha is set to a full 255.
                        int progress=(int)(new Float(y)/new Float(lHeight)*200);
                        panic_title.getBackground().mutate().setAlpha(progress);
                    }else {
                        panic_title.getBackground().mutate().setAlpha(255);
                    }
                }
            }
        });
        // When the countdown ends, the button tag is flipped: an open sale becomes unopened, and
        // an unopened one becomes open.
        panic_time.setOnPanicFinishListener(new PanicTimerView.PanicFinishListener() {
            @Override
            public void onFinish() {
                if (panic_open_status.getTag().equals(PANIC_HAS_OPENED)){
                    setPanicBtnStatus(PANIC_HAS_UNOPEN);
                }else if (panic_open_status.getTag().equals(PANIC_HAS_UNOPEN)){
                    setPanicBtnStatus(PANIC_HAS_OPENED);
                }
            }
        });
        // The spec picker opens only while the sale is open (not before the detail has set the
        // state), and it receives the current choice so it can show that choice again.
        panic_spec_select_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PANIC_HAS_OPENED.equals(panic_open_status.getTag())){
                    Intent intent=new Intent(PanicDetailActivity.this,SpecSelectActivity.class);
                    intent.putExtra("activity","panic");
                    intent.putExtra("good_id",good_id);
                    intent.putExtra("good_name",panic_good_name.getText().toString());
                    intent.putExtra("freight",panic_freight.getText().toString());
                    intent.putExtra("content",mSpecContent);
                    intent.putExtra("spec",panic_spec_selected.getText().toString());
                    intent.putExtra("num",panic_num_selected.getText().toString());
                    intent.putExtra("btn",panic_open_status.getText().toString());
                    startActivityForResult(intent,REQ_SPEC_SELECT);
                }
            }
        });
        // The loading overlay is shown first; each callback of openCustomService hides it again.
        panic_custom_service.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                panic_load_layout.setVisibility(View.VISIBLE);
                openCustomService(sharedPreferences.getString("chat_token",""));
            }
        });
        panic_collect_container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag decides the action. Not favourited sends an add request with the item's
                // stored fields; favourited sends a delete. The reply updates the tag, so the tag
                // only changes after the server confirms.
                if (panic_collect_container.getTag().equals(COLLECT_HAS_UNDO)){
                    Map<String,String> strmp=new HashMap<>();
                    strmp.put("uid",user_id);
                    strmp.put("token",sharedPreferences.getString("user_token",""));
                    strmp.put("goods_id",good_id);
                    strmp.put("name",mGoodItem.getGoodName());
                    strmp.put("price",mGoodItem.getGoodPrice());
                    strmp.put("pic",mGoodItem.getGoodImg());
                    strmp.put("status",mGoodItem.getStatus());
                    strmp.put("status_type","2");
                    OkHttpManager.getInstance().postAsyn("https://api.shop.example/appapi/collect/add_collect",strmp,handler,WHAT_COLLECT_DO);
                }else if (panic_collect_container.getTag().equals(COLLECT_HAS_DO)){
                    // Removing needs only the good, the user and the token.
                    Map<String,String> mp=new HashMap<>();
                    mp.put("goods_id",good_id);
                    mp.put("uid",user_id);
                    mp.put("token", sharedPreferences.getString("user_token",""));
                    OkHttpManager.getInstance().postAsyn("https://api.shop.example/appapi/collect/delete_collect",mp,handler,WHAT_COLLECT_UNDO);
                }
            }
        });
        // Same picker launch as the spec row, with the same open-state guard, so the buy button
        // does nothing while the sale is not open.
        panic_open_status.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PANIC_HAS_OPENED.equals(panic_open_status.getTag())){
                    Intent intent=new Intent(PanicDetailActivity.this,SpecSelectActivity.class);
                    intent.putExtra("activity","panic");
                    intent.putExtra("good_id",good_id);
                    intent.putExtra("good_name",panic_good_name.getText().toString());
                    intent.putExtra("freight",panic_freight.getText().toString());
                    intent.putExtra("content",mSpecContent);
                    intent.putExtra("spec",panic_spec_selected.getText().toString());
                    intent.putExtra("num",panic_num_selected.getText().toString());
                    intent.putExtra("btn",panic_open_status.getText().toString());
                    startActivityForResult(intent,REQ_SPEC_SELECT);
                }
            }
        });
    }

    /**
     * Fills the page from the detail JSON. Any missing field or wrong type throws JSONException,
     * which is only printed, so the steps before the failing line keep their effect and the rest
     * are skipped. The loading overlay is hidden at the end in every case.
     */
    private void panicDetailLoadResponse(String response){
        if (!response.equals("")){
            try {
                JSONObject object=new JSONObject(response);
                if (object.getString("status").equals("success")){
                    JSONObject data=object.getJSONObject("data");
                    panic_good_name.setText(data.getString("name"));
                    setWheelAds(data.getJSONArray("pic"));
                    float freight=(float) data.optDouble("postage_price",0);//no or non-numeric postage counts as none
                    // Formats with two decimals, so a postage of 12 shows as 12.00 and a missing
                    // postage shows as 0.00.
                    panic_freight.setText(String.format("%.2f",freight));
                    // The whole array is kept for the spec picker; only its first entry feeds the
                    // service charge and the sale times below.
                    mSpecContent=data.getJSONArray("content").toString();
                    // An empty content array throws here, which leaves the service charge, timer,
                    // button state and favourite state unset.
                    JSONObject item=data.getJSONArray("content").getJSONObject(0);
                    panic_service_charge.setText("￥"+item.getString("price_server"));
                    setPanicPurchaseTime(item.getString("start_time"),item.getString("end_time"));
                    //收藏
                    if (data.getString("collect").equals("1")){
                        // The server sends 1 for not favourited and 2 for favourited; any other
                        // value leaves the tag set in initData.
                        panic_collect_container.setTag(COLLECT_HAS_UNDO);
                        panic_collect_rank.setBackgroundResource(R.drawable.star_gray);
                        panic_collect_txt.setTextColor(getResources().getColor(R.color.text_second_color));
                    }else if (data.getString("collect").equals("2")){
                        panic_collect_container.setTag(COLLECT_HAS_DO);
                        panic_collect_rank.setBackgroundResource(R.drawable.star_blue);
                        panic_collect_txt.setTextColor(getResources().getColor(R.color.main_focus));
                    }
                }else if (object.getString("status").equals("fail") && object.getString("data").equals("410")){
                    Toast.makeText(this,"网络信号较弱，请检查", Toast.LENGTH_SHORT).show();}
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else {
            Log.e(TAG, "返回内容为空");
        }
        // Runs after the try block, so the overlay is hidden on success, on a server failure and
        // on a parse error alike.
        panic_load_layout.setVisibility(View.GONE);
    }

    /**
     * Builds the carousel from the detail's pic array, where each entry's pic string is an image
     * URL. The pager is set to cycle, autoplay every 4000 ms and hide its number layout.
     */
    private void setWheelAds(JSONArray pics){
        try {
            // All three lists are cleared first, so calling this again replaces the pictures
            // instead of adding to them.
            mSwitchImgUrls.clear();
            mAdsInfos.clear();
            mSwitchImages.clear();
            for (int i=0;i<pics.length();i++){
                mSwitchImgUrls.add(pics.getJSONObject(i).getString("pic"));
            }
            for (int i=0;i<mSwitchImgUrls.size();i++){
                ADInfo adInfo=new ADInfo();
                adInfo.setUrl(mSwitchImgUrls.get(i));
                mAdsInfos.add(adInfo);
            }
            // Leading copy of the last image, then every image, then a copy of the first, so the
            // cycling pager can wrap around without a visible jump; three pictures give five
            // views. An empty "pic" array adds no copies and leaves the carousel empty.
            if (!mAdsInfos.isEmpty())
                mSwitchImages.add(ViewFactory.getImageView(this, mAdsInfos.get(mAdsInfos.size() - 1).getUrl()));
            for (int i=0;i<mAdsInfos.size();i++){
                mSwitchImages.add(ViewFactory.getImageView(this, mAdsInfos.get(i).getUrl()));
            }
            if (!mAdsInfos.isEmpty())
                mSwitchImages.add(ViewFactory.getImageView(this, mAdsInfos.get(0).getUrl()));
            panic_wheel_ads.setCycle(true);
            panic_wheel_ads.setData(mSwitchImages, mAdsInfos, null);
            panic_wheel_ads.setWheel(true);
            panic_wheel_ads.setTime(4000);
            // A dot indicator only makes sense with two or more pictures; a single picture or none
            // hides it.
            if (mSwitchImgUrls.size()>1){
                panic_wheel_ads.setIndicatorCenter();
            }else {
                panic_wheel_ads.setIndicatorGone();
            }
            panic_wheel_ads.setNumLayoutGone();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the prompt, the countdown and the button state from the sale window. An empty start
     * time means no schedule: the timer shows zero and the sale counts as unopened. A time that
     * does not match the format throws ParseException, which is only printed and leaves the screen
     * unchanged.
     */
    private void setPanicPurchaseTime(String startTime,String endTime){
        try {
            if (startTime.equals("")){
                panic_prompt.setText("抢购尚未开始");
                panic_time.setTime(0,0,0);
                setPanicBtnStatus(PANIC_HAS_UNOPEN);
            }else {
                Date currentDate=new Date();
                // An empty end time with a non-empty start time also fails to parse here.
                Date startDate = dateFormat.get().parse(startTime);
                Date endDate = dateFormat.get().parse(endTime);
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(currentDate);
                // All three instants are read as epoch milliseconds, so the comparisons below are
                // plain long comparisons.
                long cur= calendar.getTimeInMillis();
                calendar.setTime(startDate);
                long startMillis= calendar.getTimeInMillis();
                calendar.setTime(endDate);
                long end= calendar.getTimeInMillis();
                long minTime,maxTime;
                // Before the start time the countdown runs to the start; from the start onward it
                // runs to the end time. Once the end has passed, the sale is over: the button stays
                // unopened and the timer stays at zero without starting.
                if (cur<startMillis){
                    panic_prompt.setText("距离抢购开始还有");
                    setPanicBtnStatus(PANIC_HAS_UNOPEN);
                    minTime=cur;
                    maxTime=startMillis;
                }else if (cur<end){
                    panic_prompt.setText("距离抢购结束还剩");
                    setPanicBtnStatus(PANIC_HAS_OPENED);
                    minTime=cur;
                    maxTime=end;
                }else {//已结束
                    panic_prompt.setText("抢购已结束");
                    setPanicBtnStatus(PANIC_HAS_UNOPEN);
                    minTime=cur;
                    maxTime=cur;
                }
                // Splits the remaining milliseconds into hours, minutes and seconds without
                // capping the hours at 24. For 3,725,000 ms, hour is 1, minute is (3725 - 3600) /
                // 60 = 2, and second is 3725 - 3600 - 120 = 5.
                int hour=(int)((maxTime-minTime)/(1000*3600));
                int minute=(int)((maxTime-minTime)/(1000)-hour*3600)/60;
                int second=(int)((maxTime-minTime)/1000-hour*3600-minute*60);
                panic_time.setTime(hour,minute,second);
                // After the end time both bounds equal the current time, so the timer shows zero
                // and is not started.
                if (maxTime>minTime)
                    panic_time.start();
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the state in the button's tag and sets its colour and label to match; only the two
     * known tag values change the look.
     */
    private void setPanicBtnStatus(String tag){
        panic_open_status.setTag(tag);
        if (tag.equals(PANIC_HAS_OPENED)){
            panic_open_status.setBackgroundResource(R.color.main_color);
            panic_open_status.setText("立即抢购");
        }else if (tag.equals(PANIC_HAS_UNOPEN)){
            panic_open_status.setBackgroundResource(R.color.divide_color);
            panic_open_status.setText("尚未开始");
        }
    }

    /**
     * The URL is passed through OkHttpManager.resolve before loading.
     */
    private void loadWebPage(String url) {
        panic_good_describe.loadUrl(OkHttpManager.resolve(url));
    }

    /**
     * On success, the favourite tag, star and text colour switch to the favourited look. A fail
     * status is logged and shown as a toast; any other status changes nothing.
     */
    private void doCollectResponse(String response){
        if (!response.equals("")){
            try {
                JSONObject object=new JSONObject(response);
                if (object.getString("status").equals("success")){
                    Toast.makeText(this,"收藏成功", Toast.LENGTH_SHORT).show();
                    panic_collect_container.setTag(COLLECT_HAS_DO);
                    panic_collect_rank.setBackgroundResource(R.drawable.star_blue);
                    panic_collect_txt.setTextColor(getResources().getColor(R.color.main_focus));
                }else if (object.getString("status").equals("fail")){
                    Log.e(TAG,object.getString("data"));
                    Toast.makeText(this,"收藏失败",Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else {
            Log.e(TAG, "返回内容为空");
        }
    }

    /**
     * Mirror of doCollectResponse: on success the tag and look go back to not favourited, so the
     * next click sends an add request again.
     */
    private void undoCollectResponse(String response){
        if (!response.equals("")){
            try {
                JSONObject object=new JSONObject(response);
                if (object.getString("status").equals("success")){
                    Toast.makeText(this,"取消收藏成功", Toast.LENGTH_SHORT).show();
                    panic_collect_container.setTag(COLLECT_HAS_UNDO);
                    panic_collect_rank.setBackgroundResource(R.drawable.star_gray);
                    panic_collect_txt.setTextColor(getResources().getColor(R.color.text_second_color));
                }else if (object.getString("status").equals("fail")){
                    Log.e(TAG,object.getString("data"));
                    Toast.makeText(this,"取消收藏失败",Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else {
            Log.e(TAG, "返回内容为空");
        }
    }

    /**
     * Connects the chat client with the stored chat token and, once connected, opens a
     * customer-service chat. Every callback hides the loading overlay shown by the click.
     */
    private void openCustomService(final String token){
        try {
            RongIM.connect(token, new RongIMClient.ConnectCallback() {
                @Override
                public void onTokenIncorrect() {
                    Toast.makeText(PanicDetailActivity.this, "客服连接失败，需要重新获取 Token", Toast.LENGTH_SHORT).show();
                    panic_load_layout.setVisibility(View.GONE);
                }

                @Override
                public void onSuccess(String s) {
                    // The chat opens only after the connection succeeds, using the service id
                    // passed here.
                    RongIM.getInstance().startCustomerServiceChat(PanicDetailActivity.this, "KEFU_SERVICE_ID", "在线客服",null);
                    panic_load_layout.setVisibility(View.GONE);
                }

                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {
                    Toast.makeText(PanicDetailActivity.this, "客服连接失败，请稍后再试", Toast.LENGTH_SHORT).show();
                    panic_load_layout.setVisibility(View.GONE);
                }
            });
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            Toast.makeText(this, "接入客服失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Only a RESULT_OK reply from the spec picker is handled; a cancelled picker leaves the shown
     * spec and quantity as they were.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode==RESULT_OK){
            switch (requestCode){
                case REQ_SPEC_SELECT:
                    // Both summary rows stay hidden until the first confirmed choice, then show
                    // the chosen spec and quantity, which are sent back to the picker the next
                    // time it opens.
                    panic_spec_selected_layout.setVisibility(View.VISIBLE);
                    panic_num_selected_layout.setVisibility(View.VISIBLE);
                    panic_spec_selected.setText(data.getExtras().getString("spec"));
                    panic_num_selected.setText(data.getExtras().getString("num"));
                    break;
            }
        }
    }
}
