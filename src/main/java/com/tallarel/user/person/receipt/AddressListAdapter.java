/*
 * Shows a list of province, city or district names with one text view per row. It uses the
 * caller's list object directly, so after the caller changes its contents, notifyDataSetChanged
 * redraws the rows.
 */
package com.tallarel.user.person.receipt;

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
 * 省/市/区名称列表适配器<br>
 * 布局文件：item_address_list.xml
 */
public class AddressListAdapter extends BaseAdapter {

    private Context mContext;
    private List<String> mAddressList = new ArrayList<String>();

    /**
     * The list must not be null, since getCount calls size on it.
     */
    public AddressListAdapter(Context context, List<String> list) {
        mContext = context;
        mAddressList = list;
    }

    @Override
    public int getCount() {
        return mAddressList.size();
    }

    @Override
    public Object getItem(int position) {
        return mAddressList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Only new rows inflate the layout and find the name view; recycled rows reuse the holder
        // stored in their tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_address_list, null);
            viewHolder.address_name = (TextView) convertView.findViewById(R.id.item_address_name);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The name is set on every call, so a recycled row shows the current entry.
        viewHolder.address_name.setText(mAddressList.get(position));

        return convertView;
    }

    class ViewHolder {
        TextView address_name;
    }
}
