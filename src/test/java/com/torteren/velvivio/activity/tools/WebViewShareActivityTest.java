/*
 * Drives WebViewShareActivity under Robolectric through the open helper, which launches it with a
 * url extra and returns the shadow of its web view so tests can read what was loaded and with
 * which headers. The first test checks header and link handling by calling the page's
 * WebViewClient directly. The second takes the bridge object registered under the name
 * Js2JavaInterface and calls its methods as page script would. The third reaches the same activity
 * from the tools banner. Started screens are read back in order from the shadow's queue, and each
 * getNextStartedActivity consumes one intent.
 */
package com.torteren.velvivio.activity.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;

import com.torteren.car.secondhand.R;
import com.torteren.velvivio.TestSupport;
import com.torteren.velvivio.activity.NiuerApplication;
import com.torteren.velvivio.activity.car.browse.CarInfoListActivity;
import com.torteren.velvivio.activity.othertools.OtherToolActivity;
import com.torteren.velvivio.activity.othertools.RedirectActivity;
import com.torteren.velvivio.views.dialog.LoginDialog;
import com.umeng.socialize.bean.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.util.Map;

/** The in-app web pages. */
@RunWith(RobolectricTestRunner.class)
public class WebViewShareActivityTest {

    private WebViewShareActivity activity;
    private WebView webView;

    /**
     * Builds the activity through its whole lifecycle with setup(), so the url has already been
     * loaded when it returns; it also stores the activity and web view in the fields that the
     * later assertions and bridge calls use.
     */
    private ShadowWebView open(String url) {
        activity = Robolectric.buildActivity(WebViewShareActivity.class,
                new Intent().putExtra("url", url)).setup().get();
        webView = activity.findViewById(R.id.webview);
        return shadowOf(webView);
    }

    @Test
    public void ownDomainGetsTheAppHeadersOthersNoneAndTelDials() {
        // Logging in first gives the application a user token, which must come back as the
        // Usertoken header on the app's own domain.
        TestSupport.login("zhangsan", "user1");
        String token = NiuerApplication.getInstance().getUserToken();
        ShadowWebView page = open("http://m.carshare.example/ask/index.html");
        assertEquals("http://m.carshare.example/ask/index.html", page.getLastLoadedUrl());
        Map<String, String> headers = page.getLastAdditionalHttpHeaders();
        assertEquals(token, headers.get("Usertoken"));
        assertEquals("wdj", headers.get("Channel-Id"));

        // Calling shouldOverrideUrlLoading by hand stands in for a link tapped in the page; a page
        // off the app's domain must load with no extra headers, and either null or an empty map
        // counts as none.
        page.getWebViewClient().shouldOverrideUrlLoading(webView, "http://www.carsite.example/html/buy.html");
        assertEquals("http://www.carsite.example/html/buy.html", page.getLastLoadedUrl());
        assertTrue(page.getLastAdditionalHttpHeaders() == null || page.getLastAdditionalHttpHeaders().isEmpty());

        // A tel: link is not loaded but handed to the dialer as an ACTION_DIAL intent carrying the
        // same URI.
        page.getWebViewClient().shouldOverrideUrlLoading(webView, "tel:4008001234");
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4008001234", dial.getDataString());
    }

    @Test
    public void scriptBridgeOpensTheAppsScreensSharesAndLogsIn() {
        WebViewShareActivity.Js2JavaInterface js = (WebViewShareActivity.Js2JavaInterface)
                open("http://www.carsite.example/html/buy.html").getJavascriptInterface("Js2JavaInterface");
        js.NCWapCarDetail(3);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(RedirectActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("wap_to_car_detail", next.getAction());
        assertEquals(3, next.getIntExtra("carId", 0));
        js.NCWapUserPage(2);
        assertEquals(2, shadowOf(activity).getNextStartedActivity().getIntExtra("userId", 0));
        // Only the fifth of the seven filter arguments is checked here; it arrives as the seriesId
        // extra of the car list screen.
        js.NCWapHomeFilter(0, 1, 2, 3, 4, 5, 6);
        next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CarInfoListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(4, next.getIntExtra("seriesId", 0));
        js.NCWapHomeFilterKeyWord(1, "奥迪");
        assertEquals("奥迪", shadowOf(activity).getNextStartedActivity().getStringExtra("key_word"));

        js.NCWapShareAndroid("{\"shareTitle\":\"车价计算\",\"shareContent\":\"算算月供\",\"shareLink\":\"http://www.carsite.example/loan.html\"}");
        // settle lets queued work run so that the share panel is the latest dialog before it is
        // read.
        TestSupport.settle(100);
        Dialog panel = ShadowDialog.getLatestDialog();
        panel.findViewById(R.id.share_wx).performClick();
        TestSupport.settle(100);
        // The share is judged by the posts recorded on the social service, which must contain both
        // the title and the link from the JSON passed in.
        assertTrue(UMServiceFactory.getUMSocialService("com.umeng.share", RequestType.SOCIAL).getPosted()
                .stream().anyMatch(p -> p.contains("车价计算") && p.contains("http://www.carsite.example/loan.html")));

        js.NCWapLogin();
        TestSupport.settle(100);
        assertTrue(ShadowDialog.getLatestDialog() instanceof LoginDialog);
    }

    @Test
    public void toolsBannerOpensItsPages() {
        OtherToolActivity tools = Robolectric.buildActivity(OtherToolActivity.class).setup().get();
        final ViewPager[] pager = new ViewPager[1];
        // The one-element array lets the lambda hand back the pager it found; the wait ends once
        // the banner pager exists and has at least one page as a child.
        TestSupport.await(() -> (pager[0] = tools.findViewById(R.id.combine_image_slider_viewpager)) != null
                && pager[0].getChildCount() > 0);
        pager[0].getChildAt(0).performClick();
        Intent next = shadowOf(tools).getNextStartedActivity();
        assertEquals(WebViewShareActivity.class.getName(), next.getComponent().getClassName());
        // Only the http prefix of the url is checked, not a particular page.
        assertTrue(next.getStringExtra("url").startsWith("http"));
    }
}
