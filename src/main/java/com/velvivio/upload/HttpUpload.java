/*
 * Posts one local file as a multipart/form-data request on a background thread and reports the
 * outcome to an observer through a Handler. uploadFile marks the value object as in progress. The
 * worker then sets the headers, writes each body parameter as its own part, streams the file under
 * the field name "upfile", closes the boundary and reads the reply. SendMsg codes the result as
 * the message's what: 0 with the body on HTTP 200, the raw status on other replies, and 1 on
 * exceptions. The handler passes this instance's id to the observer so a manager can tell which
 * upload finished.
 */
package com.velvivio.upload;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.Closeable;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;
import java.util.UUID;

public class HttpUpload {

	/** 上传HttpUploadVo **/
	HttpUploadVo mHttpUploadVo;

	/** 服务器的地址 **/
	private String requestURL;

	private static final String TAG = "uploadFile";
	private static final int TIME_OUT = 10 * 1000; // 超时时间
	private static final String CHARSET = "UTF-8"; // 设置编码

	/**
	 * These codes share the message's what field with raw HTTP statuses, so a reply such as 404
	 * reaches the error branch with 404 as its code.
	 */
	private final int HTTP_SUCCESS = 0;
	private final int HTTP_ERROR = 1;

	/**
	 * Generated once per instance and reused on each retry. The Content-Type header and every part
	 * delimiter must carry the same value.
	 */
	String BOUNDARY = UUID.randomUUID().toString(); // 边界标识 随机生成
	String PREFIX = "--"; // 前缀
	String LINE_END = "\r\n"; // 换行标识
	String CONTENT_TYPE = "multipart/form-data"; // 内容类型

	HttpUploadObserver mHttpUploadObserver;
	private Map<String, String> headerParams;
	private Map<String, String> bodyParams;

	/**
	 * The manager matches callbacks to its active uploads by this id.
	 */
	private int id = 0;
	
	public HttpUpload(int id,HttpUploadVo httpUploadVo, 
			String url, Map<String, String> params, Map<String, String> bodyParams,
			HttpUploadObserver httpUploadObserver) {
		this.id = id;
		this.mHttpUploadObserver = httpUploadObserver;
		this.mHttpUploadVo = httpUploadVo;
		this.headerParams = params;
		this.bodyParams = bodyParams;
		this.requestURL = url;
	}

	public void uploadFile() {
		mHttpUploadVo.setUploadState(HttpUploadVo.UPLOAD_PROCESS);
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection conn = null;
				DataOutputStream dos = null;
				InputStream is = null;
				try {
					URL url = new URL(requestURL);
					conn = (HttpURLConnection) url
							.openConnection();
					conn.setReadTimeout(TIME_OUT);
					conn.setConnectTimeout(TIME_OUT);
					conn.setDoInput(true); // 允许输入流
					conn.setDoOutput(true); // 允许输出流
					conn.setUseCaches(false); // 不允许使用缓存
					conn.setRequestMethod("POST"); // 请求方式
					conn.setRequestProperty("connection", "keep-alive");
					conn.setRequestProperty("Charset", "UTF-8");
					conn.setRequestProperty("Content-Type", CONTENT_TYPE
							+ ";boundary=" + BOUNDARY);

					// 设置请求头参数
					if(headerParams!=null){
						for (Map.Entry<String, String> entry : headerParams.entrySet()) {
							conn.setRequestProperty(entry.getKey(), entry.getValue());
						}
					}

					// With no path the worker returns before any body is written, so no message is
					// posted and the state set to in progress stays. The finally block still
					// disconnects.
					if (mHttpUploadVo.getFilePath() == null) {
						return;
					}
					dos = new DataOutputStream(
							conn.getOutputStream());
					// The headers of all text parts, and the header of the file part, are
					// collected in one buffer and written in a single call before the file bytes.
					StringBuffer sb = new StringBuffer();
					if(bodyParams!=null){
						for (Map.Entry<String, String> entry : bodyParams.entrySet())
						{
							sb.append(PREFIX);
							sb.append(BOUNDARY);
							sb.append(LINE_END);
							sb.append("Content-Disposition: form-data; name=\""
									+ entry.getKey() + "\"" + LINE_END);
							sb.append("Content-Type: application/octet-stream; charset="
									+ CHARSET + LINE_END);
							sb.append(LINE_END);
							sb.append(entry.getValue());
							sb.append(LINE_END);
						}
					}

					// The file part always comes after every body parameter, so it is the last
					// part of the body.
					File file = new File(mHttpUploadVo.getFilePath());
					sb.append(PREFIX);
					sb.append(BOUNDARY);
					sb.append(LINE_END);
					/**
					 * 这里重点注意： name里面的值为服务器端需要key 只有这个key 才可以得到对应的文件
					 * filename是文件的名字，包含后缀名的 比如:abc.png
					 */
					sb.append("Content-Disposition: form-data; name=\"upfile\"; filename=\""
							+ file.getName() + "\"" + LINE_END);
					sb.append("Content-Type: application/octet-stream; charset="
							+ CHARSET + LINE_END);
					sb.append(LINE_END);
					dos.write(sb.toString().getBytes());
					is = new FileInputStream(mHttpUploadVo.getFilePath());
					byte[] bytes = new byte[1024];
					int len = 0;
					// Copies in 1024-byte chunks until read returns -1. An empty file puts no
					// bytes between its part header and the trailer.
					while ((len = is.read(bytes)) != -1) {
						dos.write(bytes, 0, len);
					}
					// A CRLF ends the file data, then "--boundary--" followed by CRLF closes the
					// multipart body.
					dos.write(LINE_END.getBytes());
					byte[] end_data = (PREFIX + BOUNDARY + PREFIX + LINE_END)
							.getBytes();
					dos.write(end_data);
					is.close();
					dos.flush();
					// Blocks until the status line arrives, bounded by the ten-second read
					// timeout; a timeout surfaces as an IOException.
					int res = conn.getResponseCode();
					if (res == 200) {
						Log.e(TAG, "request success:"+id);
						InputStream input = conn.getInputStream();
						StringBuffer response = new StringBuffer();
						int ch;
						// Builds the reply one byte at a time, each byte cast to a single char.
						while ((ch = input.read()) != -1) {
							response.append((char) ch);
						}
						SendMsg(HTTP_SUCCESS,response.toString());
					} else {
						SendMsg(res,"");
						Log.e(TAG, "request error:"+id);
					}
				} catch (MalformedURLException e) {
					Log.e(TAG, "MalformedURLException : "+id);
					SendMsg(HTTP_ERROR,"");
				} catch (IOException e) {
					e.printStackTrace();
					SendMsg(HTTP_ERROR,"");
					Log.e(TAG, "IOException : "+id);
				} finally {
					// Runs on every path, including the early return, so the streams are closed
					// and the connection is released once per attempt.
					closeQuietly(is);
					closeQuietly(dos);
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		}).start();
	}

	/**
	 * Ignores close failures so that cleanup cannot override a result that has already been
	 * posted.
	 */
	private static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Hands the result to the handler, so the observer runs on the handler's thread and not on the
	 * worker.
	 */
	public void SendMsg(int flag,String result) {
		Message msg = new Message();
		msg.what = flag;
		msg.obj = result;
		handler.sendMessage(msg);
		
	}

	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs this object. That
	 * thread must have a Looper, and all callbacks run on it.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// HTTP_ERROR and every status other than the success code share the error branch.
			switch (msg.what) {
			case HTTP_SUCCESS:
				if(mHttpUploadObserver!=null){
					mHttpUploadObserver.UploadSuccess(id,(String) msg.obj,mHttpUploadVo);
				}
				break;
			case HTTP_ERROR:
			default:
				if(mHttpUploadObserver!=null){
					mHttpUploadObserver.UploadError(id,msg.what,mHttpUploadVo);
				}
				break;
			}

			super.handleMessage(msg);
		}
	};

	public interface HttpUploadObserver {
		public void UploadSuccess(int id,String result, HttpUploadVo httpUploadVo);

		public void UploadError(int id,int code, HttpUploadVo httpUploadVo);
	}

	public int getId() {
		return id;
	}

	/**
	 * Changing the id after a start breaks the manager's match on the callback's id.
	 */
	public void setId(int id) {
		this.id = id;
	}
	
}
