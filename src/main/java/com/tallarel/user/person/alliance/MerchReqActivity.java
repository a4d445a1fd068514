/*
 * Collects a merchant application form, lets the user pick a logo and a category, checks the
 * fields and uploads everything as one multipart request. The logo popup offers the album or the
 * camera, and both routes pass through ClipImageActivity, whose cropped image path becomes
 * logo_path and the preview. The category popup fills merchants_type once a choice is confirmed.
 * Submitting runs isInputCorrect first and then posts the form. The reply returns through handler
 * and closes the screen on success. Both popups dim the window while open and undim it on dismiss.
 */
package com.tallarel.user.person.alliance;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.PaintDrawable;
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
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.tallarel.user.R;
import com.tallarel.user.main.BaseActivity;
import com.tallarel.user.main.MyContext;
import com.tallarel.user.okhttp.OkHttpManager;
import com.tallarel.user.person.band.ItemBandType;
import com.tallarel.user.person.band.TypeListAdapter;
import com.tallarel.user.util.clipimg.ClipImageActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MerchReqActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = MerchReqActivity.class.getSimpleName();
    private SharedPreferences sharedPreferences = MyContext.getInstance().getSharedPreferences();
    /**
     * Message code that tags the submit reply, so handleMessage can send it to infoSubmitResponse.
     */
    private static final int WHAT_INFO_SUBMIT = 1;
    private LinearLayout merchants_back;
    private TextView merchants_submit;
    private FrameLayout merchants_logo_layout;
    private ImageView merchants_logo;
    private EditText merchants_name;
    private EditText merchants_address;
    private FrameLayout merchants_type_layout;
    private TextView merchants_type;
    private EditText merchants_subject_name;
    private EditText merchants_subject_id;
    private EditText merchants_subject_phone;
    private EditText merchants_subject_mail;
    private EditText merchants_subject_qq;
    /**
     * Stays null until a crop result arrives in onActivityResult. It is then sent as the multipart
     * file entry "pic1".
     */
    private String logo_path;  //商标图片的路径
    private String user_id;
    private PopupWindow popLogo;
    private static final int REQ_PORTRAIT_ALBUM = 0;//相册
    private static final int REQ_PORTRAIT_TAKE = 1;//拍照
    private static final int REQ_PORTRAIT_CLIP = 2;//裁剪
    private PopupWindow popType;
    /**
     * Index into mTypeList of the last tapped category, or -1 if none has been tapped yet. It
     * survives popup rebuilds, while the list's selection flags do not.
     */
    private int mSelectedPosition = -1;
    /**
     * The same list instance is handed to TypeListAdapter, so changes to its selection flags show
     * up after notifyDataSetChanged.
     */
    private List<ItemBandType> mTypeList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_merchants_request);
        initView();
        initData();
        initListener();
    }

    private void initView() {
        merchants_back = findViewById(R.id.merchants_back);
        merchants_submit = findViewById(R.id.merchants_submit);
        merchants_logo_layout = findViewById(R.id.merchants_logo_layout);
        merchants_logo = findViewById(R.id.merchants_logo);
        merchants_name = findViewById(R.id.merchants_name);
        merchants_address = findViewById(R.id.merchants_address);
        merchants_type_layout = findViewById(R.id.merchants_type_layout);
        merchants_type = findViewById(R.id.merchants_type);
        merchants_subject_name = findViewById(R.id.merchants_subject_name);
        merchants_subject_id = findViewById(R.id.merchants_subject_id);
        merchants_subject_phone = findViewById(R.id.merchants_subject_phone);
        merchants_subject_mail = findViewById(R.id.merchants_subject_mail);
        merchants_subject_qq = findViewById(R.id.merchants_subject_qq);
    }

    private void initData() {
        user_id = sharedPreferences.getString("userid", "");
    }

    private void initListener() {
        merchants_back.setOnClickListener(this);
        merchants_submit.setOnClickListener(this);
        merchants_logo_layout.setOnClickListener(this);
        merchants_type_layout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.merchants_back:
                finish();
                break;
            case R.id.merchants_submit:
                // Nothing is sent unless every field passes. isInputCorrect shows the toast for
                // the first failing field.
                if (isInputCorrect()) {
                    Map<String, String> strmp = new HashMap<>();
                    strmp.put("uid", user_id);
                    strmp.put("token",sharedPreferences.getString("user_token", ""));
                    strmp.put("brand_name", merchants_name.getText().toString());
                    strmp.put("address", merchants_address.getText().toString());
                    strmp.put("type", merchants_type.getText().toString());
                    strmp.put("username", merchants_subject_name.getText().toString());
                    strmp.put("contact_num", merchants_subject_phone.getText().toString());
                    strmp.put("ID_number", merchants_subject_id.getText().toString());
                    strmp.put("email", merchants_subject_mail.getText().toString());
                    strmp.put("qq", merchants_subject_qq.getText().toString());
                    Map<String, String> objmp = new HashMap<>();
                    // isInputCorrect never checks the logo, so this value is null when no picture
                    // was cropped.
                    objmp.put("pic1", logo_path);
                    // handler and WHAT_INFO_SUBMIT are passed along so the reply can come back as
                    // a message of that kind, which handleMessage sends on to infoSubmitResponse.
                    OkHttpManager.getInstance().postMulti("https://app.merchant-api.example/appapi/brand/do_add_brand", strmp, objmp, handler, WHAT_INFO_SUBMIT);
                }
                break;
            case R.id.merchants_logo_layout:
                // The popup is inflated anew on every tap, and popLogo is replaced before it is
                // shown.
                initPortraitPop();
                popLogo.showAtLocation(v, Gravity.BOTTOM,0, 0);
                break;
            case R.id.merchants_type_layout:
                // Rebuilding refills the category list with every flag cleared. mSelectedPosition
                // keeps its old value, though.
                initTypeSelectPop();
                popType.showAtLocation(v, Gravity.CENTER, 0, 0);
                break;
        }
    }

    /**
     * The no-argument Handler is created while the activity is being constructed on the main
     * thread, so it is bound to that thread's Looper and handleMessage can touch views and show
     * toasts.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case WHAT_INFO_SUBMIT:
                    infoSubmitResponse(msg.obj.toString());
                    break;
            }
        }
    };

    /**
     * An empty reply is only logged. A status other than "success" or "fail" does nothing. A reply
     * that is not JSON, or lacks "status" (or "data" on failure), raises JSONException, which is
     * printed and swallowed.
     */
    private void infoSubmitResponse(String response) {
        if (!response.equals("")) {
            try {
                JSONObject object = new JSONObject(response);
                if (object.getString("status").equals("success")) {
                    Toast.makeText(this,"联盟招商申请提交成功", Toast.LENGTH_SHORT).show();
                    // Only a successful submission closes the form. On failure the user's input
                    // stays in place so they can retry.
                    finish();
                } else if (object.getString("status").equals("fail")) {
                    Log.e(TAG, object.getString("data"));
                    Toast.makeText(this,"提交失败", Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Log.e(TAG, "返回内容为空");
        }
    }

    private void initTypeSelectPop() {
        // 用于PopupWindow的View
        View convertView = LayoutInflater.from(this).inflate(R.layout.pop_band_type, null);
        ListView pop_type_list = (ListView) convertView.findViewById(R.id.pop_type_list);
        // The argument has no effect. The list always ends up with the same eleven entries.
        queryTypeSelectList(13);
        final TypeListAdapter mTypeAdapter = new TypeListAdapter(this, mTypeList);
        pop_type_list.setAdapter(mTypeAdapter);
        TextView mSelectCancel = (TextView) convertView.findViewById(R.id.pop_type_cancel);
        TextView mSelectSure = (TextView) convertView.findViewById(R.id.pop_type_sure);
        // 创建PopupWindow对象，其中：
        // 第一个参数是用于PopupWindow中的View，第二个参数是PopupWindow的宽度，
        // 第三个参数是PopupWindow的高度，第四个参数指定PopupWindow能否获得焦点
        popType = new PopupWindow(convertView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popType.setOutsideTouchable(true); //设置PopupWindow外部区域是否可触摸
        popType.setBackgroundDrawable(new PaintDrawable()); //设置背景
        // The window is dimmed to half opacity while the list is open. The dismiss listener below
        // undims it however the popup closes, whether by cancel, confirm or a tap outside.
        backgroundAlpha(0.5f);
        popType.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1f);
            }
        });
        pop_type_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Marks exactly the tapped row as selected and clears every other row, so at most
                // one flag is true. Example: tapping position 2 after position 5 clears row 5 and
                // sets row 2, and mSelectedPosition becomes 2.
                for (int i = 0; i < mTypeList.size(); i++) {
                    if (i == position) {
                        mTypeList.get(i).setIsSelect(true);
                        mSelectedPosition = position;
                    } else {
                        mTypeList.get(i).setIsSelect(false);
                    }
                }
                mTypeAdapter.notifyDataSetChanged();
            }
        });
        mSelectCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popType.dismiss();
            }
        });
        mSelectSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming without any choice leaves the type text as it was; after a reopening
                // with no new tap the earlier choice is set again.
                if (mSelectedPosition != -1) {
                    merchants_type.setText(mTypeList.get(mSelectedPosition).getType());
                }
                popType.dismiss();
            }
        });
    }

    /**
     * 商家分类选择列表
     *
     * @param i 未使用
     */
    private void queryTypeSelectList(int i) {
        // Clearing first keeps the list from growing by eleven more entries each time the popup is
        // rebuilt.
        mTypeList.clear();
        mTypeList.add(new ItemBandType("服饰类",  false));
        mTypeList.add(new ItemBandType("食品类",  false));
        mTypeList.add(new ItemBandType("通讯类",  false));
        mTypeList.add(new ItemBandType("电子产品类",  false));
        mTypeList.add(new ItemBandType("服务类",  false));
        mTypeList.add(new ItemBandType("日用品类",  false));
        mTypeList.add(new ItemBandType("运动器械类",  false));
        mTypeList.add(new ItemBandType("文具书籍类",  false));
        mTypeList.add(new ItemBandType("医药保健类",  false));
        mTypeList.add(new ItemBandType("室内设计类",  false));
        mTypeList.add(new ItemBandType("其他类",  false));
    }

    private boolean isInputCorrect() {
        boolean valid = false;
        if (merchants_name.getText().toString().equals("")) {
            Toast.makeText(this,"商家名称不能为空", Toast.LENGTH_SHORT).show();
        } else if (merchants_address.getText().toString().equals("")) {
            Toast.makeText(this,"请输入商家诞生地", Toast.LENGTH_SHORT).show();
        } else if (merchants_type.getText().toString().equals("")) {
            Toast.makeText(this,"请选择商家所属分类", Toast.LENGTH_SHORT).show();
        } else if (merchants_subject_name.getText().toString().equals("")) {
            Toast.makeText(this,"您的姓名不能为空", Toast.LENGTH_SHORT).show();
        } else if (merchants_subject_id.getText().toString().equals("")) {
            Toast.makeText(this,"请输入您的身份证号", Toast.LENGTH_SHORT).show();
        } else if (merchants_subject_id.getText().toString().length() != 18) {
            Toast.makeText(this,"身份证号输入有误", Toast.LENGTH_SHORT).show();
        } else if (merchants_subject_phone.getText().toString().equals("")) {
            Toast.makeText(this,"手机号不能为空", Toast.LENGTH_SHORT).show();
        }  else if (merchants_subject_phone.getText().toString().length() != 11) {
            Toast.makeText(this,"手机号输入有误", Toast.LENGTH_SHORT).show();
        } else if (merchants_subject_mail.getText().toString().equals("")) {
            Toast.makeText(this,"请输入您的电子邮箱", Toast.LENGTH_SHORT).show();
        } else if (!merchants_subject_mail.getText().toString().contains("@") || !merchants_subject_mail.getText().toString().contains(".")) {
            Toast.makeText(this,"电子邮箱输入有误", Toast.LENGTH_SHORT).show();
        } else if (merchants_subject_qq.getText().toString().equals("")) {
            Toast.makeText(this,"请输入您的QQ", Toast.LENGTH_SHORT).show();
        } else {
            valid = true;
        }
        return valid;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK, such as the user backing out of the album, camera or
        // cropper, are ignored.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQ_PORTRAIT_ALBUM:
                    // The album result gives a URI, which is turned into a file path. That path
                    // can be null when the lookup fails.
                    openClipImageActivity(getFilePath(data.getData()));
                    break;
                case REQ_PORTRAIT_TAKE:
                    // The camera wrote to the file requested in openCapture, so the same fixed
                    // path is rebuilt here instead of being read from data.
                    openClipImageActivity(Environment.getExternalStorageDirectory() + "/clip_temp.jpg");
                    break;
                case REQ_PORTRAIT_CLIP:
                    // The cropper returns its output path in the "crop_image" extra. That path is
                    // kept for upload and decoded to show the preview.
                    String path = data.getStringExtra("crop_image");//需要上传到服务器的图片路径
                    Log.e(TAG, "Ok>>>PortraitPath>>" + path);
                    logo_path = path;
                    Bitmap photo = BitmapFactory.decodeFile(path);
                    merchants_logo.setImageBitmap(photo);
                    break;
            }
        }
        // Called for every request, whatever the result, after this class has handled its own
        // codes.
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void openClipImageActivity(String path) {
        // 启动剪切类
        Intent intent = new Intent(this, ClipImageActivity.class);
        // The source image path goes to the cropper under the "image" key. Its result comes back
        // as REQ_PORTRAIT_CLIP.
        intent.putExtra("image", path);
        startActivityForResult(intent, REQ_PORTRAIT_CLIP);
    }

    /**
     * 初始化PopupWindow
     */
    private void initPortraitPop() {
        //获取布局文件的View
        View view = LayoutInflater.from(this).inflate(R.layout.pop_portrait_query, null);
        // 创建PopupWindow对象，其中：
        // 第一个参数是用于PopupWindow中的View，第二个参数是PopupWindow的宽度，
        // 第三个参数是PopupWindow的高度
        popLogo = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置PopupWindow的背景
        popLogo.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popLogo.setAnimationStyle(R.anim.down_in);
        // 控制控件的操作
        TextView pop_portrait_album = (TextView) view.findViewById(R.id.pop_portrait_album);
        TextView pop_portrait_takephoto = (TextView) view.findViewById(R.id.pop_portrait_takephoto);
        LinearLayout pop_portrait_cancel = (LinearLayout) view.findViewById(R.id.pop_portrait_cancel);
        // 设置PopupWindow能否获得焦点
        popLogo.setFocusable(true);
        // 设置PopupWindow外部区域是否可触摸
        popLogo.setOutsideTouchable(true);
        // 刷新状态
        popLogo.update();
        // Like the category popup, this dims the window now and relies on the dismiss listener
        // below to undim it.
        backgroundAlpha(0.5f);
        pop_portrait_album.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The album opens first and the popup is dismissed afterwards, which also undims
                // the window through the dismiss listener.
                openPhoneAlbum();
                popLogo.dismiss();
            }
        });
        pop_portrait_takephoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCapture();
                popLogo.dismiss();
            }
        });
        pop_portrait_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popLogo.dismiss();
            }
        });

        popLogo.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                //弹出PopupWindow取消就消除背景的暗黑色
                backgroundAlpha(1f);
            }
        });
    }

    /**
     * 打开系统相册
     */
    private void openPhoneAlbum() {
        try {
            // ACTION_PICK over the external images collection lets the user choose one stored
            // picture. The result arrives as REQ_PORTRAIT_ALBUM.
            Intent openAlbumIntent = new Intent(Intent.ACTION_PICK, null);
            openAlbumIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            startActivityForResult(openAlbumIntent, REQ_PORTRAIT_ALBUM);
        } catch (ActivityNotFoundException e) {
            // If no app can handle the pick, the stack trace is printed and the user sees nothing.
            e.printStackTrace();
        }
    }

    /**
     * 打开系统相机
     */
    private void openCapture() {
        Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // This is the same fixed file that onActivityResult reads for REQ_PORTRAIT_TAKE, so a new
        // photo replaces any earlier one.
        File imageFile = new File(Environment.getExternalStorageDirectory(), "clip_temp.jpg");
        // From Android 7 on, a file address handed to another app is refused; the camera gets a content address for the file.
        Uri imageFileUri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? FileProvider.getUriForFile(this, "com.tallarel.user.fileprovider", imageFile) : Uri.fromFile(imageFile);
        // EXTRA_OUTPUT tells the camera to write the full image to this address rather than return
        // a thumbnail.
        openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageFileUri);
        startActivityForResult(openCameraIntent, REQ_PORTRAIT_TAKE);
    }

    /**
     * A "file" URI already holds the path. Any other scheme is resolved through the content
     * resolver. A FileNotFoundException from that lookup makes the method return null.
     */
    public String getFilePath(Uri uri) {
        try {
            if (uri.getScheme().equals("file")) {
                return uri.getPath();
            } else {
                return getFilePathByUri(uri);
            }
        } catch (FileNotFoundException e) {

        }
        return null;
    }

    private String getFilePathByUri(Uri uri) throws FileNotFoundException {
        // The query asks for the DATA column of the picked row, which holds the image's file path
        // on storage.
        Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        cursor.moveToFirst();
        // The query asks for the file path column alone, and that column is read.
        String imgPath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)); // 图片文件路径
        cursor.close();
        return imgPath;
    }

    /**
     * 设置添加屏幕的背景透明度
     *
     * @param bgAlpha
     */
    public void backgroundAlpha(float bgAlpha) {
        // The alpha of the whole activity window is changed: 0.5f dims it behind a popup and 1f
        // restores full opacity.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        getWindow().setAttributes(lp);

    }

}
