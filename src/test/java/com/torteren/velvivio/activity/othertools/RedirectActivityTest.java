package com.torteren.velvivio.activity.othertools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;

import com.torteren.car.secondhand.R;
import com.torteren.velvivio.TestSupport;
import com.torteren.velvivio.activity.NiuerApplication;
import com.torteren.velvivio.activity.car.browse.CarDetailActivity;
import com.torteren.velvivio.activity.car.browse.CarInfoListActivity;
import com.torteren.velvivio.activity.car.essence.CarEssenceDetailActivity;
import com.torteren.velvivio.activity.user.MyCarInfoListActivity;
import com.torteren.velvivio.activity.user.UserPageActivity;
import com.torteren.velvivio.web.entity.CarInfo;
import com.torteren.velvivio.web.entity.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Content opened from outside (links) and from push messages. */
@RunWith(RobolectricTestRunner.class)
public class RedirectActivityTest {

    /**
     * Builds the activity with a VIEW intent whose data is the parsed link and runs setup, so
     * create, start and resume have all run before the test inspects it.
     */
    private static RedirectActivity open(String link) {
        return Robolectric.buildActivity(RedirectActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get();
    }

    /**
     * A one-element array lets the lambda keep the intent it polled. getNextStartedActivity
     * removes the intent it returns, so the value seen when the condition first holds must be
     * stored, not fetched again.
     */
    private static Intent awaitNext(RedirectActivity activity) {
        final Intent[] next = new Intent[1];
        TestSupport.await(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    @Test
    public void carLinkOpensTheCarFromTheServer() {
        RedirectActivity activity = open("secondhand://cardetail/1");
        Intent next = awaitNext(activity);
        assertEquals(CarDetailActivity.class.getName(), next.getComponent().getClassName());
        // The intent carries only a suffix, and the car object itself is looked up in the
        // application under the key car_info plus that suffix.
        CarInfo car = (CarInfo) NiuerApplication.getInstance().getIntentParams("car_info", next.getStringExtra("carInfoSuffix"));
        assertEquals(1, car.getId());
        // After handing off, the redirect screen closes itself.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void userAndHomeLinksAndAFailureWithReload() {
        Intent next = awaitNext(open("secondhand://userpage/1"));
        assertEquals(UserPageActivity.class.getName(), next.getComponent().getClassName());
        // Here the suffix is the literal "1", the user id taken from the link.
        assertEquals(1, ((UserInfo) NiuerApplication.getInstance().getIntentParams("user_info", "1")).getId());

        // The home link is read without waiting, so this route starts its screen straight from the
        // link: the segment 1 becomes the tab extra and the last segment becomes the key_word
        // extra.
        next = shadowOf(open("secondhand://homepage/1/宝马")).getNextStartedActivity();
        assertEquals(CarInfoListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("tab", 0));
        assertEquals("宝马", next.getStringExtra("key_word"));

        // Car id 99999 makes the server lookup fail, so the screen shows a toast and the reload
        // button instead of moving on.
        RedirectActivity missing = open("secondhand://cardetail/99999");
        View reload = missing.findViewById(R.id.activity_redirect_reload);
        TestSupport.await(() -> reload.getVisibility() == View.VISIBLE);
        assertTrue(ShadowToast.getTextOfLatestToast().length() > 0);
        reload.performClick();
        // Tapping reload hides the button again at once, before any reply to the retry arrives.
        assertEquals(View.GONE, reload.getVisibility());
    }

    @Test
    public void pushTargetsOpenFromTheirExtrasAndLogThePushOnce() {
        // Baseline count, since the log may already hold entries from earlier tests.
        int before = TestSupport.serverLog("sh/stat/push").size();
        TestSupport.config(); // the rows name cities from the config, which the home list loads first
        TestSupport.login("sunshine", "dealer1");
        // REVIEW selects the review tab, the xg_push extras mark the start as a push, and the
        // title is the text the logged entry must contain.
        Intent push = new Intent().putExtra("REVIEW", true).putExtra("xg_push", true)
                .putExtra("xg_push_action", "view_my_car").putExtra("xg_push_title", "审核通过");
        ActivityController<MyCarInfoListActivity> mine = Robolectric.buildActivity(MyCarInfoListActivity.class, push).setup();
        assertTrue(((RadioButton) mine.get().findViewById(R.id.activity_my_carinfo_review)).isChecked());
        TestSupport.await(() -> TestSupport.serverLog("sh/stat/push").size() == before + 1);
        // Pausing and resuming must not log the push a second time, and settle gives any extra
        // request time to arrive before the count is checked again.
        mine.pause().resume();
        TestSupport.settle(300);
        assertEquals(before + 1, TestSupport.serverLog("sh/stat/push").size());
        assertTrue(TestSupport.serverLog("sh/stat/push").get(before).contains("审核通过"));

        // isFromPushMsg with articleId 1 opens the article directly, and the test only checks that
        // its list comes to hold the expected row.
        CarEssenceDetailActivity article = Robolectric.buildActivity(CarEssenceDetailActivity.class,
                new Intent().putExtra("isFromPushMsg", true).putExtra("articleId", 1)).setup().get();
        ListView list = TestSupport.containerList(article);
        TestSupport.await(() -> TestSupport.rowOf(list, "十万元内省心家轿推荐") >= 0);
    }
}
