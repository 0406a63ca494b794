/*
 * Fetches the details of one car from sh/car/get and hands the parsed CarInfo to the listener.
 * Unlike the list calls, parsing happens directly in success, so no field is kept on the instance.
 */
package com.torteren.velvivio.web.interfaces;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.torteren.velvivio.component.http.RequestParams;
import com.torteren.velvivio.web.entity.CarInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <b>获取车源的详情</b>
 */
public class GetCarInfoInterface extends BaseInterface {

    public GetCarInfoInterface(HttpListener listener, Context context) {
        super(listener, context);
    }

    public void request(int carId) {
        RequestParams params = new RequestParams();
        params.put("car_id", carId + "");

        String url = "sh/car/get";

        VelviVioBaseClient.get(context, url, params, new JsonAsyncHttpResponseHandler() {

            @Override
            public void success(JSONObject result) throws JSONException {
                // The car object is read back as JSON text and parsed by gson into a CarInfo. A
                // reply without a car field throws JSONException before the listener is called.
                String car = result.getString("car");
                CarInfo carInfo = gson.fromJson(car, new TypeToken<CarInfo>() {
                }.getType());
                listener.getCarInfoSuccess(carInfo);
            }

            @Override
            public void failure(String errorMsg, int errcode) {
                listener.getCarInfoFailure(errorMsg, errcode);
            }

        });
    }

}
