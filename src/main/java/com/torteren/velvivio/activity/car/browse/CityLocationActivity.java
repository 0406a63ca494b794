/*
 * Lets the user pick a city or locate the device. The list holds the config's car cities plus a
 * leading nationwide entry. Tapping an entry returns its name and id with RESULT_OK and finishes.
 * The locate button starts network location through the AMap SDK, and each fix is reverse-geocoded
 * asynchronously into a city name for cityTxt. stopLocation tears down the location proxy and
 * re-enables the button; it runs on pause, on a geocode result and on a location error.
 */
package com.torteren.velvivio.activity.car.browse;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.location.LocationProviderProxy;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.torteren.car.secondhand.R;
import com.torteren.velvivio.activity.BaseActivity;
import com.torteren.velvivio.views.widget.sectionSelector.CitySelectorView;
import com.torteren.velvivio.views.widget.sectionSelector.SortModel;
import com.torteren.velvivio.web.entity.ConfigItem;
import com.torteren.velvivio.web.interfaces.GetCityLocationInterface;
import com.torteren.velvivio.web.interfaces.HttpListener;

import java.util.List;

/**
 * 城市定位选择Activity
 */
public class CityLocationActivity extends BaseActivity implements View.OnClickListener {

    ImageButton backBtn;

    TextView cityTxt;

    Button locBtn;

    CitySelectorView citySelectorView;

    /**
     * Non-null only between requestLocation and stopLocation. stopLocation checks it for null, so
     * it can be called repeatedly.
     */
    private LocationManagerProxy mLocationManagerProxy;

    private MyAMapLocationListener mLocationListener;

    private GeocodeSearch geocoderSearch;

    private ConfigItem suggestCityItem;

    private GetCityLocationInterface cityLocationInterface;

    /**
     * On success the city's name and id are stored through getPu as the located city and updates
     * stop. On failure the error is shown and cityTxt gets a fixed "unable to locate" text.
     */
    HttpListener listener = new HttpListener(){
        @Override
        public void getCityLocationSuccess(ConfigItem city, ConfigItem suggestCity) {
            cityTxt.setText(city.getName());
            getPu().setLocCity(city.getName());
            getPu().setLocCityId(city.getId());
            stopLocation();
        }

        @Override
        public void getCityLocationFailure(String errorMsg, int code) {
            showToast(errorMsg);
            cityTxt.setText("暂时无法定位");
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_city_location);
        initView();
        initData();
        initEvent();
    }

    @Override
    protected void onPause() {
        stopLocation();
        super.onPause();
    }

    private void initView() {
        backBtn = (ImageButton) findViewById(R.id.back);
        cityTxt = (TextView) findViewById(R.id.activity_city_location_city);;
        locBtn = (Button) findViewById(R.id.activity_city_location_locate);
        citySelectorView = (CitySelectorView) findViewById(R.id.activity_city_location_list);
        // Shows the last stored located city until a new location attempt replaces it.
        cityTxt.setText(getPu().getLocCity());
    }

    private void initData() {
        geocoderSearch = new GeocodeSearch(this);
        cityLocationInterface = new GetCityLocationInterface(listener,this);
        suggestCityItem = new ConfigItem();
        suggestCityItem.setId(getPu().getSuggestCityId());
        suggestCityItem.setName(getPu().getSuggestCity());
    }
    private void initEvent() {
        // Only reverse geocoding is used; forward-geocode results are ignored.
        geocoderSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
            @Override
            public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int i) {
                // Location is requested repeatedly (every 1000 ms), so updates stop on the first
                // reverse-geocode result; otherwise every later fix would start another query.
                stopLocation();
                if (regeocodeResult == null || regeocodeResult.getRegeocodeAddress() == null) {
                    cityTxt.setText("暂时无法定位");
                    return;
                }
                String city = regeocodeResult.getRegeocodeAddress().getCity();
                // When the geocoder reports an empty city, the province name is shown instead.
                cityTxt.setText(city.isEmpty() ? regeocodeResult.getRegeocodeAddress().getProvince():city);
            }

            @Override
            public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

            }
        });
        backBtn.setOnClickListener(this);
        locBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestLocation();
            }
        });
        // Marks the stored selected city in the list before the entries are built from the
        // config's car cities.
        List<ConfigItem> availableCities = getConfigObj().getCar_city();
        citySelectorView.setSelectCity(getPu().getSelectCity());
        citySelectorView.initDataList(availableCities, new CitySelectorView.CitySelectorViewListener() {
            @Override
            public void onItemClick(SortModel item) {
                citySelect(item.getName(),item.getId());
            }
        },false);
        // The nationwide entry is inserted at index 0 with id -1 and sort key "0". citySelect
        // returns that -1 as CITY_ID when it is tapped.
        SortModel model = new SortModel();
        model.setName("全国");
        model.setId(-1);
        model.setSortLetters("0");
        citySelectorView.getSourceDataList().add(0,model);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.back:
                finish();
                break;
        }
    }

    /**
     * The result intent carries CITY_NAME and CITY_ID. The caller reads them only when the result
     * code is RESULT_OK.
     */
    private void citySelect(String cityStr,int cityId){
        Intent intent = new Intent();
        intent.putExtra("CITY_NAME",cityStr);
        intent.putExtra("CITY_ID",cityId);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    class MyAMapLocationListener implements AMapLocationListener{

        @Override
        public void onLocationChanged(AMapLocation amapLocation) {
            if (amapLocation != null) {
                // An error code of 0 marks a usable fix. Its coordinates go into a reverse-geocode
                // query with radius 200 in the AMap coordinate system.
                if (amapLocation.getAMapException().getErrorCode() == 0) {
                    Double geoLat = amapLocation.getLatitude();
                    Double geoLng = amapLocation.getLongitude();
                    LatLonPoint latLonPoint = new LatLonPoint(geoLat, geoLng);
                    RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200,GeocodeSearch.AMAP);
                    geocoderSearch.getFromLocationAsyn(query);
                } else {
                    // On a location error the message is shown and updates stop, which also
                    // re-enables the locate button.
                    showToast(amapLocation.getAMapException().getErrorMessage());
                    cityTxt.setText("暂时无法定位");
                    stopLocation();
                }
            }
        }

        @Override
        public void onLocationChanged(Location location) {

        }

        @Override
        public void onStatusChanged(String s, int i, Bundle bundle) {

        }

        @Override
        public void onProviderEnabled(String s) {

        }

        @Override
        public void onProviderDisabled(String s) {

        }
    };

    /** 自动定位 **/
    private void requestLocation() {
        // The button stays disabled until stopLocation runs, so a second proxy cannot be started
        // while one is active.
        cityTxt.setText("正在定位...");
        locBtn.setEnabled(false);
        mLocationManagerProxy = LocationManagerProxy.getInstance(this);
        mLocationListener = new MyAMapLocationListener();
        // Uses the network provider with a minimum interval of 1000 ms and a minimum distance of
        // 15. Updates keep arriving until stopLocation removes the listener.
        mLocationManagerProxy.requestLocationData(LocationProviderProxy.AMapNetwork, 1000, 15, mLocationListener);
    }

    /** 停止自动定位 **/
    private void stopLocation() {
        // removeUpdates and destory are called only if a proxy exists, while the fields and the
        // button are reset every time.
        if (mLocationManagerProxy != null) {
            mLocationManagerProxy.removeUpdates(mLocationListener);
            mLocationManagerProxy.destory();
        }
        mLocationManagerProxy = null;
        mLocationListener = null;
        locBtn.setEnabled(true);
    }
}
