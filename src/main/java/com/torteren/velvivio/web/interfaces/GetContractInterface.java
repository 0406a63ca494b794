/*
 * Fetches the special-service entries from the config endpoint and passes them to the listener as
 * a list of ExclusiveVo.
 */
package com.torteren.velvivio.web.interfaces;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.torteren.velvivio.web.entity.ExclusiveVo;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GetContractInterface extends BaseInterface {

    public GetContractInterface(HttpListener listener, Context context) {
        super(listener, context);
    }

    public void request() {
        // cfg=1024 is written into the URL directly; GetConfigInterface defines no constant for
        // this bit.
        final String url = "sh/config?cfg=1024";
        VelviVioBaseClient.get(context, url, null, new JsonAsyncHttpResponseHandler() {
            @Override
            public void success(JSONObject result) throws JSONException {
                // Parsing happens inside success: "config" must be an object that contains
                // "special_service", or a JSONException is thrown before the listener is called.
                String exclusive = result.getJSONObject("config").getString("special_service");

                List<ExclusiveVo> exclusiveVos = gson.fromJson(exclusive, new TypeToken<List<ExclusiveVo>>(){}.getType());

                listener.getExclusiveSuccess(exclusiveVos);
            }

            @Override
            public void failure(String content, int code) {
                listener.getExclusiveFailure(content, code);
            }
        });
    }
}
