/*
 * Uploads a local image file as the multipart field upfile to a separate image host outside the
 * API base URL. The imgtype parameter tags it as a picture or a user image. The response goes
 * through a plain text handler rather than JsonAsyncHttpResponseHandler, so the whole body is
 * decoded into UploadImgObj and no code check applies.
 */
package com.torteren.velvivio.web.interfaces;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torteren.velvivio.component.http.RequestParams;
import com.torteren.velvivio.component.http.TextHttpResponseHandler;
import com.torteren.velvivio.web.entity.UploadImgObj;

import java.io.File;
import java.io.FileNotFoundException;

import org.apache.http.Header;

public class UploadImgInterface extends BaseInterface {

	public UploadImgInterface(HttpListener listener, Context context) {
		super(listener, context);
	}

	public void request(String filePath, String token) {
		request(filePath, token, "picture");
	}

	public void requestAvatar(String filePath, String token) {
		request(filePath, token, "user");
	}

	/**
	 * 
	 * @param imgtype
	 *            picture其他图片，user用户图片
	 * */
	public void request(String filePath, String token, String imgtype) {
		RequestParams params = new RequestParams();
		File file = new File(filePath);
		params.put("userToken", token);
		params.put("imgtype", imgtype);
		try {
			// A missing file is reported at once with code -1, and no request is made.
			if (file.exists()) {
				params.put("upfile", file);
			} else {
				listener.uploadImgFailure("图片不存在", -1);
				return;
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			listener.uploadImgFailure("图片不存在", -1);
			return;
		}
		String url = "https://img.app.example/upload";
		VelviVioBaseClient.postWithoutBaseUrl(context, url, params,
				new TextHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String response) {
						// When response is null, neither listener callback runs.
						if (response != null)
							try {
								Gson gson = new Gson();
								UploadImgObj imgObj = gson
										.fromJson(response,
												new TypeToken<UploadImgObj>() {
												}.getType());
								listener.uploadImgSuccess(imgObj);
							} catch (Exception e) {
								listener.uploadImgFailure("上传头像失败", -1);
							}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						// The server's text body becomes the failure message and may be null.
						listener.uploadImgFailure(responseString, -1);
					}
				});
	}

}
