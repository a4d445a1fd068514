// Stand-in for the map SDK's BitmapDescriptor: names the drawable resource a marker would be drawn with.
package com.baidu.mapapi.map;

public class BitmapDescriptor {
    private final int mResourceId;

    BitmapDescriptor(int resourceId) {
        mResourceId = resourceId;
    }

    public int getResourceId() {
        return mResourceId;
    }
}
