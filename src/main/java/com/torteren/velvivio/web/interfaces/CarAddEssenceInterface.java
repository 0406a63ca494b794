/*
 * Posts the article held in the application's getAddEssence state to sh/essence_article/put as one
 * JSON string parameter, article, and reports the result. request takes no arguments, so that
 * state must be filled first; cover, title, remark, display mode and selected cars are read from
 * it at call time.
 */
package com.torteren.velvivio.web.interfaces;

import android.content.Context;

import com.torteren.velvivio.activity.NiuerApplication;
import com.torteren.velvivio.component.http.RequestParams;
import com.torteren.velvivio.web.entity.CarInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CarAddEssenceInterface extends BaseInterface {
	public CarAddEssenceInterface(HttpListener listener, Context context) {
		super(listener, context);
	}

	public void request() {
		String url = "sh/essence_article/put";

		RequestParams params = new RequestParams();
		try {
			JSONObject essenceObject = new JSONObject();
			essenceObject.put("cover", NiuerApplication.getInstance()
					.getAddEssence().getCoverUrl());
			essenceObject.put("title", NiuerApplication.getInstance()
					.getAddEssence().getTitle());
			essenceObject.put("remark", NiuerApplication.getInstance()
					.getAddEssence().getRemark());
			essenceObject.put("show_mode", NiuerApplication.getInstance()
					.getAddEssence().getItemListMode());
			// Each selected car becomes an object with its car_id and an empty remark, in
			// selection order; no selected cars gives an empty cases array.
			JSONArray jsonArray = new JSONArray();

			for (CarInfo carInfo : NiuerApplication.getInstance()
					.getAddEssence().getSelectCarInfo()) {
				JSONObject cassObject = new JSONObject();
				cassObject.put("car_id", carInfo.getId());
				cassObject.put("remark", "");
				jsonArray.put(cassObject);
			}

			essenceObject.put("cases", jsonArray);

			// The whole article travels as a single JSON-encoded form value rather than separate
			// fields.
			params.put("article", essenceObject.toString());
		} catch (Exception e) {

		}

		// The post is sent even when building the article threw, and in that case params holds no
		// article.
		VelviVioBaseClient.post(context, url, params,
				new JsonAsyncHttpResponseHandler() {
					@Override
					public void success(JSONObject result) throws JSONException {
						listener.getAddEssenceSuccess();
					}

					@Override
					public void failure(String errorMsg, int errorCode) {
						listener.getAddEssenceFailure(errorMsg, errorCode);
					}
				});
	}

}
