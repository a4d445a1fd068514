/*
 * Results screen for one search word: it reads the word from the starting intent, requests the
 * first page of goods and fills a grid, then requests further pages when the user drags to the
 * bottom of the scroll view. Both requests go through OkHttpManager with the handler and a message
 * code; the handler sends WHAT_SEARCH_LOAD replies to searchLoadResponse and WHAT_LOAD_MORE
 * replies to loadMoreResponse, which parse JSON and append through showSearchLoad. loadPage,
 * isLoad and the footer's visibility are shared between the touch listener and these replies.
 */
package com.tallarel.user.home.search;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.tallarel.user.R;
import com.tallarel.user.home.good.GoodGridAdapter;
import com.tallarel.user.home.good.ItemGoodGrid;
import com.tallarel.user.home.jifen.JifenDetailActivity;
import com.tallarel.user.home.qmbi.QmbiDetailActivity;
import com.tallarel.user.main.BaseActivity;
import com.tallarel.user.okhttp.OkHttpManager;
import com.tallarel.user.util.MyGridView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchLoadActivity extends BaseActivity implements View.OnTouchListener{
	
	private static final String TAG = SearchLoadActivity.class.getSimpleName();
	private static final int WHAT_SEARCH_LOAD = 0;
	private static final int WHAT_LOAD_MORE = 1;
	
	public static final String KEY_SEARCH_WORD = "word";
	private String search_name;
	/**
	 * Page number sent by the next load-more request; reset to 1 by a successful first search and
	 * raised by one after each successful load-more.
	 */
	private int loadPage = 1;
	/**
	 * Set when a drag reaches the bottom and cleared on release, when it triggers dataOnLoadMore.
	 */
	boolean isLoad = false;
	private int lastY;
	
	private LinearLayout search_load_back;
	
	private TextView search_load_word;
	private ScrollView search_load_scroll_view;
	private LinearLayout search_load_more_container;
	private TextView search_load_result;
	private MyGridView search_load_grid;
	private GoodGridAdapter mSearchAdapter;
	private List<ItemGoodGrid> mSearchLoad = new ArrayList<ItemGoodGrid>();
	
	private Intent receivedIntent;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_load);
		receivedIntent = getIntent();
		initView();
		initData();
		initListener();
	}
	
	private void initView() {
		search_load_back = (LinearLayout) findViewById(R.id.search_load_back);
		search_load_word = (TextView) findViewById(R.id.search_load_word);
		search_load_scroll_view = (ScrollView) findViewById(R.id.search_load_scroll_view);
		search_load_more_container = (LinearLayout) findViewById(R.id.footview_container);
		search_load_result = (TextView) findViewById(R.id.search_load_result);
		search_load_grid = (MyGridView) findViewById(R.id.search_load_grid);
		mSearchAdapter = new GoodGridAdapter(this, mSearchLoad);
		search_load_grid.setAdapter(mSearchAdapter);
	}

	private void initData() {
		search_load_result.setVisibility(View.GONE);
		search_load_more_container.setVisibility(View.GONE);
		// Without an intent no request is made and the grid stays empty.
		if(receivedIntent != null){
			search_name = receivedIntent.getStringExtra(KEY_SEARCH_WORD);
			search_load_word.setText(search_name);
			dataOnRefresh(search_name);
		}
	}

	private void initListener() {
		search_load_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		search_load_word.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		search_load_scroll_view.setOnTouchListener(this);
		search_load_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Status 1 opens QmbiDetailActivity and status 2 JifenDetailActivity; items with
				// any other status do nothing when tapped.
				if(mSearchLoad.get(position).getStatus().equals("1")){
					Intent intent = new Intent(SearchLoadActivity.this, QmbiDetailActivity.class);
					// The whole item is passed as an extra, which putExtra accepts only as
					// Serializable or Parcelable.
					intent.putExtra("good", mSearchLoad.get(position));
					startActivity(intent);
				}else if(mSearchLoad.get(position).getStatus().equals("2")){
					Intent intent = new Intent(SearchLoadActivity.this, JifenDetailActivity.class);
					intent.putExtra("good", mSearchLoad.get(position));
					intent.putExtra("source", "acty");
					startActivity(intent);
				}
			}
		});
		
	}

	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// msg.obj carries the reply text; an empty string is logged by the response methods
			// instead of parsed.
			case WHAT_SEARCH_LOAD:
				searchLoadResponse(msg.obj.toString());
				break;
			case WHAT_LOAD_MORE:
				loadMoreResponse(msg.obj.toString());
				break;
			default:
				break;
			}
		};
	};
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:
			// Example: content 2400 px tall in a 1600 px scroll view is at its bottom when the
			// scroll offset is 800.
			lastY = search_load_scroll_view.getScrollY();
			View childView = search_load_scroll_view.getChildAt(0);
			// scrolled to the bottom: show the footer and load the next page on release; the footer
			// stays shown until the reply hides it, so a drag made meanwhile asks for no page again
			if(lastY > 0 && lastY == childView.getHeight() - search_load_scroll_view.getHeight()
					&& search_load_more_container.getVisibility() != View.VISIBLE){
				search_load_more_container.setVisibility(View.VISIBLE);
				isLoad = true;
			}
			break;
		case MotionEvent.ACTION_UP:
			if(isLoad){
				isLoad = false;
				dataOnLoadMore();
			}
			break;
		default:
			break;
		}
		// Returning false lets the scroll view handle the event and keep scrolling.
		return false;
	}
	
	/**
	 * Requests the first page for the word; the reply reaches the handler under WHAT_SEARCH_LOAD.
	 */
	private void dataOnRefresh(String word) {
		OkHttpManager.getInstance().getAsyn("https://app.shop.example/appapi/goods_integral/discover_goods?name=" + word, handler, WHAT_SEARCH_LOAD);
	}
	
	/**
	 * Requests page loadPage for the current word; right after a refresh this is page 1, and each
	 * successful reply moves it on by one.
	 */
	private void dataOnLoadMore() {
		OkHttpManager.getInstance().getAsyn("https://app.shop.example/appapi/goods_integral/discover_loading?name=" + search_name + "&page=" + loadPage, handler, WHAT_LOAD_MORE);
	}
	
	private void searchLoadResponse(String response) {
		if(!response.equals("")){
			try {
				JSONObject object = new JSONObject(response);
				// Only a success status resets paging; a fail status logs its data text and other
				// statuses are ignored.
				if(object.getString("status").equals("success")){
					loadPage = 1;
					JSONArray data = object.getJSONArray("data");
					// An empty data array only shows the no-result text and leaves the grid as it
					// was; a non-empty one clears the list before appending.
					if(data.length() == 0){
						search_load_result.setVisibility(View.VISIBLE);
					}else if(data.length() > 0){
						search_load_result.setVisibility(View.GONE);
						mSearchLoad.clear();
						showSearchLoad(data);
					}
				}else if(object.getString("status").equals("fail")){
					Log.e(TAG , object.getString("data"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else {
			Log.e(TAG , "返回内容为空");
		}
	}
	
	private void loadMoreResponse(String response) {
		if(!response.equals("")){
			try {
				JSONObject object = new JSONObject(response);
				if(object.getString("status").equals("success")){
					// The page counter advances even when the data array is empty, so the next
					// request asks for the following page.
					loadPage++;
					JSONArray data = object.getJSONArray("data");
					showSearchLoad(data);
				}else if(object.getString("status").equals("fail")){
					Log.e(TAG , object.getString("data"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else {
			Log.e(TAG , "返回内容为空");
		}
		// Hiding the footer in every handled case lets onTouch trigger the next load-more.
		search_load_more_container.setVisibility(View.GONE);
	}

	/**
	 * Maps each JSON object to an ItemGoodGrid and appends it; a missing key throws JSONException,
	 * which ends the loop, keeps the items already added and skips the adapter refresh.
	 */
	private void showSearchLoad(JSONArray data) {
		try {
			for(int i = 0;i < data.length();i++){
				JSONObject item = data.getJSONObject(i);
				ItemGoodGrid search = new ItemGoodGrid();
				search.setGoodId(item.getString("goods_id"));
				search.setGoodImg(item.getString("pic"));
				search.setGoodName(item.getString("name"));
				search.setGoodPrice(item.getString("price"));
				search.setSoldNum(item.getString("sold"));
				search.setStatus(item.getString("status"));
				mSearchLoad.add(search);
			}
			mSearchAdapter.notifyDataSetChanged();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
}
