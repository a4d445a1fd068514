/*
 * Binds a list of ItemAutoInsurance records to rows of item_auto_insurance, one row per list
 * entry, showing twelve text fields and a recharge button. Rows are recycled through a ViewHolder
 * kept in the view's tag, so each getView call only refills the texts and the button state. A
 * click on the button goes to the listener set through setOnRechargeListener along with the row
 * position, which the caller can pass to getItem to reach the record.
 */
package com.tallarel.user.person.insurance;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.tallarel.user.R;

import java.util.ArrayList;
import java.util.List;

public class AutoInsuranceAdapter extends BaseAdapter {
	private Context mContext;
	private List<ItemAutoInsurance> mAutoList = new ArrayList<>();
	private onRechargeListener mRechargeListener;

	public AutoInsuranceAdapter(Context context, List<ItemAutoInsurance> list) {
		mContext = context;
		// The caller's list is kept by reference and replaces the empty default list, so changes
		// the caller makes to it show after notifyDataSetChanged.
		mAutoList = list;
	}

	@Override
	public int getCount() {
		return mAutoList.size();
	}

	@Override
	public Object getItem(int position) {
		return mAutoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position itself, so ids do not follow a record when the list is reordered.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		ItemAutoInsurance mAuto = (ItemAutoInsurance) getItem(position);
		// A row is inflated and its thirteen child views are looked up only when no recycled view
		// is offered.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_auto_insurance, null);
			viewHolder.orderNumber = (TextView) convertView
					.findViewById(R.id.item_auto_order_number);
			viewHolder.orderStatus = (TextView) convertView
					.findViewById(R.id.item_auto_order_status);
			viewHolder.policyHolder = (TextView) convertView
					.findViewById(R.id.item_auto_policy_holder);
			viewHolder.mobilePhone = (TextView) convertView
					.findViewById(R.id.item_auto_phone);
			viewHolder.idNumber = (TextView) convertView
					.findViewById(R.id.item_auto_id_number);
			viewHolder.plateNumber = (TextView) convertView
					.findViewById(R.id.item_auto_plate_number);
			viewHolder.insuranceCompany = (TextView) convertView
					.findViewById(R.id.item_auto_insurance_company);
			viewHolder.commercialInsurance = (TextView) convertView
					.findViewById(R.id.item_auto_commercial_insurance);
			viewHolder.compulsoryInsurance = (TextView) convertView
					.findViewById(R.id.item_auto_compulsory_insurance);
			viewHolder.vesselTax = (TextView) convertView
					.findViewById(R.id.item_auto_vessel_tax);
			viewHolder.jifenDonate = (TextView) convertView
					.findViewById(R.id.item_auto_jifen_donate);
			viewHolder.totalCost = (TextView) convertView
					.findViewById(R.id.item_auto_total_cost);
			viewHolder.btnRecharge = (Button) convertView
					.findViewById(R.id.item_auto_recharge_btn);
			convertView.setTag(viewHolder);
		} else {
			// A recycled row carries the holder stored by the branch above, so no lookups are
			// repeated.
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.orderNumber.setText(mAuto.getOrderNumber());
		viewHolder.orderStatus.setText(mAuto.getOrderStatus());
		viewHolder.policyHolder.setText(mAuto.getPolicyHolder());
		viewHolder.mobilePhone.setText(mAuto.getMobilePhone());
		viewHolder.idNumber.setText(mAuto.getIdNumber());
		viewHolder.plateNumber.setText(mAuto.getPlateNumber());
		viewHolder.insuranceCompany.setText(mAuto.getInsuranceCompany());
		viewHolder.commercialInsurance.setText(mAuto.getCommercialInsurance());
		viewHolder.compulsoryInsurance.setText(mAuto.getCompulsoryInsurance());
		viewHolder.vesselTax.setText(mAuto.getVesselTax());
		viewHolder.jifenDonate.setText(mAuto.getJifenDonate());
		viewHolder.totalCost.setText(mAuto.getTotalCost());
		// Only a status of exactly "1" shows the recharge button. Both branches set visibility
		// because a recycled row may still hold the previous record's state; for example, a record
		// with status "0" hides a button that the reused row had shown.
		if (mAuto.getStatus().equals("1")) {
			viewHolder.btnRecharge.setVisibility(View.VISIBLE);
		} else {
			viewHolder.btnRecharge.setVisibility(View.GONE);
		}
		// A new listener is attached on every bind so that the captured position matches the
		// record now shown, not the one the row was first built for.
		viewHolder.btnRecharge.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The listener field is read at click time, so setOnRechargeListener may be called
				// before or after rows exist; with no listener set, clicks do nothing.
				if (null != mRechargeListener) {
					mRechargeListener.onRecharge(v, position);
				}
			}
		});
		return convertView;
	}

	/**
	 * Caches a row's child views so that findViewById runs once per inflated row.
	 */
	class ViewHolder {
		TextView orderNumber;
		TextView orderStatus;
		TextView policyHolder;
		TextView mobilePhone;
		TextView idNumber;
		TextView plateNumber;
		TextView insuranceCompany;
		TextView commercialInsurance;
		TextView compulsoryInsurance;
		TextView vesselTax;
		TextView jifenDonate;
		TextView totalCost;
		Button btnRecharge;
	}

	public void setOnRechargeListener(onRechargeListener listaner) {
		mRechargeListener = listaner;
	}

	public interface onRechargeListener {
		void onRecharge(View view, int position);
	}
}
