package com.torteren.velvivio.component.http;

/**
 * Request parameters (form fields and files); the work is done by android-async-http (loopj).
 */
public class RequestParams extends com.loopj.android.http.RequestParams {
}
