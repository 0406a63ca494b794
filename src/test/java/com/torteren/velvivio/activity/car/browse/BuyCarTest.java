/*
 * Exercises the buy flow. The first test covers the pre-buy menu's three actions: dial, open the
 * buy form, and open the sell page. The second covers a full buy request, started from the "my buy
 * requests" list and taken through the city, brand and model pickers to submission. That second
 * test needs a logged-in user and the car brand table filled in ConfigTable before the brand
 * picker can list anything, so it idles the main looper and polls that table first. After posting,
 * the request is looked up both in the list that opened the form and in a freshly built list.
 */
package com.torteren.velvivio.activity.car.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.torteren.car.secondhand.R;
import com.torteren.velvivio.TestSupport;
import com.torteren.velvivio.activity.NiuerApplication;
import com.torteren.velvivio.activity.addcar.SelectBrandActivity;
import com.torteren.velvivio.activity.addcar.SelectCarActivity;
import com.torteren.velvivio.activity.addcar.SelectCityActivity;
import com.torteren.velvivio.activity.tools.WebViewShareActivity;
import com.torteren.velvivio.activity.user.BuyCarListActivity;
import com.torteren.velvivio.component.db.ConfigTable;
import com.torteren.velvivio.views.dialog.SmsDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The one-tap buy menu, and posting a buy request that "my buy requests" lists. */
@RunWith(RobolectricTestRunner.class)
public class BuyCarTest {

    @Test
    public void buyMenuCallsBuysAndSells() {
        TestSupport.launchHome();
        CarPreBuyActivity menu = Robolectric.buildActivity(CarPreBuyActivity.class).setup().get();
        menu.findViewById(R.id.activity_car_pre_buy_call).performClick();
        // The call button starts a dial intent rather than a call, so only its action and tel URI
        // are checked.
        Intent dial = shadowOf(menu).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4008001234", dial.getDataString());
        menu.findViewById(R.id.activity_car_pre_buy_go_txt).performClick();
        assertEquals(CarBuyActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        menu.findViewById(R.id.activity_car_pre_sell_go).performClick();
        Intent sell = shadowOf(menu).getNextStartedActivity();
        assertEquals(WebViewShareActivity.class.getName(), sell.getComponent().getClassName());
        assertTrue(sell.getStringExtra("url").endsWith("/mclc.html"));
    }

    @Test
    public void buyRequestIsPostedAndListed() {
        TestSupport.login("zhangsan", "user1");
        TestSupport.launchHome();
        // Idling 11 seconds of virtual time lets delayed work on the main looper run. The brand
        // table is then polled until it holds at least one brand.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        TestSupport.await(() -> new ConfigTable(NiuerApplication.getInstance()).getCarBrandList().size() > 0);

        BuyCarListActivity list = Robolectric.buildActivity(BuyCarListActivity.class).setup().get();
        list.findViewById(R.id.activity_buy_car_list_add).performClick();
        // The form is built from the intent the list's add button started. The pickers below are
        // opened from this form and return their choices to it.
        CarBuyActivity form = Robolectric.buildActivity(CarBuyActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        form.findViewById(R.id.activity_carbuy_city).performClick();
        // TestSupport.pick takes the picker the form started and runs the lambda on it. The
        // clicked city row's text must come back in the form's city field.
        TestSupport.pick(form, SelectCityActivity.class,
                city -> TestSupport.clickRow((ListView) city.findViewById(R.id.listview_car_brand_alllist), "上海"));
        form.findViewById(R.id.activity_carbuy_brand).performClick();
        TestSupport.pick(form, SelectBrandActivity.class, brand -> {
            TestSupport.clickRow((ListView) brand.findViewById(R.id.listview_car_brand_alllist), "丰田");
            // Picking a brand opens the model picker from the brand screen. The series row and
            // then the trim row are clicked in the same list.
            TestSupport.pick(brand, SelectCarActivity.class, car -> {
                ListView rows = car.findViewById(R.id.activity_select_car_list);
                TestSupport.clickRow(rows, "卡罗拉");
                TestSupport.clickRow(rows, "2019款 1.2T S-CVT 先锋版");
            });
        });
        assertEquals("上海", ((TextView) form.findViewById(R.id.activity_carbuy_city)).getText().toString());
        // The form's brand field joins series and trim with no space, while the list row checked
        // below shows them with one.
        assertEquals("卡罗拉2019款 1.2T S-CVT 先锋版", ((TextView) form.findViewById(R.id.activity_carbuy_brand)).getText().toString());

        ((EditText) form.findViewById(R.id.activity_carbuy_name)).setText("张先生");
        ((EditText) form.findViewById(R.id.activity_carbuy_description)).setText("要白色的");
        form.findViewById(R.id.activity_carbuy_submit2).performClick();
        // The first submit has no budget, so the form refuses it with the budget toast and stays
        // open.
        assertEquals("请输入正确的预算", ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.activity_carbuy_budget)).setText("9.5");
        form.findViewById(R.id.activity_carbuy_submit2).performClick();
        // With a 9.5 budget the submit goes to the server. The form finishing is what the test
        // waits for before checking the success toast and the SMS dialog that follows.
        TestSupport.await(form::isFinishing);
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
        TestSupport.await(() -> ShadowDialog.getLatestDialog() instanceof SmsDialog);
        ListView rows = TestSupport.containerList(list);
        // rowOf gives an index that counts header views, so subtracting them makes 0 mean the new
        // request is the first data row in the list that opened the form.
        assertEquals(0, TestSupport.rowOf(rows, "卡罗拉 2019款 1.2T S-CVT 先锋版") - rows.getHeaderViewsCount());

        // A newly built list loads from the server, so finding the description and the price shown
        // in ten-thousands proves the request was stored.
        BuyCarListActivity again = Robolectric.buildActivity(BuyCarListActivity.class).setup().get();
        ListView fresh = TestSupport.containerList(again);
        TestSupport.await(() -> TestSupport.rowOf(fresh, "要白色的") >= 0);
        assertTrue(TestSupport.rowOf(fresh, "9.5万元") >= 0);
    }
}
