package com.torteren.velvivio;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.torteren.car.secondhand.R;
import com.torteren.velvivio.activity.NiuerApplication;
import com.torteren.velvivio.activity.car.browse.CarInfoListActivity;
import com.torteren.velvivio.activity.fragment.CustomListviewContainer;
import com.torteren.velvivio.web.entity.UserInfo;
import com.torteren.velvivio.web.interfaces.HttpListener;
import com.torteren.velvivio.web.interfaces.LoginInterface;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.function.Consumer;

/** What the job tests share: waiting for the stand-in's answers, a login, the launch, pickers, list rows, the code "sent by SMS". */
public final class TestSupport {

    /**
     * Runs the main looper, its clock going with the time waited, until the condition holds: network answers and
     * animations (a list's pull-to-refresh starts its request when its animation ends) reach the app (10 s at most).
     */
    public static void await(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (!condition.call()) {
                assertTrue("timed out waiting", System.currentTimeMillis() < end);
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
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
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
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
        Robolectric.buildActivity(CarInfoListActivity.class).setup();
        await(() -> NiuerApplication.getInstance().getConfigObj().getParts() != null);
    }

    /**
     * Opens the screen the caller has just started for a result, lets choose() work it, then hands its result back
     * to the caller and closes it (as a finished screen is destroyed).
     */
    public static <T extends Activity> void pick(Activity caller, Class<T> screen, Consumer<T> choose) {
        Intent request = shadowOf(caller).getNextStartedActivityForResult().intent;
        ActivityController<T> c = Robolectric.buildActivity(screen, request).setup();
        choose.accept(c.get());
        assertTrue(c.get().isFinishing());
        shadowOf(caller).receiveResult(request, shadowOf(c.get()).getResultCode(), shadowOf(c.get()).getResultIntent());
        c.destroy();
    }

    /** The list of a screen's pull-to-refresh list container (item_custom_listview_container). */
    public static ListView containerList(Activity screen) {
        return ((CustomListviewContainer) screen.findViewById(R.id.item_custom_listview_container)).getListView();
    }

    /** The position of the first row of the list (headers included) whose views show the text; -1 when none does (yet). */
    public static int rowOf(ListView list, String text) {
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            if (find(list.getAdapter().getView(i, null, list), text) != null) return i;
        }
        return -1;
    }

    /** Taps the first row showing the text, as the list's item listener or the row's own listener takes it. */
    public static void clickRow(ListView list, String text) {
        int i = rowOf(list, text);
        assertTrue("no row shows " + text, i >= 0);
        View row = list.getAdapter().getView(i, null, list);
        if (row.hasOnClickListeners()) row.performClick();
        else list.performItemClick(row, i, list.getAdapter().getItemId(i));
    }

    /** Taps the view inside root that shows the text: the text view itself, or its nearest parent that takes clicks. */
    public static void clickText(View root, String text) {
        View v = find(root, text);
        assertTrue("nothing shows " + text, v != null);
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
    }

    private static View find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        for (int k = 0; v instanceof ViewGroup && k < ((ViewGroup) v).getChildCount(); k++) {
            View found = find(((ViewGroup) v).getChildAt(k), text);
            if (found != null) return found;
        }
        return null;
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
