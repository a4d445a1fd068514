/*
 * Binds withdrawal records to rows of item_withdraw_record, showing bank, signed amount, source
 * and time. It keeps the caller's list by reference, so the owning activity edits that list and
 * then calls notifyDataSetChanged to refresh the rows.
 */
package com.tallarel.user.person.campaign;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tallarel.user.R;

import java.util.ArrayList;
import java.util.List;

public class WithRecListAdapter extends BaseAdapter{
	
	private Context mContext;
	private List<ItemWithRec> mWithRecList = new ArrayList<ItemWithRec>();
	
	public WithRecListAdapter(Context context, List<ItemWithRec> content) {
		mContext = context;
		mWithRecList = content;
	}
	
	@Override
	public int getCount() {
		return mWithRecList.size();
	}

	@Override
	public Object getItem(int position) {
		return mWithRecList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as its id, so an id names a position, not a record.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ItemWithRec withRec = (ItemWithRec) getItem(position);
		
		// This fresh holder is used only for newly inflated rows; a recycled row takes the holder
		// stored in its tag, whose views belong to that row.
		ViewHolder viewHolder = new ViewHolder();
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_withdraw_record, null);
			viewHolder.with_bank = (TextView) convertView.findViewById(R.id.item_record_bank);
			viewHolder.with_money = (TextView) convertView.findViewById(R.id.item_record_withdraw_cash);
			viewHolder.with_source = (TextView) convertView.findViewById(R.id.item_record_withdraw_source);
			viewHolder.with_time = (TextView) convertView.findViewById(R.id.item_record_withdraw_time);
			
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// Every field is set on each bind because a recycled row still shows the previous record's
		// text.
		viewHolder.with_bank.setText(withRec.getBank());
		viewHolder.with_money.setText(withRec.getBillMoney());
		viewHolder.with_source.setText(withRec.getWithSource());
		viewHolder.with_time.setText(withRec.getDate());
		
		
		return convertView;
	}
	
	class ViewHolder {
		TextView with_bank;
		TextView with_money;
		TextView with_source;
		TextView with_time;
	}

}
