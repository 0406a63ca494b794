package android.test;

import android.app.Application;

/** Stand-in for the Android test library's ApplicationTestCase, which android-all 15 no longer holds. */
public abstract class ApplicationTestCase<T extends Application> {
    public ApplicationTestCase(Class<T> applicationClass) {
    }
}
