/*
 * Shows category names in a list, drawing the row whose selected flag is set on white with the
 * main prompt text colour and all others on the divider colour with deep text. The flag is read at
 * bind time, so a caller moves the highlight by updating flags in the shared list and calling
 * notifyDataSetChanged.
 */
package com.tallarel.user.home.jifen;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tallarel.user.R;

import java.util.List;

/**
 * Adapter for the classify list; it shares the caller's list, and the selected row is drawn
 * highlighted.
 */
public class ClassifyListAdapter extends BaseAdapter {

    private Context mContext;
    private List<ItemQmbiClassify> mClassifys;

    public ClassifyListAdapter(Context context, List<ItemQmbiClassify> classifys) {
        mContext = context;
        mClassifys = classifys;
    }

    @Override
    public int getCount() {
        return mClassifys.size();
    }

    @Override
    public Object getItem(int position) {
        return mClassifys.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemQmbiClassify classify = mClassifys.get(position);

        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // Inflated without a parent; the list view attaches the returned row itself.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_qmbi_classify, null);
            viewHolder.classify_name = (TextView) convertView.findViewById(R.id.item_classify_name);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.classify_name.setText(classify.getClassify());
        if (classify.isSelected()) {
            viewHolder.classify_name.setTextColor(mContext.getResources().getColor(R.color.main_prompt));
            viewHolder.classify_name.setBackgroundResource(R.color.white);
        } else {
            // Both colours must be reset here, because a recycled row may still carry the
            // highlight of a previously selected item.
            viewHolder.classify_name.setTextColor(mContext.getResources().getColor(R.color.text_deep_color));
            viewHolder.classify_name.setBackgroundResource(R.color.divide_color);
        }
        return convertView;
    }

    class ViewHolder {
        TextView classify_name;
    }
}
