/*
 * Drives profile editing from a freshly registered account. UserPageModifyActivity opens
 * UserPageModifyDetailActivity for each row, and edit types one field and submits, leaving the
 * caller to check the toast or wait for the editor to finish. The first test renames the user,
 * uploads a gallery photo as the avatar, confirms both by logging in with the new name, and logs
 * out. The second walks the name and phone checks and a phone change confirmed with the code the
 * server issued.
 */
package com.torteren.velvivio.activity.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.torteren.car.secondhand.R;
import com.torteren.velvivio.TestSupport;
import com.torteren.velvivio.activity.NiuerApplication;
import com.torteren.velvivio.web.entity.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** Edit the profile (name, phone with code, avatar upload) and log out. */
@RunWith(RobolectricTestRunner.class)
public class UserPageModifyTest {

    /**
     * Clicks the view and returns the intent that click started on from, or null if it started
     * none.
     */
    private static Intent next(Activity from, View click) {
        click.performClick();
        return shadowOf(from).getNextStartedActivity();
    }

    /** Opens the detail editor of a row, types the value and submits; returns the editor. */
    private static UserPageModifyDetailActivity edit(UserPageModifyActivity modify, int row, int field, String value) {
        Intent intent = next(modify, modify.findViewById(row));
        UserPageModifyDetailActivity detail = Robolectric.buildActivity(UserPageModifyDetailActivity.class, intent).setup().get();
        ((EditText) detail.findViewById(field)).setText(value);
        // Clearing toasts before the submit means the caller's check reads only the message this
        // submit produced.
        ShadowToast.reset();
        detail.findViewById(R.id.activity_user_page_modify_detail_submit).performClick();
        return detail;
    }

    @Test
    public void editsNameAndAvatarThenLogsOut() throws Exception {
        // The name reuses the phone from index 5 on; for example, a phone 13800001234 gives
        // 车友001234.
        String phone = TestSupport.freshPhone(), name = "车友" + phone.substring(5);
        TestSupport.register(phone, "pw");
        MyMainPageActivity page = Robolectric.buildActivity(MyMainPageActivity.class).setup().get();
        // The controller is kept so the screen can later be paused and resumed.
        ActivityController<UserPageModifyActivity> c = Robolectric.buildActivity(UserPageModifyActivity.class,
                next(page, page.findViewById(R.id.activity_my_main_page_photo))).setup();
        UserPageModifyActivity modify = c.get();

        UserPageModifyDetailActivity detail = edit(modify, R.id.activity_user_info_modify_name_container,
                R.id.activity_user_page_modify_detail_user_name, name);
        TestSupport.await(detail::isFinishing);
        assertEquals("修改成功！", ShadowToast.getTextOfLatestToast());
        // Cycling through pause and resume is what lets the screen show the new name, as the next
        // assertion checks.
        c.pause().resume();
        assertEquals(name, ((TextView) modify.findViewById(R.id.activity_user_info_modify_name)).getText().toString());

        modify.findViewById(R.id.activity_user_info_modify_avatar).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // 相册选择
        Intent pick = shadowOf(modify).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Writes an 800 × 600 blue JPEG at quality 90 into the cache directory to serve as the
        // picked photo.
        File picked = new File(modify.getCacheDir(), "picked.jpg");
        Bitmap photo = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(picked)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Returns the photo's file URI to the screen as a successful answer to the pick request.
        shadowOf(modify).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // The upload runs asynchronously, so the success toast is awaited.
        TestSupport.await(() -> "修改头像成功".equals(ShadowToast.getTextOfLatestToast()));
        String avatar = NiuerApplication.getInstance().getUserInfo().getAvatar();
        // The stored avatar is a URL on the upload host, not the local file.
        assertTrue(avatar, avatar.startsWith("https://img.app.example/up/"));

        UserInfo stored = TestSupport.login(name, "pw"); // the server knows the user by the new name
        // The server stored the same avatar URL that the app now holds.
        assertEquals(avatar, stored.getAvatar());

        // Logout takes effect at once: the toast, the cleared login state and the finishing screen
        // are checked without waiting.
        modify.findViewById(R.id.activity_user_info_modify_logout).performClick();
        assertEquals("注销成功", ShadowToast.getTextOfLatestToast());
        assertFalse(NiuerApplication.getInstance().isLogin());
        assertTrue(modify.isFinishing());
        // My page switches to its guest view only after a short settle.
        TestSupport.settle(100);
        assertEquals(View.VISIBLE, page.findViewById(R.id.activity_my_main_page_no_login).getVisibility());
    }

    @Test
    public void checksNameAndPhoneAndChangesPhoneWithCode() {
        String phone = TestSupport.freshPhone(), newPhone = TestSupport.freshPhone();
        TestSupport.register(phone, "pw");
        // Built without an intent, since only its rows are needed.
        UserPageModifyActivity modify = Robolectric.buildActivity(UserPageModifyActivity.class).setup().get();
        int name = R.id.activity_user_page_modify_detail_user_name, phoneField = R.id.activity_user_page_modify_detail_user_phone;
        // An empty name is rejected on the device, which is why this toast is checked without
        // waiting.
        edit(modify, R.id.activity_user_info_modify_name_container, name, "");
        assertEquals("请填写用户名", ShadowToast.getTextOfLatestToast());
        // A taken name is refused by the server, so this toast is awaited.
        edit(modify, R.id.activity_user_info_modify_name_container, name, "sunshine");
        TestSupport.await(() -> "该用户名已被使用".equals(ShadowToast.getTextOfLatestToast()));
        // Entering the phone already bound is rejected without a server call.
        edit(modify, R.id.activity_user_info_modify_phone_container, phoneField, phone);
        assertEquals("您已经绑定该手机号", ShadowToast.getTextOfLatestToast());

        // A new phone number alone only prompts for the code.
        UserPageModifyDetailActivity detail = edit(modify, R.id.activity_user_info_modify_phone_container, phoneField, newPhone);
        assertEquals("请填写验证码", ShadowToast.getTextOfLatestToast());
        // Requests a code for the new phone and waits until the server has issued one.
        detail.findViewById(R.id.activity_user_page_modify_detail_user_get_code).performClick();
        TestSupport.await(() -> TestSupport.verifyCode(newPhone) != null);
        ((EditText) detail.findViewById(R.id.activity_user_page_modify_detail_user_code)).setText(TestSupport.verifyCode(newPhone));
        detail.findViewById(R.id.activity_user_page_modify_detail_submit).performClick();
        TestSupport.await(detail::isFinishing);
        // Logging in with the new phone and the unchanged password shows that the server moved the
        // account to it.
        assertEquals(newPhone, TestSupport.login(newPhone, "pw").getPhone());
    }
}
