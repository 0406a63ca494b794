/*
 * Checks the services list reached from My page's wait entry. A pending red dot stored in the
 * application's RemindRed shows on both My page and the flagged service row. The ad header and the
 * rows open their web pages. Clicking the flagged row while logged out clears both dots, raises
 * the login dialog, and after login opens the stored URL. The test also downloads a row's file and
 * waits for its size. RemindRed lives on the application singleton, so both setters must run
 * before MyMainPageActivity is built.
 */
package com.torteren.velvivio.activity.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.torteren.car.secondhand.R;
import com.torteren.velvivio.TestSupport;
import com.torteren.velvivio.activity.NiuerApplication;
import com.velvivio.utils.DeviceInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The services list with its ad row, pages opened after login where asked, a file download, the red dot. */
@RunWith(RobolectricTestRunner.class)
public class ServicesListTest {

    /**
     * Builds a fresh view for the adapter position of the row titled title. The null convertView
     * means the visibilities read come from the adapter's current state, not from a recycled
     * on-screen view.
     */
    static View row(ListView rows, String title) {
        return rows.getAdapter().getView(TestSupport.rowOf(rows, title), null, rows);
    }

    @Test
    public void servicesOpenTheirPagesAndClearTheRedDot() {
        String inspect = "http://www.carsite.example/html/service/inspect.html";
        NiuerApplication.getInstance().getRemindRed().setMyPageWait(true); // as closing a special ad on the home list does
        NiuerApplication.getInstance().getRemindRed().setMyPageWaitWapUrl(inspect);
        MyMainPageActivity my = Robolectric.buildActivity(MyMainPageActivity.class).setup().get();
        assertEquals(View.VISIBLE, my.findViewById(R.id.activity_my_main_page_wait_red).getVisibility());
        my.findViewById(R.id.activity_my_main_page_wait).performClick();
        ToolActivity tool = Robolectric.buildActivity(ToolActivity.class, shadowOf(my).getNextStartedActivity()).setup().get();
        ListView rows = TestSupport.containerList(tool);
        // The list fills asynchronously, so the row is looked up only after it appears.
        TestSupport.await(() -> TestSupport.rowOf(rows, "车辆检测") >= 0);
        assertEquals(View.VISIBLE, row(rows, "车辆检测").findViewById(R.id.item_exclusive_icon_red).getVisibility());

        // Adapter position getHeaderViewsCount() is the first item after the headers, here the ad
        // row; with one header it is position 1.
        View ad = rows.getAdapter().getView(rows.getHeaderViewsCount(), null, rows);
        // A down and an up at the same point, 50 ms apart, are delivered as raw touch events so
        // the ad row sees a tap.
        ad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        ad.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 10, 10, 0));
        assertEquals("http://www.carsite.example/html/loan.html", shadowOf(tool).getNextStartedActivity().getStringExtra("url"));
        TestSupport.clickRow(rows, "过户代办");
        assertEquals("http://www.carsite.example/html/service/transfer.html", shadowOf(tool).getNextStartedActivity().getStringExtra("url"));
        // The row's info_list button opens a different page from a click on the row itself.
        row(rows, "过户代办").findViewById(R.id.item_exclusive_info_list).performClick();
        assertEquals("http://www.carsite.example/html/service/transfer_query.html", shadowOf(tool).getNextStartedActivity().getStringExtra("url"));

        TestSupport.clickRow(rows, "车辆检测");
        // While logged out, the flagged row starts nothing; the login dialog read below appears
        // instead.
        assertNull(shadowOf(tool).getNextStartedActivity());
        assertEquals(View.GONE, row(rows, "车辆检测").findViewById(R.id.item_exclusive_icon_red).getVisibility());
        // My page's dot is cleared asynchronously, unlike the row's, which is already gone.
        TestSupport.await(() -> my.findViewById(R.id.activity_my_main_page_wait_red).getVisibility() == View.GONE);
        Dialog login = ShadowDialog.getLatestDialog();
        ((EditText) login.findViewById(R.id.dialog_login_account)).setText("zhangsan");
        ((EditText) login.findViewById(R.id.dialog_login_password)).setText("user1");
        login.findViewById(R.id.dialog_login_enter).performClick();
        // peek leaves the intent in place so the next line can take and check it.
        TestSupport.await(() -> shadowOf(tool).peekNextStartedActivity() != null);
        assertEquals(inspect, shadowOf(tool).getNextStartedActivity().getStringExtra("url"));

        File saved = new File(DeviceInfo.getStorePath(tool), "过户代办.pdf");
        row(rows, "过户代办").findViewById(R.id.item_exclusive_download).performClick();
        assertEquals("开始下载，请查看通知栏消息。", ShadowToast.getTextOfLatestToast());
        // The download is judged complete when the saved file reaches 596 bytes.
        TestSupport.await(() -> saved.length() == 596);
    }
}
