/*
 * Shows the signed-in user's saved receipt addresses in a list inside a scroll view, and reloads
 * them from the server each time the screen resumes. Network calls go through OkHttpManager with
 * this activity's handler and a message code, and handleMessage passes each response string to the
 * parser for that code. The list parser rebuilds mReceiptList, which the adapter holds by
 * reference, and then notifies the adapter. A pull-down gesture tracked in dispatchTouchEvent
 * triggers a refresh, and the scroll view's onTouch detects reaching the bottom. When opened from
 * an order page, tapping an address posts it as the default and closes the screen; otherwise the
 * tap opens the editor.
 */
package com.tallarel.user.person.receipt;

import android.content.Intent;
import android.content.SharedPreferences;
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

public class ReceiptAddressActivity extends BaseActivity implements View.OnTouchListener {

    /**
     * 进入地址管理页面的状态:1)所绑定的访问源为订单管理页,则进入地址管理,是为了选择收件地址。2)所绑定的访问源为个人设置界面,则进入地址管理,是为了进行收货地址的编辑
     */
    public static final String KEY_STATUS_SOURCE = "source";
    /**
     * Extra value meaning the caller is an order page; in this mode item taps make the tapped
     * address the default and finish, instead of opening the editor.
     */
    public static final String SOURCE_ORDER_PAGE = "order";
    /**
     * Used when the source extra is absent; in this mode item taps open ReceiptEditActivity.
     */
    public static final String SOURCE_LOCAL_PAGE = "local";

    private static final String TAG = ReceiptAddressActivity.class.getSimpleName();
    /**
     * Message codes handed to OkHttpManager and returned in msg.what; handleMessage switches on
     * them to pick a parser, so each must stay distinct within this activity.
     */
    public static final int WHAT_RECEIPT_ADDRESS = 20;
    public static final int WHAT_RECEIPT_SAVE = 0;
    public static final int WHAT_LOAD_MORE = 30;
    /**
     * Compared with the finger's Y travel in pixels: a down at 300 and a move to 420 gives 120 >
     * 100, which arms a refresh, but only while the scroll view is at its top.
     */
    private static final int SPACE = 100;//定义刷新实现的拉断距离
    private String mStatusSource;

    private LinearLayout receipt_back, receipt_add;
    private MyListView receipt_list;
    private ReceiptListAdapter mReceiptAdapter;
    private ScrollView receipt_scroll_view;
    private LinearLayout receipt_refresh_container;
    private LinearLayout receipt_load_container;
    private TextView receipt_refresh_prompt;

    private String user_id, user_token;
    /**
     * The adapter holds this same list, so it must be changed in place (clear/add) and then
     * notified; assigning a new list would leave the adapter showing the old one.
     */
    private List<ItemReceiptAddress> mReceiptList = new ArrayList<>();
    /**
     * Read when the activity object is constructed, so MyContext must already be set up by then.
     */
    private SharedPreferences sharedPreferences = MyContext.getInstance().getSharedPreferences();
    private Intent intent;

    /**
     * startY is recorded on ACTION_DOWN and endY on each ACTION_MOVE in dispatchTouchEvent; the
     * pull distance is their difference.
     */
    private int startY, endY;

    // 定义handler
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Unknown codes are ignored, and msg.obj must be non-null because toString is called
            // on it for every known code.
            switch (msg.what) {
                case WHAT_RECEIPT_SAVE:
                    receiptSaveDefaultResponse(msg.obj.toString());
                    break;
                case WHAT_RECEIPT_ADDRESS:
                    queryReceiptListResponse(msg.obj.toString());
                    break;
                case WHAT_LOAD_MORE:
                    loadMoreResponse(msg.obj.toString());
                    break;
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume makes additions from ReceiptAddActivity and edits from
        // ReceiptEditActivity appear when the user comes back, without any result passing.
        onDataRefresh();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_receipt_address);

        // Stored before initData runs, because initData reads the source extra from it.
        intent = getIntent();

        // initView must run first, because initData and initListener both use the view fields it
        // assigns.
        initView();
        initData();
        initListener();
    }

    private void initView() {
        receipt_back = (LinearLayout) findViewById(R.id.receipt_back);
        receipt_add = (LinearLayout) findViewById(R.id.receipt_add);
        receipt_list = (MyListView) findViewById(R.id.receipt_list);

        // The adapter is bound once to mReceiptList; later responses only mutate that list and
        // call notifyDataSetChanged.
        mReceiptAdapter = new ReceiptListAdapter(this, mReceiptList);
        receipt_list.setAdapter(mReceiptAdapter);

        receipt_scroll_view = (ScrollView) findViewById(R.id.receipt_scroll_view);
        receipt_refresh_container = (LinearLayout) findViewById(R.id.refresh_layout);
        receipt_refresh_prompt = (TextView) findViewById(R.id.refresh_prompt);
        receipt_load_container = (LinearLayout) findViewById(R.id.footview_container);
    }

    private void initData() {
        user_id = sharedPreferences.getString("userid", "");
        user_token = sharedPreferences.getString("user_token", "");

        // Both indicators start hidden; the touch handlers show them and the response parsers hide
        // them again.
        receipt_refresh_prompt.setVisibility(View.GONE);
        receipt_load_container.setVisibility(View.GONE);

        if(intent!=null){
            // A missing extra falls back to local mode, so mStatusSource is non-null whenever
            // getIntent returned an intent.
            mStatusSource = intent.getStringExtra(KEY_STATUS_SOURCE);
            if(mStatusSource == null)
                mStatusSource = SOURCE_LOCAL_PAGE;
        }
    }

    private void initListener() {
        receipt_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReceiptAddressActivity.this.finish();
            }
        });

        receipt_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent recInt = new Intent(ReceiptAddressActivity.this, ReceiptAddActivity.class);
                startActivity(recInt);
            }
        });

        receipt_scroll_view.setOnTouchListener(this);

        receipt_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Order mode rebuilds the address in the province&city&district&detail form that
                // getReceiptAddressList splits, and posts it with status 1 so the server marks it
                // as the default.
                if(mStatusSource.equals(SOURCE_ORDER_PAGE)){
                    // 默认地址项切换
                    String address = mReceiptList.get(position).getProvince() + "&" + mReceiptList.get(position).getCity()
                            + "&" + mReceiptList.get(position).getDistrict() + "&" + mReceiptList.get(position).getDetailAddress();
                    Map<String,String> mp = new HashMap<>();
                    mp.put("user_id",user_id);
                    mp.put("token",user_token);
                    mp.put("id",mReceiptList.get(position).getId());
                    mp.put("address",address);
                    mp.put("name",mReceiptList.get(position).getSubject());
                    mp.put("phone",mReceiptList.get(position).getPhone());
                    // Status "1" is the same value getReceiptAddressList reads as the default
                    // flag.
                    mp.put("status","1");
                    OkHttpManager.getInstance().postAsyn("https://api.shop.example/appapi/address/change_address",mp,handler,WHAT_RECEIPT_SAVE);
                }
                else{
                    Intent recInt = new Intent(ReceiptAddressActivity.this, ReceiptEditActivity.class);
                    // Passed as a Serializable extra under "receipt", the same key
                    // ReceiptEditActivity reads through KEY_RECEIPT_ADDRESS, so the two strings
                    // must match.
                    recInt.putExtra("receipt", mReceiptList.get(position));
                    startActivity(recInt);
                }

            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:
                startY = (int) event.getY();
                break;

            case MotionEvent.ACTION_MOVE:
                endY = (int) event.getY();
                // Both conditions are needed: scrollY 0 means the content is at its top, so a
                // downward drag is a pull rather than a scroll. With startY 200, endY 350 and
                // scrollY 0, the travel is 150 > 100 and a refresh is armed.
                if(receipt_scroll_view.getScrollY() == 0 && (endY - startY) > SPACE){
                    // 下拉刷新的触发条件
                    receipt_refresh_container.setVisibility(View.VISIBLE);
                    receipt_refresh_prompt.setVisibility(View.VISIBLE);
                    isRefresh = true;
                }
                break;

            case MotionEvent.ACTION_UP:
                // The refresh fires only on release, once per armed gesture; the container stays
                // visible until queryReceiptListResponse hides it.
                if(isRefresh){
                    receipt_refresh_prompt.setVisibility(View.GONE);
                    isRefresh = false;
                    onDataRefresh();
                }
                break;
        }

        return super.dispatchTouchEvent(event);
    }

    // 标志变量：是否能刷新
    boolean isRefresh = false;
    // 标志变量：是否能加载更多
    boolean isLoad = false;

    // 上拉加载更多
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()){
            case MotionEvent.ACTION_MOVE:
                int lastY = receipt_scroll_view.getScrollY();
                View childView = receipt_scroll_view.getChildAt(0);
                // The bottom is reached when scrollY equals child height minus viewport height: a
                // child of 1800 in a 1200 viewport gives 600. The lastY > 0 test rules out content
                // no taller than the viewport, where that difference is zero or less.
                if(lastY > 0 && lastY == childView.getHeight()-receipt_scroll_view.getHeight()){
                    receipt_load_container.setVisibility(View.VISIBLE);
                    isLoad = true;
                }
                break;

            case MotionEvent.ACTION_UP:
                if(isLoad){
                    isLoad = false;
                    onDataLoadMore();//加载更多
                }
                break;
        }

        // Returning false leaves the touch unconsumed, so the scroll view still scrolls normally.
        return false;
    }

    private void onDataRefresh() {
        // The user id and token are sent in the query string, and are empty strings if the
        // preferences lack them; the reply reaches handler under WHAT_RECEIPT_ADDRESS.
        OkHttpManager.getInstance().getAsyn("https://api.shop.example/appapi/address/get_address?user_id=" + user_id + "&token=" + user_token, handler, WHAT_RECEIPT_ADDRESS);
    }

    private void onDataLoadMore() {
        // Hides the footer that onTouch made visible; no request is sent here.
        receipt_load_container.setVisibility(View.GONE);
    }

    /**
     * 查询收货地址信息
     */
    private void queryReceiptListResponse(String response) {
        // An empty body is only logged, and the list is left as it was.
        if (!response.equals("")) {
            try {
                JSONObject object = new JSONObject(response);
                if (object.getString("status").equals("success")) {
                    JSONArray data = object.getJSONArray("data");
                    // Clearing before parsing makes a refresh replace the rows, whereas
                    // loadMoreResponse appends to them.
                    mReceiptList.clear();
                    getReceiptAddressList(data);
                } else if (object.getString("status").equals("fail")) {
                    Log.e(TAG, object.getString("data"));
                    if (object.getString("data").equals("406")) {

                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {//APP服务器故障处理
            Log.e(TAG, "返回内容为空");
        }

        // Runs on every path, including parse errors, so the pull-down indicator is always hidden
        // once a response arrives.
        receipt_refresh_container.setVisibility(View.GONE);
    }

    /**
     * 加载更多:查询已填写过的收件人信息
     */
    private void loadMoreResponse(String response) {
        if (!response.equals("")) {
            try {
                JSONObject object = new JSONObject(response);
                if (object.getString("status").equals("success")) {
                    JSONArray data = object.getJSONArray("data");
                    // Appends without clearing, so rows already shown are kept.
                    getReceiptAddressList(data);
                } else if (object.getString("status").equals("fail")) {
                    Log.e(TAG, object.getString("data"));
                    if (object.getString("data").equals("408")) {//无法获取地址列表信息
                        Toast.makeText(this, "已全部加载", Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {//APP服务器故障处理
            Log.e(TAG, "返回内容为空");
        }

        // Hidden on every path, whether the reply succeeded, failed or could not be parsed.
        receipt_load_container.setVisibility(View.GONE);
    }

    /**
     * 设置默认收货地址
     */
    private void receiptSaveDefaultResponse(String response) {
        if (!response.equals("")) {
            try {
                JSONObject object = new JSONObject(response);
                if (object.getString("status").equals("success")) {

                    // On success the screen closes and returns to the caller; on failure the
                    // reason is logged and the list stays open.
                    finish();

                } else if (object.getString("status").equals("fail")) {
                    Log.e(TAG, object.getString("data"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {//APP服务器故障处理
            Log.e(TAG, "返回内容为空");
        }
    }

    /**
     * Turns each array element into an ItemReceiptAddress and appends it to mReceiptList. The
     * address field must have at least four '&'-separated parts: "P&C&D&Room 5" gives province P,
     * city C, district D and detail Room 5. With fewer parts, ArrayIndexOutOfBoundsException is
     * thrown, which this JSONException catch does not handle.
     */
    private void getReceiptAddressList(JSONArray data) {
        try {
            for (int i = 0; i < data.length(); i++) {
                JSONObject item = data.getJSONObject(i);
                ItemReceiptAddress receipt = new ItemReceiptAddress();
                receipt.setId(item.getString("id"));
                receipt.setSubject(item.getString("name"));
                receipt.setPhone(item.getString("phone"));
                String[] areas = item.getString("address").split("&");
                receipt.setProvince(areas[0]);
                receipt.setCity(areas[1]);
                receipt.setDistrict(areas[2]);
                receipt.setDetailAddress(areas[3]);
                // The server data carries no postcode, so it is set to an empty string.
                receipt.setPostCode("");
                // A status of "1" marks the default address; any other value is non-default.
                if (item.getString("status").equals("1")) {
                    receipt.setIsDefault(true);
                } else {
                    receipt.setIsDefault(false);
                }
                mReceiptList.add(receipt);
            }

            // Called once after the loop, so a JSONException on any element skips this call while
            // leaving the earlier elements in the list.
            mReceiptAdapter.notifyDataSetChanged();//刷新列表
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
