/*
 * Walks a review from a new user to a dealer through UserCommentListActivity and
 * UserCommentAddActivity. It checks the add screen's validation, then the new review at the top of
 * the open list and of a freshly built one. MyCommentActivity is then checked twice: the writer's
 * written tab, and, after logging in as the dealer, the received tab and the refusal to review
 * oneself. toastAfter and loaded wrap the two waits the flow repeats: a toast caused by one click,
 * and a list that has its first rows.
 */
package com.torteren.velvivio.activity.user;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;

import com.torteren.car.secondhand.R;
import com.torteren.velvivio.TestSupport;
import com.torteren.velvivio.activity.fragment.CustomListviewContainer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Read a dealer's reviews, write one with stars, see written and received reviews on My page. */
@RunWith(RobolectricTestRunner.class)
public class UserCommentTest {

    /**
     * Clears earlier toasts first, so the wait can only be satisfied by a toast raised after this
     * click, and returns its text.
     */
    private static String toastAfter(View click) {
        ShadowToast.reset();
        click.performClick();
        TestSupport.await(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Waits until the list's adapter has at least one row, then returns the same list so calls can
     * be chained.
     */
    private static CustomListviewContainer loaded(CustomListviewContainer list) {
        TestSupport.await(() -> TestSupport.adapter(list).getCount() > 0);
        return list;
    }

    @Test
    public void writesAReviewThatTheListsShow() {
        String phone = TestSupport.freshPhone(), text = "车况不错 " + phone;
        TestSupport.register(phone, "pw");
        UserPageActivity dealer = UserPageTest.open(2);
        dealer.headerView.findViewById(R.id.activity_user_page_left_btn).performClick();
        UserCommentListActivity list = TestSupport.next(dealer, UserCommentListActivity.class);
        CustomListviewContainer rows = (CustomListviewContainer) list.findViewById(R.id.activity_user_comment_list);
        TestSupport.settle(1000); // the first page arrives before the new review is added on top
        list.findViewById(R.id.activity_user_comment_list_add).performClick();
        UserCommentAddActivity add = TestSupport.next(list, UserCommentAddActivity.class);
        View submit = add.findViewById(R.id.activity_user_add_comment_submit2);
        assertEquals("请填写描述", toastAfter(submit));
        ((EditText) add.findViewById(R.id.activity_user_add_comment_description)).setText(text);
        assertEquals("提交失败，请重试", toastAfter(submit)); // no stars: the server refuses
        // Picking star view 3 supplies the rating whose absence made the previous submit fail.
        add.findViewById(R.id.combine_star_list_3).performClick();
        assertEquals("评价成功", toastAfter(submit));
        TestSupport.await(add::isFinishing);
        TestSupport.settle(100); // msg_comment_add reaches the list
        // Row 0 is the newest entry, so the review just added sits there.
        assertEquals(text, TestSupport.text(TestSupport.row(rows, 0), R.id.item_my_comment_content));

        // A new list activity built from the same intent loads its rows from the server again,
        // showing whether the review was stored rather than only added locally.
        rows = (CustomListviewContainer) Robolectric.buildActivity(UserCommentListActivity.class, list.getIntent()).setup().get()
                .findViewById(R.id.activity_user_comment_list);
        assertEquals(text, TestSupport.text(TestSupport.row(loaded(rows), 0), R.id.item_my_comment_content)); // stored by the stand-in
        assertEquals(phone, TestSupport.text(TestSupport.row(rows, 0), R.id.item_my_comment_username));

        MyCommentActivity mine = Robolectric.buildActivity(MyCommentActivity.class).setup().get();
        CustomListviewContainer written = loaded(mine.adapter.getHolder(MyCommentActivity.TYPE_MY).getListViewContainer());
        // The written tab labels a row as writer@target with the current user shown as 我, so a
        // review written to anxin reads "我@anxin".
        assertEquals("我@anxin", TestSupport.text(TestSupport.row(written, 0), R.id.item_my_comment_username));

        // Logs in as the reviewed dealer, so the received tab and the self-review check run as
        // that account.
        TestSupport.login("anxin", "dealer2");
        mine = Robolectric.buildActivity(MyCommentActivity.class).setup().get();
        // The tab container is visible for this account, so both written and received holders
        // exist.
        assertEquals(View.VISIBLE, mine.findViewById(R.id.activity_my_comment_tab_container).getVisibility());
        CustomListviewContainer received = loaded(mine.adapter.getHolder(MyCommentActivity.TYPE_OTHER).getListViewContainer());
        // The received tab shows the reviewer's phone before @我.
        assertEquals(phone + "@我", TestSupport.text(TestSupport.row(received, 0), R.id.item_my_comment_username));
        // A fresh list for the dealer's own page refuses the add button with a toast.
        assertEquals("不能评价自己", toastAfter(
                Robolectric.buildActivity(UserCommentListActivity.class, list.getIntent()).setup().get().findViewById(R.id.activity_user_comment_list_add)));
    }
}
