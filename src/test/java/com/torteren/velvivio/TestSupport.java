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

    /** Runs the main looper until the condition holds, so that network answers reach the app (10 s at most). */
    public static void await(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (!condition.call()) {
                assertTrue("timed out waiting", System.currentTimeMillis() < end);
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20)); // the app's clock keeps pace, so animations end
                destroyFinished();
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

    /** Logs in through the app's LoginInterface and stores the session as LoginDialog does. */
    public static UserInfo login(String account, String password) {
        final NiuerApplication app = NiuerApplication.getInstance();
        new LoginInterface(new HttpListener() {
            @Override
            public void loginSuccess(UserInfo userInfo, String token) {
                app.login(token, userInfo);
            }
        }, app).accLogin(account, password);
        await(() -> app.isLogin());
        return app.getUserInfo();
    }

    /** Starts the home screen as the launcher does and waits until it has the config and the brand tree (asked 10 s in). */
    public static com.torteren.velvivio.activity.car.browse.CarInfoListActivity home() {
        NiuerApplication app = NiuerApplication.getInstance();
        com.torteren.velvivio.activity.car.browse.CarInfoListActivity home = org.robolectric.Robolectric
                .buildActivity(com.torteren.velvivio.activity.car.browse.CarInfoListActivity.class).setup().get();
        await(() -> app.getConfigObj().getParts() != null);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(10));
        await(() -> !new com.torteren.velvivio.component.db.ConfigTable(app).getCarBrandList().isEmpty());
        return home;
    }

    private static final java.util.List<org.robolectric.android.controller.ActivityController<?>> screens = new java.util.ArrayList<>();

    /** Builds (created, started, resumed) the screen that the given one started last; await() destroys it once it finished. */
    @SuppressWarnings("unchecked")
    public static <T extends android.app.Activity> T next(android.app.Activity from) {
        shadowOf(Looper.getMainLooper()).idle();
        android.content.Intent intent = shadowOf(from).getNextStartedActivity();
        try {
            org.robolectric.android.controller.ActivityController<T> screen = org.robolectric.Robolectric
                    .buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup();
            screens.add(screen);
            return screen.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Destroys the screens built by next() that have finished, as the system does (those of earlier tests are dropped). */
    private static void destroyFinished() {
        for (org.robolectric.android.controller.ActivityController<?> screen : new java.util.ArrayList<>(screens)) {
            if (screen.get().getApplication() != NiuerApplication.getInstance()) {
                screens.remove(screen);
            } else if (screen.get().isFinishing()) {
                screens.remove(screen);
                screen.pause().stop().destroy();
            }
        }
    }

    /**
     * Answers the picture dialog an image screen just showed: item 1 (相册选择) is clicked, a small JPEG is handed back
     * as the gallery's result and the crop screen that follows is confirmed, its result going back to the screen.
     */
    public static void pickPhoto(android.app.Activity screen, int galleryItem) {
        shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(galleryItem);
        java.io.File photo = new java.io.File(screen.getFilesDir(), "photo_" + System.nanoTime() + ".jpg");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(photo)) {
            android.graphics.Bitmap.createBitmap(400, 300, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
        android.content.Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(pick, android.app.Activity.RESULT_OK,
                new android.content.Intent().setData(android.net.Uri.fromFile(photo)));
        android.content.Intent crop = shadowOf(screen).getNextStartedActivityForResult().intent;
        android.app.Activity cut = org.robolectric.Robolectric.buildActivity(
                com.torteren.velvivio.activity.tools.CutImageViewActivity.class, crop).setup().get();
        cut.findViewById(com.torteren.car.secondhand.R.id.layout_navigation_bar_next).performClick();
        shadowOf(screen).receiveResult(crop, shadowOf(cut).getResultCode(), shadowOf(cut).getResultIntent());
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
