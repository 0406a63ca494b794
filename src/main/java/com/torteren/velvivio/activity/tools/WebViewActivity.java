/*
 * Shows a web page in an embedded WebView with JavaScript, zoom and file access enabled, and a
 * custom user agent. The URL comes from the "url" extra or, when the app is opened from a browser
 * link, from the intent data with its scheme rewritten to http. For a logged-in user, the target
 * is wrapped in a login URL that carries the user token. The HTTP client's cookies are copied into
 * the WebView before loading. Telephone links go to the dialer, other links stay in this WebView,
 * and Back walks the page history before closing the screen.
 */
package com.torteren.velvivio.activity.tools;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.velvivio.utils.DeviceInfo;
import com.torteren.car.secondhand.R;
import com.torteren.velvivio.activity.BaseActivity;
import com.torteren.velvivio.activity.MainActivity;
import com.torteren.velvivio.component.http.AsyncHttpClient;
import com.torteren.velvivio.views.MyWebView;
import com.torteren.velvivio.web.interfaces.VelviVioBaseClient;

import java.net.URI;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.client.CookieStore;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.cookie.Cookie;

public class WebViewActivity extends BaseActivity {
	private ProgressBar progressBar;
	private MyWebView webView;
	private String currentUrl;
	private boolean pageLoaded;
	
	boolean isFromBrowse;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		initView();
		initEvent();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// onStart runs again each time the screen returns to the foreground, so this flag keeps
		// the page from being reloaded and the user's navigation from being lost.
		if (pageLoaded)
			return;
		pageLoaded = true;
		currentUrl = getIntent().getStringExtra("url");
		// The order matters: a browser-launched URL first replaces the extra, and only then is the
		// result wrapped with the login redirect.
		processFromBrowse();
		currentUrl = processUrl(currentUrl);
		loadPage();
	}

	private void processFromBrowse() {
		//组件从浏览器启动的处理
		if(Intent.ACTION_VIEW.equals(getIntent().getAction())){
			isFromBrowse = true;
			Intent intent = getIntent();
			String scheme = intent.getScheme(); //取得协议头
            Uri uri = intent.getData();  
            String urlString = uri.toString();  
            currentUrl = "http" + urlString.substring(scheme.length());
		}
	}

	private String processUrl(String url) {
		if (getApp().isLogin()) {
			String usertoken = getUserSession().getUserToken();
			// The target URL is URL-encoded into the gourl parameter, so its own query string
			// survives inside the wrapper; logged-out users load the URL as is.
			url = "http://m.autotrade.example/ask/api/user/login?usertoken={usertoken}&gourl={gourl}&uuid={uuid}".replace("{usertoken}", usertoken).replace("{gourl}", URLEncoder.encode(url)).replace("{uuid}", getUserSession().getUid(this));
		}
		return url;
	}

	private String urlWithUserToken(String url) {
		String token = "usertoken=" + getUserSession().getUserToken();
		try {
			URI uri = URI.create(url);
			if (TextUtils.isEmpty(uri.getQuery())) {
				url = url + "?" + token;
			} else {
				url = url + "&" + token;
			}
		} catch (Exception e) {
		}
		
		return url;
	}

	private void loadPage() {
		// Cookies are synced before loadUrl so that the very first request already carries the
		// session; the page is still requested when offline, and the toast only warns.
		synCookies(this, currentUrl);
		webView.loadUrl(currentUrl);
		if (!DeviceInfo.isNetworkAvailable(getApplicationContext()))
			showToast("没有网络，请检查网络连接");
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initView() {
		progressBar = (ProgressBar) findViewById(R.id.activity_webview_progress);
		webView = (MyWebView) findViewById(R.id.webview);
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				progressBar.setProgress(newProgress);
				if (newProgress == 100) {
					progressBar.setVisibility(View.GONE);
				}
				super.onProgressChanged(view, newProgress);
			}
		});
		webView.setWebViewClient(new WebViewClient() {
			/*
			 * 电话链接交给拨号界面，其余链接在当前webview中打开
			 */
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Telephone links open the dialer with the number filled in and are not loaded by
				// the WebView.
				if (url.startsWith("tel:")) {
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_DIAL);
					intent.setData(Uri.parse(url));
					startActivity(intent);
				} else {
					currentUrl = url;
					view.loadUrl(url);
				}
				// Returning true for every URL means the WebView never navigates on its own; the
				// non-telephone branch loads the URL itself and records it in currentUrl.
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// The cache is cleared after every finished page, so each visit fetches fresh
				// content.
				webView.clearCache(true);
				webView.setVisibility(View.VISIBLE);
			}
		});
		WebSettings setting = webView.getSettings();
		//webview配置
		setting.setJavaScriptEnabled(true); //设置webview支持javascript
		setting.setBuiltInZoomControls(true); //是否支持缩放
		setting.setSupportZoom(true);
		setting.setAllowFileAccess(true);
		setting.setUserAgentString("NCWV-Android-"+DeviceInfo.getAppVersionName(this));
		webView.setDownloadListener(new DownloadListener() {   
            public void onDownloadStart(String url, String userAgent,   
                    String contentDisposition, String mimetype,   
                    long contentLength) {   
                Uri uri = Uri.parse(url);   
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);   
                startActivity(intent);   
            }  
        });   
	}
	
	public void synCookies(Context context, String url) {  
        CookieSyncManager.createInstance(context);  
        CookieManager cookieManager = CookieManager.getInstance();  
        cookieManager.setAcceptCookie(true);
        AsyncHttpClient client = VelviVioBaseClient.getClient(context);
        // Copies every cookie from the app's HTTP client store into the WebView's cookie manager
        // under the page URL, keeping each cookie's domain, so web requests share the client's
        // session; syncing after each cookie pushes it to storage at once.
        CookieStore cookieStore = (CookieStore) client.getHttpContext().getAttribute(ClientContext.COOKIE_STORE);
        List<Cookie> cookies = cookieStore.getCookies();
        for (Cookie cookie : cookies){
              String cookieString = cookie.getName() + "=" + cookie.getValue() + "; domain=" + cookie.getDomain();  
              cookieManager.setCookie(url, cookieString);
              CookieSyncManager.getInstance().sync();
        }
    }	

	private void initEvent() {

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first steps through the WebView history and consumes the key, so the screen only
		// closes once there is no earlier page.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		
		// On the last page, the screen closes; if it was opened from a browser, the main screen is
		// started first so that the user does not leave the app.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN) {
			if(isFromBrowse){
				Intent intent = new Intent(this, MainActivity.class);
				startActivity(intent);
			}
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

}
