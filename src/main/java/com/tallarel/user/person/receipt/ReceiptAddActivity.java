/*
 * Collects a new delivery address and posts it with the stored user id and token: receiver name,
 * phone, province, city and district, street detail and a default flag. Province, city and
 * district are not typed. Tapping that field opens AddMagAty for a result, and onActivityResult
 * stores the three names and shows them joined. On save, isInputCorrect must pass first. A loading
 * overlay then shows until receiptSaveResponse handles the reply that OkHttpManager sends to the
 * handler. A successful save closes the page.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
 * Describe：收货地址添加页面
 * Project：TallaRel
 * Package：com.tallarel.user.person.receipt
 */
public class ReceiptAddActivity extends Activity
{
	private static final String TAG = ReceiptAddActivity.class.getSimpleName();
	
	//	添加收货地址请求
	private static final int WHAT_RECEIPT_SAVE = 0;
	//	选择收货地址省市区返回
	private static final int REQ_RECEIVE_PCD = 1;
	
	/**
	 * Tag values kept on rec_add_default_set so each click can tell which state the flag is in.
	 */
	private static final String DEFAULT_SELECTED = "select";
	private static final String DEFAULT_UNSELECTED = "unselect";
	
	private LinearLayout rec_add_back;
	private TextView rec_add_save;
	
	private EditText rec_add_subject_input;
	private EditText rec_add_phone_input;
	private EditText rec_add_code_input;
	private EditText rec_add_pcd_input;
	private EditText rec_add_address_input;
	private ImageView rec_add_default_set;
	
	private String mProvince;
	private String mCity;
	private String mDistrict;
	/**
	 * Sent as the status field: "1" when the default flag is selected, "2" when not. It starts as
	 * "2" to match the unselected tag set in initData.
	 */
	private String mDefaultStatus = "2";
	
	private String user_id;
	private String user_token;
	
	private RelativeLayout rec_add_load_layout;
	
	private SharedPreferences sharedPreferences = MyContext.getInstance().getSharedPreferences();
	
	/**
	 * Delivers the save reply posted under WHAT_RECEIPT_SAVE to receiptSaveResponse; msg.obj is
	 * converted with toString, so it must be non-null.
	 */
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch (msg.what)
			{
				case WHAT_RECEIPT_SAVE:
					receiptSaveResponse(msg.obj.toString());
					break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_receipt_add);
		initView();
		initData();
		initListener();
	}
	
	private void initView()
	{
		rec_add_back = (LinearLayout) findViewById(R.id.rec_add_back);
		rec_add_save = (TextView) findViewById(R.id.rec_add_save);
		
		rec_add_subject_input = (EditText) findViewById(R.id.rec_add_subject_input);
		rec_add_phone_input = (EditText) findViewById(R.id.rec_add_phone_input);
		rec_add_code_input = (EditText) findViewById(R.id.rec_add_code_input);
		rec_add_pcd_input = (EditText) findViewById(R.id.rec_add_pcd_input);
		rec_add_address_input = (EditText) findViewById(R.id.rec_add_address_input);
		rec_add_default_set = (ImageView) findViewById(R.id.rec_add_default_set);
		
		rec_add_load_layout = (RelativeLayout) findViewById(R.id.rec_add_load_layout);
		// The overlay starts hidden and is shown only while a save request is waiting.
		rec_add_load_layout.setVisibility(View.GONE);
	}
	
	private void initData()
	{
		user_id = sharedPreferences.getString("userid", "");
		user_token = sharedPreferences.getString("user_token", "");
		// The tag must be set here, because the default-flag click handler calls getTag().equals,
		// which needs a non-null tag.
		rec_add_default_set.setTag(DEFAULT_UNSELECTED);
		rec_add_default_set.setBackgroundResource(R.drawable.status_unselected);
	}
	
	private void initListener()
	{
		rec_add_back.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		
		rec_add_save.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (isInputCorrect())
				{
					// Shown before the post and hidden again at the end of receiptSaveResponse,
					// whatever the reply.
					rec_add_load_layout.setVisibility(View.VISIBLE);
					Map<String, String> mp = new HashMap<>();
					mp.put("user_id", user_id);
					mp.put("token", user_token);
					// Joins the four address parts with &; for example, province A, city B,
					// district C and detail D give A&B&C&D. mProvince, mCity and mDistrict come
					// from onActivityResult.
					mp.put("address", mProvince + "&" + mCity + "&" + mDistrict + "&" + rec_add_address_input.getText().toString());
					mp.put("name", rec_add_subject_input.getText().toString());
					mp.put("phone", rec_add_phone_input.getText().toString());
					mp.put("status", mDefaultStatus);
					OkHttpManager.getInstance().postAsyn("https://app.shop-api.example/appapi/address/add_address", mp, handler, WHAT_RECEIPT_SAVE);
				}
			}
		});
		
		rec_add_pcd_input.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent addInt = new Intent(ReceiptAddActivity.this, AddMagAty.class);
				// ACTIVITY_ADD makes AddMagAty address its result Intent to this class, and
				// REQ_RECEIVE_PCD lets onActivityResult recognise the reply.
				addInt.putExtra(AddMagAty.KEY_ACTIVITY_TYPE, AddMagAty.ACTIVITY_ADD);
				startActivityForResult(addInt, REQ_RECEIVE_PCD);
			}
		});
		
		rec_add_default_set.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Each click flips the tag, the image and mDefaultStatus together, so the three
				// stay in step.
				if (rec_add_default_set.getTag().equals(DEFAULT_UNSELECTED))
				{
					rec_add_default_set.setTag(DEFAULT_SELECTED);
					rec_add_default_set.setImageResource(R.drawable.status_selected);
					mDefaultStatus = "1";
				}
				else
				{
					rec_add_default_set.setTag(DEFAULT_UNSELECTED);
					rec_add_default_set.setImageResource(R.drawable.status_unselected);
					mDefaultStatus = "2";
				}
			}
		});
	}
	
	/**
	 * Status success shows a notice and closes the page. Status fail shows a toast only when data
	 * is "410"; other fail data and other statuses show nothing. JSON errors are printed, and an
	 * empty reply is logged.
	 */
	private void receiptSaveResponse(String response)
	{
		if (!response.equals(""))
		{
			JSONObject object = null;
			try
			{
				object = new JSONObject(response);
				if (object.getString("status").equals("success"))
				{
					Toast.makeText(this, "添加成功", Toast.LENGTH_SHORT).show();
					finish();
				}
				else if (object.getString("status").equals("fail"))
				{
					if (object.getString("data").equals("410"))
					{
						Toast.makeText(this, "网络信号较弱，请检查", Toast.LENGTH_SHORT).show();
					}
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
		else
		{
			Log.e(TAG, "返回内容为空");
		}
		// Reached on every path through this method, including a JSON error, so the overlay is
		// hidden once any reply has been handled.
		rec_add_load_layout.setVisibility(View.GONE);
	}
	
	/*
	* 判断输入框是否有空值
	* */
	private boolean isInputCorrect()
	{
		// Checks the fields in order and stops at the first failure, so only one toast shows per
		// tap.
		if (rec_add_subject_input.getText().toString().equals(""))
		{
			Toast.makeText(this, "收货人不能为空", Toast.LENGTH_SHORT).show();
			return false;
		}
		else if (rec_add_phone_input.getText().toString().equals(""))
		{
			Toast.makeText(this, "手机号不能为空", Toast.LENGTH_SHORT).show();
			return false;
		}
		else if (rec_add_phone_input.getText().toString().length() != 11)
		{
			Toast.makeText(this, "手机号输入错误", Toast.LENGTH_SHORT).show();
			return false;
		}
		else if (rec_add_pcd_input.getText().toString().equals(""))
		{
			Toast.makeText(this, "请选择省/市/区", Toast.LENGTH_SHORT).show();
			return false;
		}
		else if (rec_add_address_input.getText().toString().equals(""))
		{
			Toast.makeText(this, "收货地址不能为空", Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}
	
	/*
	* 返回获取到的省/市/区数据
	* */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Only a RESULT_OK reply to REQ_RECEIVE_PCD is read. Cancelling AddMagAty returns another
		// result code, which leaves the earlier choice in place.
		if ((resultCode == Activity.RESULT_OK) && (requestCode == REQ_RECEIVE_PCD))
		{
			mProvince = data.getStringExtra(AddMagAty.KEY_ADDRESS_PROVINCE);
			mCity = data.getStringExtra(AddMagAty.KEY_ADDRESS_CITY);
			mDistrict = data.getStringExtra(AddMagAty.KEY_ADDRESS_DISTRICT);
			
			// Shows the choice as, for example, "A / B / C", while the save request joins the same
			// names with & instead.
			rec_add_pcd_input.setText(mProvince + " / " + mCity + " / " + mDistrict);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
}
