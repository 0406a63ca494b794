/*
 * Walks from the dealer search list into a dealer's page, toggles follow there, checks that the
 * list's row data follows each toggle, and then filters the list by typed text. The follow state
 * is confirmed against the server through followed, which sends a new GetUserInfoInterface request
 * each time the wait condition is evaluated, instead of relying on the page's own view. The list
 * and the page are separate activities, so the checks on row 0's UserInfo show that a follow made
 * on the page reaches the list's data.
 */
package com.torteren.velvivio.activity.othertools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.torteren.car.secondhand.R;
import com.torteren.velvivio.TestSupport;
import com.torteren.velvivio.activity.NiuerApplication;
import com.torteren.velvivio.activity.user.UserPageActivity;
import com.torteren.velvivio.web.entity.UserInfo;
import com.torteren.velvivio.web.interfaces.GetUserInfoInterface;
import com.torteren.velvivio.web.interfaces.HttpListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Find an expert dealer, follow them from their page. */
@RunWith(RobolectricTestRunner.class)
public class SearchBizTest {

    /**
     * Requests user userId and blocks until the success callback has filled the one-element array,
     * which carries the result out of the anonymous listener. Inside an await condition, each
     * evaluation sends a new request.
     */
    private static boolean followed(int userId) {
        final UserInfo[] user = {null};
        new GetUserInfoInterface(new HttpListener() {
            @Override
            public void getUserInfoSuccess(UserInfo userInfo) {
                user[0] = userInfo;
            }
        }, NiuerApplication.getInstance()).request(userId);
        TestSupport.await(() -> user[0] != null);
        // Returns the server's is_focus flag for that user, which the test uses as the follow
        // state.
        return user[0].isIs_focus();
    }

    @Test
    public void dealerListOpensTheDealerPageWhereTheFollowToggles() {
        TestSupport.login("zhangsan", "user1");
        SearchBizActivity bizList = Robolectric.buildActivity(SearchBizActivity.class).setup().get();
        ListView rows = bizList.findViewById(R.id.widget_city_selector_city);
        // Waits for at least three rows, because the assertion below reads exactly the first three
        // in display order.
        TestSupport.await(() -> rows.getChildCount() >= 3);
        String[] names = new String[3];
        for (int k = 0; k < 3; k++) {
            names[k] = ((TextView) rows.getChildAt(k).findViewById(R.id.item_search_biz_username)).getText().toString();
        }
        assertEquals("阳光车行 安心二手车 南方汽贸", String.join(" ", names));

        // Row 0 is the first dealer, so the page it opens must show that dealer's name.
        rows.getChildAt(0).performClick();
        TestSupport.await(() -> shadowOf(bizList).peekNextStartedActivity() != null);
        Intent page = shadowOf(bizList).getNextStartedActivity();
        assertEquals(UserPageActivity.class.getName(), page.getComponent().getClassName());
        // The started intent is replayed into a new UserPageActivity, since Robolectric only
        // records it and does not launch it.
        UserPageActivity dealer = Robolectric.buildActivity(UserPageActivity.class, page).setup().get();
        RecyclerView header = dealer.findViewById(R.id.recyclerView);
        // The follow button lives in the recycler's header, which exists only once the header is
        // bound, hence the wait.
        TestSupport.await(() -> header.findViewById(R.id.activity_user_page_focus) != null);
        assertEquals("阳光车行", ((TextView) header.findViewById(R.id.activity_user_page_name)).getText().toString());

        header.findViewById(R.id.activity_user_page_focus).performClick();
        TestSupport.await(() -> followed(1));
        // The server already reports the new state; the short settle gives the change time to
        // reach the list adapter's item.
        TestSupport.settle(100);
        assertTrue(((UserInfo) rows.getAdapter().getItem(0)).isIs_focus());

        // A second tap reverses the follow, so the account ends unfollowed, as the first assertion
        // found it.
        header.findViewById(R.id.activity_user_page_focus).performClick();
        TestSupport.await(() -> !followed(1));
        TestSupport.settle(100);
        assertFalse(((UserInfo) rows.getAdapter().getItem(0)).isIs_focus());

        ((EditText) bizList.findViewById(R.id.widget_city_selector_filter)).setText("nan");
        // The filter narrows the adapter at once, with no wait, leaving the third dealer as the
        // single row.
        assertEquals(1, rows.getAdapter().getCount());
        assertEquals("南方汽贸", ((UserInfo) rows.getAdapter().getItem(0)).getReal_name());
    }
}
