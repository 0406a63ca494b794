/*
 * Loads the full list of agents from the config endpoint. The list sits one level deeper than in
 * the other calls, under config.biz_list. It is parsed in the hook into userInfoList, and success
 * hands it to the listener and then clears it.
 */
package com.torteren.velvivio.web.interfaces;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.torteren.velvivio.web.entity.UserInfo;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <b>获取app所有牛牛</b>
 */
public class GetAllBizeInterface extends BaseInterface {

    List<UserInfo> userInfoList;

    public GetAllBizeInterface(HttpListener listener, Context context) {
        super(listener, context);
    }

    /**
     * 获取app所有牛牛
     */
    public void request() {

        // The query string is part of the URL itself, so the params argument is null.
        String url = "sh/config?cfg=2048";
        VelviVioBaseClient.get(context, url, null, new JsonAsyncHttpResponseHandler() {

            @Override
            protected void onParseJsonResponse(JSONObject response) throws JSONException {
                // A reply without a config object, or without biz_list inside it, throws
                // JSONException here.
                JSONObject configObj = response.getJSONObject("config");
                String userInfoStr = configObj.getString("biz_list");
                userInfoList = gson.fromJson(userInfoStr, new TypeToken<List<UserInfo>>() {
                }.getType());
            }

            @Override
            public void success(JSONObject result) throws JSONException {
                listener.getAllBizSuccess(userInfoList);
                userInfoList = null;
            }

            @Override
            public void failure(String content, int errcode) {
                listener.getAllBizFailure(content, errcode);
            }

        });

    }

}
