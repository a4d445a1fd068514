/*
 * Shows a brand introduction page in a WebView and a button that reflects whether the current user
 * has already applied to settle a brand. Each refresh, on resume or on a pull-to-refresh at the
 * top of the page, reloads the page and asks OkHttpManager for the settle status asynchronously.
 * The reply comes back as a Message on the handler, which restyles the button and rewrites its
 * tag. That tag is the state the click listener reads: only while it holds the unsettle marker
 * does a click open SettledRequestActivity.
 */
package com.tallarel.user.person.band;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.tallarel.user.R;
import com.tallarel.user.main.BaseActivity;
import com.tallarel.user.main.MyContext;
import com.tallarel.user.okhttp.OkHttpManager;

import org.json.JSONException;
import org.json.JSONObject;

public class BandSettledActivity extends BaseActivity {

    private static final String TAG = BandSettledActivity.class.getSimpleName();

    /**
     * Message what codes that the handler switches on; the status request is sent with
     * WHAT_SETTLE_STATUS so its reply reaches settleStatusBandResponse.
     */
    private static final int WHAT_BAND_SETTLED = 0x00;
    private static final int WHAT_SETTLE_STATUS = 0x01;

    /**
     * Tag values kept on the status button; the click listener compares the tag against
     * TAG_BAND_UNSETTLE to decide whether to open the request screen.
     */
    private static final String TAG_BAND_UNSETTLE = "unsettle";
    private static final String TAG_BAND_SETTLED = "settled";
    private SharedPreferences sharedPreferences = MyContext.getInstance().getSharedPreferences();
    private LinearLayout band_back;
    private SwipeRefreshLayout band_swipe_refresh;
    private ScrollView band_scroll_view;
    private ImageView band_good_img;
    private WebView band_good_introduce;
    private Button band_settled_status;

    private String mHtml = "https://www.baidu.com/";
    private String user_id;

    @Override
    protected void onResume() {
        super.onResume();
        if (band_settled_status != null){
            dataOnRefresh();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_band_settled);

        initView();
        initData();
        initListener();
    }

    private void initView() {
        band_back = (LinearLayout) findViewById(R.id.band_back);

        band_swipe_refresh = (SwipeRefreshLayout) findViewById(R.id.band_swipe_refresh);
        band_scroll_view = (ScrollView) findViewById(R.id.band_scroll_view);

        band_good_img = (ImageView) findViewById(R.id.band_good_img);
        band_good_introduce = (WebView) findViewById(R.id.band_good_introduce);
        // JavaScript is switched on for whatever page loadWebPage puts into this view.
        band_good_introduce.getSettings().setJavaScriptEnabled(true);
        band_settled_status = (Button) findViewById(R.id.band_settled_status);
    }

    private void initData() {
        // Defaults to an empty string when no user id is stored, and is then appended to the
        // status query unchanged.
        user_id = sharedPreferences.getString("userid", "");

        // Starts as unsettle so the button already opens the request screen before the first
        // status reply arrives.
        band_settled_status.setTag(TAG_BAND_UNSETTLE);
    }

    private void initListener() {
        band_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        band_swipe_refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() { // 执行刷新
                // The page and status are reloaded only when the scroll view sits at its top.
                if (band_scroll_view.getScrollY() == 0) {
                    dataOnRefresh();
                }
            }
        });

        band_scroll_view.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                if (band_swipe_refresh != null) {
                    // Swipe-to-refresh is enabled only at the top, so scrolling back up inside the
                    // scroll view is not taken as a pull gesture.
                    band_swipe_refresh.setEnabled(band_scroll_view.getScrollY() == 0);
                }
            }
        });

        band_settled_status.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With the settled tag a click does nothing.
                if (band_settled_status.getTag().equals(TAG_BAND_UNSETTLE)) {               // 未入驻则进行入驻申请
                    startActivity(new Intent(BandSettledActivity.this, SettledRequestActivity.class));
                }
            }
        });
    }

    private void dataOnRefresh() {
        loadWebPage("https://app.brand-service.example/appapi/brand/brand_show");          // 请求：品牌详情文本展示
        // The reply is delivered to handler with WHAT_SETTLE_STATUS and handled by
        // settleStatusBandResponse.
        OkHttpManager.getInstance().getAsyn("https://app.brand-service.example/appapi/brand/is_set?uid=" + user_id, handler, WHAT_SETTLE_STATUS);
    }

    private void loadWebPage(String url) {
        // The address is passed through OkHttpManager.resolve before the WebView loads it.
        band_good_introduce.loadUrl(OkHttpManager.resolve(url));
    }

    /**
     * Created while the activity is constructed, so it is bound to that thread's looper, and the
     * UI updates in the response methods run there; msg.obj is turned into a String before
     * parsing.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case WHAT_BAND_SETTLED:
                    showSettledBandResponse(msg.obj.toString());
                    break;
                case WHAT_SETTLE_STATUS:
                    settleStatusBandResponse(msg.obj.toString());
                    break;
            }
        }
    };

    private void showSettledBandResponse(String response) {
        // An empty reply is only logged; either way the refresh spinner is stopped at the end.
        if (!response.equals("")){
            try {
                JSONObject object = new JSONObject(response);
                if (object.getString("status").equals("success")){
                    object.getJSONObject("data");
                } else if (object.getString("status").equals("fail")){
                    Log.e(TAG, object.getString("data"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else {
            Log.e(TAG, "返回内容为空");
        }

        band_swipe_refresh.setRefreshing(false);
    }

    private void settleStatusBandResponse(String response) {
        if (!response.equals("")){
            try {
                JSONObject object = new JSONObject(response);
                if (object.getString("status").equals("success")){
                    // A data value of "0" means not yet applied and gives the red apply button
                    // with the unsettle tag; any other value gives the gray submitted look and the
                    // settled tag, which turns off the click.
                    if (object.getString("data").equals("0")){
                        band_settled_status.setBackgroundResource(R.drawable.bg_round_rect_red);
                        band_settled_status.setText("申请入驻");
                        band_settled_status.setTextColor(getResources().getColor(R.color.white));
                        band_settled_status.setTag(TAG_BAND_UNSETTLE);
                    } else {
                        band_settled_status.setBackgroundResource(R.drawable.bg_round_rect_gray);
                        band_settled_status.setText("已提交申请");
                        band_settled_status.setTextColor(getResources().getColor(R.color.text_second_color));
                        band_settled_status.setTag(TAG_BAND_SETTLED);
                    }
                } else if (object.getString("status").equals("fail")){
                    Log.e(TAG, object.getString("data"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else {
            Log.e(TAG, "返回内容为空");
        }

        // Stops the spinner on every path, including empty replies and JSON errors, so a refresh
        // never stays spinning.
        band_swipe_refresh.setRefreshing(false);
    }
}
