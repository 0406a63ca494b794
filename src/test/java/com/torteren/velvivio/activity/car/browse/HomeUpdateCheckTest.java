/*
 * Checks the home list's own update offer through UpdateTest.offerVersion, which sets the version
 * the check will find and returns the previous one for the finally to restore. The first start
 * shows the offer with its release notes; after cancelling, a second start must show no dialog,
 * since the check date is kept.
 */
package com.torteren.velvivio.activity.car.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import com.torteren.velvivio.TestSupport;
import com.torteren.velvivio.activity.user.UpdateTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The home list's own update check offers a newer version, and checks again only days later. */
@RunWith(RobolectricTestRunner.class)
public class HomeUpdateCheckTest {

    @Test
    public void homeOffersTheNewerVersionAndRemembersTheCheck() {
        int before = UpdateTest.offerVersion(31);
        try {
            Robolectric.buildActivity(CarInfoListActivity.class).setup();
            AlertDialog offer = UpdateTest.updateDialog();
            assertEquals("1. 优化车源列表加载速度\n2. 修复已知问题", shadowOf(offer).getMessage().toString());
            offer.getButton(AlertDialog.BUTTON_NEGATIVE).performClick(); // 取消

            // Clears the recorded dialogs so any dialog from the second start would be the latest
            // one.
            ShadowAlertDialog.reset();
            Robolectric.buildActivity(CarInfoListActivity.class).setup();
            // Leaves a full second for a second check to show up if it ran.
            TestSupport.settle(1000);
            assertNull(ShadowAlertDialog.getLatestAlertDialog()); // checked today: no second check
        } finally {
            UpdateTest.offerVersion(before);
        }
    }
}
