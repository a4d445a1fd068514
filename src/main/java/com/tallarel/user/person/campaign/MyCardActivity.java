/*
 * Shows the user's promotion card: a masked phone number, the portrait, and a QR code built from a
 * link fetched from the server. On creation it sends two requests, one checking the identity
 * verification state and one for the card data; pull-to-refresh repeats only the card request.
 * Replies are routed by what code through one handler. An unverified, pending or rejected state
 * opens a dialog whose buttons either leave the page or go to IdCertifyActivity. The card reply
 * sets the portrait, draws the QR code and stops the spinner.
 */
package com.tallarel.user.person.campaign;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tallarel.user.R;
import com.tallarel.user.main.BaseActivity;
import com.tallarel.user.main.MyContext;
import com.tallarel.user.okhttp.OkHttpManager;
import com.tallarel.user.person.setting.IdCertifyActivity;
import com.tallarel.user.util.CreateQRImage;
import com.tallarel.user.util.RoundImageView;
import com.tallarel.user.util.dialog.Dialog;
import com.tallarel.user.util.dialog.iDialogCancelListener;
import com.tallarel.user.util.dialog.iDialogConfirmListener;
import com.tallarel.user.util.dialog.iDialogDismissListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 宣传行为：我的名片
 */

public class MyCardActivity extends BaseActivity {
    private static final String TAG = MyCardActivity.class.getSimpleName();
    private SharedPreferences sharedPreferences = MyContext.getInstance().getSharedPreferences();
    /**
     * These what codes tell the handler which kind of reply it holds; each request passes its own
     * code along with the handler.
     */
    private static final int WHAT_CERTIFY_RESULT = 0;
    private static final int WHAT_PERSONAL_INFO = 1;
    private static final int WHAT_MY_CARD = 2;
    private LinearLayout card_back, card_share;
    private SwipeRefreshLayout card_swipe_refresh;
    private RoundImageView card_my_portrait;
    private TextView card_my_phone;
    private ImageView card_campaign_qrcode;
    private String user_id, user_token;
    private String campaign_link = "https://www.baidu.com/";  //宣传链接

    /**
     * Bound to the main thread, so each reply parser can update views directly; codes not listed
     * are ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case WHAT_CERTIFY_RESULT:
                    getCertifyResultResponse(msg.obj.toString());
                    break;
                case WHAT_PERSONAL_INFO:
                    getPersonalInfoResponse(msg.obj.toString());
                    break;
                case WHAT_MY_CARD:
                    getCampaignLinkResponse(msg.obj.toString());
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_card);

        initView();
        initData();
        initListener();
    }

    private void initView() {
        card_back = (LinearLayout) findViewById(R.id.card_back);
        card_share = (LinearLayout) findViewById(R.id.card_share);
        card_swipe_refresh = (SwipeRefreshLayout) findViewById(R.id.card_swipe_refresh);

        card_my_portrait = (RoundImageView) findViewById(R.id.card_my_portrait);
        card_my_phone = (TextView) findViewById(R.id.card_my_phone);
        card_campaign_qrcode = (ImageView) findViewById(R.id.card_campaign_qrcode);
    }

    private void initData() {
        user_id = sharedPreferences.getString("userid", "");
        user_token = sharedPreferences.getString("user_token", "");
        // The stored phone is masked before display; getCurrentBindPhone shows which digits are
        // kept.
        card_my_phone.setText(getCurrentBindPhone(sharedPreferences.getString("phone", "")));

        //当页面加载时获取用户当前认证状态
        Map<String, String> mp = new HashMap<>();
        mp.put("uid", user_id);
        mp.put("token", user_token);
        // The verification check is sent only here, once per page creation, so refreshing never
        // reopens its dialog.
        OkHttpManager.getInstance().postAsyn("https://app.service.example/appapi/person/do_sure", mp, handler, WHAT_CERTIFY_RESULT);
        onDataRefresh();
        // Hidden on each creation; nothing in this class makes it visible again.
        card_share.setVisibility(View.GONE);
    }

    private void initListener() {
        card_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        card_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        card_swipe_refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                onDataRefresh();
            }
        });
    }

    /**
     * The message text also acts as the key that OnDialogConfirm matches on, so rewording a
     * message changes what confirm does.
     */
    private void showDialog(String message) {
        Dialog.showDialog(this, message, new onDialogCancel(), new OnDialogConfirm(message), new OnDialogDismiss());
    }

    /**
     * Only the card data is requested again here; the verification state is not re-checked on
     * refresh.
     */
    private void onDataRefresh() {
        //获取二维码
        Map<String, String> mp = new HashMap<>();
        mp.put("uid", user_id);
        mp.put("token", user_token);
        OkHttpManager.getInstance().postAsyn("https://app.service.example/appapi/propaganda/extend", mp, handler, WHAT_MY_CARD);

    }

    //处理“我的名片”认证状态检测请求结果
    private void getCertifyResultResponse(String response) {
        if (!response.equals("")) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.getString("status").equals("success")) {
                    // vertify_status values 1, 2 and 4 each open a dialog with their own text; any
                    // other value shows nothing and leaves the page open.
                    if(jsonObject.getJSONObject("data").getString("vertify_status").equals("1")){
                        showDialog("您的身份未认证，请前往认证");
                    }else if(jsonObject.getJSONObject("data").getString("vertify_status").equals("2")){
                        showDialog("您的认证信息还在审核，请耐心等待");
                    }else if(jsonObject.getJSONObject("data").getString("vertify_status").equals("4")){
                        showDialog("您的认证未能通过审核，请再次提交");
                    }
                } else if (jsonObject.getString("status").equals("fail")) {
                    Log.e(TAG, jsonObject.getString("data"));
                }
            }catch (JSONException e){
                e.printStackTrace();
            }
        } else {
            Log.e(TAG,"返回内容为空");
        }
    }

    //获取用户信息（用户头像）
    private void getPersonalInfoResponse(String response) {
        if (!response.equals("")) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.getString("status").equals("success")) {
                    JSONObject object = jsonObject.getJSONObject("data");

                    // Only the headimg field is used from this reply.
                    String user_portrait = object.getString("headimg");

                    ImageLoader.getInstance().displayImage(user_portrait, card_my_portrait);
                } else if (jsonObject.getString("status").equals("fail")) {
                    Log.e(TAG, jsonObject.getString("data"));
                }
            }catch (JSONException e){
                e.printStackTrace();
            }
        } else {
            Log.e(TAG,"返回内容为空");
        }
    }

    //获取宣传链接
    private void getCampaignLinkResponse(String response) {
        if (!response.equals("")) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.getString("status").equals("success")) {
                    JSONObject object = jsonObject.getJSONObject("data");

                    // The card reply also carries the portrait, so the avatar is set here as well.
                    String user_portrait = object.getString("headimg");
                    ImageLoader.getInstance().displayImage(user_portrait, card_my_portrait);

                    // CreateQRImage is given the target ImageView, then encodes data.url into it.
                    CreateQRImage createQRImage = new CreateQRImage(card_campaign_qrcode);
                    createQRImage.createQRImage(object.getString("url"));
                } else if (jsonObject.getString("status").equals("fail")) {
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Log.e(TAG, "返回内容为空");
        }

        // Stops the refresh spinner after success, fail, an empty reply or a caught JSON error.
        card_swipe_refresh.setRefreshing(false);
    }

    //处理Dialog操作事件
    private class onDialogCancel implements iDialogCancelListener {
        @Override
        public void onClick() {
            // Cancelling the verification dialog leaves the page.
            finish();
        }
    }

    private class OnDialogConfirm implements iDialogConfirmListener {
        /**
         * The dialog text this listener was created for; onClick chooses its action from it.
         */
        String message;

        public OnDialogConfirm(String message) {
            this.message = message;
        }

        @Override
        public void onClick() {
            // Order matters: the rejected message also contains 审核, so it must match this first
            // test to open IdCertifyActivity instead of closing the page. The pending message
            // matches only the second test, and a message matching neither does nothing.
            if (message.contains("未认证") || message.contains("未能通过审核")) {
                //未认证、未能通过审核进入实名认证页面
                startActivity(new Intent(MyCardActivity.this, IdCertifyActivity.class));
            } else if (message.contains("审核")) {
                //审核中直接关闭宣传行为页面
                finish();
            }
        }
    }

    private class OnDialogDismiss implements iDialogDismissListener {
        @Override
        public void onDismiss() {
            // Dismissing the dialog also closes the page.
            finish();
        }
    }

    //转换显示手机号
    private String getCurrentBindPhone(String mobile) {
        // Keeps the first three characters and characters 7 to 10, replacing the four between with
        // asterisks; for example 13812345678 becomes 138****5678. The input needs at least 11
        // characters for both substring calls.
        return mobile.substring(0, 3) + "****" + mobile.substring(7, 11);
    }

}
