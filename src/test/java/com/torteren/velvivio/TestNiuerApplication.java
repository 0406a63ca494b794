package com.torteren.velvivio;

import com.nineoldandroids.animation.ValueAnimator;
import com.torteren.velvivio.activity.NiuerApplication;

/**
 * The app as the tests run it (robolectric.properties): NiuerApplication, after dropping the nineoldandroids animations
 * that an earlier test left running. Their next frame was a message in that test's looper queue, which Robolectric
 * empties; left in the library's static list, they stop it from ever scheduling a frame again, so that no later
 * pull-to-refresh list would load.
 */
public class TestNiuerApplication extends NiuerApplication {
    @Override
    public void onCreate() {
        ValueAnimator.clearAllAnimations();
        super.onCreate();
    }
}
