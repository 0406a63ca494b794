/*
 * Drives the launch screen through three paths: a first start that goes to the guide and from
 * there to the car list, a later start that waits for the server's start ad and then opens the
 * list, and a start with a stored session that the server rechecks. laterStart writes the current
 * version code under the key that marks the guide as seen, so every ad-path case calls it before
 * building the activity. Time is advanced with TestSupport.settle and conditions are polled with
 * TestSupport.await, so the assertions depend on the order of those calls.
 */
package com.torteren.velvivio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.torteren.car.secondhand.R;
import com.torteren.velvivio.TestSupport;
import com.torteren.velvivio.activity.car.browse.CarInfoListActivity;
import com.torteren.velvivio.activity.tools.WebViewShareActivity;
import com.torteren.velvivio.web.entity.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Launch, the first-run guide, the start ad, the stored session's check. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeTest {

    @Test
    public void firstStartShowsTheGuideWhichLeadsToTheList() {
        // setup() runs create, start and resume. With no version stored, the welcome screen has
        // already started the guide and is finishing by the time setup returns, so both can be
        // checked at once.
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        Intent guide = shadowOf(welcome).getNextStartedActivity();
        assertEquals(FirstGuideActivity.class.getName(), guide.getComponent().getClassName());
        assertTrue(welcome.isFinishing());

        // The guide is built from the exact intent the welcome screen sent, so any extras it
        // carries reach the guide as in a real launch.
        FirstGuideActivity page = Robolectric.buildActivity(FirstGuideActivity.class, guide).setup().get();
        page.findViewById(R.id.activity_first_guide_start).performClick();
        assertEquals(CarInfoListActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());

        // the guide shows once per version: the next start stays on the welcome screen
        assertNull(shadowOf(Robolectric.buildActivity(WelcomeActivity.class).setup().get()).getNextStartedActivity());
    }

    @Test
    public void laterStartShowsTheServersAdThenTheList() {
        final WelcomeActivity welcome = laterStart();
        // adImg is polled until it is set, which gates every timing check below. The next line
        // then reads the ad image address from the preferences.
        TestSupport.await(() -> welcome.adImg != null);
        assertEquals("http://img.app.example/seed/ad.png", welcome.getPu().getStartAdImg());
        // After 1500 ms the ad is visible and nothing has started. A further 2500 ms, about 4000
        // ms in all, brings the timed jump to the list and shows the skip button.
        TestSupport.settle(1500);
        assertEquals(View.VISIBLE, welcome.findViewById(R.id.activity_welcome_ad).getVisibility());
        assertNull(shadowOf(welcome).getNextStartedActivity());
        TestSupport.settle(2500);
        assertEquals(CarInfoListActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
        assertEquals(View.VISIBLE, welcome.findViewById(R.id.activity_welcome_ad_jmp).getVisibility());

        // the skip button opens the list at once, and only once
        final WelcomeActivity skipped = laterStart();
        TestSupport.await(() -> skipped.adImg != null);
        TestSupport.settle(1500);
        // Skip is clicked at 1500 ms and starts the list at once. The extra 2500 ms afterwards
        // must start nothing, so the timed jump does not open a second list.
        skipped.findViewById(R.id.activity_welcome_ad_jmp).performClick();
        assertEquals(CarInfoListActivity.class.getName(), shadowOf(skipped).getNextStartedActivity().getComponent().getClassName());
        TestSupport.settle(2500);
        assertNull(shadowOf(skipped).getNextStartedActivity());

        // a tap on the ad opens its page; the welcome screen then only closes
        final WelcomeActivity again = laterStart();
        TestSupport.await(() -> again.adImg != null);
        again.findViewById(R.id.activity_welcome_ad).performClick();
        // The started page carries the ad's link under "url" and the fromWelcome flag. The 4000 ms
        // wait then proves no list is started and the welcome screen is finishing.
        Intent page = shadowOf(again).getNextStartedActivity();
        assertEquals(WebViewShareActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://www.carsite.example/html/buy.html", page.getStringExtra("url"));
        assertTrue(page.getBooleanExtra("fromWelcome", false));
        TestSupport.settle(4000);
        assertNull(shadowOf(again).getNextStartedActivity());
        assertTrue(again.isFinishing());
    }

    @Test
    public void storedSessionIsRecheckedAndABadTokenLogsOut() {
        final NiuerApplication app = NiuerApplication.getInstance();
        // login stores a session for a seed user. Renaming the returned object makes the local
        // copy differ from what the server holds.
        UserInfo user = TestSupport.login("zhangsan", "user1");
        user.setName("renamed elsewhere");
        laterStart();
        // This is a check on object identity: the wait ends once the application holds a different
        // UserInfo object, and that object must carry the server's name.
        TestSupport.await(() -> app.getUserInfo() != user);
        assertTrue(app.isLogin());
        assertEquals("zhangsan", app.getUserInfo().getName());

        // An unknown token is stored with the same user, so the recheck on the next start must log
        // out, which leaves a user whose id is 0.
        app.login("no-such-token", app.getUserInfo());
        laterStart();
        TestSupport.await(() -> !app.isLogin());
        assertEquals(0, app.getUserInfo().getId());
    }

    /** A start after the guide has been seen for this version. */
    private static WelcomeActivity laterStart() {
        NiuerApplication app = NiuerApplication.getInstance();
        // Storing the version code under this key makes the following start skip the guide. The
        // key's spelling stands as written.
        app.getPu().putInt("KEY_VERSION_CODE_FOR_WELECOME", app.getVersionCode());
        return Robolectric.buildActivity(WelcomeActivity.class).setup().get();
    }
}
