package com.torteren.velvivio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.torteren.car.secondhand.R;
import com.torteren.velvivio.activity.NiuerApplication;
import com.torteren.velvivio.activity.car.browse.CarInfoListActivity;
import com.torteren.velvivio.activity.fragment.CustomListviewContainer;
import com.torteren.velvivio.config.GlobalConfig;
import com.torteren.velvivio.web.entity.ConfigObj;
import com.torteren.velvivio.web.entity.UserInfo;
import com.torteren.velvivio.web.interfaces.CheckPhoneInterface;
import com.torteren.velvivio.web.interfaces.GetConfigInterface;
import com.torteren.velvivio.web.interfaces.HttpListener;
import com.torteren.velvivio.web.interfaces.LoginInterface;
import com.torteren.velvivio.web.interfaces.UserRegisterInterface;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.function.Consumer;

import javax.imageio.ImageIO;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** What the job tests share: waiting for the stand-in's answers, a login, the code "sent by SMS". */
public final class TestSupport {

    /**
     * Runs the main looper until the condition holds, so that network answers reach the app (10 s at most). The
     * looper's clock moves on with the time waited, so that animations and delayed messages run as on a device.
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

    /**
     * Lets time pass, for app and network alike, when there is nothing particular to wait for: the main looper's clock
     * moves on by millis, so delayed posts and animations run too.
     */
    public static void settle(long millis) {
        for (long t = 0; t < millis; t += 20) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /**
     * Logs in through the app's LoginInterface and stores the session as LoginDialog does: a mobile number as a phone login,
     * anything else as an account name (a user logged in before is logged out).
     */
    public static UserInfo login(String account, String password) {
        final NiuerApplication app = NiuerApplication.getInstance();
        app.logout();
        LoginInterface api = new LoginInterface(new HttpListener() {
            @Override
            public void loginSuccess(UserInfo userInfo, String token) {
                app.login(token, userInfo);
            }
        }, app);
        if (account.matches(GlobalConfig.MOBILE_REG)) {
            api.mobileLogin(account, password);
        } else {
            api.accLogin(account, password);
        }
        await(() -> app.isLogin());
        return app.getUserInfo();
    }

    /** A phone number 139xxxxxxxx for a new user (the stand-in keeps the users of earlier tests). */
    public static String freshPhone() {
        return String.format("139%08d", new Random().nextInt(100000000));
    }

    /** Registers a new user through the app's interfaces (code from the stand-in) and stores the session as RegisterActivity does. */
    public static UserInfo register(final String phone, final String password) {
        final NiuerApplication app = NiuerApplication.getInstance();
        final HttpListener listener = new HttpListener() {
            @Override
            public void getCodeSuccess() {
                new UserRegisterInterface(this, app).request(phone, password, verifyCode(phone));
            }

            @Override
            public void registerSuccess(String token, UserInfo userInfo) {
                app.login(token, userInfo);
            }
        };
        new CheckPhoneInterface(listener, app).request(phone);
        await(() -> app.isLogin());
        return app.getUserInfo();
    }

    /** The code the stand-in issued for a phone in place of an SMS. */
    public static String verifyCode(String phone) {
        return (String) server("verifyCode", phone);
    }

    /** What the stand-in logged of its write-only calls under a path, e.g. "sh/feedback". */
    @SuppressWarnings("unchecked")
    public static List<String> serverLog(String path) {
        return (List<String>) server("logged", path);
    }

    /** Calls the stand-in, which runs in the test JVM's own class loader, outside Robolectric's. */
    private static Object server(String method, String arg) {
        try {
            Class<?> server = ClassLoader.getSystemClassLoader().loadClass("standin.StandInServer");
            return server.getMethod(method, String.class).invoke(null, arg);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Loads the server config into the app as the home screen does on start (cities, colours, parts, texts). */
    public static void config() {
        final NiuerApplication app = NiuerApplication.getInstance();
        final boolean[] done = {false};
        new GetConfigInterface(new HttpListener() {
            @Override
            public void getConfigWithoutCarsSuccess(ConfigObj configObj) {
                configObj.initMap();
                app.setConfigObj(configObj);
                done[0] = true;
            }
        }, app).requestWithoutCars();
        await(() -> done[0]);
    }

    /** The stand-in's state, which runs in the test JVM's own class loader; it answers each call holding its lock. */
    private static Object standInState() {
        try {
            Field api = ClassLoader.getSystemClassLoader().loadClass("standin.StandInServer").getDeclaredField("api");
            api.setAccessible(true);
            return api.get(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** One field of the stand-in's state (e.g. "seed"). */
    public static Object standIn(String field) {
        Object state = standInState();
        try {
            Field f = state.getClass().getDeclaredField(field);
            f.setAccessible(true);
            return f.get(state);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** What the stand-in keeps in one of its lists (e.g. "reports", "logs", "favors"), as JSON text. */
    public static String stored(String list) {
        synchronized (standInState()) {
            return String.valueOf(standIn(list));
        }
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

    /** Runs the next screen that the app started (it must be of the given class). */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Writes a small JPEG photo (as a camera or gallery would hold) and gives its path. */
    public static String jpeg(File file) {
        try {
            file.getParentFile().mkdirs();
            ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", file);
            return file.getPath();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** The text that the TextView with this id under root shows. */
    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The adapter of a pull-to-refresh list (its list view wraps it with the refresh header and footer). */
    public static ListAdapter adapter(CustomListviewContainer list) {
        return ((HeaderViewListAdapter) list.getListView().getAdapter()).getWrappedAdapter();
    }

    /** Row i of a pull-to-refresh list, as its adapter draws it (with the row's click listener). */
    public static View row(CustomListviewContainer list, int i) {
        return adapter(list).getView(i, null, list.getListView());
    }
}
