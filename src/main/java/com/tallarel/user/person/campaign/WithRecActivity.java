/*
 * Shows the user's withdrawal records in a scrolling list fetched from the server, with
 * pull-to-refresh at the top and load-more at the bottom. onCreate builds the views, reads user_id
 * and user_token from shared preferences and requests the first page. Touch handling on the window
 * and on the scroll view decides when to request again. OkHttpManager posts each response to the
 * handler under WHAT_WITH_REC or WHAT_LOAD_MORE, and the handler routes it to a parser that
 * rebuilds or extends mWithRecList, the list the adapter reads. maxId carries the last record's id
 * from one page into the next load-more request.
 */
package com.tallarel.user.person.campaign;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.tallarel.user.R;
import com.tallarel.user.main.BaseActivity;
import com.tallarel.user.main.MyContext;
import com.tallarel.user.okhttp.OkHttpManager;
import com.tallarel.user.util.MyListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WithRecActivity extends BaseActivity implements View.OnTouchListener{

	private final static String TAG = WithRecActivity.class.getSimpleName();

	private SharedPreferences sharedPreferences = MyContext.getInstance()
			.getSharedPreferences();
	// 返回按钮
	private LinearLayout with_rec_back;

	// 列表
	private MyListView with_rec_list;
	private WithRecListAdapter mWithRecAdapter;
	/**
	 * Shared with mWithRecAdapter by reference, so each change here needs notifyDataSetChanged
	 * before the list redraws.
	 */
	private List<ItemWithRec> mWithRecList = new ArrayList<ItemWithRec>();

	// 屏幕滚动区
	private ScrollView with_rec_scroll_view;

	// 下拉刷新容器
	private LinearLayout with_rec_refresh_container;
	private TextView with_rec_refresh_prompt;
	private int startY;
	private int endY;
	/**
	 * Minimum downward drag in pixels before a pull counts as a refresh: with startY at 200, a
	 * move to 350 (150 px) arms it, while a move to 280 does not.
	 */
	private static final int SPACE = 100;
	/**
	 * Set while dragging down at the top, and consumed by the next ACTION_UP, which starts the
	 * refresh.
	 */
	boolean isRefresh = false;

	// 上拉加载
	private LinearLayout with_rec_load_container;
	boolean isLoad = false;

	private String user_id;
	private String user_token;
	/**
	 * Id of the last record parsed; until a page with records arrives it is null and joins the
	 * load-more URL as the text null.
	 */
	private String maxId;

	public static final int WHAT_WITH_REC = 20;
	public static final int WHAT_LOAD_MORE = 30;

	/**
	 * Built with no Looper argument during activity construction, so it delivers on the main
	 * thread and the response methods may update views directly.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// 初次获取提现列表信息
			case WHAT_WITH_REC:
				String rec_json = msg.obj.toString();
				queryWithRecListResponse(rec_json);
				break;

			// 加载更多
			case WHAT_LOAD_MORE:
				String load_more_json = msg.obj.toString();
				loadMoreResponse(load_more_json);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_withdraw_record);

		initView();

		initData();

		initListener();
	}

	/*
	 * 控件初始化
	 */
	private void initView() {
		// 返回
		with_rec_back = (LinearLayout) findViewById(R.id.with_rec_back);

		// 列表
		with_rec_list = (MyListView) findViewById(R.id.with_rec_list);
		mWithRecAdapter = new WithRecListAdapter(WithRecActivity.this,
				mWithRecList);
		with_rec_list.setAdapter(mWithRecAdapter);

		with_rec_scroll_view = (ScrollView) findViewById(R.id.with_rec_scroll_view);

		// 下拉刷新
		with_rec_refresh_container = (LinearLayout) findViewById(R.id.refresh_layout);
		with_rec_refresh_prompt = (TextView) findViewById(R.id.refresh_prompt);

		// 上拉加载
		with_rec_load_container = (LinearLayout) findViewById(R.id.footview_container);
	}

	private void initData() {
		user_id = sharedPreferences.getString("userid", "");
		user_token = sharedPreferences.getString("user_token", "");

		with_rec_refresh_container.setVisibility(View.GONE);
		with_rec_load_container.setVisibility(View.GONE);

		onDataRefresh();

	}

	private void initListener() {
		// 返回
		with_rec_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		with_rec_scroll_view.setOnTouchListener(this);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Overriding dispatch sees every touch before any child does, so the drag is measured even
		// when the list or scroll view consumes it; the event is always passed on afterwards.
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startY = (int) ev.getY();
			break;
		case MotionEvent.ACTION_UP:
			if (isRefresh) {
				with_rec_refresh_prompt.setVisibility(View.GONE);
				isRefresh = false;
				// The prompt hides at once, but the container stays visible until
				// queryWithRecListResponse hides it when the response arrives.
				onDataRefresh();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			endY = (int) ev.getY();
			// 向下
			if (with_rec_scroll_view.getScrollY() == 0
					&& (endY - startY) > SPACE) {
				with_rec_refresh_container.setVisibility(View.VISIBLE);
				with_rec_refresh_prompt.setVisibility(View.VISIBLE);
				isRefresh = true;
			}
			break;

		default:
			break;
		}

		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {

		case MotionEvent.ACTION_UP:

			if (isLoad) {
				isLoad = false;
				// 加载更多操作
				onDataLoadMore();
			}
			break;

		case MotionEvent.ACTION_MOVE:
			int lastY = with_rec_scroll_view.getScrollY();
			View childView = with_rec_scroll_view.getChildAt(0);
			// 向上
			if (lastY > 0
					&& ((lastY) == childView.getHeight()
							- with_rec_scroll_view.getHeight())
					&& with_rec_load_container.getVisibility() != View.VISIBLE) {
				with_rec_load_container.setVisibility(View.VISIBLE);
				isLoad = true;
			}
			break;
		
		default:
			break;
		}
		// Returning false leaves the event to the scroll view, so scrolling continues normally.
		return false;
	}

	/**
	 * 下拉刷新请求提现列表
	 */
	private void onDataRefresh() {

		OkHttpManager
				.getInstance()
				.getAsyn("https://app.shopservice.example/appapi/card/money_show?uid="
						+ user_id + "&token=" + user_token, handler,
						WHAT_WITH_REC);

	}

	/*
	 * 加载更多
	 */
	private void onDataLoadMore() {
		OkHttpManager
				.getInstance()
				.getAsyn("https://app.shopservice.example/appapi/card/money_loading?uid="
						+ user_id + "&token=" + user_token + "&maxId=" + maxId,
						handler, WHAT_LOAD_MORE);

	}

	private void queryWithRecListResponse(String response) {
		if (!response.equals("")) {
			try {
				JSONObject jsonObject = new JSONObject(response);
				// A missing status or data key throws JSONException, which is caught below; a
				// status other than success or fail is ignored without logging.
				if (jsonObject.getString("status").equals("success")) {
					JSONArray JsonArray = jsonObject.getJSONArray("data");
					// 先清空数据
					mWithRecList.clear();
					getWithRecList(JsonArray);
				} else if (jsonObject.getString("status").equals("fail")) {
					Log.e(TAG, jsonObject.getString("data"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			Log.e(TAG, "返回内容为空");
		}

		// Runs on every outcome, including empty or unparsable responses, so the refresh header
		// does not stay up.
		with_rec_refresh_container.setVisibility(View.GONE);
	}

	/**
	 * 加载更多
	 */
	private void loadMoreResponse(String response) {
		if (!response.equals("")) {
			try {
				JSONObject jsonObject = new JSONObject(response);
				if (jsonObject.getString("status").equals("success")) {
					JSONArray JsonArray = jsonObject.getJSONArray("data");
					getWithRecList(JsonArray);
				} else if (jsonObject.getString("status").equals("fail")) {
					Log.e(TAG, jsonObject.getString("data"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			Log.e(TAG, "返回内容为空");
		}

		// Hiding the footer on every outcome also lets onTouch arm load-more again.
		with_rec_load_container.setVisibility(View.GONE);
	}

	/**
	 * Converts each JSON record into an ItemWithRec and appends it; a missing field throws and stops
	 * the loop, and the adapter is notified of the rows already added either way.
	 */
	private void getWithRecList(JSONArray JsonArray) {
		try {
			for (int i = 0; i < JsonArray.length(); i++) {
				JSONObject rec_data = JsonArray.getJSONObject(i);
				if (i == JsonArray.length() - 1) {
					// Taken before the other fields are read, so a later missing field still moves
					// the cursor; ids 7, 8 and 9 leave maxId at 9.
					maxId = rec_data.getString("id");
				}
				ItemWithRec rec_item = new ItemWithRec();
				rec_item.setBillId(rec_data.getString("id"));
				rec_item.setBank(rec_data.getString("card_bank"));
				// The amount is stored with a leading minus sign for display, so 50 shows as -50.
				rec_item.setBillMoney("-" + rec_data.getString("money"));
				rec_item.setWithSource(rec_data.getString("status_way"));
				rec_item.setDate(rec_data.getString("create_time"));

				mWithRecList.add(rec_item);

			}

		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			mWithRecAdapter.notifyDataSetChanged();
		}

	}

	/**
	 * Fills the list with ten placeholder rows with ids 0 to 9, amounts -230 to -239 and fixed
	 * bank and date text, without touching maxId.
	 */
	private void getDafaultWithRecList() {
		for (int i = 0; i < 10; i++) {
			ItemWithRec rec_item = new ItemWithRec();
			rec_item.setBillId(i + "");
			rec_item.setBank("中国工商银行");
			rec_item.setBillMoney("-23" + i);
			rec_item.setDate("2016-07-24 15:34");

			mWithRecList.add(rec_item);
		}
		mWithRecAdapter.notifyDataSetChanged();
	}
}
