package com.amap.api.location;

import android.location.LocationListener;

/** Stand-in for the AMap location SDK: the callback the app implements. */
public interface AMapLocationListener extends LocationListener {
    void onLocationChanged(AMapLocation location);
}
