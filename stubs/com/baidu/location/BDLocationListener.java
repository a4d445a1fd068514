// Stand-in for the location SDK's BDLocationListener: receives the LocationClient's reports.
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
