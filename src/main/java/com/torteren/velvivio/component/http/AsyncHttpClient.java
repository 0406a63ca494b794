package com.torteren.velvivio.component.http;

/**
 * The app's HTTP client; the work is done by android-async-http (loopj).
 */
public class AsyncHttpClient extends com.loopj.android.http.AsyncHttpClient {
}
