/*
 * Fetches or receives HTML, rewrites it with Jsoup and shows it in a WebView. Pictures are loaded
 * by the app's image loader instead of the WebView. processHtml records every image URL, clears
 * each src, stores the local cache path and the original URL in data attributes, stretches each
 * image to full width, makes each image open a large-picture screen through a JavaScript bridge,
 * and turns every link into a no-op. After the page is loaded, loadImages downloads each recorded
 * image and, as each one completes, injects JavaScript that points the matching img tags at the
 * local file. Network images are blocked in the WebView settings, so pictures appear only through
 * this path.
 */
package com.torteren.velvivio.activity.tools;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import com.velvivio.utils.DeviceInfo;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.torteren.velvivio.activity.NiuerApplication;
import com.torteren.velvivio.component.ImageLoaderManager;
import com.torteren.velvivio.component.http.TextHttpResponseHandler;
import com.torteren.velvivio.web.interfaces.VelviVioBaseClient;
import com.tencent.connect.avatar.ImageActivity;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.Header;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Webview装饰器
 * 1.异步加载图片
 * 2.图片宽度设为100%，以免溢出
 * @fileName： WebViewDecorator.java
 */
public class WebViewDecorator {
	private WebView webView;

	private List<String> imageUrls = new ArrayList<String>();

	private Document doc;
	private Context context;
	
	class Js2JavaInterface{
		public static final String NAME = "Js2JavaInterface";
		
		/**
		 * Called from the page's onclick handler with the image's original URL, and opens the
		 * large-picture screen for it.
		 */
		public void showImg(String src){
			Intent intent = new Intent(context, ImageActivity.class);
    		intent.putExtra("url", src);
    		context.startActivity(intent);
		}
	}

	@SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled" })
	public WebViewDecorator(Context context, WebView webView) {
		this.context = context;
		this.webView = webView;
		webView.addJavascriptInterface(new Js2JavaInterface(), Js2JavaInterface.NAME);
		WebSettings setting = webView.getSettings();
		setting.setJavaScriptEnabled(true); // 设置webview支持javascript
		// With network images blocked, the WebView shows nothing for remote images until
		// loadImages swaps in local file paths.
		setting.setBlockNetworkImage(true);
		setting.setUserAgentString("NCWV-Android-"+DeviceInfo.getAppVersionName(context));
	}

	private String urlWithUserToken(String url) {
		// Same appending rule as elsewhere: "?" when the URL has no query, "&" otherwise, and an
		// unparsable URL is returned unchanged.
		String token = "usertoken=" + NiuerApplication.getInstance().getUserToken();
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
	
	public void getHtml(final String url) {
		String newUrl = urlWithUserToken(url);
		VelviVioBaseClient.getWithoutBaseUrl(context, newUrl, null,
				new TextHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String response) {
						if (response != null) {
							doc = Jsoup.parse(response);
							// The original URL, without the token, serves both for resolving
							// relative image paths and as the WebView's base URL.
							processHtml(doc,url);
							
							webView.loadDataWithBaseURL(url, doc.html(),
									"text/html", "utf-8", null);
							loadImages();
						} else {
							Toast.makeText(context, "加载失败", Toast.LENGTH_SHORT)
									.show();

						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String content, Throwable error) {
						Toast.makeText(context, "加载失败，请检查您的网络",
								Toast.LENGTH_SHORT).show();
					}
				});
	}
	
	public void getHtmlData(String data){
		doc = Jsoup.parse(data);
		// With an empty base, formateUrl cannot build a base URL, so relative image paths stay
		// relative, and the page loads with no base URL.
		processHtml(doc,"");
		webView.loadDataWithBaseURL(null, doc.html(),
				"text/html", "utf-8", null);
		loadImages();
	}

	private void processHtml(Document document, String baseUrl) {
		// Reads the doc field rather than the document parameter; both callers assign doc just
		// before calling, so they refer to the same tree.
		Elements imageTags = doc.getElementsByTag("img");
		for (Iterator<Element> iterator = imageTags.iterator(); iterator
				.hasNext();) {
			Element imageTag = iterator.next();
			String imageUrl = imageTag.attr("src");
			
			//对url进行处理，主要是补全相对路径的url
			imageUrl = formateUrl(imageUrl,baseUrl);

			imageUrls.add(imageUrl);
			imageTag.attr("src", ""); // 清空src，图片加载完成后再填入本地路径
			imageTag.attr("style", "width:100%;height:auto;");
			imageTag.attr("data-localsrc", "file://"+ImageLoaderManager.getInstance()
					.getLocalPath(imageUrl)); // 本地路径并加"file://"
			imageTag.attr("data-src", imageUrl);
			// The URL is escaped because it goes inside a single-quoted JavaScript string in the
			// onclick handler.
			String imgOnClick = "window.Js2JavaInterface.showImg('"+escapeJs(imageUrl)+"');";
			imageTag.attr("onclick", imgOnClick); // 点击时查看大图
			imageTag.attr("id", ImageLoaderManager.getInstance()
					.getLocalPath(imageUrl));
		}
		
		Elements hrefTags = doc.getElementsByTag("a");
		for (Iterator<Element> iterator = hrefTags.iterator(); iterator
				.hasNext();) {
			Element hrefTag = iterator.next();
			// Every link is neutralised, so tapping text never navigates away from the rewritten
			// page.
			hrefTag.attr("href", "javascript:void(0)");
		}
		
	}

	private String formateUrl(String imageUrl, String baseUrl) {
		if(imageUrl.indexOf("http") != 0){
			try {
				URL base = new URL(baseUrl);
				URL testUrl = new URL(base,imageUrl);
				imageUrl = testUrl.toString();
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
			
		}
		return imageUrl;
	}

	// 转义后放入单引号包围的js字符串中
	private static String escapeJs(String value) {
		if (value == null) {
			return null;
		}
		// The backslash is replaced first so that the backslashes added by later steps are not
		// doubled; for example, it's becomes it\'s.
		return value.replace("\\", "\\\\").replace("'", "\\'")
				.replace("\n", "\\n").replace("\r", "\\r");
	}

	private void loadImages() {
		for (final String imageUrl : imageUrls) {
			ImageLoaderManager.getLoader().loadImage(imageUrl,
					new SimpleImageLoadingListener() {
						@SuppressWarnings("deprecation")
						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							// Each completed download runs a script that scans every img tag and,
							// for those whose data-src equals the loaded URI, copies data-localsrc
							// into src, so one download can fill several tags that share a URL.
							webView.loadUrl("javascript:"+
							"(function(){"
								  +"var objs = document.getElementsByTagName('img'); "
								  +"for(var i=0;i<objs.length;i++){ "
									+"    var localsrc = objs[i].getAttribute('data-localsrc');"
									+"    var src = objs[i].getAttribute('data-src');"
									+"    if( src == '"+escapeJs(imageUri)+"'){ "
									+"objs[i].setAttribute('src',localsrc);}"								
								+"}"
								+"})()");
							
						}
					});
		}
	}
}
