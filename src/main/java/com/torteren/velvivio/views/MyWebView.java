/*
 * A WebView subclass that adds only the constructor used when inflating it from a layout.
 */
package com.torteren.velvivio.views;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class MyWebView extends WebView{
	
	public MyWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
