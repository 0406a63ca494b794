/*
 * Drives the forgot-password flow end to end under Robolectric. A freshly registered user is
 * logged out and opens the login dialog from My page, then follows its reset link into
 * RememberPasswordActivity. There the test submits a wrong code and then the real one, and finally
 * logs in through the same still-open dialog with the new password. TestSupport supplies fresh
 * phone numbers, registration, the codes the server issued and polling waits. Every step that
 * reaches the server is therefore followed by await rather than checked at once.
 */
package com.torteren.velvivio.activity.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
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

/** Reset a forgotten password from the login dialog, then log in with the new one. */
@RunWith(RobolectricTestRunner.class)
public class RememberPasswordTest {

    @Test
    public void newPasswordWorksAtLogin() {
        String phone = TestSupport.freshPhone();
        TestSupport.register(phone, "old-pw");
        // The page is built after logout, so it renders for a guest and shows the login button
        // that the next click uses to open the dialog.
        NiuerApplication.getInstance().logout();
        MyMainPageActivity page = Robolectric.buildActivity(MyMainPageActivity.class).setup().get();
        page.findViewById(R.id.activity_my_main_page_no_login_login).performClick();
        Dialog login = ShadowDialog.getLatestDialog();
        login.findViewById(R.id.dialog_login_remember_password).performClick();
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(RememberPasswordActivity.class.getName(), next.getComponent().getClassName());
        // The dialog stays open while the reset screen is started, which is why the final login
        // reuses this same dialog object instead of opening a new one.
        assertTrue(login.isShowing());

        RememberPasswordActivity reset = Robolectric.buildActivity(RememberPasswordActivity.class, next).setup().get();
        ((EditText) reset.findViewById(R.id.activity_register_phone)).setText(phone);
        reset.findViewById(R.id.activity_register_get_code).performClick();
        TestSupport.await(() -> TestSupport.verifyCode(phone) != null);
        String code = TestSupport.verifyCode(phone);
        ((EditText) reset.findViewById(R.id.activity_register_code)).setText(code.equals("000000") ? "111111" : "000000");
        ((EditText) reset.findViewById(R.id.activity_register_password)).setText("new-pw");
        reset.findViewById(R.id.dialog_appearance_check_enter).performClick();
        TestSupport.await(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast())); // the server's own message

        ((EditText) reset.findViewById(R.id.activity_register_code)).setText(code);
        reset.findViewById(R.id.dialog_appearance_check_enter).performClick();
        // Finishing the reset screen marks success, so the toast is read only after it.
        TestSupport.await(reset::isFinishing);
        assertEquals("修改密码成功，请登录", ShadowToast.getTextOfLatestToast());

        ((EditText) login.findViewById(R.id.dialog_login_account)).setText(phone);
        ((EditText) login.findViewById(R.id.dialog_login_password)).setText("new-pw");
        login.findViewById(R.id.dialog_login_enter).performClick();
        // Login completes asynchronously; the phone is compared only once the application reports
        // a logged-in user.
        TestSupport.await(() -> NiuerApplication.getInstance().isLogin());
        assertEquals(phone, NiuerApplication.getInstance().getUserInfo().getPhone());
    }
}
