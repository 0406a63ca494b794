/*
 * Loads another user's profile by numeric id with a GET to "sh/user/info/other" and delivers the
 * decoded UserInfo, or the failure content and code, to the listener.
 */
package com.torteren.velvivio.web.interfaces;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.torteren.velvivio.component.http.RequestParams;
import com.torteren.velvivio.web.entity.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class GetUserInfoInterface extends BaseInterface {

    public GetUserInfoInterface(HttpListener listener, Context context) {
        super(listener, context);
    }
    
    public void request(int userId){
        RequestParams params = new RequestParams();
        
        // The int id is sent as its decimal text; for example, 42 becomes "42".
        params.put("user_id", userId + "");
        
        String url = "sh/user/info/other";
        
        
        VelviVioBaseClient.get(context, url, params, new JsonAsyncHttpResponseHandler(){

            @Override
            public void success(JSONObject result) throws JSONException {
                String userInfoStr = result.getString("user");
                
                // The "user" value is read as a string and Gson decodes it into a UserInfo. If the
                // "user" key is missing, getString throws JSONException out of success before the
                // listener is called.
                UserInfo userInfo = gson.fromJson(userInfoStr, new TypeToken<UserInfo>(){}.getType());
                
                listener.getUserInfoSuccess(userInfo);
            }
            
            @Override
            public void failure(String content, int code) {
                listener.getUserInfoFailure(content, code);
            }
        });
    }

}
