/*
 * Search entry screen: it shows a fixed grid of hot words and a history list read from the
 * LocalSaveSQ table, and forwards a chosen word to SearchLoadActivity. onCreate must run initView
 * before initData and initListener, since both rely on the adapters, views and database handles it
 * sets up. Typed searches, from the keyboard search action or the search button, may be saved to
 * the table before loadSearchResult, while taps on hot words or history rows go straight to it.
 * The shared preferences entry for the last word and the history cursor together decide whether a
 * typed word is stored again.
 */
package com.tallarel.user.home.search;

import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tallarel.user.R;
import com.tallarel.user.home.city.CityGridAdapter;
import com.tallarel.user.main.BaseActivity;
import com.tallarel.user.main.MyContext;
import com.tallarel.user.util.MyGridView;
import com.tallarel.user.util.MyListView;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends BaseActivity {
	
	/**
	 * Holds only the most recent search word under SEARCH_WORD; loadSearchResult updates it on
	 * every search, and clearing the history removes it.
	 */
	private SharedPreferences sharedPreferences = MyContext.getInstance().getSharedPreferences();
	/**
	 * Same value as SearchLoadActivity.KEY_SEARCH_WORD, so the extra put by loadSearchResult is
	 * the one that activity reads.
	 */
	private final static String SEARCH_WORD = "word";
	
	private LinearLayout search_back;
	private EditText search_input;
	private TextView search_do,search_history_clear;
	private MyGridView search_hot_grid;
	private CityGridAdapter mHotSearchAdapter;
	private List<String> mHotSearch = new ArrayList<String>();
	private MyListView search_history_list;
	
	private LocalSaveSQ mSearchSQ;
	private Cursor mSearchCursor;
	private SQLiteDatabase mSearchDbReader,mSearchDbWriter;
	private SearchListAdapter mSearchAdapter;
	private LinearLayout search_history_container;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		
		initView();
		initData();
		initListener();
	}
	
	private void initView(){
		search_back = (LinearLayout) findViewById(R.id.search_back);
		search_input = (EditText) findViewById(R.id.search_input);
		search_do = (TextView) findViewById(R.id.search_do);
		search_hot_grid = (MyGridView) findViewById(R.id.search_hot_grid);
		mHotSearchAdapter = new CityGridAdapter(this,mHotSearch);
		search_hot_grid.setAdapter(mHotSearchAdapter);
		search_history_container = (LinearLayout) findViewById(R.id.search_history_container);
		mSearchSQ = new LocalSaveSQ(this);
		// Opening the database here runs LocalSaveSQ.onCreate on first use, so the table exists
		// before the query below.
		mSearchDbReader = mSearchSQ.getReadableDatabase();
		mSearchDbWriter = mSearchSQ.getWritableDatabase();
		search_history_list = (MyListView) findViewById(R.id.search_history_list);
		// The adapter starts on all stored rows; later changes swap in a new cursor through
		// showSearchHistoryList.
		mSearchCursor = mSearchDbReader.query("localSaveSQ", null, null, null, null, null, null);
		mSearchAdapter = new SearchListAdapter(this,mSearchCursor);
		search_history_list.setAdapter(mSearchAdapter);
		mSearchAdapter.notifyDataSetChanged();
		search_history_clear = (TextView) findViewById(R.id.search_history_clear);
	}
	
	private void initData(){
		setHotSearchWords();
		// Posted to the list so it runs after the current setup; the history block is shown only
		// when at least one row was read.
		search_history_list.post(new Runnable() {
			
			@Override
			public void run() {
				if(search_history_list.getCount() > 0){
					search_history_container.setVisibility(View.VISIBLE);
				}else {
					search_history_container.setVisibility(View.GONE);
				}
			}
		});
	}
	
	private void initListener(){
		search_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		search_input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the keyboard search action is handled, yet true is returned for every
				// action, so other actions are consumed too.
				if(actionId == EditorInfo.IME_ACTION_SEARCH){
					String search = search_input.getText().toString();
					if(!search.equals("")){
						// A word equal to the last search skips saveSearchWord; any other word
						// still goes through its check against the table. Example: the last word
						// is tea and tea is typed again, so nothing is inserted.
						if(!sharedPreferences.getString(SEARCH_WORD, "").equals(search))
							saveSearchWord(search);
						loadSearchResult(search);
						hideSoftInput();
					}
				}
				return true;
			}
		});
		search_do.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String search = search_input.getText().toString();
				if(!search.equals("")){
					if(!sharedPreferences.getString(SEARCH_WORD, "").equals(search))
						saveSearchWord(search);
					loadSearchResult(search);
					hideSoftInput();
				}
			}
		});
		search_hot_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Hot words are opened without being added to the history.
				loadSearchResult(mHotSearch.get(position));
			}
		});
		search_history_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Cursor c = null;
				c = mSearchAdapter.getCursor();
				// The position indexes the adapter's cursor, so it reads the same row the list
				// shows.
				c.moveToPosition(position);
				String search = c.getString(c.getColumnIndex(LocalSaveSQ.CONTENT));
				loadSearchResult(search);
			}
		});
		search_history_clear.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				search_history_container.setVisibility(View.GONE);
				Cursor c = null;
				int searchId = 0;
				c = mSearchAdapter.getCursor();
				// Deletes one row per list item, reading each _id from the adapter's cursor and
				// deleting by it.
				for(int i = 0;i < search_history_list.getCount();i++){
					c.moveToPosition(i);
					searchId = c.getInt(c.getColumnIndex(LocalSaveSQ.ID));
					mSearchDbWriter.delete("localSaveSQ", LocalSaveSQ.ID + "=?", new String[]{searchId + ""});
				}
				// The last search is forgotten too, so searching that word again saves it again.
				sharedPreferences.edit().remove(SEARCH_WORD).commit();
				showSearchHistoryList();
			}
		});
	}
	
	/**
	 * Re-reads every row, hands the new cursor to the adapter and shows or hides the history block
	 * by the new count; called after each insert and after clearing.
	 */
	private void showSearchHistoryList() {
		mSearchCursor = mSearchDbReader.query("localSaveSQ", null, null, null, null, null, null);
		mSearchAdapter.changeCursor(mSearchCursor);
		if(search_history_list.getCount() > 0){
			search_history_container.setVisibility(View.VISIBLE);
		}else {
			search_history_container.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Fills the fixed hot word list and refreshes the grid; it runs once from initData, after
	 * initView built the adapter over this list.
	 */
	private void setHotSearchWords(){
		mHotSearch.add("至尊家纺");
		mHotSearch.add("棉麻连衣");
		mHotSearch.add("男士皮鞋");
		mHotSearch.add("卡托姿");
		mHotSearch.add("万家伴");
		mHotSearch.add("红酒茶叶");
		mHotSearch.add("时尚轿车");
		mHotSearchAdapter.notifyDataSetChanged();
	}

	/**
	 * Stores the word as the last search before starting the results screen; the next typed search
	 * is compared against it.
	 */
	private void loadSearchResult(String search) {
		sharedPreferences.edit().putString(SEARCH_WORD, search).commit();
		Intent intent = new Intent(this,SearchLoadActivity.class);
		intent.putExtra(SEARCH_WORD, search);
		startActivity(intent);
	}

	private static final int WHAT_SEARCH = 0;
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case WHAT_SEARCH:
				
				break;

			default:
				break;
			}
		};
	};

	/**
	 * Inserts word only if no row in the current cursor has the same content.
	 */
	private void saveSearchWord(String word) {
		// Example: history holds tea then wine; saving wine finds it at position 1 and stops,
		// while saving shoes scans both rows, inserts shoes and refreshes the list.
		boolean isSame = false;
		String content;
		Cursor c = null;
		c = mSearchAdapter.getCursor();
		for(int i = 0;i < search_history_list.getCount();i++){
			c.moveToPosition(i);
			content = c.getString(c.getColumnIndex(LocalSaveSQ.CONTENT));
			if(content.equals(word)){
				isSame = true;
				break;
			}
		}
		if(!isSame){
			ContentValues cv = new ContentValues();
			cv.put(LocalSaveSQ.CONTENT, word);
			mSearchDbWriter.insert("localSaveSQ", null, cv);
			showSearchHistoryList();
		}
	}
	
	// 隐藏软键盘
	private void hideSoftInput(){
		// Hides the keyboard from the focused view's window once a search has been started.
		InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		if(inputMethodManager.isActive()){
			inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		}
	}
	
}
