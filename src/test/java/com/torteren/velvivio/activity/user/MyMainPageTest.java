/*
 * Drives the "My" hub activity under Robolectric in three login states and checks which rows each
 * group holds and which activity each row starts. The rows helper pairs row ids with expected
 * activity classes, clicks each row and compares the class name of the next started activity. One
 * test covers the logged-out page: rows that need a login show a dialog instead of starting a
 * screen, and back asks for confirmation. The other logs in as an ordinary user and then as a
 * dealer, building a fresh page after each login, since the row order differs between the two.
 */
package com.torteren.velvivio.activity.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.torteren.car.secondhand.R;
import com.torteren.velvivio.TestSupport;
import com.torteren.velvivio.activity.shaidan.TradeListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The "My" hub: its rows for a logged-out user, an ordinary user and a dealer, each opening its screen. */
@RunWith(RobolectricTestRunner.class)
public class MyMainPageTest {

    /** Checks that a row group holds these rows in order (with a separator between two) and that each opens its screen. */
    private static void rows(MyMainPageActivity page, int part, Object... idAndScreen) {
        // part is the layout id of a row group; idAndScreen alternates a row's view id with the
        // activity class that row must start.
        ViewGroup group = (ViewGroup) page.findViewById(part);
        // Pairs give an even number of entries and, with one separator between neighbouring rows,
        // one child fewer; e.g. three pairs are six entries and five children: row, separator,
        // row, separator, row.
        assertEquals(idAndScreen.length - 1, group.getChildCount());
        // Stepping by 2 lets i index both the argument pair and the group's child, because the
        // k-th row sits at child 2k with separators at the odd positions.
        for (int i = 0; i < idAndScreen.length; i += 2) {
            // Looking the id up inside that one child checks the row's position, not just that it
            // exists somewhere in the group.
            View row = group.getChildAt(i).findViewById((Integer) idAndScreen[i]);
            assertNotNull("row " + i / 2, row);
            row.performClick();
            // getNextStartedActivity takes the intent off Robolectric's queue, so each click is
            // checked only against the start it caused; a click that started nothing yields null
            // here and the test fails.
            assertEquals(((Class<?>) idAndScreen[i + 1]).getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void loggedOutRowsGateOnLoginAndBackAsksFirst() {
        // Built with no login call first, so the page is expected in its logged-out form: no-login
        // banner shown, user photo gone.
        MyMainPageActivity page = Robolectric.buildActivity(MyMainPageActivity.class).setup().get();
        assertEquals(View.VISIBLE, page.findViewById(R.id.activity_my_main_page_no_login).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.activity_my_main_page_photo).getVisibility());
        ViewGroup one = (ViewGroup) page.findViewById(R.id.activity_my_main_page_part_one);
        // For the first two groups only the child counts are checked here, five and seven views.
        assertEquals(5, one.getChildCount());
        assertEquals(7, ((ViewGroup) page.findViewById(R.id.activity_my_main_page_part_two)).getChildCount());
        // The focus row needs a login: no activity starts and a login dialog appears instead.
        one.findViewById(R.id.activity_my_main_page_focus).performClick();
        assertNull(shadowOf(page).getNextStartedActivity());
        Dialog login = ShadowDialog.getLatestDialog();
        assertNotNull(login.findViewById(R.id.dialog_login_enter));
        login.dismiss();
        // The third group has a single row, so rows() expects exactly one child, and this row
        // opens without a login.
        rows(page, R.id.activity_my_main_page_part_three, R.id.activity_my_main_page_into_biz, UserIntoBizActivity.class);
        // Unlike focus, the wait row opens ToolActivity even when logged out.
        one.findViewById(R.id.activity_my_main_page_wait).performClick();
        assertEquals(ToolActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        page.findViewById(R.id.layout_navigation_bar_next).performClick();
        assertEquals(SettingActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());

        // A full down and up pair of the back key; the page must show a dialog rather than finish.
        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确认退出吗？", shadowOf(exit).getMessage().toString());
        assertFalse(page.isFinishing()); // the dialog decides
        exit.getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // 取消
        // Gives the dismissal time to run before isShowing is read.
        TestSupport.settle(50);
        assertFalse(exit.isShowing());
        assertFalse(page.isFinishing());
        // Only a key-down is sent this time before the dialog is read, so a down event alone is
        // enough to raise it.
        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick(); // 确认
        // Finishing follows the confirm click asynchronously, hence the wait.
        TestSupport.await(page::isFinishing);
    }

    @Test
    public void userAndDealerRowsOpenTheirScreens() {
        // The login is made before the activity is built.
        TestSupport.login("zhangsan", "user1");
        MyMainPageActivity page = Robolectric.buildActivity(MyMainPageActivity.class).setup().get();
        // For an ordinary user the first group holds favourites, focus and tools: three pairs,
        // five children.
        rows(page, R.id.activity_my_main_page_part_one, R.id.activity_my_main_page_fav, FavorListActivity.class,
                R.id.activity_my_main_page_focus, FocusListActivity.class, R.id.activity_my_main_page_wait, ToolActivity.class);
        // Four rows, seven children, the same count the logged-out page showed for this group.
        rows(page, R.id.activity_my_main_page_part_two, R.id.activity_my_main_page_buy, BuyCarListActivity.class,
                R.id.activity_my_main_page_ask, UserConsultActivity.class, R.id.activity_my_main_page_business, TradeListActivity.class,
                R.id.activity_my_main_page_score, MyCommentActivity.class);
        // With a login the photo is visible and opens profile editing.
        page.findViewById(R.id.activity_my_main_page_photo).performClick();
        assertEquals(UserPageModifyActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());

        TestSupport.login("sunshine", "dealer1");
        page = Robolectric.buildActivity(MyMainPageActivity.class).setup().get();
        // For a dealer my listings leads the first group, and the score and ask rows move up from
        // the second group.
        rows(page, R.id.activity_my_main_page_part_one, R.id.activity_my_main_page_car, MyCarInfoListActivity.class,
                R.id.activity_my_main_page_score, MyCommentActivity.class, R.id.activity_my_main_page_ask, UserConsultActivity.class,
                R.id.activity_my_main_page_wait, ToolActivity.class);
        // Favourites and focus move down into the second group, next to buy and business.
        rows(page, R.id.activity_my_main_page_part_two, R.id.activity_my_main_page_fav, FavorListActivity.class,
                R.id.activity_my_main_page_focus, FocusListActivity.class, R.id.activity_my_main_page_buy, BuyCarListActivity.class,
                R.id.activity_my_main_page_business, TradeListActivity.class);
    }
}
