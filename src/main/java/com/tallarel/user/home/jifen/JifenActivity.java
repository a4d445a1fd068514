/*
 * Hosts a category fragment and a goods fragment beside a two-tab service charge selector. Tab
 * texts and their underline images sit in index-matched arrays. Picking a tab colours it, shows
 * its underline, dims the other tab and posts a QmbiServiceChargeEvent on EventBus carrying the
 * tab's text.
 */
package com.tallarel.user.home.jifen;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tallarel.user.R;
import com.tallarel.user.event.Event;
import com.tallarel.user.home.search.SearchActivity;
import com.tallarel.user.main.BaseActivity;

import io.rong.eventbus.EventBus;

public class JifenActivity extends BaseActivity {

    private static final String TAG = JifenActivity.class.getSimpleName();

    //控件
    private  LinearLayout qmbi_back; //返回键
    private  LinearLayout qmbi_search; //搜索框

    //服务费类型
    private  int[] mTextIds = new int[]{
            R.id.qmbi_service_charge_special,
            R.id.qmbi_service_charge_other};
    /**
     * This array is sized from mTextIds, and initView fills mImage in the same loop, so mImageIds
     * must be at least as long as mTextIds.
     */
    private TextView[] mText = new TextView[mTextIds.length];


    private  int[] mImageIds = new int[]{
            R.id.qmbi_divide1,
            R.id.qmbi_divide2
    };
    private ImageView[] mImage = new ImageView[mImageIds.length];

    //碎片区
    private  QmiClassifyFragment qmbi_classify; //区域分类碎片
    private  QmbiGoodFragment qmbi_good; //分类商品碎片

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qmbi);
        initView();
        initData();
        initListener();
    }

    private void initView() {
        qmbi_back = (LinearLayout) findViewById(R.id.qmbi_back);
        qmbi_search = (LinearLayout)findViewById(R.id.qmbi_search);

        for (int i = 0; i < mTextIds.length; i++) {
            mText[i] = (TextView) findViewById(mTextIds[i]);
            // Each tab gets its own listener that holds its index, because the changing loop
            // variable cannot be captured by an anonymous class.
            mText[i].setOnClickListener(new ServiceClickListener(i));
            mImage[i] = (ImageView) findViewById(mImageIds[i]);
        }
    }

    private void initData() {
        qmbi_classify = new QmiClassifyFragment();
        qmbi_good = new QmbiGoodFragment();

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(R.id.qmbi_classify_container, qmbi_classify);
        transaction.add(R.id.qmbi_good_container, qmbi_good);
        // The fragments are added before tab 0 is selected; commit() schedules the transaction
        // instead of running it at once.
        transaction.commit();

        // Tab 0 is selected here and again by dataOnRefresh, so two events with the same text are
        // posted at start.
        setServiceBackground(0);
        dataOnRefresh();
    }

    private void initListener(){
        //返回
        qmbi_back.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        //搜索
        qmbi_search.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                startActivity(new Intent(JifenActivity.this, SearchActivity.class));//跳转搜索页
            }
        });
    }

    //刷新数据
    private void dataOnRefresh(){
        setServiceBackground(0);
    }

    private class ServiceClickListener implements View.OnClickListener {
        int index;

        public ServiceClickListener(int i){
            index = i;
        }

        @Override
        public void onClick(View view) {
            setServiceBackground(index);
        }
    }

    /**
     * Only the matching index is highlighted and sent, so an index outside the tab range leaves
     * every tab unselected and posts nothing. INVISIBLE keeps the underline's space, so the tabs
     * do not shift.
     */
    private void setServiceBackground(int index) {
        for(int i = 0; i < mTextIds.length; i++){
            if (i == index){
                mText[i].setTextColor(getResources().getColor(R.color.main_prompt));
                mImage[i].setBackgroundResource(R.color.main_prompt);
                mImage[i].setVisibility(View.VISIBLE);

                // The event carries the displayed label text, so changing a tab's text changes
                // what listeners receive.
                EventBus.getDefault().post(new Event.QmbiServiceChargeEvent(mText[i].getText().toString()));
            } else{
                mText[i].setTextColor(getResources().getColor(R.color.text_deep_color));
                mImage[i].setBackgroundResource(R.color.text_deep_color);
                mImage[i].setVisibility(View.INVISIBLE);
            }
        }
    }
}
