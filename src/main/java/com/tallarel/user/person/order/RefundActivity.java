/*
 * Lets the user ask for a refund on one order. The order passed in the launching Intent fills a
 * goods list, an item count and a freight field, and the typed reason is posted with the stored
 * user id and token. The post runs through OkHttpManager, which hands the reply back to the
 * handler under WHAT_REFUND_REQUEST; the handler passes it to refundRequestResponse, which closes
 * the page on success. onCreate must create mGoodList before initView wraps it in the adapter, and
 * initView must run before initData fills those views.
 */
package com.tallarel.user.person.order;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tallarel.user.R;
import com.tallarel.user.main.BaseActivity;
import com.tallarel.user.main.MyContext;
import com.tallarel.user.okhttp.OkHttpManager;
import com.tallarel.user.util.MyListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Describe：退款/售后页面
 * Project：TallaRel
 * Package：com.tallarel.user.person.order
 */
public class RefundActivity extends BaseActivity
{
	private final static String TAG = RefundActivity.class.getSimpleName();
	/**
	 * Extra key under which the caller must put a Serializable ItemOrderList; initData casts
	 * whatever is stored there to that type.
	 */
	public final static String KEY_ORDER_ITEM = "order";
	
	//	退款请求
	public final static int WHAT_REFUND_REQUEST = 0;
	
	private RelativeLayout refund_back;
	
	private MyListView refund_good_list;
	private TextView refund_good_count;
	private TextView refund_freight;
	
	private EditText refund_reason_input;
	private TextView refund_btn;
	
	private GoodListAdapter mGoodAdapter;
	private List<ItemOrderGood> mGoodList;
	
	private Intent intent;
	private String user_id;
	private String user_token;
	private String order_id;
	
	private SharedPreferences sharedPreferences = MyContext.getInstance().getSharedPreferences();
	
	/**
	 * Receives the reply that postAsyn delivers under WHAT_REFUND_REQUEST; msg.obj is converted
	 * with toString, so it must be non-null. Messages with any other what code are ignored.
	 */
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch (msg.what)
			{
				case WHAT_REFUND_REQUEST:
					refundRequestResponse(msg.obj.toString());
					break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_refund_request);
		mGoodList = new ArrayList<>();
		intent = getIntent();
		initView();
		initData();
		initListener();
	}
	
	private void initView()
	{
		refund_back = (RelativeLayout) findViewById(R.id.refund_back);
		
		refund_good_list = (MyListView) findViewById(R.id.refund_good_list);
		mGoodAdapter = new GoodListAdapter(this, mGoodList);
		refund_good_list.setAdapter(mGoodAdapter);
		
		refund_good_count = (TextView) findViewById(R.id.refund_good_count);
		refund_freight = (TextView) findViewById(R.id.refund_freight);
		
		refund_reason_input = (EditText) findViewById(R.id.refund_reason_input);
		refund_btn = (TextView) findViewById(R.id.refund_btn);
	}
	
	private void initData()
	{
		user_id = sharedPreferences.getString("userid", "");
		user_token = sharedPreferences.getString("user_token", "");
		
		if (intent != null)
		{
			// Its id is kept in order_id for the refund post, and its goods go into the shared
			// mGoodList through the adapter, so the list shows them without further calls.
			ItemOrderList item_order = (ItemOrderList) intent.getSerializableExtra(KEY_ORDER_ITEM);
			order_id = item_order.getOrderId();
			mGoodAdapter.addAll(item_order.getOrderGoods());
			refund_good_count.setText(item_order.getTotalCount());
			refund_freight.setText(item_order.getFreight());
		}
	}
	
	private void initListener()
	{
		refund_back.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		
		refund_btn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Only an exactly empty reason is refused; a reason made of spaces passes and is
				// sent as typed.
				if (refund_reason_input.getText().toString().equals(""))
				{
					Toast.makeText(RefundActivity.this, "请填写退款理由", Toast.LENGTH_SHORT).show();
				}
				else
				{
					// The user id and token are read again from the preferences here, so the post
					// uses their values at the moment of the click.
					Map<String, String> strmp = new HashMap<>();
					strmp.put("uid", sharedPreferences.getString("userid", ""));
					strmp.put("token", sharedPreferences.getString("user_token", ""));
					strmp.put("order_id", order_id);
					strmp.put("refund_reason", refund_reason_input.getText().toString());
					// The reply arrives later on the handler as a message whose what is
					// WHAT_REFUND_REQUEST, which routes it to refundRequestResponse.
					OkHttpManager.getInstance().postAsyn("https://app.shop-api.example/appapi/goods_order/refund", strmp, handler, WHAT_REFUND_REQUEST);
				}
			}
		});
	}
	
	/**
	 * Status success shows a notice and closes the page. Status fail logs the data field and shows
	 * a failure toast. Any other status does nothing. Text that is not JSON, or that lacks status
	 * or data, throws JSONException, which also shows the failure toast. An empty reply is only
	 * logged.
	 */
	private void refundRequestResponse(String response)
	{
		if (!response.equals(""))
		{
			JSONObject object = null;
			try
			{
				object = new JSONObject(response);
				if (object.getString("status").equals("success"))
				{
					Toast.makeText(this, "您的退款请求已发送，请等待审核结果", Toast.LENGTH_SHORT).show();
					finish();
				}
				else if (object.getString("status").equals("fail"))
				{
					Log.e(TAG, object.getString("data"));
					Toast.makeText(this, "提交失败", Toast.LENGTH_SHORT).show();
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
				Toast.makeText(this, "提交失败", Toast.LENGTH_SHORT).show();
			}
		}
		else
		{
			Log.e(TAG, "返回内容为空");
		}
	}
	
}
