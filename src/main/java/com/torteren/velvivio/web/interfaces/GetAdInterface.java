/*
 * Fetches the launch advertisement with a GET to sh/start_ad and no parameters. The img and wap
 * strings from the reply go straight to the listener.
 */
package com.torteren.velvivio.web.interfaces;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <b>获取客户端广告接口</b>
 */
public class GetAdInterface extends BaseInterface {

    public GetAdInterface(HttpListener listener, Context context) {
        super(listener, context);
    }

    public void request() {
        String url = "sh/start_ad";
        VelviVioBaseClient.get(context, url, null, new JsonAsyncHttpResponseHandler() {

            @Override
            public void success(JSONObject result) throws JSONException {
                // getString throws JSONException if either field is missing, so both img and wap
                // must be present for success to reach the listener.
                String img = result.getString("img");
                String wap = result.getString("wap");
                listener.getStartAdSuccess(img, wap);

            }

            @Override
            public void failure(String content, int errcode) {
                listener.getStartAdFailure(content, errcode);
            }

        });
    }

}
