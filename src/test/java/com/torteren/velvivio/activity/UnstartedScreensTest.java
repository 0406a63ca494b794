/*
 * Builds screens that no app code starts directly with Robolectric, handing each the extras,
 * intent params or intent it reads, and checks one visible behaviour per screen through clicks,
 * radio buttons, key events and lifecycle calls. Nothing here waits for the network: every check
 * runs synchronously on what the screen draws right after setup or the action.
 */
package com.torteren.velvivio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.torteren.car.secondhand.R;
import com.torteren.velvivio.activity.car.browse.CarInfoListActivity;
import com.torteren.velvivio.activity.car.browse.CarOfferActivity;
import com.torteren.velvivio.activity.car.browse.CarSearchActivity;
import com.torteren.velvivio.activity.othertools.CarLoanActivity;
import com.torteren.velvivio.activity.tools.WebViewActivity;
import com.torteren.velvivio.web.entity.CarInfo;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/** The registered screens that nothing in the code starts, opened with the extras they read. */
@RunWith(RobolectricTestRunner.class)
public class UnstartedScreensTest {

    @Test
    public void loanCalculatorComputesFromItsExtras() {
        // A price of 10 gives the default down payment of 5万元, half the price; checking first_7
        // gives 7万元, 70% of it.
        CarLoanActivity loan = Robolectric.buildActivity(CarLoanActivity.class, new Intent()
                .putExtra("car_loan_model", "宝马3系 2015款").putExtra("car_loan_sn", "SN1")
                .putExtra("car_loan_price", 10f)).setup().get();
        TextView first = loan.findViewById(R.id.activity_car_loan_first_pay);
        TextView month = loan.findViewById(R.id.activity_car_loan_month_pay);
        assertEquals("5万元", first.getText().toString());
        assertEquals("1682.75元", month.getText().toString());
        ((RadioButton) loan.findViewById(R.id.activity_car_loan_first_7)).setChecked(true);
        ((RadioButton) loan.findViewById(R.id.activity_car_loan_month_1)).setChecked(true);
        // Both figures change right after setChecked with no further click, so checking a button
        // alone recomputes them.
        assertEquals("7万元", first.getText().toString());
        assertEquals("2673.9元", month.getText().toString());
    }

    @Test
    public void offerListAndSearchPanel() {
        CarInfo car = new Gson().fromJson("{\"id\":1,\"pictures\":[{\"link\":\"http://img.app.example/seed/c1.png\"}]}", CarInfo.class);
        // CarOfferActivity takes its car and offer list from the application's intent params
        // rather than intent extras, so both are set before buildActivity; the car JSON holds only
        // an id and one picture link.
        NiuerApplication.getInstance().setIntentParams("car_offer_list_car_info", car);
        NiuerApplication.getInstance().setIntentParams("car_offer_list", new ArrayList<Object>());
        CarOfferActivity offers = Robolectric.buildActivity(CarOfferActivity.class).setup().get();
        offers.findViewById(R.id.activity_car_offer_list).performClick();
        // Clicking the list opens an options dialog, found as the latest alert dialog; its delete
        // button ends in the toast checked below.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialog_offer_opt_delete).performClick();
        assertEquals("此信息已经删除", ShadowToast.getTextOfLatestToast());

        CarSearchActivity search = Robolectric.buildActivity(CarSearchActivity.class).setup().get();
        View panel = search.findViewById(R.id.activity_car_search_tmp);
        // The initial visibility is recorded rather than assumed, so the check only needs the
        // filter button to toggle it.
        int shown = panel.getVisibility();
        search.findViewById(R.id.activity_car_search_filter).performClick();
        assertTrue(shown != panel.getVisibility());
    }

    @Test
    public void webViewFromABrowserLoadsOverHttpAndBackGoesHome() {
        ActivityController<WebViewActivity> shown = Robolectric.buildActivity(WebViewActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("secondhandweb://www.carsite.example/html/buy.html"))).setup();
        WebViewActivity web = shown.get();
        WebView view = web.findViewById(R.id.webview);
        // The custom secondhandweb scheme is swapped for http while host and path stay, as the
        // assertion shows.
        assertEquals("http://www.carsite.example/html/buy.html", shadowOf(view).getLastLoadedUrl());
        // a page reached inside stays when the screen comes back, e.g. from the dialler
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "http://www.carsite.example/html/loan.html");
        // If any callback in this cycle loaded the intent's url again, the next assertion would
        // see buy.html.
        shown.pause().stop().restart().start().resume();
        assertEquals("http://www.carsite.example/html/loan.html", shadowOf(view).getLastLoadedUrl());
        web.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Back starts MainActivity, whose own next start is checked to be the home list, so a
        // browser launch returns to the usual home screen.
        Intent main = shadowOf(web).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        MainActivity home = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        assertEquals(CarInfoListActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
