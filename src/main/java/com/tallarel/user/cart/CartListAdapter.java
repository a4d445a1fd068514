/*
 * Binds a list of cart goods to list rows, reusing row views through a ViewHolder kept in each
 * row's tag. Each bind sets the selection icon from the good's select flag and fills the image and
 * text from its getters. It also attaches click handlers for the select area and for the minus and
 * plus buttons. Those handlers only report the row position to listeners registered through the
 * three setters. The adapter never changes a good itself, so the owner must update the list and
 * call notifyDataSetChanged to show the new state.
 */
package com.tallarel.user.cart;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tallarel.user.R;

import java.util.ArrayList;
import java.util.List;

public class CartListAdapter extends BaseAdapter {

    private onStatusSelectListener mSelectListener;
    private onNumMinusListener mMinusListener;
    private onNumPlusListener mPlusListener;

    /**
     * The constructor replaces this with the caller's own list, not a copy, so adds or removals
     * the caller makes appear after notifyDataSetChanged.
     */
    private List<ItemCartGood> mGoods = new ArrayList<ItemCartGood>();
    private Context mContext;

    public CartListAdapter(Context context, List<ItemCartGood> content) {
        this.mContext = context;
        this.mGoods = content;
    }

    @Override
    public int getCount() {
        return mGoods.size();
    }

    @Override
    public Object getItem(int position) {
        return mGoods.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the row index, so it shifts when goods before this row are removed and
        // cannot identify a good across list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        final ItemCartGood good = (ItemCartGood) getItem(position);

        // Only a freshly inflated row looks up its child views; a recycled row takes them back
        // from the tag set below, which saves the findViewById calls on every scroll.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_cart_good, null);
            holder.select_status_layout = (RelativeLayout) convertView.findViewById(R.id.item_cart_status_selected_layout);
            holder.select_status = (ImageView) convertView.findViewById(R.id.item_cart_status_selected);
            holder.good_img = (ImageView) convertView.findViewById(R.id.item_cart_good_img);
            holder.good_name = (TextView) convertView.findViewById(R.id.item_cart_good_name);
            holder.good_type = (TextView) convertView.findViewById(R.id.item_cart_good_type);
            holder.good_price = (TextView) convertView.findViewById(R.id.item_cart_good_price);
            holder.service_charge = (TextView) convertView.findViewById(R.id.item_cart_service_charge);
            holder.good_num = (TextView) convertView.findViewById(R.id.item_cart_good_num);
            holder.num_minus = (TextView) convertView.findViewById(R.id.item_cart_num_minus);
            holder.num_plus = (TextView) convertView.findViewById(R.id.item_cart_num_plus);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        //点击选中图标
        holder.select_status_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSelectListener != null)
                    mSelectListener.onSelect(v, position);
            }
        });

        // Both branches must set the drawable, because a recycled row still shows the icon of the
        // good it last displayed.
        if (good.isSelectStatus()) {
            holder.select_status.setBackgroundResource(R.drawable.status_selected);
        } else {
            holder.select_status.setBackgroundResource(R.drawable.status_unselected);
        }

        //填充数据
        ImageLoader.getInstance().displayImage(good.getGoodImg(), holder.good_img);
        holder.good_name.setText(good.getGoodName());
        holder.good_type.setText(good.getGoodType());
        holder.good_price.setText(good.getGoodPrice());
        holder.service_charge.setText(good.getServiceCharge());
        // The count is a String, so it goes to the CharSequence overload of setText; an int here
        // would be read as a resource id.
        holder.good_num.setText(good.getGoodNum());

        //数量减一
        holder.num_minus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mMinusListener != null)
                    mMinusListener.onMinus(v, position);
            }
        });

        //数量加一
        holder.num_plus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPlusListener != null)
                    mPlusListener.onPlus(v, position);
            }
        });

        return convertView;
    }

    class ViewHolder {
        RelativeLayout select_status_layout;
        ImageView select_status;
        ImageView good_img;
        TextView good_name;
        TextView good_type;
        TextView good_price;
        TextView service_charge;

        TextView num_minus;
        TextView num_plus;
        TextView good_num;
    }

    /**
     * Each setter replaces any earlier listener, and passing null turns that kind of tap off.
     */
    public void setOnStatusSelectListener(onStatusSelectListener listener) {
        this.mSelectListener = listener;
    }

    public void setOnNumMinusListener(onNumMinusListener listener) {
        this.mMinusListener = listener;
    }

    public void setOnNumPlusListener(onNumPlusListener listener) {
        this.mPlusListener = listener;
    }

    public interface onStatusSelectListener {
        void onSelect(View selected, int position);
    }

    public interface onNumMinusListener {
        void onMinus(View minus, int position);
    }

    public interface onNumPlusListener {
        void onPlus(View plus, int position);
    }
}
