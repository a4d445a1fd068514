// Stand-in for the location SDK's LocationClient: a device whose position comes from the system
// property "location" ("lat,lng", e.g. -Dlocation=31.2304,121.4737), read at each report; unset, it
// reports no fix. After start() it reports on the main thread at once, then every scan span ms until stop().
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private final List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private LocationClientOption mOption = new LocationClientOption();

    private final Runnable mReport = new Runnable() {
        @Override
        public void run() {
            BDLocation location = currentLocation();
            for (BDLocationListener listener : new ArrayList<BDLocationListener>(mListeners)) {
                listener.onReceiveLocation(location);
            }
            // Any positive span repeats here; the SDK repeats only for spans of 1000 ms or more.
            if (mOption.getScanSpan() > 0) {
                mHandler.postDelayed(this, mOption.getScanSpan());
            }
        }
    };

    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        mListeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
        mOption = option;
    }

    public void start() {
        mHandler.removeCallbacks(mReport);
        mHandler.post(mReport);
    }

    public void stop() {
        mHandler.removeCallbacks(mReport);
    }

    private static BDLocation currentLocation() {
        String value = System.getProperty("location");
        if (value == null || value.trim().isEmpty()) {
            return new BDLocation(BDLocation.TYPE_NO_FIX, 0, 0);
        }
        String[] parts = value.split(",");
        return new BDLocation(BDLocation.TYPE_FIX, Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim()));
    }
}
