/*
 * Shows a static about page whose back area closes the screen. onCreate sets the content view
 * before initView looks up the back view, and initListener then attaches the click handler; the
 * lookups depend on this order.
 */
package com.tallarel.user.person.about;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.tallarel.user.R;
import com.tallarel.user.main.BaseActivity;

/**
 * 关于我们
 */
public class AboutUsActivity extends BaseActivity {
    private LinearLayout about_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        initView();
        initListener();
    }

    private void initView() {
        about_back = (LinearLayout) findViewById(R.id.about_back);
    }

    private void initListener() {
        about_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
