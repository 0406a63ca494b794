/*
 * A minimal Android instrumentation test case that sets up the plain Application class.
 */
package com.torteren.velvivio.activity;

import android.app.Application;
import android.test.ApplicationTestCase;

public class ApplicationTest extends ApplicationTestCase<Application> {
    public ApplicationTest() {
        super(Application.class);
    }
}
