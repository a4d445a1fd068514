/*
 * Shows a sheet where the user picks one spec of a product and a quantity, then either hands the
 * choice back to the calling detail screen or moves on to order confirmation, adding to the cart,
 * or a purchase-eligibility check. onCreate reads the intent extras. The source extra sets the
 * price unit, whether the service charge shows, and the status codes put on orders. The spec
 * content JSON array fills both the header (image, price, service charge, stock) and mSpecTypes,
 * which backs the grid adapter. mSelectPosition is shared state: the preselected spec and grid
 * taps set it, and the sure and operate actions check it against -1 before indexing mSpecTypes.
 * Requests pass handler and a message code to OkHttpManager.postAsyn, and handleMessage routes
 * each code to its response method.
 */
package com.tallarel.user.home.panic;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tallarel.user.R;
import com.tallarel.user.home.jifen.JifenDetailActivity;
import com.tallarel.user.home.qmbi.QmbiDetailActivity;
import com.tallarel.user.main.MyContext;
import com.tallarel.user.okhttp.OkHttpManager;
import com.tallarel.user.person.order.ItemOrderGood;
import com.tallarel.user.person.order.ItemOrderList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpecSelectActivity extends Activity {

    // 来源标识
    public static final String ACTIVITY_PANIC = "panic";
    public static final String ACTIVITY_JIFEN = "jifen";
    public static final String ACTIVITY_QMBI = "qmbi";

    /**
     * Keys for intent extras. The spec and num keys are read when the screen opens and are written
     * again into the result, so a caller can pass back what it received.
     */
    public static final String KEY_ACTIVITY = "activity";
    public static final String KEY_GOOD_ID = "good_id";
    public static final String KEY_GOOD_NAME = "good_name";
    public static final String KEY_FREIGHT = "freight";
    public static final String KEY_SPEC_CONTENT = "content";
    public static final String KEY_OPERATE_BTN = "btn";
    public static final String KEY_SPEC_SELECTED = "spec";
    public static final String KEY_NUM_SELECTED = "num";

    private static final String TAG = SpecSelectActivity.class.getSimpleName();
    /**
     * Message codes that handleMessage switches on; each network call passes one of them along
     * with handler.
     */
    private static final int WHAT_SPEC_SELECT = 0;
    private static final int WHAT_SPEC_GOOD = 1;
    private static final int WHAT_PANIC_HAS_BOUGHT = 2; // 是否参与抢购的标识
    private static final int WHAT_ADD_CART = 3;         // 加入购物车标识

    /**
     * Values stored as the operate button's tag. They are set in initData and in
     * goodHasBoughtResponse.
     */
    public static final String TAG_HAS_BOUGHT_NO = "no";
    public static final String TAG_HAS_BOUGHT_DO = "do";

    private Intent mIntent;
    /**
     * Read once when the activity is constructed; its "userid" and "user_token" entries identify
     * the user in every request body built here.
     */
    private SharedPreferences sharedPreferences = MyContext.getInstance().getSharedPreferences();

    // 控件
    private TextView spec_service_charge, spec_type_select, spec_num_select, spec_stock_num, spec_num,
                spec_num_minus, spec_num_plus, spec_good_price;
    private Button spec_operate_btn;
    private ImageView spec_good_img;
    private LinearLayout spec_service_container;
    private RelativeLayout spec_sure,spec_close;
    private GridView spec_type_grid;

    // 适配器
    private SpecGridAdapter mSpecAdapter;

    // 变量
    private String source_activity;         // 来源标识
    private String good_id;                 // 商品id
    private String price_unite;             // 价格单位
    private String spec_content;            // 规格
    private String mGoodStatus;             // 商品状态标识
    private String mStatusType;             // 商品类型
    private String mGoodName;               // 商品名
    private String mFreight;                // 运费
    /**
     * The adapter holds this same list, so entries appended by getSpecTypeList appear in the grid
     * after notifyDataSetChanged. The list is appended to and never cleared.
     */
    private List<ItemSpecType> mSpecTypes = new ArrayList<>();
    /**
     * -1 means no spec is chosen yet; any other value is an index into mSpecTypes.
     */
    private int mSelectPosition = -1;

    // 消息获取
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case WHAT_SPEC_SELECT:
                    specSelectResponse(msg.obj.toString());
                    break;
                case WHAT_SPEC_GOOD:
                    specGoodResponse(msg.obj.toString());
                    break;
                case WHAT_PANIC_HAS_BOUGHT:
                    goodHasBoughtResponse(msg.obj.toString());
                    break;
                case WHAT_ADD_CART:
                    goodAddCartResponse(msg.obj.toString());
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_spec_select);
        mIntent = getIntent();
        initView();
        initData();
        initListener();
    }

    /**
     * Creates the adapter over mSpecTypes before any data exists; later appends plus
     * notifyDataSetChanged fill the grid.
     */
    private void initView(){
        spec_sure = (RelativeLayout) findViewById(R.id.spec_sure);
        spec_close = (RelativeLayout) findViewById(R.id.spec_close);
        spec_good_img = (ImageView) findViewById(R.id.spec_good_img);
        spec_good_price = (TextView) findViewById(R.id.spec_good_price);
        spec_service_container = (LinearLayout) findViewById(R.id.spec_service_container);
        spec_service_charge = (TextView) findViewById(R.id.spec_service_charge);
        spec_type_select = (TextView) findViewById(R.id.spec_type_select);
        spec_num_select = (TextView) findViewById(R.id.spec_num_select);
        spec_stock_num = (TextView) findViewById(R.id.spec_stock_num);
        spec_type_grid = (GridView) findViewById(R.id.spec_type_grid);
        // 加载适配器
        mSpecAdapter = new SpecGridAdapter(this, mSpecTypes);
        spec_type_grid.setAdapter(mSpecAdapter);
        spec_num_minus = (TextView) findViewById(R.id.spec_num_minus);
        spec_num_plus = (TextView) findViewById(R.id.spec_num_plus);
        spec_num = (TextView) findViewById(R.id.spec_num);
        spec_operate_btn = (Button) findViewById(R.id.spec_operate_btn);
    }

    private void initData(){
        if(mIntent != null){
            // The source extra must be present, because equals is called on it directly. Any value
            // other than qmbi or jifen takes the last branch and is treated like a panic purchase.
            source_activity = mIntent.getStringExtra(KEY_ACTIVITY);
            // 根据来源设置服务费显示和价格单位
            if(source_activity.equals(ACTIVITY_QMBI)){
                spec_service_container.setVisibility(View.GONE);
                price_unite = " 群盟币";
                mGoodStatus = "1";
                mStatusType = "1";
            } else if(source_activity.equals(ACTIVITY_JIFEN)){
                spec_service_container.setVisibility(View.VISIBLE);
                price_unite = " 积分";
                mGoodStatus = "2";
                mStatusType = "1";
            } else {
                spec_service_container.setVisibility(View.VISIBLE);
                price_unite = " 积分";
                spec_operate_btn.setTag(TAG_HAS_BOUGHT_DO);
                mGoodStatus = "3";
                mStatusType = "2";
            }
            good_id = mIntent.getStringExtra(KEY_GOOD_ID);
            mGoodName = mIntent.getStringExtra(KEY_GOOD_NAME);
            mFreight = mIntent.getStringExtra(KEY_FREIGHT);
            try {
                // The parsed array fills the list. setCurrentSpecGood parses spec_content again on
                // its own and shows entry 0 first; getSpecTypeList may then move the header to the
                // preselected entry. If parsing fails, both steps are skipped and the grid stays
                // empty.
                spec_content = mIntent.getStringExtra(KEY_SPEC_CONTENT);
                JSONArray content = new JSONArray(spec_content);
                // 初始化顶部
                setCurrentSpecGood(0);
                getSpecTypeList(content);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // 获取规格选择
            if(!mIntent.getStringExtra(KEY_SPEC_SELECTED).equals("")){
                spec_type_select.setVisibility(View.VISIBLE);
                spec_type_select.setText(mIntent.getStringExtra(KEY_SPEC_SELECTED));
            }
            // 获取数量选择
            if(!mIntent.getStringExtra(KEY_NUM_SELECTED).equals("")){
                spec_num_select.setVisibility(View.VISIBLE);
                spec_num_select.setText("x " + mIntent.getStringExtra(KEY_NUM_SELECTED));
                spec_num.setText(mIntent.getStringExtra(KEY_NUM_SELECTED));
            }
            // 按钮文字处理
            spec_operate_btn.setText(mIntent.getStringExtra(KEY_OPERATE_BTN));
        }
    }

    private void initListener(){

        // 确认选择
        spec_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setReturnResult();
            }
        });

        spec_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // 规格选择列表监听
        spec_type_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Shows the tapped size, then marks it in the list by name. If two entries share a
                // name, both are flagged and mSelectPosition ends on the later one. The header is
                // then set from the tapped position in spec_content.
                spec_type_select.setVisibility(View.VISIBLE);
                spec_type_select.setText(mSpecTypes.get(position).getType());
                updateSpecTypeSelectStatus(mSpecTypes.get(position).getType());
                // 根据选择的规格设置商品
                setCurrentSpecGood(position);
            }
        });

        // 数量减
        spec_num_minus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The count never drops below 1. For example, 3 becomes 2, and at 1 a tap does
                // nothing.
                int num = Integer.valueOf(spec_num.getText().toString());
                if(num > 1){
                    num--;
                    spec_num.setText(num + "");
                }
            }
        });

        // 数量加，不能超过库存
        spec_num_plus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks the next count against the stock shown in the header, which must be
                // integer text. With stock 5 and count 5, the next value 6 is over the limit, so
                // only a toast shows and the count stays at 5.
                int num = Integer.valueOf(spec_num.getText().toString()) + 1;
                if(num > Integer.valueOf(spec_stock_num.getText().toString())){
                    Toast.makeText(SpecSelectActivity.this, "宝贝库存就剩这么多，加不了啦", Toast.LENGTH_SHORT).show();
                } else {
                    spec_num.setText(num + "");
                }
            }
        });

        // 点击操作
        spec_operate_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing happens without a chosen spec. Qmbi goes straight to order confirmation.
                // Jifen either confirms the order or adds to the cart, depending on the button
                // text. Panic first asks the server whether this user may buy the spec, and the
                // order screen opens only from goodHasBoughtResponse.
                if(mSelectPosition == -1){
                    Toast.makeText(SpecSelectActivity.this, "请选择一种属性", Toast.LENGTH_SHORT).show();
                } else {
                    if(source_activity.equals(ACTIVITY_QMBI)){
                        Intent intent = new Intent(SpecSelectActivity.this, OrderConfirmActivity.class);
                        intent.putExtra("order", getTrimOrder());
                        startActivity(intent);
                    } else if(source_activity.equals(ACTIVITY_JIFEN)){
                        if(spec_operate_btn.getText().equals("立即购买")){
                            Intent intent = new Intent(SpecSelectActivity.this, OrderConfirmActivity.class);
                            intent.putExtra("order", getTrimOrder());
                            startActivity(intent);
                        } else if(spec_operate_btn.getText().equals("加入购物车")){
                            goodAddCart();
                        }
                    } else if(source_activity.equals(ACTIVITY_PANIC)){
                        Map<String, String> mp = new HashMap<>();
                        mp.put("uid", sharedPreferences.getString("userid",""));
                        mp.put("token", sharedPreferences.getString("user_token", ""));
                        mp.put("goods_id", good_id);
                        mp.put("goods_gs_id", mSpecTypes.get(mSelectPosition).getSpecId());
                        OkHttpManager.getInstance().postAsyn("https://app.shop-server.example/appapi/goods_buy/is_buy", mp, handler, WHAT_PANIC_HAS_BOUGHT);
                    }
                }
            }
        });

    }

    // 加入购物车
    private void goodAddCart(){
        // Builds the cart request from the selected spec and the current views. "size" is the
        // summary text, which at this point holds the chosen spec name. The last three fields are
        // fixed strings, not taken from mGoodStatus or mStatusType.
        Map<String, String> strmp = new HashMap<>();
        strmp.put("uid", sharedPreferences.getString("userid",""));
        strmp.put("token", sharedPreferences.getString("user_token", ""));
        strmp.put("size", spec_type_select.getText().toString());
        strmp.put("number", spec_num.getText().toString());
        strmp.put("goods_id", mSpecTypes.get(mSelectPosition).getGoodId());
        strmp.put("goods_gs_id", mSpecTypes.get(mSelectPosition).getSpecId());
        strmp.put("name", mGoodName);
        strmp.put("headimg", mSpecTypes.get(mSelectPosition).getGoodImg());
        strmp.put("price", mSpecTypes.get(mSelectPosition).getGoodPrice());
        strmp.put("price_yj", mSpecTypes.get(mSelectPosition).getYjPrice());
        strmp.put("price_server", mSpecTypes.get(mSelectPosition).getServiceCharge());
        strmp.put("server_price", "10");
        strmp.put("status", "2");
        strmp.put("status_type", "1");
        OkHttpManager.getInstance().postAsyn("https://app.shop-server.example/appapi/cart/add_cart", strmp, handler, WHAT_ADD_CART);
    }

    // 购物车请求结果获取
    private void goodAddCartResponse(String response){
        // An empty reply is only logged. "success" confirms and closes the sheet, "fail" logs the
        // server's data field, and any other status is ignored. Malformed JSON only prints a stack
        // trace.
        if(!response.equals("")){
            try {
                JSONObject object = new JSONObject(response);
                if(object.getString("status").equals("success")){
                    Toast.makeText(this, "加入购物车成功", Toast.LENGTH_SHORT).show();
                    finish();
                } else if(object.getString("status").equals("fail")){
                    Log.e(TAG, object.getString("data"));
                    Toast.makeText(this, "加入购物车失败", Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Log.e(TAG, "返回内容为空");
        }
    }

    // 返回下单
    private ItemOrderList getTrimOrder(){
        // Wraps the selected spec into a one-item order. Totals are the count times each per-unit
        // figure, built with float arithmetic and string concatenation. For example, count 3 with
        // price "12.5" gives totalCost "37.5", and a charge of "2" gives "6.0". Price, charge and
        // commission must parse as floats, and the counter as an integer.
        ItemOrderList order = new ItemOrderList();
        // 当前商品集合
        List<ItemOrderGood> list = new ArrayList<>();
        ItemOrderGood good = new ItemOrderGood();
        good.setGoodId(mSpecTypes.get(mSelectPosition).getGoodId());
        good.setSpecId(mSpecTypes.get(mSelectPosition).getSpecId());
        good.setGoodImg(mSpecTypes.get(mSelectPosition).getGoodImg());
        good.setGoodName(mGoodName);
        good.setGoodPrice(mSpecTypes.get(mSelectPosition).getGoodPrice());
        good.setCommission(mSpecTypes.get(mSelectPosition).getYjPrice());
        good.setServiceCharge(mSpecTypes.get(mSelectPosition).getServiceCharge());
        good.setGoodStatus(mGoodStatus);
        good.setStatusType(mStatusType);

        int num = Integer.valueOf(spec_num.getText().toString());
        good.setGoodCount(spec_num.getText().toString());
        good.setGoodSize(spec_type_select.getText().toString());
        list.add(good);

        // 添加到下单集合中
        order.setOrderGoods(list);
        order.setTotalCount(spec_num.getText().toString());
        order.setFreight(mFreight);
        float price = Float.valueOf(mSpecTypes.get(mSelectPosition).getGoodPrice());

        order.setTotalCost(num * price + "");
        // Only qmbi orders pass true for the pay way; jifen and panic orders pass false.
        if(source_activity.equals(ACTIVITY_QMBI)){
            order.setPayWay(true);
        } else {
            order.setPayWay(false);
        }
        float charge = Float.parseFloat(mSpecTypes.get(mSelectPosition).getServiceCharge());
        order.setTotalServiceCharge(num * charge + "");
        float commission = Float.parseFloat(mSpecTypes.get(mSelectPosition).getYjPrice());
        order.setTotalCommission(num * commission + "");
        return order;
    }

    // 商品是否已经购买请求响应
    private void goodHasBoughtResponse(String response) {
        if(!response.equals("")){
            try {
                JSONObject object = new JSONObject(response);
                // On success the tag is set to "no" and the order confirmation opens with a
                // freshly built order. A "fail" reply with data "404" shows a toast saying the
                // item was already bought and sets the tag back to "do"; other fail data is only
                // logged.
                if(object.getString("status").equals("success")){
                    // 可以下单
                    spec_operate_btn.setTag(TAG_HAS_BOUGHT_NO);
                    if(spec_operate_btn.getTag().equals(TAG_HAS_BOUGHT_NO)){
                        Intent intent = new Intent(SpecSelectActivity.this, OrderConfirmActivity.class);
                        intent.putExtra("order", getTrimOrder());
                        startActivity(intent);
                    }
                } else if(object.getString("status").equals("fail")){
                    Log.e(TAG, object.getString("data"));
                    if(object.getString("data").equals("404")){
                        Toast.makeText(this, "宝贝您已抢购，无法再次参与", Toast.LENGTH_SHORT).show();
                        spec_operate_btn.setTag(TAG_HAS_BOUGHT_DO);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Log.e(TAG, "返回内容为空");
        }
    }

    // 规格选择响应
    private void specSelectResponse(String response) {
        // On success, reads data.size and appends its entries through getSpecTypeList, which also
        // reapplies the preselected spec from the intent.
        if(!response.equals("")){
            try {
                JSONObject object = new JSONObject(response);
                if(object.getString("status").equals("success")){
                    // 获取规格列表
                    getSpecTypeList(object.getJSONObject("data").getJSONArray("size"));
                } else if(object.getString("status").equals("fail")){
                    Log.e(TAG, object.getString("data"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Log.e(TAG, "返回内容为空");
        }
    }

    // 规格商品响应
    private void specGoodResponse(String response) {
        // Uses only the first element of data. A picture path that lacks the image host gets that
        // host prefixed before loading; otherwise the value is used as it is. Price gets the
        // source's unit appended.
        if(!response.equals("")){
            try {
                JSONObject object = new JSONObject(response);
                if(object.getString("status").equals("success")){
                    JSONObject item = object.getJSONArray("data").getJSONObject(0);
                    // 图片地址不完整时补全域名
                    if(!item.getString("picture").contains("http://imgdev.shop-server.example")){
                        ImageLoader.getInstance().displayImage("http://imgdev.shop-server.example" + item.getString("picture"), spec_good_img);
                    } else {
                        ImageLoader.getInstance().displayImage(item.getString("picture"), spec_good_img);
                    }
                    spec_good_price.setText(item.getString("price") + price_unite);
                    spec_service_charge.setText(item.getString("price_server"));
                    spec_stock_num.setText(item.getString("stock"));
                } else if(object.getString("status").equals("fail")){
                    Log.e(TAG, object.getString("data"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Log.e(TAG, "返回内容为空");
        }
    }

    // 获得规格列表
    private void getSpecTypeList(JSONArray data){
        // Maps each JSON entry to an ItemSpecType and flags any entry whose size equals the spec
        // extra. mSelectPosition ends on the last match, or keeps its previous value if none
        // match. If an entry is malformed, the entries before it stay in the list but the adapter
        // is not refreshed.
        try{
            for(int i = 0; i < data.length(); i++){
                JSONObject item = data.getJSONObject(i);
                ItemSpecType type = new ItemSpecType();
                type.setSpecId(item.getString("id"));
                type.setType(item.getString("size"));
                type.setGoodId(item.getString("goods_id"));
                type.setGoodPrice(item.getString("price"));
                type.setGoodImg(item.getString("picture"));
                type.setServiceCharge(item.getString("price_server"));
                type.setYjPrice(item.getString("price_yj"));
                if(mIntent.getStringExtra(KEY_SPEC_SELECTED).equals(item.getString("size"))){
                    type.setSelectStatus(true);
                    mSelectPosition = i;
                } else {
                    type.setSelectStatus(false);
                }
                mSpecTypes.add(type);
            }
            mSpecAdapter.notifyDataSetChanged();
            // 设定选择位置的商品到顶部
            setCurrentSpecGood(mSelectPosition);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 根据位置设置当前的商品内容
    private void setCurrentSpecGood(int position){
        // -1 leaves the header as it is. spec_content is parsed again on every call, and an
        // out-of-range position raises a JSONException that is caught and printed. The picture URL
        // is used without the host prefix that specGoodResponse adds.
        if(position != -1){
            try {
                JSONArray content = new JSONArray(spec_content);
                JSONObject item = content.getJSONObject(position);
                ImageLoader.getInstance().displayImage(item.getString("picture"), spec_good_img);
                spec_good_price.setText(item.getString("price") + price_unite);
                spec_service_charge.setText(item.getString("price_server"));
                spec_stock_num.setText(item.getString("stock"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    // 更新选中状态
    private void updateSpecTypeSelectStatus(String type){
        // Flags every entry whose name matches and clears the rest, then redraws the grid so only
        // the flagged cells show as selected.
        for(int i = 0; i <  mSpecTypes.size(); i++){
            if(mSpecTypes.get(i).getType().equals(type)){
                mSpecTypes.get(i).setSelectStatus(true);
                mSelectPosition = i;
            } else {
                mSpecTypes.get(i).setSelectStatus(false);
            }
        }
        mSpecAdapter.notifyDataSetChanged();
    }

    // 设置返回内容
    private void setReturnResult(){
        // Requires a chosen spec. The result carries the spec name and the raw counter text under
        // the same keys this screen reads when it opens, so passing them back in preselects the
        // spec and count. The target class depends on the source, and setResult hands this intent
        // to whatever screen started this one for a result.
        if(mSelectPosition == -1){
            Toast.makeText(this, "请选择一种属性", Toast.LENGTH_SHORT).show();
        } else {
            Intent resultIntent = null;
            if(source_activity.equals(ACTIVITY_QMBI)){
                resultIntent = new Intent(this, QmbiDetailActivity.class);
            } else if(source_activity.equals(ACTIVITY_JIFEN)){
                resultIntent = new Intent(this, JifenDetailActivity.class);
            } else if(source_activity.equals(ACTIVITY_PANIC)){
                resultIntent = new Intent(this, PanicDetailActivity.class);
            }
            resultIntent.putExtra(KEY_SPEC_SELECTED, mSpecTypes.get(mSelectPosition).getType());
            resultIntent.putExtra(KEY_NUM_SELECTED, spec_num.getText().toString());
            setResult(Activity.RESULT_OK, resultIntent);
            finish();
        }
    }
}
