/*
 * Exercises SettingActivity's entries one by one under Robolectric. Feedback is rejected when
 * empty, then posted, and the server log confirms it. The image cache size is shown in megabytes
 * and then cleared. The about screen shows the version. The rating entry starts nothing until a
 * store resolves in the package manager, and the com.qihoo.appstore component wins once it
 * resolves. The share_wb button records a post in the share service. install fakes installed apps
 * by adding ResolveInfo entries to Robolectric's package manager shadow.
 */
package com.torteren.velvivio.activity.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.EditText;

import com.torteren.car.secondhand.R;
import com.torteren.velvivio.TestSupport;
import com.torteren.velvivio.component.ImageLoaderManager;
import com.umeng.socialize.bean.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Settings: feedback, about, the image cache, rating in a store, sharing the app. */
@RunWith(RobolectricTestRunner.class)
public class SettingTest {

    @Test
    public void feedbackReachesTheServer() {
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        setting.findViewById(R.id.activity_setting_feedback).performClick();
        FeedbackActivity feedback = TestSupport.next(setting, FeedbackActivity.class);
        feedback.findViewById(R.id.activity_feedback_enter).performClick();
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
        // Appending a fresh phone number makes the text unique, so the server-log search matches
        // only this run's submission.
        String words = "列表加载有点慢 " + TestSupport.freshPhone();
        ((EditText) feedback.findViewById(R.id.activity_feedback_content)).setText(words);
        feedback.findViewById(R.id.activity_feedback_enter).performClick();
        TestSupport.await(feedback::isFinishing);
        assertEquals("反馈意见已经成功提交", ShadowToast.getTextOfLatestToast());
        assertTrue(TestSupport.serverLog("sh/feedback").toString().contains(words));
    }

    @Test
    public void aboutCacheRateAndShare() throws Exception {
        TestSupport.config();
        File cached = new File(ImageLoaderManager.getLoader().getDiskCache().getDirectory(), "cached-image");
        try (FileOutputStream out = new FileOutputStream(cached)) {
            // 1536 × 1024 bytes is 1536 KB, which is 1.5 MB, the value the size label should show.
            out.write(new byte[1536 * 1024]);
        }
        // The activity is built after the file is written, so the size it computes at setup
        // includes that file.
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals(1.5, Double.parseDouble(TestSupport.text(setting.getWindow().getDecorView(), R.id.activity_setting_clean_cache_size)), 0.1); // MB, with what earlier tests cached
        setting.findViewById(R.id.activity_setting_clear_cache).performClick();
        assertEquals("缓存已清除", ShadowToast.getTextOfLatestToast());
        // After clearing, the label reads "0" and the written file is gone from the disk cache
        // directory.
        assertEquals("0", TestSupport.text(setting.getWindow().getDecorView(), R.id.activity_setting_clean_cache_size));
        assertFalse(cached.exists());

        setting.findViewById(R.id.activity_setting_about).performClick();
        AboutActivity about = TestSupport.next(setting, AboutActivity.class);
        assertEquals("版本 2.9.0", TestSupport.text(about.getWindow().getDecorView(), R.id.activity_about_version));

        setting.findViewById(R.id.activity_setting_comment).performClick();
        assertNull(shadowOf(setting).getNextStartedActivity()); // no store installed
        Uri market = Uri.parse("market://details?id=com.torteren.car.secondhand");
        // Once the market intent resolves, the same click starts it instead of nothing.
        install(setting, new Intent(Intent.ACTION_VIEW, market), "com.android.vending", "Store");
        setting.findViewById(R.id.activity_setting_comment).performClick();
        assertEquals(market, shadowOf(setting).getNextStartedActivity().getData());
        // An explicit-component intent for com.qihoo.appstore; once it resolves as well, the click
        // starts it rather than the generic market intent, as the assertion below checks.
        Intent qihoo = new Intent(Intent.ACTION_VIEW, market).setComponent(
                new ComponentName("com.qihoo.appstore", "com.qihoo.appstore.activities.SearchDistributionActivity"));
        install(setting, qihoo, "com.qihoo.appstore", "com.qihoo.appstore.activities.SearchDistributionActivity");
        setting.findViewById(R.id.activity_setting_comment).performClick();
        assertEquals("com.qihoo.appstore", shadowOf(setting).getNextStartedActivity().getComponent().getPackageName());

        setting.findViewById(R.id.activity_setting_share).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.share_wb).performClick();
        // Gives the share call 50 ms to record its post before the posted list is read.
        TestSupport.settle(50);
        List<String> posted = UMServiceFactory.getUMSocialService("com.umeng.share", RequestType.SOCIAL).getPosted();
        // Only the last posted entry is checked; it starts with the platform tag followed by the
        // share text.
        assertTrue(posted.get(posted.size() - 1).startsWith("SINA 二手车，买卖更放心"));
    }

    /**
     * Makes the package manager resolve intent to pkg/activity. Entries added here persist for the
     * rest of the test, so the market resolver is still present when the component intent is
     * registered.
     */
    private static void install(SettingActivity setting, Intent intent, String pkg, String activity) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = pkg;
        info.activityInfo.name = activity;
        shadowOf(setting.getPackageManager()).addResolveInfoForIntent(intent, info);
    }
}
