/*
 * Fills UserIntoBizActivity's dealer application from My page, first checking the directions text
 * and the required-field toasts. It picks 杭州 in SelectCityActivity and hands that screen's result
 * back to the form through receiveResult. It then submits and finds the application in the
 * server's sh/cooperation/put log.
 */
package com.torteren.velvivio.activity.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.torteren.car.secondhand.R;
import com.torteren.velvivio.TestSupport;
import com.torteren.velvivio.activity.addcar.SelectCityActivity;
import com.torteren.velvivio.views.widget.sectionSelector.SortModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Apply to join as a dealer with company, contact, phone and a city picked from the city list. */
@RunWith(RobolectricTestRunner.class)
public class UserIntoBizTest {

    /**
     * Types text into the EditText with the given id on activity a.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    @Test
    public void applicationWithPickedCityReachesTheServer() {
        TestSupport.config();
        MyMainPageActivity page = Robolectric.buildActivity(MyMainPageActivity.class).setup().get();
        page.findViewById(R.id.activity_my_main_page_into_biz).performClick();
        UserIntoBizActivity into = TestSupport.next(page, UserIntoBizActivity.class);
        assertEquals("提交后我们的工作人员会在3个工作日内与您电话联系，请保持手机畅通。",
                TestSupport.text(into.getWindow().getDecorView(), R.id.activity_into_biz_directions));
        View submit = into.findViewById(R.id.activity_into_biz_submit);
        // With every field empty, the company name is the first one reported missing.
        submit.performClick();
        assertEquals("请填写公司名称", ShadowToast.getTextOfLatestToast());
        // The fresh phone suffix makes the company name unique, so the log search below finds this
        // run's application.
        String company = "顺达车行" + TestSupport.freshPhone();
        type(into, R.id.activity_into_biz_company, company);
        type(into, R.id.activity_into_biz_name, "王经理");
        type(into, R.id.activity_into_biz_phone, "13912345678");
        // With company, contact and phone filled, the city is the remaining missing field.
        submit.performClick();
        assertEquals("请填写城市", ShadowToast.getTextOfLatestToast());

        into.findViewById(R.id.activity_into_biz_city).performClick();
        Intent pick = shadowOf(into).getNextStartedActivity();
        SelectCityActivity select = Robolectric.buildActivity(SelectCityActivity.class, pick).setup().get();
        ListView cities = (ListView) select.findViewById(R.id.listview_car_brand_alllist);
        // Scans adapter positions from 0 until the item's name is 杭州.
        int hangzhou = 0;
        while (!"杭州".equals(((SortModel) cities.getAdapter().getItem(hangzhou)).getName())) hangzhou++;
        // Clicks the item by position and id without a view; the picker then sets its result and
        // finishes.
        cities.performItemClick(null, hangzhou, hangzhou);
        assertTrue(select.isFinishing());
        // Delivers the picker's result code and intent to the form as the answer to the request
        // started for pick.
        shadowOf(into).receiveResult(pick, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        assertEquals("杭州", TestSupport.text(into.getWindow().getDecorView(), R.id.activity_into_biz_city));

        submit.performClick();
        TestSupport.await(into::isFinishing);
        assertEquals("您的商家入驻申请已经提交，请耐心等待客服人员联系您", ShadowToast.getTextOfLatestToast());
        String stored = "";
        // Keeps the last logged request that contains this run's company name.
        for (String log : TestSupport.serverLog("sh/cooperation/put")) if (log.contains(company)) stored = log;
        // The request carries the city as the string "5" while the screen shows its name; the
        // logged entry is the failure message, so a mismatch prints it.
        assertTrue(stored, stored.contains("\"city\":\"5\"") && stored.contains("王经理"));
    }
}
