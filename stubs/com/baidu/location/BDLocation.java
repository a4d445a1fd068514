// Stand-in for the location SDK's BDLocation: one position report; getLocType() is TYPE_FIX when the
// device has a position, TYPE_NO_FIX (latitude and longitude 0) when it has none.
package com.baidu.location;

public class BDLocation {
    public static final int TYPE_NO_FIX = 0;
    public static final int TYPE_FIX = 1;

    private final int mLocType;
    private final double mLatitude;
    private final double mLongitude;

    BDLocation(int locType, double latitude, double longitude) {
        mLocType = locType;
        mLatitude = latitude;
        mLongitude = longitude;
    }

    public int getLocType() {
        return mLocType;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public double getLongitude() {
        return mLongitude;
    }
}
