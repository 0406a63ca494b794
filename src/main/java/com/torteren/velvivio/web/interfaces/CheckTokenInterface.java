/*
 * Checks with the server whether the stored login token is still valid. request reads the token
 * and the current user's id from the application singleton and sends them to sh/user/check. On
 * success it gives the listener the verdict together with the user record returned by the server.
 */
package com.torteren.velvivio.web.interfaces;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.torteren.velvivio.activity.NiuerApplication;
import com.torteren.velvivio.component.http.RequestParams;
import com.torteren.velvivio.web.entity.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <b>检查用户token是否有效</b>
 */
public class CheckTokenInterface extends BaseInterface {

    public CheckTokenInterface(HttpListener listener, Context context) {
        super(listener, context);
    }

    public void request() {
        RequestParams params = new RequestParams();
        params.put("token", NiuerApplication.getInstance().getUserToken());
        // This calls getId on the stored user info, so a user record must already be loaded before
        // request is called.
        params.put("user_id", NiuerApplication.getInstance().getUserInfo().getId() + "");
        VelviVioBaseClient.get(context, "sh/user/check", params,
                new JsonAsyncHttpResponseHandler() {

                    @Override
                    public void success(JSONObject result) throws JSONException {
                        boolean is_valid = result.getBoolean("is_valid");
                        UserInfo userInfo = null;
                        // The user field is read only when the token is valid. For an invalid
                        // token the listener receives false and a null UserInfo.
                        if (is_valid) {
                            String userinfostr = result.getString("user");
                            userInfo = gson.fromJson(userinfostr, new TypeToken<UserInfo>() {
                            }.getType());
                        }
                        listener.checkTokenSuccess(is_valid, userInfo);
                    }

                    @Override
                    public void failure(String content, int errcode) {
                        listener.checkTokenFailure(content, errcode);
                    }

                });
    }

}
