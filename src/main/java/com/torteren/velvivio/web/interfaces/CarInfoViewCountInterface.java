/*
 * Reports one view of a car listing to the server and passes the outcome to the listener. request
 * sends a GET to sh/car/browse with the car id as a string parameter. The reply body is never
 * read, so success only signals that the count call went through.
 */
package com.torteren.velvivio.web.interfaces;

import android.content.Context;

import com.torteren.velvivio.component.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <b>车源浏览计数</b>
 */
public class CarInfoViewCountInterface extends BaseInterface {

    public CarInfoViewCountInterface(HttpListener listener, Context context) {
        super(listener, context);
    }

    /**
     * 车源浏览计数
     * @param carId 车源id
     */
    public void request(int carId) {
        RequestParams params = new RequestParams();
        // The id is sent as text, so car 1024 becomes "1024".
        params.put("car_id", carId + "");

        String url = "sh/car/browse";

        VelviVioBaseClient.get(context, url, params, new JsonAsyncHttpResponseHandler() {

            @Override
            public void success(JSONObject result) throws JSONException {
                listener.addCarInfoViewCountSuccess();
            }

            @Override
            public void failure(String content, int errcode) {
                listener.addCarInfoViewCountFailure(content, errcode);
            }

        });
    }
}
