/*
 * Collects a new bank card's bank, branch, account number, holder name and phone, checks them
 * locally, and posts them with the saved user id and token to the add_card endpoint. The reply
 * comes back through the handler under WHAT_CREDIT_ADD and is parsed on the main thread. On
 * success, the first card ever added is remembered in preferences under number and the screen
 * closes.
 */
package com.tallarel.user.person.setting;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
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

/**
 * 添加银行卡信息
 */

public class CreditAddActivity extends Activity {

	/**
	 * 00 is an octal literal equal to 0; handleMessage matches replies on this value, so it must
	 * equal the code passed to postAsyn.
	 */
	public static final int WHAT_CREDIT_ADD = 00;//添加银行卡

	private static final String TAG = CreditAddActivity.class.getSimpleName();

	/**
	 * A field initializer, so the preferences are fetched when the activity is constructed, before
	 * onCreate runs; the keys userid, user_token and number are used here.
	 */
	private SharedPreferences sharedPreferences =MyContext.getInstance().getSharedPreferences();//创建偏好
	private LinearLayout credit_back;// 返回
	private TextView credit_save_btn;//保存

	private EditText credit_bank_input; // 开户银行
	private EditText credit_subbranch_input;// 开户支行
	private EditText credit_number_input; // 收款账户
	private EditText credit_subject_input;// 户主姓名
	private EditText credit_phone_input; // 手机号码

	private String user_id; // 用户id


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_credit_add);
		// Views must be bound before initListener attaches click handlers to them.
		initView(); //初始化
		initData();	//初始化数据
		initListener(); //初始化监听
	}

	/**
	 * 初始化
	 */
	private void initView() {
		credit_back = (LinearLayout) findViewById(R.id.credit_back);
		credit_save_btn = (TextView) findViewById(R.id.credit_save_btn);

		credit_bank_input = (EditText) findViewById(R.id.credit_bank_input);
		credit_subbranch_input = (EditText) findViewById(R.id.credit_subbranch_input);
		credit_number_input = (EditText) findViewById(R.id.credit_number_input);
		credit_subject_input = (EditText) findViewById(R.id.credit_subject_input);
		credit_phone_input = (EditText) findViewById(R.id.credit_phone_input);
	}
	/**
	 * 初始化数据
	 */
	private void initData() {
		// Defaults to an empty string when no user id has been saved, and that value is sent
		// unchanged as uid.
		user_id = sharedPreferences.getString("userid", "");
	}
	/**
	 * 注册监听
	 */
	private void initListener() {
		
		credit_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {//back键，销毁此活动
				finish();
			}
		});
		credit_save_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {//保存
				// isInputEmpty shows its own toast, so a rejected form just skips the request.
				if(!isInputEmpty()){
					Map<String,String> mp=new HashMap<String,String>();
					mp.put("uid",user_id);
					mp.put("card_no",credit_number_input.getText().toString());
					mp.put("card_bank",credit_bank_input.getText().toString());
					mp.put("card_address",credit_subbranch_input.getText().toString());
					mp.put("card_name",credit_subject_input.getText().toString());
					mp.put("phone",credit_phone_input.getText().toString());
					// The token is read at click time rather than cached, so a token saved after
					// onCreate is still the one sent.
					mp.put("token",sharedPreferences.getString("user_token",""));
					OkHttpManager.getInstance().postAsyn(
						"https://app.shop.example/appapi/card/add_card", mp,handler,WHAT_CREDIT_ADD);
				}
			}
		});
	}
	//消息机制
	private Handler handler = new Handler()
	{
		// The Handler is created with the activity on the main thread, so handleMessage runs there
		// and may touch views; msg.obj is taken as the response text.
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch (msg.what)
			{
				case WHAT_CREDIT_ADD: //银行卡的添加
					creditAddResponse(msg.obj.toString());
					break;
				default:
					break;
			}
		}
	};
	//解析银行卡的添加信息
	private void creditAddResponse(String response) {
		// An empty body is only logged; a status other than success or fail, or a JSON parse
		// error, leaves the screen open with no toast.
		if (!response.equals("")) {
			try {
				JSONObject creditObject = new JSONObject(response);
				if(creditObject.getString("status").equals("success")){
					// Only the first card added is stored under number; later additions leave an
					// existing value alone.
					if(sharedPreferences.getString("number","").equals("")){
						String number =credit_number_input.getText().toString();
						sharedPreferences.edit().putString("number", number).commit();
					}
					Toast.makeText(CreditAddActivity.this, "银行卡添加成功", Toast.LENGTH_SHORT).show();
					// Hides the soft keyboard from the focused view's window before the activity
					// closes.
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					if (imm.isActive()) {
						imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
					}
					finish();
				}else if(creditObject.getString("status").equals("fail")){
					Log.e(TAG,creditObject.getString("data"));
					Toast.makeText(CreditAddActivity.this, "银行卡添加失败", Toast.LENGTH_SHORT).show();
				}
			}catch(JSONException e){
				e.printStackTrace();
			}
		} else {
			Log.e(TAG, "返回内容为空");
		}
	}

	/*
	 * 检测用户输入，若输入有误，给出提示
	 */
	private boolean isInputEmpty() {
		// Fields are checked in on-screen order and only the first problem is toasted; true means
		// the input was rejected.
		if (credit_bank_input.getText().toString().isEmpty()) {
			Toast.makeText(CreditAddActivity.this, "开户银行不能为空", Toast.LENGTH_SHORT).show();
			return true;
		} else if (credit_subbranch_input.getText().toString().isEmpty()) {
			Toast.makeText(CreditAddActivity.this, "开户支行不能为空", Toast.LENGTH_SHORT).show();
			return true;
		} else if (credit_number_input.getText().toString().isEmpty()) {
			Toast.makeText(CreditAddActivity.this, "收款账户不能为空", Toast.LENGTH_SHORT).show();
			return true;
		} else if (credit_subject_input.getText().toString().isEmpty()) {
			Toast.makeText(CreditAddActivity.this, "姓名不能为空", Toast.LENGTH_SHORT).show();
			return true;
		} else if (credit_phone_input.getText().toString().isEmpty()) {
			Toast.makeText(CreditAddActivity.this, "手机号码不能为空", Toast.LENGTH_SHORT).show();
			return true;
		} else{
			// The phone must be exactly 11 characters, so a 10- or 12-character entry is rejected;
			// the characters themselves are not checked to be digits.
			if (credit_phone_input.getText().toString().length() != 11) {
				Toast.makeText(CreditAddActivity.this, "手机号码输入有误", Toast.LENGTH_SHORT).show();
				return true;
			}
		}
		return false;
	}
}
