/*
 * Puts one Baidu map marker per nearby shop and turns a tap on a marker back into that shop's list
 * index. Callers hand over the shops with setData, create markers with addToMap, then may fit the
 * camera with zoomToSpan; the object must also be set as the map's marker-click listener for
 * onMarkerClick to run. Each marker stores its list position in its extra Bundle, which
 * onMarkerClick reads and hands to onPoiClick.
 */
package com.tallarel.user.discover;

import android.os.Bundle;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLngBounds;
import com.tallarel.user.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 附近商家地图标注, 每个商家一个Marker, 点击Marker交给onPoiClick
 */
public class LocalShopLay implements BaiduMap.OnMarkerClickListener {

    public static final String KEY_INDEX = "index";

    private BaiduMap mBaiduMap;
    private List<ItemLocalShop> mShopList = new ArrayList<ItemLocalShop>();
    /**
     * Filled by addToMap in list order; each call appends to it and nothing here clears it.
     */
    private List<Marker> mMarkerList = new ArrayList<Marker>();

    public LocalShopLay(BaiduMap baiduMap) {
        mBaiduMap = baiduMap;
    }

    public void setData(List<ItemLocalShop> shopList) {
        mShopList = shopList;
    }

    public void addToMap() {
        BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(R.drawable.ic_action);
        for (int i = 0; i < mShopList.size(); i++) {
            Bundle bundle = new Bundle();
            // Index i ties the marker back to mShopList.get(i), so reordering that list after
            // addToMap would send taps to the wrong shop.
            bundle.putInt(KEY_INDEX, i);
            MarkerOptions options = new MarkerOptions().position(mShopList.get(i).getLocation()).icon(icon).extraInfo(bundle);
            mMarkerList.add(mBaiduMap.addOverlay(options));
        }
    }

    public void zoomToSpan() {
        // With no markers there are no bounds to build, so the camera is left where it is.
        if (mMarkerList.isEmpty()) {
            return;
        }
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (Marker marker : mMarkerList) {
            builder.include(marker.getPosition());
        }
        mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLngBounds(builder.build()));
    }

    /**
     * Returns false by default, leaving the tap unconsumed; a subclass overrides this to handle
     * the shop at index i.
     */
    public boolean onPoiClick(int i) {
        return false;
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Taps on markers placed by other code are passed on unhandled.
        if (!mMarkerList.contains(marker)) {
            return false;
        }
        return onPoiClick(marker.getExtraInfo().getInt(KEY_INDEX));
    }
}
