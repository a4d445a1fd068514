/*
 * Picks a province, then a city, then a district from AddressQuery in one list, and returns the
 * three names to the page that started it. mAddressType records which level the list shows. Each
 * tap on a row either loads the next level into the list or, at the district level, ends the page
 * with a result. The province and city TextViews act as a trail of picks: tapping one hides the
 * later levels and reloads that level's list. The caller says through KEY_ACTIVITY_TYPE whether it
 * adds or edits a receipt address.
 */
package com.tallarel.user.person.receipt;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.tallarel.user.R;
import com.tallarel.user.main.BaseActivity;
import com.tallarel.user.util.AddressQuery;

import java.util.ArrayList;
import java.util.List;

/**
 * Describe：省/市/区地址管理选择
 * Project：TallaRel
 * Package：com.tallarel.user.person.receipt
 */
public class AddMagAty extends BaseActivity
{
	/**
	 * The value under this key is compared with ACTIVITY_ADD and ACTIVITY_EDIT, and
	 * setReturnResult picks the result Intent's target class from it.
	 */
	public final static String KEY_ACTIVITY_TYPE = "type";
	public final static String ACTIVITY_EDIT = "receipt_edit";
	public final static String ACTIVITY_ADD = "receipt_add";
	
	/**
	 * Keys of the result Bundle, read back by the caller in onActivityResult.
	 */
	public final static String KEY_ADDRESS_PROVINCE = "province";
	public final static String KEY_ADDRESS_CITY = "city";
	public final static String KEY_ADDRESS_DISTRICT = "district";
	
	private LinearLayout address_back;
	
	private TextView address_province;
	private TextView address_city;
	
	private ListView address_area_list;
	
	private AddressQuery addQuery;
	private AddressListAdapter mAddressAdapter;
	
	private Intent intent;
	
	private String activity_type = "";
	private List<String> mAddressList;
	/**
	 * Level of the rows now shown. queryAddressList sets it after filling the list, and
	 * onItemClick uses it to decide what a tap means.
	 */
	private String mAddressType = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_mag);
		mAddressList = new ArrayList<>();
		intent = getIntent();
		initView();
		initData();
		initListener();
	}
	
	private void initView()
	{
		address_back = findViewById(R.id.address_back);
		
		address_province = findViewById(R.id.address_province);
		address_city = findViewById(R.id.address_city);
		
		address_area_list = findViewById(R.id.address_list);
		mAddressAdapter = new AddressListAdapter(this, mAddressList);
		address_area_list.setAdapter(mAddressAdapter);
	}
	
	private void initData()
	{
		if (intent != null)
		{
			activity_type = intent.getStringExtra(KEY_ACTIVITY_TYPE);
		}
		
		addQuery = new AddressQuery(this);
		// The first screen is the province list, so mAddressType is already province before any
		// row can be tapped.
		queryAddressList(addQuery.getProvinceList(), KEY_ADDRESS_PROVINCE);
	}
	
	private void initListener()
	{
		address_back.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		
		address_province.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Both headers hide because a new province makes the city chosen under the old one
				// meaningless.
				address_province.setVisibility(View.GONE);
				address_city.setVisibility(View.GONE);
				mAddressList.clear();
				queryAddressList(addQuery.getProvinceList(), KEY_ADDRESS_PROVINCE);
			}
		});
		
		address_city.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				address_city.setVisibility(View.GONE);
				mAddressList.clear();
				// The city list is looked up by the province header's text, so that header must
				// still hold the chosen province.
				queryAddressList(addQuery.getCityList(address_province.getText().toString()), KEY_ADDRESS_CITY);
			}
		});
		
		address_area_list.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// The list is cleared before each reload because queryAddressList only appends;
				// without the clear, the new level would be added below the old rows.
				if (mAddressType.equals(KEY_ADDRESS_PROVINCE))
				{
					address_province.setText(mAddressList.get(position));
					address_province.setVisibility(View.VISIBLE);
					mAddressList.clear();
					queryAddressList(addQuery.getCityList(address_province.getText().toString()), KEY_ADDRESS_CITY);
				}
				else if (mAddressType.equals(KEY_ADDRESS_CITY))
				{
					address_city.setText(mAddressList.get(position));
					address_city.setVisibility(View.VISIBLE);
					mAddressList.clear();
					// Any type other than province or city counts as the last level, so with
					// "area" the next tap goes to setReturnResult.
					queryAddressList(addQuery.getDistrictList(address_city.getText().toString()), "area");
				}
				else
				{
					setReturnResult(activity_type, position);
				}
			}
		});
	}
	
	/**
	 * 查询地址
	 */
	private void queryAddressList(List<String> address, String type)
	{
		// The adapter reads mAddressList itself, so adding here and calling notifyDataSetChanged
		// is enough to redraw. The type is stored only once the rows are in place.
		for (int i = 0; i < address.size(); i++)
		{
			mAddressList.add(address.get(i));
		}
		mAddressAdapter.notifyDataSetChanged();
		mAddressType = type;
	}
	
	/**
	 * 设置返回对应页面的省/市/区信息
	 */
	private void setReturnResult(String type, int position)
	{
		// Builds the result from the two headers and the tapped district row; for example, tapping
		// row 2 of the district list returns mAddressList.get(2) as the district. setResult hands
		// these extras to the caller's onActivityResult with RESULT_OK.
		Intent resInt = null;
		if (type.equals(ACTIVITY_ADD))
		{
			resInt = new Intent(this, ReceiptAddActivity.class);
		}
		else if (type.equals(ACTIVITY_EDIT))
		{
			resInt = new Intent(this, ReceiptEditActivity.class);
		}
		Bundle addBun = new Bundle();
		addBun.putString(KEY_ADDRESS_PROVINCE, address_province.getText().toString());
		addBun.putString(KEY_ADDRESS_CITY, address_city.getText().toString());
		// The district is read before finish, while the list still holds the district rows.
		addBun.putString(KEY_ADDRESS_DISTRICT, mAddressList.get(position));
		resInt.putExtras(addBun);
		setResult(Activity.RESULT_OK, resInt);
		finish();
	}
}
