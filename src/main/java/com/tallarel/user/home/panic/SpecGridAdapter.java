/*
 * Shows spec options as a grid of text blocks, drawing each one red with white text when its
 * select flag is set and gray with deep text otherwise. The flag is read at every bind, so a
 * caller moves the selection by changing flags in the shared list and calling
 * notifyDataSetChanged.
 */
package com.tallarel.user.home.panic;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tallarel.user.R;

import java.util.List;

/**
 * Adapter for the spec grid of SpecSelectActivity; it shares the caller's list, and the selected
 * spec is drawn on a red block.
 */
public class SpecGridAdapter extends BaseAdapter {

    private Context mContext;
    private List<ItemSpecType> mSpecTypes;

    public SpecGridAdapter(Context context, List<ItemSpecType> specTypes) {
        mContext = context;
        mSpecTypes = specTypes;
    }

    @Override
    public int getCount() {
        return mSpecTypes.size();
    }

    @Override
    public Object getItem(int position) {
        return mSpecTypes.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Position serves as the id, so ids follow grid slots rather than specs.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemSpecType type = mSpecTypes.get(position);

        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_spec_type, null);
            viewHolder.spec_type = (TextView) convertView.findViewById(R.id.item_spec_type);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.spec_type.setText(type.getType());
        if (type.isSelectStatus()) {
            viewHolder.spec_type.setBackgroundResource(R.drawable.bg_round_rect_red);
            viewHolder.spec_type.setTextColor(mContext.getResources().getColor(R.color.white));
        } else {
            // Background and text colour are both reset here, because a recycled cell may still
            // show the red style of a spec it displayed earlier.
            viewHolder.spec_type.setBackgroundResource(R.drawable.bg_round_rect_gray);
            viewHolder.spec_type.setTextColor(mContext.getResources().getColor(R.color.text_deep_color));
        }
        return convertView;
    }

    class ViewHolder {
        TextView spec_type;
    }
}
