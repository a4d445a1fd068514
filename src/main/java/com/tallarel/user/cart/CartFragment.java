/*
 * Shows the user's shopping cart as a list, lets them select, re-count and delete entries, and
 * passes the selected ones to order confirmation. Every network call goes out asynchronously
 * through OkHttpManager with this fragment's handler and a WHAT_* code. handleMessage routes each
 * reply to a response method that parses the JSON and updates the shared state. That state is
 * mCartList (the rows the adapter shows), the parallel selection lists mPositions and mIdList, and
 * the totals that updateSettleCharge recomputes from the selected rows. Quantity edits and
 * deletions leave mCartList alone; a successful reply triggers a full reload, and parsing keeps
 * earlier selections by matching list ids.
 */
package com.tallarel.user.cart;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.tallarel.user.R;
import com.tallarel.user.home.jifen.JifenDetailActivity;
import com.tallarel.user.home.panic.OrderConfirmActivity;
import com.tallarel.user.main.MyContext;
import com.tallarel.user.okhttp.OkHttpManager;
import com.tallarel.user.person.campaign.RechargeActivity;
import com.tallarel.user.person.order.ItemOrderGood;
import com.tallarel.user.person.order.ItemOrderList;
import com.tallarel.user.util.MyListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also serves as the touch listener of the scroll view, which it uses to spot a drag that ends at
 * the bottom and ask for the next page.
 */
public class CartFragment extends Fragment implements View.OnTouchListener {

    private static final String TAG = CartFragment.class.getSimpleName();
    /**
     * Tag values on the select-all row; listeners compare them with equals, so the tag decides
     * what the next tap does.
     */
    private static final String STATUS_ALL_SELECTED = "selected";
    private static final String STATUS_ALL_UNSELECTED = "unselected";

    /**
     * Read when the fragment object is built, so MyContext must already hold its preferences by
     * then.
     */
    private SharedPreferences sharedPreferences = MyContext.getInstance().getSharedPreferences();
    private LinearLayout cart_back, cart_status_all_selected, cart_load_container;
    private ImageView cart_status_selected;
    private TextView cart_delete_btn, cart_settle_btn, cart_qmbi_need, cart_settle_money;
    private FrameLayout cart_handle_layout;
    private MyListView cart_good_list;
    private ScrollView cart_scroll_view;
    private RelativeLayout cart_no_goods;
    private SwipeRefreshLayout cart_swipe_refresh;

    private LinearLayout cart_qmbi_lack_prompt;
    private TextView cart_qmbi_lack, cart_prompt_close;

    private String user_id, user_token;
    private CartListAdapter mCartAdapter;

    /**
     * Message codes passed with each request and switched on in handleMessage; they must stay
     * distinct so each reply reaches the right parser.
     */
    private static final int WHAT_CART_SHOW = 0, WHAT_LOAD_MORE = 1, WHAT_DELETE = 2, WHAT_GOOD_NUM = 3;
    private static final int REQ_ORDER_CONFIRM = 1;// 购物车商品提交
    /**
     * Tag values on the delete button; only DELETE_STATUS_SELECTED lets a tap send a delete
     * request.
     */
    private static final String DELETE_STATUS_SELECTED = "selected";
    private static final String DELETE_STATUS_UNSELECTED = "unselected";

    private int lastY;
    /**
     * Set during a move that reaches the bottom and consumed on ACTION_UP, so one gesture asks for
     * at most one page.
     */
    boolean isLoad = false;

    /**
     * Overwritten with the id of the last row of each parsed batch, whether from a reload or a
     * page, and sent as the paging cursor; an empty batch leaves it unchanged.
     */
    private String maxId;// 最底部（最下方）的商品的id

    /**
     * Both selection lists are rebuilt after every parse: mPositions holds indexes into mCartList
     * and mIdList holds the matching list ids in the same order.
     */
    private List<ItemCartGood> mCartList = new ArrayList<>();
    private List<Integer> mPositions = new ArrayList<>();
    private List<String> mIdList = new ArrayList<>();

    /**
     * Written only by updateSettleCharge and read by getTrimOrder, so an order carries the totals
     * from the last selection change.
     */
    private float mSettledMoney = 0;
    private float mTotalCommssion = 0;
    private float mNeedJifen = 0;
    private int mTotalNum = 0;

    @Override
    public void onResume() {
        super.onResume();
        // Hides a footer left over from a page load that had not finished, then reloads, so coming
        // back from detail, recharge or order screens shows the current cart.
        cart_load_container.setVisibility(View.GONE);
        onDataRefresh();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cart, container, false);

        // initView must run first: initData and initListener use the views it finds and the
        // adapter it creates.
        initView(view);
        initData();
        initListener();
        return view;
    }

    private void initView(View view) {
        cart_back = view.findViewById(R.id.cart_back);
        cart_no_goods = view.findViewById(R.id.cart_no_goods);
        cart_swipe_refresh = view.findViewById(R.id.cart_swipe_refresh);
        cart_scroll_view = view.findViewById(R.id.cart_scroll_view);
        cart_load_container = view.findViewById(R.id.footview_container);
        cart_handle_layout = view.findViewById(R.id.cart_handle_layout);
        cart_status_all_selected = view.findViewById(R.id.cart_status_all_selected);
        cart_status_selected = view.findViewById(R.id.cart_status_selected);
        cart_delete_btn = view.findViewById(R.id.cart_delete_btn);
        cart_good_list = view.findViewById(R.id.cart_good_list);
        // The adapter gets the same list instance, so every later change to mCartList needs
        // notifyDataSetChanged to appear.
        mCartAdapter = new CartListAdapter(getActivity(), mCartList);
        cart_good_list.setAdapter(mCartAdapter);

        cart_qmbi_need = view.findViewById(R.id.cart_qmbi_need);
        cart_settle_money = view.findViewById(R.id.cart_settle_money);
        cart_settle_btn = view.findViewById(R.id.cart_settle_btn);

        cart_qmbi_lack_prompt = view.findViewById(R.id.cart_qmbi_lack_prompt);
        cart_qmbi_lack = view.findViewById(R.id.cart_qmbi_lack);
        cart_prompt_close = view.findViewById(R.id.cart_prompt_close);
    }

    private void initData() {
        // The back button is shown only while this preference is true; its click listener resets
        // it to false.
        if (sharedPreferences.getBoolean("cart_back", false)) {
            cart_back.setVisibility(View.VISIBLE);
        } else
            cart_back.setVisibility(View.GONE);
        // Read once per view creation; onNumModify reads the preferences again instead of using
        // these fields.
        user_id = sharedPreferences.getString("userid", "");
        user_token = sharedPreferences.getString("user_token", "");

        // Both tags must be set before any tap, because the click listeners call getTag().equals
        // and a null tag would throw.
        cart_status_all_selected.setTag(STATUS_ALL_UNSELECTED);
        cart_delete_btn.setTag(DELETE_STATUS_UNSELECTED);
        cart_qmbi_lack_prompt.setVisibility(View.GONE);// 钱不够提示窗

        cart_good_list.setFocusable(false);
    }

    private void initListener() {
        cart_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears the flag before finishing, so the next time the cart is shown without it
                // set, the back button stays hidden.
                sharedPreferences.edit().putBoolean("cart_back", false).commit();
                getActivity().finish();
            }
        });
        cart_swipe_refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull-to-refresh reloads only when the scroll view is at its top.
                if (cart_scroll_view.getScrollY() == 0) {
                    onDataRefresh();// 刷新数据
                }
            }
        });
        cart_status_all_selected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With an empty cart the tap does nothing and the tag keeps its value.
                if (mCartList.size() > 0) {
                    // Selecting all clears both lists first and refills them, so they hold
                    // positions 0 to n-1 and their ids with no duplicates.
                    if (cart_status_all_selected.getTag().equals(STATUS_ALL_UNSELECTED)) {
                        cart_status_all_selected.setTag(STATUS_ALL_SELECTED);
                        cart_status_selected.setImageResource(R.drawable.status_selected);
                        mPositions.clear();
                        mIdList.clear();
                        for (int i = 0; i < mCartList.size(); i++) {
                            mCartList.get(i).setSelectStatus(true);
                            mPositions.add(i);
                            mIdList.add(mCartList.get(i).getListId());
                        }
                        setDeleteStatus(true);
                    } else if (cart_status_all_selected.getTag().equals(STATUS_ALL_SELECTED)) {
                        cart_status_all_selected.setTag(STATUS_ALL_UNSELECTED);
                        cart_status_selected.setImageResource(R.drawable.status_unselected);
                        mPositions.clear();
                        mIdList.clear();
                        for (int i = 0; i < mCartList.size(); i++) {
                            mCartList.get(i).setSelectStatus(false);
                        }
                        setDeleteStatus(false);
                    }
                    mCartAdapter.notifyDataSetChanged();
                    // Totals are recomputed after every selection change so the price labels
                    // follow the ticks.
                    updateSettleCharge();
                }
            }
        });
        cart_delete_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (cart_delete_btn.getTag().equals(DELETE_STATUS_SELECTED))
                    deleteCartGoods();
            }
        });
        cart_scroll_view.setOnTouchListener(this);
        // Swipe-to-refresh is enabled only at scroll position 0, so pulling down inside scrolled
        // content scrolls instead of starting a refresh.
        cart_scroll_view.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                if (cart_swipe_refresh != null)
                    cart_swipe_refresh.setEnabled(cart_scroll_view.getScrollY() == 0);
            }
        });
        cart_good_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), JifenDetailActivity.class);
                intent.putExtra(JifenDetailActivity.KEY_GOOD_SOURCE, JifenDetailActivity.SOURCE_CART_FRAG);
                // The row object travels as an Intent extra, which requires ItemCartGood to be
                // Serializable or Parcelable.
                intent.putExtra(JifenDetailActivity.KEY_GOOD_ITEM, mCartList.get(position));
                startActivity(intent);
            }
        });
        mCartAdapter.setOnStatusSelectListener(new CartListAdapter.onStatusSelectListener() {
            @Override
            public void onSelect(View view, int position) {
                // A tap toggles the row: a selected row leaves both selection lists, an unselected
                // one is appended to both.
                if (mCartList.get(position).isSelectStatus()) {
                    mCartList.get(position).setSelectStatus(false);
                    for (int i = 0; i < mPositions.size(); i++) {
                        if (mPositions.get(i) == position)
                            mPositions.remove(i);
                        if (mIdList.get(i).equals(mCartList.get(position).getListId()))
                            mIdList.remove(i);
                    }
                    // When the last selected row is cleared, the delete button goes back to its
                    // inactive tag and look.
                    if (mPositions.size() == 0)
                        setDeleteStatus(false);
                } else {
                    mCartList.get(position).setSelectStatus(true);
                    mPositions.add(position);
                    mIdList.add(mCartList.get(position).getListId());
                    setDeleteStatus(true);
                }
                mCartAdapter.notifyDataSetChanged();
                updateSettleCharge();
            }
        });

        mCartAdapter.setOnNumMinusListener(new CartListAdapter.onNumMinusListener() {
            @Override
            public void onMinus(View view, int position) {
                // At a count of 1 the minus tap sends nothing; at 3 it posts "2". The shown count
                // changes only after the reload that a success triggers.
                int num = Integer.valueOf(mCartList.get(position).getGoodNum());
                if (num > 1) {
                    num--;
                    onNumModify(num + "", position);
                }
            }
        });
        mCartAdapter.setOnNumPlusListener(new CartListAdapter.onNumPlusListener() {
            @Override
            public void onPlus(View view, int position) {
                int num = Integer.valueOf(mCartList.get(position).getGoodNum());
                // No upper limit is applied here; the new count is posted as text and shown after
                // the reload.
                num++;
                onNumModify(num + "", position);
            }
        });
        cart_qmbi_lack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), RechargeActivity.class));// 充值界面
            }
        });
        cart_prompt_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cart_qmbi_lack_prompt.setVisibility(View.GONE);
            }
        });
        cart_settle_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Settlement needs at least one selected row; otherwise only a short toast is
                // shown.
                if (mIdList.size() == 0) {
                    Toast.makeText(getActivity(), "\u8bf7\u81f3\u5c11\u9009\u62e9\u4e00\u6837\u5546\u54c1", Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent_order = new Intent(getActivity(), OrderConfirmActivity.class);
                    intent_order.putExtra("order", getTrimOrder());
                    // The confirmation screen's result comes back to onActivityResult under
                    // REQ_ORDER_CONFIRM.
                    startActivityForResult(intent_order, REQ_ORDER_CONFIRM);// 提交订单
                }
            }
        });
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_MOVE: {
                // The view is at the bottom when scrollY equals content height minus viewport
                // height, e.g. 2000 - 1200 = 800; the lastY > 0 check rules out content shorter
                // than the screen.
                lastY = cart_scroll_view.getScrollY();
                View childView = cart_scroll_view.getChildAt(0);
                // the footer stays shown until the reply hides it, so a drag made while a page is on its way asks for no page again
                if (lastY > 0 && lastY == (childView.getHeight() - cart_scroll_view.getHeight())
                        && cart_load_container.getVisibility() != View.VISIBLE) {
                    cart_load_container.setVisibility(View.VISIBLE);
                    isLoad = true;
                }
            }
            break;
            case MotionEvent.ACTION_UP:
                // The page is requested on finger release, not during the move, so one request
                // follows the gesture.
                if (isLoad) {
                    isLoad = false;
                    onDataLoadMore();
                }
                break;
        }
        // Returning false lets the ScrollView still handle the event and scroll normally.
        return false;
    }

    private void onDataRefresh() {
        // The reply arrives in handler as WHAT_CART_SHOW and replaces the whole list.
        OkHttpManager.getInstance().getAsyn("https://app.shop.example/appapi/cart/person_cart?uid=" + user_id + "&token=" + user_token, handler, WHAT_CART_SHOW);
    }

    private void onDataLoadMore() {
        // Sends the cursor from the last parsed batch; the reply is appended by loadMoreResponse.
        OkHttpManager.getInstance().getAsyn("https://app.shop.example/appapi/cart/cart_loading?uid=" + user_id + "&token=" + user_token + "&maxId=" + maxId, handler, WHAT_LOAD_MORE);
    }

    /**
     * Builds one order line per selected row, in the order rows were selected. Freight is summed
     * once per row, not multiplied by count: rows with freight "5" and "8" give 13.0.
     * Float.valueOf throws NumberFormatException on non-numeric freight text.
     */
    private ItemOrderList getTrimOrder() {// 结算后，封装订单数据到ItemOrderList
        ItemOrderList order = new ItemOrderList();
        ItemOrderGood good;
        List<ItemOrderGood> list = new ArrayList<>();
        Float freight = 0F;

        for (int i = 0; i < mPositions.size(); i++) {
            good = new ItemOrderGood();
            good.setGoodId(mCartList.get(mPositions.get(i)).getGoodId());
            good.setSpecId(mCartList.get(mPositions.get(i)).getSpecGoodId());
            good.setGoodImg(mCartList.get(mPositions.get(i)).getGoodImg());
            good.setGoodName(mCartList.get(mPositions.get(i)).getGoodName());
            good.setGoodPrice(mCartList.get(mPositions.get(i)).getGoodPrice());
            good.setServiceCharge(mCartList.get(mPositions.get(i)).getServiceCharge());
            good.setCommission(mCartList.get(mPositions.get(i)).getCommission());
            good.setGoodCount(mCartList.get(mPositions.get(i)).getGoodNum());
            good.setGoodSize(mCartList.get(mPositions.get(i)).getGoodType());
            good.setGoodStatus(mCartList.get(mPositions.get(i)).getStatus());
            good.setStatusType(mCartList.get(mPositions.get(i)).getStatusType());
            list.add(good);
            freight += Float.valueOf(mCartList.get(mPositions.get(i)).getFreight());
        }
        order.setOrderGoods(list);
        // Count and cost totals come from the fields set by the last updateSettleCharge, not from
        // this loop.
        order.setTotalCount(mTotalNum + "");
        order.setFreight(freight + "");
        order.setPayWay(false);
        order.setTotalCost(mNeedJifen + "");
        order.setTotalServiceCharge(mSettledMoney + "");
        order.setTotalCommission(mTotalCommssion + "");
        return order;
    }

    /**
     * Posts only the new count for one row; local data is refreshed by the reload that a success
     * reply starts.
     */
    private void onNumModify(String num, int position) {
        Map<String, String> mp = new HashMap<>();
        mp.put("uid", sharedPreferences.getString("userid", ""));
        mp.put("token", sharedPreferences.getString("user_token", ""));
        mp.put("id", mCartList.get(position).getListId());
        mp.put("number", num);
        OkHttpManager.getInstance().postAsyn("https://app.shop.example/appapi/cart/edit_cart", mp, handler, WHAT_GOOD_NUM);
    }

    /**
     * Sends the selected ids as one JSON array string; used both by the delete button and after an
     * order is confirmed.
     */
    private void deleteCartGoods() {
        Map<String, String> mp = new HashMap<>();
        mp.put("uid", user_id);
        mp.put("token", user_token);
        mp.put("id_list", getDeleteListId(mIdList));
        OkHttpManager.getInstance().postAsyn("https://app.shop.example/appapi/cart/delete_cartlist", mp, handler, WHAT_DELETE);
    }

    private void cartShowResponse(String response) {
        if (!response.equals("")) {
            try {
                JSONObject object = new JSONObject(response);
                if (object.getString("status").equals("success")) {// 获取数据成功
                    JSONArray array = object.getJSONArray("data");
                    if (array.length() > 0) {
                        cart_no_goods.setVisibility(View.GONE);
                    } else {
                        cart_no_goods.setVisibility(View.VISIBLE);
                    }
                    // The list is cleared before parsing so a reload replaces rows, while mIdList
                    // survives and lets getCartGoodsList restore selections.
                    mCartList.clear();
                    getCartGoodsList(array);
                } else if (object.getString("status").equals("fail")) {// 获取数据失败
                    Log.e(TAG, object.getString("data"));
                    cart_no_goods.setVisibility(View.VISIBLE);
                    mCartList.clear();
                    mPositions.clear();
                    mIdList.clear();
                    mCartAdapter.notifyDataSetChanged();
                    updateSettleCharge();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Log.e(TAG, "\u8fd4\u56de\u5185\u5bb9\u4e3a\u7a7a");
        }
        // The refresh spinner is stopped on every path, including empty or malformed replies.
        cart_swipe_refresh.setRefreshing(false);
    }

    private void loadMoreResponse(String response) {
        if (!response.equals("")) {
            try {
                JSONObject object = new JSONObject(response);
                if (object.getString("status").equals("success")) {// 获取数据成功
                    JSONArray array = object.getJSONArray("data");
                    // Rows are appended to the existing list, and selections are re-matched across
                    // old and new rows.
                    getCartGoodsList(array);
                } else if (object.getString("status").equals("fail")) {// 获取数据失败
                    Log.e(TAG, object.getString("data"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Log.e(TAG, "\u8fd4\u56de\u5185\u5bb9\u4e3a\u7a7a");
        }
        // Hiding the footer on every path lets the next drag at the bottom ask for another page.
        cart_load_container.setVisibility(View.GONE);
    }

    private void cartDeleteResponse(String response) {
        if (!response.equals("")) {
            try {
                JSONObject object = new JSONObject(response);
                if (object.getString("status").equals("success")) {// 删除成功
                    // After a successful delete the selection, select-all tag and delete button
                    // are reset before the reload, so no deleted id is carried into the new list.
                    mPositions.clear();
                    mIdList.clear();
                    cart_status_all_selected.setTag(STATUS_ALL_UNSELECTED);
                    cart_status_selected.setImageResource(R.drawable.status_unselected);
                    setDeleteStatus(false);
                    updateSettleCharge();
                    onDataRefresh();
                } else if (object.getString("status").equals("fail")) {// 删除失败
                    Log.e(TAG, object.getString("data"));
                    // On failure the selection is kept, so the user can try again.
                    Toast.makeText(getActivity(), "\u5220\u9664\u5931\u8d25", Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Log.e(TAG, "\u8fd4\u56de\u5185\u5bb9\u4e3a\u7a7a");
        }
    }

    private void goodNumModifyResponse(String response) {// 商品数量修改返回response
        if (!response.equals("")) {
            try {
                JSONObject object = new JSONObject(response);
                if (object.getString("status").equals("success")) {// 数量修改成功
                    // A successful count change reloads the whole cart, which brings back the new
                    // count and recalculates totals.
                    onDataRefresh();
                } else if (object.getString("status").equals("fail")) {// 数量修改失败
                    Log.e(TAG, object.getString("data"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Log.e(TAG, "\u8fd4\u56de\u5185\u5bb9\u4e3a\u7a7a");
        }
    }

    /**
     * Parses each JSON row into an ItemCartGood and appends it; every listed key must be present,
     * or getString throws.
     */
    private void getCartGoodsList(JSONArray array) {
        try {
            for (int i = 0; i < array.length(); i++) {
                JSONObject listobj = array.getJSONObject(i);
                // Only the last row of the batch sets maxId, so the cursor always points at the
                // bottom of what was just loaded.
                if (i == array.length() - 1)
                    maxId = listobj.getString("id");
                ItemCartGood good = new ItemCartGood();

                good.setListId(listobj.getString("id"));
                good.setGoodId(listobj.getString("goods_id"));
                good.setSpecGoodId(listobj.getString("goods_gs_id"));
                good.setGoodImg(listobj.getString("headimg"));
                good.setGoodName(listobj.getString("name"));
                good.setGoodType(listobj.getString("size"));
                good.setGoodPrice(listobj.getString("price"));
                good.setServiceCharge(listobj.getString("price_server"));
                good.setFreight(listobj.getString("server_price"));
                good.setCommission(listobj.getString("price_yj"));
                good.setGoodNum(listobj.getString("number"));
                good.setStatus(listobj.getString("status"));// 商品状态
                good.setStatusType(listobj.getString("status_type"));// 判断商品状态的标准
                // New rows start unselected; the loop below re-selects them from the saved ids.
                good.setSelectStatus(false);
                mCartList.add(good);
            }
            // The old ids are copied before clearing, then positions are rebuilt by matching ids:
            // selected ids ["7"] against new rows ["5","7"] give mPositions [1] and mIdList ["7"].
            List<String> selectedIds = new ArrayList<>(mIdList);
            mPositions.clear();
            mIdList.clear();
            for (int position = 0; position < mCartList.size(); position++) {
                if (selectedIds.contains(mCartList.get(position).getListId())) {
                    mCartList.get(position).setSelectStatus(true);
                    mPositions.add(position);
                    mIdList.add(mCartList.get(position).getListId());
                }
            }
            mCartAdapter.notifyDataSetChanged();
            updateSettleCharge();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends five rows with goodId "0" to "4" and counts "1" to "5", all at price "120" and
     * service charge "12", and does not touch the totals.
     */
    private void getDefaultCartGoodsList() {
        for (int i = 0; i < 5; i++) {
            ItemCartGood good = new ItemCartGood();
            good.setGoodId(i + "");
            good.setGoodImg("");
            good.setGoodName("\u4ea7\u54c1\u540d\u79f0");
            good.setGoodType("\u4ea7\u54c1\u7c7b\u578b");
            good.setGoodPrice("120");
            good.setServiceCharge("12");
            good.setGoodNum((i + 1) + "");
            mCartList.add(good);
        }
        mCartAdapter.notifyDataSetChanged();
    }

    /**
     * Turns ids "12" and "15" into the JSON text ["12","15"].
     */
    private String getDeleteListId(List<String> idList) {
        JSONArray array = new JSONArray();
        for (int pos = 0; pos < idList.size(); pos++) {
            array.put(idList.get(pos));
        }
        return array.toString();
    }

    /**
     * For each selected row, count is multiplied into price, service charge and commission.
     * Example: row A price 10, service 1.5, commission 0.5, count 2, and row B price 4, service
     * 0.25, commission 0, count 1, give 24.0, 3.25, 1.0 and a count of 3.
     */
    private void updateSettleCharge() {// 更新结算金额
        float your_all_jifen = 0, settle_money = 0;
        mTotalCommssion = 0;
        mTotalNum = 0;
        for (int i = 0; i < mPositions.size(); i++) {
            float qm_bi = Float.valueOf(mCartList.get(mPositions.get(i)).getGoodPrice());
            float service_charge = Float.valueOf(mCartList.get(mPositions.get(i)).getServiceCharge());
            float commission = Float.valueOf(mCartList.get(mPositions.get(i)).getCommission());
            int good_num = Integer.valueOf(mCartList.get(mPositions.get(i)).getGoodNum());
            your_all_jifen += good_num * qm_bi;// 需要支付无码币
            settle_money += good_num * service_charge;// 需要支付服务费
            mTotalNum += good_num;
            mTotalCommssion += good_num * commission;
        }
        mNeedJifen = your_all_jifen;
        // The price total is shown as raw float text, e.g. "24.0", while the service total below
        // is formatted to two decimals with the default locale.
        cart_qmbi_need.setText(your_all_jifen + "");
        mSettledMoney = settle_money;
        cart_settle_money.setText(String.format("%.2f", settle_money));
    }

    /**
     * The tag set here is what the delete button's listener checks; the colours only mirror it.
     */
    private void setDeleteStatus(boolean isDelete) {
        if (isDelete) {
            cart_delete_btn.setTag(DELETE_STATUS_SELECTED);
            cart_delete_btn.setBackgroundResource(R.drawable.bg_round_rect_red_block);
            cart_delete_btn.setTextColor(getResources().getColor(R.color.text_deep_color));
        } else {
            cart_delete_btn.setTag(DELETE_STATUS_UNSELECTED);
            cart_delete_btn.setBackgroundResource(R.drawable.bg_round_rect_deep_gray_block);
            cart_delete_btn.setTextColor(getResources().getColor(R.color.text_light_color));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK for REQ_ORDER_CONFIRM acts: the rows just ordered, still held in mIdList,
        // are deleted from the cart.
        boolean result = false;
        switch (resultCode) {
            case Activity.RESULT_OK:
                result = true;
                break;
            case Activity.RESULT_CANCELED:
                break;
            default:
                break;
        }
        if (result) {
            switch (requestCode) {
                case REQ_ORDER_CONFIRM:// 提交订单
                    deleteCartGoods();// 删除购物车
                    break;
                default:
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Built with the no-argument constructor, it uses the looper of the thread that creates the
     * fragment, so each reply is handled there and can update views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case WHAT_CART_SHOW:// 购物车展示
                    // Each reply is read through msg.obj.toString, so every request must deliver a
                    // non-null object.
                    cartShowResponse(msg.obj.toString());// 购物车商品展示
                    break;
                case WHAT_LOAD_MORE:// 加载更多
                    loadMoreResponse(msg.obj.toString());
                    break;
                case WHAT_DELETE:// 购物车商品删除
                    cartDeleteResponse(msg.obj.toString());
                    break;
                case WHAT_GOOD_NUM:// 购物车商品数量修改
                    goodNumModifyResponse(msg.obj.toString());
                    break;
                default:
                    break;
            }
        }
    };
}
