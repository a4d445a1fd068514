/*
 * Shows the goods of an order as one item_order_good row per ItemOrderGood, with image, name,
 * price, service charge, size and count. The list can be given to the constructor or swapped later
 * through addAll, and clearAll empties it; both notify the view. Rows are recycled through a
 * ViewHolder kept in the view's tag.
 */
package com.tallarel.user.person.order;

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

/**
 * 用来显示订单中的所有商品信息。<br>
 * 布局文件：item_order_good.xml<br>
 * Displays each good's summary
 * 
 */
public class GoodListAdapter extends BaseAdapter {
	private Context mContext;
	private List<ItemOrderGood> mGoodList = new ArrayList<ItemOrderGood>();

	public GoodListAdapter(Context context) {
		mContext = context;
	}

	public GoodListAdapter(Context context, List<ItemOrderGood> list) {
		mContext = context;
		mGoodList = list;
	}

	/**
	 * Replaces the backing list with the given one instead of appending, so later changes the
	 * caller makes to that list, including through clearAll, act on the caller's own list.
	 */
	public void addAll(List<ItemOrderGood> list) {
		mGoodList = list;
		notifyDataSetChanged();
	}

	/**
	 * Clears whichever list is current, which after addAll or the two-argument constructor is the
	 * caller's list.
	 */
	public void clearAll() {
		mGoodList.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mGoodList.size();
	}

	@Override
	public Object getItem(int position) {
		return mGoodList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		ItemOrderGood goods = (ItemOrderGood) getItem(position);
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_order_good, null);
			viewHolder.good_img = (ImageView) convertView
					.findViewById(R.id.item_good_img);
			viewHolder.good_name = (TextView) convertView
					.findViewById(R.id.item_good_name);
			viewHolder.good_price = (TextView) convertView
					.findViewById(R.id.item_good_price);
			viewHolder.service_container = (LinearLayout) convertView
					.findViewById(R.id.item_good_service_container);
			viewHolder.service_charge = (TextView) convertView
					.findViewById(R.id.item_good_service_charge);
			viewHolder.good_spec = (TextView) convertView
					.findViewById(R.id.item_good_spec);
			viewHolder.good_count = (TextView) convertView
					.findViewById(R.id.item_good_num);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		ImageLoader.getInstance().displayImage(goods.getGoodImg(),
				viewHolder.good_img);// 获取图片
		viewHolder.good_name.setText(goods.getGoodName());
		// 根据支付方式分别显示商品价格
		String payWay = goods.getGoodStatus();
		if (payWay.equals("1")) {
			viewHolder.service_container.setVisibility(View.GONE);
			viewHolder.good_price.setText(goods.getGoodPrice() + "群盟币");
		} else {
			viewHolder.service_container.setVisibility(View.VISIBLE);
			viewHolder.good_price.setText(goods.getGoodPrice() + "积分");
		}
		viewHolder.service_charge.setText(goods.getServiceCharge());
		viewHolder.good_spec.setText(goods.getGoodSize());
		viewHolder.good_count.setText(goods.getGoodCount());

		return convertView;

	}

	class ViewHolder {
		ImageView good_img;
		TextView good_name;
		TextView good_price;
		TextView good_spec;
		TextView good_count;
		LinearLayout service_container;
		TextView service_charge;
	}

}
