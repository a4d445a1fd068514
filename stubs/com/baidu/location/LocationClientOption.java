// Stand-in for the location SDK's LocationClientOption: only the scan span (the report interval in
// ms, 0 for a single report) changes what the stand-in client does.
package com.baidu.location;

public class LocationClientOption {
    private int mScanSpan;

    /**
     * Ignored here, unlike the SDK.
     */
    public void setOpenGps(boolean openGps) {
    }

    public void setCoorType(String coorType) {
    }

    public void setScanSpan(int scanSpan) {
        mScanSpan = scanSpan;
    }

    public int getScanSpan() {
        return mScanSpan;
    }
}
