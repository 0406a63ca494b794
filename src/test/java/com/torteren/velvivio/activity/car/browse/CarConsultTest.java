/*
 * Tests consulting a seller from two places. From a car's detail bar, a logged-in user only writes
 * the question. From the seller page, reached by swiping past the last photo, the dialog also asks
 * for a phone number and an SMS code. openCar goes through RedirectActivity as a link does and
 * waits until it has fetched the car and started the detail screen, while myConsults reads the
 * user's consults back from the server so each case can check what was stored. The last step logs
 * in as the account behind car 2 and expects a consult on its own car to be refused with a toast.
 */
package com.torteren.velvivio.activity.car.browse;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.torteren.car.secondhand.R;
import com.torteren.velvivio.TestSupport;
import com.torteren.velvivio.activity.NiuerApplication;
import com.torteren.velvivio.activity.othertools.RedirectActivity;
import com.torteren.velvivio.views.dialog.SmsDialog;
import com.torteren.velvivio.web.entity.ConsultObj;
import com.torteren.velvivio.web.interfaces.ConsultInterface;
import com.torteren.velvivio.web.interfaces.HttpListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Consult a seller, from the car detail and from the seller page behind the last photo. */
@RunWith(RobolectricTestRunner.class)
public class CarConsultTest {

    /** A car's detail screen, reached as a link to it is (RedirectActivity fetches the car). */
    static CarDetailActivity openCar(int id) {
        // The action string and carId extra are what RedirectActivity is started with. The detail
        // screen is then built from the intent it starts.
        Activity r = Robolectric.buildActivity(RedirectActivity.class, new Intent("view_car_detail").putExtra("carId", id)).setup().get();
        // peekNextStartedActivity leaves the intent queued, so the next line can still take it
        // with getNextStartedActivity.
        TestSupport.await(() -> shadowOf(r).peekNextStartedActivity() != null);
        return Robolectric.buildActivity(CarDetailActivity.class, shadowOf(r).getNextStartedActivity()).setup().get();
    }

    /** The consults I asked, newest first, as UserConsultActivity reads them. */
    static List<ConsultObj> myConsults() {
        final List<ConsultObj> got = new ArrayList<>();
        // A one-element array lets the anonymous listener set the flag the await polls, because a
        // captured local must be effectively final.
        final boolean[] done = {false};
        new ConsultInterface(new HttpListener() {
            @Override
            public void consultListUserSuccess(List<ConsultObj> list) {
                got.addAll(list);
                done[0] = true;
            }
        }, NiuerApplication.getInstance()).requestUserList(1, 50);
        TestSupport.await(() -> done[0]);
        return got;
    }

    @Test
    public void consultFromCarDetail() {
        TestSupport.login("zhangsan", "user1");
        TestSupport.launchHome();
        CarDetailActivity detail = openCar(1);
        detail.findViewById(R.id.item_car_detail_userbar_consult).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // For a logged-in user the phone field is hidden, so only the text is required. An empty
        // text yields the content toast.
        assertEquals(View.GONE, dialog.findViewById(R.id.dialog_consult_phone_container).getVisibility());
        dialog.findViewById(R.id.dialog_consult_ok).performClick();
        assertEquals("请填写咨询内容", ShadowToast.getTextOfLatestToast());

        ((EditText) dialog.findViewById(R.id.dialog_consult_description)).setText("还能便宜吗");
        dialog.findViewById(R.id.dialog_consult_ok).performClick();
        // The SMS dialog appearing marks the end of the submit. The first consult in the list must
        // then carry the text and user id 1.
        TestSupport.await(() -> ShadowDialog.getLatestDialog() instanceof SmsDialog);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        ConsultObj mine = myConsults().get(0);
        assertEquals("还能便宜吗", mine.getContent());
        assertEquals(1, mine.getUser().getId());
    }

    @Test
    public void sellerPageAsksPhoneAndCodeAndOwnCarIsRefused() {
        TestSupport.login("lisi", "user2");
        TestSupport.launchHome();
        CarDetailActivity detail = openCar(2);
        ViewPager photos = detail.findViewById(R.id.activity_car_detail_img_list);
        // Go to the last photo, then swipe left. Down, two moves and up run from x=600 to x=150
        // (600, 450, 300, 150) at 10 ms steps, and dragging past the last page opens the seller
        // page.
        photos.setCurrentItem(photos.getAdapter().getCount() - 1);
        long t = SystemClock.uptimeMillis();
        for (int k = 0; k < 4; k++) {
            int action = k == 0 ? MotionEvent.ACTION_DOWN : k == 3 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            photos.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * k, action, 600 - 150 * k, 300, 0));
        }
        CarConsultActivity seller = Robolectric.buildActivity(CarConsultActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        assertEquals("安心二手车", ((TextView) seller.findViewById(R.id.activity_car_consult_name)).getText().toString());

        seller.findViewById(R.id.activity_car_consult_dialog).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // On the seller page the phone field is shown even with a login, so a text without a phone
        // is refused with the phone toast.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.dialog_consult_phone_container).getVisibility());
        ((EditText) dialog.findViewById(R.id.dialog_consult_description)).setText("可以试驾吗");
        dialog.findViewById(R.id.dialog_consult_ok).performClick();
        assertEquals("请填写手机号码", ShadowToast.getTextOfLatestToast());
        // Builds a random number from "139" and eight digits. 10000000 plus 0 to 89999998 gives
        // 10000000 to 99999998, so each run asks a code for a fresh number.
        String phone = "139" + (10000000 + (int) (Math.random() * 89999999));
        ((EditText) dialog.findViewById(R.id.dialog_consult_phone)).setText(phone);
        dialog.findViewById(R.id.dialog_consult_get_code).performClick();
        // verifyCode reads the code issued for this number. Polling waits until the code request
        // has reached the server.
        TestSupport.await(() -> TestSupport.verifyCode(phone) != null);
        ((EditText) dialog.findViewById(R.id.dialog_consult_code)).setText(TestSupport.verifyCode(phone));
        dialog.findViewById(R.id.dialog_consult_ok).performClick();
        TestSupport.await(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("可以试驾吗", myConsults().get(0).getContent());

        // Opening car 2 as this account makes the consult button refuse a consult on one's own
        // car.
        TestSupport.login("anxin", "dealer2");
        openCar(2).findViewById(R.id.item_car_detail_userbar_consult).performClick();
        assertEquals("不能对自己咨询", ShadowToast.getTextOfLatestToast());
    }
}
