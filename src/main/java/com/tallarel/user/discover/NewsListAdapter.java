/*
 * Feeds news entries to a list view: each row shows the entry's image, loaded asynchronously by
 * Universal Image Loader, and its title. Row views are recycled through a ViewHolder kept in the
 * view's tag, so the two child views are looked up only when a row is first inflated.
 */
package com.tallarel.user.discover;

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
 * 发现页资讯列表
 */
public class NewsListAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * The constructor replaces this with the caller's list, so later changes to that list show
     * after notifyDataSetChanged.
     */
    private List<ItemDiscoverNews> mNews = new ArrayList<ItemDiscoverNews>();

    public NewsListAdapter(Context context, List<ItemDiscoverNews> content) {
        this.mContext = context;
        this.mNews = content;
    }

    @Override
    public int getCount() {
        return mNews.size();
    }

    @Override
    public Object getItem(int position) {
        return mNews.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        ItemDiscoverNews news = (ItemDiscoverNews) getItem(position);
        // A null convertView means no row is free for reuse; otherwise the holder saved in its tag
        // is reused.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_discover_news, null);
            holder.news_img = (ImageView) convertView.findViewById(R.id.item_news_img);
            holder.news_title = (TextView) convertView.findViewById(R.id.item_news_title);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Runs on every bind, recycled or not, so a reused row gets this entry's image rather than
        // the previous one.
        ImageLoader.getInstance().displayImage(news.getImg(), holder.news_img);
        holder.news_title.setText(news.getTitle());
        return convertView;
    }

    class ViewHolder {
        ImageView news_img;
        TextView news_title;
    }
}
