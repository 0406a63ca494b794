/*
 * Exercises entries of the tools screen OtherToolActivity. Each test taps an entry, replays the
 * recorded intent into the target activity with Robolectric, and checks what that screen shows or
 * starts next. Values that come from the server are waited for by polling a TextView until it is
 * no longer empty. The contract test follows notification 102 from the start of a download to the
 * saved file, then to its tap and the dialog that allows a new download. pickCity drives
 * CitySelectActivity through TestSupport.pick to fill a city field of the fee screen.
 */
package com.torteren.velvivio.activity.othertools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.torteren.car.secondhand.R;
import com.torteren.velvivio.TestSupport;
import com.torteren.velvivio.activity.car.browse.HotspotActivity;
import com.torteren.velvivio.update.DownloadPdfNotificationActivity;
import com.torteren.velvivio.views.widget.sectionSelector.CitySelector2View;
import com.velvivio.utils.DeviceInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The tools tab: emission standard, transport fee, the sales contract, guides and hot news. */
@RunWith(RobolectricTestRunner.class)
public class ToolsTabTest {

    /**
     * Reads a TextView's current text by id; an empty string means the value has not arrived yet,
     * which the waits below rely on.
     */
    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void emissionStandardOfACity() {
        // Of these tests, only this one launches the home screen before building the tools screen.
        TestSupport.launchHome();
        OtherToolActivity tools = Robolectric.buildActivity(OtherToolActivity.class).setup().get();
        tools.findViewById(R.id.activity_other_tool_emission).performClick();
        EmissionCitySelectActivity cities = Robolectric.buildActivity(EmissionCitySelectActivity.class,
                shadowOf(tools).getNextStartedActivity()).setup().get();
        // Picking a city starts the detail screen for it. The wait is on the name field, which
        // stays empty until the reply is applied.
        TestSupport.clickText(cities.findViewById(R.id.activity_emission_city_select_list), "上海");
        EmissionDetailActivity detail = Robolectric.buildActivity(EmissionDetailActivity.class,
                shadowOf(cities).getNextStartedActivity()).setup().get();
        TestSupport.await(() -> !text(detail, R.id.activity_emission_detail_name).isEmpty());
        assertEquals("上海", text(detail, R.id.activity_emission_detail_title));
        assertEquals("国六", text(detail, R.id.activity_emission_detail_name));
        assertEquals("上海外迁入车辆须达到国六排放标准。", text(detail, R.id.activity_emission_detail_remark));
    }

    @Test
    public void transportFeeBetweenTwoCities() {
        OtherToolActivity tools = Robolectric.buildActivity(OtherToolActivity.class).setup().get();
        tools.findViewById(R.id.activity_other_tool_trans_fee).performClick();
        TransportFeeActivity fee = Robolectric.buildActivity(TransportFeeActivity.class,
                shadowOf(tools).getNextStartedActivity()).setup().get();
        // With no start city, the query is refused with a toast.
        fee.findViewById(R.id.activity_transport_fee_query_btn).performClick();
        assertEquals("请选择起运城市", ShadowToast.getTextOfLatestToast());
        pickCity(fee, R.id.activity_transport_fee_start, "北京");
        pickCity(fee, R.id.activity_transport_fee_end, "上海");
        fee.findViewById(R.id.activity_transport_fee_query_btn).performClick();
        TestSupport.await(() -> !text(fee, R.id.activity_transport_fee_result2).isEmpty());
        assertEquals("北京", text(fee, R.id.activity_transport_fee_start));
        assertEquals("2200元", text(fee, R.id.activity_transport_fee_result2));

        // With the same city at both ends, result1 begins with the "暂无" text and the price field
        // result2 is hidden.
        pickCity(fee, R.id.activity_transport_fee_end, "北京");
        fee.findViewById(R.id.activity_transport_fee_query_btn).performClick();
        TestSupport.await(() -> text(fee, R.id.activity_transport_fee_result1).startsWith("暂无"));
        assertEquals(View.GONE, fee.findViewById(R.id.activity_transport_fee_result2).getVisibility());
    }

    @Test
    public void contractPageAndDownloadWithItsCancel() {
        OtherToolActivity tools = Robolectric.buildActivity(OtherToolActivity.class).setup().get();
        tools.findViewById(R.id.activity_other_tool_he_tong).performClick();
        assertEquals("http://www.cars-app.example/html/second_hand_contract.html", shadowOf(tools).getNextStartedActivity().getStringExtra("url"));

        // The file name under the app's store path, which also becomes the notification's text
        // once the download finishes.
        File saved = new File(DeviceInfo.getStorePath(tools), "二手车交易合同范本.docx");
        tools.findViewById(R.id.activity_other_tool_he_tong_download).performClick();
        assertEquals("开始下载，请查看通知栏消息。", ShadowToast.getTextOfLatestToast());
        NotificationManager nm = (NotificationManager) tools.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification 102 is the download, and the wait ends when its text equals the saved path,
        // after the file is written.
        TestSupport.await(() -> shadowOf(nm).getNotification(102) != null
                && saved.getPath().equals(shadowOf(nm).getNotification(102).extras.getString(Notification.EXTRA_TEXT)));
        // 353 bytes is the expected size of the saved contract, so a file cut short fails here.
        assertEquals(353, saved.length());
        // With the file in place, a second tap does not start a new download but shows the
        // completion toast.
        tools.findViewById(R.id.activity_other_tool_he_tong_download).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("合同下载完成"));

        // The notification's content intent is unwrapped to the intent it would start and replayed
        // into DownloadPdfNotificationActivity.
        Intent tap = shadowOf(shadowOf(nm).getNotification(102).contentIntent).getSavedIntent();
        Robolectric.buildActivity(DownloadPdfNotificationActivity.class, tap).setup();
        // After the dialog is confirmed and things settle, the next tap gives the start toast
        // again instead of the completion toast.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.settle(100);
        tools.findViewById(R.id.activity_other_tool_he_tong_download).performClick();
        assertEquals("开始下载，请查看通知栏消息。", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void guidesAndHotNewsOpenTheirPages() {
        OtherToolActivity tools = Robolectric.buildActivity(OtherToolActivity.class).setup().get();
        tools.findViewById(R.id.activity_other_tool_business_experience).performClick();
        BusinessExperienceActivity guides = Robolectric.buildActivity(BusinessExperienceActivity.class,
                shadowOf(tools).getNextStartedActivity()).setup().get();
        guides.findViewById(R.id.activity_business_experience_transfer_money).performClick();
        assertEquals("http://m.carsite.example/html/trade_fee.html", shadowOf(guides).getNextStartedActivity().getStringExtra("url"));

        tools.findViewById(R.id.activity_other_tool_hot_news).performClick();
        HotspotActivity news = Robolectric.buildActivity(HotspotActivity.class, shadowOf(tools).getNextStartedActivity()).setup().get();
        ListView rows = TestSupport.containerList(news);
        TestSupport.await(() -> TestSupport.rowOf(rows, "买二手车如何查看维修保养记录") >= 0);
        // The expected first article sits right after the list's header views, so its row index
        // equals the header count.
        assertEquals(rows.getHeaderViewsCount(), TestSupport.rowOf(rows, "买二手车如何查看维修保养记录"));
        TestSupport.clickRow(rows, "新能源二手车保值率调查");
        // Tapping a news row starts a page whose url extra is the article's link.
        assertEquals("http://www.carsite.example/news/3", shadowOf(news).getNextStartedActivity().getStringExtra("url"));
    }

    @Test
    public void backAsksBeforeLeavingTheTab() {
        OtherToolActivity tools = Robolectric.buildActivity(OtherToolActivity.class).setup().get();
        // Both the down and the up event are sent, as a real key press would send them.
        tools.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        tools.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals("确认退出吗？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Even after the exit is confirmed, this activity is not finishing.
        assertFalse(tools.isFinishing());
    }

    /** Taps a city field of the fee screen and picks the city on CitySelectActivity once its list has loaded. */
    static void pickCity(TransportFeeActivity fee, int field, String city) {
        fee.findViewById(field).performClick();
        // Inside the city picker the list loads asynchronously, so the row is waited for before it
        // is clicked.
        TestSupport.pick(fee, CitySelectActivity.class, c -> {
            ListView rows = ((CitySelector2View) c.findViewById(R.id.activity_city_select_list)).getSortListView();
            TestSupport.await(() -> TestSupport.rowOf(rows, city) >= 0);
            TestSupport.clickRow(rows, city);
        });
    }
}
