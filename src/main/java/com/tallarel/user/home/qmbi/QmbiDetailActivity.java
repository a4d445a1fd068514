/*
 * Shows one item that can be exchanged for points. The item passed in the launching intent
 * supplies its id and price. A detail request fills in the name, images, postage, comment counts,
 * favourite state and spec data, and a WebView loads the description page. Network replies come
 * back through the shared handler, which uses the what code to pick the parser for the detail,
 * add-favourite or remove-favourite reply. The favourite container's view tag holds the current
 * favourite state: the detail reply and both favourite replies set it, and the click handler reads
 * it to choose which request to send. Spec data from the detail reply goes to the spec selection
 * screen, and that screen's result fills the chosen spec and quantity rows.
 */
package com.tallarel.user.home.qmbi;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tallarel.user.R;
import com.tallarel.user.discover.LocalShopActivity;
import com.tallarel.user.home.comment.CommentActivity;
import com.tallarel.user.home.good.ItemGoodGrid;
import com.tallarel.user.home.panic.SpecSelectActivity;
import com.tallarel.user.main.BaseActivity;
import com.tallarel.user.main.MyContext;
import com.tallarel.user.okhttp.OkHttpManager;
import com.tallarel.user.util.ObservableScrollView;
import com.tallarel.user.util.wheelpager.ADInfo;
import com.tallarel.user.util.wheelpager.AdsCycleViewPager;
import com.tallarel.user.util.wheelpager.ViewFactory;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the three comment-count layouts only; every other view gets its
 * own anonymous listener.
 */
public class QmbiDetailActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = QmbiDetailActivity.class.getSimpleName();
    /**
     * This handler what code has the same value 0 as REQ_SPEC_SELECT, but the two travel on
     * separate channels (handler messages and activity results), so they do not collide.
     */
    private static final int WHAT_JIFEN_DETAIL = 0;
    private static final int REQ_SPEC_SELECT = 0;
    private static final int WHAT_COLLECT_DO = 2;
    private static final int WHAT_COLLECT_UNDO = 3;
    /**
     * These are the tag values kept on the favourite container: "do" means the item is currently a
     * favourite, "undo" means it is not.
     */
    private static final String COLLECT_HAS_DO = "do";
    private static final String COLLECT_HAS_UNDO = "undo";
    //接收传值的key
    public static final String KEY_GOOD_ITEM = "good";

    /**
     * Read once when the activity object is constructed; it supplies the user id, the user token
     * and the chat token.
     */
    private SharedPreferences sharedPreferences = MyContext.getInstance().getSharedPreferences();

    /**
     * Read from preferences in initData and empty if absent; sent as uid in the detail and
     * favourite requests.
     */
    private String user_id;
    /**
     * Replaced in initData by the item serialized in the intent; its name, price, image and status
     * are sent with the add-favourite request.
     */
    private ItemGoodGrid item_good = new ItemGoodGrid();
    /**
     * Taken from the intent item and used in the detail and web URLs, in both favourite requests
     * and in the intents to the spec and comment screens.
     */
    private String good_id;
    /**
     * Captured in onCreate before initData reads the item from it.
     */
    private Intent paramInt;

    //View
    private FrameLayout jifen_title;
    private LinearLayout jifen_back;
    private ObservableScrollView jifen_scroll_view;
    private RelativeLayout jifen_wheel_container;
    private AdsCycleViewPager jifen_wheel_ads;
    private TextView jifen_good_name, jifen_good_price;
    private RelativeLayout jifen_spec_select_layout;
    private LinearLayout jifen_spec_selected_layout;
    private TextView jifen_spec_selected;
    private LinearLayout jifen_num_selected_layout;
    private TextView jifen_num_selected;
    private TextView jifen_freight;
    private LinearLayout jifen_comment_good_layout, jifen_comment_mid_layout, jifen_comment_bad_layout;
    private TextView jifen_comment_good, jifen_comment_mid, jifen_comment_bad;
    private WebView jifen_good_describe;
    private LinearLayout jifen_custom_service;
    private LinearLayout jifen_collect_container;
    private ImageView jifen_collect_rank;
    private TextView jifen_collect_txt;
    private Button jifen_check_local_shop, jifen_purchase;
    private RelativeLayout qmbi_load_layout;

    //ShuffingView 轮播切换图片
    private List<ImageView> mSwitchImages = new ArrayList<ImageView>();
    //广告切换需要的List类型数据
    private List<ADInfo> mAdsInfos = new ArrayList<ADInfo>();
    //服务器上轮播图的url
    private List<String> mSwitchImgUrls = new ArrayList<String>();

    //规格数据（JSON字符串）, an empty list until the detail arrives
    private String mSpecContent = "[]";
    //评价
    private String mGoodCount, mMidCount, mBadCount;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before initView runs. initView must run before initData and
        // initListener, because both dereference the view fields it fills.
        setContentView(R.layout.activity_jifen_detail);

        //获得传递的数据
        paramInt = getIntent();
        //实例化控件/初始化视图
        initView();
        //加载数据
        initData();
        //监听兼处理事件
        initListener();

    }

    /**
     * 实例化控件/初始化视图
     */
    private void initView() {
        //title_bar
        jifen_title = (FrameLayout) findViewById(R.id.jifen_title);
        //返回上一页
        jifen_back = (LinearLayout) findViewById(R.id.jifen_back);
        //scroll_view
        jifen_scroll_view = (ObservableScrollView) findViewById(R.id.jifen_scroll_view);
        //轮播图像布局
        jifen_wheel_container = (RelativeLayout) findViewById(R.id.jifen_wheel_container);
        //轮播图像
        jifen_wheel_ads = (AdsCycleViewPager) getFragmentManager().findFragmentById(R.id.jifen_wheel_ads);
        //商品名称
        jifen_good_name = (TextView) findViewById(R.id.jifen_good_name);
        //商品价格
        jifen_good_price = (TextView) findViewById(R.id.jifen_good_price);
        //规格选择
        jifen_spec_select_layout = (RelativeLayout) findViewById(R.id.jifen_spec_select_layout);
        // The selected-spec and quantity rows become visible only after the spec screen returns
        // RESULT_OK, in onActivityResult.
        jifen_spec_selected_layout = (LinearLayout)findViewById(R.id.jifen_spec_selected_layout);
        jifen_spec_selected = (TextView) findViewById(R.id.jifen_spec_selected);
        jifen_num_selected_layout = (LinearLayout)findViewById(R.id.jifen_num_selected_layout);
        jifen_num_selected = (TextView) findViewById(R.id.jifen_num_selected);
        //运费
        jifen_freight = (TextView) findViewById(R.id.jifen_freight);
        //评价
        jifen_comment_good_layout = (LinearLayout) findViewById(R.id.jifen_comment_good_layout);
        jifen_comment_good = (TextView) findViewById(R.id.jifen_comment_good);
        jifen_comment_mid_layout = (LinearLayout) findViewById(R.id.jifen_comment_mid_layout);
        jifen_comment_mid = (TextView) findViewById(R.id.jifen_comment_mid);
        jifen_comment_bad_layout = (LinearLayout) findViewById(R.id.jifen_comment_bad_layout);
        jifen_comment_bad = (TextView) findViewById(R.id.jifen_comment_bad);
        //商品描述
        jifen_good_describe = (WebView) findViewById(R.id.jifen_good_describe);
        //开启JavaScript支持
        jifen_good_describe.getSettings().setJavaScriptEnabled(true);
        //在线客服
        jifen_custom_service = (LinearLayout) findViewById(R.id.jifen_custom_service);
        //收藏容器
        jifen_collect_container = (LinearLayout) findViewById(R.id.jifen_collect_container);
        //收藏星星
        jifen_collect_rank = (ImageView) findViewById(R.id.jifen_collect_rank);
        //收藏文字
        jifen_collect_txt = (TextView) findViewById(R.id.jifen_collect_txt);
        //检查当地门店
        jifen_check_local_shop = (Button) findViewById(R.id.jifen_check_local_shop);
        //立即兑换
        jifen_purchase = (Button) findViewById(R.id.jifen_purchase);
        //正在加载布局
        qmbi_load_layout = (RelativeLayout) findViewById(R.id.jifen_load_layout);
    }


    /**
     * 加载数据
     */
    private void initData() {

        //设置透明度，初始为0（完全透明）
        jifen_title.getBackground().mutate().setAlpha(0);

        //获得用户Id
        user_id = sharedPreferences.getString("userid","");
        //获得传值的item对象
        if (paramInt != null) {
            // Expects the launching intent to carry an ItemGoodGrid under KEY_GOOD_ITEM. The price
            // is shown with a fixed suffix right away, before the detail reply arrives.
            item_good = (ItemGoodGrid) paramInt.getSerializableExtra(KEY_GOOD_ITEM);
            good_id = item_good.getGoodId();
            jifen_good_price.setText(item_good.getGoodPrice() + "积分币");
        }

        //商品详情数据加载
        OkHttpManager.getInstance().getAsyn("https://app.shop.example/appapi/goods_integral/goods_detail" + "?uid=" + user_id + "&goods_id=" + good_id, handler, WHAT_JIFEN_DETAIL);

        //商品描述，web加载
        loadWebPage("https://app.shop.example/appapi/goods_integral/goods_web" + "?goods_id=" + good_id);

        // Starts in the not-favourite state, so the favourite button works before the detail
        // reply; the reply's collect field may later switch it to "do".
        jifen_collect_container.setTag(COLLECT_HAS_UNDO);
    }

    /**
     * 监听兼处理事件
     */
    @TargetApi(23)
    private void initListener() {
        //返回上一页
        jifen_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //title_bar变化事件
        jifen_scroll_view.setScrollViewListener(new ObservableScrollView.ScrollViewListener() {
            @Override
            public void onScrollChanged(ObservableScrollView view, int x, int y, int oldX, int oldY) {
                // Skips the update until the image container has been laid out, because a zero
                // height would make the ratio below divide by zero.
                if (null != jifen_wheel_container && jifen_wheel_container.getHeight() > 0) {
                    int lHeight = jifen_wheel_container.getHeight();
                    if (y < lHeight) {
                        // While part of the image area is still visible, the alpha grows linearly
                        // with the scroll offset up to about 200. For example, a 400 px container
                        // scrolled by 100 px gives 100 / 400 * 200 = 50. Once the offset reaches
                        // the container height, the alpha jumps to 255, fully opaque.
                        int progress = (int) (new Float(y) / new Float(lHeight) * 200);
                        // mutate() keeps the alpha change on this view's drawable instead of the
                        // state shared with other drawables loaded from the same resource.
                        jifen_title.getBackground().mutate().setAlpha(progress);
                    } else {
                        jifen_title.getBackground().mutate().setAlpha(255);
                    }
                }
            }
        });

        //规格选择布局，规格选择页面切换
        jifen_spec_select_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the current name, postage text, spec JSON and the previously chosen spec
                // and quantity so the spec screen can prefill them. The result returns to
                // onActivityResult under REQ_SPEC_SELECT.
                Intent intent = new Intent(QmbiDetailActivity.this, SpecSelectActivity.class);
                intent.putExtra("activity", "qmbi");
                intent.putExtra("good_id", good_id);
                intent.putExtra("good_name", jifen_good_name.getText().toString());
                intent.putExtra("freight", jifen_freight.getText().toString());
                intent.putExtra("content", mSpecContent);
                intent.putExtra("spec", jifen_spec_selected.getText().toString());
                intent.putExtra("num", jifen_num_selected.getText().toString());
                intent.putExtra("btn", jifen_purchase.getText().toString());
                startActivityForResult(intent, REQ_SPEC_SELECT);
            }
        });

        //查看评价1
        jifen_comment_good_layout.setOnClickListener(QmbiDetailActivity.this);
        //查看评价2
        jifen_comment_mid_layout.setOnClickListener(QmbiDetailActivity.this);
        //查看评价3
        jifen_comment_bad_layout.setOnClickListener(QmbiDetailActivity.this);

        //在线客服
        jifen_custom_service.setOnClickListener(new View.OnClickListener() {
            // The loading layout shown here is hidden again by whichever connect callback fires in
            // openCustomService.
            @Override
            public void onClick(View v) {
                //控件Visible
                qmbi_load_layout.setVisibility(View.VISIBLE);
                //获得Token
                String chat_token = sharedPreferences.getString("chat_token","");
                //启动会话界面
                openCustomService(chat_token);
            }
        });

        //收藏商品
        jifen_collect_container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag decides the request: not-favourite sends add_collect, favourite sends
                // delete_collect. The tag and UI change only when the matching reply reports
                // success, so a second tap before the reply sends the same request again.
                if(jifen_collect_container.getTag().equals(COLLECT_HAS_UNDO)) {
                    //该商品未被收藏

                    //参数集合
                    Map<String,String> strmp = new HashMap<>();
                    // Missing preferences fall back to empty strings, so the request is still sent
                    // with an empty uid or token.
                    strmp.put("uid",user_id);
                    strmp.put("token",sharedPreferences.getString("user_token",""));
                    strmp.put("goods_id", good_id);
                    strmp.put("name", item_good.getGoodName());
                    strmp.put("price",item_good.getGoodPrice());
                    strmp.put("pic",item_good.getGoodImg());
                    strmp.put("status",item_good.getStatus());
                    // This screen always sends status_type as "1".
                    strmp.put("status_type","1");
                    //发送请求，并携带参数
                    OkHttpManager.getInstance().postAsyn("https://app.shop.example/appapi/collect/add_collect", strmp, handler, WHAT_COLLECT_DO);

                } else if (jifen_collect_container.getTag().equals(COLLECT_HAS_DO)) {
                    //该商品已被收藏

                    //参数集合
                    Map<String,String> mp = new HashMap<>();
                    // Removal sends only the goods id and the user's credentials, not the item
                    // details.
                    mp.put("goods_id", good_id);
                    mp.put("uid",user_id);
                    mp.put("token",sharedPreferences.getString("user_token",""));
                    //发送请求，并携带参数
                    OkHttpManager.getInstance().postAsyn("https://app.shop.example/appapi/collect/delete_collect", mp, handler, WHAT_COLLECT_UNDO);
                }
            }
        });

        //检查当地门店
        jifen_check_local_shop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the store list without any extras.
                Intent intent = new Intent(QmbiDetailActivity.this, LocalShopActivity.class);
                startActivity(intent);
            }
        });

        //立即兑换
        jifen_purchase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the same extras as the spec row listener, so opening the spec screen from
                // either place behaves the same way; the button's own text is included too.
                Intent intent = new Intent(QmbiDetailActivity.this, SpecSelectActivity.class);
                intent.putExtra("activity", "qmbi");
                intent.putExtra("good_id", good_id);
                intent.putExtra("good_name", jifen_good_name.getText().toString());
                intent.putExtra("freight", jifen_freight.getText().toString());
                intent.putExtra("content", mSpecContent);
                intent.putExtra("spec", jifen_spec_selected.getText().toString());
                intent.putExtra("num", jifen_num_selected.getText().toString());
                intent.putExtra("btn",jifen_purchase.getText().toString());
                startActivityForResult(intent, REQ_SPEC_SELECT);
            }
        });

    }

    /**
     * 实现OnClickListener接口
     * @param v 控件视图
     */
    @Override
    public void onClick(View v) {

        //根据不同的按钮设置不同的评价级别
        //1：好评  2：中评  3：差评
        String comment_status = "";

        //级别选择
        switch(v.getId()) {
            // Maps the tapped layout to comment level 1, 2 or 3. The default branch leaves the
            // level empty, and none of the listeners registered in initListener can reach it.
            case R.id.jifen_comment_good_layout:
                comment_status = "1";
                break;
            case R.id.jifen_comment_mid_layout:
                comment_status = "2";
                break;
            case R.id.jifen_comment_bad_layout:
                comment_status = "3";
                break;
            default:
                break;
        }

        //评价页面切换
        Intent intent = new Intent(QmbiDetailActivity.this, CommentActivity.class);
        // These counts are null until the detail reply has been parsed; after that they hold the
        // server's strings, or "0" where the server sent an empty value.
        intent.putExtra("good_id",good_id);
        intent.putExtra("status",comment_status);
        intent.putExtra("good",mGoodCount);
        intent.putExtra("mid",mMidCount);
        intent.putExtra("bad",mBadCount);
        startActivity(intent);
    }

    /**
     * 详细数据加载返回响应前端数据解析
     * @param response 请求返回的String型
     */
    private void jifenDetailLoadResponse(String response) {

        // Parses the detail reply and fills the screen; an empty reply is only logged. A
        // JSONException from any missing key stops the parse at that point: fields set before it
        // stay updated and later ones are left untouched. The loading layout is hidden after the
        // try/catch whatever the outcome.
        if(!response.equals("")) {

            JSONObject object = null;
            JSONArray pic = null;
            String collect;

            try {

                //构造
                object = new JSONObject(response);
                //获得请求返回码
                String status = object.getString("status");

                //请求成功
                if (status.equals("success")) {

                    //获得data
                    JSONObject data = object.getJSONObject("data");

                    //商品名称
                    jifen_good_name.setText(data.getString("name"));

                    //获得商品图片
                    pic = data.getJSONArray("pic");
                    //商品轮播图片
                    setWheelAds(pic);

                    //运费, no or non-numeric postage counts as none
                    float freight = (float) data.optDouble("postage_price", 0);
                    //精确到两位数小数
                    String txt_freight = String.format("%.2f", freight);
                    // %.2f always prints two decimals, e.g. a postage of 12.5 is shown as "12.50"
                    // and a missing one as "0.00".
                    jifen_freight.setText(txt_freight);

                    //评价
                    if (data.getString("comment_good").equals("")) {
                        // An empty count string is shown and stored as "0"; otherwise the server
                        // string is used as it is, both in the label and in the value passed to
                        // the comment screen.
                        jifen_comment_good.setText("好评 （" + "0" + "）");
                        mGoodCount = "0";
                    } else {
                        jifen_comment_good.setText("好评 （" + data.getString("comment_good") + "）");
                        mGoodCount = data.getString("comment_good");
                    }
                    if (data.getString("comment_mid").equals("")) {
                        jifen_comment_mid.setText("中评 （" + "0" + "）");
                        mMidCount = "0";
                    } else {
                        jifen_comment_mid.setText("中评 （" + data.getString("comment_mid") + "）");
                        mMidCount = data.getString("comment_mid");
                    }
                    if(data.getString("comment_bad").equals("")) {
                        jifen_comment_bad.setText("差评 （" + "0" + "）");
                        mBadCount = "0";
                    } else {
                        jifen_comment_bad.setText("差评 （" + data.getString("comment_bad") + "）");
                        mBadCount = data.getString("comment_bad");
                    }

                    //收藏，根据返回的1/2值以及收藏标识tag变更UI
                    collect = data.getString("collect");
                    // Only "1" (not a favourite) and "2" (favourite) are handled; any other value
                    // leaves the tag, star and text colour as they were.
                    if (collect.equals("1")) {
                        //该商品未被收藏

                        //设置跟踪TAG
                        jifen_collect_container.setTag(COLLECT_HAS_UNDO);
                        //设置布局容器图像
                        jifen_collect_rank.setBackgroundResource(R.drawable.star_gray);
                        //设置字体颜色
                        jifen_collect_txt.setTextColor(getResources().getColor(R.color.text_second_color));

                    } else if (collect.equals("2")) {
                        //该商品已被收藏

                        //设置跟踪TAG
                        jifen_collect_container.setTag(COLLECT_HAS_DO);
                        //设置布局容器图像
                        jifen_collect_rank.setBackgroundResource(R.drawable.star_blue);
                        //设置字体颜色
                        jifen_collect_txt.setTextColor(getResources().getColor(R.color.main_focus));

                    }

                    //商品规格
                    JSONArray content = data.getJSONArray("content");
                    // mSpecContent stays an empty list until a successful detail response
                    // arrives, so spec selection opened earlier offers no spec.
                    mSpecContent = content.toString();


                } else if (status.equals("fail")) {
                    // On failure the data field holds a code. Only "410" shows a message; other
                    // codes are ignored without any feedback.
                    String fail = object.getString("data");
                    if(fail.equals("410")) {
                        Toast.makeText(this,"网络信号较弱，请检查", Toast.LENGTH_SHORT).show();
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {
            Log.e(TAG, "返回内容为空");
        }

        //隐藏加载布局
        qmbi_load_layout.setVisibility(View.GONE);
    }

    /**
     * 设置滚动图像
     * @param pics 滚动图像数据JSONArray
     */
    private void setWheelAds(JSONArray pics)  {

        // Rebuilds the image carousel from the reply's pic array, clearing all three lists first
        // so a repeated detail reply does not append duplicates. A JSONException on any entry
        // abandons the rest of the method, so setData is not called and the carousel is not
        // updated by this call.
        try {

            mSwitchImgUrls.clear();
            mAdsInfos.clear();
            mSwitchImages.clear();

            //读取服务器上轮播图的url
            for (int i = 0; i < pics.length(); i++) {
                // Each array element must be an object holding a pic string.
                mSwitchImgUrls.add(pics.getJSONObject(i).getString("pic"));
            }

            //向ShuffingView加载数据，轮播切换时需要的List类型数据
            for (int i=0; i<mSwitchImgUrls.size(); i++) {
                ADInfo adInfo = new ADInfo();
                adInfo.setUrl(mSwitchImgUrls.get(i));
                mAdsInfos.add(adInfo);
            }

            //配置需要轮播的商品图像更换 (with no images the carousel is left empty)
            if (!mAdsInfos.isEmpty())
                mSwitchImages.add(ViewFactory.getImageView(this,mAdsInfos.get(mAdsInfos.size() - 1).getUrl()));
            // The view list wraps the real images with a copy of the last image in front and a
            // copy of the first at the end. For URLs A, B, C the views are C, A, B, C, A, while
            // the info list stays A, B, C.
            for (int i=0; i<mAdsInfos.size(); i++) {
                mSwitchImages.add(ViewFactory.getImageView(this, mAdsInfos.get(i).getUrl()));
            }
            if (!mAdsInfos.isEmpty())
                mSwitchImages.add(ViewFactory.getImageView(this, mAdsInfos.get(0).getUrl()));
            // Whenever at least one image exists, setData below receives a view list two entries
            // longer than the info list.
            jifen_wheel_ads.setCycle(true);
            jifen_wheel_ads.setData(mSwitchImages, mAdsInfos, null);
            jifen_wheel_ads.setWheel(true);

            //自动切换的时间设置
            jifen_wheel_ads.setTime(4000);
            //圆点显示
            if (mSwitchImgUrls.size() > 1) {
                // Indicator dots are shown only when there is more than one image; a single image
                // or none hides them.
                jifen_wheel_ads.setIndicatorCenter();
            } else {
                jifen_wheel_ads.setIndicatorGone();
            }
            //隐藏右下角的 1/3 -> 2/3 -> 3/3
            jifen_wheel_ads.setNumLayoutGone();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 在WebView中加载地址url的商品描述页面
     * @param url
     */
    private void loadWebPage(String url) {
        // The URL goes through OkHttpManager.resolve before the WebView loads it.
        jifen_good_describe.loadUrl(OkHttpManager.resolve(url));
    }

    /**
     * 消息Handler
     */
    private Handler handler = new Handler() {
        // The handler is created with the looper of the thread that constructs the activity, which
        // is the main thread, so the parsers below may update views directly.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Dispatches on the what code passed with each request and ignores unknown codes.
            switch(msg.what) {
                case WHAT_JIFEN_DETAIL:
                    //商品详细解析
                    jifenDetailLoadResponse(msg.obj.toString());
                    break;
                case WHAT_COLLECT_DO:
                    //收藏商品解析
                    doCollectResponse(msg.obj.toString());
                    break;
                case WHAT_COLLECT_UNDO:
                    //取消收藏解析
                    undoCollectResponse(msg.obj.toString());
                    break;
                default:
                    break;
            }

        }
    };

    /**
     * doCollectResponse
     * @param response 请求返回的String型
     */
    private void doCollectResponse(String response) {

        // Handles the add-favourite reply. On success it sets the tag to "do" and shows the blue
        // star and focus colour. On failure it logs the server's data field and shows a toast.
        // Empty or malformed replies leave the state unchanged.
        if(!response.equals("")) {

            JSONObject object = null;

            try {

                //构造
                object = new JSONObject(response);
                //获得请求返回码
                String status = object.getString("status");

                //请求成功
                if (status.equals("success")) {

                    Toast.makeText(QmbiDetailActivity.this, "收藏成功",Toast.LENGTH_SHORT).show();

                    //设置跟踪TAG
                    jifen_collect_container.setTag(COLLECT_HAS_DO);
                    //设置布局容器图像
                    jifen_collect_rank.setBackgroundResource(R.drawable.star_blue);
                    //设置字体颜色
                    jifen_collect_txt.setTextColor(getResources().getColor(R.color.main_focus));

                } else if (status.equals("fail")) {

                    //记录失败信息
                    Log.e(TAG, object.getString("data"));
                    Toast.makeText(QmbiDetailActivity.this, "收藏失败",Toast.LENGTH_SHORT).show();

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {
            Log.e(TAG, "返回内容为空");
        }
    }

    /**
     * undoCollectResponse
     * @param response 请求返回的String型
     */
    private void undoCollectResponse(String response) {

        // Mirrors doCollectResponse for removal. Success sets the tag back to "undo" with the gray
        // star and secondary text colour. Failure and malformed replies leave the favourite state
        // as it was.
        if(!response.equals("")) {

            JSONObject object = null;

            try {

                //构造
                object = new JSONObject(response);
                //获得请求返回码
                String status = object.getString("status");

                //请求成功
                if (status.equals("success")) {

                    Toast.makeText(QmbiDetailActivity.this,"取消收藏成功",Toast.LENGTH_SHORT).show();

                    //设置跟踪TAG
                    jifen_collect_container.setTag(COLLECT_HAS_UNDO);
                    //设置布局容器图像
                    jifen_collect_rank.setBackgroundResource(R.drawable.star_gray);
                    //设置字体颜色
                    jifen_collect_txt.setTextColor(getResources().getColor(R.color.text_second_color));

                } else if (status.equals("fail")) {

                    //记录失败信息
                    Log.e(TAG, object.getString("data"));
                    Toast.makeText(QmbiDetailActivity.this, "取消收藏失败",Toast.LENGTH_SHORT).show();

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {
            Log.e(TAG, "返回内容为空");
        }

    }

    /**
     * 聊天初始化与连接
     * @param token
     */
    private void openCustomService(String token) {

        // Connects the chat client with the stored token; on success it opens the customer service
        // chat. Each of the three callbacks hides the loading layout that the click handler
        // showed. An empty stored token is passed through unchanged.
        try {

            RongIM.connect(token, new RongIMClient.ConnectCallback() {

                @Override
                public void onTokenIncorrect() {
                    Toast.makeText(QmbiDetailActivity.this, "客服连接失败，需要重新获取 Token", Toast.LENGTH_SHORT).show();
                    qmbi_load_layout.setVisibility(View.GONE);
                }

                @Override
                public void onSuccess(String s) {
                    //进入聊天页面
                    RongIM.getInstance().startCustomerServiceChat(QmbiDetailActivity.this, "KEFU_ID_PLACEHOLDER", "在线客服", null);
                    qmbi_load_layout.setVisibility(View.GONE);
                }

                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {
                    Toast.makeText(QmbiDetailActivity.this, "客服连接失败，请稍后再试", Toast.LENGTH_SHORT).show();
                    qmbi_load_layout.setVisibility(View.GONE);
                }

            });

        } catch (ActivityNotFoundException e) {
            // Only an ActivityNotFoundException thrown during the connect call itself is caught
            // here.
            e.printStackTrace();
            Toast.makeText(this, "接入客服失败",Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * 接收下一页的返回结果
     * @param requestCode 请求码
     * @param resultCode 结果码
     * @param data 返回所带数据
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are applied; a cancelled spec screen leaves the previous spec and
        // quantity on display.
        super.onActivityResult(requestCode, resultCode, data);

        if(resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQ_SPEC_SELECT:
                    //规格选择框
                    jifen_spec_selected_layout.setVisibility(View.VISIBLE);
                    jifen_num_selected_layout.setVisibility(View.VISIBLE);
                    // Expects the returned extras to carry spec and num strings. They are shown as
                    // returned and sent back to the spec screen the next time it opens.
                    jifen_spec_selected.setText(data.getExtras().getString("spec"));
                    jifen_num_selected.setText(data.getExtras().getString("num"));
                    break;
                default:
                    break;
            }
        }
    }

}
