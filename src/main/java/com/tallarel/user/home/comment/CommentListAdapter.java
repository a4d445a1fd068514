/*
 * Feeds product comments to a list view; each row shows the commenter's head image, loaded
 * asynchronously by Universal Image Loader, plus the subject, time and content text. Rows are
 * recycled through a ViewHolder stored in the view's tag, so the four child views are found only
 * when a row is first inflated.
 */
package com.tallarel.user.home.comment;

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
 * 商品评论列表
 */
public class CommentListAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * The constructor swaps this for the caller's list, so comments the caller adds appear after
     * notifyDataSetChanged.
     */
    private List<ItemComment> mComments = new ArrayList<ItemComment>();

    public CommentListAdapter(Context context, List<ItemComment> content) {
        this.mContext = context;
        this.mComments = content;
    }

    @Override
    public int getCount() {
        return mComments.size();
    }

    @Override
    public Object getItem(int position) {
        return mComments.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        ItemComment comment = (ItemComment) getItem(position);
        if (convertView == null) {
            holder = new ViewHolder();
            // With a null parent the row is not attached here; the ListView attaches the returned
            // view itself.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_comment, null);
            holder.head_img = (ImageView) convertView.findViewById(R.id.item_comment_head);
            holder.subject = (TextView) convertView.findViewById(R.id.item_comment_subject);
            holder.time = (TextView) convertView.findViewById(R.id.item_comment_time);
            holder.content = (TextView) convertView.findViewById(R.id.item_comment_content);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Called on every bind so a recycled row never keeps the previous comment's image.
        ImageLoader.getInstance().displayImage(comment.getHeadImg(), holder.head_img);
        holder.subject.setText(comment.getSubject());
        // Time is shown exactly as the string stored in ItemComment, with no formatting here.
        holder.time.setText(comment.getTime());
        holder.content.setText(comment.getContent());
        return convertView;
    }

    class ViewHolder {
        ImageView head_img;
        TextView subject;
        TextView time;
        TextView content;
    }
}
