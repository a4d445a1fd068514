/*
 * Shows a merchant-alliance page in a WebView with JavaScript turned on, loading it once when the
 * screen is created and again on each pull-to-refresh. onCreate first finds the views, then reads
 * the stored user id and loads the page, then wires the back button and the refresh gesture. The
 * views must be found before the first load, because loading goes through the WebView field.
 */
package com.tallarel.user.person.alliance;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.tallarel.user.R;
import com.tallarel.user.main.BaseActivity;
import com.tallarel.user.main.MyContext;
import com.tallarel.user.okhttp.OkHttpManager;

public class AlliMerchAty extends BaseActivity {
    private static final String TAG_ALLIANCE_SETTLED = "settled";
    private static final String TAG_ALLIANCE_UNSETTLE = "unsettle";
    private static final String TAG = AlliMerchAty.class.getSimpleName();
    private SharedPreferences sharedPreferences = MyContext.getInstance().getSharedPreferences();
    private LinearLayout  alliance_back;
    private SwipeRefreshLayout alliance_swipe_refresh;
    private WebView alliance_good_introduce;
    private String user_id;

    private String mHtml = "https://www.baidu.com/";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alliance_merchants);
        initView();
        initData();
        initListener();
    }

    private void initView() {
        alliance_back = findViewById(R.id.alliance_back);
        alliance_swipe_refresh = findViewById(R.id.alliance_swipe_refresh);
        alliance_good_introduce = findViewById(R.id.alliance_good_introduce);
        // JavaScript is switched on before the first loadUrl, so scripts on the very first page
        // already run.
        alliance_good_introduce.getSettings().setJavaScriptEnabled(true);
    }

    private void initData() {
        user_id = sharedPreferences.getString("userid", "");
        dataOnRefresh();
    }

    private void initListener() {
        alliance_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        alliance_swipe_refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                dataOnRefresh();
            }
        });
    }

        private void dataOnRefresh() {
        loadWebPage("https://app.merchant-api.example/appapi/league/league_show");
        // The spinner is cleared as soon as the load is started, not when the page finishes, so a
        // pull-to-refresh shows only a brief indicator.
        alliance_swipe_refresh.setRefreshing(false);
    }

    private void loadWebPage(String url) {
        alliance_good_introduce.loadUrl(OkHttpManager.resolve(url));
    }

}
