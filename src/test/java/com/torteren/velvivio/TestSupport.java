package com.torteren.velvivio;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.torteren.velvivio.activity.NiuerApplication;
import com.torteren.velvivio.web.entity.UserInfo;
import com.torteren.velvivio.web.interfaces.HttpListener;
import com.torteren.velvivio.web.interfaces.LoginInterface;

import java.util.concurrent.Callable;

/** What the job tests share: waiting for the stand-in's answers, a login, the code "sent by SMS". */
public final class TestSupport {

    /** Runs the main looper (its clock going with the time waited) until the condition holds, so that network answers and animations reach the app (10 s at most). */
    public static void await(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (!condition.call()) {
                assertTrue("timed out waiting", System.currentTimeMillis() < end);
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Lets pending answers arrive for a while when there is nothing particular to wait for. */
    public static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
        }
    }

    /** Logs in (also as another user) through the app's LoginInterface and stores the session as LoginDialog does. */
    public static UserInfo login(String account, String password) {
        final NiuerApplication app = NiuerApplication.getInstance();
        final boolean[] done = {false};
        new LoginInterface(new HttpListener() {
            @Override
            public void loginSuccess(UserInfo userInfo, String token) {
                app.login(token, userInfo);
                done[0] = true;
            }
        }, app).accLogin(account, password);
        await(() -> done[0]);
        return app.getUserInfo();
    }

    /** Starts the app's home list as a launch does and waits for the config it loads (cities, parts, ...). */
    public static void launchHome() {
        org.robolectric.Robolectric.buildActivity(com.torteren.velvivio.activity.car.browse.CarInfoListActivity.class).setup();
        await(() -> NiuerApplication.getInstance().getConfigObj().getParts() != null);
    }

    /**
     * Opens the screen the caller has just started for a result, lets choose() work it, then hands its result back
     * to the caller and closes it (as a finished screen is destroyed).
     */
    public static <T extends android.app.Activity> void pick(android.app.Activity caller, Class<T> screen,
                                                             java.util.function.Consumer<T> choose) {
        android.content.Intent request = shadowOf(caller).getNextStartedActivityForResult().intent;
        org.robolectric.android.controller.ActivityController<T> c = org.robolectric.Robolectric.buildActivity(screen, request).setup();
        choose.accept(c.get());
        assertTrue(c.get().isFinishing());
        shadowOf(caller).receiveResult(request, shadowOf(c.get()).getResultCode(), shadowOf(c.get()).getResultIntent());
        c.destroy();
    }

    /** The position of the first row of the list (headers included) whose views show the text; -1 when none does. */
    public static int rowOf(android.widget.ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (shows(list.getAdapter().getView(i, null, list), text)) return i;
        }
        return -1;
    }

    /** Taps the first row showing the text, as the list's item listener or the row's own listener takes it. */
    public static android.view.View clickRow(android.widget.ListView list, String text) {
        int i = rowOf(list, text);
        assertTrue("no row shows " + text, i >= 0);
        android.view.View row = list.getAdapter().getView(i, null, list);
        if (row.hasOnClickListeners()) row.performClick();
        else list.performItemClick(row, i, list.getAdapter().getItemId(i));
        return row;
    }

    private static boolean shows(android.view.View v, String text) {
        if (v instanceof android.widget.TextView && text.equals(((android.widget.TextView) v).getText().toString())) return true;
        if (v instanceof android.view.ViewGroup) {
            for (int k = 0; k < ((android.view.ViewGroup) v).getChildCount(); k++) {
                if (shows(((android.view.ViewGroup) v).getChildAt(k), text)) return true;
            }
        }
        return false;
    }

    /** The code the stand-in issued for a phone in place of an SMS (the server runs in the test JVM's own class loader). */
    public static String verifyCode(String phone) {
        try {
            Class<?> server = ClassLoader.getSystemClassLoader().loadClass("standin.StandInServer");
            return (String) server.getMethod("verifyCode", String.class).invoke(null, phone);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
