/*
 * Tests essence articles across their screens: reading one and opening its car and sharing it,
 * collecting cars from car details, composing an article with a cover and publishing it, and the
 * composer's checks before and after upload. Screens are reached as a user would, from the home
 * activity through the tools tab, with TestSupport.next picking up the activity each click starts.
 * The static helpers build on each other: essenceRow opens the tools screen, row and titled read
 * list rows as the adapters bind them, collectTwo logs in and collects two cars of the seed
 * article, and item and type reach into the composer's RecyclerView. The composer's draft is held
 * by the application's getAddEssence(), so it outlives the composer activity.
 */
package com.torteren.velvivio.activity.car.essence;

import static com.torteren.velvivio.TestSupport.next;
import static com.torteren.velvivio.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.torteren.car.secondhand.R;
import com.torteren.velvivio.TestSupport;
import com.torteren.velvivio.activity.addcar.AddCarEditImageActivity;
import com.torteren.velvivio.activity.car.browse.CarDetailActivity;
import com.torteren.velvivio.activity.car.browse.CarInfoListActivity;
import com.torteren.velvivio.activity.fragment.CustomExpandableListViewContainer;
import com.torteren.velvivio.activity.fragment.CustomListviewContainer;
import com.torteren.velvivio.activity.othertools.OtherToolActivity;
import com.torteren.velvivio.activity.tools.CutImageViewActivity;
import com.torteren.velvivio.views.dialog.EssenceAddDialog;
import com.umeng.socialize.controller.UMServiceFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

/** Read essence articles; collect cars, compose and publish one. */
@RunWith(RobolectricTestRunner.class)
public class EssenceTest {

    static final String SEED = "十万元内省心家轿推荐"; // the seed article: cars 1, 4 and 7

    /** Home (which loads the app's config), the tools tab, then its essence row. */
    static Activity essenceRow() {
        CarInfoListActivity home = Robolectric.buildActivity(CarInfoListActivity.class).setup().get();
        // The tools tab is only opened once the home screen's config has its car city, so the
        // config load has finished first.
        TestSupport.await(() -> home.getConfigObj().getCar_city() != null);
        home.findViewById(R.id.combine_main_bottom_navigator_tool).performClick();
        OtherToolActivity tools = next(home, OtherToolActivity.class);
        tools.findViewById(R.id.activity_other_tool_essence).performClick();
        // Returns the tools screen, not an essence screen: callers pick up with next() whichever
        // list the row started, the my-list screen after login and the plain list otherwise.
        return tools;
    }

    /** Row i after the list header of an article list or article screen, as the screen's adapter binds it. */
    static View row(Activity a, int i) {
        ListView lv = ((CustomListviewContainer) a.findViewById(R.id.item_custom_listview_container)).getListView();
        // Waits until the adapter holds more than i rows besides headers and footers, since the
        // list fills asynchronously; getView then binds a new view at the header-shifted position.
        TestSupport.await(() -> lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount() > i);
        return lv.getAdapter().getView(lv.getHeaderViewsCount() + i, null, lv);
    }

    /** The row of my essence list's group (0 mine, 1 all) that shows the title, once loaded. */
    static View titled(CarMyEssenceListActivity mine, int group, String title) {
        ExpandableListView lv = ((CustomExpandableListViewContainer) mine.findViewById(R.id.item_custom_listview_container)).getListView();
        ExpandableListAdapter groups = lv.getExpandableListAdapter();
        // An open-ended loop: each pass waits for child i to exist, so it only returns on a row
        // with the title and never returns null.
        for (int i = 0; ; i++) {
            // A final copy of i for the lambda.
            final int n = i;
            TestSupport.await(() -> groups.getChildrenCount(group) > n);
            View row = groups.getChildView(group, i, false, null, lv);
            if (title.equals(text(row, R.id.item_essence_article_list_title))) {
                return row;
            }
        }
    }

    /** As the agent: my essence list, and the first two cars of the seed article collected by long-press. */
    static CarMyEssenceListActivity collectTwo() {
        TestSupport.login("xiaoer", "agent1");
        CarMyEssenceListActivity mine = next(essenceRow(), CarMyEssenceListActivity.class);
        // The seed article is looked for in group 1, the list of all articles.
        titled(mine, 1, SEED).performClick();
        CarEssenceDetailActivity detail = next(mine, CarEssenceDetailActivity.class);
        // Rows 1 and 2 are the first two cars, since row 0 of the article screen is its head.
        for (int i = 1; i <= 2; i++) {
            row(detail, i).performClick();
            CarDetailActivity car = next(detail, CarDetailActivity.class);
            // A long press on the car detail opens the EssenceAddDialog; its OK adds that car to
            // the agent's collection.
            car.findViewById(R.id.activity_car_detail_layout_container).performLongClick();
            assertTrue(ShadowDialog.getLatestDialog() instanceof EssenceAddDialog);
            ShadowDialog.getLatestDialog().findViewById(R.id.dialog_essence_add_ok).performClick();
        }
        return mine;
    }

    /** The composer's list row at an adapter position (0 is the header with cover, title and text). */
    static View item(CarAddEssenceActivity composer, int position) {
        RecyclerView list = (RecyclerView) composer.findViewById(R.id.activity_car_add_essence_list);
        // Scrolling comes first because findViewHolderForAdapterPosition only returns holders that
        // are laid out.
        list.scrollToPosition(position);
        TestSupport.settle(100);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Types into a field of the composer's header. */
    static void type(CarAddEssenceActivity composer, int id, String s) {
        ((EditText) item(composer, 0).findViewById(id)).setText(s);
    }

    @Test
    public void readArticleOpenCarAndShare() {
        // opened with no article to show, the page only closes
        CarEssenceDetailActivity none = Robolectric.buildActivity(CarEssenceDetailActivity.class).setup().get();
        TestSupport.settle(100);
        assertTrue(none.isFinishing());

        CarEssenceListActivity list = next(essenceRow(), CarEssenceListActivity.class);
        // Other articles may come before the seed, so rows are read one by one until its title
        // appears.
        for (int i = 0; ; i++) { // the seed article, wherever others' articles put it
            View row = row(list, i);
            if (SEED.equals(text(row, R.id.item_essence_article_list_title))) {
                row.performClick();
                break;
            }
        }
        CarEssenceDetailActivity detail = next(list, CarEssenceDetailActivity.class);
        // Row 0 is the article's head with its title; car rows start at 1.
        assertEquals(SEED, text(row(detail, 0), R.id.item_essence_detail_head_title));
        View car = row(detail, 1);
        assertEquals("一手车，保养齐全", text(car, R.id.item_car_info_remark));
        car.performClick();
        Intent open = shadowOf(detail).getNextStartedActivity();
        assertEquals(CarDetailActivity.class.getName(), open.getComponent().getClassName());
        // The car detail gets the car's id as a string in "carInfoSuffix"; the seed's first car is
        // car 1.
        assertEquals("1", open.getStringExtra("carInfoSuffix"));

        detail.findViewById(R.id.icon_share).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.share_wx).performClick();
        // The share service records each post; the latest one must mention the seed title.
        List<String> posted = UMServiceFactory.getUMSocialService("com.umeng.share", null).getPosted();
        assertTrue(posted.get(posted.size() - 1).contains(SEED));
    }

    @Test
    public void collectCarsComposeWithCoverAndPublish() {
        CarMyEssenceListActivity mine = collectTwo();
        mine.findViewById(R.id.activity_car_essence_list_add_btn).performClick();
        CarAddEssenceActivity composer = next(mine, CarAddEssenceActivity.class);

        composer.findViewById(R.id.item_add_essence_head_cover).performClick(); // gallery, crop, edit
        // Item 1 of the cover dialog picks from the gallery; the started intent is answered below
        // with a file URI of a generated JPEG.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
        Intent pick = shadowOf(composer).getNextStartedActivity();
        File photo = new File(TestSupport.jpeg(new File(composer.getCacheDir(), "gallery.jpg")));
        // The gallery, crop and edit results are each handed back to the composer in turn, as the
        // framework would on return from each screen.
        shadowOf(composer).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        CutImageViewActivity crop = next(composer, CutImageViewActivity.class);
        crop.findViewById(R.id.layout_navigation_bar_next).performClick();
        shadowOf(composer).receiveResult(crop.getIntent(), Activity.RESULT_OK, shadowOf(crop).getResultIntent());
        AddCarEditImageActivity edit = next(composer, AddCarEditImageActivity.class);
        edit.findViewById(R.id.activity_add_car_edit_image_navigator_save).performClick();
        shadowOf(composer).receiveResult(edit.getIntent(), Activity.RESULT_OK, shadowOf(edit).getResultIntent());

        // nanoTime keeps the title unique, so titled() finds this article rather than one from an
        // earlier run.
        String title = "省油小车" + System.nanoTime();
        type(composer, R.id.item_add_essence_head_title, title);
        type(composer, R.id.item_add_essence_head_content, "两台都省油");
        // In two-per-row mode, adapter item 1 holds a pair of cars with a left and a right check.
        composer.findViewById(R.id.item_add_essence_head_list_mode_2).performClick(); // two cars a row
        View pair = item(composer, 1);
        pair.findViewById(R.id.item_add_essence_car_checked_l).performClick();
        composer.findViewById(R.id.layout_navigation_bar_next).performClick();
        // A single checked car is refused before anything is sent.
        assertEquals("请选择至少2辆车辆", ShadowToast.getTextOfLatestToast());
        pair.findViewById(R.id.item_add_essence_car_checked_r).performClick();
        composer.findViewById(R.id.layout_navigation_bar_next).performClick();
        // With both cars checked the publish goes through and the composer finishes itself.
        TestSupport.await(() -> composer.isFinishing());

        titled(mine, 0, title).performClick(); // my list follows the broadcast
        CarEssenceDetailActivity detail = next(mine, CarEssenceDetailActivity.class);
        View two = row(detail, 1);
        // The pair layout carries into the published article: its first car row shows a right-hand
        // car with a title.
        assertEquals(View.VISIBLE, two.findViewById(R.id.item_car_info_essence_detail_list_container_r).getVisibility());
        assertFalse(text(two, R.id.item_car_info_essence_detail_title_main_r).isEmpty());
    }

    @Test
    public void composerChecksNumberingServerRefusalAndKeptDraft() {
        // Built with no cars collected: the hint shows and the add button starts nothing.
        CarMyEssenceListActivity empty = Robolectric.buildActivity(CarMyEssenceListActivity.class).setup().get();
        assertEquals(View.VISIBLE, empty.findViewById(R.id.activity_car_essence_list_add_hint).getVisibility());
        empty.findViewById(R.id.activity_car_essence_list_add_btn).performClick();
        assertNull(shadowOf(empty).getNextStartedActivity()); // no car collected: no composer

        CarMyEssenceListActivity mine = collectTwo();
        mine.findViewById(R.id.activity_car_essence_list_add_btn).performClick();
        CarAddEssenceActivity composer = next(mine, CarAddEssenceActivity.class);
        View publish = composer.findViewById(R.id.layout_navigation_bar_next);
        publish.performClick();
        assertEquals("请选择专题封面", ShadowToast.getTextOfLatestToast());
        // Puts a cover straight on the application's draft instead of going through the gallery
        // flow.
        composer.getApp().getAddEssence().setCover(TestSupport.jpeg(new File(composer.getCacheDir(), "cover.jpg")));
        publish.performClick();
        assertEquals("请输入标题", ShadowToast.getTextOfLatestToast());
        // A title of only spaces passes the local check, as the next refusal is about cars; the
        // server refuses it later.
        type(composer, R.id.item_add_essence_head_title, "  ");

        item(composer, 1).findViewById(R.id.item_add_essence_car_checked).performClick(); // numbered 1
        item(composer, 2).findViewById(R.id.item_add_essence_car_checked).performClick(); // numbered 2
        item(composer, 1).findViewById(R.id.item_add_essence_car_checked).performClick(); // off: the other moves up
        // With the first car unchecked, the one that was numbered 2 is renumbered 1.
        assertEquals("1", text(item(composer, 2), R.id.item_add_essence_car_checked));
        publish.performClick();
        assertEquals("请选择至少2辆车辆", ShadowToast.getTextOfLatestToast());
        item(composer, 1).findViewById(R.id.item_add_essence_car_checked).performClick();
        // Checking item 1 again gives it number 2: numbers follow the order of checking, not
        // position.
        assertEquals("2", text(item(composer, 1), R.id.item_add_essence_car_checked));
        publish.performClick();
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());

        type(composer, R.id.item_add_essence_head_content, "空白标题");
        // Reset so the await below waits for a toast that comes after the upload, not the earlier
        // local one.
        ShadowToast.reset();
        publish.performClick(); // the cover uploads, then the server refuses the blank title
        TestSupport.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("请填写专题标题", ShadowToast.getTextOfLatestToast());
        assertFalse(composer.isFinishing());

        composer.findViewById(R.id.layout_navigation_bar_back).performClick(); // the draft stays for the next visit
        mine.findViewById(R.id.activity_car_essence_list_add_btn).performClick();
        CarAddEssenceActivity again = next(mine, CarAddEssenceActivity.class);
        // The reopened composer shows the content and numbering kept in the application's draft.
        assertEquals("空白标题", text(item(again, 0), R.id.item_add_essence_head_content));
        assertEquals("2", text(item(again, 1), R.id.item_add_essence_car_checked));
    }
}
