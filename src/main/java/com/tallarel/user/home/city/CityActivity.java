/*
 * Lets the user pick a city from a list read out of the asset city.json and stores the choice in
 * shared preferences under city. initData parses the file into mCityList, sorts it with
 * PinyinComparator and refreshes the adapter, which shares that same list. A tap then either
 * completes login and opens MainActivity, when the launching Intent carries KEY_SOURCE, or returns
 * the city to the caller as an activity result.
 */
package com.tallarel.user.home.city;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.tallarel.user.R;
import com.tallarel.user.main.BaseActivity;
import com.tallarel.user.main.MainActivity;
import com.tallarel.user.main.MyContext;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 城市选择, 城市列表来自assets/city.json, 按拼音首字母排序
 */
public class CityActivity extends BaseActivity {
    /**
     * Only the presence of this extra matters: any non-null value sends the selection down the
     * login path.
     */
    public static final String KEY_SOURCE = "source";
    public static final String KEY_CITY = "city";
    private LinearLayout city_back;
    private ListView city_list;
    private CityListAdapter mCityAdapter;
    /**
     * Shared by reference with mCityAdapter, so initData must fill this same list in place rather
     * than assign a new one.
     */
    private List<CityModel> mCityList = new ArrayList<>();
    private SharedPreferences mSharedPreferences = MyContext.getInstance().getSharedPreferences();
    private Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_city);
        intent = getIntent();
        initView();
        initData();
        initListener();
    }

    private void initView() {
        city_back = (LinearLayout) findViewById(R.id.city_back);
        city_list = (ListView) findViewById(R.id.city_list);
        mCityAdapter = new CityListAdapter(this, mCityList);
        city_list.setAdapter(mCityAdapter);
    }

    private void initData() {
        try {
            JSONArray array = new JSONArray(readCityFile());
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                CityModel city = new CityModel();
                // getString throws JSONException when a field is missing, which ends the loop at
                // that element.
                city.setCityName(object.getString("name"));
                city.setFirstName(object.getString("letter"));
                mCityList.add(city);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Runs even after a read or parse error, so cities parsed before the failure are still
        // sorted and shown, and an unreadable file gives an empty list. CityListAdapter draws a
        // letter header only where the letter differs from the row above, so rows sharing a letter
        // must be adjacent after this sort.
        Collections.sort(mCityList, new PinyinComparator());
        mCityAdapter.notifyDataSetChanged();
    }

    private void initListener() {
        city_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        city_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onCitySelected(mCityList.get(position).getCityName());
            }
        });
    }

    /**
     * 保存所选城市; 从登录/注册进入时完成登录并进入主页面, 否则把城市返回给调用者
     */
    private void onCitySelected(String city) {
        SharedPreferences.Editor edit = mSharedPreferences.edit();
        edit.putString("city", city);
        // Login path: the islogin flag is written as well, and commit saves both values
        // synchronously before MainActivity starts.
        if (intent.getStringExtra(KEY_SOURCE) != null) {
            edit.putString("islogin", "logining");
            edit.commit();
            startActivity(new Intent(this, MainActivity.class));
        } else {
            edit.commit();
            Intent data = new Intent();
            data.putExtra(KEY_CITY, city);
            // Only this path sets a result; the login path finishes without one, so a caller
            // waiting for a result there gets RESULT_CANCELED.
            setResult(RESULT_OK, data);
        }
        finish();
    }

    private String readCityFile() throws IOException {
        InputStream in = getAssets().open("city.json");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        in.close();
        // Decoding only after every byte is collected keeps a multi-byte UTF-8 character that
        // straddles two 1024-byte reads intact.
        return out.toString("UTF-8");
    }
}
