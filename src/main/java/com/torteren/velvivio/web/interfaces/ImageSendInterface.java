/*
 * Uploads a local image file as a POST through postWithoutBaseUrl with a full upload URL, and
 * reports the outcome to the listener. Both sendImage overloads send the current user token, the
 * type "picture" and the file under "upfile"; they differ only in how the reply is used. The
 * HttpUploadVo form writes the returned URL and an upload-success state into that item. The path
 * form decodes the whole body into an ImageSendVO tagged with the original path.
 */
package com.torteren.velvivio.web.interfaces;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.velvivio.upload.HttpUploadVo;
import com.torteren.velvivio.activity.NiuerApplication;
import com.torteren.velvivio.component.http.RequestParams;
import com.torteren.velvivio.component.http.TextHttpResponseHandler;
import com.torteren.velvivio.web.entity.ImageSendVO;

import java.io.File;
import java.io.FileNotFoundException;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ImageSendInterface {

    private HttpListener listener;

    private Context context;

    public ImageSendInterface(HttpListener listener, Context context) {
        this.listener = listener;
        this.context = context;
    }

    /**
     * The item is final so the anonymous handler can update it and hand it back on failure; its
     * file path must name the image to send.
     */
    public void sendImage(final HttpUploadVo imageItem) throws FileNotFoundException {
        File file = new File(imageItem.getFilePath());
        RequestParams rp = new RequestParams();
        // The token is read from the application singleton when the call starts, so the upload
        // carries whichever user is logged in at that moment.
        rp.put("userToken", NiuerApplication.getInstance().getUserToken());
        rp.put("imgtype", "picture");
        if (file != null) {
            rp.put("upfile", file);
        }
        String url = "https://img.carhub.example/upload";

        VelviVioBaseClient.postWithoutBaseUrl(context, url, rp, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseBody) {
                // A null body is ignored, so only a non-null reply leads to a callback from this
                // method.
                if (responseBody != null) {
                    JSONObject obj = null;
                    try {
                        obj = new JSONObject(responseBody);
                        String url = obj.getString("url");
                        // An empty "url" counts as a failed upload. A missing key makes getString
                        // throw into the JSONException catch, so both cases report the same fixed
                        // message with the item.
                        if (TextUtils.isEmpty(url)) {
                            listener.uploadImageFailure("网络错误", imageItem);
                            return;
                        }
                        // 2 marks the item as uploaded
                        imageItem.setUploadState(HttpUploadVo.UPLOAD_SUCCESS);
                        // The item is updated before the listener runs, which is why
                        // uploadImageSuccess() carries no data: the screen reads the URL and state
                        // from the item it passed in.
                        imageItem.setFileUrl(url);
                        listener.uploadImageSuccess();
                    } catch (JSONException e) {
                        listener.uploadImageFailure("网络错误", imageItem);
                    } catch (Exception e) {
                        listener.uploadImageFailure("网络错误", imageItem);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String content, Throwable error) {
                // The handler's failure text is forwarded together with the item, so the screen
                // can tell which upload failed.
                listener.uploadImageFailure(content, imageItem);
            }
        });
    }

    /**
     * Path-based variant; imagePath is final so both callbacks can tag their result with it.
     */
    public void sendImage(final String imagePath) throws FileNotFoundException {
        File file = new File(imagePath);

        RequestParams rp = new RequestParams();
        rp.put("userToken", NiuerApplication.getInstance().getUserToken());
        rp.put("imgtype", "picture");
        if (file != null) {
            rp.put("upfile", file);
        }


        String url = "https://img.carhub.example/upload";


        VelviVioBaseClient.postWithoutBaseUrl(context, url, rp, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseBody) {
                if (responseBody != null) {
                    try {
                        Gson gson = new Gson();
                        // Gson maps the whole body onto ImageSendVO. For a blank body fromJson
                        // returns null, so setOriPath throws and the catch reports a failure with
                        // the path; malformed JSON ends in the same catch.
                        ImageSendVO imageSendVO = gson.fromJson(responseBody, ImageSendVO.class);
                        imageSendVO.setOriPath(imagePath);
                        listener.uploadImageSuccess(imageSendVO);
                    } catch (Exception e) {
                        listener.uploadImageFailure("网络错误", imagePath);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String content, Throwable error) {
                listener.uploadImageFailure(content, imagePath);
            }
        });
    }

}
