/*
 * Pages through recommended apps from sh/rec_app. The page number comes from the caller, while the
 * page size comes from the application singleton. The parse hook fills appAdsList from app_list,
 * and success delivers that list and clears the field.
 */
package com.torteren.velvivio.web.interfaces;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.torteren.velvivio.activity.NiuerApplication;
import com.torteren.velvivio.component.http.RequestParams;
import com.torteren.velvivio.web.entity.AppAds;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <b>获取广告接口</b>
 */
public class GetAdsAppInterface extends BaseInterface {

    /**
     * Starts as an empty list, but each reply replaces it with the parsed list and delivery then
     * sets it to null. The initial empty list is only present before the first response.
     */
    List<AppAds> appAdsList = new ArrayList<AppAds>();

    public GetAdsAppInterface(HttpListener listener, Context context) {
        super(listener, context);
    }

    public void request(int page) {
        RequestParams params = new RequestParams();
        params.put("page", page + "");
        // The count follows the app-wide page size, so a page size of 10 asks for ten entries per
        // page.
        params.put("count", NiuerApplication.getInstance().getPageOfSize() + "");
        VelviVioBaseClient.get(context, "sh/rec_app", params, new JsonAsyncHttpResponseHandler() {

            @Override
            protected void onParseJsonResponse(JSONObject response) throws JSONException {
                String str = response.getString("app_list");
                appAdsList = gson.fromJson(str, new TypeToken<List<AppAds>>() {
                }.getType());
            }

            @Override
            public void success(JSONObject result) throws JSONException {
                listener.getAdsAppSuccess(appAdsList);
                appAdsList = null;
            }

            @Override
            public void failure(String errorMsg, int errcode) {
                listener.getAdsAppFailure(errorMsg, errcode);
            }

        });
    }
}
