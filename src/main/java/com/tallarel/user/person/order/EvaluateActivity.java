/*
 * Shows one rating row for each good of an order passed in the launching intent, then submits all
 * ratings in a single asynchronous POST. onCreate builds the list and adapter before initData
 * fills mEvaluateList, which the adapter shares and changes as the user types and picks ratings.
 * On submit, every item must have non-null content; the items are then serialized into a JSON
 * array and posted with the stored user id and token. The reply comes back through the handler to
 * evaluateSubmitResponse, which closes the page on success.
 */
package com.tallarel.user.person.order;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品的评价页面
 * 
 */
public class EvaluateActivity extends BaseActivity {
	private final static String TAG = EvaluateActivity.class.getSimpleName();
	private LinearLayout evaluate_back, evaluate_submit;
	private MyListView evaluate_list;

	private EvaluateListAdapter mEvaluateAdapter;
	/**
	 * Read once when the activity is constructed; initData takes the user id and token from it,
	 * with empty strings when they are absent.
	 */
	private SharedPreferences sharedPreferences = MyContext.getInstance()
			.getSharedPreferences();

	// key of intent extra
	public static final String KEY_ORDER_ITEM = "order";
	// 商品评价
	public static final int WHAT_EVALUATE_ORDER = 20;
	// 上个页面传递过来的显示在列表中的订单信息
	// 存储接收到的订单商品信息
	private ItemOrderList item_order = new ItemOrderList();
	private String user_id, user_token, order_id;
	private Intent intent;

	/** 用来存储所有的商品评价 */
	private List<ItemEvaluateOrder> mEvaluateList = new ArrayList<ItemEvaluateOrder>();
	/**
	 * Receives the reply to the post made in the submit listener, because that call is given this
	 * handler and WHAT_EVALUATE_ORDER; any other message code is ignored.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case WHAT_EVALUATE_ORDER:
				String evaluateResult = msg.obj.toString();
				evaluateSubmitResponse(evaluateResult);
				break;
			default:
				break;
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_evaluate_order);
		intent = getIntent();
		// initView must run before initData because getOrderEvaluateList notifies the adapter that
		// initView creates.
		initView();
		initData();
		initListener();
	}

	private void initView() {
		evaluate_back = (LinearLayout) findViewById(R.id.evaluate_back);
		evaluate_submit = (LinearLayout) findViewById(R.id.evaluate_submit);

		evaluate_list = (MyListView) findViewById(R.id.evaluate_good_list);
		mEvaluateAdapter = new EvaluateListAdapter(EvaluateActivity.this,
				mEvaluateList);
		evaluate_list.setAdapter(mEvaluateAdapter);
	}

	private void initData() {
		user_id = sharedPreferences.getString("userid", "");
		user_token = sharedPreferences.getString("user_token", "");
		if (intent != null) {
			// The order extra supplies both the id sent with the submission and the goods that
			// become rating rows.
			item_order = (ItemOrderList) intent
					.getSerializableExtra(KEY_ORDER_ITEM);
			order_id = item_order.getOrderId();
			getOrderEvaluateList(item_order.getOrderGoods());
		}
	}

	private void initListener() {
		evaluate_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		evaluate_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Submission is blocked while any row's content is still null, meaning that row's
				// input has never changed.
				boolean isEmpty = isEvaluateEmpty();
				if (!isEmpty) {
					Map<String, String> mp = new HashMap<String, String>();
					mp.put("uid", user_id);
					mp.put("token", user_token);
					mp.put("orders", getJSONData());
					mp.put("order_id", order_id);
					OkHttpManager.getInstance().postAsyn(
							"https://app.shop-service.example/appapi/comment/add_comment", mp, handler,
							WHAT_EVALUATE_ORDER);
				} else {
					Toast.makeText(EvaluateActivity.this, "请写下您的评价", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * Copies each good into a new ItemEvaluateOrder appended to the shared list. The order's pay
	 * way becomes pay status "1" when true and "2" otherwise, the value the adapter uses to choose
	 * the price suffix. Each item starts with comment status "1", so a rating the user never
	 * touches is sent as the first option.
	 */
	private void getOrderEvaluateList(List<ItemOrderGood> list) {

		for (int i = 0; i < list.size(); i++) {
			ItemEvaluateOrder good = new ItemEvaluateOrder();
			good.setGoodId(list.get(i).getGoodId());
			good.setGoodImg(list.get(i).getGoodImg());
			good.setGoodName(list.get(i).getGoodName());
			good.setGoodPrice(list.get(i).getGoodPrice());
			good.setGoodSpec(list.get(i).getGoodSize());
			if (item_order.getPayWay()) {
				good.setPayStatus("1");
			} else {
				good.setPayStatus("2");
			}
			good.setServiceCharge(list.get(i).getServiceCharge());
			good.setCommentStatus("1");
			mEvaluateList.add(good);
		}
		mEvaluateAdapter.notifyDataSetChanged();
	}

	// 获取商品评价的JSON内容：uid,goods_id,size,content,status
	private String getJSONData() {
		String str = null;
		try {
			JSONArray array = new JSONArray();
			for (int i = 0; i < mEvaluateList.size(); i++) {
				JSONObject object = new JSONObject();
				object.put("uid", user_id);
				object.put("goods_id", mEvaluateList.get(i).getGoodId());
				object.put("size", mEvaluateList.get(i)
						.getGoodSpec());
				object.put("content", mEvaluateList.get(i)
						.getEvaluateContent());
				object.put("status", mEvaluateList.get(i)
						.getCommentStatus());
				// Putting each object at index i keeps the array in the same order as the rows.
				array.put(i, object);

			}
			str = array.toString();
		} catch (JSONException e) {
			e.fillInStackTrace();
		}
		// After a JSONException the result stays null, and that null is what goes into the
		// "orders" entry.
		return str;
	}

	private boolean isEvaluateEmpty() {
		boolean isPresenceEmpty = false;

		for (int i = 0; i < mEvaluateList.size(); i++) {
			// Only null counts as missing; once a row's input has changed, even back to an empty
			// string, its content is non-null.
			if (mEvaluateList.get(i).getEvaluateContent() == null) {
				isPresenceEmpty = true;
				return isPresenceEmpty;
			}
		}
		return isPresenceEmpty;
	}

	/**
	 * json 结构中包含key ： status； <br>
	 * value: success, fail
	 * 
	 */
	private void evaluateSubmitResponse(String str) {
		// An empty reply is only logged. A status other than success or fail shows nothing, and a
		// reply with no status throws from getString, which the catch block handles.
		if (!str.equals("")) {
			try {
				JSONObject object = new JSONObject(str);
				String status = "";
				status = object.getString("status");
				if (status.equals("success")) {
					Toast.makeText(EvaluateActivity.this, "感谢您的评价，我们会做得更好",
							Toast.LENGTH_SHORT).show();
					finish();
				} else if (status.equals("fail")) {
					Toast.makeText(EvaluateActivity.this, "评价提交失败",
							Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			Log.e(TAG, "返回内容为空");
		}
	}
}
