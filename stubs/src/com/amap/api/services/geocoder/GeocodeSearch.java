package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;

/**
 * Stand-in for the AMap reverse geocoder: answers on the main thread with the nearest city of a small table
 * of major cities.
 */
public class GeocodeSearch {
    public static final String AMAP = "autonavi";

    private static final Object[][] CITIES = {
            {"北京市", "北京市", 39.90, 116.40}, {"上海市", "上海市", 31.23, 121.47}, {"天津市", "天津市", 39.13, 117.20},
            {"重庆市", "重庆市", 29.56, 106.55}, {"广州市", "广东省", 23.13, 113.26}, {"深圳市", "广东省", 22.54, 114.06},
            {"杭州市", "浙江省", 30.27, 120.15}, {"南京市", "江苏省", 32.06, 118.80}, {"武汉市", "湖北省", 30.59, 114.31},
            {"成都市", "四川省", 30.57, 104.07}, {"西安市", "陕西省", 34.34, 108.94}, {"郑州市", "河南省", 34.75, 113.63},
    };

    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    /**
     * Unlike the AMap geocoder, which asks its web service, this stub ignores radius and
     * coordinate type and answers with the table city nearest in squared degrees.
     */
    public void getFromLocationAsyn(RegeocodeQuery query) {
        final LatLonPoint point = query.getPoint();
        Object[] nearest = CITIES[0];
        double best = Double.MAX_VALUE;
        for (Object[] city : CITIES) {
            double dLat = point.getLatitude() - (Double) city[2];
            double dLon = point.getLongitude() - (Double) city[3];
            if (dLat * dLat + dLon * dLon < best) {
                best = dLat * dLat + dLon * dLon;
                nearest = city;
            }
        }
        final RegeocodeResult result = new RegeocodeResult(new RegeocodeAddress((String) nearest[0], (String) nearest[1]));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onRegeocodeSearched(result, 0);
                }
            }
        });
    }

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int code);

        void onGeocodeSearched(GeocodeResult result, int code);
    }
}
