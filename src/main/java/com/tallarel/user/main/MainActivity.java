/*
 * Main screen with a four-tab bottom bar, each tab hosting one fragment inside main_container.
 * onCreate starts the push SDK and then calls three setup steps in order. initView binds the bar
 * views. initData reattaches any fragments the FragmentManager restored and shows the tab chosen
 * by the launching intent. initEvent wires the bar clicks. initView must run first because
 * selecting a tab restyles those views. Every selection goes through setSelect, which resets all
 * tab styles, hides all known fragments and then adds or shows one fragment in a single
 * transaction. A second back press within two seconds ends the app.
 */
package com.tallarel.user.main;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.igexin.sdk.PushManager;
import com.tallarel.user.R;
import com.tallarel.user.cart.CartFragment;
import com.tallarel.user.discover.DiscoverFragment;
import com.tallarel.user.home.HomeFragment;
import com.tallarel.user.person.PersonalFragment;

/**
 * APP主页面
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = MainActivity.class.getCanonicalName();
    /**
     * Intent extra holding the index, 0 to 3, of the tab to open; when absent the home tab at 0 is
     * used.
     */
    public static final String KEY_FRAGMENT_ID = "frag";

    // 底部navigation切换
    private LinearLayout main_menu1, main_menu2, main_menu3, main_menu4;
    // 底部navigation图标
    private ImageButton main_menu1_img, main_menu2_img, main_menu3_img, main_menu4_img;
    // 底部navigation文字
    private TextView main_menu1_txt, main_menu2_txt, main_menu3_txt, main_menu4_txt;
    // 各tab对应的Fragment
    private Fragment mTab01, mTab02, mTab03, mTab04;
    // 退出时间
    private long mExitTime;

    private SharedPreferences sharedPreferences = MyContext.getInstance().getSharedPreferences();
    private Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        // The application context outlives this activity, so the SDK is given that rather than the
        // screen itself.
        PushManager.getInstance().initialize(this.getApplicationContext());

        intent = getIntent();
        initView();
        initData();
        initEvent();
    }

    private void initView() {
        main_menu1 = (LinearLayout) findViewById(R.id.main_menu1);
        main_menu2 = (LinearLayout) findViewById(R.id.main_menu2);
        main_menu3 = (LinearLayout) findViewById(R.id.main_menu3);
        main_menu4 = (LinearLayout) findViewById(R.id.main_menu4);
        main_menu1_img = (ImageButton) findViewById(R.id.main_menu1_img);
        main_menu2_img = (ImageButton) findViewById(R.id.main_menu2_img);
        main_menu3_img = (ImageButton) findViewById(R.id.main_menu3_img);
        main_menu4_img = (ImageButton) findViewById(R.id.main_menu4_img);
        main_menu1_txt = (TextView) findViewById(R.id.main_menu1_txt);
        main_menu2_txt = (TextView) findViewById(R.id.main_menu2_txt);
        main_menu3_txt = (TextView) findViewById(R.id.main_menu3_txt);
        main_menu4_txt = (TextView) findViewById(R.id.main_menu4_txt);
    }

    private void initData() {
        // 界面重建时FragmentManager已恢复各tab的Fragment, 按tag取回, 以免再次添加
        FragmentManager fm = getSupportFragmentManager();
        mTab01 = fm.findFragmentByTag("tab01");
        mTab02 = fm.findFragmentByTag("tab02");
        mTab03 = fm.findFragmentByTag("tab03");
        mTab04 = fm.findFragmentByTag("tab04");
        if(intent != null) {
            // A missing extra yields the default 0, the home tab.
            setSelect(intent.getIntExtra(KEY_FRAGMENT_ID, 0));
        }else{
            setSelect(0);
        }
    }

    private void initEvent() {
        main_menu1.setOnClickListener(this);
        main_menu2.setOnClickListener(this);
        main_menu3.setOnClickListener(this);
        main_menu4.setOnClickListener(this);
    }

    /**
     * 显示不同的Fragment
     */
    private void setSelect(int i) {
        //开启事务，fragment的控制是由事务来实现的
        FragmentManager fm = getSupportFragmentManager();
        // One transaction carries the hides plus the add or show, so the switch takes effect as a
        // single step.
        FragmentTransaction transaction = fm.beginTransaction();
        //先把全部fragment都隐藏掉，然后用show的方法把要现实的fragment显示出来就ok了
        hideFragment(transaction);
        //实例化要使用的fragment并对fragment进行操作，此处是点击不同button然后显示不同fragment
        switch (i) {
            case 0:
                // Fragments are created lazily on first selection and added under the same tags
                // initData looks up, so a recreated activity reuses them instead of stacking
                // duplicates.
                if (mTab01 == null) {
                    mTab01 = new HomeFragment();
                    transaction.add(R.id.main_container, mTab01, "tab01");
                } else {
                    // An existing fragment is only shown again, so it keeps its views and state
                    // from earlier visits.
                    transaction.show(mTab01);
                }
                // 底部导航条图标变化，文字颜色变化
                main_menu1_img.setBackgroundResource(R.drawable.main_menu1_pressed);
                main_menu1_txt.setTextColor(getResources().getColor(R.color.main_color));
                break;
            case 1:
                if (mTab02 == null) {
                    mTab02 = new DiscoverFragment();
                    transaction.add(R.id.main_container, mTab02, "tab02");
                } else {
                    transaction.show(mTab02);
                }
                // 底部导航条图标变化，文字颜色变化
                main_menu2_img.setBackgroundResource(R.drawable.main_menu2_pressed);
                main_menu2_txt.setTextColor(getResources().getColor(R.color.main_color));
                break;
            case 2:
                if (mTab03 == null) {
                    mTab03 = new CartFragment();
                    transaction.add(R.id.main_container, mTab03, "tab03");
                } else {
                    transaction.show(mTab03);
                }
                // 底部导航条图标变化，文字颜色变化
                main_menu3_img.setBackgroundResource(R.drawable.main_menu3_pressed);
                main_menu3_txt.setTextColor(getResources().getColor(R.color.main_color));
                break;
            case 3:
                if (mTab04 == null) {
                    mTab04 = new PersonalFragment();
                    transaction.add(R.id.main_container, mTab04, "tab04");
                } else {
                    transaction.show(mTab04);
                }
                // 底部导航条图标变化，文字颜色变化
                main_menu4_img.setBackgroundResource(R.drawable.main_menu4_pressed);
                main_menu4_txt.setTextColor(getResources().getColor(R.color.main_color));
                break;
        }
        // Committed even when i matches no case, which leaves every tab hidden and unhighlighted;
        // for example, an intent extra of 5 opens an empty container.
        transaction.commit();
    }

    /**
     * 隐藏所有的Fragment
     */
    private void hideFragment(FragmentTransaction transaction) {
        //重置底部导航条
        resetBottomTab();
        //隐藏
        if (mTab01 != null)
            transaction.hide(mTab01);
        if (mTab02 != null)
            transaction.hide(mTab02);
        if (mTab03 != null)
            transaction.hide(mTab03);
        if (mTab04 != null)
            transaction.hide(mTab04);
    }


    /**
     * 底部navigation点击事件
     */
    @Override
    public void onClick(View v) {
        // Tapping the tab already selected still runs setSelect, which simply hides it and shows
        // it again.
        switch (v.getId()) {
            case R.id.main_menu1:
                setSelect(0);
                break;
            case R.id.main_menu2:
                setSelect(1);
                break;
            case R.id.main_menu3:
                setSelect(2);
                break;
            case R.id.main_menu4:
                setSelect(3);
                break;
        }
    }

    /**
     * 重置底部 TAB 为未选中状态
     */
    private void resetBottomTab() {
        // Restores every tab to its normal icon and light text colour so that setSelect only needs
        // to highlight the chosen one.
        main_menu1_img.setBackgroundResource(R.drawable.main_menu1_normal);
        main_menu1_txt.setTextColor(getResources().getColor(R.color.text_light_color));
        main_menu2_img.setBackgroundResource(R.drawable.main_menu2_normal);
        main_menu2_txt.setTextColor(getResources().getColor(R.color.text_light_color));
        main_menu3_img.setBackgroundResource(R.drawable.main_menu3_normal);
        main_menu3_txt.setTextColor(getResources().getColor(R.color.text_light_color));
        main_menu4_img.setBackgroundResource(R.drawable.main_menu4_normal);
        main_menu4_txt.setTextColor(getResources().getColor(R.color.text_light_color));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A repeat count of zero ignores auto-repeats from a held key, so only separate presses
        // are counted.
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && event.getRepeatCount() == 0) {
            // mExitTime starts at 0, so the first press always shows the hint. For example, a
            // press at 10000 ms stores 10000. A press at 11500 ms is 1500 ms later and exits. A
            // press at 12500 ms would be 2500 ms later, so it shows the hint again and restarts
            // the window.
            if ((System.currentTimeMillis() - mExitTime) > 2000) {
                Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show();
                mExitTime = System.currentTimeMillis();
            } else {
                MyApplication.getInstance().exit();
            }
            // Returning true consumes the back press in both branches, so the default back
            // handling, which would close this activity, never runs.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroy() {
        // Leaving the activity list and unregistering from EventBus happen in BaseActivity's
        // onDestroy.
        super.onDestroy();
    }
}
