/*
 * Builds the shop home screen: on view creation it binds views, shows the stored district or city,
 * asks the server for the home page and may show a dialog for a pending push payload. Each HTTP
 * reply comes back to the handler under a what code and is parsed on that handler's thread. It
 * fills the ad carousel, the vertical notice flipper, three banner images, the sale countdown and
 * the goods grid. Pull-to-refresh repeats the home request. A drag that reaches the bottom of the
 * scroll view shows the footer and sets isLoad, and the next finger-up asks for another goods
 * page. mLoadPage and mGoodList carry paging state between the two reply paths.
 */
package com.tallarel.user.home;

import android.content.Intent;
import android.content.SharedPreferences;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tallarel.user.R;
import com.tallarel.user.home.ads.AdsDetailActivity;
import com.tallarel.user.home.city.CityActivity;
import com.tallarel.user.home.good.GoodGridAdapter;
import com.tallarel.user.home.good.ItemGoodGrid;
import com.tallarel.user.home.jifen.JifenActivity;
import com.tallarel.user.home.jifen.JifenDetailActivity;
import com.tallarel.user.home.notify.NotifyDetailActivity;
import com.tallarel.user.home.panic.PanicPurchaseActivity;
import com.tallarel.user.home.push.PushActivity;
import com.tallarel.user.home.qmbi.QmbiActivity;
import com.tallarel.user.home.qmbi.QmbiDetailActivity;
import com.tallarel.user.home.search.SearchActivity;
import com.tallarel.user.main.GeTuiBroadcastReceiver;
import com.tallarel.user.main.MyContext;
import com.tallarel.user.okhttp.OkHttpManager;
import com.tallarel.user.person.insurance.AutoInsuOrderActivity;
import com.tallarel.user.person.order.OrderActivity;
import com.tallarel.user.person.setting.IdCertifyActivity;
import com.tallarel.user.util.MyGridView;
import com.tallarel.user.util.VerticalGestureDetector;
import com.tallarel.user.util.dialog.Dialog;
import com.tallarel.user.util.dialog.iDialogConfirmListener;
import com.tallarel.user.util.panic.PanicTimer2View;
import com.tallarel.user.util.wheelpager.ADInfo;
import com.tallarel.user.util.wheelpager.AdsCycleViewPager;
import com.tallarel.user.util.wheelpager.ViewFactory;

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

public class HomeFragment extends Fragment implements VerticalGestureDetector.OnGesture, View.OnTouchListener {
    /**
     * Extra key read from the city picker's result data in onActivityResult; the picker is opened
     * with REQ_CURRENT_CITY.
     */
    public static final String KEY_CURRENT_CITY = "city";//保存当前城市的键
    /**
     * The what codes passed with each request and switched on in the handler, so each reply body
     * reaches its own parser.
     */
    private static final int WHAT_HOME = 0;//home页面信息
    private static final int WHAT_LOAD_MORE = 1;
    private static final String TAG = HomeFragment.class.getSimpleName();
    /**
     * Request code given to startActivityForResult when the city label is tapped, and matched in
     * onActivityResult.
     */
    private static final int REQ_CURRENT_CITY = 0;//记录当前所在城市
    /**
     * SimpleDateFormat keeps mutable parse state and is not thread-safe, so each thread gets its
     * own instance. Server sale times must match this pattern exactly, date then 24-hour time, or
     * parse throws ParseException.
     */
    private static final ThreadLocal<SimpleDateFormat> dateFormat = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected SimpleDateFormat initialValue() {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        }
    };
    private LinearLayout home_search;//搜索
    private LinearLayout home_push_message;//消息
    private TextView home_current_city;//城市选择
    private SwipeRefreshLayout home_swipe_refresh;//下拉刷新
    private ScrollView home_scroll_view;//scrollview，用于上拉加载
    private LinearLayout home_scroll_container;//scrollView嵌套的linearLayout
    private LinearLayout home_load_container;//加载更多的容器
    private AdsCycleViewPager home_wheel_ads;//顶部轮转广告
    private VerticalGestureDetector home_gesture;//手势，用于识别向上和向下翻动
    private FrameLayout home_notify_container;
    private View mConvertView;
    private ViewFlipper mViewFlipper;//垂直滚动通知
    private ImageView home_jifen_bg, home_qmbi_bg;//俩个背景图
    private LinearLayout home_panic_purchase_container;//抢购整体容器
    private ImageView home_panic_purchase_img;//抢购商品图片
    private TextView home_panic_prompt;//抢购结束倒计时说明
    private PanicTimer2View home_panic_purchase_time;//抢购结束倒计时
    private MyGridView home_good_grid;//商品网格布局
    /**
     * Read once, when the fragment object is constructed, so MyContext must already hold its
     * preferences at that point.
     */
    private SharedPreferences sharedPreferences = MyContext.getInstance().getSharedPreferences();
    private GoodGridAdapter mGoodAdapter;
    private String user_id;
    /**
     * Page number sent by the next load-more request. It is reset to 1 after each successful home
     * reply and raised by one only after a successful load-more reply, so a failed page is asked
     * for again.
     */
    private int mLoadPage = 1;//默认第一页
    /**
     * Set by ACTION_MOVE when the bottom is reached and cleared by the next ACTION_UP, which then
     * fires the request; this makes one drag cost at most one request.
     */
    boolean isLoad = false;
    private int lastY;//最后一次滚动的距离；
    /**
     * The four lists below are rebuilt together in setHomeWheelAds. mSwitchImages holds two more
     * views than there are ads, because copies of the last and the first ad wrap around the real
     * ones.
     */
    private List<ImageView> mSwitchImages = new ArrayList<>();
    private List<ADInfo> mAdsInfos = new ArrayList<>();
    private List<String> mSwitchImgUrls = new ArrayList<>();
    private List<String> mImgLinkUrls = new ArrayList<>();
    /**
     * Keyed by notice id, so a repeated id keeps only its last title. HashMap iteration order
     * decides the order of the flipper pages, not the order the server sent.
     */
    private Map<String, String> mNotifyList = new HashMap<>();
    /**
     * The adapter holds this same list object, so every change here must be followed by
     * notifyDataSetChanged.
     */
    private List<ItemGoodGrid> mGoodList = new ArrayList<>();
    /**
     * Created with no Looper, so it is bound to the looper of the thread that constructs the
     * fragment. The parsers below touch views, so they rely on that being the UI thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case WHAT_HOME:
                    // The reply body arrives in msg.obj and is read as a string.
                    loadHomePageResponse(msg.obj.toString());
                    break;
                case WHAT_LOAD_MORE:
                    loadMoreResponse(msg.obj.toString());
                    break;
            }
        }
    };
    private AdsCycleViewPager.ImageCycleViewListener mAdsClickListener = new AdsCycleViewPager.ImageCycleViewListener() {
        @Override
        public void onImageClick(ADInfo info, int position, View imageView) {
            Intent intent = new Intent(getActivity(), AdsDetailActivity.class);
            // position is taken as counted over mSwitchImages, whose index 0 is the copy of the
            // last ad. Subtracting 1 maps the first real ad, position 1, to link 0.
            intent.putExtra("link", mImgLinkUrls.get(position - 1));
            startActivity(intent);
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        // Order matters: initData writes to the views and starts a request whose reply uses them,
        // so they must be bound first; listeners are attached last.
        initView(view);
        initData();
        initListener();
        return view;
    }

    private void initView(View view) {
        home_current_city = (TextView) view.findViewById(R.id.home_current_city);//城市
        home_search = (LinearLayout) view.findViewById(R.id.home_search);//搜索
        home_push_message = (LinearLayout) view.findViewById(R.id.home_push_message);//消息
        home_swipe_refresh = (SwipeRefreshLayout) view.findViewById(R.id.home_swipe_refresh);
        home_scroll_view = (ScrollView) view.findViewById(R.id.home_scroll_view);//scrollView
        home_scroll_container = (LinearLayout) view.findViewById(R.id.home_scroll_container);//用于判定scroll_view是否滚动的位置
        home_load_container = (LinearLayout) view.findViewById(R.id.footview_container);//加载更多的容器
        // The carousel is fetched as a fragment through the host activity's platform
        // FragmentManager, not found by view id.
        home_wheel_ads = (AdsCycleViewPager) getActivity().getFragmentManager().findFragmentById(R.id.home_wheel_ads);
        home_gesture = (VerticalGestureDetector) view.findViewById(R.id.home_gesture);
        home_notify_container = (FrameLayout) view.findViewById(R.id.home_notify_container);//垂直的轮转文字
        // Inflated with no parent and then added to the container by hand, so the flipper lives
        // inside home_notify_container.
        mConvertView = LayoutInflater.from(getActivity()).inflate(R.layout.home_notify_flipper, null);
        mViewFlipper = (ViewFlipper) mConvertView.findViewById(R.id.home_notice_flipper);
        home_notify_container.addView(mConvertView);
        home_jifen_bg = (ImageView) view.findViewById(R.id.home_jifen_bg);
        home_qmbi_bg = (ImageView) view.findViewById(R.id.home_qmbi_bg);
        home_panic_purchase_container = (LinearLayout) view.findViewById(R.id.home_panic_purchase_container);
        home_panic_purchase_img = (ImageView) view.findViewById(R.id.home_panic_purchase_img);
        home_panic_prompt = (TextView) view.findViewById(R.id.home_panic_prompt);
        home_panic_purchase_time = (PanicTimer2View) view.findViewById(R.id.home_panic_purchase_time);
        home_good_grid = (MyGridView) view.findViewById(R.id.home_good_grid);
        mGoodAdapter = new GoodGridAdapter(getActivity(), mGoodList);
        home_good_grid.setAdapter(mGoodAdapter);
    }

    private void initData() {
        // An empty string means no user id is stored.
        user_id = sharedPreferences.getString("userid", "");
        // A stored district takes priority; the city is shown only when the district is empty.
        if (!sharedPreferences.getString("district", "").equals(""))
            home_current_city.setText(sharedPreferences.getString("district", ""));
        else
            home_current_city.setText(sharedPreferences.getString("city", ""));
        // The footer starts hidden. onTouch also reads its visibility, so a visible footer means a
        // page request is already on its way.
        home_load_container.setVisibility(View.GONE);
        home_good_grid.setFocusable(false);//禁止GridView上下picture跳动
        // Calling setRefreshing(true) only shows the spinner; it does not call the refresh
        // listener, which is not attached yet anyway. That is why the request is started directly.
        // loadHomePageResponse hides the spinner.
        home_swipe_refresh.setRefreshing(true);
        //拉起刷新
        dataOnRefresh();

        // A static payload left by the push receiver is matched by substring, with the branches
        // checked in order. A payload that matches none shows no dialog. The field is not cleared
        // here, so each new view creation with the same payload shows the dialog again.
        if (GeTuiBroadcastReceiver.payloadData != null) {
            Log.e("GetuiSdkDemoActivity", "OkHttp>>>>>receiver: " + GeTuiBroadcastReceiver.payloadData);
            // Concatenation with an empty string turns the payload into a String for the contains
            // checks.
            String message = "" + GeTuiBroadcastReceiver.payloadData;
            if (message.contains("认证通过")) {
                Dialog.showDialog(getActivity(), message, null, new iDialogConfirmListener() {
                    @Override
                    public void onClick() {//点击实名认证 去实名区
                        // Both verification outcomes, passed or failed, send the user to the same
                        // identity verification screen.
                        Intent intent1 = new Intent(getActivity(), IdCertifyActivity.class);
                        getActivity().startActivity(intent1);

                    }
                });
            } else if (message.contains("认证未能通过")) {
                Dialog.showDialog(getActivity(), message, null, new iDialogConfirmListener() {
                    @Override
                    public void onClick() {//点击实名认证 去实名区
                        Intent intent1 = new Intent(getActivity(), IdCertifyActivity.class);
                        getActivity().startActivity(intent1);
                    }
                });
            } else if (message.contains("车险订单")) {//去我的车险

                Dialog.showDialog(getActivity(), message, null, new iDialogConfirmListener() {
                    @Override
                    public void onClick() {
                        // Insurance order messages open the car insurance order list.
                        Intent intent1 = new Intent(getActivity(), AutoInsuOrderActivity.class);
                        getActivity().startActivity(intent1);
                    }
                });

            } else if (message.contains("积分订单")) {//去我的积分订单

                Dialog.showDialog(getActivity(), message, null, new iDialogConfirmListener() {
                    @Override
                    public void onClick() {
                        Intent intent1 = new Intent(getActivity(), OrderActivity.class);
                        // pay_way "1" opens the jifen orders and "2" the qmbi orders.
                        intent1.putExtra("pay_way", "1");
                        getActivity().startActivity(intent1);
                    }
                });

            } else if (message.contains("群盟币订单")) {//去我的群盟币订单

                Dialog.showDialog(getActivity(), message, null, new iDialogConfirmListener() {
                    @Override
                    public void onClick() {
                        Intent intent1 = new Intent(getActivity(), OrderActivity.class);
                        intent1.putExtra("pay_way", "2");
                        getActivity().startActivity(intent1);
                    }
                });

            }

        }
    }

    private void initListener() {
        home_current_city.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent cityInt = new Intent(getActivity(), CityActivity.class);
                // The chosen city comes back in onActivityResult under REQ_CURRENT_CITY.
                startActivityForResult(cityInt, REQ_CURRENT_CITY);
            }
        });
        home_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), SearchActivity.class));
            }
        });
        home_push_message.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), PushActivity.class));
            }
        });
        home_swipe_refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A manual pull repeats the full home request. That request replaces the ads,
                // notices, banners, countdown and goods, and resets paging.
                dataOnRefresh();
            }
        });
        // Two separate touch paths: the scroll view drives load-more, and the gesture detector
        // drives the notice flipper through up() and down().
        home_scroll_view.setOnTouchListener(this);
        home_gesture.setOnGesture(this);
        home_jifen_bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), JifenActivity.class));
            }
        });
        home_qmbi_bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), QmbiActivity.class));
            }
        });
        // Nothing happens when the countdown ends; the prompt text stays as it was.
        home_panic_purchase_time.setOnPanicFinishListener(new PanicTimer2View.PanicFinishListener() {
            @Override
            public void onFinish() {

            }
        });
        home_panic_purchase_container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), PanicPurchaseActivity.class));
            }
        });
        home_good_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //进入商品详情  qmbi
                if (mGoodList.get(position).getStatus().equals("1")) {
                    // Status "1" opens the qmbi detail and "2" opens the jifen detail with an
                    // extra source value; any other status opens nothing. The whole item goes as
                    // an extra, so ItemGoodGrid must be Serializable or Parcelable.
                    Intent intent = new Intent(getActivity(), QmbiDetailActivity.class);
                    intent.putExtra("good", mGoodList.get(position));
                    startActivity(intent);
                    //进入商品详情  jifen
                } else if (mGoodList.get(position).getStatus().equals("2")) {
                    Intent intent = new Intent(getActivity(), JifenDetailActivity.class);
                    intent.putExtra("good", mGoodList.get(position));
                    intent.putExtra("source", "acty");
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                // The request goes out on finger-up rather than during the move, so it fires once
                // after the drag that reached the bottom.
                if (isLoad) {
                    isLoad = false;
                    dataOnLoadMore();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                lastY = home_scroll_view.getScrollY();
                // The view is at the bottom when its scroll offset equals the content height minus
                // the viewport height. lastY > 0 excludes content that fits without scrolling. The
                // footer stays shown until the reply hides it, so a drag made while a page is on
                // its way asks for no page again.
                if (lastY > 0 && lastY == (home_scroll_container.getHeight() - home_scroll_view.getHeight())
                        && home_load_container.getVisibility() != View.VISIBLE) {
                    home_load_container.setVisibility(View.VISIBLE);
                    isLoad = true;
                }
                break;
        }
        return false;//返回false，不拦截ScrollView自身的滚动
    }

    private void dataOnRefresh() {
        // The reply is routed back as WHAT_HOME; no user or city value is sent with it.
        OkHttpManager.getInstance().getAsyn("https://app.shop.example/appapi/page/homepage", handler, WHAT_HOME
        );
    }

    private void dataOnLoadMore() {
        // The page comes from mLoadPage. After a home refresh it is page=1; once that page
        // succeeds, the next request is page=2.
        OkHttpManager.getInstance().getAsyn("https://app.shop.example/appapi/page/goods_loading?page=" + mLoadPage, handler, WHAT_LOAD_MORE);
    }

    private void loadHomePageResponse(String response) {
        // An empty body skips parsing but still reaches the line that stops the spinner.
        if (!response.equals("")) {
            try {
                JSONObject responseObject = new JSONObject(response);
                String status = responseObject.getString("status");
                if (status.equals("success")) {
                    JSONObject dataObject = responseObject.getJSONObject("data");
                    // Paging is reset only when the home reply is successful.
                    mLoadPage = 1;
                    //1顶部轮转广告
                    JSONArray banner = dataObject.getJSONArray("banner");
                    setHomeWheelAds(banner);
                    //2设置垂直通知
                    JSONArray mNotifyArray = dataObject.getJSONArray("remind");
                    setVerticalScrollNotify(mNotifyArray);
                    //3俩个广告位 一个抢购  一个就是两张背景图
                    JSONArray banner_goods = dataObject.getJSONArray("banner_goods");
                    // banner_goods is read by fixed index: 0 is the qmbi background, 1 the jifen
                    // background and 2 the sale image. With fewer than three entries getJSONObject
                    // throws, which skips the countdown and goods below; the spinner is still
                    // stopped.
                    JSONObject bg_jifen = banner_goods.getJSONObject(1);
                    String bg_jifen_src = bg_jifen.getString("pic");
                    ImageLoader.getInstance().displayImage(bg_jifen_src, home_jifen_bg);
                    JSONObject bg_qmbi = banner_goods.getJSONObject(0);
                    String bg_qmbi_src = bg_qmbi.getString("pic");
                    ImageLoader.getInstance().displayImage(bg_qmbi_src, home_qmbi_bg);
                    JSONObject bg_panic = banner_goods.getJSONObject(2);
                    String bg_panic_src = bg_panic.getString("pic");
                    ImageLoader.getInstance().displayImage(bg_panic_src, home_panic_purchase_img);
                    //4抢购开始时间和结束时间
                    JSONObject time = dataObject.getJSONObject("time");
                    String start_time = time.getString("start_time");
                    String end_time = time.getString("end_time");
                    setPanicPurchaseTime(start_time, end_time);
                    //5商品列表

                    mGoodList.clear();
                    // mGoodList was cleared just above, so a refresh replaces the grid contents
                    // instead of appending to them.
                    JSONArray goods = dataObject.getJSONArray("goods");
                    showHomeGoodList(goods);
                } else if (status.equals("fail")) {
                    // On failure "data" holds an error code, not an object. Only "410" shows a
                    // toast; other codes fail silently.
                    String error_code = responseObject.getString("data");
                    if (error_code.equals("410")) {
                        Toast.makeText(getActivity(), "网络信号较弱，请检查", Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (JSONException e) {
                // Any missing key or type mismatch lands here. Sections already applied stay on
                // screen.
                e.printStackTrace();
            }
        } else
            Log.e(TAG, "返回内容为空");
        // Runs whatever the outcome, so the spinner never stays on after a reply.
        home_swipe_refresh.setRefreshing(false);
    }

    private void loadMoreResponse(String response) {
        if (!response.equals("")) {
            try {
                JSONObject responseObject = new JSONObject(response);
                String status = responseObject.getString("status");
                if (status.equals("success")) {
                    // Unlike the home reply, "data" is the goods array itself.
                    JSONArray goods = responseObject.getJSONArray("data");
                    mLoadPage++;
                    showHomeGoodList(goods);
                } else if (status.equals("fail")) {

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else
            Log.e(TAG, "返回内容为空");
        // Hiding the footer after every reply, even an empty or failed one, lets onTouch trigger
        // the next page again.
        home_load_container.setVisibility(View.GONE);
    }

    /**
     * 设置顶部轮转图片
     *
     * @param pics 图片数组
     */
    private void setHomeWheelAds(JSONArray pics) {
        // Rebuilds the carousel from scratch on every home refresh; all four lists are cleared
        // first so ads do not pile up.
        try {
            //加载图片
            mSwitchImgUrls.clear();
            mAdsInfos.clear();
            mSwitchImages.clear();
            mImgLinkUrls.clear();
            for (int i = 0; i < pics.length(); i++) {
                mSwitchImgUrls.add(pics.getJSONObject(i).getString("pic"));
                mImgLinkUrls.add(pics.getJSONObject(i).getString("target"));
            }
            for (int i = 0; i < mSwitchImgUrls.size(); i++) {
                ADInfo adInfo = new ADInfo();
                adInfo.setUrl(mSwitchImgUrls.get(i));
                mAdsInfos.add(adInfo);
            }
            // With no ads neither copy is added, and the carousel is left empty.
            // 将最后一个ImageView添加进来
            if (!mAdsInfos.isEmpty())
                mSwitchImages.add(ViewFactory.getImageView(getActivity(), mAdsInfos.get(mAdsInfos.size() - 1).getUrl()));
            // Example: ads A, B and C give mSwitchImages of C, A, B, C, A (five views) while
            // mAdsInfos keeps three entries.
            for (int i = 0; i < mAdsInfos.size(); i++) {
                mSwitchImages.add(ViewFactory.getImageView(getActivity(), mAdsInfos.get(i).getUrl()));
            }
            // 将第一个ImageView添加进来
            if (!mAdsInfos.isEmpty())
                mSwitchImages.add(ViewFactory.getImageView(getActivity(), mAdsInfos.get(0).getUrl()));
            // 设置循环，在调用setData方法前调用
            home_wheel_ads.setCycle(true);
            // setCycle must come before setData, because the carousel reads the cycle flag while
            // it builds its pages.
            home_wheel_ads.setData(mSwitchImages, mAdsInfos, mAdsClickListener);
            home_wheel_ads.setWheel(true);
            // Each ad stays on screen for 4000 ms before the carousel moves on.
            home_wheel_ads.setTime(4000);//轮播展示时长
            // With one ad or none, dots would add nothing, so the indicator is hidden.
            if (mSwitchImgUrls.size() > 1) {
                home_wheel_ads.setIndicatorCenter();//设置指示点居中
            } else {
                home_wheel_ads.setIndicatorGone();//没有指示点
            }
            home_wheel_ads.setNumLayoutGone();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * 设置垂直通知
     *
     * @param notice 通知数组
     */
    private void setVerticalScrollNotify(JSONArray notice) {
        // The old pages are removed before rebuilding, so a refresh does not duplicate notices.
        mNotifyList.clear();
        mViewFlipper.removeAllViews();
        try {
            for (int i = 0; i < notice.length(); i++) {
                JSONObject obj = notice.getJSONObject(i);
                // A missing id or title throws, which skips the flipper setup below; the flipper
                // is left empty but the rest of the home reply goes on.
                mNotifyList.put(obj.getString("id"), obj.getString("title"));
            }
            loadNotifyFlipper();
            mViewFlipper.setInAnimation(getActivity(), R.anim.in_bottomtop);
            mViewFlipper.setOutAnimation(getActivity(), R.anim.out_bottomtop);
            // Notices advance every 4000 ms, the same rate as the ad carousel.
            mViewFlipper.setFlipInterval(4000);
            mViewFlipper.startFlipping();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void loadNotifyFlipper() {
        for (Map.Entry<String, String> map : mNotifyList.entrySet()) {
            // One page is inflated per map entry, with no parent, and then added to the flipper.
            // Each page gets its own listener carrying that entry's id.
            View flipper = LayoutInflater.from(getActivity()).inflate(R.layout.item_home_notify, null);
            LinearLayout item_notify_container = (LinearLayout) flipper.findViewById(R.id.item_notify_container);//通知整个区域
            item_notify_container.setOnClickListener(new homeNotifyClickListener(map.getKey()));
            TextView item_notify_content = (TextView) flipper.findViewById(R.id.item_notify_content);
            item_notify_content.setText(map.getValue());
            item_notify_container.setTag(item_notify_content.getText().toString());
            mViewFlipper.addView(flipper);
        }
    }

    /**
     * homeNotify点击监听
     */
    private class homeNotifyClickListener implements View.OnClickListener {
        /**
         * The notice id bound when the page is built; it is sent to the detail screen under the
         * "id" extra.
         */
        String notifyId;

        public homeNotifyClickListener(String id) {
            notifyId = id;
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getActivity(), NotifyDetailActivity.class);
            intent.putExtra("id", notifyId);
            startActivity(intent);
        }
    }

    /**
     * 设置抢购时间
     */
    private void setPanicPurchaseTime(String time_start_date, String time_end_date) {
        try {
            // An empty start time means no sale is set: the timer shows zero and the end time is
            // ignored.
            if (time_start_date.equals("")) {
                home_panic_prompt.setText("抢购尚未开始");
                home_panic_purchase_time.setTime(0, 0, 0);
            } else {
                Date cur_date = new Date();
                // An unparseable string throws ParseException, which is caught below and leaves
                // the prompt and timer as they were.
                Date start_date = dateFormat.get().parse(time_start_date);
                Date end_date = dateFormat.get().parse(time_end_date);
                //设置成毫秒数
                long cur_time;
                long start_time;
                long end_time;
                // Passing through Calendar gives the same epoch milliseconds as Date.getTime() for
                // each of the three values.
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(cur_date);
                cur_time = calendar.getTimeInMillis();
                calendar.setTime(start_date);
                start_time = calendar.getTimeInMillis();
                calendar.setTime(end_date);
                end_time = calendar.getTimeInMillis();
                long mMaxTime, mMinTime;
                // Before the start, the countdown targets the start. From the start onward, it
                // targets the end. Once the end has passed, the sale is over and the timer stays at
                // zero.
                if (cur_time < start_time) {//未开始
                    home_panic_prompt.setText("距离开始：");
                    mMaxTime = start_time;
                    mMinTime = cur_time;
                } else if (cur_time < end_time) {
                    home_panic_prompt.setText("距离结束：");
                    mMaxTime = end_time;
                    mMinTime = cur_time;
                } else {//已结束
                    home_panic_prompt.setText("抢购已结束");
                    mMaxTime = cur_time;
                    mMinTime = cur_time;
                }
                // The gap is split without a day unit, so hours can exceed 23. Example: a gap of
                // 3,725,000 ms gives 3725 s, so hour 1, minute (3725-3600)/60 = 2 and second
                // 3725-3600-120 = 5.
                int hour = (int) ((mMaxTime - mMinTime) / (1000 * 60 * 60));
                int minute = (int) (((mMaxTime - mMinTime) / 1000 - (hour * 3600)) / 60);
                int second = (int) ((mMaxTime - mMinTime) / 1000 - (hour * 3600) - (minute * 60));
                home_panic_purchase_time.setTime(hour, minute, second);
                // The timer runs only when there is time left; in the ended case both bounds are
                // the current time and it stays at zero.
                if (mMaxTime > mMinTime)
                    home_panic_purchase_time.start();
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends to mGoodList, and callers clear it first when they need a replace. A bad entry
     * partway through keeps the items already added but skips notifyDataSetChanged.
     */
    private void showHomeGoodList(JSONArray goods) {
        try {
            for (int i = 0; i < goods.length(); i++) {
                JSONObject obj = goods.getJSONObject(i);
                ItemGoodGrid good = new ItemGoodGrid();
                good.setGoodId(obj.getString("goods_id"));
                good.setGoodImg(obj.getString("pic"));
                good.setGoodName(obj.getString("name"));
                good.setStatus(obj.getString("status"));
                good.setGoodPrice(obj.getString("price"));
                good.setSoldNum(obj.getString("sold"));
                mGoodList.add(good);
            }
            mGoodAdapter.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK reply is handled, and only for the city request. The label text changes
        // here, but the stored preferences are not updated.
        if (resultCode == getActivity().RESULT_OK) {
            switch (requestCode) {
                case REQ_CURRENT_CITY:
                    home_current_city.setText(data.getExtras().getString(KEY_CURRENT_CITY));
                    break;
            }
        }
    }

    @Override
    public void up() {
        // Auto-flipping is stopped before the manual step so the two do not overlap, then
        // restarted so the 4000 ms interval counts from this swipe. The animations are set again
        // because down() may have swapped them.
        mViewFlipper.stopFlipping();
        mViewFlipper.setInAnimation(getActivity(), R.anim.in_bottomtop);
        mViewFlipper.setOutAnimation(getActivity(), R.anim.out_bottomtop);
        mViewFlipper.showNext();
        mViewFlipper.startFlipping();
    }

    /**
     * Same as up() but animates top to bottom and moves back to the previous notice.
     */
    @Override
    public void down() {
        // Later automatic flips keep these top-to-bottom animations while still moving forward,
        // until up() or a refresh sets bottom-to-top again.
        mViewFlipper.stopFlipping();
        mViewFlipper.setInAnimation(getActivity(), R.anim.in_topbottom);
        mViewFlipper.setOutAnimation(getActivity(), R.anim.out_topbottom);
        mViewFlipper.showPrevious();
        mViewFlipper.startFlipping();
    }

    /**
     * Horizontal swipes are ignored; left() and right() exist only to satisfy the gesture
     * interface.
     */
    @Override
    public void left() {

    }

    @Override
    public void right() {

    }
}
