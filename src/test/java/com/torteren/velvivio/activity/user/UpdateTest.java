package com.torteren.velvivio.activity.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.torteren.car.secondhand.R;
import com.torteren.velvivio.TestSupport;
import com.velvivio.utils.DeviceInfo;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Check for an update from the settings, download it; only an APK signed as the app would be installed. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    /** Sets the version code that the stand-in's sh/update offers (in its seed); returns the one it offered before. */
    public static int offerVersion(int code) {
        try {
            Object json = TestSupport.standIn("seed"), version = json.getClass().getMethod("getAsJsonObject", String.class).invoke(json, "version");
            Object old = version.getClass().getMethod("get", String.class).invoke(version, "versionCode");
            version.getClass().getMethod("addProperty", String.class, Number.class).invoke(version, "versionCode", code);
            return (Integer) old.getClass().getMethod("getAsInt").invoke(old);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Waits for the update dialog (the check's progress dialog is an AlertDialog too). */
    public static AlertDialog updateDialog() {
        TestSupport.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "更新提示".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void settingsCheckOffersTheNewerVersionAndTheForeignApkIsNotInstalled() {
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        setting.findViewById(R.id.activity_setting_version).performClick();
        TestSupport.await(() -> "目前版本为最新版本".equals(ShadowToast.getTextOfLatestToast())); // the stand-in offers 1, the app is 30
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing()); // the check's progress dialog closed

        int before = offerVersion(31);
        try {
            setting.findViewById(R.id.activity_setting_version).performClick();
            AlertDialog offer = updateDialog();
            assertEquals("1. 优化车源列表加载速度\n2. 修复已知问题", shadowOf(offer).getMessage().toString());
            offer.getButton(AlertDialog.BUTTON_NEGATIVE).performClick(); // 更新
        } finally {
            offerVersion(before);
        }
        File apk = new File(DeviceInfo.getStorePath(setting), "niuer.apk");
        NotificationManager nm = (NotificationManager) setting.getSystemService(Context.NOTIFICATION_SERVICE);
        TestSupport.await(() -> apk.length() == 152 && shadowOf(nm).getNotification(101) != null
                && shadowOf(shadowOf(nm).getNotification(101)).getProgress() == 100);
        TestSupport.settle(300); // the download thread checks the signers
        Notification last = shadowOf(nm).getNotification(101);
        assertEquals("点击取消", String.valueOf(shadowOf(last).getContentText())); // no "点击安装新版本"
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()); // the installer is not opened
    }
}
