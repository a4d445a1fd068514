/*
 * Shows the user's collected goods as rows with an image, name, price, service charge and a cancel
 * button. Images load through the Universal Image Loader singleton, and each item's status picks
 * the price suffix and whether the service-charge row shows. A cancel click is reported with the
 * row position to the listener registered through setOnCollectCancelListener; the adapter itself
 * does not remove the item. It reads the caller's list by reference, so the caller updates that
 * list and then notifies the adapter.
 */
package com.tallarel.user.person.collect;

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
import com.tallarel.user.home.good.ItemGoodGrid;

import java.util.ArrayList;
import java.util.List;

public class CollectListAdapter extends BaseAdapter{

	private Context mContext;
	private List<ItemGoodGrid> mGoods = new ArrayList<ItemGoodGrid>();
	
	public CollectListAdapter(Context context , List<ItemGoodGrid> content) {
		mContext = context;
		mGoods = content;
		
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
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		final ItemGoodGrid good = (ItemGoodGrid) getItem(position);
		
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_my_collect, null);
			viewHolder.good_img = (ImageView) convertView.findViewById(R.id.item_collect_good_img);
			viewHolder.good_name = (TextView) convertView.findViewById(R.id.item_collect_good_name);
			viewHolder.good_price = (TextView) convertView.findViewById(R.id.item_collect_good_price);
			viewHolder.service_container = (LinearLayout) convertView.findViewById(R.id.item_collect_service_container);
			viewHolder.service_charge = (TextView) convertView.findViewById(R.id.item_collect_service_charge);
			viewHolder.collect_cancel = (TextView) convertView.findViewById(R.id.item_collect_cancel);
			
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// The image URL goes to the shared ImageLoader, which must be initialised with a
		// configuration before the first bind.
		ImageLoader.getInstance().displayImage(good.getGoodImg(), viewHolder.good_img);
		viewHolder.good_name.setText(good.getGoodName());

		// Status "1" marks a coin-shop item, priced in 群盟币 with the service-charge row hidden;
		// points ("2") and flash-sale ("3") items are priced in points with that row, as in
		// GoodListAdapter. Both branches set visibility, because recycled rows keep the previous
		// state. A null status throws here.
		if (!good.getStatus().equals("1")) {
			// 积分兑换
			viewHolder.service_container.setVisibility(View.VISIBLE);
			viewHolder.good_price.setText(good.getGoodPrice() + "积分");
		} else {
			viewHolder.service_container.setVisibility(View.GONE);
			viewHolder.good_price.setText(good.getGoodPrice() + "群盟币");
		}
		
		// The charge text is set even when its row is hidden, so a recycled row never keeps
		// another item's value.
		viewHolder.service_charge.setText(good.getServiceCharge());
		
		// A new listener is attached on each bind, so a recycled button reports the position it
		// now shows, not the one it was inflated for.
		viewHolder.collect_cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clicks that happen before a listener is registered are ignored.
				if (mCancelListener != null) {
					mCancelListener.onCancel(v, position);
				}
			}
		});
		
		
		return convertView;
	}
	
	
	
	/*
	 * 接口  取消收藏按钮点击监听
	 */
	public interface onCollectCancelListener {
		/**
		 * position is the adapter index at bind time; the receiver can pass it to getItem or use
		 * it on its own list, and should notify the adapter after removing the item.
		 */
		public void onCancel(View view, int position);
	}
	
	private onCollectCancelListener mCancelListener;
	
	public void setOnCollectCancelListener(onCollectCancelListener listaner) {
		mCancelListener = listaner;
	}
	
	class ViewHolder {
		ImageView good_img;
		TextView good_name;
		TextView good_price;
		LinearLayout service_container;
		TextView service_charge;
		
		TextView collect_cancel;
	}
}
