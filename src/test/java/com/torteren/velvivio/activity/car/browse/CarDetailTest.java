/*
 * Covers the car detail screen against the seed server: the fields it shows, the view counter, the
 * inspector level hint, damaged parts, similar cars, the favourite star and the favourites list,
 * the report form, sharing, calls with their logs and SMS, the photo preview and pinch zoom, and
 * the similar-cars tabs. fetch reads a car straight from the server. open hands that car to the
 * screen through the application's intent parameters under its id, as a list row does, and most
 * cases start from open. call feeds new PhoneCallReceiver instances one outgoing-call broadcast
 * plus the off-hook and idle state changes. shows and count search the view tree and stored text.
 */
package com.torteren.velvivio.activity.car.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.torteren.car.secondhand.R;
import com.torteren.velvivio.TestSupport;
import com.torteren.velvivio.activity.NiuerApplication;
import com.torteren.velvivio.activity.fragment.ImagePreviewActivity;
import com.torteren.velvivio.activity.tools.ImageMultiPreviewActivity;
import com.torteren.velvivio.activity.user.FavorListActivity;
import com.torteren.velvivio.msg.PhoneCallReceiver;
import com.torteren.velvivio.web.entity.CarInfo;
import com.torteren.velvivio.web.interfaces.GetCarInfoInterface;
import com.torteren.velvivio.web.interfaces.HttpListener;
import com.umeng.socialize.bean.RequestType;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.velvivio.utils.DeviceInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

/** A car's detail screen, its photos, similar cars, and what its buttons do. */
@RunWith(RobolectricTestRunner.class)
public class CarDetailTest {

    /**
     * Polls until the success callback fills the one-slot array, so a failed request never fills
     * it and the await does not end on data.
     */
    static CarInfo fetch(int carId) {
        final CarInfo[] car = {null};
        new GetCarInfoInterface(new HttpListener() {
            @Override
            public void getCarInfoSuccess(CarInfo carInfo) {
                car[0] = carInfo;
            }
        }, NiuerApplication.getInstance()).request(carId);
        TestSupport.await(() -> car[0] != null);
        return car[0];
    }

    /** Opens the car's detail screen the way a list row does (the car handed on under its id). */
    static CarDetailActivity open(int carId) {
        TestSupport.config();
        // The car is stored under "car_info" with the id as suffix, and the intent carries only
        // that suffix.
        NiuerApplication.getInstance().setIntentParams("car_info", fetch(carId), "" + carId);
        Intent intent = new Intent().putExtra("carInfoSuffix", "" + carId);
        // Window focus is delivered after setup, in the order a real launch delivers it.
        return Robolectric.buildActivity(CarDetailActivity.class, intent).setup().windowFocusChanged(true).get();
    }

    private static String text(View screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void detailShowsTheCarCountsTheViewAndOpensParts() {
        // The count is read before opening, so both the shown counter and a second fetch must be
        // one higher: a seed of n views gives n+1.
        int seen = fetch(3).getBrowse_num();
        CarDetailActivity detail = open(3);
        View screen = detail.getWindow().getDecorView();
        // The expected title keeps its trailing space, so the comparison is exact.
        assertEquals("帕萨特 330TSI 精英版 ", text(screen, R.id.activity_car_detail_title));
        assertEquals("15.8", text(screen, R.id.activity_car_detail_price));
        assertEquals("1/2", text(screen, R.id.activity_car_detail_page_hint));
        assertEquals("黑色", text(screen, R.id.activity_car_detail_color));
        assertEquals("北京", text(screen, R.id.activity_car_detail_city));
        assertEquals("延长质保 延保至2026年", text(screen, R.id.activity_car_detail_quality));
        TestSupport.await(() -> text(screen, R.id.activity_car_detail_visit_count).equals("" + (seen + 1)));
        assertEquals(seen + 1, fetch(3).getBrowse_num());
        // The similar-cars container turns visible only after that data arrives, so it is awaited
        // before the inspector section is checked.
        TestSupport.await(() -> screen.findViewById(R.id.activity_car_detail_suggest_container).getVisibility() == View.VISIBLE);
        assertEquals("检测师：王检测", text(screen, R.id.combine_inspector_view_name));
        screen.findViewById(R.id.combine_inspector_view_level_name_container).performClick();
        // A short settle lets the dialog fragment's transaction run before it is looked up by its
        // tag.
        TestSupport.settle(50);
        View hint = ((DialogFragment) detail.getFragmentManager().findFragmentByTag("carLevelHintDialog")).getView();
        assertEquals(View.VISIBLE, hint.getVisibility());
        assertEquals("A    优秀", text(hint, R.id.dialog_car_level_hint_1));

        // Load more reveals the parts. Car 3 has one outer part, whose click opens a dialog and
        // whose image opens the zoom preview.
        screen.findViewById(R.id.activity_car_detail_load_more).performClick();
        LinearLayout out = screen.findViewById(R.id.item_car_detail_parts_out_container);
        assertEquals(1, out.getChildCount());
        out.getChildAt(0).performClick();
        Dialog part = ShadowDialog.getLatestDialog();
        assertEquals("右前门", text(part.getWindow().getDecorView(), R.id.item_car_detail_parts_dialog_name));
        part.findViewById(R.id.item_car_detail_parts_dialog_img).performClick();
        Intent zoom = shadowOf(detail).getNextStartedActivity();
        assertEquals(ImagePreviewActivity.class.getName(), zoom.getComponent().getClassName());

        screen.findViewById(R.id.activity_car_detail_like_1_container).performClick();
        Intent suggested = shadowOf(detail).getNextStartedActivity();
        // A suggested car is passed like an opened one: the intent holds only the suffix, and the
        // car is read back from the application's parameters.
        CarInfo other = (CarInfo) NiuerApplication.getInstance().getIntentParams("car_info", suggested.getStringExtra("carInfoSuffix"));
        assertTrue(other.getId() != 3);
    }

    @Test
    public void withoutACarTheListOpensOnceAndAViewCountsOncePerUser() {
        // Only create() runs. With nothing stored under suffix 99 the screen finishes during
        // create and starts the list; the second null check proves it starts only once.
        CarDetailActivity none = Robolectric.buildActivity(CarDetailActivity.class, new Intent().putExtra("carInfoSuffix", "99")).create().get();
        assertTrue(none.isFinishing());
        assertEquals(CarInfoListActivity.class.getName(), shadowOf(none).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(none).getNextStartedActivity());

        CarDetailActivity first = open(4);
        // Car 4 is opened twice by the same user. The second screen and a fetch must both show the
        // count read after the first open, so a view counts once.
        TestSupport.settle(300);
        int counted = fetch(4).getBrowse_num();
        first.finish();
        CarDetailActivity again = open(4);
        TestSupport.settle(300);
        assertEquals("" + counted, text(again.getWindow().getDecorView(), R.id.activity_car_detail_visit_count));
        assertEquals(counted, fetch(4).getBrowse_num());
    }

    private static boolean shows(View view, String text) {
        // Matches a shown TextView with exactly the given text, meaning it and every ancestor are
        // visible. Groups are searched depth first through each child.
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) return true;
        if (view instanceof ViewGroup) {
            for (int k = 0; k < ((ViewGroup) view).getChildCount(); k++) if (shows(((ViewGroup) view).getChildAt(k), text)) return true;
        }
        return false;
    }

    @Test
    public void starAddsTheCarToFavouritesAndTheListFollowsARemoval() {
        TestSupport.login("zhangsan", "user1");
        CarDetailActivity detail = open(7);
        View star = detail.findViewById(R.id.icon_list_1);
        star.performClick();
        // The tag flips to BTN_FAVORED right at the click. The car's own flag follows once the
        // server answers.
        assertEquals(CarDetailActivity.ButtonListPlayer.BTN_FAVORED, star.getTag());
        TestSupport.await(() -> detail.carInfo.isIs_favor());

        FavorListActivity favours = Robolectric.buildActivity(FavorListActivity.class).setup().get();
        // a change that comes before the first page has nothing to move yet
        favours.sendBroadcast(new Intent("msg_favor_change").putExtra("carId", detail.carInfo.getId()).putExtra("isFavor", false));
        // The broadcast reaches the list before its first page, and the first page must still show
        // the car.
        TestSupport.settle(20);
        View list = favours.getWindow().getDecorView();
        TestSupport.await(() -> shows(list, "思域"));
        // The first row's image opens the car. The detail built from that intent must start with
        // the star already marked.
        View row = list.findViewById(R.id.item_carinfo_favor_list_img0);
        row.performClick();
        Intent again = shadowOf(favours).getNextStartedActivity();
        CarDetailActivity fromList = Robolectric.buildActivity(CarDetailActivity.class, again).setup().windowFocusChanged(true).get();
        View favoured = fromList.findViewById(R.id.icon_list_1);
        assertEquals(CarDetailActivity.ButtonListPlayer.BTN_FAVORED, favoured.getTag());
        favoured.performClick();
        // Unstarring on the second detail screen must also reach the favourites list, which drops
        // the car after a short settle.
        TestSupport.await(() -> !fromList.carInfo.isIs_favor());
        TestSupport.settle(100);
        assertFalse(shows(list, "思域"));
    }

    @Test
    public void reportSendsTheChosenReasonAndText() {
        CarDetailActivity detail = open(2);
        detail.findViewById(R.id.icon_list_2).performClick();
        CarInfoReportActivity form = Robolectric.buildActivity(CarInfoReportActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        // The third reason button gives reason 3. The stored report must hold car id 2, reason 3
        // and the text in that JSON order.
        form.findViewById(R.id.activity_carinfo_report_3).performClick();
        ((EditText) form.findViewById(R.id.activity_carinfo_report_description)).setText("价格与实际不符");
        form.findViewById(R.id.activity_carinfo_report_submit2).performClick();
        TestSupport.await(form::isFinishing);
        assertEquals("举报成功！", ShadowToast.getTextOfLatestToast());
        assertTrue(TestSupport.stored("reports").contains("\"car_id\":2,\"reason\":3,\"description\":\"价格与实际不符\""));

        // Without a car in the intent, submit1 gets the missing-car toast and the form stays open.
        CarInfoReportActivity noCar = Robolectric.buildActivity(CarInfoReportActivity.class).setup().get();
        noCar.findViewById(R.id.activity_carinfo_report_submit1).performClick();
        TestSupport.await(() -> "车辆不存在或已删除".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(noCar.isFinishing());
    }

    @Test
    public void shareGoesToEachOfTheFourTargetsAndThenShowsTheSmsTip() {
        CarDetailActivity detail = open(5);
        // The share service keeps each post as the target's name, a space, then the content. The
        // last entry therefore shows where the latest share went.
        List<String> posted = UMServiceFactory.getUMSocialService("com.umeng.share", RequestType.SOCIAL).getPosted();
        // The buttons are listed in the order of SHARE_MEDIA's first four values, so index k
        // checks a button against the target it must post to.
        int[] targets = {R.id.share_wx, R.id.share_wxcircle, R.id.share_wb, R.id.share_qq};
        for (int k = 0; k < targets.length; k++) {
            detail.findViewById(R.id.icon_list_0).performClick();
            Dialog panel = ShadowDialog.getLatestDialog();
            panel.findViewById(targets[k]).performClick();
            // The panel closes on the choice. After 50 ms the post is recorded and the SMS tip
            // shows the config's phone tip, and it is cancelled before the next round.
            assertFalse(panel.isShowing());
            TestSupport.settle(50);
            String post = posted.get(posted.size() - 1);
            assertTrue(post, post.startsWith(SHARE_MEDIA.values()[k] + " ") && post.contains("/carinfo/5"));
            Dialog sms = ShadowDialog.getLatestDialog();
            assertTrue(sms.isShowing());
            assertEquals(NiuerApplication.getInstance().getConfigObj().getCar_tip().getPhone_tip(),
                    text(sms.getWindow().getDecorView(), R.id.dialog_sms_txt1));
            sms.findViewById(R.id.dialog_sms_cancel).performClick();
        }
    }

    /** One outgoing call as the system reports it: each broadcast goes to a new PhoneCallReceiver, as to any manifest receiver. */
    private static void call() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowTelephonyManager phone = shadowOf(app.getSystemService(TelephonyManager.class));
        new PhoneCallReceiver().onReceive(app, new Intent(Intent.ACTION_NEW_OUTGOING_CALL));
        // Off-hook then idle, in that order, make one finished call. Each state is set on the
        // shadow telephony manager before the broadcast that reports it.
        for (int state : new int[]{TelephonyManager.CALL_STATE_OFFHOOK, TelephonyManager.CALL_STATE_IDLE}) {
            phone.setCallState(state);
            new PhoneCallReceiver().onReceive(app, new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        }
        // 200 ms lets the work posted after the call run.
        TestSupport.settle(200);
    }

    private static int count(String text, String part) {
        // A limit of -1 keeps trailing empty parts, so pieces minus one equals matches: "a,b,"
        // split on "," gives 3 pieces and 2 matches.
        return text.split(Pattern.quote(part), -1).length - 1;
    }

    @Test
    public void callDialsMainThenExtensionAndAfterTheCallCountsItAndSendsTheSms() {
        CarDetailActivity detail = open(1);
        String tel = "\"kind\":\"sh/biz/tel\"", sms = "\"kind\":\"sh/sms\"";
        // Counts are taken first so the checks are relative: after the call, exactly one more tel
        // log and one more SMS log.
        int tels = count(TestSupport.stored("logs"), tel), smss = count(TestSupport.stored("logs"), sms);
        detail.findViewById(R.id.item_car_detail_userbar_phone).performClick();
        Dialog tip = ShadowDialog.getLatestDialog();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // The confirm text joins main number and extension with "#", while the dial URI below puts
        // ",," before the extension, the pause that dial strings use.
        assertEquals("你正在联系 sunshine,4008001234#101", shadowOf(confirm).getMessage().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The dial is posted, so the main looper is idled before the started intent is read.
        ShadowLooper.idleMainLooper();
        assertEquals("tel:4008001234,,101", shadowOf(detail).getNextStartedActivity().getDataString());
        assertTrue(tip.isShowing());

        // After the call, the tel log carries number and extension, one SMS log is added, the
        // sent-SMS flag is set, and the tip dialog is still the latest one.
        call();
        TestSupport.await(() -> count(TestSupport.stored("logs"), tel) == tels + 1);
        String logs = TestSupport.stored("logs");
        assertTrue(logs.contains("\"phone\":\"4008001234#101\""));
        assertEquals(smss + 1, count(logs, sms));
        assertTrue(NiuerApplication.getInstance().getPu().hasSendSms());
        assertTrue(tip == ShadowDialog.getLatestDialog());
    }

    @Test
    public void eachCallRingsOnceAndTheCheckTipDialsTheExtensionToo() {
        CarDetailActivity detail = open(1);
        // Two calls must give exactly two ring broadcasts, one for each call, even though every
        // broadcast goes to a new receiver.
        call();
        call();
        int rings = 0;
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("msg_after_ring".equals(sent.getAction())) rings++;
        }
        assertEquals(2, rings);

        // The check tip shows the same number with extension, and its button dials through the
        // same confirm dialog.
        detail.findViewById(R.id.icon_list_3).performClick();
        Dialog check = ShadowDialog.getLatestDialog();
        assertEquals("4008001234#101", text(check.getWindow().getDecorView(), R.id.dialog_car_check_phone));
        check.findViewById(R.id.dialog_car_check_phone_btn).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("tel:4008001234,,101", shadowOf(detail).getNextStartedActivity().getDataString());
    }

    @Test
    public void aPhotoOpensTheSwipePreviewThatSavesItAndAPartImageZooms() {
        CarDetailActivity detail = open(1);
        ViewPager photos = detail.findViewById(R.id.activity_car_detail_img_list);
        // The first page's view opens the swipe preview at index 0, showing "1/2" until the pager
        // moves to the second photo.
        photos.getChildAt(0).performClick();
        Intent intent = shadowOf(detail).getNextStartedActivity();
        assertEquals(0, intent.getIntExtra("currentIndex", -1));
        ImageMultiPreviewActivity preview = Robolectric.buildActivity(ImageMultiPreviewActivity.class, intent).setup().get();
        assertEquals("1/2", text(preview.getWindow().getDecorView(), R.id.activity_image_multi_preview_page_hint));
        ((ViewPager) preview.findViewById(R.id.activity_image_multi_preview_viewpager)).setCurrentItem(1);
        assertEquals("2/2", text(preview.getWindow().getDecorView(), R.id.activity_image_multi_preview_page_hint));
        File store = new File(DeviceInfo.getStorePath(preview));
        TestSupport.await(() -> { // saving waits until the shown photo has loaded
            // The click repeats on each poll until a toast appears. The store folder must then
            // hold exactly one .jpg.
            preview.findViewById(R.id.activity_image_multi_preview_download).performClick();
            return ShadowToast.getTextOfLatestToast() != null;
        });
        assertEquals("已保存至" + store + "文件夹", ShadowToast.getTextOfLatestToast());
        assertEquals(1, store.listFiles((dir, name) -> name.endsWith(".jpg")).length);
        assertTrue(shadowOf(preview.getContentResolver()).getInsertStatements().stream() // and the gallery lists it
                .anyMatch(insert -> insert.getUri().toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString())));

        Intent part = new Intent().putExtra("imgurl", "http://img.app.example/seed/c1.png");
        ImagePreviewActivity zoom = Robolectric.buildActivity(ImagePreviewActivity.class, part).setup().windowFocusChanged(true).get();
        // The zoom screen shows load progress as text, and "100%" marks the image as loaded before
        // touch starts.
        TestSupport.await(() -> "100%".equals(text(zoom.getWindow().getDecorView(), R.id.activity_case_bigimg_load)));
        View img = zoom.findViewById(R.id.activity_case_image_preview_img);
        MotionEvent.PointerProperties[] fingers = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        fingers[1].id = 1;
        // Two fingers start 100 px apart, at x=100 and x=200, then move to 50 and 250, which is
        // 200 px apart. The spread doubles, so the scale must reach 2.
        for (float[] spread : new float[][]{{100, 200}, {50, 250}}) {
            MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
            at[0].x = spread[0];
            at[1].x = spread[1];
            // The first event puts the second pointer down, with index 1 shifted into the action
            // bits. The second event is a move.
            int action = spread[0] == 100 ? MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT) : MotionEvent.ACTION_MOVE;
            zoom.onTouchEvent(MotionEvent.obtain(0, 0, action, 2, fingers, at, 0, 0, 1, 1, 0, 0, 0, 0));
        }
        assertEquals(2f, img.getScaleX(), 0.01f);
    }

    @Test
    public void similarCarsListTheSameSeriesPriceAndLevel() {
        CarDetailActivity detail = open(1);
        detail.findViewById(R.id.activity_car_detail_same_car_source).performClick();
        Intent intent = shadowOf(detail).getNextStartedActivity();
        // The same-series button opens the similar-cars screen on the series type.
        assertEquals(CarLikelyActivity.TYPE_SERIES, intent.getIntExtra("type", -1));
        CarLikelyActivity likely = Robolectric.buildActivity(CarLikelyActivity.class, intent).setup().get();
        ViewPager tabs = likely.findViewById(R.id.activity_car_likely_viewpager);
        int[] tabIds = {R.id.activity_car_likely_series_txt, R.id.activity_car_likely_price_txt, R.id.activity_car_likely_level_txt};
        String[] expected = {"朗逸", "卡罗拉", "思域"};
        for (int k = 0; k < 3; k++) {
            likely.findViewById(tabIds[k]).performClick();
            assertEquals(k, tabs.getCurrentItem());
            // Each tab click must select page k. That page's list is reached through the adapter's
            // holder for k, and its series must appear once loading ends.
            View page = likely.adapter.getHolder(k).getListViewContainer();
            String series = expected[k];
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // the list's pull-down animation starts the load
            TestSupport.await(() -> shows(page, series));
        }
        // The level page's series is absent from the series page, so the tabs show separate lists.
        assertFalse(shows(likely.adapter.getHolder(0).getListViewContainer(), "思域"));
        // The title view is walked up to the direct child of the ListView, since that row view is
        // what takes the click.
        View row = likely.adapter.getHolder(2).getListViewContainer().findViewById(R.id.item_car_likely_list_main_title);
        while (!(row.getParent() instanceof ListView)) row = (View) row.getParent();
        row.performClick();
        assertEquals(CarDetailActivity.class.getName(), shadowOf(likely).getNextStartedActivity().getComponent().getClassName());

        View users = likely.adapter.getHolder(0).getListViewContainer();
        // The users strip on page 0 is polled until its right arrow exists before either control
        // is clicked.
        TestSupport.await(() -> users.findViewById(R.id.item_user_info_list_scroll_right) != null);
        users.findViewById(R.id.avatar).performClick(); // a dealer chosen: his details show
        users.findViewById(R.id.item_user_info_list_scroll_right).performClick();
        assertNull(shadowOf(likely).getNextStartedActivity()); // the arrows move the strip, they open no page
    }
}
