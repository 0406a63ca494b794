/*
 * Drives CarInfoListActivity under Robolectric with clicks and touch events, then reads back what
 * the list adapters bind, to check loading, paging, refresh, filtering, sorting and city choice.
 * Every test starts with open(), which builds a fresh activity into the list field and waits for
 * the used-car tab to have rows; all helpers read that field, so they only work after open().
 * rows() renders each CarInfo item of a tab's adapter as a "title|subtitle|price" string that the
 * tests match with patterns. awaitRows waits for a predicate over those strings, because loads
 * finish asynchronously. tap, pull and touchUp imitate a finger on views found by text or id.
 */
package com.torteren.velvivio.activity.car.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.torteren.car.secondhand.R;
import com.torteren.velvivio.TestSupport;
import com.torteren.velvivio.activity.NiuerApplication;
import com.torteren.velvivio.activity.user.UserPageActivity;
import com.torteren.velvivio.component.db.ConfigTable;
import com.torteren.velvivio.component.db.HttpCacheTable;
import com.torteren.velvivio.web.entity.CarInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.function.Predicate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The used-car list, new cars, filter and sort, the city. */
@RunWith(RobolectricTestRunner.class)
public class CarInfoListTest {

    /**
     * The activity under test; open() replaces it and the first test rebuilds it once more, so
     * every helper reads whichever instance was built last.
     */
    private CarInfoListActivity list;

    @Test
    public void listShowsTheCarsWithAnAdAndARowOpensItsDetail() {
        open();
        ListView lv = listView(0);
        // Child 1 of the used-car list is the ad row; its image view is also how the test later
        // tells that the ad was closed.
        assertNotNull(lv.getChildAt(1).findViewById(R.id.item_add_img));
        // One used car must match title, mileage, registration date, city and price in the rows()
        // format, and no used car may carry the marker that the new-car tab checks for.
        assertTrue(rows(0).toString(), rows(0).stream().anyMatch(r -> r.matches("朗逸 .*\\|2.1万公里， 2021年4月， 北京\\|8.6")));
        assertTrue(rows(0).stream().noneMatch(r -> r.contains("未上牌")));

        // load more up to the end: pages follow on without repeating a car
        for (int page = 0; page < 10 && !"暂无更多车辆信息".equals(ShadowToast.getTextOfLatestToast()); page++) {
            lv.setSelection(lv.getAdapter().getCount() - 1);
            TestSupport.settle(300);
        }
        assertEquals("暂无更多车辆信息", ShadowToast.getTextOfLatestToast());
        // The set is smaller than the list only if some page repeated a row that was already
        // loaded.
        assertEquals(rows(0).size(), new HashSet<>(rows(0)).size());

        // pull to refresh loads the first page again and keeps it for the next start
        HttpCacheTable cache = new HttpCacheTable(list);
        // With the cached first page emptied to "[]", only a fresh load can make the cached text
        // longer than two characters.
        cache.setValue("car_info_json", "[]");
        // The list is put back at its top before the pull.
        lv.setSelection(0);
        TestSupport.settle(100);
        pull(lv);
        TestSupport.await(() -> cache.getValue("car_info_json").length() > 2);
        // A newly built activity must again show rows once the first page has been kept.
        list = Robolectric.buildActivity(CarInfoListActivity.class).setup().get();
        TestSupport.await(() -> rows(0).size() > 1);

        // a row opens the detail of its car
        lv = listView(0);
        // Child 2 is taken as a car row because child 1 is the ad.
        View row = lv.getChildAt(2);
        String title = ((TextView) row.findViewById(R.id.item_car_info_title_main)).getText().toString();
        row.performClick();
        Intent detail = shadowOf(list).getNextStartedActivity();
        assertEquals(CarDetailActivity.class.getName(), detail.getComponent().getClassName());
        CarDetailActivity page = Robolectric.buildActivity(CarDetailActivity.class, detail).setup().get();
        // The detail title only has to start with the model, the part of the row title before its
        // first space.
        assertTrue(((TextView) page.findViewById(R.id.activity_car_detail_title)).getText().toString()
                .startsWith(title.substring(0, title.indexOf(' '))));

        // a tap on the ad opens its page; a tap on its right edge closes it
        View ad = lv.getChildAt(1);
        // A lone ACTION_UP ten pixels from the left edge counts as a tap on the ad body; the page
        // it starts carries its address in the "url" extra.
        touchUp(ad, 10);
        assertEquals("http://www.carsite.example/html/loan.html", shadowOf(list).getNextStartedActivity().getStringExtra("url"));
        // The same event one pixel inside the right edge is taken as a tap on the close area.
        touchUp(ad, ad.getWidth() - 1);
        TestSupport.settle(100);
        // The list is fetched again after closing; its child 1 no longer holds the ad image.
        assertEquals(null, listView(0).getChildAt(1).findViewById(R.id.item_add_img));
    }

    @Test
    public void aFilterWithNoCarsShowsRecommendedDealers() {
        open();
        list.findViewById(R.id.item_sort_bar_type).performClick();
        // Choosing MPV as the type is expected to match no used car.
        tap(menu(), "MPV");
        // Both must hold: no CarInfo rows at all, and the empty-result notice shown somewhere in
        // the window.
        awaitRows(0, rows -> rows.isEmpty() && text(list.getWindow().getDecorView(), "暂无符合条件的车源") != null);
        ViewGroup avatars = list.findViewById(R.id.item_user_info_list_container);
        assertTrue(avatars.getChildCount() > 0);
        // Tapping an avatar fills in that dealer's name; an empty name would mean the tap selected
        // nothing.
        avatars.getChildAt(0).findViewById(R.id.avatar).performClick();
        TestSupport.settle(100);
        assertFalse(((TextView) list.findViewById(R.id.item_user_info_list_name)).getText().toString().isEmpty());
        list.findViewById(R.id.item_user_info_list_item).performClick();
        assertEquals(UserPageActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void newCarTabListsNewCarsOfTheChosenCity() {
        open();
        // The bottom navigator switches to tab 1, the new-car list, and shows its title.
        list.findViewById(R.id.combine_main_bottom_navigator_new_car).performClick();
        assertEquals(View.VISIBLE, list.findViewById(R.id.combine_main_navigator_title_new_car).getVisibility());
        // Every new-car row must carry the unregistered marker in its subtitle, and one must be in
        // the default city at price 76.5.
        awaitRows(1, rows -> !rows.isEmpty() && rows.stream().allMatch(r -> r.contains("未上牌")));
        assertTrue(has(rows(1), "， 北京|76.5"));

        list.findViewById(R.id.item_sort_bar_city).performClick();
        tap(menu(), "广州");
        assertEquals("广州", ((TextView) list.findViewById(R.id.item_sort_bar_city)).getText().toString());
        // The marker must be followed directly by the chosen city and the end of the subtitle.
        awaitRows(1, rows -> !rows.isEmpty() && rows.stream().allMatch(r -> r.contains("未上牌， 广州|")));
    }

    @Test
    public void sortMenuChoicesFilterTheListAndTheLogoClearsThem() {
        open();
        list.findViewById(R.id.item_sort_bar_type).performClick();
        tap(menu(), "SUV");
        assertEquals("SUV", ((TextView) list.findViewById(R.id.item_sort_bar_type)).getText().toString());
        // The SUV type leaves only the three models in the pattern.
        awaitRows(0, rows -> !rows.isEmpty() && rows.stream().allMatch(r -> r.matches("(RAV4荣放|CR-V|X5) .*")));

        // The navigator logo resets the sort bar; the type label goes back to its default text and
        // the unfiltered model returns.
        list.findViewById(R.id.combine_main_navigator_icon).performClick();
        assertEquals("类型", ((TextView) list.findViewById(R.id.item_sort_bar_type)).getText().toString());
        awaitRows(0, rows -> has(rows, "朗逸 "));

        // brands come with the car configuration fetched 10 s after the start
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        TestSupport.await(() -> !new ConfigTable(list).getCarBrandList().isEmpty());
        list.findViewById(R.id.item_sort_bar_brand).performClick();
        ((EditText) list.findViewById(R.id.widget_city_selector_filter)).setText("丰田");
        tap(menu(), "丰田");
        // The brand followed by the all-series entry filters on the brand alone.
        tap(menu(), "全部车系");
        awaitRows(0, rows -> !rows.isEmpty() && rows.stream().allMatch(r -> r.matches("(卡罗拉|凯美瑞|RAV4荣放) .*")));
        list.findViewById(R.id.item_sort_bar_order).performClick();
        tap(menu(), "价格最低");
        list.findViewById(R.id.item_sort_bar_price).performClick();
        tap(menu(), "15-20万");
        // The price bar shows a short form of the range, not the menu text.
        assertEquals("15w+", ((TextView) list.findViewById(R.id.item_sort_bar_price)).getText().toString());
        // Lowest price first within the 15-20 range leaves two cars, 15.2 before 17.5.
        awaitRows(0, rows -> rows.size() == 2 && rows.get(0).endsWith("|15.2") && rows.get(1).endsWith("|17.5"));
        list.findViewById(R.id.item_sort_bar_brand).performClick();
        ((EditText) list.findViewById(R.id.widget_city_selector_filter)).setText("丰田");
        tap(menu(), "丰田");
        tap(menu(), "凯美瑞");
        // A single series shows on the brand bar cut to its first two characters.
        assertEquals("凯美", ((TextView) list.findViewById(R.id.item_sort_bar_brand)).getText().toString());
        awaitRows(0, rows -> rows.size() == 1 && rows.get(0).startsWith("凯美瑞 "));

        list.findViewById(R.id.combine_main_navigator_icon).performClick();
        assertEquals("品牌", ((TextView) list.findViewById(R.id.item_sort_bar_brand)).getText().toString());
        assertEquals("车价", ((TextView) list.findViewById(R.id.item_sort_bar_price)).getText().toString());
        // After the second reset the list again holds cars outside the earlier filters, including
        // one priced 4.3.
        awaitRows(0, rows -> has(rows, "朗逸 ") && has(rows, "|4.3"));
    }

    @Test
    public void pickedCityFiltersTheListAndIsKept() {
        open();
        list.findViewById(R.id.combine_main_navigator_city).performClick();
        // The city screen is started for a result with REQ_CODE_LOC; its intent is then used to
        // build that screen.
        ShadowActivity.IntentForResult request = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(CarInfoListActivity.REQ_CODE_LOC, request.requestCode);
        CityLocationActivity cities = Robolectric.buildActivity(CityLocationActivity.class, request.intent).setup().get();
        TestSupport.settle(100);
        tap(cities.getWindow().getDecorView(), "北京");
        assertTrue(cities.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(cities).getResultCode());
        Intent result = shadowOf(cities).getResultIntent();
        // The picked city's id comes back in "CITY_ID"; the default of 0 makes a missing extra
        // fail.
        assertEquals(1, result.getIntExtra("CITY_ID", 0));

        // Hands the picker's result back to the list activity as the framework would on return.
        shadowOf(list).receiveResult(request.intent, Activity.RESULT_OK, result);
        assertEquals("北京", ((TextView) list.findViewById(R.id.combine_main_navigator_city)).getText().toString());
        awaitRows(0, rows -> !rows.isEmpty() && rows.stream().allMatch(r -> r.contains("， 北京|")));
        // The choice is kept in the preferences object behind getPu, as both name and id.
        assertEquals("北京", list.getPu().getSelectCity());
        assertEquals(1, list.getPu().getSelectCityId());
    }

    @Test
    public void locatedCityOffersASwitch() {
        // Stored on the application-wide preferences, so it holds for the activity that open()
        // builds next.
        NiuerApplication.getInstance().getPu().setNotShowMainHelpAgain();
        // The location lookup reads its position from this system property; the dialog below must
        // name the city of these coordinates.
        System.setProperty("standin.location", "23.13,113.26");
        try {
            open();
            TestSupport.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(shadowOf(dialog).getMessage().toString().startsWith("定位到您所在的城市变更为广州"));
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            TestSupport.settle(100);
            assertEquals("广州", ((TextView) list.findViewById(R.id.combine_main_navigator_city)).getText().toString());
            awaitRows(0, rows -> !rows.isEmpty() && rows.stream().allMatch(r -> r.contains("， 广州|")));

            // the city screen's locate button names the city of the fix
            CityLocationActivity cities = Robolectric.buildActivity(CityLocationActivity.class).setup().get();
            cities.findViewById(R.id.activity_city_location_locate).performClick();
            TestSupport.settle(100);
            assertEquals("广州市", ((TextView) cities.findViewById(R.id.activity_city_location_city)).getText().toString());
        } finally {
            System.clearProperty("standin.location");
        }
        // no fix: the list says so, and the city screen's locate button can be pressed again
        open();
        assertEquals("城市定位失败\n无法获取位置信息", ShadowToast.getTextOfLatestToast());
        CityLocationActivity cities = Robolectric.buildActivity(CityLocationActivity.class).setup().get();
        View locate = cities.findViewById(R.id.activity_city_location_locate);
        locate.performClick();
        TestSupport.settle(100);
        assertEquals("暂时无法定位", ((TextView) cities.findViewById(R.id.activity_city_location_city)).getText().toString());
        // After a failed locate the button is enabled again, so it can be pressed once more.
        assertTrue(locate.isEnabled());
    }

    /** The drop-down panel of the sort menu. */
    private View menu() {
        return list.findViewById(R.id.combine_sort_menu_container_content);
    }

    /**
     * Builds a fresh activity into list and waits until the used-car tab holds at least one car
     * row.
     */
    private void open() {
        list = Robolectric.buildActivity(CarInfoListActivity.class).setup().get();
        awaitRows(0, rows -> !rows.isEmpty());
    }

    /** Lets the pull-down animation that starts a load run, then waits for the rows to hold. */
    private void awaitRows(int tab, Predicate<List<String>> holds) {
        TestSupport.settle(400);
        TestSupport.await(() -> holds.test(rows(tab)));
        // The second settle lets views rebind after the data holds, before the test touches them.
        TestSupport.settle(100);
    }

    private ListView listView(int tab) {
        // Each pager child is one tab's page in tab order, and every page has a list view with the
        // same id, so the lookup is scoped to that child.
        ViewGroup pager = list.findViewById(R.id.activity_carinfo_list_pager);
        return ((ViewGroup) pager.getChildAt(tab)).findViewById(R.id.item_custom_listview);
    }

    /** The car rows of a tab's list (0 used, 1 new), each as "title|subtitle|price". */
    private List<String> rows(int tab) {
        ListView lv = listView(tab);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            // Only CarInfo items count, so other items such as the ad row are skipped; an adapter
            // with items can still give an empty list here.
            if (lv.getAdapter().getItem(i) instanceof CarInfo) {
                // Each row is bound into a new view (no convertView) instead of read from laid-out
                // children, so rows off screen are included too.
                View row = lv.getAdapter().getView(i, null, lv);
                rows.add(((TextView) row.findViewById(R.id.item_car_info_title_main)).getText() + "|"
                        + ((TextView) row.findViewById(R.id.item_car_info_title_sub)).getText() + "|"
                        + ((TextView) row.findViewById(R.id.item_car_info_price)).getText());
            }
        }
        return rows;
    }

    private static boolean has(List<String> rows, String part) {
        return rows.stream().anyMatch(r -> r.contains(part));
    }

    /** The shown TextView with exactly this text, or null. */
    private static TextView text(View root, String text) {
        List<View> found = new ArrayList<>();
        // findViewsWithText matches text containing the label, ignoring case, so the loop keeps
        // only an exact shown match; the double cast passes the List where an ArrayList is
        // declared.
        root.findViewsWithText((ArrayList<View>) (List<?>) found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View v : found) {
            // EditTexts are skipped so text typed into a filter field is not taken for the menu
            // row of the same text.
            if (v.isShown() && !(v instanceof EditText) && ((TextView) v).getText().toString().equals(text)) {
                return (TextView) v;
            }
        }
        return null;
    }

    /** Taps the shown text as a finger would: its own click, its row's click or its list's item click. */
    private static void tap(View root, String label) {
        // Settles first so a menu that was just opened is laid out and shown.
        TestSupport.settle(60);
        View v = text(root, label);
        assertNotNull(label, v);
        // Climbs until a view with its own click listener, or a direct child of an AdapterView,
        // whose taps go through the AdapterView's item click instead.
        while (!v.hasOnClickListeners() && !(v.getParent() instanceof AdapterView)) {
            v = (View) v.getParent();
        }
        if (v.hasOnClickListeners()) {
            v.performClick();
        } else {
            AdapterView<?> parent = (AdapterView<?>) v.getParent();
            // The position comes from the row view itself, and the item id from the adapter at
            // that position, as a real item tap would pass them.
            int position = parent.getPositionForView(v);
            parent.performItemClick(v, position, parent.getItemIdAtPosition(position));
        }
    }

    /** A finger pulls the list down from its top and lets go. */
    private static void pull(View v) {
        long t = SystemClock.uptimeMillis();
        // Down at height 100, then moves in 100-pixel steps to 800, a 700-pixel downward drag, and
        // release there; all events share one timestamp.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        for (int y = 200; y <= 800; y += 100) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 800, 0));
        TestSupport.settle(400);
    }

    /**
     * Sends only an ACTION_UP at height 10 and the given x, in the view's own coordinates, leaving
     * the view's touch handler to decide by x what was hit.
     */
    private static void touchUp(View v, float x) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, 10, 0));
    }
}
