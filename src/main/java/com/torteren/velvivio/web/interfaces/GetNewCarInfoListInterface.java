/*
 * Queries sh/cars for new cars, with is_newcar always 1, and returns the cars, recommended
 * business users and an ad. Filter conditions are kept as small JSON objects, each with an opt
 * code and a val. They are set with addCondition, delCondition and clearCond before request
 * serializes them into a cond JSON array. The parse callback fills three fields, and success
 * delivers them together and then clears them.
 */
package com.torteren.velvivio.web.interfaces;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.torteren.velvivio.component.http.RequestParams;
import com.torteren.velvivio.web.entity.AdObj;
import com.torteren.velvivio.web.entity.CarInfo;
import com.torteren.velvivio.web.entity.UserInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetNewCarInfoListInterface extends BaseInterface {
	
	/**
	 * Returned by getConditionVal when the opt has no entry or its value cannot be read as an int.
	 */
	public final static int DEFALUT_VAL = -1;
	
	public final static int OPT_CITY = 1;
	
	public final static int OPT_LEVEL = 2;
	
	public final static int OPT_BRAND = 3;
	
	public final static int OPT_SERIY = 4;
	
	public final static int OPT_PRICE = 5;
	
	public final static int OPT_SORT = 6;
	
	List<CarInfo> carInfoList;
	
	List<UserInfo> userInfoList;
	
	AdObj adObj;
	
	/**
	 * Holds at most one entry per opt, because addCondition updates an existing entry instead of
	 * adding another; the list is created on the first add.
	 */
	private List<JSONObject> condition;

	public GetNewCarInfoListInterface(HttpListener listener, Context context) {
		super(listener, context);
	}
	
	/**
	 * Searches the list by opt. If the value was stored as a non-numeric string, getInt throws,
	 * the exception is swallowed and -1 is returned.
	 */
	public int getConditionVal(int opt){
		int ret = DEFALUT_VAL;
		if(null != condition){
			try {
				for(JSONObject item : condition){
					if(item.getInt("opt") == opt){
						ret = item.getInt("val");
						break;
					}
				}
			} catch (JSONException e) {}
		}
		return ret;
	}
	
	/**
	 * Example: addCondition(OPT_CITY, 5) followed by addCondition(OPT_CITY, 7) leaves one entry
	 * with opt 1 and val 7, not two.
	 */
	public void addCondition(int opt, int val){
		if(null == condition){
			condition = new ArrayList<JSONObject>();
		}
		boolean hasConfig = false;
		try {
			for(JSONObject item : condition){
				if(item.getInt("opt") == opt){
					item.put("val", val);
					hasConfig = true;
					break;
				}
			}
			if(!hasConfig){
				JSONObject obj = new JSONObject();
				obj.put("opt", opt);
				obj.put("val", val);
				condition.add(obj);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public void addCondition(int opt, String val){
		if(null == condition){
			condition = new ArrayList<JSONObject>();
		}
		boolean hasConfig = false;
		try {
			for(JSONObject item : condition){
				if(item.getInt("opt") == opt){
					item.put("val", val);
					hasConfig = true;
					break;
				}
			}
			if(!hasConfig){
				JSONObject obj = new JSONObject();
				obj.put("opt", opt);
				obj.put("val", val);
				condition.add(obj);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Removes only the first match, which is the only one because addCondition keeps entries
	 * unique per opt.
	 */
	public void delCondition(int opt){
		if(null != condition){
			try {
				int index = -1;
				for(int i = 0; i < condition.size(); i++){
					if(condition.get(i).getInt("opt") == opt){
						index = i;
						break;
					}
				}
				if(index >= 0){
					condition.remove(index);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	public void clearCond(){
		if(null != condition){
			condition.clear();
		}
	}
	
	public void request(int page, int count){
		String url = "sh/cars";
		RequestParams params = new RequestParams();
		params.put("page", "" + page);
		params.put("count", "" + count);
		params.put("is_newcar", "1");
		// With no conditions, no cond parameter is sent at all. With conditions, each stored
		// object is copied into the array in insertion order.
		if(null != condition && condition.size() > 0){
			JSONArray cond = new JSONArray();
			for(JSONObject obj : condition){
				cond.put(obj);
			}
			params.put("cond", cond.toString());
		}
		VelviVioBaseClient.get(context, url, params, new JsonAsyncHttpResponseHandler() {

			@Override
			protected void onParseJsonResponse(JSONObject response) throws JSONException {
				String cars = response.getString("cars");
				String users = response.getString("rec_biz_list");
				carInfoList = gson.fromJson(cars, new TypeToken<List<CarInfo>>(){}.getType());
				userInfoList = gson.fromJson(users, new TypeToken<List<UserInfo>>(){}.getType());
				// A missing or unparsable ad is replaced by an empty AdObj instead of leaving the
				// field unset. A missing cars or rec_biz_list still throws, because those are read
				// outside this try.
				try{
					String ad = response.getString("ad");
					adObj = gson.fromJson(ad, new TypeToken<AdObj>(){}.getType());
				}catch (Exception e){
					adObj = new AdObj();
				}
			}

			@Override
			public void success(JSONObject result) throws JSONException {
				listener.getNewCarInfoListSuccess(carInfoList, userInfoList, adObj);
				carInfoList = null;
				userInfoList = null;
				adObj = null;
			}

			@Override
			public void failure(String errorMsg, int code) {
				listener.getNewCarInfoListFailure(errorMsg, code);
			}
		});
	}
	
}
