/*
 * Shows goods in a grid, each cell with an image loaded asynchronously by Universal Image Loader
 * and a name. Cells are reused through a ViewHolder in the view's tag, so the two child views are
 * looked up once per inflated cell.
 */
package com.tallarel.user.home.jifen;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tallarel.user.R;

import java.util.List;

/**
 * Adapter for the goods-classify grid; it shares the caller's list by reference.
 */
public class QmbiGoodGridAdapter extends BaseAdapter {

    private Context mContext;
    private List<ItemQmbiGood> mGoods;

    public QmbiGoodGridAdapter(Context context, List<ItemQmbiGood> goods) {
        mContext = context;
        mGoods = goods;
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
        // The position serves as the id, so ids follow grid slots rather than goods.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemQmbiGood good = mGoods.get(position);

        ViewHolder viewHolder;
        // A null convertView means a new cell must be inflated; otherwise the holder saved in its
        // tag is reused.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_qmbi_good, null);
            viewHolder.good_img = (ImageView) convertView.findViewById(R.id.item_qmbi_good_img);
            viewHolder.good_name = (TextView) convertView.findViewById(R.id.item_qmbi_good_name);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Set on every bind so a reused cell never shows the image of the good it held before.
        ImageLoader.getInstance().displayImage(good.getGoodImg(), viewHolder.good_img);
        viewHolder.good_name.setText(good.getGoodName());
        return convertView;
    }

    class ViewHolder {
        ImageView good_img;
        TextView good_name;
    }
}
