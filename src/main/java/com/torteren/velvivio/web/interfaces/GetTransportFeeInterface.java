/*
 * Requests the transport fee between two cities with a GET to "sh/logistics/fee" and reports the
 * "fee" field to the listener as text, or else the failure content and code.
 */
package com.torteren.velvivio.web.interfaces;

import android.content.Context;

import com.torteren.velvivio.component.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class GetTransportFeeInterface extends BaseInterface {

    public GetTransportFeeInterface(HttpListener listener, Context context) {
        super(listener, context);
    }
    
    public void request(String startCity, String endCity){
        RequestParams params = new RequestParams();
        
        // Concatenating with "" turns a null city into the text "null" instead of putting null
        // into the params.
        params.put("src", startCity + "");
        params.put("dst", endCity + "");
        
        String url = "sh/logistics/fee";
        
        VelviVioBaseClient.get(context, url, params, new JsonAsyncHttpResponseHandler(){
            

            @Override
            public void success(JSONObject result) throws JSONException {
                String fee = result.getString("fee");
                
                listener.getTransportFeeSuccess(fee);
            }
            
            @Override
            public void failure(String content, int code) {
                listener.getTransportFeeFailure(content, code);
            }
        });
    }

}
