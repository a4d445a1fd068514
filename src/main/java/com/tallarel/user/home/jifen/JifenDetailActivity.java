/*
 * Shows one points-priced product and lets the user mark it as a favourite, pick a spec and
 * quantity, open its reviews, or reach customer-service chat. onCreate runs initView, initData and
 * initListener in that order. initData fills the price from the item passed in the launching
 * Intent, then starts the detail request and loads the description page. Network replies come back
 * through the shared handler, keyed by the WHAT_ codes, and update the views. The collect
 * container's tag holds the favourite state: click handlers read it to pick the add or delete
 * request, and the response handlers rewrite it.
 */
package com.tallarel.user.home.jifen;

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
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tallarel.user.R;
import com.tallarel.user.cart.ItemCartGood;
import com.tallarel.user.home.comment.CommentActivity;
import com.tallarel.user.home.good.ItemGoodGrid;
import com.tallarel.user.home.panic.SpecSelectActivity;
import com.tallarel.user.main.BaseActivity;
import com.tallarel.user.main.MainActivity;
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

public class JifenDetailActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = JifenDetailActivity.class.getSimpleName();

    /**
     * Read once when the activity is built. It supplies the user id and the tokens for favourite
     * and chat calls, and it receives the cart_back flag.
     */
    private SharedPreferences sharedPreferences = MyContext.getInstance().getSharedPreferences();

    private FrameLayout qmbi_title;
    private LinearLayout qmbi_back;
    private LinearLayout qmbi_cart;
    private ObservableScrollView qmbi_scroll_view;
    private RelativeLayout qmbi_wheel_container;
    private AdsCycleViewPager qmbi_wheel_ads;
    private TextView qmbi_good_name;
    private TextView qmbi_good_price;
    private RelativeLayout qmbi_spec_select_layout;
    private LinearLayout qmbi_spec_selected_layout;
    private TextView qmbi_spec_selected;
    private LinearLayout qmbi_num_selected_layout;
    private TextView qmbi_num_selected;
    private TextView qmbi_service_charge;
    private TextView qmbi_freight;
    private LinearLayout qmbi_comment_good_layout;
    private TextView qmbi_comment_good;
    private LinearLayout qmbi_comment_mid_layout;
    private TextView qmbi_comment_mid;
    private LinearLayout qmbi_comment_bad_layout;
    private TextView qmbi_comment_bad;
    private WebView qmbi_good_describe;
    private LinearLayout qmbi_custom_service;
    private LinearLayout qmbi_collect_container;
    private ImageView qmbi_collect_rank;
    private TextView qmbi_collect_txt;
    private Button qmbi_add_cart;
    private Button qmbi_purchase;
    private RelativeLayout qmbi_load_layout;

    private Intent sourceIntent;

    /**
     * Carousel state rebuilt by setWheelAds on each detail response. mSwitchImages holds two more
     * views than mAdsInfos whenever there is at least one image.
     */
    private List<ImageView> mSwitchImages = new ArrayList<>();
    private List<ADInfo> mAdsInfos = new ArrayList<>();
    private List<String> mSwitchImgUrls = new ArrayList<>();

    /**
     * Review counts as strings, set by qmbiDetailLoadResponse and passed on to CommentActivity.
     * They stay null if a review row is tapped before the detail has loaded.
     */
    private String mGoodCount;
    private String mMidCount;
    private String mBadCount;

    /**
     * Request code shared by all three SpecSelectActivity launches, so onActivityResult treats
     * their results the same way.
     */
    private static final int REQ_SPEC_SELECT = 0;

    private String user_id;
    private String good_id, good_name, good_price, good_img;

    /**
     * Tag values kept on qmbi_collect_container: "do" means the item is already a favourite, and
     * "undo" means it is not.
     */
    private static final String COLLECT_HAS_DO = "do";
    private static final String COLLECT_HAS_UNDO = "undo";

    /**
     * Values of KEY_GOOD_SOURCE that tell initData which Serializable type KEY_GOOD_ITEM holds:
     * ItemGoodGrid for "acty", ItemCartGood for "frag".
     */
    public static final String SOURCE_QMBI_ACTY = "acty";
    public static final String SOURCE_CART_FRAG = "frag";
    public static final String KEY_GOOD_SOURCE = "source";
    public static final String KEY_GOOD_ITEM = "good";

    private String mSpecContent = "[]"; // an empty list until the detail arrives

    /**
     * The "what" codes passed to OkHttpManager so that handleMessage can send each reply to its
     * parser; there is no code 1.
     */
    private static final int WHAT_QMBI_DETAIL = 0;
    private static final int WHAT_COLLECT_DO = 2;
    private static final int WHAT_COLLECT_UNDO = 3;

    /**
     * Created when the activity is constructed, on the main thread, so every response parser runs
     * there and may touch views directly. Codes not listed in the switch are ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case WHAT_QMBI_DETAIL:
                    qmbiDetailLoadResponse(msg.obj.toString());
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
        setContentView(R.layout.activity_qmbi_detail);

        // Stored before initView and initData because initData reads the source and item extras
        // from it.
        sourceIntent = getIntent();

        initView();
        initData();
        initListener();
    }

    private void initView() {
        qmbi_title = (FrameLayout) findViewById(R.id.qmbi_title);
        qmbi_back = (LinearLayout) findViewById(R.id.qmbi_back);
        qmbi_cart = (LinearLayout) findViewById(R.id.qmbi_cart);
        qmbi_scroll_view = (ObservableScrollView) findViewById(R.id.qmbi_scroll_view);
        qmbi_wheel_container = (RelativeLayout) findViewById(R.id.qmbi_wheel_container);
        // The carousel is a fragment, so it is looked up through the fragment manager rather than
        // findViewById.
        qmbi_wheel_ads = (AdsCycleViewPager) getFragmentManager().findFragmentById(R.id.qmbi_wheel_ads);
        qmbi_good_name = (TextView) findViewById(R.id.qmbi_good_name);
        qmbi_good_price = (TextView) findViewById(R.id.qmbi_good_price);
        qmbi_spec_select_layout = (RelativeLayout) findViewById(R.id.qmbi_spec_select_layout);
        qmbi_spec_selected_layout = (LinearLayout) findViewById(R.id.qmbi_spec_selected_layout);
        qmbi_spec_selected = (TextView) findViewById(R.id.qmbi_spec_selected);
        qmbi_num_selected_layout = (LinearLayout) findViewById(R.id.qmbi_num_selected_layout);
        qmbi_num_selected = (TextView) findViewById(R.id.qmbi_num_selected);
        qmbi_service_charge = (TextView) findViewById(R.id.qmbi_service_charge);
        qmbi_freight = (TextView) findViewById(R.id.qmbi_freight);
        qmbi_comment_good_layout = (LinearLayout) findViewById(R.id.qmbi_comment_good_layout);
        qmbi_comment_good = (TextView) findViewById(R.id.qmbi_comment_good);
        qmbi_comment_mid_layout = (LinearLayout) findViewById(R.id.qmbi_comment_mid_layout);
        qmbi_comment_mid = (TextView) findViewById(R.id.qmbi_comment_mid);
        qmbi_comment_bad_layout = (LinearLayout) findViewById(R.id.qmbi_comment_bad_layout);
        qmbi_comment_bad = (TextView) findViewById(R.id.qmbi_comment_bad);
        qmbi_good_describe = (WebView) findViewById(R.id.qmbi_good_describe);
        // JavaScript is turned on before initData loads the description page into this WebView.
        qmbi_good_describe.getSettings().setJavaScriptEnabled(true);
        qmbi_custom_service = (LinearLayout) findViewById(R.id.qmbi_custom_service);
        qmbi_collect_container = (LinearLayout) findViewById(R.id.qmbi_collect_container);
        qmbi_collect_rank = (ImageView) findViewById(R.id.qmbi_collect_rank);
        qmbi_collect_txt = (TextView) findViewById(R.id.qmbi_collect_txt);
        qmbi_add_cart = (Button) findViewById(R.id.qmbi_add_cart);
        qmbi_purchase = (Button) findViewById(R.id.qmbi_purchase);
        qmbi_load_layout = (RelativeLayout) findViewById(R.id.qmbi_load_layout);
    }

    private void initData() {
        // Starts the title bar fully transparent; the scroll listener raises the alpha later.
        // mutate() keeps the alpha change on this view's drawable only, so other users of the same
        // drawable resource are not affected.
        qmbi_title.getBackground().mutate().setAlpha(0);

        user_id = sharedPreferences.getString("userid", "");

        if (sourceIntent != null) {
            // getStringExtra is called with no null check, so the launcher must always supply
            // KEY_GOOD_SOURCE. If the value matches neither constant, good_id stays null and is
            // still sent in both requests below.
            if (sourceIntent.getStringExtra(KEY_GOOD_SOURCE).equals(SOURCE_QMBI_ACTY)) {
                ItemGoodGrid good = (ItemGoodGrid) sourceIntent.getSerializableExtra(KEY_GOOD_ITEM);
                good_id = good.getGoodId();
                qmbi_good_price.setText(good.getGoodPrice() + "积分");
                good_name = good.getGoodName();
                good_price = good.getGoodPrice();
                good_img = good.getGoodImg();
            } else if (sourceIntent.getStringExtra(KEY_GOOD_SOURCE).equals(SOURCE_CART_FRAG)) {
                ItemCartGood good = (ItemCartGood) sourceIntent.getSerializableExtra(KEY_GOOD_ITEM);
                good_id = good.getGoodId();
                qmbi_good_price.setText(good.getGoodPrice() + "积分");
                qmbi_spec_selected_layout.setVisibility(View.VISIBLE);
                qmbi_num_selected_layout.setVisibility(View.VISIBLE);
                qmbi_spec_selected.setText(good.getGoodType());
                qmbi_num_selected.setText(good.getGoodNum());
                good_name = good.getGoodName();
                good_price = good.getGoodPrice();
                good_img = good.getGoodImg();
            }
        }

        // Asynchronous detail request; its reply arrives as WHAT_QMBI_DETAIL and fills the name,
        // images, freight, reviews, favourite state and spec list. The query string is built by
        // plain concatenation.
        OkHttpManager.getInstance().getAsyn("https://app.shop.example/appapi/goods_integral/goods_detail?uid=" + user_id + "&goods_id=" + good_id, handler, WHAT_QMBI_DETAIL);
        loadWebPage("https://app.shop.example/appapi/goods_integral/goods_web?goods_id=" + good_id);

        // Default favourite state until the detail response reports the real one through its
        // "collect" field.
        qmbi_collect_container.setTag(COLLECT_HAS_UNDO);
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void initListener() {
        qmbi_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JifenDetailActivity.this.finish();
            }
        });

        qmbi_cart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // commit() writes the cart_back flag synchronously before MainActivity starts, so
                // it is already stored when MainActivity reads the preferences. The "frag" extra
                // of 2 is the value MainActivity receives.
                sharedPreferences.edit().putBoolean("cart_back", true).commit();
                Intent intent = new Intent(JifenDetailActivity.this, MainActivity.class);
                intent.putExtra("frag", 2);
                startActivity(intent);
            }
        });

        // Fades the title bar in while the image carousel scrolls out of view
        qmbi_scroll_view.setScrollViewListener(new ObservableScrollView.ScrollViewListener() {
            @Override
            public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {
                // Height is checked because it is 0 before layout. Below the carousel height,
                // alpha grows as 200 × y / height; for example, a height of 400 and y = 100 gives
                // 100 / 400 × 200 = 50. From y equal to the height onward, alpha is set straight
                // to 255.
                if (qmbi_wheel_container != null && qmbi_wheel_container.getHeight() > 0) {
                    int lHeight = qmbi_wheel_container.getHeight();
                    if (y < lHeight) {
                        int progress = (int) (new Float(y) / new Float(lHeight) * 200);
                        qmbi_title.getBackground().mutate().setAlpha(progress);
                    } else {
                        qmbi_title.getBackground().mutate().setAlpha(255);
                    }
                }
            }
        });

        // This handler, the add-cart handler and the purchase handler build the same Intent. They
        // differ only in the "btn" extra, which carries the text of the button that started the
        // flow; this row passes the purchase button's text. mSpecContent is "[]" if the detail has
        // not arrived yet.
        qmbi_spec_select_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(JifenDetailActivity.this, SpecSelectActivity.class);
                intent.putExtra("activity", "jifen");
                intent.putExtra("good_id", good_id);
                intent.putExtra("good_name", qmbi_good_name.getText().toString());
                intent.putExtra("freight", qmbi_freight.getText().toString());
                intent.putExtra("content", mSpecContent);
                intent.putExtra("spec", qmbi_spec_selected.getText().toString());
                intent.putExtra("num", qmbi_num_selected.getText().toString());
                intent.putExtra("btn", qmbi_purchase.getText().toString());
                startActivityForResult(intent, REQ_SPEC_SELECT);
            }
        });

        // The three review rows share this activity's onClick, which tells them apart by view id.
        qmbi_comment_good_layout.setOnClickListener(this);
        qmbi_comment_mid_layout.setOnClickListener(this);
        qmbi_comment_bad_layout.setOnClickListener(this);

        qmbi_custom_service.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The loading overlay stays visible until one of the RongIM connect callbacks
                // hides it again.
                qmbi_load_layout.setVisibility(View.VISIBLE);
                openCustomService(sharedPreferences.getString("chat_token", ""));
            }
        });

        qmbi_collect_container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Choice is driven by the tag. An "undo" tag posts an add with the item's name,
                // price and picture, and a "do" tag posts a delete. The tag itself changes only
                // when a success reply is parsed, so several fast clicks before a reply can send
                // duplicate requests.
                if (qmbi_collect_container.getTag().equals(COLLECT_HAS_UNDO)) {
                    Map<String, String> strmp = new HashMap<>();
                    strmp.put("uid", user_id);
                    strmp.put("token", sharedPreferences.getString("user_token", ""));
                    strmp.put("goods_id", good_id);
                    strmp.put("name", good_name);
                    strmp.put("price", good_price);
                    strmp.put("pic", good_img);
                    // Fixed status values are sent with every add request from this screen.
                    strmp.put("status", "2");
                    strmp.put("status_type", "1");
                    OkHttpManager.getInstance().postAsyn("https://app.shop.example/appapi/collect/add_collect", strmp, handler, WHAT_COLLECT_DO);
                } else if (qmbi_collect_container.getTag().equals(COLLECT_HAS_DO)) {
                    Map<String, String> mp = new HashMap<>();
                    mp.put("goods_id", good_id);
                    mp.put("uid", user_id);
                    mp.put("token", sharedPreferences.getString("user_token", ""));
                    OkHttpManager.getInstance().postAsyn("https://app.shop.example/appapi/collect/delete_collect", mp, handler, WHAT_COLLECT_UNDO);
                }
            }
        });

        // Same launch as the spec row, except that "btn" carries the add-cart button's text.
        qmbi_add_cart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(JifenDetailActivity.this, SpecSelectActivity.class);
                intent.putExtra("activity", "jifen");
                intent.putExtra("good_id", good_id);
                intent.putExtra("good_name", qmbi_good_name.getText().toString());
                intent.putExtra("freight", qmbi_freight.getText().toString());
                intent.putExtra("content", mSpecContent);
                intent.putExtra("spec", qmbi_spec_selected.getText().toString());
                intent.putExtra("num", qmbi_num_selected.getText().toString());
                intent.putExtra("btn", qmbi_add_cart.getText().toString());
                startActivityForResult(intent, REQ_SPEC_SELECT);
            }
        });

        // Same launch as the spec row, again passing the purchase button's text as "btn".
        qmbi_purchase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(JifenDetailActivity.this, SpecSelectActivity.class);
                intent.putExtra("activity", "jifen");
                intent.putExtra("good_id", good_id);
                intent.putExtra("good_name", qmbi_good_name.getText().toString());
                intent.putExtra("freight", qmbi_freight.getText().toString());
                intent.putExtra("content", mSpecContent);
                intent.putExtra("spec", qmbi_spec_selected.getText().toString());
                intent.putExtra("num", qmbi_num_selected.getText().toString());
                intent.putExtra("btn", qmbi_purchase.getText().toString());
                startActivityForResult(intent, REQ_SPEC_SELECT);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Stays empty if the click comes from any view other than the three review rows registered
        // in initListener. The good, mid and bad rows map to "1", "2" and "3".
        String comment_status = "";
        switch (v.getId()) {
            case R.id.qmbi_comment_good_layout:
                comment_status = "1";
                break;
            case R.id.qmbi_comment_mid_layout:
                comment_status = "2";
                break;
            case R.id.qmbi_comment_bad_layout:
                comment_status = "3";
                break;
        }
        Intent intent = new Intent(this, CommentActivity.class);
        intent.putExtra("good_id", good_id);
        intent.putExtra("status", comment_status);
        intent.putExtra("good", mGoodCount);
        intent.putExtra("mid", mMidCount);
        intent.putExtra("bad", mBadCount);
        startActivity(intent);
    }

    /**
     * Parses the detail reply. An empty string is only logged, and a JSONException stops parsing
     * midway, which can leave some views filled and others unchanged. Whatever the outcome, the
     * overlay is hidden at the end.
     */
    private void qmbiDetailLoadResponse(String response) {
        if (!response.equals("")) {
            try {
                JSONObject object = new JSONObject(response);
                if (object.getString("status").equals("success")) {
                    JSONObject data = object.getJSONObject("data");
                    qmbi_good_name.setText(data.getString("name"));
                    setWheelAds(data.getJSONArray("pic"));
                    float freight = (float) data.optDouble("postage_price", 0); // no or non-numeric postage counts as none
                    qmbi_freight.setText(String.format("%.2f", freight));
                    // An empty count string is shown and stored as "0", so CommentActivity always
                    // receives a number once the detail has loaded.
                    if (data.getString("comment_good").equals("")) {
                        qmbi_comment_good.setText("好评 （0）");
                        mGoodCount = "0";
                    } else {
                        qmbi_comment_good.setText("好评 （" + data.getString("comment_good") + "）");
                        mGoodCount = data.getString("comment_good");
                    }
                    if (data.getString("comment_mid").equals("")) {
                        qmbi_comment_mid.setText("中评 （0）");
                        mMidCount = "0";
                    } else {
                        qmbi_comment_mid.setText("中评 （" + data.getString("comment_mid") + "）");
                        mMidCount = data.getString("comment_mid");
                    }
                    if (data.getString("comment_bad").equals("")) {
                        qmbi_comment_bad.setText("差评 （0）");
                        mBadCount = "0";
                    } else {
                        qmbi_comment_bad.setText("差评 （" + data.getString("comment_bad") + "）");
                        mBadCount = data.getString("comment_bad");
                    }
                    // Server value "1" means not yet a favourite (gray star, tag "undo"), and "2"
                    // means already a favourite (blue star, tag "do"). Any other value leaves the
                    // tag from initData in place.
                    if (data.getString("collect").equals("1")) {
                        qmbi_collect_container.setTag(COLLECT_HAS_UNDO);
                        qmbi_collect_rank.setBackgroundResource(R.drawable.star_gray);
                        qmbi_collect_txt.setTextColor(getResources().getColor(R.color.text_second_color));
                    } else if (data.getString("collect").equals("2")) {
                        qmbi_collect_container.setTag(COLLECT_HAS_DO);
                        qmbi_collect_rank.setBackgroundResource(R.drawable.star_blue);
                        qmbi_collect_txt.setTextColor(getResources().getColor(R.color.main_focus));
                    }
                    // Keeps the whole spec array as JSON text for SpecSelectActivity. Only the
                    // first entry's price_server feeds the service-charge label, so an empty array
                    // throws here and skips that label.
                    mSpecContent = data.getJSONArray("content").toString();
                    JSONObject item = data.getJSONArray("content").getJSONObject(0);
                    qmbi_service_charge.setText("￥" + item.getString("price_server"));
                } else if (object.getString("status").equals("fail") && object.getString("data").equals("410")) {
                    Toast.makeText(this, "网络信号较弱，请检查", Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Log.e(TAG, "返回内容为空");
        }
        qmbi_load_layout.setVisibility(View.GONE);
    }

    /**
     * Rebuilds the carousel from a JSON array of objects with a "pic" URL. The lists are cleared
     * first, so repeated detail replies do not pile up images.
     */
    private void setWheelAds(JSONArray pics) {
        try {
            mSwitchImgUrls.clear();
            mAdsInfos.clear();
            mSwitchImages.clear();
            // Three images A, B, C give the views [C, A, B, C, A] while mAdsInfos stays [A, B, C].
            for (int i = 0; i < pics.length(); i++) {
                mSwitchImgUrls.add(pics.getJSONObject(i).getString("pic"));
            }
            for (int i = 0; i < mSwitchImgUrls.size(); i++) {
                ADInfo adInfo = new ADInfo();
                adInfo.setUrl(mSwitchImgUrls.get(i));
                mAdsInfos.add(adInfo);
            }
            // The last image is prepended and the first appended so the carousel can wrap around;
            // with no images the carousel is left empty
            if (!mAdsInfos.isEmpty())
                mSwitchImages.add(ViewFactory.getImageView(JifenDetailActivity.this, mAdsInfos.get(mAdsInfos.size() - 1).getUrl()));
            for (int i = 0; i < mAdsInfos.size(); i++) {
                mSwitchImages.add(ViewFactory.getImageView(JifenDetailActivity.this, mAdsInfos.get(i).getUrl()));
            }
            if (!mAdsInfos.isEmpty())
                mSwitchImages.add(ViewFactory.getImageView(JifenDetailActivity.this, mAdsInfos.get(0).getUrl()));
            // Turns on wrap-around cycling and automatic advancing every 4000 ms. The page
            // indicator is centered only when there is more than one image; otherwise it is
            // hidden. The number layout is always hidden.
            qmbi_wheel_ads.setCycle(true);
            qmbi_wheel_ads.setData(mSwitchImages, mAdsInfos, null);
            qmbi_wheel_ads.setWheel(true);
            qmbi_wheel_ads.setTime(4000);
            if (mSwitchImgUrls.size() > 1) {
                qmbi_wheel_ads.setIndicatorCenter();
            } else {
                qmbi_wheel_ads.setIndicatorGone();
            }
            qmbi_wheel_ads.setNumLayoutGone();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A success reply switches the container to the "do" state with the blue star. A failure logs
     * the server's data field and shows a toast, leaving the tag unchanged.
     */
    private void doCollectResponse(String response) {
        if (!response.equals("")) {
            try {
                JSONObject object = new JSONObject(response);
                if (object.getString("status").equals("success")) {
                    Toast.makeText(this, "收藏成功", Toast.LENGTH_SHORT).show();
                    qmbi_collect_container.setTag(COLLECT_HAS_DO);
                    qmbi_collect_rank.setBackgroundResource(R.drawable.star_blue);
                    qmbi_collect_txt.setTextColor(getResources().getColor(R.color.main_focus));
                } else if (object.getString("status").equals("fail")) {
                    Log.e(TAG, object.getString("data"));
                    Toast.makeText(this, "收藏失败", Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Log.e(TAG, "返回内容为空");
        }
    }

    /**
     * Mirrors doCollectResponse: a success reply switches back to the "undo" state with the gray
     * star and secondary text colour.
     */
    private void undoCollectResponse(String response) {
        if (!response.equals("")) {
            try {
                JSONObject object = new JSONObject(response);
                if (object.getString("status").equals("success")) {
                    Toast.makeText(this, "取消收藏成功", Toast.LENGTH_SHORT).show();
                    qmbi_collect_container.setTag(COLLECT_HAS_UNDO);
                    qmbi_collect_rank.setBackgroundResource(R.drawable.star_gray);
                    qmbi_collect_txt.setTextColor(getResources().getColor(R.color.text_second_color));
                } else if (object.getString("status").equals("fail")) {
                    Log.e(TAG, object.getString("data"));
                    Toast.makeText(this, "取消收藏失败", Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Log.e(TAG, "返回内容为空");
        }
    }

    private void loadWebPage(String url) {
        // The URL passes through OkHttpManager.resolve before the WebView loads it.
        qmbi_good_describe.loadUrl(OkHttpManager.resolve(url));
    }

    /**
     * Connects to RongIM with the stored chat token. Each of the three callbacks hides the loading
     * overlay that the customer-service click showed; only onSuccess opens the customer-service
     * chat.
     */
    private void openCustomService(String token) {
        try {
            RongIM.connect(token, new RongIMClient.ConnectCallback() {
                @Override
                public void onTokenIncorrect() {
                    Toast.makeText(JifenDetailActivity.this, "客服连接失败，需要重新获取 Token", Toast.LENGTH_SHORT).show();
                    qmbi_load_layout.setVisibility(View.GONE);
                }

                @Override
                public void onSuccess(String userId) {
                    RongIM.getInstance().startCustomerServiceChat(JifenDetailActivity.this, "CUSTOMER_SERVICE_ID", "在线客服", null);
                    qmbi_load_layout.setVisibility(View.GONE);
                }

                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {
                    Toast.makeText(JifenDetailActivity.this, "客服连接失败，请稍后再试", Toast.LENGTH_SHORT).show();
                    qmbi_load_layout.setVisibility(View.GONE);
                }
            });
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            Toast.makeText(this, "接入客服失败", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results that are not RESULT_OK, such as the user backing out, leave the current
        // selection unchanged. A successful pick shows both rows and copies the returned spec and
        // quantity into them. These values are sent back out on the next SpecSelectActivity
        // launch.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQ_SPEC_SELECT:
                    qmbi_spec_selected_layout.setVisibility(View.VISIBLE);
                    qmbi_num_selected_layout.setVisibility(View.VISIBLE);
                    qmbi_spec_selected.setText(data.getExtras().getString("spec"));
                    qmbi_num_selected.setText(data.getExtras().getString("num"));
                    break;
            }
        }
    }
}
