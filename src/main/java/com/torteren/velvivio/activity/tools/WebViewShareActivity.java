/*
 * Shows a web page in an embedded WebView, lets the user share it, and lets the page call back
 * into the app. onCreate wires the views and listeners, builds the extra request headers, then
 * takes the URL from the intent and loads it after copying the HTTP client's cookies into the
 * WebView. When a page finishes, the page's share function is called. The parsed result is stored
 * in msg, which decides whether the share button shows; msg or msgWap is then fed to
 * getShareMessage when a share dialog opens. Pages can also use the JavaScript bridge to open a
 * share dialog, ask for login or jump to native screens. After login or registration, the headers
 * are rebuilt and the current URL is reloaded.
 */
package com.torteren.velvivio.activity.tools;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velvivio.utils.DeviceInfo;
import com.torteren.car.secondhand.R;
import com.torteren.velvivio.activity.BaseActivity;
import com.torteren.velvivio.activity.ShareActivity;
import com.torteren.velvivio.activity.car.browse.CarInfoListActivity;
import com.torteren.velvivio.activity.othertools.RedirectActivity;
import com.torteren.velvivio.component.http.AsyncHttpClient;
import com.torteren.velvivio.component.share.ShareBuilder.ShareMessage;
import com.torteren.velvivio.views.MyWebView;
import com.torteren.velvivio.web.interfaces.VelviVioBaseClient;
import com.tencent.android.tpush.XGPushConfig;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.client.CookieStore;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.cookie.Cookie;

/**
 * webview，可以分享
 */
@TargetApi(Build.VERSION_CODES.KITKAT)
public class WebViewShareActivity extends ShareActivity implements View.OnClickListener{

    /**
     * Custom share types passed to openShareDialog and read back in getShareMessage, where they
     * pick msg (share button) or msgWap (share requested by the page).
     */
    public static final int TYPE_SHARE_FROM_APP = 0;
    public static final int TYPE_SHARE_FROM_WAP = 1;

    ImageButton backBtn, shareBtn;
    TextView mTitle;
    /**
     * isFromBrowse is set when the activity starts from a view-action intent; isFromWelcome makes
     * finish open the car list first.
     */
    boolean isFromBrowse, isFromWelcome;
    private ProgressBar progressBar;
    /**
     * The last URL loaded through this activity, either from the intent or a followed link; it is
     * reloaded after login or registration.
     */
    private String currentUrl;
    private MyWebView webView;
    
    /**
     * Created on the UI thread, so bridge calls, which arrive on a WebView background thread, can
     * post view changes to it.
     */
    Handler handler = new Handler();
    
    /**
     * msg is filled after each page load, or by the bridge's NCWapShare, and drives the share
     * button; msgWap is filled only by the bridge's NCWapShareAndroid.
     */
    ShareMessage msg = null, msgWap = null;
    
    /**
     * Extra headers sent only with loads to the site's own domain; initHeader refills this map, so
     * each call overwrites earlier values of the same keys.
     */
    Map<String, String> headers = new HashMap<String, String>();
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_webview);
        // The views must exist before initEvent attaches listeners, and the headers must be built
        // before initWap triggers the first load so that load carries them.
        initView();
        initEvent();
        initHeader();
        initWap();
    }
    
    /**
     * Package and meta-data lookups share one try block, so if a lookup throws
     * NameNotFoundException the later lookups in it are skipped, but the user token and uid below
     * are still put.
     */
    private void initHeader(){
    	/*以下是补充的HTTP头部信息，Version-Code：版本号，Version-Name：版本名，Device-Info：设备信息，Dtoken：XGToken，Channel-Id：渠道，Usertoken：用户token，Uuid：用户Id*/
    	try {
  			PackageInfo packInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
  			headers.put("Version-Code", packInfo.versionCode + "");
  			headers.put("Version-Name", packInfo.versionName);
  			headers.put("Device-Info", getApp().getDeviceInfo());
  			headers.put("Dtoken", XGPushConfig.getToken(this));
  			PackageManager packageManager = getPackageManager();
  			ApplicationInfo appInfo = packageManager.getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
  			// The channel id is read from the application's manifest meta-data, not from the
  			// package info.
  			String channelId = appInfo.metaData.getString("BaiduMobAd_CHANNEL");
  			headers.put("Channel-Id", channelId);
  		} catch (PackageManager.NameNotFoundException e1) {
  			e1.printStackTrace();
  		}
    	
    	// These two sit outside the try so they are refreshed on every call, which is what makes
    	// the reload after login send the new token.
    	headers.put("Usertoken", getUserSession().getUserToken());
    	headers.put("Uuid", getUserSession().getUid(this));
    }

	/**
	 * The url extra is read first; processFromBrowse may then replace it before the first load.
	 */
	private void initWap(){
        currentUrl = getIntent().getStringExtra("url");
        isFromWelcome = getIntent().getBooleanExtra("fromWelcome", false);
        processFromBrowse();
        loadPage();
    }

    private void processFromBrowse(){
        if (Intent.ACTION_VIEW.equals(getIntent().getAction())) {
            isFromBrowse = true;

            Intent intent = getIntent();

            String scheme = intent.getScheme();
            Uri uri = intent.getData();

            currentUrl = "http" + uri.toString().substring(scheme.length());
        }
    }
    
    /**
     * 已登录时，把url拼接成登录跳转地址
     */
    @Deprecated
    private String processUrl(String url){
        if(getApp().isLogin()){
        	String usertoken = getUserSession().getUserToken(); 
            url = "http://m.carshare.example/ask/api/user/login?usertoken={usertoken}&gourl={gourl}&uuid={uuid}"
                    .replace("{usertoken}", usertoken)
                    .replace("{gourl}", URLEncoder.encode(url))
                    .replace("{uuid}", getUserSession().getUid(this));
        }
        return url;
    }

    /**
     * Cookies are synced before loading so the first request already carries the client's session
     * cookies; the network check only shows a warning and does not stop the load.
     */
    private void loadPage() {
        synCookies(this, currentUrl);

        loadUrlWithHeader(webView, currentUrl);

        if (!DeviceInfo.isNetworkAvailable(getApplicationContext())) {
            showToast( "没有网络，请检查网络连接");
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @SuppressLint({"SetJavaScriptEnabled", "NewApi"})
    private void initView() {
        backBtn = (ImageButton)findViewById(R.id.back);
        shareBtn = (ImageButton)findViewById(R.id.activity_share_webview_share);
        mTitle = (TextView) findViewById(R.id.activity_share_webview_title);
        progressBar = (ProgressBar) findViewById(R.id.activity_share_webview_progress);
        
        webView = (MyWebView)findViewById(R.id.webview);
        // Exposes the inner bridge to page JavaScript under the name Js2JavaInterface, so pages
        // call, for example, Js2JavaInterface.NCWapShare(json).
        webView.addJavascriptInterface(new Js2JavaInterface(), Js2JavaInterface.NAME);

        /*
                外套界面
         */
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);

                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                }

                super.onProgressChanged(view, newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                mTitle.setText(title);
            }

            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                // Grants geolocation to the requesting origin without asking; the final false
                // means the grant is not retained.
                callback.invoke(origin, true, false);
            }
        });

        /*
                内容界面
         */
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // tel: links go to the dialer; any other URL is loaded here through
                // loadUrlWithHeader. Returning true means the WebView never follows a link by
                // itself.
                if (!localOverride(url)) {
                        currentUrl = url;
                		loadUrlWithHeader(view, url);
                }

                return true;

            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Clears the WebView cache, disk files included, after every finished page.
                webView.clearCache(true);
                webView.setVisibility(View.VISIBLE);
                // On API levels above 18, evaluateJavascript hands the return value of the page's
                // NCWapShare2() to processShareObj. Older versions run NCWapShare1() with no
                // return value captured, so msg changes there only if the page calls the bridge's
                // NCWapShare.
                if (Build.VERSION.SDK_INT> 18) {
                	webView.evaluateJavascript("NCWapShare2()", new ValueCallback<String>() {
						@Override
						public void onReceiveValue(String shareObj) {
							processShareObj(shareObj);
						}
					});
                } else {
                	webView.loadUrl("javascript:NCWapShare1();");
                }
            }           
        });

        WebSettings setting = webView.getSettings();
        setting.setJavaScriptEnabled(true);
        setting.setBuiltInZoomControls(true);
        setting.setSupportZoom(true);
        setting.setAllowFileAccess(true);
        setting.setGeolocationEnabled(true);
        setting.setJavaScriptCanOpenWindowsAutomatically(true);
        setting.setAppCacheEnabled(true);
        setting.setDatabaseEnabled(true);
        setting.setDomStorageEnabled(true);
        // Replaces the whole user agent with a fixed prefix plus the app version name.
        setting.setUserAgentString("NCWV-Android-" + DeviceInfo.getAppVersionName(this));
        

        /*
                添加下载监听
         */
        webView.setDownloadListener(new DownloadListener() {

            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {

                // Downloads are handed to whatever app handles the URL through a view intent;
                // nothing is downloaded inside the WebView.
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });
    }
    
    /**
     * Only hosts equal to carshare.example or ending in .carshare.example get the headers. For
     * example, m.carshare.example gets them, while xcarshare.example does not, because the suffix
     * includes the dot. A malformed URL is dropped and nothing loads.
     */
    private void loadUrlWithHeader(WebView view, String url) {
    	try {
    		URL u = new URL(url);
    		String host = u.getHost();
    		// 只对自家域名带上用户头信息
    		if (host.equals("carshare.example") || host.endsWith(".carshare.example")) {
    			view.loadUrl(url, headers);
    		} else {
        		view.loadUrl(url);
        	}
    	} catch (MalformedURLException e) {
    		
    	}
    	
    }

    private void initEvent() {
        backBtn.setOnClickListener(this);
        shareBtn.setOnClickListener(this);
        
        // Listens for the register_success broadcast through the base class's message receiver.
        IntentFilter intentFilter = new IntentFilter();
    	intentFilter.addAction("register_success");
    	startReciveMessage(intentFilter);
    }

    @Override
    protected void onMessageReceive(Intent intent) {
    	// After registration, the headers are rebuilt with the new token and the current page is
    	// reloaded with them.
    	if (intent.getAction().equals("register_success")) {
			initHeader();
			loadUrlWithHeader(webView, currentUrl);
		}
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            /*
                    返回
             */
            case R.id.back:
                // Steps back through the WebView history first and closes the screen only from the
                // first page.
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
                break;

            case R.id.activity_share_webview_share:
                // Opens only when the page supplied a share object; processShareObj keeps the
                // button's visibility in line with this.
                if (msg != null) {
                    openShareDialog(TYPE_SHARE_FROM_APP);
                }
                break;

        }
    }

    /**
     * Returns true when the URL was handled natively; only tel: links are handled, everything else
     * returns false.
     */
    public boolean localOverride(String url) {
        boolean flag = false;
        if (url.startsWith("tel:")) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_DIAL);
            intent.setData(Uri.parse(url));
            startActivity(intent);
            flag = true;
        }
        return flag;
    }

    /**
     * Copies each cookie in the shared HTTP client's store into the WebView cookie manager under
     * url as "name=value; domain=d", for example "sid=42; domain=.carshare.example". Path and
     * expiry are not carried over, and a sync runs after each cookie.
     */
    public void synCookies(Context context, String url) {
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);

        AsyncHttpClient client = VelviVioBaseClient.getClient(context);

        CookieStore cookieStore = (CookieStore) client.getHttpContext().getAttribute(ClientContext.COOKIE_STORE);
        List<Cookie> cookies = cookieStore.getCookies();
        for (Cookie cookie : cookies) {
            String cookieString = cookie.getName() + "=" + cookie.getValue() + "; domain=" + cookie.getDomain();
            cookieManager.setCookie(url, cookieString);
            CookieSyncManager.getInstance().sync();
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // With history, the back key navigates back and is consumed; without it, finish runs on
        // key down and the event still goes on to super.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN){
            finish();
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void finish() {

        // When launched from the welcome screen, the car list is started before closing so the
        // user lands there instead of leaving the app.
        if (isFromWelcome) {
            startActivity(new Intent(this, CarInfoListActivity.class));
        }

        super.finish();
    }
    
    /**
     * Parses the page's JSON into msg. The button shows only when parsing gives an object with a
     * non-empty share link. A parse error clears msg and makes the button INVISIBLE, which keeps
     * its space, rather than GONE. View changes are posted because bridge calls arrive off the UI
     * thread.
     */
    private void processShareObj(String shareObj) {
    	try {
			Gson gson = new Gson();
			msg = gson.fromJson(shareObj, new TypeToken<ShareMessage>() {}.getType());
			
			handler.post(new Runnable() {
				public void run() {
					if (msg != null && !TextUtils.isEmpty(msg.getShareLink())) {
						shareBtn.setVisibility(View.VISIBLE);
					} else {
						shareBtn.setVisibility(View.GONE);
					}
				}
			});

		} catch (Exception e1) {
			msg = null;
			handler.post(new Runnable() {
				public void run() {
					shareBtn.setVisibility(View.INVISIBLE);
				}
			});
		}
    }
    
    @Override
    protected ShareMessage getShareMessage(SHARE_MEDIA platform, int customType) {
    	ShareMessage shareMsg = null;
    	// customType picks the stored message; any type other than the two constants returns null.
    	switch (customType) {
		case TYPE_SHARE_FROM_APP:
			shareMsg = msg;
			break;
		case TYPE_SHARE_FROM_WAP:
			shareMsg = msgWap;
			break;
		default:
			return null;
		}
    	Gson gson = new Gson();
    	// The JSON round trip makes a separate copy, so the per-platform edits below never change
    	// msg or msgWap for later shares.
    	shareMsg = gson.fromJson(gson.toJson(shareMsg), ShareMessage.class);
    	
    	if (platform == SHARE_MEDIA.WEIXIN_CIRCLE) {
    	} else if (platform == SHARE_MEDIA.SINA) {
            // For example, content "Nice car", title "Used sedan" and link L become the content
            // "Nice car Used sedan L".
            String sinaContent = shareMsg.getShareContent() + " " + shareMsg.getShareTitle() + " " + shareMsg.getShareLink();
            shareMsg.setShareContent(sinaContent);
		} else if (platform == SHARE_MEDIA.QZONE || platform == SHARE_MEDIA.WEIXIN) {
			// For these two platforms, the page's title moves into the content and the title is
			// replaced by a fixed bracketed string.
			String title = "【牛车网】";
			String content = shareMsg.getShareTitle();
			shareMsg.setShareTitle(title);
			shareMsg.setShareContent(content);
		}
    
    	return shareMsg;
    }
    
    /**
     * Methods callable from page JavaScript; they run on a WebView background thread, so any UI
     * work goes through handler.
     */
    class Js2JavaInterface {
    	public static final String NAME = "Js2JavaInterface";
    	
    	@JavascriptInterface
		public void NCWapShare(String shareObj) {
    		processShareObj(shareObj);
		}
    	
    	@JavascriptInterface
		public void NCWapShareAndroid(String shareObj) {
    		try {
    			Gson gson = new Gson();
    			// Kept in msgWap, apart from msg, so a page-requested share does not change what
    			// the share button sends.
    			msgWap = gson.fromJson(shareObj, new TypeToken<ShareMessage>() {}.getType());
    			handler.post(new Runnable() {
    				public void run() {
    					if (msgWap != null && !TextUtils.isEmpty(msgWap.getShareLink())) {
    						// The dialog opens only when the parsed object has a non-empty share
    						// link; a parse failure is only logged.
    						openShareDialog(TYPE_SHARE_FROM_WAP);
    					}
    				}
    			});

    		} catch(Exception e) {
    			e.printStackTrace();
    		}
		}
    	
    	@JavascriptInterface
    	public void NCWapLogin() {
    		handler.post(new Runnable() {
				public void run() {
            		// On successful login, the headers are rebuilt with the new user token and the
            		// current page is reloaded.
            		showLoginDialog(new BaseActivity.LoginSuccess() {
						@Override
						public void onLoginSuccess() {
							initHeader();
							loadUrlWithHeader(webView, currentUrl);
						}
					});
            	}
			});
    	}

        /**
         * 跳入车源详情页
         */
        @JavascriptInterface
        public void NCWapCarDetail(int carId) {
            // RedirectActivity receives the car id together with an action string naming the
            // target screen.
            Intent intent = new Intent(WebViewShareActivity.this, RedirectActivity.class);
            intent.putExtra("carId", carId);
            intent.setAction("wap_to_car_detail");
            startActivity(intent);
        }

        /**
         * 跳入用户信息
         */
        @JavascriptInterface
        public void NCWapUserPage(int userId) {
            Intent intent = new Intent(WebViewShareActivity.this, RedirectActivity.class);
            intent.putExtra("userId", userId);
            intent.setAction("wap_to_user_page");
            startActivity(intent);
        }

        /**
         * 跳入首页
         */
        @JavascriptInterface
        public void NCWapHome() {
            Intent intent = new Intent(WebViewShareActivity.this, CarInfoListActivity.class);
            startActivity(intent);
        }

        /**
         * 跳入首页带过滤条件
         */
        @JavascriptInterface
        public void NCWapHomeFilter(int tab, int cityId, int typeId, int brandId, int seriesId, int priceId, int sortId) {
            // Each filter id goes to the car list as an int extra under its own key.
            Intent intent = new Intent(WebViewShareActivity.this, CarInfoListActivity.class);
            intent.putExtra("tab", tab);
            intent.putExtra("cityId", cityId);
            intent.putExtra("typeId", typeId);
            intent.putExtra("brandId", brandId);
            intent.putExtra("seriesId", seriesId);
            intent.putExtra("priceId", priceId);
            intent.putExtra("sortId", sortId);
            startActivity(intent);
        }

        /**
         * 跳入首页带过滤条件：关键字
         */
        @JavascriptInterface
        public void NCWapHomeFilterKeyWord(int tab, String keyword) {
            // The keyword is passed under the key "key_word" along with the tab index.
            Intent intent = new Intent(WebViewShareActivity.this, CarInfoListActivity.class);
            intent.putExtra("tab", tab);
            intent.putExtra("key_word", keyword);
            startActivity(intent);
        }
    }
}
