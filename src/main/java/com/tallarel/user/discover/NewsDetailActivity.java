/*
 * Shows one news entry's detail page in a WebView, using the news id the launching Intent carries
 * under DiscoverFragment.KEY_NEWS_ID; the back button only finishes the activity.
 */
package com.tallarel.user.discover;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.tallarel.user.R;
import com.tallarel.user.main.BaseActivity;
import com.tallarel.user.okhttp.OkHttpManager;

/**
 * 资讯详情, 按资讯id加载详情页面
 */
public class NewsDetailActivity extends BaseActivity {
    private Intent launchIntent;
    private LinearLayout news_back;
    private WebView news_webview;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_detail);
        launchIntent = getIntent();
        // initView must run before initData, because initData loads into the WebView that initView
        // looks up.
        initView();
        initData();
        initListener();
    }

    private void initView() {
        news_back = (LinearLayout) findViewById(R.id.news_back);
        news_webview = (WebView) findViewById(R.id.news_webview);
        // JavaScript is turned on before any page loads, so the detail page can run its scripts
        // from the first load.
        news_webview.getSettings().setJavaScriptEnabled(true);
    }

    private void initData() {
        if (launchIntent != null) {
            // A missing extra gives null, and the string concatenation below then puts the text
            // null into the id query.
            String id = launchIntent.getStringExtra(DiscoverFragment.KEY_NEWS_ID);
            news_webview.loadUrl(OkHttpManager.resolve("https://app.shopping.example/appapi/discover/get_info?id=" + id));
        }
    }

    private void initListener() {
        news_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
