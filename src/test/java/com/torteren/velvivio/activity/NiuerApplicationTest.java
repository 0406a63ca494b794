/*
 * Checks that a login made through NiuerApplication is seen by a new application instance built
 * over the same base context, and that logout clears it both at once and after another restart.
 */
package com.torteren.velvivio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.torteren.velvivio.web.entity.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** The session as the screens read it: kept across a restart of the app, cleared by logout. */
@RunWith(RobolectricTestRunner.class)
public class NiuerApplicationTest {

    /**
     * attachBaseContext is protected, so reflection calls it; passing the old base context lets
     * the new instance's onCreate read what the first one stored.
     */
    private static NiuerApplication restart(NiuerApplication old) {
        NiuerApplication app = new NiuerApplication();
        ReflectionHelpers.callInstanceMethod(app, "attachBaseContext",
                ReflectionHelpers.ClassParameter.from(Context.class, old.getBaseContext()));
        app.onCreate();
        return app;
    }

    @Test
    public void sessionSurvivesRestartUntilLogout() {
        NiuerApplication app = NiuerApplication.getInstance();
        assertFalse(app.isLogin());
        UserInfo user = new UserInfo();
        user.setId(5);
        app.login("t-5", user);

        app = restart(app);
        assertTrue(app.isLogin());
        assertEquals("t-5", app.getUserToken());
        assertEquals(5, app.getUserInfo().getId());

        app.logout();
        // After logout getUserInfo still returns an object, whose id is 0, both now and after the
        // restart.
        assertEquals(0, app.getUserInfo().getId());
        app = restart(app);
        assertFalse(app.isLogin());
        assertEquals(0, app.getUserInfo().getId());
    }
}
