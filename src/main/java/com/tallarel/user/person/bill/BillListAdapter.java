/*
 * Binds a list of ItemBillRecord entries to rows of the item_bill_record layout for a ListView,
 * one row per entry. Rows are inflated only when the ListView has none to recycle, and the
 * looked-up TextViews are kept in a ViewHolder stored as the row's tag. The adapter reads straight
 * from the list it was given, so a caller that changes that list and then calls
 * notifyDataSetChanged sees the new rows.
 */
package com.tallarel.user.person.bill;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tallarel.user.R;

import java.util.ArrayList;
import java.util.List;

public class BillListAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * This empty list is always replaced by the constructor's argument.
     */
    private List<ItemBillRecord> mList = new ArrayList<>();
    public BillListAdapter(Context context, List<ItemBillRecord> list){
        this.mContext = context;
        // Keeps the caller's list itself, not a copy; BillRecordActivity clears and appends to
        // this same list and then notifies the adapter.
        this.mList = list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so ids follow list order and are not tied to a
        // record.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = new ViewHolder();
        ItemBillRecord item = mList.get(position);
        // A null convertView means no recycled row, so one is inflated and its child views are
        // found once; a recycled row brings its holder back through getTag.
        if(convertView == null){
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_bill_record,null);
            holder.bill_jifen_mark = (TextView)convertView.findViewById(R.id.item_bill_jifen_mark);
            holder.bill_jifen = (TextView)convertView.findViewById(R.id.item_bill_jifen);
            holder.bill_qmbi_mark = (TextView)convertView.findViewById(R.id.item_bill_qmbi_mark);
            holder.bill_qmbi = (TextView)convertView.findViewById(R.id.item_bill_qmbi);
            holder.bill_content = (TextView)convertView.findViewById(R.id.item_bill_content);
            holder.bill_time = (TextView)convertView.findViewById(R.id.item_bill_time);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder)convertView.getTag();
        }
        holder.bill_jifen.setText(item.getJifen());
        holder.bill_qmbi.setText(item.getQmbi());
        // A status of "add" puts "+" in both mark views and "reduce" puts "-"; any other status
        // sets neither mark.
        if(item.getStatus().equals("add")){
            holder.bill_jifen_mark.setText("+");
            holder.bill_qmbi_mark.setText("+");
        }else if(item.getStatus().equals("reduce")){
            holder.bill_jifen_mark.setText("-");
            holder.bill_qmbi_mark.setText("-");
        }
        holder.bill_content.setText(item.getContent());
        holder.bill_time.setText(item.getTime());
        return convertView;
    }

    /**
     * Caches the six TextViews of one row so findViewById runs only when the row is first
     * inflated.
     */
    public class ViewHolder{
        TextView bill_jifen_mark;
        TextView bill_jifen;
        TextView bill_qmbi_mark;
        TextView bill_qmbi;
        TextView bill_content;
        TextView bill_time;
    }
}
