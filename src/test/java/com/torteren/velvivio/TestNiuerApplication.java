package com.torteren.velvivio;

import com.nineoldandroids.animation.ValueAnimator;
import com.torteren.velvivio.activity.NiuerApplication;
import com.torteren.velvivio.component.db.DBase;

import org.robolectric.util.ReflectionHelpers;

/**
 * The app as the tests run it (robolectric.properties): NiuerApplication, started as in a new process. It drops the
 * database helper an earlier test left open, so that the app opens its own database, and the nineoldandroids animations
 * an earlier test left running: their next frame was a message in that test's looper queue, which Robolectric empties;
 * left in the library's static list, they stop it from ever scheduling a frame again, so no later pull-to-refresh
 * list would load.
 */
public class TestNiuerApplication extends NiuerApplication {
    @Override
    public void onCreate() {
        ReflectionHelpers.setStaticField(DBase.class, "dbase", null);
        ReflectionHelpers.setStaticField(DBase.class, "db", null);
        ValueAnimator.clearAllAnimations();
        super.onCreate();
    }
}
