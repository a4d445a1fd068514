// Stand-in for the map SDK's MyLocationData: the own position shown on the map.
package com.baidu.mapapi.map;

public class MyLocationData {
    public final float direction;
    public final double latitude;
    public final double longitude;

    MyLocationData(float direction, double latitude, double longitude) {
        this.direction = direction;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    /**
     * The SDK's Builder also sets accuracy, speed and satellite count; this one keeps only
     * direction and position.
     */
    public static class Builder {
        private float mDirection;
        private double mLatitude;
        private double mLongitude;

        public Builder direction(float direction) {
            mDirection = direction;
            return this;
        }

        public Builder latitude(double latitude) {
            mLatitude = latitude;
            return this;
        }

        public Builder longitude(double longitude) {
            mLongitude = longitude;
            return this;
        }

        public MyLocationData build() {
            return new MyLocationData(mDirection, mLatitude, mLongitude);
        }
    }
}
