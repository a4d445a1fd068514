/*
 * Lists received push messages, each row showing a time and a content string from an ItemPush.
 * Rows are recycled through a ViewHolder kept in the view's tag, so the two TextViews are found
 * only when a row is first inflated.
 */
package com.tallarel.user.home.push;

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
 * 推送消息列表
 */
public class MyPushListAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * The constructor replaces this with the caller's list, so messages added there appear after
     * notifyDataSetChanged.
     */
    private List<ItemPush> mPushes = new ArrayList<ItemPush>();

    public MyPushListAdapter(Context context, List<ItemPush> content) {
        this.mContext = context;
        this.mPushes = content;
    }

    @Override
    public int getCount() {
        return mPushes.size();
    }

    @Override
    public Object getItem(int position) {
        return mPushes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        ItemPush push = (ItemPush) getItem(position);
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_push, null);
            holder.push_time = (TextView) convertView.findViewById(R.id.item_push_time);
            holder.push_content = (TextView) convertView.findViewById(R.id.item_push_content);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Both strings are shown as given; no time formatting happens here.
        holder.push_time.setText(push.getPushTime());
        holder.push_content.setText(push.getPushContent());
        return convertView;
    }

    class ViewHolder {
        TextView push_time;
        TextView push_content;
    }
}
