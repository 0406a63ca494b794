/*
 * Checks the followed-users list against follow changes made elsewhere. A freshly registered user
 * follows a dealer from its user page; the list then shows that dealer and, while it stays open,
 * updates the row when the follow is undone from the page. list waits until the adapter holds
 * rows, and button reads which drawable resource the first row's follow button was created from.
 */
package com.torteren.velvivio.activity.user;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageButton;

import com.torteren.car.secondhand.R;
import com.torteren.velvivio.TestSupport;
import com.torteren.velvivio.activity.fragment.CustomListviewContainer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The users I follow; the list follows msg_focus_change from a user's page. */
@RunWith(RobolectricTestRunner.class)
public class FocusListTest {

    private static CustomListviewContainer list(FocusListActivity focus) {
        CustomListviewContainer list = (CustomListviewContainer) focus.findViewById(R.id.activity_focuslist_list);
        // The list fills asynchronously, so callers get it only after at least one row exists.
        TestSupport.await(() -> TestSupport.adapter(list).getCount() > 0);
        return list;
    }

    private static int button(CustomListviewContainer list) {
        ImageButton b = (ImageButton) TestSupport.row(list, 0).findViewById(R.id.item_focus_list_focus);
        return shadowOf(b.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void followedDealerIsListedAndFollowsThePageToggle() {
        // A new phone number gives an account with no earlier follows, so the dealer followed
        // below is the first row.
        TestSupport.register(TestSupport.freshPhone(), "pw");
        UserPageActivity dealer = UserPageTest.open(3);
        dealer.headerView.findViewById(R.id.activity_user_page_focus).performClick();
        TestSupport.await(() -> "关注成功".equals(ShadowToast.getTextOfLatestToast()));

        FocusListActivity focus = Robolectric.buildActivity(FocusListActivity.class).setup().get();
        CustomListviewContainer list = list(focus);
        View row = TestSupport.row(list, 0);
        assertEquals("南方汽贸", TestSupport.text(row, R.id.item_focus_list_username));
        assertEquals(R.drawable.btn_follow, button(list));
        row.performClick();
        UserPageActivity page = TestSupport.next(focus, UserPageActivity.class);
        // Clearing toasts lets the wait below match the new toast and not the earlier one with
        // other text.
        ShadowToast.reset();
        page.headerView.findViewById(R.id.activity_user_page_focus).performClick();
        TestSupport.await(() -> "已取消关注".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(R.drawable.btn_followed, button(list)); // the broadcast updated the row

        ShadowToast.reset();
        // Tapping the row's own button follows again, and a newly built list still shows the
        // dealer first.
        TestSupport.row(list, 0).findViewById(R.id.item_focus_list_focus).performClick();
        TestSupport.await(() -> "关注成功".equals(ShadowToast.getTextOfLatestToast()));
        list = list(Robolectric.buildActivity(FocusListActivity.class).setup().get());
        assertEquals("南方汽贸", TestSupport.text(TestSupport.row(list, 0), R.id.item_focus_list_username));
    }
}
