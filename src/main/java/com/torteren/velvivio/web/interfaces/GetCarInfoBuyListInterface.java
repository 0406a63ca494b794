/*
 * Fetches the current user's purchase requests one page at a time from sh/user/intent/list. The
 * parse hook reads the intent_list array into CarInfoBuyObj objects stored on the instance.
 * success passes that list to the listener and sets the field back to null.
 */
package com.torteren.velvivio.web.interfaces;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.torteren.velvivio.component.http.RequestParams;
import com.torteren.velvivio.web.entity.CarInfoBuyObj;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <b>获取求购列表接口</b>
 */
public class GetCarInfoBuyListInterface extends BaseInterface {

    /**
     * Shared by all requests on this instance. It holds a value only between parsing and delivery.
     */
    List<CarInfoBuyObj> carInfoBuyObjList;

    public GetCarInfoBuyListInterface(HttpListener listener, Context context) {
        super(listener, context);
    }

    public void request(int page, int count) {

        RequestParams params = new RequestParams();
        params.put("page", page + "");
        params.put("count", count + "");

        String url = "sh/user/intent/list";
        VelviVioBaseClient.get(context, url, params, new JsonAsyncHttpResponseHandler() {

            @Override
            protected void onParseJsonResponse(JSONObject response) throws JSONException {
                // A reply without intent_list makes getString throw JSONException.
                String list = response.getString("intent_list");
                carInfoBuyObjList = gson.fromJson(list, new TypeToken<List<CarInfoBuyObj>>() {
                }.getType());
            }

            @Override
            public void success(JSONObject result) throws JSONException {
                listener.getCarInfoBuyListSuccess(carInfoBuyObjList);
                carInfoBuyObjList = null;
            }

            @Override
            public void failure(String content, int errcode) {
                listener.getCarInfoBuyListFailure(content, errcode);
            }

        });
    }

}
