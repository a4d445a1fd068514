/*
 * Binds ItemMyCom entries to rows of the item_my_commission layout for a ListView. A row is
 * inflated only when none is recycled, and its views are kept in a ViewHolder stored as the row's
 * tag. Each row shows a portrait loaded through ImageLoader, a name, a source line, a signed cash
 * amount and a time.
 */
package com.tallarel.user.person.campaign;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tallarel.user.R;
import com.tallarel.user.util.RoundImageView;

import java.util.ArrayList;
import java.util.List;

public class ComListAdapter extends BaseAdapter {

    private Context mContext;
    private List<ItemMyCom> mComList = new ArrayList<>();

    public ComListAdapter(Context context, List<ItemMyCom> list){
        this.mContext = context;
        // Keeps the caller's list itself, so changes to it show after notifyDataSetChanged; the
        // ArrayList above is always replaced here.
        this.mComList = list;
    }
    @Override
    public int getCount() {
        return mComList.size();
    }

    @Override
    public Object getItem(int position) {
        return mComList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids follow list order.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemMyCom item = (ItemMyCom) getItem(position);
        ViewHolder holder = new ViewHolder();
        // A null convertView means no recycled row, so one is inflated and its views are looked up
        // once; otherwise the holder comes back from the tag.
        if(convertView == null){
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_my_commission,null);
            holder.portrait = (RoundImageView)convertView.findViewById(R.id.item_com_portrait);
            holder.name = (TextView)convertView.findViewById(R.id.item_com_name);
            holder.source = (TextView)convertView.findViewById(R.id.item_com_source);
            holder.cash = (TextView)convertView.findViewById(R.id.item_com_cash);
            holder.time = (TextView)convertView.findViewById(R.id.item_com_time);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder)convertView.getTag();
        }
        // The portrait image loads asynchronously into the holder's RoundImageView.
        ImageLoader.getInstance().displayImage(item.getPortrait(),holder.portrait);
        holder.name.setText(item.getName());
        // The source text is shown after the 来源： label.
        holder.source.setText("来源：" + item.getSource());
        // "add" gives a "+" prefix and "reduce" gives a "-" prefix; any other status leaves the
        // cash text unset.
        if(item.getStatus().equals("add")){
            holder.cash.setText("+" + item.getCash());
        }else if(item.getStatus().equals("reduce")){
            holder.cash.setText("-" + item.getCash());
        }
        holder.time.setText(item.getTime());
        return convertView;
    }

    /**
     * Holds the five views of one row so they are looked up only when the row is inflated.
     */
    class ViewHolder{
        RoundImageView portrait;
        TextView name;
        TextView source;
        TextView cash;
        TextView time;
    }
}
