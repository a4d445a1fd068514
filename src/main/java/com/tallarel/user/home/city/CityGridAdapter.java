/*
 * Shows a list of strings in a grid, one TextView cell per string, reusing cells through a
 * ViewHolder stored in the view's tag.
 */
package com.tallarel.user.home.city;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tallarel.user.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 文字网格, 每格显示一个字符串
 */
public class CityGridAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Replaced by the caller's list in the constructor, so the grid reads that list directly and
     * shows its changes after notifyDataSetChanged.
     */
    private List<String> mNames = new ArrayList<String>();

    public CityGridAdapter(Context context, List<String> content) {
        this.mContext = context;
        this.mNames = content;
    }

    @Override
    public int getCount() {
        return mNames.size();
    }

    @Override
    public Object getItem(int position) {
        return mNames.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row position doubles as the item id, so an id follows the slot, not the string, if the
        // list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only a fresh cell inflates the layout and looks up its TextView; a recycled one takes
        // its holder from the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_city_grid, null);
            holder.grid_name = (TextView) convertView.findViewById(R.id.item_city_grid_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.grid_name.setText(mNames.get(position));
        return convertView;
    }

    class ViewHolder {
        TextView grid_name;
    }
}
