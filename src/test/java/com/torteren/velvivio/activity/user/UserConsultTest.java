/*
 * Seeds a consultation through ConsultInterface before any screen is built. As zhangsan it adds a
 * question on car 3; then, as the dealer sunshine, it lists the dealer's consultations and replies
 * to the matching one. It then checks UserConsultActivity for the dealer: tabs, the question with
 * its asker label, the detail screen surviving recreation with the reply, and the asker's page.
 * Finally, as zhangsan, it checks the screen without tabs and his own question labelled toward the
 * dealer. One listener and one done flag serve both seeding phases, so the flag is reset between
 * them.
 */
package com.torteren.velvivio.activity.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.torteren.car.secondhand.R;
import com.torteren.velvivio.TestSupport;
import com.torteren.velvivio.activity.NiuerApplication;
import com.torteren.velvivio.activity.fragment.CustomListviewContainer;
import com.torteren.velvivio.web.entity.ConsultObj;
import com.torteren.velvivio.web.entity.UserInfo;
import com.torteren.velvivio.web.interfaces.ConsultInterface;
import com.torteren.velvivio.web.interfaces.HttpListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** My consultations, and for a dealer those asked on his cars, with the replies and the other user's page. */
@RunWith(RobolectricTestRunner.class)
public class UserConsultTest {

    /**
     * Returns the ListView inside the pager's child at index, which must already have been created
     * as a CustomListviewContainer.
     */
    static ListView page(UserConsultActivity screen, int index) {
        ViewPager pager = screen.findViewById(R.id.activity_user_consult_viewpager);
        return ((CustomListviewContainer) pager.getChildAt(index)).getListView();
    }

    @Test
    public void dealerReadsQuestionWithReplyAndAskerSeesHisOwn() {
        TestSupport.launchHome();
        // The nanoTime suffix makes the question unique, so both the reply callback and the row
        // lookups match only this run's question.
        final String question = "在吗" + System.nanoTime();
        final boolean[] done = {false}; // set up: 张三 asks on a car of 阳光车行, who replies (the app has no reply screen)
        HttpListener listener = new HttpListener() {
            @Override
            public void consultAddSuccess() {
                done[0] = true;
            }

            @Override
            public void consultListBizSuccess(List<ConsultObj> list) {
                for (ConsultObj c : list) {
                    if (question.equals(c.getContent())) new ConsultInterface(this, NiuerApplication.getInstance()).requestReply(c.getId(), "在的，欢迎看车");
                }
            }

            @Override
            public void consultReplyAddSuccess() {
                done[0] = true;
            }
        };
        TestSupport.login("zhangsan", "user1");
        new ConsultInterface(listener, NiuerApplication.getInstance()).requestAdd(3, "张三", question);
        TestSupport.await(() -> done[0]);
        // Without this reset the second wait would pass at once on the flag left by the first
        // phase.
        done[0] = false;
        TestSupport.login("sunshine", "dealer1");
        // Lists the dealer's consultations; the reply is sent from consultListBizSuccess and done
        // is set only when it succeeds.
        new ConsultInterface(listener, NiuerApplication.getInstance()).requestBizList(1, 50);
        TestSupport.await(() -> done[0]);

        UserConsultActivity dealer = Robolectric.buildActivity(UserConsultActivity.class).setup().get();
        assertEquals(View.VISIBLE, dealer.findViewById(R.id.activity_user_consult_tab_container).getVisibility());
        ListView askedMe = page(dealer, 0);
        TestSupport.await(() -> TestSupport.rowOf(askedMe, question) >= 0);
        // The asker label on the dealer's row is "zhangsan@我 " including its trailing space.
        assertTrue(TestSupport.rowOf(askedMe, "zhangsan@我 ") >= 0);
        TestSupport.clickRow(askedMe, question);
        // turned, the detail screen is made again and still shows the consult
        UserConsultDetailActivity detail = Robolectric.buildActivity(UserConsultDetailActivity.class,
                shadowOf(dealer).getNextStartedActivity()).setup().recreate().get();
        // After recreation the detail screen has restored its consult instead of finishing.
        assertFalse(detail.isFinishing());
        ListView replies = detail.findViewById(R.id.activity_user_consult_detail_answer_list);
        TestSupport.await(() -> TestSupport.rowOf(replies, "在的，欢迎看车") >= 0);
        detail.findViewById(R.id.activity_user_consult_detail_question_avatar).performClick();
        Intent userPage = shadowOf(detail).getNextStartedActivity();
        assertEquals(UserPageActivity.class.getName(), userPage.getComponent().getClassName());
        // The asker is not carried in the intent itself; it is fetched from the application's
        // intent-parameter store under the userSuffix extra.
        UserInfo asker = (UserInfo) NiuerApplication.getInstance().getIntentParams("user_info", userPage.getStringExtra("userSuffix"));
        assertEquals("zhangsan", asker.getName());

        TestSupport.login("zhangsan", "user1");
        UserConsultActivity mine = Robolectric.buildActivity(UserConsultActivity.class).setup().get();
        // For a plain user the tab container is hidden and page 0 holds his own questions.
        assertEquals(View.GONE, mine.findViewById(R.id.activity_user_consult_tab_container).getVisibility());
        ListView asked = page(mine, 0);
        TestSupport.await(() -> TestSupport.rowOf(asked, question) >= 0);
        assertTrue(TestSupport.rowOf(asked, "我@sunshine") >= 0);
    }
}
