package com.torteren.velvivio.activity.othertools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.torteren.car.secondhand.R;
import com.torteren.velvivio.TestSupport;
import com.torteren.velvivio.activity.NiuerApplication;
import com.torteren.velvivio.activity.car.browse.CarDetailActivity;
import com.torteren.velvivio.activity.car.browse.CarInfoListActivity;
import com.torteren.velvivio.activity.user.MyMainPageActivity;
import com.torteren.velvivio.activity.user.UserPageActivity;
import com.torteren.velvivio.web.entity.CarInfo;
import com.torteren.velvivio.web.entity.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job 45: content opened from outside (links) and from push messages. */
@RunWith(RobolectricTestRunner.class)
public class RedirectActivityTest {

    private static RedirectActivity open(String link) {
        return Robolectric.buildActivity(RedirectActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get();
    }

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
        CarInfo car = (CarInfo) NiuerApplication.getInstance().getIntentParams("car_info", next.getStringExtra("carInfoSuffix"));
        assertEquals(1, car.getId());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void userAndHomeLinksAndAFailureWithReload() {
        Intent next = awaitNext(open("secondhand://userpage/1"));
        assertEquals(UserPageActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, ((UserInfo) NiuerApplication.getInstance().getIntentParams("user_info", "1")).getId());

        next = shadowOf(open("secondhand://homepage/1/宝马")).getNextStartedActivity();
        assertEquals(CarInfoListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("tab", 0));
        assertEquals("宝马", next.getStringExtra("key_word"));

        RedirectActivity missing = open("secondhand://cardetail/99999");
        View reload = missing.findViewById(R.id.activity_redirect_reload);
        TestSupport.await(() -> reload.getVisibility() == View.VISIBLE);
        assertTrue(ShadowToast.getTextOfLatestToast().length() > 0);
        reload.performClick();
        assertEquals(View.GONE, reload.getVisibility());
    }

    @Test
    public void screenOpenedFromPushLogsItOnce() {
        int before = TestSupport.serverLog("sh/stat/push").size();
        Intent push = new Intent().putExtra("xg_push", true).putExtra("xg_push_action", "view_my_car")
                .putExtra("xg_push_title", "审核通过").putExtra("xg_push_content", "您的车源已上架");
        org.robolectric.android.controller.ActivityController<MyMainPageActivity> controller =
                Robolectric.buildActivity(MyMainPageActivity.class, push).setup();
        TestSupport.await(() -> TestSupport.serverLog("sh/stat/push").size() == before + 1);
        controller.pause().resume();
        TestSupport.settle(300);
        assertEquals(before + 1, TestSupport.serverLog("sh/stat/push").size());
        assertTrue(TestSupport.serverLog("sh/stat/push").get(before).contains("审核通过"));
    }
}
