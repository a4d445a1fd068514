/*
 * Displays a Baidu map that follows the device location and marks nearby shops fetched from the
 * server. On create it sets up the map and a location client, then sends the shop query with the
 * user id and token read from shared preferences. After that it starts location updates. The reply
 * is parsed into mShopList, which an overlay draws as markers, and tapping a marker fills the
 * detail panel from the same list. Every fix updates the my-location layer, but only the first
 * moves the camera; onDestroy stops the client and nulls the map view so that later fixes are
 * ignored.
 */
package com.tallarel.user.discover;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.tallarel.user.R;
import com.tallarel.user.main.BaseActivity;
import com.tallarel.user.main.MyContext;
import com.tallarel.user.okhttp.OkHttpManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocalShopActivity extends BaseActivity {

    private static final String TAG = LocalShopActivity.class.getSimpleName();
    /**
     * Message code for the shop query reply, the only code the handler acts on.
     */
    public static final int WHAT_LOCAL_SHOP = 20;

    private LinearLayout shop_back;
    private MapView shop_map_view;
    private LinearLayout shop_detail_container;
    private TextView shop_name;
    private TextView shop_detail_address;

    // 定位相关
    private BaiduMap mBaiduMap;
    private LocationClient mLocClient;
    /**
     * Cleared by the first fix, so the camera is centered once and later fixes do not pull the
     * view back while the user pans.
     */
    boolean isFirstLoc = true; // 是否首次定位
    /**
     * Created with the activity and registered with the client in initView before the client is
     * started.
     */
    public MyLocationListener myListener = new MyLocationListener();

    private MyLocationConfiguration.LocationMode mCurrentMode;
    private BitmapDescriptor mCurrentMarker;
    /**
     * Fill and stroke colors of the accuracy circle, as ARGB ints.
     */
    private static final int accuracyCircleFillColor = 0xAAFFFF88;
    private static final int accuracyCircleStrokeColor = 0xAA00FF00;

    //用户参数
    private SharedPreferences sharedPreferences = MyContext.getInstance().getSharedPreferences();
    private String user_id;
    private String user_token;

    private List<ItemLocalShop> mShopList = new ArrayList<ItemLocalShop>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_shop);

        initView();
        initData();
        initListener();
    }

    private void initView() {
        shop_back = (LinearLayout) findViewById(R.id.shop_back);
        shop_map_view = (MapView) findViewById(R.id.shop_map_view);
        // 获取地图控件引用
        mBaiduMap = shop_map_view.getMap();
        // The my-location layer must be on for the data the listener sets to be drawn.
        mBaiduMap.setMyLocationEnabled(true);
        // 定位初始化
        mLocClient = new LocationClient(this);
        mLocClient.registerLocationListener(myListener);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true); // 打开gps
        // bd09ll is Baidu's latitude/longitude system, the one the map uses, so fixes go to the
        // map without conversion.
        option.setCoorType("bd09ll"); // 设置坐标类型
        // Asks for a new fix about every 1000 ms, so the listener runs repeatedly rather than
        // once.
        option.setScanSpan(1000);
        mLocClient.setLocOption(option);

        shop_detail_container = (LinearLayout) findViewById(R.id.shop_detail_container);
        shop_name = (TextView) findViewById(R.id.shop_name);
        shop_detail_address = (TextView) findViewById(R.id.shop_detail_address);
    }

    private void initData() {
        //获取用户参数
        user_id = sharedPreferences.getString("userid", "");
        user_token = sharedPreferences.getString("user_token", "");

        // The shop query and the location client run independently, and the markers do not depend
        // on the device fix.
        onDataRefresh();

        mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL;
        mCurrentMarker = BitmapDescriptorFactory.fromResource(R.drawable.icon_str_pos);
        mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(mCurrentMode, true, mCurrentMarker, accuracyCircleFillColor, accuracyCircleStrokeColor));
        mLocClient.start();

        // The detail panel stays hidden until a marker is tapped.
        shop_detail_container.setVisibility(View.GONE);
    }

    private void initListener() {
        shop_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    //查询附近商家列表
    private void onDataRefresh() {
        String url = "https://app.shopping.example/appapi/discover/shop_show?uid=" + user_id + "&token=" + user_token;
        OkHttpManager.getInstance().getAsyn(url, handler, WHAT_LOCAL_SHOP);
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case WHAT_LOCAL_SHOP:
                    // msg.obj must be non-null; its text is parsed as the JSON reply.
                    queryShopListResponse(msg.obj.toString());
                    break;
            }
        }
    };

    private void queryShopListResponse(String response) {
        if (!response.equals("")) {
            try {
                JSONObject object = new JSONObject(response);
                String status = object.getString("status");

                if (status.equals("success")) {
                    JSONArray data = object.getJSONArray("data");

                    // An empty success list leaves mShopList and the markers as they were and only
                    // shows a toast.
                    if (data.length() > 0) {
                        mShopList.clear();
                        getLocalShopList(data);
                    } else {
                        Toast.makeText(this, "抱歉，未找到结果", Toast.LENGTH_SHORT).show();
                    }

                } else if (status.equals("fail")) {
                    Toast.makeText(this, "抱歉，未找到结果", Toast.LENGTH_SHORT).show();
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {
            Log.e(TAG, "返回内容为空");
        }
    }

    private void getLocalShopList(JSONArray data) {
        try {
            for (int i = 0; i < data.length(); i++) {
                JSONObject object = data.getJSONObject(i);

                ItemLocalShop item = new ItemLocalShop();
                item.setId(object.getString("id"));
                item.setName(object.getString("name"));
                item.setAddress(object.getString("address"));

                // Coordinates arrive as strings. One that does not parse as a double skips only
                // that shop, so mShopList holds only shops that can be drawn. A missing key throws
                // JSONException instead, which leaves the loop and skips the map update below.
                double longitude, latitude;
                try {
                    longitude = Double.parseDouble(object.getString("longitude"));
                    latitude = Double.parseDouble(object.getString("latitude"));
                } catch (NumberFormatException e) {
                    continue; //坐标无效的商家不在地图上标出
                }
                // Longitude comes first in this call, matching the order parsed above.
                item.setLocation(longitude, latitude);

                mShopList.add(item);
            }

            // Old markers are cleared so a repeated query does not stack overlays, and the new
            // overlay becomes the map's marker click listener.
            mBaiduMap.clear();
            MyPoiOverlay overlay = new MyPoiOverlay(mBaiduMap);
            mBaiduMap.setOnMarkerClickListener(overlay);
            overlay.setData(mShopList);
            overlay.addToMap();
            overlay.zoomToSpan();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private class MyPoiOverlay extends LocalShopLay {

        public MyPoiOverlay(BaiduMap baiduMap) {
            super(baiduMap);
        }

        @Override
        public boolean onPoiClick(int i) {
            // i is looked up in mShopList, the list handed to setData, so the panel shows the
            // tapped shop; returning true marks the tap as handled.
            super.onPoiClick(i);

            shop_detail_container.setVisibility(View.VISIBLE);

            shop_name.setText(mShopList.get(i).getName());
            shop_detail_address.setText(mShopList.get(i).getAddress());

            return true;
        }
    }

    /**
     * The map view follows the activity lifecycle and is paused, and below resumed, before the
     * superclass call.
     */
    @Override
    protected void onPause() {
        shop_map_view.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        shop_map_view.onResume();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // 退出时销毁定位
        mLocClient.stop();
        // 关闭定位图层
        mBaiduMap.setMyLocationEnabled(false);
        shop_map_view.onDestroy();
        // The listener checks this null to drop fixes that arrive after the map is destroyed.
        shop_map_view = null;
        super.onDestroy();
    }

    // 定位监听
    public class MyLocationListener implements BDLocationListener {
        /**
         * Runs for each fix. Every fix updates the my-location marker, and its direction is always
         * set to 100 instead of being taken from the fix.
         */
        @Override
        public void onReceiveLocation(BDLocation location) {
            // map view 销毁后不在处理新接收的位置
            if (location == null || shop_map_view == null)
                return;

            // 构造定位数据
            MyLocationData locData = new MyLocationData.Builder()
                    .direction(100)
                    .latitude(location.getLatitude())
                    .longitude(location.getLongitude()).build();

            // 设置定位数据
            mBaiduMap.setMyLocationData(locData);

            // Only the first fix centers the map, animating to zoom level 18.
            if (isFirstLoc) {
                isFirstLoc = false;
                LatLng ll = new LatLng(location.getLatitude(), location.getLongitude());
                MapStatus.Builder builder = new MapStatus.Builder();
                builder.target(ll).zoom(18.0f);
                mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
            }
        }

        /**
         * POI callbacks are ignored.
         */
        public void onReceivePoi(BDLocation poiLocation) {}
    }
}
