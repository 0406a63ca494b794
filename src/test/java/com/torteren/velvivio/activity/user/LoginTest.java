/*
 * Drives the login dialog that MyMainPageActivity opens through showLoginDialog, typing into its
 * fields and pressing its buttons. The first test shows a wrong password leaving the user logged
 * out and the right one running the callback passed in. The second shows an unregistered
 * eleven-digit number reported as such, a plain name logging in by account, and the register link
 * closing the dialog and starting RegisterActivity.
 */
package com.torteren.velvivio.activity.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.torteren.car.secondhand.R;
import com.torteren.velvivio.TestSupport;
import com.torteren.velvivio.activity.NiuerApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Dialog;

/** Log in from a login gate. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Test
    public void loginGateLogsInAndRunsTheCallback() {
        MyMainPageActivity page = Robolectric.buildActivity(MyMainPageActivity.class).setup().get();
        final boolean[] called = {false};
        // The callback only sets the flag, which the test later waits on to see that the gate let
        // the user through.
        page.showLoginDialog(() -> called[0] = true);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialog_login_account)).setText("13800000005");
        ((EditText) dialog.findViewById(R.id.dialog_login_password)).setText("wrong");
        dialog.findViewById(R.id.dialog_login_enter).performClick();
        // Waiting for any toast and then checking its text reports a wrong message as a failed
        // assertion rather than a timeout.
        TestSupport.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(NiuerApplication.getInstance().isLogin());

        ((EditText) dialog.findViewById(R.id.dialog_login_password)).setText("user1");
        dialog.findViewById(R.id.dialog_login_enter).performClick();
        // The same dialog is reused after the failed attempt, with only the password changed.
        TestSupport.await(() -> called[0]);
        assertTrue(NiuerApplication.getInstance().isLogin());
        assertEquals(5, NiuerApplication.getInstance().getUserInfo().getId());
    }

    @Test
    public void elevenDigitsLogInByPhoneOtherNamesByAccount() {
        MyMainPageActivity page = Robolectric.buildActivity(MyMainPageActivity.class).setup().get();
        // The gate is opened with no callback, and login must still go through.
        page.showLoginDialog(null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialog_login_account)).setText("13899999999");
        ((EditText) dialog.findViewById(R.id.dialog_login_password)).setText("dealer1");
        dialog.findViewById(R.id.dialog_login_enter).performClick();
        TestSupport.await(() -> "该手机号未注册".equals(ShadowToast.getTextOfLatestToast()));

        ((EditText) dialog.findViewById(R.id.dialog_login_account)).setText("sunshine");
        dialog.findViewById(R.id.dialog_login_enter).performClick();
        TestSupport.await(() -> NiuerApplication.getInstance().isLogin());
        assertEquals(1, NiuerApplication.getInstance().getUserInfo().getId());
        assertFalse(dialog.isShowing());

        // Logging out lets the gate be opened again, this time for the register link.
        NiuerApplication.getInstance().logout();
        page.showLoginDialog(null);
        dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.dialog_login_register).performClick();
        assertEquals(RegisterActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        assertFalse(dialog.isShowing());
    }
}
