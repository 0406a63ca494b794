package com.torteren.velvivio;

import com.nineoldandroids.animation.ValueAnimator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.torteren.velvivio.component.ImageLoaderManager;
import com.torteren.velvivio.component.db.DBase;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.util.ReflectionHelpers;

/**
 * Starts each test's app as a new process would (registered in META-INF/services). Robolectric keeps static state
 * between tests: the database helper an earlier test left open (the app would read that test's data), the image
 * loader set up with an earlier test's cache directory, and the nineoldandroids running-animation lists, whose next
 * frame was a message in the earlier test's looper queue, which Robolectric empties — left there, the library never
 * schedules a frame again and no later pull-to-refresh list loads.
 */
public class FreshProcess implements TestEnvironmentLifecyclePlugin {
    @Override
    public void onSetupApplicationState() {
        ReflectionHelpers.setStaticField(DBase.class, "dbase", null);
        ReflectionHelpers.setStaticField(DBase.class, "db", null);
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().destroy();
        }
        ReflectionHelpers.setStaticField(ImageLoaderManager.class, "instance", null);
        ValueAnimator.clearAllAnimations();
    }
}
