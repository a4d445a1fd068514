/*
 * Shows a certification form with a real name, an 18-character ID number and four document photos:
 * ID card front and back, and driver's licence front and back. On start it loads the user's
 * existing record from the server, and on save it posts the text fields and the four image files
 * as a multipart request. Both network replies come back through handler and are routed by their
 * WHAT_ code. Tapping a photo sets upload_type and opens a popup for album or camera. Either
 * choice leads to CertClipImageActivity, and its cropped file is stored by setImageUpload into the
 * slot that upload_type names.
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
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tallarel.user.R;
import com.tallarel.user.main.BaseActivity;
import com.tallarel.user.main.MyContext;
import com.tallarel.user.okhttp.OkHttpManager;
import com.tallarel.user.util.RoundImageView;
import com.tallarel.user.util.clipimg.CertClipImageActivity;
import com.tallarel.user.util.dialog.Dialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 身份证认证界面
 */
public class IdCertifyActivity extends BaseActivity implements View.OnClickListener {

    /**
     * 打开的图片路径
     */
    private String path_id_front;
    /**
     * Each path field holds the cropped file chosen for one slot and is set only by
     * setImageUpload. The four paths are sent as pic1 to pic4 on save and are null until an image
     * is picked for that slot.
     */
    private String path_id_back;
    private String path_drive_front;
    private String path_drive_back;

    /**
     * 打印标签
     */
    private static final String TAG = IdCertifyActivity.class.getSimpleName();

    /**
     * Read when the field is initialised; it supplies "userid" and "user_token", and either one
     * becomes an empty string when it is missing.
     */
    private SharedPreferences sharedPreferences = MyContext.getInstance().getSharedPreferences();

    /**
     * Handler标识
     */
    private static final int WHAT_CERTIFY_RESULT = 0;
    /**
     * Both codes are passed to OkHttpManager together with handler, and they come back as msg.what
     * so handleMessage can choose the parser.
     */
    private static final int WHAT_INFO_SUBMIT = 1;

    /**
     * 选择上传图片标识
     */
    private static final int REQ_PORTRAIT_ALBUM = 0;
    /**
     * Request codes are matched in onActivityResult. Album and camera results both go on to the
     * crop screen, and only the crop result (REQ_PORTRAIT_CLIP) actually stores an image.
     */
    private static final int REQ_PORTRAIT_TAKE = 1;
    private static final int REQ_PORTRAIT_CLIP = 2;

    /**
     * Set to true only by setImageUpload and never reset; isInputCorrect refuses to save until all
     * four are true. Images shown from the server record through ImageLoader do not set them.
     */
    private boolean id_front = false;
    private boolean id_back = false;
    private boolean drive_front = false;
    private boolean drive_back = false;

    private LinearLayout certify_back; // 返回按钮
    private TextView certify_save; // 保存

    private RelativeLayout certify_load_layout; // 数据正在加载..

    private TextView certify_prompt; // 提示
    private EditText certify_name_input; // 真实姓名
    private EditText certify_id_input; // 身份证号

    private RoundImageView certify_id_front; // 身份证正面
    private RoundImageView certify_id_back; // 身份证反面

    private RoundImageView certify_drive_front; // 驾照正面
    private RoundImageView certify_drive_back; // 驾照反面

    /**
     * Filled in initData from the "userid" preference and sent as "uid" in both requests.
     */
    private String user_id = null; // userid

    // 上传图片弹出层
    private PopupWindow popUpload;
    /**
     * Set by onClick before the popup shows, and read again when the camera and crop results
     * return; it is null until the first image view is tapped. It is kept, with the images chosen
     * so far, when the screen is recreated while the album, camera or crop screen is open.
     */
    private String upload_type; // 上传的类型

    // 上传的证件类型
    public static final String UPLOAD_ID_FRONT = "id_front";
    /**
     * These values serve as upload_type, as the Bundle keys in onSaveInstanceState, and as the
     * "type" extra given to the crop screen.
     */
    public static final String UPLOAD_ID_BACK = "id_back";
    public static final String UPLOAD_DRIVE_FRONT = "drive_front";
    public static final String UPLOAD_DRIVE_BACK = "drive_back";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_id_certify);
        // initView must run first, because initData, initListener and the state restore below all
        // use the view fields it fills.
        initView();
        initData();
        initListener();
        // Restoring runs after initView because setImageUpload writes into the image views; each
        // saved path is decoded from disk again instead of being kept as a bitmap.
        if (savedInstanceState != null) {
            upload_type = savedInstanceState.getString("upload_type");
            for (String type : new String[]{UPLOAD_ID_FRONT, UPLOAD_ID_BACK, UPLOAD_DRIVE_FRONT, UPLOAD_DRIVE_BACK}) {
                String picPath = savedInstanceState.getString(type);
                if (picPath != null) {
                    setImageUpload(picPath, BitmapFactory.decodeFile(picPath), type);
                }
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the slot being chosen and the four paths, so a result that arrives after the
        // screen is recreated still finds its slot, and earlier picks survive.
        outState.putString("upload_type", upload_type);
        outState.putString(UPLOAD_ID_FRONT, path_id_front);
        outState.putString(UPLOAD_ID_BACK, path_id_back);
        outState.putString(UPLOAD_DRIVE_FRONT, path_drive_front);
        outState.putString(UPLOAD_DRIVE_BACK, path_drive_back);
    }

    private void initView() {
        certify_back = (LinearLayout) findViewById(R.id.certify_back);
        certify_save = (TextView) findViewById(R.id.certify_save);

        certify_prompt = (TextView) findViewById(R.id.certify_prompt);
        certify_name_input = (EditText) findViewById(R.id.certify_name_input);
        certify_id_input = (EditText) findViewById(R.id.certify_id_input);

        certify_id_front = (RoundImageView) findViewById(R.id.certify_id_front);
        certify_id_back = (RoundImageView) findViewById(R.id.certify_id_back);
        certify_drive_front = (RoundImageView) findViewById(R.id.certify_drive_front);
        certify_drive_back = (RoundImageView) findViewById(R.id.certify_drive_back);

        certify_load_layout = (RelativeLayout) findViewById(R.id.certify_load_layout);
    }

    private void initData() {
        user_id = sharedPreferences.getString("userid", "");

        certify_prompt.setVisibility(View.GONE);
        // The loading overlay stays up until getCertifyResultResponse hides it.
        certify_load_layout.setVisibility(View.VISIBLE);

        Map<String, String> mp = new HashMap<>();
        mp.put("uid", user_id);
        mp.put("token", sharedPreferences.getString("user_token", ""));
        // Asynchronous post; the reply reaches handler as a message with what equal to
        // WHAT_CERTIFY_RESULT.
        OkHttpManager.getInstance().postAsyn("https://app.example/appapi/person/do_sure", mp, handler, WHAT_CERTIFY_RESULT);
    }

    private void initListener() {
        certify_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        certify_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is sent unless every check in isInputCorrect passes, so by this point
                // all four path fields have been set.
                if (isInputCorrect()) {
                    certify_load_layout.setVisibility(View.VISIBLE);

                    Map<String, String> strmp = new HashMap<>();
                    strmp.put("uid", user_id);
                    strmp.put("token", sharedPreferences.getString("user_token", ""));
                    strmp.put("realname", certify_name_input.getText().toString());
                    strmp.put("ID_number", certify_id_input.getText().toString());

                    Map<String, String> objmp = new HashMap<>();
                    // Slot-to-field mapping: ID front is pic1, ID back is pic2, licence front is
                    // pic3 and licence back is pic4.
                    objmp.put("pic1", path_id_front);
                    objmp.put("pic2", path_id_back);
                    objmp.put("pic3", path_drive_front);
                    objmp.put("pic4", path_drive_back);

                    // Multipart post of the text map plus the image files; the reply is handled by
                    // infoSubmitResponse through WHAT_INFO_SUBMIT.
                    OkHttpManager.getInstance().postMulti("https://app.example/appapi/person/sure_person", strmp, objmp, handler, WHAT_INFO_SUBMIT);
                }
            }
        });

        // All four image views share this activity's onClick, which tells them apart by view id.
        certify_id_front.setOnClickListener(this);
        certify_id_back.setOnClickListener(this);
        certify_drive_front.setOnClickListener(this);
        certify_drive_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // An id not listed here leaves upload_type as it was, and the popup still opens.
        switch (v.getId()) {
            case R.id.certify_id_front:
                upload_type = UPLOAD_ID_FRONT;
                break;
            case R.id.certify_id_back:
                upload_type = UPLOAD_ID_BACK;
                break;
            case R.id.certify_drive_front:
                upload_type = UPLOAD_DRIVE_FRONT;
                break;
            case R.id.certify_drive_back:
                upload_type = UPLOAD_DRIVE_BACK;
                break;
        }
        // A fresh popup is built on every tap, and it dims the window until it is dismissed.
        initUploadPop();
        popUpload.showAtLocation(v, Gravity.BOTTOM, 0, 0);
    }

    /**
     * 获取认证结果相应
     */
    private void getCertifyResultResponse(String response) {
        // An empty reply is only logged; in every path, including a JSON error, the overlay is
        // hidden at the end.
        if (!response.equals("")) {
            try {
                JSONObject object = new JSONObject(response);
                if (object.getString("status").equals("success")) {
                    JSONObject data = object.getJSONObject("data");
                    certify_name_input.setText(data.getString("realname"));
                    certify_id_input.setText(data.getString("ID_number"));
                    // The four photo URLs are loaded only when front_card is non-empty, on the
                    // basis that the other three are filled along with it.
                    if (!data.getString("front_card").equals("")) {
                        ImageLoader.getInstance().displayImage(data.getString("front_card"), certify_id_front);
                        ImageLoader.getInstance().displayImage(data.getString("opposite_card"), certify_id_back);
                        ImageLoader.getInstance().displayImage(data.getString("front_travel"), certify_drive_front);
                        ImageLoader.getInstance().displayImage(data.getString("opposite_travel"), certify_drive_back);
                    }
                    // Status "1" and "4" show a message, keep save visible and leave the photos
                    // tappable. "2" and "3" hide save and lock the photos, and only "2" shows a
                    // message.
                    String status = data.getString("vertify_status");
                    if (status.equals("1")) {
                        Dialog.showDialog(this, "请提交认证", null, null);
                        certify_save.setVisibility(View.VISIBLE);
                        setUploadClickable(true);
                    } else if (status.equals("2")) {
                        Dialog.showDialog(this, "认证已提交，3个工作日内核对处理，请耐心等候", null, null);
                        certify_save.setVisibility(View.GONE);
                        setUploadClickable(false);
                    } else if (status.equals("3")) {
                        certify_save.setVisibility(View.GONE);
                        setUploadClickable(false);
                    } else if (status.equals("4")) {
                        Dialog.showDialog(this, "您的认证未能通过审核，请再次提交", null, null);
                        certify_save.setVisibility(View.VISIBLE);
                        setUploadClickable(true);
                    }
                } else if (object.getString("status").equals("fail")) {
                    // Among failures, only a data value of "410" produces a toast; any other
                    // failure is silent.
                    if (object.getString("data").equals("410")) {
                        Toast.makeText(IdCertifyActivity.this, "网络信号较弱，请检查", Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Log.e(TAG, "返回内容为空");
        }
        certify_load_layout.setVisibility(View.GONE);
    }

    /**
     * 信息提交
     */
    private void infoSubmitResponse(String response) {
        if (!response.equals("")) {
            try {
                JSONObject object = new JSONObject(response);
                // On success a toast and a dialog are both shown, but the save button stays
                // visible and enabled.
                if (object.getString("status").equals("success")) {
                    Toast.makeText(IdCertifyActivity.this, "提交成功，3个工作日内核对处理", Toast.LENGTH_SHORT).show();
                    Dialog.showDialog(this, "提交成功，3个工作日内核对处理", null, null);
                } else if (object.getString("status").equals("fail")) {
                    if (object.getString("data").equals("410")) {
                        Toast.makeText(IdCertifyActivity.this, "网络信号较弱，请检查", Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Log.e(TAG, "返回内容为空");
        }
        certify_load_layout.setVisibility(View.GONE);
    }

    /**
     * 根据当前状态设置是否可点击
     */
    private void setUploadClickable(boolean clickable) {
        // Turning off clickability stops onClick from firing, so no popup can open while a record
        // is locked.
        certify_id_front.setClickable(clickable);
        certify_id_back.setClickable(clickable);
        certify_drive_front.setClickable(clickable);
        certify_drive_back.setClickable(clickable);
    }

    /**
     * 初始化证件照上传pop
     */
    @SuppressWarnings("deprecation")
    private void initUploadPop() {
        // The layout is inflated anew for each call, so listeners always belong to the popup that
        // is shown.
        View view = LayoutInflater.from(this).inflate(R.layout.pop_portrait_query, null);
        popUpload = new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        // A background drawable, here fully transparent, lets a touch outside the window dismiss
        // the popup.
        popUpload.setBackgroundDrawable(new ColorDrawable(0));
        popUpload.setAnimationStyle(R.anim.down_in);

        TextView pop_portrait_album = (TextView) view.findViewById(R.id.pop_portrait_album); // 相册
        TextView pop_portrait_takephoto = (TextView) view.findViewById(R.id.pop_portrait_takephoto); // 拍照
        LinearLayout pop_portrait_cancel = (LinearLayout) view.findViewById(R.id.pop_portrait_cancel); // 取消

        popUpload.setFocusable(true);
        popUpload.setOutsideTouchable(true);
        popUpload.update();
        // The window is dimmed to half opacity here, and the dismiss listener below restores it to
        // 1.
        backgroundAlpha(0.5f);

        pop_portrait_album.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker is started before dismiss; dismiss then runs onDismiss, which undims
                // the window.
                openPhoneAlbum();
                popUpload.dismiss();
            }
        });

        pop_portrait_takephoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openCapture();
                popUpload.dismiss();
            }
        });

        pop_portrait_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popUpload.dismiss();
            }
        });

        popUpload.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1f);
            }
        });
    }

    /**
     * 打开手机相册
     */
    private void openPhoneAlbum() {
        try {
            // Picks from the shared image collection. If no app can handle the request, the
            // exception is caught and nothing happens.
            Intent intent = new Intent(Intent.ACTION_PICK, null);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            startActivityForResult(intent, REQ_PORTRAIT_ALBUM);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * 启动照相程序
     */
    private void openCapture() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        String path = "";
        // File names are chosen from upload_type; onActivityResult rebuilds the same names, so
        // both places must stay in step.
        if (upload_type.equals(UPLOAD_ID_FRONT)) {
            path = "id_front.jpg";
        } else if (upload_type.equals(UPLOAD_ID_BACK)) {
            path = "id_back.jpg";
        } else if (upload_type.equals(UPLOAD_DRIVE_FRONT)) {
            path = "drive_front.jpg";
        } else if (upload_type.equals(UPLOAD_DRIVE_BACK)) {
            path = "drive_back.jpg";
        }
        // The camera writes straight to this file, so the result Intent carries no data and the
        // path is rebuilt in onActivityResult. From Android 7 on, a file address handed to another app
        // is refused, so the camera gets a content address for the file.
        File file = new File(Environment.getExternalStorageDirectory(), path);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? FileProvider.getUriForFile(this, "com.tallarel.user.fileprovider", file) : Uri.fromFile(file));
        startActivityForResult(intent, REQ_PORTRAIT_TAKE);
    }

    /**
     * 判断输入是否正确
     */
    private boolean isInputCorrect() {
        // Checks run in order, and the first failure shows its toast and returns false. For
        // example, a 17-character ID number passes the empty check but fails the length check.
        // Only the length is checked, not the characters.
        boolean valid = false;
        if (certify_name_input.getText().toString().equals("")) {
            Toast.makeText(IdCertifyActivity.this, "请输入您的真实姓名", Toast.LENGTH_SHORT).show();
        } else if (certify_id_input.getText().toString().equals("")) {
            Toast.makeText(IdCertifyActivity.this, "请输入您的身份证号", Toast.LENGTH_SHORT).show();
        } else if (certify_id_input.getText().toString().length() != 18) {
            Toast.makeText(IdCertifyActivity.this, "身份证号输入有误", Toast.LENGTH_SHORT).show();
        } else if (!id_front || !id_back || !drive_front || !drive_back) {
            Toast.makeText(IdCertifyActivity.this, "请上传您的证件照", Toast.LENGTH_SHORT).show();
        } else {
            valid = true;
        }
        return valid;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any non-OK result, such as a user cancel, is ignored for all three requests.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQ_PORTRAIT_ALBUM:
                    // The album returns a content Uri, which getFilePath turns into a file path
                    // for the crop screen.
                    openClipImageActivity(getFilePath(data.getData()));
                    break;
                case REQ_PORTRAIT_TAKE:
                    String path = "";
                    // Rebuilds the file the camera wrote to; these names must match openCapture,
                    // for example id_front.jpg for UPLOAD_ID_FRONT.
                    if (upload_type.equals(UPLOAD_ID_FRONT)) {
                        path = Environment.getExternalStorageDirectory() + "/id_front.jpg";
                    } else if (upload_type.equals(UPLOAD_ID_BACK)) {
                        path = Environment.getExternalStorageDirectory() + "/id_back.jpg";
                    } else if (upload_type.equals(UPLOAD_DRIVE_FRONT)) {
                        path = Environment.getExternalStorageDirectory() + "/drive_front.jpg";
                    } else if (upload_type.equals(UPLOAD_DRIVE_BACK)) {
                        path = Environment.getExternalStorageDirectory() + "/drive_back.jpg";
                    }
                    openClipImageActivity(path);
                    break;
                case REQ_PORTRAIT_CLIP:
                    // The cropped file path comes back in the "crop_image" extra; upload_type
                    // still names the slot that was tapped.
                    String clip_path = data.getStringExtra("crop_image");
                    Log.e(TAG, "Ok>>>PortraitPath>>" + clip_path);
                    Bitmap photo = BitmapFactory.decodeFile(clip_path);
                    setImageUpload(clip_path, photo, upload_type);
                    break;
            }
        }
        // Calling super after handling forwards every result, including the ones used here.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 根据传递的type设置对应的图片上传
     *
     * @param type 上传的类型
     */
    private void setImageUpload(String picPath, Bitmap photo, String type) {
        // An empty type changes nothing; a known type matches exactly one block and sets its view,
        // flag and path together.
        if (!type.equals("")) {
            if (type.equals(UPLOAD_ID_FRONT)) {
                certify_id_front.setImageBitmap(photo);
                id_front = true;
                path_id_front= picPath;
            }
            if (type.equals(UPLOAD_ID_BACK)) {
                certify_id_back.setImageBitmap(photo);
                id_back = true;
                path_id_back = picPath;
            }
            if (type.equals(UPLOAD_DRIVE_FRONT)) {
                certify_drive_front.setImageBitmap(photo);
                drive_front = true;
                path_drive_front = picPath;
            }
            if (type.equals(UPLOAD_DRIVE_BACK)) {
                certify_drive_back.setImageBitmap(photo);
                drive_back = true;
                path_drive_back = picPath;
            }
        }
    }

    /**
     * 进入截图页面
     */
    private void openClipImageActivity(String path) {
        // The crop screen gets the source file in "image" and the slot in "type", and it is
        // expected to return "crop_image".
        Intent intent = new Intent(this, CertClipImageActivity.class);
        intent.putExtra("image", path);
        intent.putExtra("type", upload_type);
        startActivityForResult(intent, REQ_PORTRAIT_CLIP);
    }

    /**
     * A "file" Uri already carries the path; any other scheme is resolved through the media store.
     * The result is null if FileNotFoundException is thrown.
     */
    public String getFilePath(Uri uri) {
        String filePath = null;
        try {
            filePath = uri.getScheme().equals("file") ? uri.getPath()
                    : getFilePathByUri(uri);
        } catch (FileNotFoundException e) {
        }
        return filePath;
    }

    private String getFilePathByUri(Uri uri) throws FileNotFoundException {
        String result = null;
        // Asks only for the DATA column, which holds the file path of the media row.
        Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        // The file path column of the first row is taken as the path; this assumes a row exists.
        cursor.moveToFirst();
        result = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
        cursor.close();
        return result;
    }

    /**
     * 设置添加屏幕的背景透明度
     *
     * @param bgAlpha 屏幕透明度0.0~1.0
     */
    public void backgroundAlpha(float bgAlpha) {

        // Changes the alpha of the whole activity window, not of the popup; 0.5f dims the window
        // and 1f restores it.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha; // 0.0~1.0
        getWindow().setAttributes(lp);
    }

    /**
     * Handler处理消息
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The Handler is created during field initialisation on the main thread, so these
            // callbacks run on the UI thread and can touch views; msg.obj is expected to hold the
            // response text.
            switch (msg.what) {
                case WHAT_CERTIFY_RESULT:
                    getCertifyResultResponse(msg.obj.toString());
                    break;
                case WHAT_INFO_SUBMIT:
                    infoSubmitResponse(msg.obj.toString());
                    break;
            }
        }
    };
}
