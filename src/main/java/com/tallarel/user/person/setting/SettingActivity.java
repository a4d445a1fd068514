/*
 * Runs the account settings screen. It shows the nickname, level and portrait passed in by the
 * launching intent, the bound phone with its middle digits masked, the cache size, and a
 * certification status fetched from the server. Each row opens a sub-screen or runs an action.
 * Changing the portrait goes from a bottom popup, through an album pick or a camera shot, to the
 * clip screen, then to a multipart upload whose reply shows the cropped local file. Server replies
 * come back through one shared Handler keyed by message codes, and screen results come back
 * through request codes in onActivityResult.
 */
package com.tallarel.user.person.setting;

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
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tallarel.user.R;
import com.tallarel.user.login.StartingActivity;
import com.tallarel.user.main.BaseActivity;
import com.tallarel.user.main.MyApplication;
import com.tallarel.user.main.MyContext;
import com.tallarel.user.okhttp.OkHttpManager;
import com.tallarel.user.util.CacheDataManager;
import com.tallarel.user.util.RoundImageView;
import com.tallarel.user.util.clipimg.ClipImageActivity;
import com.tallarel.user.util.dialog.Dialog;
import com.tallarel.user.util.dialog.iDialogConfirmListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = SettingActivity.class.getSimpleName();
    /**
     * These message codes tag the OkHttpManager replies so handleMessage can route each one; they
     * only need to differ from each other.
     */
    private static final int WHAT_CERTIFY_RESULT = 0;
    private static final int WHAT_PORTRAIT_UPLOAD = 1;
    private static final int WHAT_GETUI_EXIT = 2;
    /**
     * Request codes travel on a separate channel from the message codes, so reusing the same
     * numbers is harmless; they only need to differ among themselves for the switch in
     * onActivityResult.
     */
    private static final int REQ_PORTRAIT_ALBUM = 0;
    private static final int REQ_PORTRAIT_TAKE = 1;
    private static final int REQ_PORTRAIT_CLIP = 2;
    private static final int REQ_NICKNAME = 3;
    /**
     * Extra key for the nickname sent to the editor; the edited name is read back under the
     * literal "nickname", which is the same string.
     */
    public static final String KEY_NICKNAME = "nickname";
    private Intent startIntent;
    private String user_id;
    /**
     * Filled when the activity object is constructed; the keys read here are "userid",
     * "user_token" and "phone", and the logout path writes "islogin".
     */
    private SharedPreferences sharedPreferences = MyContext.getInstance().getSharedPreferences();
    private PopupWindow popPortrait;
    /**
     * Set when the clip screen returns and read again when the upload reply arrives, so it must
     * still hold the uploaded file's path at that point.
     */
    private String portrait_path;//头像的本地路径
    private LinearLayout setting_back, setting_exit;//返回上一个界面,退出登录
    private FrameLayout setting_portrait_layout, setting_nickname_layout, setting_phone_layout, setting_certify_layout,
                        setting_bank_card, setting_password_modify, setting_clear_cache;
    private RoundImageView setting_head_portrait;//头像
    private TextView setting_nickname, setting_member_level, setting_mobile_phone, setting_certify_result, setting_cache;
    /**
     * A no-argument Handler binds to the looper of the thread that creates it, which is the main
     * thread for an activity field, so the response methods can touch views; msg.obj is turned to
     * a String, and codes without a case fall through silently.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case WHAT_CERTIFY_RESULT:
                    getCertifyResultResponse(msg.obj.toString());
                    break;
                case WHAT_PORTRAIT_UPLOAD:
                    portraitUploadResponse(msg.obj.toString());//返回上传结果
                    break;
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to this screen, so a phone number stored while another screen was
        // on top is shown again, masked by getCurrentBindPhone.
        if (setting_mobile_phone != null) {
            String phone = sharedPreferences.getString("phone", "");
            setting_mobile_phone.setText(getCurrentBindPhone(phone));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        // Saved before initData runs, because initData reads the nickname, level and portrait
        // extras from it.
        startIntent = getIntent();
        // The order matters: initData and initListener use the views that initView looks up, and
        // they would hit nulls if run first.
        initView();
        initData();
        initListener();
    }

    private void initView(){
        setting_back = (LinearLayout) findViewById(R.id.setting_back);

        setting_portrait_layout = (FrameLayout) findViewById(R.id.setting_portrait_layout);  //头像选项
        setting_head_portrait = (RoundImageView) findViewById(R.id.setting_head_portrait);

        setting_nickname_layout = (FrameLayout) findViewById(R.id.setting_nickname_layout);  //昵称选项
        setting_nickname = (TextView) findViewById(R.id.setting_nickname);
        setting_member_level = (TextView) findViewById(R.id.setting_member_level);

        setting_phone_layout = (FrameLayout) findViewById(R.id.setting_phone_layout);  //手机号码选项
        setting_mobile_phone = (TextView) findViewById(R.id.setting_mobile_phone);

        setting_certify_layout = (FrameLayout) findViewById(R.id.setting_certify_layout);  //身份认证选项
        setting_certify_result = (TextView) findViewById(R.id.setting_certify_result);

        setting_bank_card = (FrameLayout) findViewById(R.id.setting_bank_card);  //信用卡信息更新选项
        setting_password_modify = (FrameLayout) findViewById(R.id.setting_password_modify);  //密码修改
        setting_clear_cache = (FrameLayout) findViewById(R.id.setting_clear_cache);  //清理缓存
        setting_cache = (TextView) findViewById(R.id.setting_cache);
        setting_exit = (LinearLayout) findViewById(R.id.setting_exit);  //退出登录
    }
    private void initData(){
        // Read once here and reused later as the uid for the portrait upload.
        user_id = sharedPreferences.getString("userid", "");
        if(startIntent != null){
            setting_nickname.setText(startIntent.getStringExtra("nickname"));  //昵称
            setting_member_level.setText(startIntent.getStringExtra("level"));  //等级
            ImageLoader.getInstance().displayImage(startIntent.getStringExtra("portrait"), setting_head_portrait);
        }
        //当前缓存大小
        try {
            // The size lookup is wrapped so that a failure leaves the label's layout text in place
            // and does not stop the screen from opening.
            setting_cache.setText(CacheDataManager.getTotalCacheSize(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
        //获取认证结果
        Map<String, String> mp = new HashMap<>();
        mp.put("uid", user_id);
        mp.put("token", sharedPreferences.getString("user_token", ""));
        // Asynchronous: the label keeps its layout text until the reply reaches the handler as
        // WHAT_CERTIFY_RESULT and getCertifyResultResponse sets it.
        OkHttpManager.getInstance().postAsyn("https://app.service.example/appapi/person/do_sure", mp, handler, WHAT_CERTIFY_RESULT);
    }
    private void initListener(){
        setting_back.setOnClickListener(this);
        setting_portrait_layout.setOnClickListener(this);
        setting_nickname_layout.setOnClickListener(this);
        setting_phone_layout.setOnClickListener(this);
        setting_certify_layout.setOnClickListener(this);
        setting_bank_card.setOnClickListener(this);
        setting_password_modify.setOnClickListener(this);
        setting_clear_cache.setOnClickListener(this);
        setting_exit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.setting_back:
                finish();
                break;
            case R.id.setting_portrait_layout:  //点击头像
                // A new popup is built on each tap and replaces the earlier reference; building it
                // also dims the window to 0.5 before it is shown.
                initPortraitPop();  //初始化底部弹出头像选择框
                popPortrait.showAtLocation(v, Gravity.BOTTOM, 0, 0);
                break;
            case R.id.setting_nickname_layout:  //点击昵称
                Intent nickInt = new Intent(SettingActivity.this, NickEditActivity.class);
                // Passes the current text so the editor starts from the name on screen; the result
                // comes back under REQ_NICKNAME.
                nickInt.putExtra(KEY_NICKNAME, setting_nickname.getText().toString());
                startActivityForResult(nickInt, REQ_NICKNAME);
                break;
            case R.id.setting_phone_layout:  //手机号码
                startActivity(new Intent(this, BindPhoneActivity.class));
                break;
            case R.id.setting_certify_layout:  //身份认证
                startActivity(new Intent(this, IdCertifyActivity.class));
                break;
            case R.id.setting_bank_card:  //信用卡信息管理
                startActivity(new Intent(this, CreditInfoActivity.class));
                break;
            case R.id.setting_password_modify:  //密码修改
                startActivity(new Intent(this, ModifyPasswordActivity.class));
                break;
            case R.id.setting_clear_cache:  //清除缓存
                // The label is not measured again after clearing: it shows an in-progress text
                // and, 1000 ms later, the fixed text "0.00KB".
                CacheDataManager.clearAllCache(this);
                setting_cache.setText("清理中...");
                // onClick runs on the main thread, so this Handler posts the delayed label change
                // back to that same thread.
                new Handler().postDelayed(new Runnable() {  //延时加载刷新控件
                    @Override
                    public void run() {
                        setting_cache.setText("0.00KB");
                    }
                }, 1000);
                break;
            case R.id.setting_exit:  //退出操作
                Dialog.showDialog(SettingActivity.this, "是否退出登录", null, new iDialogConfirmListener() {
                    @Override
                    public void onClick() {
                        //注销推送客户端
                        Map<String, String> mp = new HashMap<>();
                        mp.put("uid", sharedPreferences.getString("userid", ""));
                        mp.put("token", sharedPreferences.getString("user_token", ""));
                        // The quit request is sent and not waited for; its reply is tagged
                        // WHAT_GETUI_EXIT, while the app goes on to exit on the following lines.
                        OkHttpManager.getInstance().postAsyn("https://app.service.example/appapi/login/quit_clientid", mp, handler, WHAT_GETUI_EXIT);
                        //退出登录
                        sharedPreferences.edit().putString("islogin", "unlogin").commit();
                        Intent intent = new Intent(SettingActivity.this, StartingActivity.class);
                        // The start screen is launched before exit() so that the login entry is
                        // what remains after the open activities are closed.
                        startActivity(intent);
                        MyApplication.getInstance().exit();
                    }
                });
                break;
        }
    }
    //头像上传结果
    private void portraitUploadResponse(String response){
        // An empty body is only logged; any JSON parse failure is caught and printed, so the
        // portrait keeps its old image in both cases.
        if (!response.equals("")){
            try {
                JSONObject object = new JSONObject(response);
                if (object.getString("status").equals("success")){
                    // The result is discarded, but getJSONObject throws if "data" is missing or is
                    // not an object, which skips the image update.
                    object.getJSONObject("data");
                    // Shows the cropped local file rather than any image from the server, using
                    // the path saved when the clip screen returned.
                    Bitmap photo = BitmapFactory.decodeFile(portrait_path);
                    setting_head_portrait.setImageBitmap(photo);
                }else if (object.getString("status").equals("fail")) {
                    Log.e(TAG, object.getString("data"));
                    if (object.getString("data").equals("400008")) {
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else {
            Log.e(TAG, "返回内容为空");
        }
    }
    //获取实名认证结果信息
    private void getCertifyResultResponse(String response){
        if(!response.equals("")){
            try {
                JSONObject object = new JSONObject(response);
                // Maps vertify_status to a label: "1" is not certified, "2" under review, "3"
                // certified and "4" rejected; any other value leaves the label unchanged.
                if (object.getString("status").equals("success")){
                    JSONObject data = object.getJSONObject("data");
                    String status = data.getString("vertify_status");
                    if(status.equals("1")){
                        setting_certify_result.setText("未认证");
                    } else if(status.equals("2")){
                        setting_certify_result.setText("认证审核中");
                    } else if(status.equals("3")){
                        setting_certify_result.setText("已认证");
                    } else if(status.equals("4")){
                        setting_certify_result.setText("认证未通过");
                    }
                }else if (object.getString("status").equals("fail")) {
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else {
            Log.e(TAG, "返回内容为空");
        }
    }
    //显示绑定的手机号码
    private String getCurrentBindPhone(String phone){
        //号码不足11位时无法打码,原样显示
        if (phone == null || phone.length() < 11) {
            return phone;
        }
        return phone.substring(0, 3) + "****" + phone.substring(7, 11);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result that is not OK, such as a cancelled pick, is ignored for every request code,
        // while super is still called below.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQ_PORTRAIT_ALBUM:
                    // The album returns a content or file URI, which getFilePath turns into a file
                    // path; that path is null if the lookup fails.
                    openClipImageActivity(getFilePath(data.getData()));
                    break;
                case REQ_PORTRAIT_TAKE:
                    // The camera returns no URI to read, so the path is rebuilt from the same
                    // directory and file name that openCapture handed the camera; the two must
                    // match.
                    openClipImageActivity(Environment.getExternalStorageDirectory() + "/clip_temp.jpg");
                    break;
                case REQ_PORTRAIT_CLIP:
                    // The clip screen returns its output path under "crop_image", and it is kept
                    // so the upload reply can decode the same file.
                    portrait_path = data.getStringExtra("crop_image");
                    Log.e(TAG, "Ok>>>PortraitPath>>" + portrait_path);
                    //上传操作
                    Map<String, String> mp = new HashMap<>();
                    mp.put("uid", user_id);
                    mp.put("token", sharedPreferences.getString("user_token", ""));
                    Map<String, String> picMp = new HashMap<>();
                    // Maps the form field name "pic1" to the local file; postMulti sends it
                    // together with the uid and token fields in mp.
                    picMp.put("pic1", portrait_path);
                    OkHttpManager.getInstance().postMulti("https://app.service.example/appapi/person/updateheadimg", mp, picMp, handler, WHAT_PORTRAIT_UPLOAD);
                    break;
                case REQ_NICKNAME:
                    setting_nickname.setText(data.getStringExtra("nickname"));
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    //跳转到切割图片界面
    private void openClipImageActivity(String path) {
        // The clip screen gets the source path under "image" and answers with REQ_PORTRAIT_CLIP.
        Intent intent = new Intent(this, ClipImageActivity.class);
        intent.putExtra("image", path);
        startActivityForResult(intent, REQ_PORTRAIT_CLIP);
    }
    //弹出底部选择框
    private void initPortraitPop(){
        View view = LayoutInflater.from(this).inflate(R.layout.pop_portrait_query, null);
        // Full screen width, with a height that wraps the inflated choices.
        popPortrait = new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        //点击窗口外消失,这两句是必须设置的
        popPortrait.setBackgroundDrawable(new ColorDrawable(0));
        popPortrait.setAnimationStyle(R.anim.down_in);

        //查找窗口内控件
        TextView pop_portrait_album = (TextView) view.findViewById(R.id.pop_portrait_album);
        TextView pop_portrait_takephoto = (TextView) view.findViewById(R.id.pop_portrait_takephoto);
        LinearLayout pop_portrait_cancel = (LinearLayout) view.findViewById(R.id.pop_portrait_cancel);

        // With focus and outside touches enabled, a tap outside or the back key closes the popup,
        // and that triggers the dismiss listener below.
        popPortrait.setFocusable(true); // 设置PopupWindow可获得焦点
        popPortrait.setOutsideTouchable(true);
        popPortrait.update();
        // The window is dimmed here and brought back to full opacity only in onDismiss, so every
        // way of closing the popup has to go through dismiss.
        backgroundAlpha(0.5f);

        pop_portrait_album.setOnClickListener(new View.OnClickListener() {  //打开图库
            @Override
            public void onClick(View v) {
                openPhoneAlbum();
                // Dismissing after the picker is launched also restores the window alpha through
                // the dismiss listener.
                popPortrait.dismiss();
            }
        });
        pop_portrait_takephoto.setOnClickListener(new View.OnClickListener() {  //相机拍照
            @Override
            public void onClick(View v) {
                openCapture();
                popPortrait.dismiss();
            }
        });
        pop_portrait_cancel.setOnClickListener(new View.OnClickListener() {  //取消拍照
            @Override
            public void onClick(View v) {
                popPortrait.dismiss();
            }
        });
        //加入此方法，点击屏幕上方popupWindow消失后还原背景
        popPortrait.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1f);
            }
        });
    }
    //打开手机图库
    private void openPhoneAlbum() {
        try {
            // Asks for an image from the media store; if no app can handle the request, the
            // exception is caught and nothing happens.
            Intent intent = new Intent(Intent.ACTION_PICK, null);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            startActivityForResult(intent, REQ_PORTRAIT_ALBUM);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
    //调用系统照相机拍照
    private void openCapture() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The same fixed file name is written on every capture, so each new photo replaces the
        // previous temporary one.
        File file = new File(Environment.getExternalStorageDirectory(), "clip_temp.jpg");
        // From Android 7 on, a file address handed to another app is refused; the camera gets a content address for the file.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? FileProvider.getUriForFile(this, "com.tallarel.user.fileprovider", file) : Uri.fromFile(file));
        startActivityForResult(intent, REQ_PORTRAIT_TAKE);
    }
    /**
     * A file-scheme URI already holds the path; any other scheme is looked up through the content
     * resolver, and a FileNotFoundException makes this return null.
     */
    public String getFilePath(Uri uri) {
        String file_path = null;
        try {
            if (uri.getScheme().equals("file")) {
                file_path = uri.getPath();
            } else {
                file_path = getFilePathByUri(uri);
            }
        } catch (FileNotFoundException e) {
        }
        return file_path;
    }
    private String getFilePathByUri(Uri uri) throws FileNotFoundException {
        String path = null;
        // Queries the media DATA column, which holds the file path of the picked row, and reads it
        // from the first result row before closing the cursor.
        Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        cursor.moveToFirst();
        path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
        cursor.close();
        return path;
    }
    //设置下方弹出窗口时，出现背景半透明效果
    public void backgroundAlpha(float bgAlpha)
    {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // The popup passes 0.5 here to dim the screen behind it, and the dismiss listener passes 1
        // to restore it.
        lp.alpha = bgAlpha; //0.0-1.0
        getWindow().setAttributes(lp);
    }
}
