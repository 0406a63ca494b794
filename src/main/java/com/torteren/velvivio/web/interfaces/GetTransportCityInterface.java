/*
 * Fetches the logistics source and destination city lists with a GET to "sh/logistics/city" and
 * hands both to the listener. The parse hook decodes the "src_city" and "dst_city" values, each a
 * JSON array held as a string, into the two fields. success then passes those fields on, so it
 * relies on the hook having run first for the same response.
 */
package com.torteren.velvivio.web.interfaces;

import android.content.Context;

import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GetTransportCityInterface extends BaseInterface {

    public GetTransportCityInterface(HttpListener listener, Context context) {
        super(listener, context);
    }
    
    List<String> srcCity;
    List<String> dstCity;
    
    public void request(){
        String url = "sh/logistics/city";
        
        VelviVioBaseClient.get(context, url, null, new JsonAsyncHttpResponseHandler(){
            @Override
            protected void onParseJsonResponse(JSONObject response) throws JSONException {
                String src = response.getString("src_city");
                String dst = response.getString("dst_city");
                srcCity = gson.fromJson(src, new TypeToken<List<String>>(){}.getType());
                dstCity = gson.fromJson(dst, new TypeToken<List<String>>(){}.getType());
            }

            @Override
            public void success(JSONObject result) throws JSONException {
                listener.getTransportCitySuccess(srcCity, dstCity);
                // Cleared after delivery, so a later success with no fresh parse passes null
                // rather than the previous lists.
                srcCity = null;
                dstCity = null;
            }
            
            @Override
            public void failure(String content, int code) {
                listener.getTransportCityFailure(content, code);
            }
        });
    }

}
