/*
 * Loads the user's bank card from the card_show endpoint on open and fills the form with the first
 * card returned, or switches the screen to add mode when the server answers fail with data 408.
 * The manage button's label holds that mode: 保存 posts an edit carrying the loaded card id, and 添加
 * posts a new card. Every request passes the one handler, which dispatches each reply by message
 * code to its own parser; the query, add and save parsers also hide the loading layout. A pop-up
 * built by initCreditManagePop offers save, bind, delete and cancel, and the window is dimmed
 * while it is up.
 */
package com.tallarel.user.person.setting;

import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tallarel.user.R;
import com.tallarel.user.main.BaseActivity;
import com.tallarel.user.main.MyContext;
import com.tallarel.user.okhttp.OkHttpManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查询银行账户信息
 */

public class CreditInfoActivity extends BaseActivity {

	/**
	 * 00 and 01 are octal literals equal to 0 and 1; the four codes (0, 1, 20, 30) must stay
	 * distinct because handleMessage switches on them.
	 */
	public static final int WHAT_CREDIT_SAVE = 00;//保存银行卡信息
	public static final int WHAT_CREDIT_DELETE = 01;//删除银行卡
	public static final int WHAT_BANK_CARD = 0x14;// 银行卡查询
	public static final int WHAT_CREDIT_ADD = 0x1e;//添加银行卡

	private static final String TAG = CreditInfoActivity.class.getSimpleName();

	/**
	 * Fetched at construction through the same MyContext call that CreditAddActivity uses, and
	 * read for userid, user_token and number.
	 */
	private SharedPreferences sharedPreferences =MyContext.getInstance().getSharedPreferences();//创建偏好
	private LinearLayout credit_back;// 返回
	private TextView credit_manage_btn;//管理银行账户信息
	private TextView credit_title; // 标题

	private EditText credit_bank_input; // 开户银行
	private EditText credit_subbranch_input;// 开户支行
	private EditText credit_number_input; // 收款账户
	private EditText credit_subject_input;// 户主姓名
	private EditText credit_phone_input; // 手机号码

	private FrameLayout credit_check_local_bank;//查询地址库
	// 加载
	private RelativeLayout credit_load_layout;
	private PopupWindow popCreditManage;//管理银行

	private String user_id; // 用户id
	/**
	 * Set only by a successful query and sent as id on edits; it stays null until a card has been
	 * loaded.
	 */
	private String credit_id; // 银行卡id
	private String user_token; // 用户token

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_credit_info);
		initView(); //初始化
		initData();	//初始化数据
		initListener(); //初始化监听
	}

	/**
	 * 初始化
	 */
	private void initView() {
		credit_back = (LinearLayout) findViewById(R.id.credit_back);
		credit_title= (TextView) findViewById(R.id.credit_title);
		credit_manage_btn = (TextView) findViewById(R.id.credit_manage_btn);

		credit_bank_input = (EditText) findViewById(R.id.credit_bank_input);
		credit_subbranch_input = (EditText) findViewById(R.id.credit_subbranch_input);
		credit_number_input = (EditText) findViewById(R.id.credit_number_input);
		credit_subject_input = (EditText) findViewById(R.id.credit_subject_input);
		credit_phone_input = (EditText) findViewById(R.id.credit_phone_input);
		credit_check_local_bank = (FrameLayout) findViewById(R.id.credit_check_local_bank);
		credit_load_layout = (RelativeLayout) findViewById(R.id.credit_load_layout);
	}
	/**
	 * 初始化数据
	 */
	private void initData() {
		user_id = sharedPreferences.getString("userid", "");
		user_token = sharedPreferences.getString("user_token", "");

		// The loading layout is shown before the request and hidden at the end of
		// queryBankCardResponse for a parsed, failed or empty reply.
		credit_load_layout.setVisibility(View.VISIBLE); // 开始加载界面
		onDataRefresh(); //请求数据信息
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
		credit_manage_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {//保存或添加
				// The label set by queryBankCardResponse decides the action, so these exact
				// strings must match the ones set there; any other label makes the click do
				// nothing.
				if(credit_manage_btn.getText().toString().equals("保存")){
					if(!isInputEmpty()){
						credit_load_layout.setVisibility(View.VISIBLE); //开始加载动画
						Map<String,String> mp=new HashMap<String,String>(); //创建map,用于存放银行卡信息
						mp.put("uid",user_id);
						// The edit endpoint is told which card to change through credit_id, which
						// comes from the last successful query.
						mp.put("id",credit_id);
						mp.put("card_no",credit_number_input.getText().toString());
						mp.put("card_bank",credit_bank_input.getText().toString());
						mp.put("card_address",credit_subbranch_input.getText().toString());
						mp.put("card_name",credit_subject_input.getText().toString());
						mp.put("phone",credit_phone_input.getText().toString());
						mp.put("token",sharedPreferences.getString("user_token",""));
						OkHttpManager.getInstance().postAsyn(
								"https://app.shop.example/appapi/card/do_edit_card", mp,handler,WHAT_CREDIT_SAVE);
					}
				}else if(credit_manage_btn.getText().toString().equals("添加")){
					if(!isInputEmpty()){
						credit_load_layout.setVisibility(View.VISIBLE); //开始加载动画
						Map<String,String> mp=new HashMap<String,String>(); //创建map,用于存放银行卡信息
						mp.put("uid",user_id);
						mp.put("card_no",credit_number_input.getText().toString());
						mp.put("card_bank",credit_bank_input.getText().toString());
						mp.put("card_address",credit_subbranch_input.getText().toString());
						mp.put("card_name",credit_subject_input.getText().toString());
						mp.put("phone",credit_phone_input.getText().toString());
						mp.put("token",sharedPreferences.getString("user_token",""));
						OkHttpManager.getInstance().postAsyn(
								"https://app.shop.example/appapi/card/add_card", mp,handler,WHAT_CREDIT_ADD);
					}
				}
			}
		});
		credit_check_local_bank.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {// 查询本地银行库

			}
		});
	}
	/**
	 * 获取数据信息
	 */
	private void onDataRefresh() {
		//拼接url
		String url = "https://app.shop.example/appapi/card/card_show?uid=" + user_id + "&token=" + user_token;
		// uid and token are appended to the query string as read, and the reply is routed back
		// under WHAT_BANK_CARD.
		OkHttpManager.getInstance().getAsyn(url, handler, WHAT_BANK_CARD);
	}
	/**
	 * 初始化信息管理弹出窗口
	 */
	private void initCreditManagePop() {

		//弹出窗口的管理
		View view = LayoutInflater.from(this).inflate(R.layout.pop_credit_manage, null);
		popCreditManage = new PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// A fully transparent background is set because PopupWindow relies on a background for
		// outside-touch dismissal on older Android releases.
		popCreditManage.setBackgroundDrawable(new ColorDrawable(0x00000000));
		popCreditManage.setAnimationStyle(R.anim.down_in);
		
		TextView pop_credit_save = (TextView) view.findViewById(R.id.pop_credit_save);
		TextView pop_credit_bind = (TextView) view.findViewById(R.id.pop_credit_bind);
		TextView pop_credit_delete = (TextView) view.findViewById(R.id.pop_credit_delete);
		LinearLayout pop_credit_cancel = (LinearLayout) view.findViewById(R.id.pop_credit_cancel);

		// 使其聚集
		popCreditManage.setFocusable(true);
		// 设置允许在外点击消失
		popCreditManage.setOutsideTouchable(true);
		// 更新popupwindow的状态
		popCreditManage.update();
		// 背景变暗
		backgroundAlpha(0.5f);

		//保存
		pop_credit_save.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Validation failure still reaches the dismiss below, so the pop-up closes while
				// the toast shows; this path does not show the loading layout, though
				// creditSaveResponse hides it.
				if(!isInputEmpty()){
					Map<String,String> mp=new HashMap<String,String>(); //创建map,用于存放银行卡信息
					mp.put("uid",user_id);
					mp.put("id",credit_id);
					mp.put("card_no",credit_number_input.getText().toString());
					mp.put("card_bank",credit_bank_input.getText().toString());
					mp.put("card_address",credit_subbranch_input.getText().toString());
					mp.put("card_name",credit_subject_input.getText().toString());
					mp.put("phone",credit_phone_input.getText().toString());
					mp.put("token",sharedPreferences.getString("user_token",""));
					OkHttpManager.getInstance().postAsyn(
						"https://app.shop.example/appapi/card/do_edit_card", mp,handler,WHAT_CREDIT_SAVE);
				}
				popCreditManage.dismiss();
			}
		});
		// 绑定
		pop_credit_bind.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {//绑定
				// Stores the form's current card number under number with no server call,
				// replacing whatever CreditAddActivity or an earlier bind saved.
				String number =credit_number_input.getText().toString();
				sharedPreferences.edit().putString("number", number).commit();
				Toast.makeText(CreditInfoActivity.this, "银行账号绑定成功", Toast.LENGTH_SHORT).show();				
				popCreditManage.dismiss();
			}
		});
		// 删除
		pop_credit_delete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Dismissing first lets the dismiss listener restore the window alpha before the
				// activity finishes.
				popCreditManage.dismiss();
				finish();
			}
		});
		// 取消
		pop_credit_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {// 取消
				popCreditManage.dismiss();
			}
		});
		// 监听
		popCreditManage.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// popupwindow的背景的透明度
				backgroundAlpha(1f);
			}
		});
	}
	/*
	 * 执行各种Response的函数
	 */
	private Handler handler = new Handler()
	{
		// Created with the activity on the main thread, so each parser runs there and may update
		// views; msg.obj is taken as the response text.
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch (msg.what)
			{
				case WHAT_BANK_CARD: //查询银行卡信息
					queryBankCardResponse(msg.obj.toString());
					break;
				case WHAT_CREDIT_SAVE: //保存银行卡信息
					creditSaveResponse(msg.obj.toString());
					break;
				case WHAT_CREDIT_ADD: //添加银行卡信息
					creditAddResponse(msg.obj.toString());
					break;
				case WHAT_CREDIT_DELETE: //删除银行卡信息
					creditDeleteResponse(msg.obj.toString());
					break;
				default:
					break;
			}
		}
	};


	//解析银行卡查询的内容
	private void queryBankCardResponse(String response) {
		if (!response.equals("")) {
			try {
				JSONObject creditObject = new JSONObject(response);
				// Success switches the title and button to edit mode first, then shows only the
				// first card in data; an empty array throws a JSONException, which is caught and
				// leaves the form blank.
				if(creditObject.getString("status").equals("success")){
					credit_title.setText("银行卡信息");
					credit_manage_btn.setText("保存");
					JSONArray arr = creditObject.getJSONArray("data");
					JSONObject credit = arr.getJSONObject(0);
					credit_id = credit.getString("id");
					credit_bank_input.setText(credit.getString("card_bank"));
					credit_subbranch_input.setText(credit.getString("card_address"));
					credit_number_input.setText(credit.getString("card_no"));
					credit_subject_input.setText(credit.getString("card_name"));
					credit_phone_input.setText(credit.getString("phone"));
				}else if(creditObject.getString("status").equals("fail")){
					// 408 puts the screen in add mode so the manage button posts to add_card; 410
					// only shows a toast, and other data values change nothing.
					if(creditObject.getString("data").equals("408")){
						credit_title.setText("添加银行卡");
						credit_manage_btn.setText("添加");
					}
					if(creditObject.getString("data").equals("410")){
						//网络信号较弱
						Toast.makeText(CreditInfoActivity.this, "网络信号较弱，请检查", Toast.LENGTH_SHORT).show();
					}
				}
			}catch(JSONException e){
				e.printStackTrace();
			}
		} else {
			Log.e(TAG, "返回内容为空");
		}
		// Sits after the try, so the loading layout is hidden after success, fail, a parse error
		// or an empty body alike.
		credit_load_layout.setVisibility(View.GONE); //隐藏进度条
	}

	//解析银行卡的添加信息
	private void creditAddResponse(String response) {
		if (!response.equals("")) {
			try {
				JSONObject creditObject = new JSONObject(response);
				if(creditObject.getString("status").equals("success")){
					Toast.makeText(CreditInfoActivity.this, "银行卡添加成功", Toast.LENGTH_SHORT).show();
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					if (imm.isActive()) {
						imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
					}
					// Re-queries the server so the new card is loaded, which sets credit_id and
					// flips the button to 保存 for later edits.
					onDataRefresh();
				}else if(creditObject.getString("status").equals("fail")){
					Toast.makeText(CreditInfoActivity.this, "银行卡添加失败", Toast.LENGTH_SHORT).show();
				}
			}catch(JSONException e){
				e.printStackTrace();
			}
		} else {
			Log.e(TAG, "返回内容为空");
		}
		credit_load_layout.setVisibility(View.GONE); //隐藏进度条
	}

	//解析银行卡的修改内容
	private void creditSaveResponse(String response) {
		if (!response.equals("")) {
			try {
				JSONObject creditSaveObject = new JSONObject(response);
				// A successful edit keeps the form as typed; nothing is reloaded from the server.
				if(creditSaveObject.getString("status").equals("success")){
					Toast.makeText(CreditInfoActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
				}else if(creditSaveObject.getString("status").equals("fail")){
					if(creditSaveObject.getString("data").equals("410")){
						//网络信号较弱
						Toast.makeText(CreditInfoActivity.this, "网络信号较弱，请检查", Toast.LENGTH_SHORT).show();
					}
				}
			}catch(JSONException e){
				e.printStackTrace();
			}
		} else {
			Log.e(TAG, "返回内容为空");
		}
		credit_load_layout.setVisibility(View.GONE); //隐藏进度条
	}

	//解析银行卡的删除信息
	private void creditDeleteResponse(String response) {
		// Unlike the other parsers, this one leaves the loading layout alone; on success it closes
		// the screen.
		if (!response.equals("")) {
			try {
				JSONObject creditObject = new JSONObject(response);
				if(creditObject.getString("status").equals("success")){
					Toast.makeText(CreditInfoActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
					finish();
				}else if(creditObject.getString("status").equals("fail")){
					Toast.makeText(CreditInfoActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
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
			Toast.makeText(CreditInfoActivity.this, "开户银行不能为空", Toast.LENGTH_SHORT).show();
			return true;
		} else if (credit_subbranch_input.getText().toString().isEmpty()) {
			Toast.makeText(CreditInfoActivity.this, "开户支行不能为空", Toast.LENGTH_SHORT).show();
			return true;
		} else if (credit_number_input.getText().toString().isEmpty()) {
			Toast.makeText(CreditInfoActivity.this, "收款账户不能为空", Toast.LENGTH_SHORT).show();
			return true;
		} else if (credit_subject_input.getText().toString().isEmpty()) {
			Toast.makeText(CreditInfoActivity.this, "姓名不能为空", Toast.LENGTH_SHORT).show();
			return true;
		} else if (credit_phone_input.getText().toString().isEmpty()) {
			Toast.makeText(CreditInfoActivity.this, "手机号码不能为空", Toast.LENGTH_SHORT).show();
			return true;
		} else{
			// The phone must be exactly 11 characters, so a 10-character entry is rejected; the
			// characters are not checked to be digits.
			if (credit_phone_input.getText().toString().length() != 11) {
				Toast.makeText(CreditInfoActivity.this, "手机号码输入有误", Toast.LENGTH_SHORT).show();
				return true;
			}
		}
		return false;
	}
	
	/**
	 * 设置添加屏幕的背景透明度
	 * 
	 * @param bgAlpha
	 */
	public void backgroundAlpha(float bgAlpha) {
		// The alpha applies to the whole activity window: 0.5 when the pop-up is built and 1 when
		// it is dismissed.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha; // 0.0-1.0
		getWindow().setAttributes(lp);
	}
}
