/*
 * Collects a brand settle application: a logo, brand name, place of origin, category, and the
 * applicant's name, ID number, phone, email and QQ. After validation these are posted as a
 * multipart form together with the logo file, and the screen closes on success. For the logo, a
 * bottom popup offers the album or the camera; either result goes through onActivityResult to
 * ClipImageActivity, and the cropped file path it returns is stored and shown. The category comes
 * from a fixed list in a centered popup whose chosen index is copied into the type text on
 * confirm. Both popups dim the window with backgroundAlpha and restore it when they are dismissed.
 */
package com.tallarel.user.person.band;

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
import com.tallarel.user.util.clipimg.ClipImageActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SettledRequestActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = SettledRequestActivity.class.getSimpleName();

    /**
     * what code that handler uses to route the submit reply to infoSubmitResponse.
     */
    private static final int WHAT_INFO_SUBMIT = 0x01;

    /**
     * Request codes that onActivityResult switches on: album and camera results go on to cropping,
     * and the crop result sets the logo.
     */
    private static final int REQ_PORTRAIT_ALBUM = 0x00;                                         // 标识：选择照片
    private static final int REQ_PORTRAIT_TAKE = 0x01;                                          // 标识：照相
    private static final int REQ_PORTRAIT_CLIP = 0x02;                                          // 标识：图片裁剪

    private SharedPreferences sharedPreferences = MyContext.getInstance().getSharedPreferences();
    private PopupWindow popBandType;
    private PopupWindow popBandLogo;

    private LinearLayout settled_back;
    private TextView settled_submit;
    private FrameLayout settled_logo_layout;
    private ImageView settled_band_logo;
    private EditText settled_band_name;
    private EditText settled_band_address;
    private FrameLayout settled_band_type_layout;
    private TextView settled_band_type;
    private EditText settled_subject_name;
    private EditText settled_subject_id;
    private EditText settled_subject_phone;
    private EditText settled_subject_mail;
    private EditText settled_subject_qq;

    /**
     * Rebuilt by queryTypeSelectList every time the category popup opens.
     */
    private List<ItemBandType> mTypeList = new ArrayList<>();                                   // 品牌分类集合
    /**
     * -1 means no category was picked. It is not reset when the popup is rebuilt, so pressing
     * confirm without tapping applies the earlier index to the same fixed list again.
     */
    private int mSelectedPosition = -1;

    private String user_id;
    /**
     * Set only by a crop result; until then it is null when sent as pic1.
     */
    private String logo_path;                                                                   // 品牌Logo文件路径

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settled_request);

        initView();
        initData();
        initListener();
    }

    private void initView() {
        settled_back = (LinearLayout) findViewById(R.id.settled_back);
        settled_submit = (TextView) findViewById(R.id.settled_submit);
        settled_logo_layout = (FrameLayout) findViewById(R.id.settled_logo_layout);
        settled_band_logo = (ImageView) findViewById(R.id.settled_band_logo);
        settled_band_name = (EditText) findViewById(R.id.settled_band_name);
        settled_band_address = (EditText) findViewById(R.id.settled_band_address);
        settled_band_type_layout = (FrameLayout) findViewById(R.id.settled_band_type_layout);
        settled_band_type = (TextView) findViewById(R.id.settled_band_type);
        settled_subject_name = (EditText) findViewById(R.id.settled_subject_name);
        settled_subject_id = (EditText) findViewById(R.id.settled_subject_id);
        settled_subject_phone = (EditText) findViewById(R.id.settled_subject_phone);
        settled_subject_mail = (EditText) findViewById(R.id.settled_subject_mail);
        settled_subject_qq = (EditText) findViewById(R.id.settled_subject_qq);
    }

    private void initData() {
        // Defaults to an empty string when no user id is stored; it is sent as uid.
        user_id = sharedPreferences.getString("userid", "");
    }

    /**
     * The activity itself handles these clicks and dispatches them by view id in onClick.
     */
    private void initListener() {
        settled_back.setOnClickListener(this);
        settled_submit.setOnClickListener(this);
        settled_logo_layout.setOnClickListener(this);
        settled_band_type_layout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.settled_back:
                finish();
                break;
            case R.id.settled_submit:
                // The form is built only after every check in isInputCorrect passes; the token is
                // read from preferences and defaults to an empty string.
                if (isInputCorrect()){                                                          // 输入正确提交入驻申请信息
                    Map<String, String> strmp = new HashMap<>();
                    strmp.put("uid", user_id);
                    strmp.put("token", sharedPreferences.getString("user_token", ""));
                    strmp.put("brand_name", settled_band_name.getText().toString());           // 品牌名称
                    strmp.put("address", settled_band_address.getText().toString());           // 品牌诞生地
                    strmp.put("type", settled_band_type.getText().toString());                 // 品牌所属分类
                    strmp.put("username", settled_subject_name.getText().toString());          // 经营主体姓名
                    strmp.put("contact_num", settled_subject_phone.getText().toString());      // 联系号码
                    strmp.put("ID_number", settled_subject_id.getText().toString());           // 身份证号
                    strmp.put("email", settled_subject_mail.getText().toString());             // 电子邮箱
                    strmp.put("qq", settled_subject_qq.getText().toString());                  // QQ

                    // File parts are kept separate from text fields; the logo path travels under
                    // the key pic1.
                    Map<String, String> objmp = new HashMap<>();
                    objmp.put("pic1",logo_path);
                    OkHttpManager.getInstance().postMulti("https://app.brand-service.example/appapi/brand/do_add_brand", strmp, objmp, handler, WHAT_INFO_SUBMIT);
                }
                break;
            case R.id.settled_logo_layout:
                // The popup is rebuilt on each click, which also dims the window, and is then
                // shown at the bottom.
                initPortraitPop();
                popBandLogo.showAtLocation(v, Gravity.BOTTOM,0,0);
                break;
            case R.id.settled_band_type_layout:
                // The popup is rebuilt with a fresh list on each click, then shown centered.
                initTypeSelectPop();
                popBandType.showAtLocation(v, Gravity.CENTER,0,0);
                break;
        }
    }

    /**
     * Bound to the looper of the thread that constructs the activity, so the Toasts and finish in
     * infoSubmitResponse run there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case WHAT_INFO_SUBMIT:
                    infoSubmitResponse(msg.obj.toString());
                    break;
            }
        }
    };

    private void infoSubmitResponse(String response) {
        // On success the screen closes, and BandSettledActivity's onResume then queries the status
        // again. An empty reply or a JSON error only logs and keeps the form open.
        if (!response.equals("")){
            try {
                JSONObject object = new JSONObject(response);
                if (object.getString("status").equals("success")){
                    Toast.makeText(this, "品牌入驻申请提交成功", Toast.LENGTH_SHORT).show();
                    finish();
                }else if (object.getString("status").equals("fail")){
                    Log.e(TAG, object.getString("data"));
                    Toast.makeText(this, "提交失败", Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else {
            Log.e(TAG, "返回内容为空");
        }
    }

    private void initTypeSelectPop() {
        // Inflated with no parent, so the popup supplies the size through WRAP_CONTENT below.
        View convertView = LayoutInflater.from(this).inflate(R.layout.pop_band_type, null);

        final ListView pop_type_list  = (ListView) convertView.findViewById(R.id.pop_type_list);
        // Refills the list with every item unselected, before the adapter is given it.
        queryTypeSelectList();                                                                  // 1.加载品牌分类列表
        final TypeListAdapter mTypeAdapter = new TypeListAdapter(this, mTypeList);              // 2.创建并设置列表适配器
        pop_type_list.setAdapter(mTypeAdapter);

        TextView mSelectCancel = (TextView) convertView.findViewById(R.id.pop_type_cancel);
        TextView mSelectSure = (TextView) convertView.findViewById(R.id.pop_type_sure);

        // Focusable, so the popup takes touches; a background drawable is set so that outside
        // touches can dismiss it.
        popBandType = new PopupWindow(convertView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        popBandType.setOutsideTouchable(true);
        popBandType.setBackgroundDrawable(new PaintDrawable());
        // Dims the activity while the popup is open; the dismiss listener sets it back to fully
        // opaque.
        backgroundAlpha(0.5f);
        popBandType.setOnDismissListener(new PopupWindow.OnDismissListener() {
            //在dismiss中恢复透明度
            public void onDismiss() {
                backgroundAlpha(1f);
            }
        });

        // 3.分类列表选择监听
        pop_type_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Keeps a single selection: tapping position 2 marks item 2 selected, clears all
                // the others and stores 2 in mSelectedPosition, then the adapter redraws.
                for (int i = 0; i < mTypeList.size(); i++) {
                    if (i == position){
                        mTypeList.get(i).setIsSelect(true);
                        mSelectedPosition = position;
                    } else {
                        mTypeList.get(i).setIsSelect(false);
                    }
                }
                mTypeAdapter.notifyDataSetChanged();
            }
        });

        // 4.按钮监听
        mSelectCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popBandType.dismiss();
            }
        });
        mSelectSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a pick, confirm just closes the popup and leaves the type text as it
                // was.
                if (mSelectedPosition != -1){
                    settled_band_type.setText(mTypeList.get(mSelectedPosition).getType());
                }
                popBandType.dismiss();
            }
        });
    }

    /**
     * The categories are fixed in code; each starts unselected and is shown in this order.
     */
    private void queryTypeSelectList() {
        mTypeList.clear();
        mTypeList.add(new ItemBandType("家电业品牌", false));
        mTypeList.add(new ItemBandType("食用饮料业品牌", false));
        mTypeList.add(new ItemBandType("日用化工业品牌", false));
        mTypeList.add(new ItemBandType("汽车机械业品牌", false));
        mTypeList.add(new ItemBandType("商业品牌", false));
        mTypeList.add(new ItemBandType("服务业品牌", false));
        mTypeList.add(new ItemBandType("网络信息业品牌", false));
        mTypeList.add(new ItemBandType("其他品牌", false));
    }

    /**
     * Checks the fields in order and shows only the first problem found. An ID number must be
     * exactly 18 characters and a phone number exactly 11, so 17 or 12 characters fail. An email
     * only needs to contain "@" and "." anywhere, so "a.b@c" passes. QQ only has to be non-empty,
     * and the logo is not checked.
     */
    private boolean isInputCorrect() {

        boolean isOK = false;

        if (settled_band_name.getText().toString().equals("")){
            Toast.makeText(SettledRequestActivity.this, "品牌名称不能为空", Toast.LENGTH_SHORT).show();
        }else if (settled_band_address.getText().toString().equals("")){
            Toast.makeText(SettledRequestActivity.this, "请输入品牌诞生地", Toast.LENGTH_SHORT).show();
        }else if (settled_band_type.getText().toString().equals("")){
            Toast.makeText(SettledRequestActivity.this, "请选择品牌所属分类", Toast.LENGTH_SHORT).show();
        }else if (settled_subject_name.getText().toString().equals("")){
            Toast.makeText(SettledRequestActivity.this, "您的姓名不能为空", Toast.LENGTH_SHORT).show();
        }else if (settled_subject_id.getText().toString().equals("")){
            Toast.makeText(SettledRequestActivity.this, "请输入您的身份证号", Toast.LENGTH_SHORT).show();
        }else if (settled_subject_id.getText().toString().length() != 18){
            Toast.makeText(SettledRequestActivity.this, "身份证号输入有误", Toast.LENGTH_SHORT).show();
        }else if (settled_subject_phone.getText().toString().equals("")){
            Toast.makeText(SettledRequestActivity.this, "手机号不能为空", Toast.LENGTH_SHORT).show();
        }else if (settled_subject_phone.getText().toString().length() != 11){
            Toast.makeText(SettledRequestActivity.this, "手机号输入有误", Toast.LENGTH_SHORT).show();
        }else if (settled_subject_mail.getText().toString().equals("")){
            Toast.makeText(SettledRequestActivity.this, "请输入您的电子邮箱", Toast.LENGTH_SHORT).show();
        }else if (!settled_subject_mail.getText().toString().contains("@") ||
                !settled_subject_mail.getText().toString().contains(".")){
            Toast.makeText(SettledRequestActivity.this, "电子邮箱输入有误", Toast.LENGTH_SHORT).show();
        }else if (settled_subject_qq.getText().toString().equals("")){
            Toast.makeText(SettledRequestActivity.this, "请输入您的QQ", Toast.LENGTH_SHORT).show();
        }else {
            isOK = true;
        }

        return isOK;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored and the logo stays as it was.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQ_PORTRAIT_ALBUM:
                    // The album result is a URI, turned into a file path before cropping.
                    openClipImageActivity(getFilePath(data.getData()));
                    break;
                case REQ_PORTRAIT_TAKE:
                    // The camera wrote to the fixed file that openCapture passed, so that same
                    // path is handed to cropping.
                    openClipImageActivity(Environment.getExternalStorageDirectory() + "/clip_temp.jpg");
                    break;
                case REQ_PORTRAIT_CLIP:
                    // The crop screen returns the path of the cropped file in the extra
                    // "crop_image"; it is decoded and shown, and kept for the submit.
                    logo_path = data.getStringExtra("crop_image");
                    Log.e(TAG, "Ok>>>PortraitPath>>" + logo_path);
                    Bitmap photo = BitmapFactory.decodeFile(logo_path);
                    settled_band_logo.setImageBitmap(photo);
                    break;
            }
        }
        // The super call runs for every result, whether or not it was handled above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void openClipImageActivity(String path) {
        Intent intent = new Intent(this, ClipImageActivity.class);
        intent.putExtra("image", path);
        // The crop result comes back with REQ_PORTRAIT_CLIP.
        startActivityForResult(intent, REQ_PORTRAIT_CLIP);
    }

    /**
     * Builds a new full-width bottom popup on each call, replacing the previous popBandLogo.
     */
    private void initPortraitPop() {
        // 1. 声明相机popupwindow的布局
        View view = LayoutInflater.from(this).inflate(
                R.layout.pop_portrait_query, null);
        // 2. 声明popupwindow，设置其宽高
        popBandLogo = new PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // 3. 设置透明背景
        popBandLogo.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // 4. 设置动画
        popBandLogo.setAnimationStyle(R.anim.down_in);

        // 5. 找到view中动态元素
        TextView pop_portrait_album = (TextView) view.findViewById(R.id.pop_portrait_album);// 从相册中选取照片
        TextView pop_portrait_takephoto = (TextView) view.findViewById(R.id.pop_portrait_takephoto);// 现场拍照
        LinearLayout pop_portrait_cancel = (LinearLayout) view.findViewById(R.id.pop_portrait_cancel);// 取消

        // 6. 设置popupwindow的焦点，可获得点击事件
        popBandLogo.setFocusable(true);
        //点击外面的控件也可以使得PopUp Window消失
        popBandLogo.setOutsideTouchable(true);
        // Applies the focus and outside-touch settings, then dims the window until the dismiss
        // listener restores it.
        popBandLogo.update();
        backgroundAlpha(0.5f);

        pop_portrait_album.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {                                                       // 跳转至相册
                openPhoneAlbum();
                // Dismissing after launching the picker fires the dismiss listener, which restores
                // the window alpha.
                popBandLogo.dismiss();
            }
        });
        pop_portrait_takephoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {                                                       // 跳转至相机
                openCapture();
                popBandLogo.dismiss();
            }
        });
        pop_portrait_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popBandLogo.dismiss();
            }
        });
        popBandLogo.setOnDismissListener(new PopupWindow.OnDismissListener() {
            //在dismiss中恢复透明度
            public void onDismiss() {
                backgroundAlpha(1f);
            }
        });
    }

    private void openPhoneAlbum() {
        try {
            // If no app can handle the pick, the exception is only logged and nothing opens.
            Intent intent = new Intent(Intent.ACTION_PICK, null);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            startActivityForResult(intent, REQ_PORTRAIT_ALBUM);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void openCapture() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The same file name is used on every capture, so each photo overwrites the last one.
        File file = new File(Environment.getExternalStorageDirectory(), "clip_temp.jpg");
        // From Android 7 on, a file address handed to another app is refused; the camera gets a content address for the file.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? FileProvider.getUriForFile(this, "com.tallarel.user.fileprovider", file) : Uri.fromFile(file));
        startActivityForResult(intent, REQ_PORTRAIT_TAKE);
    }

    public String getFilePath(Uri uri) {
        String path = null;
        try {
            // A file URI already holds the path; any other scheme is looked up through the content
            // resolver. If that lookup throws FileNotFoundException, null is returned.
            path = uri.getScheme().equals("file") ? uri.getPath() : getFilePathByUri(uri);
        } catch (FileNotFoundException e) {
        }
        return path;
    }

    private String getFilePathByUri(Uri uri) throws FileNotFoundException {
        String pathuri = null;
        // This takes the file path column of the first row of the query result as the path.
        Cursor cursor = this.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        cursor.moveToFirst();
        // The path comes from the DATA column of the first row, and the cursor is closed before
        // returning.
        pathuri = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
        cursor.close();
        return pathuri;
    }

    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // 0.5 dims the window behind an open popup, and 1 restores it.
        lp.alpha = bgAlpha; //0.0-1.0
        getWindow().setAttributes(lp);
    }
}
