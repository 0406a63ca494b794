package com.torteren.velvivio;

import com.nineoldandroids.animation.ValueAnimator;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/**
 * Empties NineOldAndroids' running-animation lists before each test (registered in META-INF/services). They live
 * in static per-thread lists, while Robolectric empties the main looper between tests: an animation a test leaves
 * running would keep the library from ever scheduling a frame again, and every later pull-to-refresh list would wait.
 */
public class AnimationReset implements TestEnvironmentLifecyclePlugin {
    @Override
    public void onSetupApplicationState() {
        ValueAnimator.clearAllAnimations();
    }
}
