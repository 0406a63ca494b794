/*
 * Asks sh/car/search_suggest for completions of a word, sending the user token as a parameter. The
 * decoded list of strings goes to the listener. onParseJsonResponse stores the list in a handler
 * field, and success reads it and then clears it.
 */
package com.torteren.velvivio.web.interfaces;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.torteren.velvivio.activity.NiuerApplication;
import com.torteren.velvivio.component.http.RequestParams;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchSuggestionInterface extends BaseInterface {

	public SearchSuggestionInterface(HttpListener listener, Context context) {
		super(listener, context);
	}

	public void request(String word) {
		RequestParams params = new RequestParams();
		// This parameter is sent in addition to the Token header that VelviVioBaseClient.getClient
		// adds.
		params.put("token", NiuerApplication.getInstance().getUserToken());
		params.put("word", word);
		String url = "sh/car/search_suggest";
		VelviVioBaseClient.get(context, url, params,
				new JsonAsyncHttpResponseHandler() {

					List<String> wordList;

					@Override
					protected void onParseJsonResponse(JSONObject response)
							throws JSONException {
						// word_list is required; getString throws when it is absent.
						String wordsJson = response.getString("word_list");
						wordList = gson.fromJson(wordsJson,
								new TypeToken<List<String>>() {}.getType());
					}

					@Override
					public void success(JSONObject response)
							throws JSONException {
						listener.getSearchSuggestionSuccess(wordList);
						// Cleared so the handler does not keep the list after delivery.
						wordList = null;
					}

					@Override
					public void failure(String content, int code) {
						listener.getSearchSuggestionFailure(content, code);
					}
				});

	}

}
