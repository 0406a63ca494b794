/*
 * Walks a listing through its owner actions using the MyCarInfoListTest helpers: withCar creates a
 * car and returns the list screen, open shows the detail screen for a row of a given tab, and rows
 * and remove read and clean that tab. The static helpers here, also used by EditCarTest, press
 * owner buttons found by tag, confirm dialogs, wait for toasts and fill the deal form. Each test
 * ends by removing its car so that later tests start from the same list.
 */
package com.torteren.velvivio.activity.user;

import static com.torteren.velvivio.activity.user.MyCarInfoListTest.HAN;
import static com.torteren.velvivio.activity.user.MyCarInfoListTest.withCar;
import static com.torteren.velvivio.activity.user.MyCarInfoListTest.open;
import static com.torteren.velvivio.activity.user.MyCarInfoListTest.remove;
import static com.torteren.velvivio.activity.user.MyCarInfoListTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.torteren.car.secondhand.R;
import com.torteren.velvivio.TestSupport;
import com.torteren.velvivio.activity.NiuerApplication;
import com.torteren.velvivio.activity.car.browse.CarDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Change a listing's state from its detail screen, opened from my listings (manage mode). */
@RunWith(RobolectricTestRunner.class)
public class CarStateTest {
    /** The owner's buttons on the detail screen (their tags there). */
    static final int MODIFY = 6, DEAL = 7, RETRY = 8, DOWN = 9, UP = 10;

    /**
     * The owner buttons sit in three icon slots whose tag holds the button code, so a slot is
     * found by comparing tags; if no slot carries the code nothing is clicked, and the test fails
     * later at its next wait or assertion.
     */
    static void tap(CarDetailActivity detail, int button) {
        for (int id : new int[]{R.id.icon_list_1, R.id.icon_list_2, R.id.icon_list_3}) {
            if (Integer.valueOf(button).equals(detail.findViewById(id).getTag())) detail.findViewById(id).performClick();
        }
    }

    /** Taps a button that asks "are you sure" (ConfirmDialg) and says yes. */
    static void tapAndConfirm(CarDetailActivity detail, int button) {
        tap(detail, button);
        // The confirm dialog is taken as the latest dialog shown, so the tap must already have
        // opened it.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm_ok).performClick();
    }

    static void awaitToast(String text) {
        // Polls instead of asserting once, because the toast follows asynchronous work.
        TestSupport.await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Waits for the award question (config car_tip.award_tip) and answers 符合. */
    static void answerAward() {
        String award = NiuerApplication.getInstance().getConfigObj().getCar_tip().getAward_tip();
        // The expected message is read from the loaded config, so the wait matches whatever award
        // text the config holds.
        TestSupport.await(() -> award.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * Fills and submits the deal dialog that the DEAL button opened, and returns it so a test can
     * close it after a rejected entry.
     */
    static Dialog deal(String price, String phone) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialog_car_trade_success_price)).setText(price);
        ((EditText) dialog.findViewById(R.id.dialog_car_trade_success_phone)).setText(phone);
        dialog.findViewById(R.id.dialog_car_trade_success_submit).performClick();
        return dialog;
    }

    @Test
    public void dealDone() {
        MyCarInfoListActivity list = withCar("成交的车", "sunshine", "dealer1");
        CarDetailActivity detail = open(list, MyCarInfoListActivity.STATE_SALE, HAN);
        tap(detail, DEAL);
        // A price and an eleven-digit phone number pass the form's checks and send the deal.
        deal("21.8", "13912345678");
        awaitToast("提交成功");
        assertTrue(detail.isFinishing());
        // After a deal the list switches itself to the sold tab, and the car is listed there.
        assertTrue(list.tabSold.isChecked());
        assertTrue(rows(list, MyCarInfoListActivity.STATE_SOLD).contains(HAN));

        detail = open(list, MyCarInfoListActivity.STATE_SOLD, HAN);
        tap(detail, RETRY); // the deal message is sent again
        // The detail screen finishing is the sign that the retry has completed.
        TestSupport.await(detail::isFinishing);
        remove(list, MyCarInfoListActivity.STATE_SOLD, "成交的车");
    }

    @Test
    public void dealFormAndDealerUnlistAndList() {
        MyCarInfoListActivity list = withCar("下架再上架的车", "sunshine", "dealer1");
        CarDetailActivity detail = open(list, MyCarInfoListActivity.STATE_SALE, HAN);
        tap(detail, DEAL);
        // Each rejected submission keeps the form open and toasts the missing or bad field; the
        // third uses a ten-digit phone number.
        deal("", "13912345678");
        assertEquals("请填写价格", ShadowToast.getTextOfLatestToast());
        deal("21.8", "");
        assertEquals("请填写对方手机号", ShadowToast.getTextOfLatestToast());
        Dialog form = deal("21.8", "1391234567");
        assertEquals("请填写正确手机号", ShadowToast.getTextOfLatestToast());
        // Backing out of the form leaves the detail screen open for the unlist step.
        form.findViewById(R.id.dialog_car_trade_success_back).performClick();

        tapAndConfirm(detail, DOWN);
        awaitToast("二手车信息已完成下架");
        // An unlisted car moves to the out tab, where it is opened again to be listed.
        assertTrue(rows(list, MyCarInfoListActivity.STATE_OUT).contains(HAN));
        tapAndConfirm(open(list, MyCarInfoListActivity.STATE_OUT, HAN), UP); // a dealer's car goes to review
        awaitToast("二手车信息已提交上架审核");
        assertTrue(rows(list, MyCarInfoListActivity.STATE_REVIEW).contains(HAN));
        remove(list, MyCarInfoListActivity.STATE_REVIEW, "下架再上架的车");
    }

    @Test
    public void agentListingAgainIsAskedTheAwardQuestion() {
        // An agent account listing its car again gets the award question before the car is back on
        // sale, while the dealer's car in the test above goes to review instead.
        MyCarInfoListActivity list = withCar("代发后下架的车", "xiaoer", "agent1");
        tapAndConfirm(open(list, MyCarInfoListActivity.STATE_SALE, HAN), DOWN);
        awaitToast("二手车信息已下架");
        tapAndConfirm(open(list, MyCarInfoListActivity.STATE_OUT, HAN), UP);
        answerAward();
        awaitToast("二手车信息已上架");
        assertTrue(rows(list, MyCarInfoListActivity.STATE_SALE).contains(HAN));
        remove(list, MyCarInfoListActivity.STATE_SALE, "代发后下架的车");
    }
}
