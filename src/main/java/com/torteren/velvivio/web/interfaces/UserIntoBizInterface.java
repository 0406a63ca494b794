/*
 * Posts a cooperation request with company name, city, contact name and contact phone, and tells
 * the listener whether it succeeded.
 */
package com.torteren.velvivio.web.interfaces;

import android.content.Context;

import com.torteren.velvivio.component.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class UserIntoBizInterface extends BaseInterface{
	public UserIntoBizInterface(HttpListener listener, Context context) {
		super(listener, context);
	}

	public void request(String com_name,String contact_name,String contact_phone,int city){
		RequestParams rp = new RequestParams();
		rp.put("com_name", com_name);
		// city is the only numeric field, so 3 is sent as "3". The string fields are put exactly
		// as they are given.
		rp.put("city", city+"");
		rp.put("contact_name", contact_name);
		rp.put("contact_phone", contact_phone);
		String uri = "sh/cooperation/put";
		VelviVioBaseClient.post(context,uri, rp, new JsonAsyncHttpResponseHandler(){
			
			@Override
			public void success(JSONObject json) throws JSONException {
				// No data from the reply is passed on.
				listener.userIntoBizSuccess();
			}

			@Override
			public void failure(String msg, int statusCode) {
				listener.userIntoBizFailure(msg, statusCode);
			}
			
		});
	}
	
}
