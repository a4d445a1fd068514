/*
 * Adapts the caller's list of ItemOrderList to rows of an order list. getView inflates a row once,
 * caches its views in a ViewHolder kept as the row's tag, and on every call rebinds the number,
 * status, nested goods list, totals and pay labels. Clicks on the three row buttons are forwarded,
 * together with the row view and its position, to listeners the owner registers through the three
 * setters. The adapter keeps a reference to the caller's list, so the caller must call
 * notifyDataSetChanged after changing it.
 */
package com.tallarel.user.person.order;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.tallarel.user.R;
import com.tallarel.user.util.MyListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 订单列表Listview条目适配器
 */

public class OrderListAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private Context mContext;
    /**
     * The empty default is overwritten by the constructor, which stores the caller's list
     * reference rather than a copy.
     */
    private List<ItemOrderList> mOrderList = new ArrayList<ItemOrderList>();

    public OrderListAdapter(Context context, List<ItemOrderList> orderList) {
        mContext = context;
        mOrderList = orderList;
        inflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return mOrderList.size();
    }

    @Override
    public Object getItem(int position) {
        return mOrderList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable when the list changes order.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ItemOrderList item = (ItemOrderList) getItem(position);
        // This fresh holder is used only for a newly inflated row; a recycled row replaces it with
        // the holder kept in its tag.
        ViewHolder holder = new ViewHolder();


            if(convertView==null){
                convertView = inflater.inflate(R.layout.item_order_list,null);
                holder.order_number = (TextView) convertView.findViewById(R.id.item_order_number);
                holder.order_status = (TextView) convertView.findViewById(R.id.item_order_status);
                holder.pay_qmbi = (TextView) convertView.findViewById(R.id.item_order_qmbi);
                holder.pay_jifen = (TextView) convertView.findViewById(R.id.item_order_jifen);
                holder.good_list = (MyListView) convertView.findViewById(R.id.item_order_list);
                holder.total_count = (TextView) convertView.findViewById(R.id.item_order_count);
                holder.total_cost = (TextView) convertView.findViewById(R.id.item_order_price_need);
                holder.contact_server = (Button) convertView.findViewById(R.id.item_order_contact_server_btn);
                holder.order_handle_btn = (Button) convertView.findViewById(R.id.item_order_handle_btn);
                holder.order_status_btn = (Button) convertView.findViewById(R.id.item_order_status_btn);
                // Keeping the holder as the tag lets recycled rows skip the findViewById lookups.
                convertView.setTag(holder);
            }else {
                holder = (ViewHolder) convertView.getTag();
            }

        holder.order_number.setText(item.getOrderNumber());

        holder.order_status.setText(item.getOrderStatus());

        // Every bind builds a new nested adapter filled with this order's goods, so a recycled row
        // never keeps goods from the order it showed before.
        holder.mGoodAdapter = new GoodListAdapter(mContext);
        holder.good_list.setAdapter(holder.mGoodAdapter);
        holder.mGoodAdapter.addAll(item.getOrderGoods());

        holder.total_count.setText(item.getTotalCount());
        holder.total_cost.setText(item.getTotalCost());

        // Pay way picks the row, and status number "1" picks the first label over the second. For
        // example, pay way false with status "2" shows the jifen row with its second label.
        if(item.getPayWay()){
            holder.pay_qmbi.setVisibility(View.VISIBLE);
            if(item.getOrderStatusNum().equals("1")){
                holder.pay_qmbi.setText("需群盟币：");
            }else {
                holder.pay_qmbi.setText("实付群盟币：");
            }
            holder.pay_jifen.setVisibility(View.GONE);
        }else {
            holder.pay_qmbi.setVisibility(View.GONE);
            holder.pay_jifen.setVisibility(View.VISIBLE);
            if(item.getOrderStatusNum().equals("1")){
                holder.pay_jifen.setText("需积分：");
            }else {
                holder.pay_jifen.setText("实付积分：");
            }

        }

        // 回调时传入整个条目视图
        final View view = convertView;

        //订单联系客服
        holder.contact_server.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each listener is optional; a click does nothing until its setter has been
                // called.
                if(mContactServerListener!=null){
                    mContactServerListener.OnContactServerListener(view,position);
                }
            }
        });

        //订单按钮
        holder.order_handle_btn.setText(item.getOrderHandleTxt());
        // isShowOrHide alone decides whether the handle button appears for this order.
        if(item.isShowOrHide()){
            holder.order_handle_btn.setVisibility(View.VISIBLE);
        }else {
            holder.order_handle_btn.setVisibility(View.GONE);
        }
        holder.order_handle_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mHandleListener != null) {
                    // The current button text is passed along so the listener can tell which
                    // action this button stands for on this order.
                    mHandleListener.OnOrderHandleListener(view,position,item.getOrderHandleTxt());
                }
            }
        });
        holder.order_status_btn.setText(item.getOrderStatusTxt());
        holder.order_status_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mStatusListener != null) {
                    // Like the handle button, this passes the status text read when the row was
                    // bound.
                    mStatusListener.OnOrderStatusListener(view,position,item.getOrderStatusTxt());
                }
            }
        });

        return convertView;

    }


    /**
     * Caches one row's views; mGoodAdapter is replaced on every bind.
     */
    class ViewHolder{
        TextView order_number;
        TextView order_status;
        MyListView good_list;
        GoodListAdapter mGoodAdapter;
        List<ItemOrderGood> mGoodList = new ArrayList<ItemOrderGood>();
        TextView pay_jifen,pay_qmbi;
        TextView total_count;
        TextView total_cost;
        Button contact_server;
        Button order_handle_btn;
        Button order_status_btn;
    }

    /**
     * These stay null until their setters are called, which is why every click checks them first.
     */
    private ContactServerListener mContactServerListener;
    private OrderHandleListener mHandleListener;
    private OrderStatusListener mStatusListener;

    public void setOnContactServerListener(ContactServerListener listener){
        mContactServerListener = listener;
    }

    public interface ContactServerListener{
        void OnContactServerListener(View v,int position);
    }

    public void setOnOrderHandleListener(OrderHandleListener listener){
        this.mHandleListener = listener;
    }

    public interface OrderHandleListener{
        void OnOrderHandleListener(View v,int position,String handleTxt);
    }

    public void setOnOrderStatusListener(OrderStatusListener listener){
        this.mStatusListener = listener;
    }


    public interface OrderStatusListener{
        void OnOrderStatusListener(View v,int position,String statusTxt);
    }

}
