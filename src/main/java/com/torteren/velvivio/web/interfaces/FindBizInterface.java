/*
 * Searches for agents by name. request sends the name to sh/biz/find, and the parse hook turns the
 * biz_list array into UserInfo objects stored in userInfoList. success then passes that list to
 * the listener and clears the field.
 */
package com.torteren.velvivio.web.interfaces;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.torteren.velvivio.component.http.RequestParams;
import com.torteren.velvivio.web.entity.UserInfo;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <b>寻找牛哥接口</b>
 */
public class FindBizInterface extends BaseInterface {

    /**
     * Holds the parsed result between the parse hook and success. It is null before parsing and
     * after delivery.
     */
    List<UserInfo> userInfoList;

    public FindBizInterface(HttpListener listener, Context context) {
        super(listener, context);
    }

    /**
     * 寻找牛牛
     * @param realName 牛牛名称
     */
    public void request(String realName) {

        RequestParams params = new RequestParams();
        // The name is sent unchanged as the real_name query parameter.
        params.put("real_name", realName);

        String url = "sh/biz/find";

        VelviVioBaseClient.get(context, url, params, new JsonAsyncHttpResponseHandler() {

            @Override
            protected void onParseJsonResponse(JSONObject response) throws JSONException {
                String userInfoStr = response.getString("biz_list");
                userInfoList = gson.fromJson(userInfoStr, new TypeToken<List<UserInfo>>() {
                }.getType());
            }

            @Override
            public void success(JSONObject result) throws JSONException {
                listener.getBizListSuccess(userInfoList);
                userInfoList = null;
            }

            @Override
            public void failure(String content, int errcode) {
                listener.getBizListFailure(content, errcode);
            }

        });
    }

}
