// Stand-in for the map SDK's MapStatusUpdate: a new map status, or an area the map is to show.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLngBounds;

public class MapStatusUpdate {
    private final MapStatus mStatus;
    private final LatLngBounds mBounds;

    MapStatusUpdate(MapStatus status, LatLngBounds bounds) {
        mStatus = status;
        mBounds = bounds;
    }

    MapStatus applyTo(MapStatus current) {
        if (mStatus != null) {
            return mStatus;
        }
        return new MapStatus(mBounds.getCenter(), current == null ? 0 : current.zoom, mBounds);
    }
}
