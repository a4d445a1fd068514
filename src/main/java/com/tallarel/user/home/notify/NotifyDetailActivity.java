/*
 * Shows one notification's detail as a web page. onCreate takes the notification id from the
 * launching intent and appends it to the page address. The address goes through
 * OkHttpManager.resolve and is loaded into a WebView with JavaScript enabled. The back bar closes
 * the screen.
 */
package com.tallarel.user.home.notify;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.tallarel.user.R;
import com.tallarel.user.okhttp.OkHttpManager;
import com.tallarel.user.main.BaseActivity;

public class NotifyDetailActivity extends BaseActivity {
    /**
     * Callers must put the id under this extra key. If it is missing, getStringExtra gives null
     * and string concatenation turns the query into "id=null".
     */
    public static final String KEY_NOTIFY_ID = "id";
    private Intent launchIntent;
    private LinearLayout notify_back;
    private WebView notify_webview;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notify_detail);
        launchIntent=getIntent();
        // initView has to run before initData, because loadWebPage uses the WebView that initView
        // looks up.
        initView();
        initData();
        initListener();
    }

    private void initView() {
        notify_back= (LinearLayout) findViewById(R.id.notify_back);
        notify_webview= (WebView) findViewById(R.id.notify_webview);
        notify_webview.getSettings().setJavaScriptEnabled(true);
    }

    private void initData() {
        if(launchIntent!=null){
            String id=launchIntent.getStringExtra(KEY_NOTIFY_ID);
            loadWebPage("https://app.shop.example/appapi/page/wremind?id="+id);
        }
    }

    private void initListener() {
        notify_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void loadWebPage(String url) {
        notify_webview.loadUrl(OkHttpManager.resolve(url));
    }
}
