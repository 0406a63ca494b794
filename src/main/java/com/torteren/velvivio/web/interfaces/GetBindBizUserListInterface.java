/*
 * Fetches, page by page, the agents bound to the current user. request sends page and count to
 * sh/bind/list, and the parse hook turns user_list into UserInfo objects in userInfoList. success
 * passes the list on and then resets the field to null.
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
 * <b>牛友获取绑定的牛牛列表</b>
 */
public class GetBindBizUserListInterface extends BaseInterface {

    /**
     * Shared between the parse hook and success of every request made on this instance.
     */
    List<UserInfo> userInfoList;

    public GetBindBizUserListInterface(HttpListener listener, Context context) {
        super(listener, context);
    }

    public void request(int page, int count) {

        RequestParams params = new RequestParams();
        // Both values are sent as strings, so page 1 with count 15 becomes "1" and "15".
        params.put("page", page + "");
        params.put("count", count + "");

        String url = "sh/bind/list";
        VelviVioBaseClient.get(context, url, params, new JsonAsyncHttpResponseHandler() {

            @Override
            protected void onParseJsonResponse(JSONObject response) throws JSONException {
                String userInfoStr = response.getString("user_list");
                userInfoList = gson.fromJson(userInfoStr, new TypeToken<List<UserInfo>>() {
                }.getType());
            }

            @Override
            public void success(JSONObject result) throws JSONException {
                listener.getBindBizUserListSuccess(userInfoList);
                userInfoList = null;
            }

            @Override
            public void failure(String content, int errcode) {
                listener.getBindBizUserListFailure(content, errcode);
            }

        });
    }

}
