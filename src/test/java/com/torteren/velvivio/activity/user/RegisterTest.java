/*
 * Drives registration from the logged-out My page under Robolectric. The success test asks for an
 * SMS code, reads the issued code through TestSupport.verifyCode, submits, then checks that the
 * app is logged in, that the My page switched to its logged-in rows and that the follow-up dialog
 * leads to profile editing. The other test checks each field's validation message and the messages
 * for a repeated code request and a wrong code. Both use a number from freshPhone.
 */
package com.torteren.velvivio.activity.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.torteren.car.secondhand.R;
import com.torteren.velvivio.TestSupport;
import com.torteren.velvivio.activity.NiuerApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Register with phone, SMS code and password. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

    private RegisterActivity open(MyMainPageActivity page) {
        // The register link shown on the logged-out page.
        page.findViewById(R.id.activity_my_main_page_no_login_reg).performClick();
        return TestSupport.next(page, RegisterActivity.class);
    }

    private static void fill(RegisterActivity reg, String phone, String code, String password) {
        ((EditText) reg.findViewById(R.id.activity_register_phone)).setText(phone);
        ((EditText) reg.findViewById(R.id.activity_register_code)).setText(code);
        ((EditText) reg.findViewById(R.id.activity_register_password)).setText(password);
    }

    private static String toastAfter(View click) {
        // Resetting first makes the wait below end on a toast from this click, not one left from
        // an earlier step.
        ShadowToast.reset();
        click.performClick();
        TestSupport.await(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void registersLogsInAndOffersProfileCompletion() {
        MyMainPageActivity page = Robolectric.buildActivity(MyMainPageActivity.class).setup().get();
        RegisterActivity reg = open(page);
        String phone = TestSupport.freshPhone();
        fill(reg, phone, "", "");
        Button getCode = (Button) reg.findViewById(R.id.activity_register_get_code);
        getCode.performClick();
        // The button is disabled once the code request is accepted and starts its countdown at
        // 60秒.
        TestSupport.await(() -> !getCode.isEnabled());
        assertEquals("60秒", getCode.getText().toString());

        // The code issued for this number, read through TestSupport.
        fill(reg, phone, TestSupport.verifyCode(phone), "secret");
        reg.findViewById(R.id.dialog_appearance_check_enter).performClick();
        TestSupport.await(() -> NiuerApplication.getInstance().isLogin());
        assertEquals(phone, NiuerApplication.getInstance().getUserInfo().getPhone());
        // Gives the refresh message time to reach the My page before its views are read.
        TestSupport.settle(200);
        // msg_refresh_my_page switched the My page to the logged-in rows
        assertEquals(View.VISIBLE, page.findViewById(R.id.activity_my_main_page_photo).getVisibility());
        assertEquals(phone, ((TextView) page.findViewById(R.id.activity_my_main_page_username)).getText().toString());

        // After login the latest dialog is the one offering to complete the profile.
        Dialog addInfo = ShadowDialog.getLatestDialog();
        addInfo.findViewById(R.id.dialog_add_info_ok).performClick();
        assertEquals(UserPageModifyActivity.class.getName(), shadowOf(reg).getNextStartedActivity().getComponent().getClassName());
        TestSupport.await(reg::isFinishing); // closing the dialog closes the screen
    }

    @Test
    public void checksFieldsAndShowsCodeAndRegisterErrors() {
        RegisterActivity reg = open(Robolectric.buildActivity(MyMainPageActivity.class).setup().get());
        View getCode = reg.findViewById(R.id.activity_register_get_code), submit = reg.findViewById(R.id.dialog_appearance_check_enter);
        String phone = TestSupport.freshPhone();
        // Dropping the first digit leaves a number one digit short, refused before any request.
        fill(reg, phone.substring(1), "", "");
        assertEquals("请输入正确的手机号", toastAfter(getCode));
        fill(reg, phone, "", "secret");
        assertEquals("请输入验证码", toastAfter(submit));
        // Any code passes the local check; here only the empty password is expected to be caught.
        fill(reg, phone, "123456", "");
        assertEquals("请输入密码", toastAfter(submit));

        getCode.performClick();
        TestSupport.await(() -> !getCode.isEnabled());
        assertEquals("频繁获取验证码，请稍后重试", toastAfter(getCode)); // a second code within the stand-in's 60 s
        // Picks whichever of the two codes differs from the one issued, so the submission always
        // fails.
        String wrong = TestSupport.verifyCode(phone).equals("000000") ? "111111" : "000000";
        fill(reg, phone, wrong, "secret");
        assertEquals("注册失败，请重试", toastAfter(submit));
        // A failed registration leaves the app logged out.
        assertFalse(NiuerApplication.getInstance().isLogin());
    }
}
