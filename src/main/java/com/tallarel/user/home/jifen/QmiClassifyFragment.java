/*
 * Lists the goods categories and announces which one is picked. Categories are fetched when the
 * view is created and again on each QmbiServiceChargeEvent. Each reply rebuilds mClassifyList,
 * marks the first entry selected and posts a QmbiClassifyEvent for it, and a tap marks the tapped
 * row and posts the same event. Each posted event carries the service-charge label as it was
 * received, leaving its mapping to a code to the receiver.
 */
package com.tallarel.user.home.jifen;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.tallarel.user.R;
import com.tallarel.user.event.Event;
import com.tallarel.user.main.MyContext;
import com.tallarel.user.okhttp.OkHttpManager;

import io.rong.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Qmbi分类的Fragment
 */

public class QmiClassifyFragment extends Fragment {
    private static final String TAG = QmiClassifyFragment.class.getSimpleName();
    private static final int WHAT_QMBI_CLASSIFY = 0;
    private SharedPreferences sharedPreferences;
    private ListView qmbi_classify_list;
    private ClassifyListAdapter mClassifyAdapter;
    private List<ItemQmbiClassify> mClassifyList = new ArrayList<>();
    /**
     * Holds the label, not a code, and starts at the 10% label, so events posted before any
     * service-charge event carry that label.
     */
    private String mServiceCharge = "10%服务费";

    public QmiClassifyFragment() {
        sharedPreferences = MyContext.getInstance().getSharedPreferences();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so service-charge events reach this
        // fragment for its whole life.
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_qmbi_classify, container, false);
        initView(view);
        initData();
        initListener();
        return view;
    }

    private void initView(View view) {
        qmbi_classify_list = (ListView) view.findViewById(R.id.qmbi_classify_list);
        // The adapter shares mClassifyList, so changes to it show after notifyDataSetChanged.
        mClassifyAdapter = new ClassifyListAdapter(getActivity(), mClassifyList);
        qmbi_classify_list.setAdapter(mClassifyAdapter);
    }

    private void initData() {
        onDataRefresh();
    }

    private void initListener() {
        qmbi_classify_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // One pass sets the selection flags and posts an event only for the tapped index.
                // Every other row is cleared, so exactly one row stays selected.
                for (int i = 0; i < mClassifyList.size(); i++) {
                    if (i == position) {
                        mClassifyList.get(i).setIsSelected(true);
                        String cid = mClassifyList.get(i).getId();
                        String classify = mClassifyList.get(i).getClassify();
                        // The event carries the category id, its label and the current
                        // service-charge label.
                        EventBus.getDefault().post(new Event.QmbiClassifyEvent(cid, classify, mServiceCharge));
                    } else {
                        mClassifyList.get(i).setIsSelected(false);
                    }
                }
                mClassifyAdapter.notifyDataSetChanged();
            }
        });
    }

    public void onEventMainThread(Event.QmbiServiceChargeEvent serviceChargeEvent) {
        // The refetch that follows reselects and re-announces the first category, so a change of
        // service charge resets the selection.
        mServiceCharge = serviceChargeEvent.getServiceCharge();
        onDataRefresh();
    }

    private void onDataRefresh() {
        OkHttpManager.getInstance().getAsyn("https://app.shop.example/appapi/goods_gold/goods_cate", handler, WHAT_QMBI_CLASSIFY);
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case WHAT_QMBI_CLASSIFY:
                    queryClassifyResponse(msg.obj.toString());
                    break;
            }
        }
    };

    private void queryClassifyResponse(String response) {
        // On success the list is cleared and rebuilt from data.cate. On "fail" the data field is
        // logged, and an empty body or a JSON error leaves the list unchanged.
        if (!response.equals("")) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.getString("status").equals("success")) {
                    JSONObject object = jsonObject.getJSONObject("data");
                    mClassifyList.clear();
                    getClassifyList(object.getJSONArray("cate"));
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

    private void getClassifyList(JSONArray array) {
        try {
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                ItemQmbiClassify itemQmbiClassify = new ItemQmbiClassify();
                itemQmbiClassify.setId(object.getString("cate_id"));
                itemQmbiClassify.setClassify(object.getString("cate_name"));
                // The first category is marked and announced without a tap, so the goods grid
                // loads it. With three categories, the first is flagged true and posted, and the
                // other two are flagged false.
                if (i == 0) {
                    itemQmbiClassify.setIsSelected(true);
                    EventBus.getDefault().post(new Event.QmbiClassifyEvent(object.getString("cate_id"), object.getString("cate_name"), mServiceCharge));
                } else {
                    itemQmbiClassify.setIsSelected(false);
                }
                mClassifyList.add(itemQmbiClassify);
            }
            // If getString throws partway, the entries added so far stay in the list but this
            // refresh is skipped.
            mClassifyAdapter.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void getDefaultClassifyList() {
        // Twelve fixed entries with ids "1" to "12", the first one selected. Unlike
        // getClassifyList, this posts no event.
        mClassifyList.add(new ItemQmbiClassify("1", "珠宝首饰", true));
        mClassifyList.add(new ItemQmbiClassify("2", "保健品", false));
        mClassifyList.add(new ItemQmbiClassify("3", "化妆品", false));
        mClassifyList.add(new ItemQmbiClassify("4", "钟表眼镜", false));
        mClassifyList.add(new ItemQmbiClassify("5", "服饰鞋帽", false));
        mClassifyList.add(new ItemQmbiClassify("6", "家纺针品", false));
        mClassifyList.add(new ItemQmbiClassify("7", "陶瓷品", false));
        mClassifyList.add(new ItemQmbiClassify("8", "婴童用品", false));
        mClassifyList.add(new ItemQmbiClassify("9", "运动健康", false));
        mClassifyList.add(new ItemQmbiClassify("10", "日用百货", false));
        mClassifyList.add(new ItemQmbiClassify("11", "红酒茶叶", false));
        mClassifyList.add(new ItemQmbiClassify("12", "粮油副食", false));
        mClassifyAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
