/*
 * Drives the user page under Robolectric the way a user reaches it. open() follows a link through
 * RedirectActivity and waits until the page's adapter holds its list. The first test checks a
 * dealer's page: header texts, the two-per-row car grid, the blurred background, scroll and pull
 * behaviour, following and unfollowing, sharing and the in-page car search. The second test checks
 * the caller's own page (favourites, refusing a self-follow, dialling) and then a dealer's page
 * seen by an agent account. Replies arrive asynchronously, so every check on loaded data waits on
 * a condition with TestSupport.await first.
 */
package com.torteren.velvivio.activity.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.torteren.car.secondhand.R;
import com.torteren.velvivio.TestSupport;
import com.torteren.velvivio.activity.adapter.SearchResultAdapter;
import com.torteren.velvivio.activity.car.browse.CarDetailActivity;
import com.torteren.velvivio.activity.othertools.RedirectActivity;
import com.torteren.velvivio.activity.tools.WebViewShareActivity;
import com.torteren.velvivio.web.entity.CarInfo;
import com.torteren.velvivio.web.interfaces.CarInfoFavorInterface;
import com.torteren.velvivio.web.interfaces.HttpListener;
import com.umeng.socialize.bean.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** A dealer's or a user's public page (header, follow, cars or favourites, search, share). */
@RunWith(RobolectricTestRunner.class)
public class UserPageTest {

    /** Opens a user's page as a link to it does: RedirectActivity loads the user, then starts the page. */
    static UserPageActivity open(int userId) {
        // The link carries only the user id; RedirectActivity has to load that user before it
        // starts anything.
        Intent link = new Intent("wap_to_user_page").putExtra("userId", userId);
        RedirectActivity redirect = Robolectric.buildActivity(RedirectActivity.class, link).setup().get();
        // Waits until RedirectActivity has started an activity, because the load is asynchronous;
        // without the wait, next() could run before any page was started.
        TestSupport.await(() -> shadowOf(redirect).peekNextStartedActivity() != null);
        UserPageActivity page = TestSupport.next(redirect, UserPageActivity.class);
        // objList stays null until the car or favourite list arrives, so returning earlier would
        // hand the tests an empty adapter.
        TestSupport.await(() -> page.adapter.objList != null);
        return page;
    }

    /**
     * Resetting ShadowToast first keeps a toast from an earlier step from being read as the answer
     * to this click.
     */
    private static String toastAfter(View click) {
        ShadowToast.reset();
        click.performClick();
        TestSupport.await(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /** Clicks the left car of a grid row. */
    private static Intent clickCar(UserPageActivity page, int row) {
        RecyclerView list = (RecyclerView) page.findViewById(R.id.recyclerView);
        // Creates and binds a holder directly instead of relying on the list's layout. Position 0
        // is the header, so grid row r sits at adapter position 1 + r.
        RecyclerView.ViewHolder holder = page.adapter.createViewHolder(list, UserPageActivity.MyAdapter.TYPE_BODY);
        page.adapter.bindViewHolder(holder, 1 + row);
        holder.itemView.findViewById(R.id.item_carinfo_favor_list_container0).performClick();
        // The click is expected to start the detail screen, whose intent the shadow hands back
        // here.
        return shadowOf(page).getNextStartedActivity();
    }

    @Test
    public void dealerPageShowsCarsFollowsSharesAndSearches() {
        TestSupport.config();
        // A fresh phone gives a logged-in viewer who is a different user from dealer 1.
        TestSupport.register(TestSupport.freshPhone(), "pw");
        UserPageActivity page = open(1);
        View header = page.headerView;
        // Dealer header: the name "阳光车行", a button to rate ("评价ta") and the hint for their cars
        // ("ta的车源").
        assertEquals("阳光车行", TestSupport.text(header, R.id.activity_user_page_name));
        assertEquals("评价ta", TestSupport.text(header, R.id.activity_user_page_left_txt));
        assertEquals("ta的车源", TestSupport.text(header, R.id.activity_user_page_car_list_hint));
        List<CarInfo> cars = page.adapter.objList;
        assertTrue(cars.size() > 0);
        for (CarInfo car : cars) assertEquals(1, car.getBiz().getId());
        // One header plus rows of two cars, with integer division rounding odd counts up: 5 cars
        // give (5 + 1) / 2 = 3 rows, plus the header, 4 items.
        assertEquals((cars.size() + 1) / 2 + 1, page.adapter.getItemCount());
        Intent detail = clickCar(page, 0);
        assertEquals(CarDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail screen receives the car id as a string extra.
        assertEquals("" + cars.get(0).getId(), detail.getStringExtra("carInfoSuffix"));
        ImageView bg = (ImageView) page.findViewById(R.id.activity_user_page_bg_img);
        // The blur runs after the avatar has loaded, so the test waits for both the bitmap and the
        // drawable.
        TestSupport.await(() -> page.blurBgImg != null && bg.getDrawable() instanceof BitmapDrawable);
        assertEquals(page.blurBgImg, ((BitmapDrawable) bg.getDrawable()).getBitmap()); // the avatar, blurred
        // Blurring must not recycle any bitmap that the ImageLoader memory cache still holds.
        for (String key : ImageLoader.getInstance().getMemoryCache().keys()) // the loader still shows and hands out its copy
            assertFalse(key, ImageLoader.getInstance().getMemoryCache().get(key).isRecycled());

        RecyclerView list = (RecyclerView) page.findViewById(R.id.recyclerView);
        list.scrollBy(0, 90); // away from the top: the background follows a little, a drag down only scrolls back
        assertTrue(list.canScrollVertically(-1));
        assertTrue(page.findViewById(R.id.activity_user_page_bg_img).getTranslationY() < 0);
        // A 100 px drag down while the list is scrolled away from the top: the list's own
        // translation must stay 0.
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 100, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, 200, 0));
        assertEquals(0, list.getTranslationY(), 0);
        list.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 10, 200, 0));
        // Scrolling back by 1000 px reaches the top whatever the earlier offset was.
        list.scrollBy(0, -1000); // at the top the same drag pulls the page down
        list.dispatchTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_DOWN, 10, 100, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 40, MotionEvent.ACTION_MOVE, 10, 200, 0));
        assertTrue(list.getTranslationY() > 0);
        list.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 10, 200, 0));
        // A one-element array, because the anonymous observer can only capture an effectively
        // final variable.
        final int[] inserted = {0};
        page.adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                inserted[0] += itemCount;
            }
        });
        int rows = page.adapter.getItemCount();
        // Whatever the parity of the earlier count, the observer must hear of exactly as many
        // inserted items as the item count grew by.
        page.adapter.addObjList(new ArrayList<>(Collections.nCopies(3, cars.get(0)))); // a page of cars adds rows of two
        assertEquals(page.adapter.getItemCount() - rows, inserted[0]);

        // Following the dealer answers with the toast "关注成功" (followed).
        assertEquals("关注成功", toastAfter(header.findViewById(R.id.activity_user_page_focus)));
        // Reopening loads the page from the server again, so the filled icon proves the follow was
        // stored and not only drawn.
        header = open(1).headerView; // the stand-in keeps the follow
        ImageButton focus = (ImageButton) header.findViewById(R.id.activity_user_page_focus);
        assertEquals(R.drawable.icon_focused, shadowOf(focus.getDrawable()).getCreatedFromResId());
        // A second click unfollows ("已取消关注") and puts back the empty icon.
        assertEquals("已取消关注", toastAfter(focus));
        assertEquals(R.drawable.icon_focus, shadowOf(focus.getDrawable()).getCreatedFromResId());

        page.findViewById(R.id.share).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.share_wx).performClick();
        // Lets the share callback, posted to the main thread, run.
        TestSupport.settle(50);
        // Reads the service registered under this descriptor and expects it to be the one the page
        // shared through; its latest post must name the dealer.
        List<String> posted = UMServiceFactory.getUMSocialService("com.umeng.share", RequestType.SOCIAL).getPosted();
        assertTrue(posted.get(posted.size() - 1).contains("阳光车行"));

        header.findViewById(R.id.activity_user_page_car_list_search).performClick();
        UserPageSearchCarActivity search = TestSupport.next(page, UserPageSearchCarActivity.class);
        // The search screen's title is built from the dealer's account name and "的车源" (their
        // cars).
        assertEquals("sunshine的车源", TestSupport.text(search.getWindow().getDecorView(), R.id.activity_title));
        RecyclerView results = (RecyclerView) search.findViewById(R.id.activity_userpage_search_car_list);
        // The result list becomes visible only once the first results have loaded.
        TestSupport.await(() -> results.getVisibility() == View.VISIBLE);
        EditText word = (EditText) search.findViewById(R.id.activity_userpage_search_car_keyword);
        word.setText("帕萨特");
        // The keyboard's search action starts the search for the typed word.
        word.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        SearchResultAdapter found = (SearchResultAdapter) results.getAdapter();
        TestSupport.await(() -> found.getSearchCarList() != null && found.getSearchCarList().size() == 1);
        assertEquals("帕萨特", found.getSearchCarList().get(0).getSeries_name());
    }

    @Test
    public void userPageShowsFavouritesAndDialsNoSelfFollowAgentOpensWap() {
        String phone = TestSupport.freshPhone();
        int me = TestSupport.register(phone, "pw").getId();
        final boolean[] favoured = {false};
        // Adds car 3 to the new user's favourites through the app's own interface and waits for
        // its success callback.
        new CarInfoFavorInterface(new HttpListener() {
            @Override
            public void addCarInfoFavorSuccess() {
                favoured[0] = true;
            }
        }, com.torteren.velvivio.activity.NiuerApplication.getInstance()).requestAdd(3);
        TestSupport.await(() -> favoured[0]);

        UserPageActivity page = open(me);
        // A plain user's page offers contact ("联系ta") and shows their favourites ("ta的收藏") where a
        // dealer's page shows rating and cars.
        assertEquals("联系ta", TestSupport.text(page.headerView, R.id.activity_user_page_left_txt));
        assertEquals("ta的收藏", TestSupport.text(page.headerView, R.id.activity_user_page_car_list_hint));
        assertEquals(3, page.adapter.objList.get(0).getId());
        // Following oneself is refused with the toast "不能自己关注自己" (cannot follow yourself).
        assertEquals("不能自己关注自己", toastAfter(page.headerView.findViewById(R.id.activity_user_page_focus)));
        page.headerView.findViewById(R.id.activity_user_page_left_btn).performClick();
        Intent dial = shadowOf(page).getNextStartedActivity();
        // The contact button dials the page owner's own phone.
        assertEquals("tel:" + phone, dial.getDataString());

        // Logged in as the agent account, a dealer's avatar opens WebViewShareActivity instead.
        TestSupport.login("xiaoer", "agent1");
        page = open(1);
        page.headerView.findViewById(R.id.activity_user_page_avatar).performClick();
        assertEquals(WebViewShareActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }
}
