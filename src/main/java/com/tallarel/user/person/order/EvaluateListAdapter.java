/*
 * Renders each ItemEvaluateOrder as a rating row with a picture, name, spec, price, three rating
 * layouts and a text input, and writes the user's input straight back into the items. Each row's
 * ViewHolder has a good field that getView points at the item now shown. The text watcher and the
 * rating click listeners are attached once per inflated row and write into whichever item that
 * field names when they fire. The items are the same objects the activity later serializes, so no
 * separate save step is needed.
 */
package com.tallarel.user.person.order;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tallarel.user.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EvaluateListAdapter extends BaseAdapter {
	private Context mContext;
	private List<ItemEvaluateOrder> mGoods = new ArrayList<ItemEvaluateOrder>();
	/**
	 * One hint per rating layout, in the same order as mLayoutIds; the matching hint is shown in
	 * the input when a layout is tapped.
	 */
	private List<String> mEditHints = Arrays.asList("您的好评是我们最大的动力",
			"肯定是我们有所不对，但我们会做得更好", "是我们的产品有问题吗，让您如此“狠心”...");

	public EvaluateListAdapter(Context context, List<ItemEvaluateOrder> content) {
		mContext = context;
		// Kept by reference, so the items the activity appends appear after notifyDataSetChanged.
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		final ItemEvaluateOrder good = (ItemEvaluateOrder) getItem(position);
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_evaluate_good, null);
			viewHolder.good_img = (ImageView) convertView
					.findViewById(R.id.item_evaluate_good_img);
			viewHolder.good_name = (TextView) convertView
					.findViewById(R.id.item_evaluate_good_name);
			viewHolder.good_spec = (TextView) convertView
					.findViewById(R.id.item_evaluate_good_spec);
			viewHolder.good_price = (TextView) convertView
					.findViewById(R.id.item_evaluate_good_price);
			viewHolder.service_container = (LinearLayout) convertView
					.findViewById(R.id.item_evaluate_service_container);
			viewHolder.service_charge = (TextView) convertView
					.findViewById(R.id.item_evaluate_service_charge);

			// find the three layouts and the ImageView belonging to each
			for (int i = 0; i < viewHolder.mLayoutIds.length; i++) {
				LinearLayout layout = (LinearLayout) convertView
						.findViewById(viewHolder.mLayoutIds[i]);
				viewHolder.mLayout[i] = layout;
				viewHolder.mLayout[i].setOnClickListener(new CommentClickListener(i,viewHolder));
				ImageView img = (ImageView) convertView
						.findViewById(viewHolder.mImageIds[i]);
				viewHolder.mImage[i] = img;
			}

			viewHolder.evaluate_input = (EditText) convertView
					.findViewById(R.id.item_evaluate_input);
			// The watcher reads holder.good on each change instead of capturing the item, so it
			// keeps writing to the right item after the row is recycled.
			final ViewHolder holder = viewHolder;
			viewHolder.evaluate_input.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before,
						int count) {
					// Each change overwrites the item's content with the full current text.
					holder.good.setEvaluateContent(s + "");

				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {

				}
			});
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Must be set on every bind, whether the row is new or recycled, because the listeners
		// write through this field.
		viewHolder.good = good;
		ImageLoader.getInstance().displayImage(good.getGoodImg(),
				viewHolder.good_img);// 获取图片
		viewHolder.good_name.setText(good.getGoodName());
		viewHolder.good_spec.setText(good.getGoodSpec());

		// 根据支付方式分别设置商品单价
		if (good.getPayStatus().equals("2")) {
			viewHolder.service_container.setVisibility(View.VISIBLE);
			viewHolder.good_price.setText(good.getGoodPrice() + "积分");
		} else {
			viewHolder.service_container.setVisibility(View.GONE);
			viewHolder.good_price.setText(good.getGoodPrice() + "群盟币");
		}
		// 设置服务费
		viewHolder.service_charge.setText(good.getServiceCharge());

		return convertView;
	}

	/** set the click effect */
	private void setClickBackground(int position, ViewHolder viewHolder) {
		for (int i = 0; i < viewHolder.mLayoutIds.length; i++) {
			if (i == position) {
				viewHolder.mImage[i]
						.setBackgroundResource(R.color.main_prompt);
				viewHolder.mImage[i].setVisibility(View.VISIBLE);
				// 根据点击事件修改editText中的hint
				viewHolder.evaluate_input.setHint(mEditHints.get(i));
			} else {
				viewHolder.mImage[i].setVisibility(View.INVISIBLE);
			}
		}
	}

	public class ViewHolder {
		ImageView good_img;
		TextView good_name;
		TextView good_spec;
		TextView good_price;
		// 积分商品服务费模块
		LinearLayout service_container;
		TextView service_charge;
		int[] mLayoutIds = { R.id.item_evaluate_good_layout,
				R.id.item_evaluate_mid_layout, R.id.item_evaluate_bad_layout };
		LinearLayout[] mLayout = new LinearLayout[mLayoutIds.length];

		int[] mImageIds = { R.id.item_evaluate_divide1,
				R.id.item_evaluate_divide2, R.id.item_evaluate_divide3 };
		ImageView[] mImage = new ImageView[mImageIds.length];

		EditText evaluate_input;
		ItemEvaluateOrder good;
	}

	private class CommentClickListener implements View.OnClickListener {
		int index;
		ViewHolder holder;

		public CommentClickListener(int i, ViewHolder holder) {
			this.index = i;
			this.holder = holder;
		}

		@Override
		public void onClick(View v) {
			setClickBackground(index, holder);
			// Stores the rating as index plus one, so the three layouts map to "1", "2" and "3";
			// tapping the third layout records "3".
			holder.good.setCommentStatus(index + 1 + "");
		}

	}
}
