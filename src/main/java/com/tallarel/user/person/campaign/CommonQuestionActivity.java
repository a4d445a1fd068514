/*
 * Shows a list of common questions and answers for the stored user id. It loads the list when the
 * screen opens and adds to it page by page when a drag reaches the bottom of the scroll view. The
 * first request replaces the list and resets the page counter. Each successful load-more appends
 * its items and advances the counter, which the next load-more sends as its page. Replies arrive
 * on the handler by message code, and mQuestionList is shared by the adapter and both parsers.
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
import android.widget.Toast;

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

public class CommonQuestionActivity extends BaseActivity implements View.OnTouchListener {
    private static final String TAG = CommonQuestionActivity.class.getSimpleName();
    public static final int WHAT_QUESTION = 20;
    public static final int WHAT_LOAD_MORE = 30;

    private SharedPreferences sharedPreferences = MyContext.getInstance().getSharedPreferences();
    /**
     * Page number sent by the next load-more. A refresh resets it to 1 and each successful
     * load-more adds 1, so after a refresh the pages requested are 1, 2, 3 and so on. A failed
     * load leaves it unchanged, so the same page is requested again.
     */
    private int mLoadPage = 1;

    private LinearLayout question_back;
    private String user_id;


    private MyListView question_list;
    private QuestionListAdapter mQuestionAdapter;
    private List<ItemQuestion> mQuestionList = new ArrayList<>();
    private ScrollView question_scroll_view;
    private LinearLayout question_load_container;
    /**
     * Armed when the footer appears at the bottom; cleared and acted on at the next finger
     * release.
     */
    boolean isLoad = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_question);
        initView();

        initData();

        initListener();
    }

    private void initView() {

        question_back = (LinearLayout) findViewById(R.id.question_back);

        question_list = (MyListView) findViewById(R.id.question_list);
        mQuestionAdapter = new QuestionListAdapter(this, mQuestionList);
        question_list.setAdapter(mQuestionAdapter);

        question_scroll_view = (ScrollView) findViewById(R.id.question_scroll_view);
        question_load_container = (LinearLayout) findViewById(R.id.footview_container);
    }

    private void initData() {
        user_id = sharedPreferences.getString("userid", "");

        // The footer starts hidden, and its visibility also marks that a load is already pending.
        question_load_container.setVisibility(View.GONE);

        onDataRefresh();
    }

    private void initListener() {
        question_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        question_scroll_view.setOnTouchListener(this);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int lastY;
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:

                lastY = question_scroll_view.getScrollY();
                View childView = question_scroll_view.getChildAt(0);
                // The bottom means the offset equals the child height minus the view height. lastY
                // > 0 stops a list that fits on screen from loading more, and the visibility check
                // arms only one load at a time.
                if (lastY > 0 && lastY == childView.getHeight() - question_scroll_view.getHeight() && question_load_container.getVisibility() != View.VISIBLE) {
                    question_load_container.setVisibility(View.VISIBLE);
                    isLoad = true;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (isLoad) {
                    isLoad = false;
                    onDataLoadMore();
                }
                break;
        }

        // Returning false keeps normal ScrollView scrolling.
        return false;
    }

    /**
     * The handler is created with the activity on the main thread, so both parsers can update the
     * list and views directly.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case WHAT_QUESTION:
                    queryQuestionListResponse(msg.obj.toString());
                    break;
                case WHAT_LOAD_MORE:
                    loadMoreResponse(msg.obj.toString());
                    break;
            }
        }
    };

    private void onDataRefresh() {
        OkHttpManager.getInstance().getAsyn("https://app.example/appapi/propaganda/question"
                + "?" + "uid=" + user_id, handler, WHAT_QUESTION);
    }

    private void onDataLoadMore() {
        OkHttpManager.getInstance().getAsyn("https://app.example/appapi/propaganda/question_loading"
                + "?" + "uid=" + user_id + "&" + "page=" + mLoadPage, handler, WHAT_LOAD_MORE);
    }

    /**
     * 加载问题列表返回
     *
     * @param response
     */
    private void queryQuestionListResponse(String response) {
        if (!response.equals("")) {
            try {
                JSONObject object = new JSONObject(response);
                if (object.getString("status").equals("success")) {
                    mLoadPage = 1;

                    JSONArray data = object.getJSONArray("data");

                    // Cleared first so a refresh replaces the list rather than appending to it.
                    mQuestionList.clear();
                    getQuestionList(data);
                } else if (object.getString("status").equals("fail")) {
                    Log.e(TAG, object.getString("data"));

                    // Only the "408" fail code gets a toast; any other failure is only logged.
                    if (object.getString("data").equals("408")) {
                        Toast.makeText(this, "当前没有任何消息", Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Log.e(TAG, "返回内容为空");
        }
    }

    /**
     * 刷新加载更多返回
     *
     * @param response
     */
    private void loadMoreResponse(String response) {
        if (!response.equals("")) {
            try {
                JSONObject object = new JSONObject(response);
                if (object.getString("status").equals("success")) {
                    mLoadPage++;

                    JSONArray data = object.getJSONArray("data");

                    getQuestionList(data);

                } else if (object.getString("status").equals("fail")) {
                    Log.e(TAG, object.getString("data"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Log.e(TAG, "返回内容为空");
        }
        // Hidden after every reply, including failures, so another drag can arm the next load.
        question_load_container.setVisibility(View.GONE);
    }

    private void getQuestionList(JSONArray array) {

        try {
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);

                ItemQuestion question = new ItemQuestion();
                question.setQuestionId(object.getString("id"));
                question.setQuestion(object.getString("question"));
                question.setAnswer(object.getString("answer"));

                mQuestionList.add(question);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            // Notifies in finally so that items parsed before a malformed entry are still
            // displayed.
            mQuestionAdapter.notifyDataSetChanged();
        }

    }
}
