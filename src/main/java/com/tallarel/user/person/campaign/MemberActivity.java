/*
 * Shows how many members the signed-in user has at three levels, plus their total. initData reads
 * the stored user id and token, then onDataRefresh sends the request, both at creation and on each
 * pull-to-refresh. The reply comes back through the handler under WHAT_MY_MEMBER, and
 * getMyMemberResponse fills the four counters and stops the refresh spinner. onCreate's call order
 * matters: the reply parser and initListener both use the views that initView looks up.
 */
package com.tallarel.user.person.campaign;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tallarel.user.R;
import com.tallarel.user.main.BaseActivity;
import com.tallarel.user.main.MyContext;
import com.tallarel.user.okhttp.OkHttpManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 宣传行为：我的会员
 */

public class MemberActivity extends BaseActivity {
    private static final String TAG = MemberActivity.class.getSimpleName();
    private SharedPreferences sharedPreferences = MyContext.getInstance().getSharedPreferences();
    /**
     * What code that ties the member request to its reply branch in the handler; it only has to
     * differ from other codes sent to this same handler.
     */
    private static final int WHAT_MY_MEMBER = 0;
    private LinearLayout member_back;
    private SwipeRefreshLayout member_swipe_refresh;
    private TextView member_total_num, member_first_num, member_second_num, member_third_num;
    /**
     * Both are empty strings when nothing is stored under their keys, and are then sent as empty
     * query values.
     */
    private String user_id, user_token;

    /**
     * Created on the main thread during field initialization, so handleMessage runs on the UI
     * thread and may write to views directly; any what code other than WHAT_MY_MEMBER is ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case WHAT_MY_MEMBER:
                    getMyMemberResponse(msg.obj.toString());
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_member);

        initView();
        initData();
        initListener();
    }

    private void initView() {
        member_back = (LinearLayout) findViewById(R.id.member_back);
        member_swipe_refresh = (SwipeRefreshLayout) findViewById(R.id.member_swipe_refresh);

        member_total_num = (TextView) findViewById(R.id.member_total_num);
        member_first_num = (TextView) findViewById(R.id.member_first_num);
        member_second_num = (TextView) findViewById(R.id.member_second_num);
        member_third_num = (TextView) findViewById(R.id.member_third_num);
    }

    private void initData() {
        user_id = sharedPreferences.getString("userid", "");
        user_token = sharedPreferences.getString("user_token", "");

        onDataRefresh();
    }

    private void initListener() {
        member_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        member_swipe_refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                onDataRefresh();
            }
        });
    }

    private void onDataRefresh() {
        // Reads user_id and user_token set in initData, so it must not run before initData has
        // stored them.
        OkHttpManager.getInstance().getAsyn("https://app.service.example/appapi/propaganda/member?uid=" + user_id + "&token=" + user_token, handler, WHAT_MY_MEMBER);
    }

    //处理“我的会员”请求结果
    private void getMyMemberResponse(String response) {
        // An empty reply skips parsing and is only logged.
        if (!response.equals("")) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                // A status other than success or fail is ignored without a log.
                if (jsonObject.getString("status").equals("success")) {
                    JSONObject object = jsonObject.getJSONObject("data");
                    int first_level_num = Integer.valueOf(object.getString("person_num1"));
                    int second_level_num = Integer.valueOf(object.getString("person_num2"));
                    int third_level_num = Integer.valueOf(object.getString("person_num3"));

                    // The counts arrive as strings and are parsed first; for example person_num1
                    // 3, person_num2 5 and person_num3 2 show 10人 as the total and each level
                    // shows its own count.
                    member_total_num.setText((first_level_num + second_level_num + third_level_num) + "人");
                    member_first_num.setText(first_level_num + "人");
                    member_second_num.setText(second_level_num + "人");
                    member_third_num.setText(third_level_num + "人");
                } else if (jsonObject.getString("status").equals("fail")) {
                    Log.e(TAG, jsonObject.getString("data"));
                }
            }catch (JSONException e){
                e.printStackTrace();
            }
        } else {
            Log.e(TAG,"返回内容为空");
        }

        // Runs after success, fail, an empty reply and a caught JSON error alike, so the spinner
        // started by a pull is stopped in each of those cases.
        member_swipe_refresh.setRefreshing(false);
    }

}
