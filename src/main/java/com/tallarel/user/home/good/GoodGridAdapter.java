/*
 * Feeds goods to a grid view; each cell shows the item's image, loaded asynchronously by Universal
 * Image Loader, along with its name, price and sold count as text. Cells are recycled through a
 * ViewHolder kept in the view's tag, so the four child views are looked up only when a cell is
 * first inflated.
 */
package com.tallarel.user.home.good;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tallarel.user.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 商品网格: 图片、名称、价格和已售数量
 */
public class GoodGridAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Replaced by the caller's list in the constructor, so the grid reads that list directly and
     * sees its changes after notifyDataSetChanged.
     */
    private List<ItemGoodGrid> mGoods = new ArrayList<ItemGoodGrid>();

    public GoodGridAdapter(Context context, List<ItemGoodGrid> content) {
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
        // The position serves as the id, so an id follows the slot rather than the good.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        ItemGoodGrid good = (ItemGoodGrid) getItem(position);
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_good_grid, null);
            holder.good_img = (ImageView) convertView.findViewById(R.id.item_good_img);
            holder.good_name = (TextView) convertView.findViewById(R.id.item_good_name);
            holder.good_price = (TextView) convertView.findViewById(R.id.item_good_price);
            holder.sold_num = (TextView) convertView.findViewById(R.id.item_good_sold);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Every bind sets the image and all three texts again, so a recycled cell shows nothing
        // left over from the good it held before.
        ImageLoader.getInstance().displayImage(good.getGoodImg(), holder.good_img);
        holder.good_name.setText(good.getGoodName());
        holder.good_price.setText(good.getGoodPrice());
        holder.sold_num.setText(good.getSoldNum());
        return convertView;
    }

    class ViewHolder {
        ImageView good_img;
        TextView good_name;
        TextView good_price;
        TextView sold_num;
    }
}
