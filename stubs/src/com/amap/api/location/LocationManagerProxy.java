package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the AMap location SDK (not served by any registry). A request is answered once through the
 * listener, on the main thread, with the position that the system property {@code standin.location}
 * ("latitude,longitude") gives; with the property unset the answer carries an error and no position.
 */
public class LocationManagerProxy {
    private final List<AMapLocationListener> listeners = new ArrayList<AMapLocationListener>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static LocationManagerProxy getInstance(Context context) {
        return new LocationManagerProxy();
    }

    public void requestLocationData(String provider, long minTime, float minDistance, final AMapLocationListener listener) {
        listeners.add(listener);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listeners.contains(listener)) {
                    listener.onLocationChanged(AMapLocation.fromSetting());
                }
            }
        });
    }

    public void removeUpdates(AMapLocationListener listener) {
        listeners.remove(listener);
    }

    public void destory() {
        listeners.clear();
    }
}
