/*
 * Turns the JSON handler base's HTTP callbacks into two outcomes for subclasses: success with the
 * parsed JSONObject, or failure with a message and a numeric code. The parseResponse hook sees the
 * parsed body first. For an object whose code reads 0 it calls onParseJsonResponse, so a subclass
 * can decode the payload into its own fields. Subclasses then read those fields in success(),
 * which relies on parseResponse running before onSuccess. onSuccess checks code and desc strictly;
 * array bodies, plain strings and every transport failure end in failure with JSON_FAILURE or
 * NETWORK_FAILURE.
 */
package com.torteren.velvivio.web.interfaces;

import android.util.Log;

import com.google.gson.Gson;
import com.torteren.velvivio.component.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Used to intercept and handle the responses from requests made using
 * {@link AsyncHttpClient}. 
 */
public abstract class JsonAsyncHttpResponseHandler extends JsonHttpResponseHandler {
	
    private static final String LOG_TAG = "JsonResponseHandler";
    public static final String ERROR_SERVER = "网络错误";
    public static final String ERROR_RESPONE = "数据错误";
    /**
     * Server code that means success; any other value of the body's "code" goes to failure with
     * the server's desc as the message.
     */
    public static final int ERRNO_SUCCESS = 0;
    /**
     * Codes this class passes to failure: JSON_FAILURE for a body that does not fit the code/desc
     * envelope, NETWORK_FAILURE for connection or HTTP-status errors.
     */
    public static final int JSON_FAILURE = 10001;
    public static final int NETWORK_FAILURE = 10002;
    /**
     * One instance shared by every handler and subclass for decoding payload fields.
     */
    public static Gson gson = new Gson();
    /**
     * Set to a detail text on each failure path; failure() itself receives only the short message
     * and the code.
     */
    String errorMessage = "";
	public JsonAsyncHttpResponseHandler() {
		super();
	}

	/**
	 * Empty by default. It is called from parseResponse only for JSONObject bodies whose code
	 * reads 0, and a JSONException thrown here propagates out of parseResponse.
	 */
	protected void onParseJsonResponse(JSONObject response) throws JSONException {
        
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onRetry(int retryNo) {
    }

    @Override
    public void onFinish() {
    }


    @Override
    public void onSuccess(int statusCode, Header[] headers,
			JSONObject response) {
    	  try {
              // getInt and getString throw when a field is missing. {"code":3,"desc":"x"} gives
              // failure("x", 3), while {"code":0} without desc gives failure(ERROR_RESPONE,
              // 10001).
              int code = response.getInt("code");
              String desc = response.getString("desc");
              if (code != ERRNO_SUCCESS) {
                  errorMessage = "错误码code不为0：" + desc;
                  failure(desc, code);
              } else {
                  // A JSONException thrown by the subclass's success() is caught below too, so it
                  // also becomes failure(ERROR_RESPONE, JSON_FAILURE).
                  success(response);
              }
          } catch (JSONException e) {
              errorMessage = "json格式解析错误！" + response;
              failure(ERROR_RESPONE, JSON_FAILURE);
          }
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers,
    		JSONArray response) {
    	 // A top-level array is not the expected envelope, so it is reported as a data error.
    	 Log.w(LOG_TAG, "错误的返回数据格式");
         failure(ERROR_RESPONE, JSON_FAILURE);
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers,
              String responseString) {
          Log.w(LOG_TAG, "错误的返回数据格式");
          failure(ERROR_RESPONE, JSON_FAILURE);
      }
    
    @Override
    public void onFailure(int statusCode, Header[] headers, String responeBody,
			Throwable error) {
    	 // statusCode is not inspected: every variant of onFailure reports NETWORK_FAILURE with
    	 // the ERROR_SERVER message.
    	 error.printStackTrace();
         errorMessage = "连接错误或者返回非正常状态码：" + responeBody;
         failure(ERROR_SERVER, NETWORK_FAILURE);
      }
    
    @Override
    public void onFailure(int statusCode, Header[] headers,
    		Throwable throwable, JSONObject errorResponse) {
    	  errorMessage = "连接错误或者返回非正常状态码："
                  + errorResponse + "," + throwable.toString();
          failure(ERROR_SERVER, NETWORK_FAILURE);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers,
    		Throwable throwable, JSONArray errorResponse) {
    	  errorMessage = "连接错误或者返回非正常状态码："
                  + errorResponse.toString() + "," + throwable.toString();
          failure(ERROR_SERVER, NETWORK_FAILURE);
    }


    @Override
    public void onProgress(int bytesWritten, int totalSize) {
    }

    @Override
    protected Object parseResponse(byte[] responseBody) throws JSONException {
        Object result = super.parseResponse(responseBody);
        // optInt yields 0 when code is absent, so such a body still reaches onParseJsonResponse
        // even though onSuccess will later report it as a failure.
        if (result instanceof JSONObject
                && ((JSONObject) result).optInt("code") == ERRNO_SUCCESS) {
            onParseJsonResponse((JSONObject) result);
        }
        // Returned unchanged so the base class can dispatch it to the matching onSuccess overload.
        return result;
    }

    /**
     * Called only when code is 0 and desc is present; a JSONException thrown here becomes
     * failure(ERROR_RESPONE, JSON_FAILURE).
     */
    public abstract void success(JSONObject json) throws JSONException;
    
    public abstract void failure(String errorMsg, int code);
}
