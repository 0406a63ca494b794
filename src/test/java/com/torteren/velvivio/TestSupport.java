package com.torteren.velvivio;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;

import com.torteren.velvivio.activity.NiuerApplication;
import com.torteren.velvivio.activity.fragment.CustomListviewContainer;
import com.torteren.velvivio.config.GlobalConfig;
import com.torteren.velvivio.web.entity.UserInfo;
import com.torteren.velvivio.web.entity.ConfigObj;
import com.torteren.velvivio.web.interfaces.CheckPhoneInterface;
import com.torteren.velvivio.web.interfaces.GetConfigInterface;
import com.torteren.velvivio.web.interfaces.HttpListener;
import com.torteren.velvivio.web.interfaces.LoginInterface;
import com.torteren.velvivio.web.interfaces.UserRegisterInterface;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Random;
import java.util.concurrent.Callable;

/** What the job tests share: waiting for the stand-in's answers, a login, the code "sent by SMS". */
public final class TestSupport {

    /**
     * Runs the main looper until the condition holds, so that network answers reach the app (10 s at most). The looper's
     * clock moves on with the time waited, so that animations end and delayed posts run as on a device.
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

    /** The code the stand-in issued for a phone in place of an SMS (the server runs in the test JVM's own class loader). */
    public static String verifyCode(String phone) {
        try {
            Class<?> server = ClassLoader.getSystemClassLoader().loadClass("standin.StandInServer");
            return (String) server.getMethod("verifyCode", String.class).invoke(null, phone);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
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

    /** The adapter of a pull-to-refresh list (its list view wraps it with the refresh header and footer). */
    public static ListAdapter adapter(CustomListviewContainer list) {
        return ((HeaderViewListAdapter) list.getListView().getAdapter()).getWrappedAdapter();
    }

    /** Row i of a pull-to-refresh list, as its adapter draws it (with the row's click listener). */
    public static View row(CustomListviewContainer list, int i) {
        return adapter(list).getView(i, null, list.getListView());
    }

    /** Loads the server's config into the app as the home list does at start (cities, phone, share texts, tips). */
    public static void config() {
        final NiuerApplication app = NiuerApplication.getInstance();
        new GetConfigInterface(new HttpListener() {
            @Override
            public void getConfigWithoutCarsSuccess(ConfigObj configObj) {
                configObj.initMap();
                app.setConfigObj(configObj);
            }
        }, app).requestWithoutCars();
        await(() -> app.getConfigObj().getApp_share() != null);
    }

    /** A field of the stand-in's state (standin.Api, in the system class loader), e.g. its "logs" of feedback and applications. */
    public static Object standIn(String field) {
        try {
            Field api = ClassLoader.getSystemClassLoader().loadClass("standin.StandInServer").getDeclaredField("api");
            api.setAccessible(true);
            Object state = api.get(null);
            Field f = state.getClass().getDeclaredField(field);
            f.setAccessible(true);
            return f.get(state);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
