/*
 * Follows a recommended app from the settings screen to its installer. The settings row starts
 * AppAdsActivity, whose list fills asynchronously. Tapping a row's download icon writes the
 * package under the device store path. The test then waits for the finished-download notification
 * and for the install intent, which is started on the application rather than the activity and so
 * is read from the application's shadow.
 */
package com.torteren.velvivio.activity.user;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import com.torteren.car.secondhand.R;
import com.torteren.velvivio.TestSupport;
import com.velvivio.utils.DeviceInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** Recommended apps, one downloaded through DownloadFileManager with its notification and the installer. */
@RunWith(RobolectricTestRunner.class)
public class AppAdsTest {

    @Test
    public void recommendedAppDownloadsAndOffersInstall() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.activity_setting_favorite_app).performClick();
        // The intent queued by the settings click is passed to the new activity's builder, so the
        // list screen starts as the app itself would start it.
        AppAdsActivity apps = Robolectric.buildActivity(AppAdsActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        ListView rows = apps.findViewById(R.id.activity_app_ads_list);
        // Waiting for one known row shows that the list has loaded before another row is looked up
        // by its title.
        TestSupport.await(() -> TestSupport.rowOf(rows, "车险比价") >= 0);
        // The row view is built through the adapter instead of being taken from the ListView,
        // which need not have laid that row out.
        rows.getAdapter().getView(TestSupport.rowOf(rows, "违章查询"), null, rows).findViewById(R.id.item_app_ads_icon_download).performClick();

        File apk = new File(DeviceInfo.getStorePath(apps), "违章查询.apk");
        NotificationManager nm = (NotificationManager) apps.getSystemService(Context.NOTIFICATION_SERVICE);
        TestSupport.await(() -> !shadowOf(nm).getAllNotifications().isEmpty()
                && "下载完成！点击安装".equals(shadowOf(nm).getAllNotifications().get(0).extras.getString(Notification.EXTRA_TEXT)));
        assertEquals("违章查询", shadowOf(nm).getAllNotifications().get(0).extras.getString(Notification.EXTRA_TITLE));
        // The expected length is the exact byte count of the downloaded test package.
        assertEquals(152, apk.length());
        // The install intent can arrive after the notification, so it is awaited with peek before
        // being consumed.
        TestSupport.await(() -> shadowOf(apps.getApplication()).peekNextStartedActivity() != null);
        Intent install = shadowOf(apps.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("file://" + apk.getPath(), install.getDataString());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }
}
