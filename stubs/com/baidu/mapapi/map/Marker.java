// Stand-in for the map SDK's Marker: a marker the map holds, as its MarkerOptions gave it.
package com.baidu.mapapi.map;

import android.os.Bundle;

import com.baidu.mapapi.model.LatLng;

public class Marker {
    private final LatLng mPosition;
    private final BitmapDescriptor mIcon;
    private final Bundle mExtraInfo;

    Marker(MarkerOptions options) {
        mPosition = options.mPosition;
        mIcon = options.mIcon;
        mExtraInfo = options.mExtraInfo;
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public BitmapDescriptor getIcon() {
        return mIcon;
    }

    public Bundle getExtraInfo() {
        return mExtraInfo;
    }
}
