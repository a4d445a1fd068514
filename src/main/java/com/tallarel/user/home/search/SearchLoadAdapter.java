/*
 * Adapter that turns a list of ItemSearchLoad entries into rows of the item_search_load layout,
 * reusing row views through a ViewHolder kept in each view's tag. Images are shown through the
 * Universal Image Loader singleton, which needs to be initialised before getView runs.
 */
package com.tallarel.user.home.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tallarel.user.R;

import java.util.ArrayList;
import java.util.List;

public class SearchLoadAdapter extends BaseAdapter{
	private Context mContext;
	/**
	 * The constructor replaces this list with the caller's list, so changes made there show up
	 * after notifyDataSetChanged.
	 */
	private List<ItemSearchLoad> mSearches = new ArrayList<ItemSearchLoad>();
	
	public SearchLoadAdapter(Context context, List<ItemSearchLoad> content) {
		mContext = context;
		mSearches = content;
	}

	@Override
	public int getCount() {
		return mSearches.size();
	}

	@Override
	public Object getItem(int position) {
		return mSearches.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the row id, so ids are not stable across list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		final ItemSearchLoad search = (ItemSearchLoad) getItem(position);
		
		// A new row view is inflated and its children looked up only once; recycled views bring
		// their holder back from the tag.
		if(convertView == null){
			holder = new ViewHolder();
			// Inflating with a null parent drops the layout root's own layout parameters.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_search_load, null);
			holder.good_img = (ImageView) convertView.findViewById(R.id.item_search_good_img);
			holder.good_name = (TextView) convertView.findViewById(R.id.item_search_good_name);
			holder.good_price = (TextView) convertView.findViewById(R.id.item_search_good_price);
			holder.service_charge = (TextView) convertView.findViewById(R.id.item_search_service_charge);
			holder.service_charge_container = (LinearLayout) convertView.findViewById(R.id.item_search_service_container);
			holder.freight = (TextView) convertView.findViewById(R.id.item_search_freight);
			holder.sold_num = (TextView) convertView.findViewById(R.id.item_search_sold_num);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		ImageLoader.getInstance().displayImage(search.getGoodImg(), holder.good_img);
		holder.good_name.setText(search.getGoodName());
		holder.good_price.setText(search.getGoodPrice());
		// Hides the charge block when the charge is empty and shows it for other rows, so a
		// recycled view does not keep it hidden. A null charge throws here.
		if(search.getServiceCharge().equals("")){
			holder.service_charge_container.setVisibility(View.GONE);
		}else{
			holder.service_charge_container.setVisibility(View.VISIBLE);
		}
		holder.service_charge.setText(search.getServiceCharge());
		holder.freight.setText(search.getFreight());
		holder.sold_num.setText(search.getSoldNum());
		
		return convertView;
	}
	
	/**
	 * Caches the child views of one row so getView skips repeated findViewById calls.
	 */
	class ViewHolder{
		ImageView good_img;
		TextView good_name;
		TextView good_price;
		TextView service_charge;
		LinearLayout service_charge_container;
		TextView freight;
		TextView sold_num;
	}

}
