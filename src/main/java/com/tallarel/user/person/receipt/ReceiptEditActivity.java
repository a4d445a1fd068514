/*
 * Edits one saved receipt address, which arrives as a serialized ItemReceiptAddress extra; the
 * user can change its fields, its default flag and its province/city/district, then save it or
 * delete it on the server. Province, city and district are kept in mProvince, mCity and mDistrict
 * rather than read back from the display field. They are filled from the extra and replaced by
 * onActivityResult when AddMagAty returns. Save validates the inputs and posts them through
 * OkHttpManager, and delete sends a GET with the id and credentials. Both replies come back
 * through the handler by message code, and a success reply closes the screen.
 */
package com.tallarel.user.person.receipt;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tallarel.user.R;
import com.tallarel.user.main.MyContext;
import com.tallarel.user.okhttp.OkHttpManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ReceiptEditActivity extends Activity {

    public static final String KEY_RECEIPT_ADDRESS = "receipt";
    /**
     * Tag values kept on rec_edit_default_set; the toggle reads the tag to learn the current
     * state, so the tag, the image and mDefaultStatus must always change together.
     */
    public static final String DEFAULT_UNSELECTED = "unselect";
    public static final String DEFAULT_SELECTED = "select";

    private static final String TAG = ReceiptEditActivity.class.getSimpleName();
    /**
     * Request code for the region picker; onActivityResult acts only on results that carry it.
     */
    private static final int REQ_RECEIVE_PCD = 1;
    /**
     * Message codes echoed back in msg.what; handleMessage uses them to choose between the save
     * and delete parsers.
     */
    public static final int WHAT_RECEIPT_SAVE = 0;
    public static final int WHAT_RECEIPT_DELETE = 2;

    private LinearLayout rec_edit_back;
    private TextView rec_edit_save;
    private EditText rec_edit_subject_input;
    private EditText rec_edit_phone_input;
    private EditText rec_edit_code_input;
    private EditText rec_edit_pcd_input;
    private EditText rec_edit_address_input;
    private ImageView rec_edit_default_set;
    private Button rec_edit_delete_btn;

    private String user_id, user_token, receipt_id;
    /**
     * mDefaultStatus uses the server's encoding, "1" for default and "2" for not default; it
     * starts at "2" and follows the toggle.
     */
    private String mProvince, mCity, mDistrict, mDefaultStatus="2";
    private SharedPreferences sharedPreferences = MyContext.getInstance().getSharedPreferences();
    private Intent intent;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case WHAT_RECEIPT_SAVE:
                    receiptSaveResponse(msg.obj.toString());
                    break;

                case WHAT_RECEIPT_DELETE:
                    receiptDeleteResponse(msg.obj.toString());
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_receipt_edit);

        intent = getIntent();

        initView();
        initData();
        initListener();
    }

    private void initView() {
        rec_edit_back = (LinearLayout) findViewById(R.id.rec_edit_back);
        rec_edit_save = (TextView) findViewById(R.id.rec_edit_save);
        rec_edit_subject_input = (EditText) findViewById(R.id.rec_edit_subject_input);
        rec_edit_phone_input = (EditText) findViewById(R.id.rec_edit_phone_input);
        rec_edit_code_input = (EditText) findViewById(R.id.rec_edit_code_input);
        rec_edit_pcd_input = (EditText) findViewById(R.id.rec_edit_pcd_input);
        rec_edit_address_input = (EditText) findViewById(R.id.rec_edit_address_input);
        rec_edit_default_set = (ImageView) findViewById(R.id.rec_edit_default_set);
        rec_edit_delete_btn = (Button) findViewById(R.id.rec_edit_delete_btn);
    }

    private void initData() {
        user_id = sharedPreferences.getString("userid", "");
        user_token = sharedPreferences.getString("user_token", "");

        // Baseline state, replaced below when an intent is present.
        rec_edit_default_set.setTag(DEFAULT_UNSELECTED);
        rec_edit_default_set.setBackgroundResource(R.drawable.status_unselected);

        if(intent!=null){
            // The caller must supply this extra, as ReceiptAddressActivity does; only the intent
            // is null-checked, and the next line dereferences the result.
            ItemReceiptAddress receipt = (ItemReceiptAddress) intent.getSerializableExtra(KEY_RECEIPT_ADDRESS);
            receipt_id = receipt.getId();
            rec_edit_subject_input.setText(receipt.getSubject());
            rec_edit_phone_input.setText(receipt.getPhone());
            rec_edit_code_input.setText(receipt.getPostCode());
            mProvince = receipt.getProvince();
            mCity = receipt.getCity();
            mDistrict = receipt.getDistrict();
            // Display form only, e.g. "P / C / D"; the save request uses the separate fields, not
            // this text.
            rec_edit_pcd_input.setText(mProvince + " / " + mCity + " / " + mDistrict);
            rec_edit_address_input.setText(receipt.getDetailAddress());
            if(receipt.isDefault()){
                rec_edit_default_set.setTag(DEFAULT_SELECTED);
                rec_edit_default_set.setImageResource(R.drawable.status_selected);
                mDefaultStatus = "1";
            }else{
                rec_edit_default_set.setTag(DEFAULT_UNSELECTED);
                rec_edit_default_set.setImageResource(R.drawable.status_unselected);
                mDefaultStatus = "2";
            }
        }
    }

    private void initListener() {
        rec_edit_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReceiptEditActivity.this.finish();
            }
        });

        rec_edit_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is sent unless every check passes; isInputCorrect shows the toast for
                // the first failure.
                if(isInputCorrect()){
                    Map<String,String> mp = new HashMap<>();
                    mp.put("user_id",user_id);
                    mp.put("token",user_token);
                    mp.put("id",receipt_id);
                    // Rebuilds the province&city&district&detail string that
                    // ReceiptAddressActivity splits on '&', so a part containing '&' would shift
                    // the fields when the list is next parsed.
                    mp.put("address",mProvince + "&" + mCity + "&" + mDistrict +"&" + rec_edit_address_input.getText().toString());
                    mp.put("name",rec_edit_subject_input.getText().toString());
                    mp.put("phone",rec_edit_phone_input.getText().toString());
                    // Sends the toggle's current value, so saving can also set or clear the
                    // default flag.
                    mp.put("status",mDefaultStatus);
                    OkHttpManager.getInstance().postAsyn("https://api.shop.example/appapi/address/change_address",mp,handler,WHAT_RECEIPT_SAVE);
                }
            }
        });

        rec_edit_pcd_input.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens AddMagAty with type receipt_edit; the chosen region comes back in
                // onActivityResult under REQ_RECEIVE_PCD.
                Intent editInt = new Intent(ReceiptEditActivity.this,AddMagAty.class);
                editInt.putExtra("type","receipt_edit");
                startActivityForResult(editInt,REQ_RECEIVE_PCD);
            }
        });

        rec_edit_default_set.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips between the two states, updating the tag, the image and mDefaultStatus
                // together so that they stay in agreement.
                if (rec_edit_default_set.getTag().equals(DEFAULT_UNSELECTED)) {
                    rec_edit_default_set.setTag(DEFAULT_SELECTED);
                    rec_edit_default_set.setImageResource(R.drawable.status_selected);
                    mDefaultStatus = "1";
                } else {
                    rec_edit_default_set.setTag(DEFAULT_UNSELECTED);
                    rec_edit_default_set.setImageResource(R.drawable.status_unselected);
                    mDefaultStatus = "2";
                }
            }
        });

        rec_edit_delete_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The id, the user id as uid and the token are all sent as query parameters; the
                // reply is handled under WHAT_RECEIPT_DELETE.
                OkHttpManager.getInstance().getAsyn("https://api.shop.example/appapi/address/delete_address?id=" +
                        receipt_id + "&uid=" + user_id + "&token=" + user_token, handler, WHAT_RECEIPT_DELETE);
            }
        });
    }

    private void receiptSaveResponse(String response) {
        // An empty body is only logged, and the screen stays open.
        if (!response.equals("")) {
            try {
                JSONObject object = new JSONObject(response);
                if (object.getString("status").equals("success")) {
                    Toast.makeText(this,"修改成功",Toast.LENGTH_SHORT).show();
                    // Finishing returns to the caller; ReceiptAddressActivity reloads its list in
                    // onResume, so the edit shows up there.
                    ReceiptEditActivity.this.finish();
                } else if (object.getString("status").equals("fail")) {
                    Log.e(TAG,object.getString("data"));
                    Toast.makeText(this,"修改失败",Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {//APP服务器故障处理
            Log.e(TAG, "返回内容为空");
        }
    }

    private void receiptDeleteResponse(String response) {
        if (!response.equals("")) {
            try {
                JSONObject object = new JSONObject(response);
                if (object.getString("status").equals("success")) {
                    Toast.makeText(this,"删除成功",Toast.LENGTH_SHORT).show();
                    // As after a save, closing lets the list screen reload and drop the deleted
                    // entry.
                    ReceiptEditActivity.this.finish();
                } else if (object.getString("status").equals("fail")) {
                    Log.e(TAG,object.getString("data"));
                    Toast.makeText(this,"删除失败",Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {//APP服务器故障处理
            Log.e(TAG, "返回内容为空");
        }
    }

    /**
     * Checks the fields in a fixed order and shows a toast only for the first problem. The phone
     * must be exactly 11 characters: ten digits fails, as would eleven characters of any kind,
     * since only the length is checked.
     */
    private boolean isInputCorrect(){
        boolean valid = false;
        if (rec_edit_subject_input.getText().toString().equals("")) {
            Toast.makeText(this, "收货人不能为空", Toast.LENGTH_SHORT).show();
        }else if(rec_edit_phone_input.getText().toString().equals("")){
            Toast.makeText(this, "手机号不能为空", Toast.LENGTH_SHORT).show();
        }else if(rec_edit_phone_input.getText().toString().length() != 11){
            Toast.makeText(this, "手机号输入错误", Toast.LENGTH_SHORT).show();
        }else if(rec_edit_pcd_input.getText().toString().equals("")){
            Toast.makeText(this, "请选择省/市/区", Toast.LENGTH_SHORT).show();
        }else if(rec_edit_address_input.getText().toString().equals("")){
            Toast.makeText(this, "收货地址不能为空", Toast.LENGTH_SHORT).show();
        }else{
            valid = true;
        }
        return valid;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both codes must match. data is then read without a null check, so the picker must return
        // an intent carrying province, city and district extras.
        if(resultCode == Activity.RESULT_OK && requestCode == REQ_RECEIVE_PCD){
            mProvince = data.getStringExtra("province");
            mCity = data.getStringExtra("city");
            mDistrict = data.getStringExtra("district");
            rec_edit_pcd_input.setText(mProvince + " / " + mCity + " / " + mDistrict);
        }
        // Called on every path, so results for other request codes still reach the base class.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
