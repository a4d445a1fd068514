// Stand-in for the map SDK's BaiduMap: draws no map, keeps what the app gives it (markers, marker-click
// listener, own-position layer and data, map status) and hands it back through its getters.
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
    private final List<Marker> mMarkers = new ArrayList<Marker>();
    private OnMarkerClickListener mOnMarkerClickListener;
    private boolean mMyLocationEnabled;
    private MyLocationConfiguration mMyLocationConfiguration;
    private MyLocationData mMyLocationData;
    private MapStatus mMapStatus;

    BaiduMap() {
    }

    public Marker addOverlay(MarkerOptions options) {
        Marker marker = new Marker(options);
        mMarkers.add(marker);
        return marker;
    }

    public List<Marker> getMarkers() {
        return mMarkers;
    }

    public void clear() {
        mMarkers.clear();
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        mOnMarkerClickListener = listener;
    }

    public OnMarkerClickListener getOnMarkerClickListener() {
        return mOnMarkerClickListener;
    }

    public void setMyLocationEnabled(boolean enabled) {
        mMyLocationEnabled = enabled;
    }

    public boolean isMyLocationEnabled() {
        return mMyLocationEnabled;
    }

    public void setMyLocationConfigeration(MyLocationConfiguration configuration) {
        mMyLocationConfiguration = configuration;
    }

    public MyLocationConfiguration getMyLocationConfigeration() {
        return mMyLocationConfiguration;
    }

    public void setMyLocationData(MyLocationData data) {
        mMyLocationData = data;
    }

    public MyLocationData getMyLocationData() {
        return mMyLocationData;
    }

    /**
     * Applies the update at once and keeps the result; the real map animates to the new status
     * over time.
     */
    public void animateMapStatus(MapStatusUpdate update) {
        mMapStatus = update.applyTo(mMapStatus);
    }

    public MapStatus getMapStatus() {
        return mMapStatus;
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }
}
