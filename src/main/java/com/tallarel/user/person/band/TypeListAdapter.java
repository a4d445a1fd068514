/*
 * Shows ItemBandType entries as rows with a name and a selected or unselected icon. It keeps the
 * caller's list object itself, so after the caller changes items, for example with setIsSelect, it
 * must call notifyDataSetChanged for the rows to redraw.
 */
package com.tallarel.user.person.band;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tallarel.user.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 品牌分类选择列表
 */
public class TypeListAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * The constructor replaces this default, so the list passed in must not be null.
     */
    private List<ItemBandType> mTypeList = new ArrayList<>();

    public TypeListAdapter(Context context, List<ItemBandType> list) {
        this.mContext = context;
        this.mTypeList = list;
    }

    @Override
    public int getCount() {
        return mTypeList.size();
    }

    @Override
    public Object getItem(int position) {
        return mTypeList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemBandType item = mTypeList.get(position);
        ViewHolder holder;
        // Only new rows inflate the layout and look up their views; recycled rows take their
        // ViewHolder from the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_band_type, null);
            holder.name = (TextView) convertView.findViewById(R.id.item_type_name);
            holder.select = (ImageView) convertView.findViewById(R.id.item_type_select);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.name.setText(item.getType());
        // Both branches set an icon, so a recycled row never shows the previous item's state.
        if (item.isSelect()) {
            holder.select.setImageResource(R.drawable.status_selected);
        } else {
            holder.select.setImageResource(R.drawable.status_unselected);
        }
        return convertView;
    }

    class ViewHolder {
        TextView name;
        ImageView select;
    }
}
