/*
 * Asks the server to send a verification code to a phone number during registration. request posts
 * the number to sh/verify and reports only success, or the failure message and code, to the
 * listener. No data is read from the reply.
 */
package com.torteren.velvivio.web.interfaces;

import android.content.Context;

import com.torteren.velvivio.component.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <b>注册时获取手机验证码</b>
 */
public class CheckPhoneInterface extends BaseInterface {

    public CheckPhoneInterface(HttpListener listener, Context context) {
        super(listener, context);
    }

    public void request(String phone) {

        RequestParams params = new RequestParams();
        // The number is sent as given, and no format check happens here.
        params.put("phone", phone);
        VelviVioBaseClient.post(context, "sh/verify", params,
                new JsonAsyncHttpResponseHandler() {

                    @Override
                    public void success(JSONObject result) throws JSONException {
                        listener.getCodeSuccess();
                    }

                    @Override
                    public void failure(String content, int errcode) {
                        listener.getCodeFailure(content, errcode);
                    }

                });
    }

}
