/*
 * Shows an advertisement's page in a WebView; unlike the news detail page, the caller passes the
 * whole link in the Intent under KEY_ADS_LINK, and the back button just finishes the activity.
 */
package com.tallarel.user.home.ads;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.tallarel.user.R;
import com.tallarel.user.okhttp.OkHttpManager;
import com.tallarel.user.main.BaseActivity;

/**
 * 广告详情, 显示广告的链接页面
 */
public class AdsDetailActivity extends BaseActivity {
    /**
     * Intent extra name under which callers must put the ad's link before starting this activity.
     */
    public static final String KEY_ADS_LINK = "link";
    private Intent launchIntent;
    private LinearLayout ads_back;
    private WebView ads_webview;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ads_detail);
        launchIntent = getIntent();
        // Order matters: initView looks up the WebView that initData then loads into.
        initView();
        initData();
        initListener();
    }

    private void initView() {
        ads_back = (LinearLayout) findViewById(R.id.ads_back);
        ads_webview = (WebView) findViewById(R.id.ads_webview);
        ads_webview.getSettings().setJavaScriptEnabled(true);
    }

    private void initData() {
        if (launchIntent != null) {
            // A missing extra yields null, which is handed to OkHttpManager.resolve as is.
            ads_webview.loadUrl(OkHttpManager.resolve(launchIntent.getStringExtra(KEY_ADS_LINK)));
        }
    }

    private void initListener() {
        ads_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
