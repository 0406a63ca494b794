/*
 * Posts a user's comment on a business and fetches two kinds of comment list: one for a given
 * business, and one requested without a business id. Each request puts its arguments as string
 * form parameters, sends them through VelviVioBaseClient and handles the reply in an anonymous
 * JsonAsyncHttpResponseHandler that reports to the listener. For the two lists,
 * onParseJsonResponse decodes the "comment_list" value into a field, and success hands that field
 * to the listener and then clears it.
 */
package com.torteren.velvivio.web.interfaces;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.torteren.velvivio.component.http.RequestParams;
import com.torteren.velvivio.web.entity.UserCommentObj;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UserCommentInterface extends BaseInterface{
	/**
	 * Carries the decoded list from onParseJsonResponse to success in requestUserList; it is reset
	 * to null after each delivery.
	 */
	List<UserCommentObj> userCommentObjList;
	/**
	 * Plays the same role for requestBizList.
	 */
	List<UserCommentObj> bizCommentObjList;
	public UserCommentInterface(HttpListener listener, Context context) {
		super(listener, context);
	}

	public void requestAdd(int biz_id,String content,int star){
		RequestParams rp = new RequestParams();
		// Numbers go out as decimal strings, so a biz_id of 42 is sent as "42" and a star of 5 as
		// "5".
		rp.put("biz_id", biz_id+"");
		rp.put("content", content);
		rp.put("star", star+"");
		String uri = "sh/biz/comment/add";
		VelviVioBaseClient.post(context,uri, rp, new JsonAsyncHttpResponseHandler(){

			@Override
			public void success(JSONObject json) throws JSONException {
				// The reply body is not read, so the listener only learns that the add succeeded.
				listener.addUserCommentSuccess();
			}

			@Override
			public void failure(String msg, int statusCode) {
				listener.addUserCommnetFailure(msg, statusCode);
			}
			
		});
	}
	
	public void requestBizList(int biz_id,int page,int count){
		RequestParams rp = new RequestParams();
		rp.put("biz_id", biz_id +"");
		rp.put("page", page+"");
		rp.put("count", count+"");
		String uri = "sh/biz/comment/list";
		VelviVioBaseClient.get(context,uri, rp, new JsonAsyncHttpResponseHandler(){

			@Override
			protected void onParseJsonResponse(JSONObject response) throws JSONException {
				String userComments = response.getString("comment_list");
				// The anonymous TypeToken subclass keeps the generic type List<UserCommentObj>,
				// which a plain class literal would lose. The "comment_list" value is read as a
				// string and then parsed by Gson.
				bizCommentObjList = gson.fromJson(userComments, new TypeToken<List<UserCommentObj>>() {}.getType());
			}
			
			
			
			@Override
			public void success(JSONObject json) throws JSONException {
				listener.getBizCommentListSuccess(bizCommentObjList);
				// Clearing the field after delivery means a later success with no fresh parse
				// would pass null to the listener, not an old list.
				bizCommentObjList = null;
			}

			@Override
			public void failure(String msg, int statusCode) {
				listener.getBizCommentListFailure(msg, statusCode);
			}
			
		});
	}
	
	/**
	 * Pages work as in requestBizList, but no biz_id is sent.
	 */
	public void requestUserList(int page,int count){
		RequestParams rp = new RequestParams();
		rp.put("page", page+"");
		rp.put("count", count+"");
		String uri = "sh/user/biz_comment/list";
		VelviVioBaseClient.get(context,uri, rp, new JsonAsyncHttpResponseHandler(){
			@Override
			protected void onParseJsonResponse(JSONObject response) throws JSONException {
				String userComments = response.getString("comment_list");
				userCommentObjList = gson.fromJson(userComments, new TypeToken<List<UserCommentObj>>() {}.getType());
			}
			
			@Override
			public void success(JSONObject json) throws JSONException {
				listener.getUserCommentListSuccess(userCommentObjList);
				userCommentObjList = null;
			}

			@Override
			public void failure(String msg, int statusCode) {
				listener.getUserCommentListFailure(msg, statusCode);
			}
			
		});
	}
	
}
