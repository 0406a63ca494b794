/*
 * Binds an invite code from the user info screen and checks both sides. submit types a code into
 * the bind dialog and presses OK with toasts cleared, so a null toast text afterwards means
 * nothing was shown. The first test registers a fresh user, tries an empty, an unknown and a valid
 * code, then logs in as the dealer and finds the user in its bound-user list. The second shows and
 * copies the dealer's own code.
 */
package com.torteren.velvivio.activity.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.torteren.car.secondhand.R;
import com.torteren.velvivio.TestSupport;
import com.torteren.velvivio.activity.fragment.CustomListviewContainer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A user binds a dealer's invite code; the dealer sees the bound user and shows its own code. */
@RunWith(RobolectricTestRunner.class)
public class InviteCodeTest {

    private static void submit(Dialog bind, String code) {
        ((EditText) bind.findViewById(R.id.dialog_bind_invite_code_description)).setText(code);
        ShadowToast.reset();
        bind.findViewById(R.id.dialog_bind_invite_code_ok).performClick();
    }

    @Test
    public void userBindsDealerCodeAndDealerSeesTheUser() {
        String phone = TestSupport.freshPhone();
        TestSupport.register(phone, "pw");
        UserPageModifyActivity modify = Robolectric.buildActivity(UserPageModifyActivity.class).setup().get();
        assertEquals("绑定牛人服务号", TestSupport.text(modify.getWindow().getDecorView(), R.id.activity_user_info_modify_code_txt1));
        modify.findViewById(R.id.activity_user_info_modify_code_container).performClick();
        Dialog bind = ShadowDialog.getLatestDialog();
        TextView ok = (TextView) bind.findViewById(R.id.dialog_bind_invite_code_ok);
        submit(bind, "");
        assertEquals(null, ShadowToast.getTextOfLatestToast()); // an empty code sends nothing
        submit(bind, "NOPE00");
        // The OK button changes its label while the request runs and returns to the normal label
        // once the failure comes back.
        assertEquals("提交中...", ok.getText().toString());
        TestSupport.await(() -> "邀请码无效".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("提交", ok.getText().toString());

        submit(bind, "SUN001");
        TestSupport.await(() -> "绑定成功".equals(ShadowToast.getTextOfLatestToast()));
        TestSupport.settle(100); // the broadcast reaches the screen
        assertFalse(bind.isShowing());
        // The screen label takes its bound form and the code is shown next to it.
        assertEquals("绑定牛人服务号：", TestSupport.text(modify.getWindow().getDecorView(), R.id.activity_user_info_modify_code_txt1));
        assertEquals("SUN001", TestSupport.text(modify.getWindow().getDecorView(), R.id.activity_user_info_modify_code_txt2));
        // Logging in again reads the bound code back from the account.
        assertEquals("SUN001", TestSupport.login(phone, "pw").getBiz_code());

        // Switching to the dealer's login lets the tool screen list the users bound to its code.
        TestSupport.login("sunshine", "dealer1");
        ToolActivity tool = Robolectric.buildActivity(ToolActivity.class).setup().get();
        tool.findViewById(R.id.activity_tool_bind).performClick();
        Intent next = shadowOf(tool).getNextStartedActivity();
        // The bound-user list is built from the intent the tool screen queued.
        BindBizUserListActivity bound = Robolectric.buildActivity(BindBizUserListActivity.class, next).setup().get();
        CustomListviewContainer list = (CustomListviewContainer) bound.findViewById(R.id.activity_bind_biz_user_list);
        TestSupport.await(() -> TestSupport.adapter(list).getCount() > 0);
        // The freshly registered phone is expected as the first row of the dealer's list.
        assertEquals(phone, TestSupport.text(TestSupport.row(list, 0), R.id.item_bind_biz_user_list_username));
    }

    @Test
    public void dealerShowsAndCopiesItsCode() {
        TestSupport.login("sunshine", "dealer1");
        UserPageModifyActivity modify = Robolectric.buildActivity(UserPageModifyActivity.class).setup().get();
        // A dealer's screen shows its own code where a user's shows the bound one.
        assertEquals("SUN001", TestSupport.text(modify.getWindow().getDecorView(), R.id.activity_user_info_modify_code_txt2));
        modify.findViewById(R.id.activity_user_info_modify_code_container).performClick();
        Dialog show = ShadowDialog.getLatestDialog();
        assertEquals("SUN001", TestSupport.text(show.getWindow().getDecorView(), R.id.dialog_show_invite_code_txt));
        // Pressing OK copies the code to the clipboard and closes the dialog.
        show.findViewById(R.id.dialog_show_invite_code_ok).performClick();
        ClipboardManager clip = (ClipboardManager) modify.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("SUN001", clip.getPrimaryClip().getItemAt(0).getText().toString());
        assertFalse(show.isShowing());
    }
}
