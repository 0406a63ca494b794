/*
 * Loads the photo templates for one car. The car id goes to sh/picture_template, and the template
 * array is parsed into CarImageTemplate objects and kept in imageList. success gives that list to
 * the listener and then clears it.
 */
package com.torteren.velvivio.web.interfaces;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.torteren.velvivio.component.http.RequestParams;
import com.torteren.velvivio.web.entity.CarImageTemplate;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <b>获取车源拍照模板接口</b>
 */
public class GetCarImageTemplateInterface extends BaseInterface {

    /**
     * Null except between parsing a reply and delivering it.
     */
    List<CarImageTemplate> imageList;

    public GetCarImageTemplateInterface(HttpListener listener, Context context) {
        super(listener, context);
    }

    public void request(int carId) {

        RequestParams params = new RequestParams();
        params.put("car_id", carId + "");

        String url = "sh/picture_template";
        VelviVioBaseClient.get(context, url, params, new JsonAsyncHttpResponseHandler() {

            @Override
            protected void onParseJsonResponse(JSONObject response) throws JSONException {
                // The array is read under the key template, not under a list-style name.
                String imageStr = response.getString("template");
                imageList = gson.fromJson(imageStr, new TypeToken<List<CarImageTemplate>>() {
                }.getType());
            }

            @Override
            public void success(JSONObject result) throws JSONException {
                listener.getCarImageTemplateSuccess(imageList);
                imageList = null;
            }

            @Override
            public void failure(String content, int errcode) {
                listener.getCarImageTemplateFailure(content, errcode);
            }

        });
    }

}
