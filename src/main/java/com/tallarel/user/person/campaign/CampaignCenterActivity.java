/*
 * Campaign center screen that shows the user's profile, account figures and commission balance,
 * and links to the related screens. onCreate binds views, reads the user id and token from shared
 * preferences, and requests personal info once. onResume requests the commission balance each time
 * the activity resumes, including right after onCreate. Both replies arrive on one Handler under
 * what codes 0 and 1 and are parsed into TextViews. A scroll listener fades in the title bar
 * background as the personal background scrolls out of view.
 */
package com.tallarel.user.person.campaign;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tallarel.user.R;
import com.tallarel.user.main.BaseActivity;
import com.tallarel.user.main.MyContext;
import com.tallarel.user.okhttp.OkHttpManager;
import com.tallarel.user.util.ObservableScrollView;
import com.tallarel.user.util.RoundImageView;

import io.rong.imageloader.core.ImageLoader;

import org.json.JSONException;
import org.json.JSONObject;

public class CampaignCenterActivity extends BaseActivity implements View.OnClickListener{

    private LinearLayout campaign_back;
    private FrameLayout campaign_title_layout;
    private ObservableScrollView campaign_scroll_view;
    private FrameLayout campaign_personal_bg;
    private RoundImageView campaign_head_portrait;
    private TextView campaign_personal_level;
    private TextView campaign_personal_nickname;
    private TextView campaign_mobile_phone;
    private FrameLayout campaign_my_account;
    private TextView campaign_jifen;
    private TextView campaign_qmbi;
    private TextView campaign_persons;
    private FrameLayout campaign_my_member;
    private TextView campaign_member_num;
    private FrameLayout campaign_my_card;
    private FrameLayout campaign_my_commission;
    private TextView campaign_commission_cash;
    private FrameLayout campaign_commission_withdraw;
    private FrameLayout campaign_withdraw_record;
    private FrameLayout campaign_common_question;

    private SharedPreferences sharedPreferences = MyContext.getInstance().getSharedPreferences();
    private static final String TAG = CampaignCenterActivity.class.getSimpleName();
    private String user_id,user_token;
    /**
     * what codes that the handler uses to route each reply to its parser.
     */
    private static final int WHAT_PERSONAL_INFO = 0;
    private static final int WHAT_MY_COMMISSION = 1;

    @Override
    protected void onResume() {
        super.onResume();
        if(campaign_commission_cash != null) {
            OkHttpManager.getInstance().getAsyn("https://api.example/appapi/propaganda/commission?user_id=" + user_id + "&token=" + user_token,
                    handler,WHAT_MY_COMMISSION);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_campaign_center);
        initView();
        initData();
        initListener();
    }

    private void initView() {
        // 返回
        campaign_title_layout = (FrameLayout)findViewById(R.id.campaign_title_layout);
        campaign_back = (LinearLayout)findViewById(R.id.campaign_back);
        campaign_scroll_view = (ObservableScrollView)findViewById(R.id.campaign_scroll_view);

        // 个人信息
        campaign_personal_bg = (FrameLayout)findViewById(R.id.campaign_personal_bg);
        campaign_head_portrait = (RoundImageView)findViewById(R.id.campaign_head_portrait);

        campaign_personal_level = (TextView)findViewById(R.id.campaign_personal_level);

        campaign_personal_nickname = (TextView)findViewById(R.id.campaign_personal_nickname);
        campaign_mobile_phone = (TextView)findViewById(R.id.campaign_mobile_phone);

        // 账户信息
        campaign_my_account = (FrameLayout)findViewById(R.id.campaign_my_account);
        campaign_jifen = (TextView)findViewById(R.id.campaign_jifen);
        campaign_qmbi = (TextView)findViewById(R.id.campaign_qmbi);
        campaign_persons = (TextView)findViewById(R.id.campaign_persons);
        campaign_my_member = (FrameLayout)findViewById(R.id.campaign_my_member);
        campaign_member_num = (TextView)findViewById(R.id.campaign_member_num);
        campaign_my_card = (FrameLayout)findViewById(R.id.campaign_my_card);
        // 佣金信息
        campaign_my_commission = (FrameLayout)findViewById(R.id.campaign_my_commission);
        campaign_commission_cash = (TextView)findViewById(R.id.campaign_commission_cash);

        campaign_commission_withdraw = (FrameLayout)findViewById(R.id.campaign_commission_withdraw);
        campaign_withdraw_record = (FrameLayout)findViewById(R.id.campaign_withdraw_record);
        campaign_common_question = (FrameLayout)findViewById(R.id.campaign_common_question);
    }

    private void initData() {
        // The title background starts fully transparent. mutate keeps this alpha change on this
        // view's drawable instead of on drawable state it may share with other views.
        campaign_title_layout.getBackground().mutate().setAlpha(0);
        user_id = sharedPreferences.getString("userid","");
        user_token = sharedPreferences.getString("user_token","");
        OkHttpManager.getInstance().getAsyn("https://api.example/appapi/person/personinfo?uid=" + user_id + "&token=" + user_token,
                handler,WHAT_PERSONAL_INFO);
        // The phone number from shared preferences is wrapped in full-width parentheses; an empty
        // string is used if none is stored.
        campaign_mobile_phone.setText("（" + sharedPreferences.getString("phone","") + "）");
    }
    @TargetApi(Build.VERSION_CODES.M)
    private void initListener() {
        campaign_back.setOnClickListener(this);
        // 滑动监听
        campaign_scroll_view.setScrollViewListener(new ObservableScrollView.ScrollViewListener() {
            @Override
            public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {
                // A height of 0 before layout would divide by zero below, so nothing changes until
                // the background has been measured.
                if(campaign_personal_bg != null && campaign_personal_bg.getHeight()>0){
                    int lHeight = campaign_personal_bg.getHeight();
                    if(y<lHeight){
                        // Alpha is y/height*200 while the background is partly visible, then jumps
                        // to 255 once y reaches its height. With height 500, y=250 gives 100,
                        // y=499 gives 199, and y=500 gives 255.
                        int progress = (int)((new Float(y)/new Float(lHeight))*200);
                        campaign_title_layout.getBackground().mutate().setAlpha(progress);
                    }else{
                        campaign_title_layout.getBackground().mutate().setAlpha(255);
                    }
                }
            }
        });
        campaign_my_account.setOnClickListener(this);
        campaign_my_member.setOnClickListener(this);
        campaign_my_card.setOnClickListener(this);
        campaign_my_commission.setOnClickListener(this);
        campaign_commission_withdraw.setOnClickListener(this);
        campaign_withdraw_record.setOnClickListener(this);
        campaign_common_question.setOnClickListener(this);
    }

    // 点击事件
    @Override
    public void onClick(View v) {
        // Each registered view id opens its screen, and the back view finishes the activity.
        switch (v.getId()){
            // 我的账户
            case R.id.campaign_my_account:
                startActivity(new Intent(this,RechargeActivity.class));
                break;
            // 我的会员
            case R.id.campaign_my_member:
                startActivity(new Intent(this,MemberActivity.class));
                break;
            // 我的名片
            case R.id.campaign_my_card:
                startActivity(new Intent(this,MyCardActivity.class));
                break;
            // 我的佣金
            case R.id.campaign_my_commission:
                startActivity(new Intent(this,CommissionActivity.class));
                break;
            // 申请提现
            case R.id.campaign_commission_withdraw:
                startActivity(new Intent(this,ComWithActivity.class));
                break;
            // 提现记录
            case R.id.campaign_withdraw_record:
                startActivity(new Intent(this,WithRecActivity.class));
                break;
            // 常见问题
            case R.id.campaign_common_question:
                startActivity(new Intent(this,CommonQuestionActivity.class));
                break;
            // 返回
            case R.id.campaign_back:
                finish();
                break;
        }
    }

    /**
     * handler机制：异步获取数据
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case WHAT_PERSONAL_INFO:
                    getPersonalInfoResponse(msg.obj.toString());
                    break;
                case WHAT_MY_COMMISSION:
                    getMyCommissionResponse(msg.obj.toString());
                    break;
            }
        }
    };

    /**
     * 个人信息
     * @param response
     */
    private void getPersonalInfoResponse(String response){
        if(!response.equals("")){
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(response);
                // On success every view is filled from data. A missing key, or a person value that
                // getInt cannot read as a number, throws JSONException, which is caught below and
                // leaves the later views unchanged.
                if(jsonObject.getString("status").equals("success")){
                    JSONObject object = jsonObject.getJSONObject("data");
                    // 个人信息
                    ImageLoader.getInstance().displayImage(object.getString("headimg"),campaign_head_portrait);
                    campaign_personal_nickname.setText(object.getString("username"));
                    campaign_personal_level.setText("Lv." + object.getString("grade"));
                    // 账户信息
                    campaign_jifen.setText(object.getString("gold"));
                    campaign_qmbi.setText(object.getString("integral"));
                    // person is read as an int and shown twice: bare in the account section and
                    // with the 人 suffix on the member row.
                    campaign_persons.setText(object.getInt("person") + "");
                    campaign_member_num.setText(object.getInt("person") + "人");

                }else if(jsonObject.getString("status").equals("fail")){
                    // On a fail status the data field is logged.
                    Log.e(TAG,jsonObject.getString("data"));
                    if(jsonObject.getString("data").equals("400008")){
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }else{
            // An empty reply is only logged, and the views keep their previous text.
            Log.e(TAG, "返回内容为空");
        }
    }

    /**
     * 我的佣金
     * @param response
     */
    private void getMyCommissionResponse(String response){
        if(!response.equals("")){
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(response);
                if(jsonObject.getString("status").equals("success")){
                    JSONObject object = jsonObject.getJSONObject("data");
                    // Shows real_money with the 元 suffix; a fail status only logs, so the previous
                    // value stays on screen.
                    campaign_commission_cash.setText(object.getString("real_money") + "元");

                }else if(jsonObject.getString("status").equals("fail")){
                    Log.e(TAG,jsonObject.getString("data"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }else{
            Log.e(TAG, "返回内容为空");
        }
    }
}
