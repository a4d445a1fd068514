/*
 * Edits the user's nickname, starting from the "nickname" extra of the launching intent. Saving
 * posts the uid from preferences, the text as typed and the stored token to the change_name
 * endpoint, with WHAT_NICKNAME_SAVE as the request code. The handler sends the reply to
 * nicknameSaveResponse. On a "success" status, it returns the new name to the caller with
 * RESULT_OK and finishes; otherwise the screen stays open.
 */
package com.tallarel.user.person.setting;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tallarel.user.R;
import com.tallarel.user.main.MyContext;
import com.tallarel.user.okhttp.OkHttpManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NickEditActivity extends Activity {
    private static final String TAG = NickEditActivity.class.getSimpleName();
    /**
     * Public request code that the handler matches to route the save reply.
     */
    public static final int WHAT_NICKNAME_SAVE = 0;

    private LinearLayout nickname_back;
    private TextView nickname_save; //保存按钮
    private EditText nickname_input; //用户名输入

    /**
     * Read from preferences in initData and sent as uid with every save.
     */
    private String user_id;
    private SharedPreferences sharedPreferences = MyContext.getInstance().getSharedPreferences();
    /**
     * Stored in onCreate before initData runs, because initData reads the nickname extra from it.
     */
    private Intent intent;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nickname_edit);

        intent = getIntent();

        initView();
        initData();
        initListener();
    }

    /**
     * 初始化界面
     */
    private void initView() {
        nickname_back = findViewById(R.id.nickname_back);
        nickname_save = findViewById(R.id.nickname_save);
        nickname_input = findViewById(R.id.nickname_input);
    }

    private void initData() {
        user_id = sharedPreferences.getString("userid", "");
        if (intent != null) {
            // A missing extra gives null, which leaves the field empty.
            nickname_input.setText(intent.getStringExtra("nickname"));
        }
    }

    /**
     * 设置监听
     */
    private void initListener() {
        nickname_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        nickname_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a completely empty field blocks the save; the text is not trimmed, so a
                // name of spaces is still sent as typed.
                if (!nickname_input.getText().toString().equals("")) {
                    Map<String, String> mp = new HashMap<>();
                    mp.put("uid", user_id);
                    mp.put("username", nickname_input.getText().toString());
                    mp.put("token", sharedPreferences.getString("user_token", ""));
                    OkHttpManager.getInstance().postAsyn("https://app.example/appapi/person/change_name", mp, handler, WHAT_NICKNAME_SAVE);
                }
            }
        });
    }

    /**
     * Created with the activity on the main thread, so nicknameSaveResponse can read the input and
     * finish the activity.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case WHAT_NICKNAME_SAVE:
                    nicknameSaveResponse(msg.obj.toString());
                    break;
            }
        }
    };

    /**
     * 昵称修改返回
     */
    private void nicknameSaveResponse(String json) {
        if (!json.equals("")) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                if (jsonObject.getString("status").equals("success")) {

                    // The result carries the name read from the input when the reply arrives, not
                    // when the request was sent.
                    Intent resInt = new Intent(NickEditActivity.this, SettingActivity.class);
                    resInt.putExtra("nickname", nickname_input.getText().toString());
                    setResult(RESULT_OK, resInt);

                    finish();
                } else if (jsonObject.getString("status").equals("fail")) {
                    Log.e(TAG, jsonObject.getString("data"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Log.e(TAG, "返回内容为空");
        }
    }
}
