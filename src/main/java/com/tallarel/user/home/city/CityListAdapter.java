/*
 * Shows cities in a list, each row holding an optional letter header above the city name. The
 * header appears only on the first row of each run of rows sharing a first letter, so the caller
 * must pass the list already grouped by that letter.
 */
package com.tallarel.user.home.city;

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
 * 城市列表, 每组首字母的第一项显示字母标题
 */
public class CityListAdapter extends BaseAdapter {
    private Context mContext;
    private List<CityModel> mCities = new ArrayList<CityModel>();

    public CityListAdapter(Context context, List<CityModel> content) {
        this.mContext = context;
        this.mCities = content;
    }

    @Override
    public int getCount() {
        return mCities.size();
    }

    @Override
    public Object getItem(int position) {
        return mCities.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        CityModel city = (CityModel) getItem(position);
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_city, null);
            holder.city_letter = (TextView) convertView.findViewById(R.id.item_city_letter);
            holder.city_name = (TextView) convertView.findViewById(R.id.item_city_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Compares with the previous row: for letters A, A, B, rows 0 and 2 show a header and row
        // 1 hides its own.
        if (position == 0 || !mCities.get(position - 1).getFirstName().equals(city.getFirstName())) {
            holder.city_letter.setVisibility(View.VISIBLE);
            holder.city_letter.setText(city.getFirstName());
        } else {
            // GONE rather than INVISIBLE, so hidden headers take no space; setting it on every
            // bind also clears a header left visible on a recycled row.
            holder.city_letter.setVisibility(View.GONE);
        }
        holder.city_name.setText(city.getCityName());
        return convertView;
    }

    class ViewHolder {
        TextView city_letter;
        TextView city_name;
    }
}
