/*
 * A fragment that shows the signed-in user's profile screen and lets the user change their head
 * portrait. On every resume and on pull-to-refresh it asks OkHttpManager for the profile, handing
 * it the handler and a message code. The handler dispatches each reply by that code to a parser
 * that fills the views. Tapping the portrait opens a popup for album or camera; either result goes
 * to ClipImageActivity, and the cropped file's path is uploaded as a multipart request whose reply
 * swaps the shown image. The credentials read in initData, and the portrait_uri kept from the
 * fetch and the upload, are shared by these steps.
 */
package com.tallarel.user.person;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tallarel.user.R;
import com.tallarel.user.main.MyContext;
import com.tallarel.user.okhttp.OkHttpManager;
import com.tallarel.user.person.about.AboutUsActivity;
import com.tallarel.user.person.alliance.AlliMerchAty;
import com.tallarel.user.person.band.BandSettledActivity;
import com.tallarel.user.person.bill.BillRecordActivity;
import com.tallarel.user.person.campaign.CampaignCenterActivity;
import com.tallarel.user.person.campaign.RechargeActivity;
import com.tallarel.user.person.collect.MyCollectActivity;
import com.tallarel.user.person.insurance.AutoInsuOrderActivity;
import com.tallarel.user.person.order.OrderActivity;
import com.tallarel.user.person.receipt.ReceiptAddressActivity;
import com.tallarel.user.person.setting.SettingActivity;
import com.tallarel.user.util.RoundImageView;
import com.tallarel.user.util.clipimg.ClipImageActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人中心
 */
public class PersonalFragment extends Fragment implements View.OnClickListener {
    /**
     * These three keys match the extra names SettingActivity receives in onClick, and KEY_NICKNAME
     * is also the preference key under which the fetched nickname is stored.
     */
    public static final String KEY_NICKNAME = "nickname";
    public static final String KEY_MEMBER_LEVEL = "level";
    public static final String KEY_HEAD_PORTRAIT = "portrait";
    private static final String TAG = PersonalFragment.class.getSimpleName();
    //消息码
    private static final int WHAT_PERSONAL_INFO = 0;
    /**
     * Message codes tell handleMessage which request a reply belongs to; both replies arrive
     * through the same handler.
     */
    private static final int WHAT_PORTRAIT_UPLOAD = 1;
    //请求码
    private static final int REQ_PORTRAIT_ALBUM = 0;
    /**
     * Request codes route onActivityResult: album and camera results both lead to the clip screen,
     * whose result (REQ_PORTRAIT_CLIP) triggers the upload.
     */
    private static final int REQ_PORTRAIT_TAKE = 1;
    private static final int REQ_PORTRAIT_CLIP = 2;
    //用户密钥数据
    private SharedPreferences sharedPreferences = MyContext.getInstance().getSharedPreferences();
    /**
     * Assigned only in initData and sent with the profile request; an absent preference gives an
     * empty string rather than null.
     */
    private String user_id, user_token;
    private SwipeRefreshLayout personal_swipe_refresh;
    private LinearLayout personal_bill;
    private RoundImageView personal_head_portrait;
    private TextView personal_level, personal_nickname, personal_mobile_phone, personal_jifen, personal_qmbi,
            personal_campaign_persons, personal_insurance_unrecharge;
    private FrameLayout personal_recharge, personal_campaign_center, personal_auto_insurance_order, personal_jifen_order,
            personal_qmbi_order, personal_my_collect, personal_receipt_address, personal_band_settled,
            personal_alliance_merchants, personal_setting, personal_about_us;
    //上传头像
    private String portrait_path;
    /**
     * Remote address of the head image, empty until the profile or upload reply sets it; onClick
     * passes it to SettingActivity.
     */
    private String portrait_uri = "";
    private PopupWindow popPortrait;
    //消息处理
    private Handler handler = new Handler() {
        // A no-argument Handler binds to the Looper of the thread that builds the fragment, so the
        // view updates in the reply parsers rely on that being the main thread.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // msg.obj must be non-null or toString throws; codes other than the two listed are
            // ignored.
            switch (msg.what) {
                case WHAT_PERSONAL_INFO:
                    getPersonalInfoResponse(msg.obj.toString());
                    break;
                case WHAT_PORTRAIT_UPLOAD:
                    portraitUploadResponse(msg.obj.toString());
                    break;
            }
        }
    };

    /**
     * Every resume, including the first one after onCreateView, fires a profile request.
     */
    @Override
    public void onResume() {
        super.onResume();
        // personal_mobile_phone serves as the sign that initView has run, so a resume before the
        // view exists sends no request.
        if (personal_mobile_phone != null) {
            dataOnRefresh();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_personal, container, false);
        // Order matters: listeners need the views bound by initView, and initData must fill
        // user_id and user_token before any refresh builds its request.
        initView(view);
        initData();
        initListener();
        return view;
    }

    private void initView(View view) {
        personal_swipe_refresh = (SwipeRefreshLayout) view.findViewById(R.id.personal_swipe_refresh);
        personal_bill = (LinearLayout) view.findViewById(R.id.personal_bill);
        personal_head_portrait = (RoundImageView) view.findViewById(R.id.personal_head_portrait);
        personal_level = (TextView) view.findViewById(R.id.personal_level);
        personal_nickname = (TextView) view.findViewById(R.id.personal_nickname);
        personal_mobile_phone = (TextView) view.findViewById(R.id.personal_mobile_phone);
        personal_recharge = (FrameLayout) view.findViewById(R.id.personal_recharge);
        personal_campaign_center = (FrameLayout) view.findViewById(R.id.personal_campaign_center);
        personal_jifen = (TextView) view.findViewById(R.id.personal_jifen);
        personal_qmbi = (TextView) view.findViewById(R.id.personal_qmbi);
        personal_campaign_persons = (TextView) view.findViewById(R.id.personal_campaign_persons);
        personal_auto_insurance_order = (FrameLayout) view.findViewById(R.id.personal_auto_insurance_orders);
        personal_insurance_unrecharge = (TextView) view.findViewById(R.id.personal_insurance_unrecharge);
        personal_jifen_order = (FrameLayout) view.findViewById(R.id.personal_jifen_orders);
        personal_qmbi_order = (FrameLayout) view.findViewById(R.id.personal_qmbi_orders);
        personal_my_collect = (FrameLayout) view.findViewById(R.id.personal_my_collect);
        personal_receipt_address = (FrameLayout) view.findViewById(R.id.personal_receipt_address);
        personal_band_settled = (FrameLayout) view.findViewById(R.id.personal_band_settled);
        personal_alliance_merchants = (FrameLayout) view.findViewById(R.id.personal_alliance_merchants);
        personal_setting = (FrameLayout) view.findViewById(R.id.personal_setting);
        personal_about_us = (FrameLayout) view.findViewById(R.id.personal_about_us);
    }

    /**
     * Runs once per view creation, so a later change to the stored credentials is not seen until
     * the view is rebuilt.
     */
    private void initData() {
        //用户密钥
        user_id = sharedPreferences.getString("userid", "");
        user_token = sharedPreferences.getString("user_token", "");
    }

    private void initListener() {
        //下拉刷新
        personal_swipe_refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                dataOnRefresh();
            }
        });

        // All tappable entries share the single onClick below, which switches on the view id.
        personal_bill.setOnClickListener(this);
        personal_head_portrait.setOnClickListener(this);
        personal_recharge.setOnClickListener(this);
        personal_campaign_center.setOnClickListener(this);
        personal_auto_insurance_order.setOnClickListener(this);
        personal_jifen_order.setOnClickListener(this);
        personal_qmbi_order.setOnClickListener(this);
        personal_my_collect.setOnClickListener(this);
        personal_receipt_address.setOnClickListener(this);
        personal_band_settled.setOnClickListener(this);
        personal_alliance_merchants.setOnClickListener(this);
        personal_setting.setOnClickListener(this);
        personal_about_us.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.personal_bill:
                //账单
                startActivity(new Intent(getActivity(), BillRecordActivity.class));
                break;
            case R.id.personal_head_portrait:
                //头像
                initPortraitPop();
                popPortrait.showAtLocation(v, Gravity.BOTTOM, 0, 0);
                break;
            case R.id.personal_recharge:
                //充值
                startActivity(new Intent(getActivity(), RechargeActivity.class));
                break;
            case R.id.personal_campaign_center:
                //拉活中心
                startActivity(new Intent(getActivity(), CampaignCenterActivity.class));
                break;
            case R.id.personal_auto_insurance_orders:
                //车险订单
                startActivity(new Intent(getActivity(), AutoInsuOrderActivity.class));
                break;
            case R.id.personal_jifen_orders:
                //积分订单
                Intent jifenInt = new Intent(getActivity(), OrderActivity.class);
                jifenInt.putExtra("pay_way", "1");
                startActivity(jifenInt);
                break;
            case R.id.personal_qmbi_orders:
                //群盟币订单
                Intent qmbiInt = new Intent(getActivity(), OrderActivity.class);
                qmbiInt.putExtra("pay_way", "2");
                startActivity(qmbiInt);
                break;
            case R.id.personal_my_collect:
                //我的收藏
                startActivity(new Intent(getActivity(), MyCollectActivity.class));
                break;
            case R.id.personal_receipt_address:
                //收货地址
                startActivity(new Intent(getActivity(), ReceiptAddressActivity.class));
                break;
            case R.id.personal_band_settled:
                //结盟入住
                startActivity(new Intent(getActivity(), BandSettledActivity.class));
                break;
            case R.id.personal_alliance_merchants:
                startActivity(new Intent(getActivity(), AlliMerchAty.class));
                break;
            case R.id.personal_setting:
                //设置
                Intent intent = new Intent(getActivity(), SettingActivity.class);
                // The texts passed are what the views show now, so the level carries its prefix: a
                // grade of "3" arrives as "Lv.3".
                intent.putExtra("nickname", personal_nickname.getText().toString());
                intent.putExtra("level", personal_level.getText().toString());
                intent.putExtra("portrait", portrait_uri);
                startActivity(intent);
                break;
            case R.id.personal_about_us:
                startActivity(new Intent(getActivity(), AboutUsActivity.class));
                break;
        }
    }

    /**
     * 下拉刷新数据
     */
    private void dataOnRefresh() {
        //获取个人信息
        OkHttpManager.getInstance().getAsyn("https://app.mall-service.example/appapi/person/personinfo?uid=" + user_id + "&token=" + user_token, handler, WHAT_PERSONAL_INFO);
        //手机号码
        personal_mobile_phone.setText("（" + sharedPreferences.getString("phone", "") + "）");
    }

    /**
     * 获取个人信息返回
     */
    private void getPersonalInfoResponse(String response) {
        // An empty reply is only logged, but the spinner is still stopped because setRefreshing
        // follows both branches.
        if (!response.equals("")) {
            try {
                JSONObject object = new JSONObject(response);
                // Each of headimg, username, grade, gold, integral, person and carsafe_num must be
                // present; a missing one throws JSONException, skipping the remaining updates
                // while the views already set keep their new values.
                if (object.getString("status").equals("success")) {
                    JSONObject data = object.getJSONObject("data");
                    //头像
                    ImageLoader.getInstance().displayImage(data.getString("headimg"), personal_head_portrait);
                    // Kept so the settings screen can be given the current head image address.
                    portrait_uri = data.getString("headimg");
                    //昵称
                    personal_nickname.setText(data.getString("username"));
                    // commit writes the nickname synchronously, under the same key
                    // SettingActivity's extra uses.
                    sharedPreferences.edit().putString(KEY_NICKNAME, data.getString("username")).commit();
                    //等级
                    personal_level.setText("Lv." + data.getString("grade"));
                    //金币
                    personal_jifen.setText(data.getString("gold"));
                    //群盟币
                    personal_qmbi.setText(data.getString("integral"));
                    //推广人数
                    personal_campaign_persons.setText(data.getInt("person") + "");
                    //待充值提醒
                    int num = Integer.valueOf(data.getString("carsafe_num"));
                    // carsafe_num arrives as a string and is parsed: "2" shows the reminder, "0"
                    // or a negative value hides it.
                    if (num > 0) {
                        personal_insurance_unrecharge.setVisibility(View.VISIBLE);
                    } else {
                        personal_insurance_unrecharge.setVisibility(View.GONE);
                    }
                } else if (object.getString("status").equals("fail")) {
                    // On failure, "data" holds a code string rather than an object, so it is read
                    // with getString and logged.
                    Log.e(TAG, object.getString("data"));
                    if (object.getString("data").equals("400008")) {
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Log.e(TAG, "返回内容为空");
        }
        //关闭刷新
        personal_swipe_refresh.setRefreshing(false);
    }

    /**
     * 个人头像上传返回
     */
    private void portraitUploadResponse(String response) {
        // Unlike the profile reply, this one does not touch the refresh spinner.
        if (!response.equals("")) {
            try {
                JSONObject object = new JSONObject(response);
                if (object.getString("status").equals("success")) {
                    JSONObject data = object.getJSONObject("data");
                    // The image shown is decoded from the local cropped file set in
                    // onActivityResult before the upload, not downloaded from the returned
                    // address.
                    Bitmap photo = BitmapFactory.decodeFile(portrait_path);
                    personal_head_portrait.setImageBitmap(photo);
                    // The server's new address replaces portrait_uri so the settings screen gets
                    // the uploaded image.
                    portrait_uri = data.getString("headimg");
                } else if (object.getString("status").equals("fail")) {
                    Log.e(TAG, object.getString("data"));
                    if (object.getString("data").equals("400008")) {
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Log.e(TAG, "返回内容为空");
        }
    }

    /**
     * 获取处理返回的图片消息
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // RESULT_OK is a static field of Activity read through the instance; cancelled or failed
        // results skip every case.
        if (resultCode == getActivity().RESULT_OK) {
            switch (requestCode) {
                // The picked image's Uri is turned into a file path by getFilePath before
                // cropping.
                case REQ_PORTRAIT_ALBUM:
                    //相册
                    openClipImageActivity(getFilePath(data.getData()));
                    break;
                // The camera writes to the file named in EXTRA_OUTPUT, so the path is rebuilt here
                // from the same directory and name that openCapture used.
                case REQ_PORTRAIT_TAKE:
                    //拍照
                    openClipImageActivity(Environment.getExternalStorageDirectory() + "/clip_temp.jpg");
                    break;
                case REQ_PORTRAIT_CLIP:
                    //修剪
                    portrait_path = data.getStringExtra("crop_image");
                    //打印头像路径
                    Log.e(TAG, "Ok>>>PortraitPath>>" + portrait_path);
                    //提交数据
                    Map<String, String> mp = new HashMap<>();
                    // Credentials go as plain form fields; the token is read again from
                    // preferences here rather than taken from user_token.
                    mp.put("uid", user_id);
                    mp.put("token", sharedPreferences.getString("user_token", ""));
                    //图片
                    Map<String, String> picMp = new HashMap<>();
                    // Maps the form field name "pic1" to the local path of the file to send.
                    picMp.put("pic1", portrait_path);
                    //新建请求
                    OkHttpManager.getInstance().postMulti("https://app.mall-service.example/appapi/person/updateheadimg", mp, picMp, handler, WHAT_PORTRAIT_UPLOAD);
                    break;
            }
        }
        // Called for every result, including those not handled here.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 打开图片处理页面
     */
    private void openClipImageActivity(String path) {
        // The clip screen receives the source path in "image" and returns the cropped file's path
        // in "crop_image".
        Intent intent = new Intent(getActivity(), ClipImageActivity.class);
        intent.putExtra("image", path);
        startActivityForResult(intent, REQ_PORTRAIT_CLIP);
    }

    /**
     * 头像PopWindow
     */
    private void initPortraitPop() {
        // Inflated with a null parent because the popup window supplies its own container.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.pop_portrait_query, null);
        // Spans the screen width and is as tall as its content; onClick shows it at the bottom.
        popPortrait = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A background drawable, here fully transparent, is what lets outside touches and the back
        // key dismiss the popup on older Android versions.
        popPortrait.setBackgroundDrawable(new ColorDrawable(0x0000));
        //设置item动画
        popPortrait.setAnimationStyle(R.anim.down_in);
        //控件
        final TextView pop_portrait_album = (TextView) view.findViewById(R.id.pop_portrait_album);
        final TextView pop_portrait_takephoto = (TextView) view.findViewById(R.id.pop_portrait_takephoto);
        final LinearLayout pop_portrait_cancel = (LinearLayout) view.findViewById(R.id.pop_portrait_cancel);
        //设置焦点
        popPortrait.setFocusable(true);
        // Together with focus, touching outside the popup dismisses it, which runs the dismiss
        // listener below.
        popPortrait.setOutsideTouchable(true);
        popPortrait.update();
        //设置背景透明
        backgroundAlpha(0.5f);
        //初始化控件监听
        pop_portrait_album.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //打开相册
                openPhoneAlbum();
                popPortrait.dismiss();
            }
        });
        // Each option dismisses the popup after starting its activity, so the dim is lifted while
        // the chosen screen opens.
        pop_portrait_takephoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //拍照
                openCapture();
                popPortrait.dismiss();
            }
        });
        // Cancel only dismisses; the dismiss listener then restores the window.
        pop_portrait_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popPortrait.dismiss();
            }
        });
        //监听关闭
        popPortrait.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Runs on every way the popup closes, so the window returns to full opacity
                // whichever option was chosen.
                backgroundAlpha(1.0f);
            }
        });
    }

    /**
     * 打开相册
     */
    private void openPhoneAlbum() {
        // If no gallery app handles ACTION_PICK, the exception is logged and nothing opens, though
        // the caller still dismisses the popup.
        try {
            Intent intent = new Intent(Intent.ACTION_PICK, null);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            startActivityForResult(intent, REQ_PORTRAIT_ALBUM);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * 拍照
     */
    private void openCapture() {
        // The captured photo is written to the given file instead of being returned in the result
        // Intent.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // This directory and name must stay the same as the path read in the REQ_PORTRAIT_TAKE
        // case of onActivityResult.
        File file = new File(Environment.getExternalStorageDirectory(), "clip_temp.jpg");
        // From Android 7 on, a file address handed to another app is refused; the camera gets a content address for the file.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? FileProvider.getUriForFile(getActivity(), "com.tallarel.user.fileprovider", file) : Uri.fromFile(file));
        // The result comes back as REQ_PORTRAIT_TAKE and is then sent on to the clip screen.
        startActivityForResult(intent, REQ_PORTRAIT_TAKE);
    }

    /**
     * 返回URI的文件路径
     */
    public String getFilePath(Uri uri) {
        // Stays null if the content lookup throws FileNotFoundException, so callers can receive
        // null.
        String path = null;
        try {
            if (uri.getScheme().equals("file")) {
                path = uri.getPath();
            } else {
                path = getFilePathByUri(uri);
            }
        } catch (FileNotFoundException e) {
        }
        return path;
    }

    /**
     * 通过URI获取文件路径
     */
    private String getFilePathByUri(Uri uri) throws FileNotFoundException {
        // Asks only for the media DATA column, which holds the file path of the image row.
        Cursor cursor = getActivity().getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        cursor.moveToFirst();
        // getColumnIndexOrThrow throws IllegalArgumentException if the provider does not return
        // that column.
        String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
        cursor.close();
        return path;
    }

    /**
     * 设置添加屏幕的背景透明度
     */
    public void backgroundAlpha(float bgAlpha) {
        // The alpha applies to the whole activity window behind the popup: 0.5 while it is open,
        // 1.0 after it closes.
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        getActivity().getWindow().setAttributes(lp);
    }
}
