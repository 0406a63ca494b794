/*
 * Fetches one car's saved document by id and passes the parsed CarSaveInfo to the listener, or
 * forwards the error message and code.
 */
package com.torteren.velvivio.web.interfaces;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.torteren.velvivio.web.entity.CarSaveInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class GetCarInfoSaveInterface extends BaseInterface{
	
	CarSaveInfo mCarSaveInfo;

	public GetCarInfoSaveInterface(HttpListener listener, Context context){
		super(listener, context);
	}
	
	public void request(int carId){
		// The id is written straight into the query string, so no RequestParams are passed; carId
		// 42 gives sh/car/doc?car_id=42.
		final String url = "sh/car/doc?car_id={car_id}".replace("{car_id}", "" + carId);
		VelviVioBaseClient.get(context, url, null, new JsonAsyncHttpResponseHandler(){

			@Override
			protected void onParseJsonResponse(JSONObject response)
					throws JSONException {
				String carInfoStr = response.getString("car_doc");
				
				mCarSaveInfo = gson.fromJson(carInfoStr, new TypeToken<CarSaveInfo>(){}.getType());
			}

			@Override
			public void success(JSONObject result) throws JSONException {
				listener.getCarSaveInfoSuccess(mCarSaveInfo);
				// The field is cleared after delivery so the instance does not keep the last
				// result.
				mCarSaveInfo = null;
			}

			@Override
			public void failure(String errorMsg,int code) {
				listener.getCarSaveInfoFailure(errorMsg, code);
			}
			
		});
	}

}
