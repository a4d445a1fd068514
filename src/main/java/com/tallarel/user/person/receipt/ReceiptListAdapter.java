/*
 * Shows delivery addresses as rows with recipient, phone, the full address and a default badge,
 * recycling rows through a ViewHolder kept in each view's tag. It uses the caller's list object
 * directly, so changes to it appear only after notifyDataSetChanged.
 */
package com.tallarel.user.person.receipt;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tallarel.user.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 收货地址列表适配器<br>
 * 布局文件：item_receipt_address.xml
 */
public class ReceiptListAdapter extends BaseAdapter {

    private Context mContext;
    private List<ItemReceiptAddress> mReceiptList = new ArrayList<ItemReceiptAddress>();

    /**
     * The list must not be null, since getCount calls size on it.
     */
    public ReceiptListAdapter(Context context, List<ItemReceiptAddress> list) {
        mContext = context;
        mReceiptList = list;
    }

    @Override
    public int getCount() {
        return mReceiptList.size();
    }

    @Override
    public Object getItem(int position) {
        return mReceiptList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        ItemReceiptAddress receipt = (ItemReceiptAddress) getItem(position);
        // Only new rows inflate the layout and look up their four text views; recycled rows reuse
        // the stored holder.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_receipt_address, null);
            viewHolder.receipt_subject = (TextView) convertView.findViewById(R.id.item_receipt_subject);
            viewHolder.receipt_phone = (TextView) convertView.findViewById(R.id.item_receipt_phone);
            viewHolder.receipt_address = (TextView) convertView.findViewById(R.id.item_receipt_address);
            viewHolder.receipt_default = (TextView) convertView.findViewById(R.id.item_receipt_default);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.receipt_subject.setText(receipt.getSubject());
        viewHolder.receipt_phone.setText(receipt.getPhone());
        // The four parts are joined with no separator: province A, city B, district C and detail D
        // show as ABCD, and a null part prints as "null".
        viewHolder.receipt_address.setText(receipt.getProvince() + receipt.getCity() + receipt.getDistrict() + receipt.getDetailAddress());
        // GONE frees the badge's space. Both branches set visibility, so a recycled row does not
        // keep the previous address's badge.
        viewHolder.receipt_default.setVisibility(receipt.isDefault() ? View.VISIBLE : View.GONE);

        return convertView;
    }

    class ViewHolder {
        TextView receipt_subject;
        TextView receipt_phone;
        TextView receipt_address;
        TextView receipt_default;
    }
}
