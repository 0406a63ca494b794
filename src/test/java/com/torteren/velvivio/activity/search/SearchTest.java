/*
 * Covers keyword search in SearchCarActivity, with hot terms, suggestions as text is typed and a
 * stored history, and the results in SearchResultActivity, which can load more, sort and filter by
 * city. results loads the config, opens the result screen for a word and waits for its top bar to
 * become visible before returning it. The result RecyclerView has one trailing item for the
 * loading or end text, so the car count is the item count minus one. load taps a control, waits
 * until the latest dialog is no longer showing and then settles, because each sort or city change
 * reloads the list behind a dialog.
 */
package com.torteren.velvivio.activity.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.torteren.car.secondhand.R;
import com.torteren.velvivio.TestSupport;
import com.torteren.velvivio.activity.NiuerApplication;
import com.torteren.velvivio.activity.adapter.SearchResultAdapter;
import com.torteren.velvivio.activity.car.browse.CarDetailActivity;
import com.torteren.velvivio.web.entity.CarInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;


/** Keyword search. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    /**
     * Child indexes are laid-out positions, so the row must be on screen to be read.
     */
    private static String rowText(RecyclerView list, int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    private static SearchResultActivity results(String word) {
        TestSupport.config();
        Intent intent = new Intent().putExtra("search_string", word);
        SearchResultActivity result = Robolectric.buildActivity(SearchResultActivity.class, intent).setup().get();
        TestSupport.await(() -> result.findViewById(R.id.activity_search_result_top_layout).getVisibility() == View.VISIBLE);
        return result;
    }

    @Test
    public void searchShowsHotTermsSuggestionsResultsAndOpensCar() {
        SearchCarActivity search = Robolectric.buildActivity(SearchCarActivity.class).setup().get();
        RecyclerView top = search.findViewById(R.id.activity_search_car_top_search_list);
        TestSupport.await(() -> top.getChildCount() > 0);
        assertEquals("宝马", rowText(top, 0, R.id.item_car_top_search_name));

        // Setting the text alone brings suggestions; no search action is needed.
        search.clearEditText.setText("朗");
        RecyclerView suggestions = search.findViewById(R.id.activity_search_car_suggestionList);
        TestSupport.await(() -> suggestions.getChildCount() > 0);
        assertEquals("朗逸", rowText(suggestions, 0, R.id.item_search_car_name));

        search.clearEditText.setText("帕萨特");
        // The search action starts the result screen with the word in search_string, and the test
        // later builds that screen itself.
        search.clearEditText.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Intent next = shadowOf(search).getNextStartedActivity();
        assertEquals("帕萨特", next.getStringExtra("search_string"));

        SearchResultActivity result = results("帕萨特");
        RecyclerView cars = result.findViewById(R.id.activity_search_result_recycler_view);
        TestSupport.await(() -> cars.getChildCount() > 1);
        // The last adapter item is the footer, so the car count is the item count less one, and
        // that number must appear in the header text.
        int found = cars.getAdapter().getItemCount() - 1;
        assertEquals("按照条件“帕萨特”搜索，共找到" + found + "辆车",
                ((TextView) result.findViewById(R.id.activity_search_result_top_text)).getText().toString());
        assertTrue(rowText(cars, 0, R.id.item_search_result_title_main).startsWith("帕萨特 330TSI"));
        // Position found is the footer row, whose end text shows that there is no further page.
        assertEquals("没有更多了", rowText(cars, found, R.id.item_search_result_car_loading_text));

        cars.getChildAt(0).findViewById(R.id.item_search_result_data).performClick();
        Intent detail = shadowOf(result).getNextStartedActivity();
        assertEquals(CarDetailActivity.class.getName(), detail.getComponent().getClassName());
        CarInfo car = (CarInfo) NiuerApplication.getInstance().getIntentParams("car_info", detail.getStringExtra("carInfoSuffix"));
        // The first result is car 3, read back through the intent's suffix key.
        assertEquals(3, car.getId());
    }

    @Test
    public void emptyWordIsIgnoredAndHistoryPutsTheLatestWordFirst() {
        // Seeds one stored word so that the history list starts with one row.
        NiuerApplication.getInstance().getPu().setSearchHistory("奥迪");
        SearchCarActivity search = Robolectric.buildActivity(SearchCarActivity.class).setup().get();
        RecyclerView history = search.findViewById(R.id.activity_search_car_historyList);
        TestSupport.await(() -> history.getChildCount() == 1);
        // Searching with an empty box starts nothing.
        search.clearEditText.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertNull(shadowOf(search).getNextStartedActivity());

        search.clearEditText.setText("宝马");
        search.clearEditText.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("宝马", shadowOf(search).getNextStartedActivity().getStringExtra("search_string"));
        // Clearing the text brings the history list back with two rows, the newest word first.
        search.clearEditText.setText("");
        TestSupport.await(() -> history.getChildCount() == 2);
        assertEquals("宝马", rowText(history, 0, R.id.item_search_car_name));
        assertEquals("奥迪", rowText(history, 1, R.id.item_search_car_name));
        // History is stored as one comma-joined string, newest first.
        assertEquals("宝马,奥迪", NiuerApplication.getInstance().getPu().getSearchHistory());

        search.findViewById(R.id.activity_search_car_clear_history).performClick();
        // Clearing history stores an empty string and shows the hot-search block again.
        assertEquals("", NiuerApplication.getInstance().getPu().getSearchHistory());
        assertEquals(View.VISIBLE, search.findViewById(R.id.activity_search_car_top_search).getVisibility());
    }

    private static void load(View tap) {
        tap.performClick();
        TestSupport.await(() -> !ShadowDialog.getLatestDialog().isShowing());
        TestSupport.settle(100);
    }

    private static List<CarInfo> shown(RecyclerView cars) {
        return ((SearchResultAdapter) cars.getAdapter()).getSearchCarList();
    }

    @Test
    public void loadMoreSortTabsAndCityMenuReorderAndFilterTheResults() {
        SearchResultActivity result = results("车");
        RecyclerView cars = result.findViewById(R.id.activity_search_result_recycler_view);
        int first = shown(cars).size();
        // The first page for the word "车" holds at least ten cars.
        assertTrue(first >= 10);
        // Scrolling to the footer position asks for more. With no second page, the footer shows
        // the end text and the list keeps its size.
        cars.scrollToPosition(first);
        TestSupport.await(() -> cars.findViewById(R.id.item_search_result_car_loading_text) != null
                && "没有更多了".equals(rowText(cars, cars.getChildCount() - 1, R.id.item_search_result_car_loading_text)));
        assertEquals(first, shown(cars).size());

        load(result.findViewById(R.id.activity_search_result_sort_mileage_less));
        List<CarInfo> list = shown(cars);
        assertTrue(list.size() > 2);
        // Each neighbouring pair is compared, so mileages 2, 5, 5 pass while 5, 2 fails.
        for (int k = 1; k < list.size(); k++) assertTrue(list.get(k - 1).getMileage() <= list.get(k).getMileage());
        load(result.findViewById(R.id.activity_search_result_sort_info_more));
        // After the sort_info_more tab reloads, car 3 is first.
        assertEquals(3, shown(cars).get(0).getId());

        TextView city = result.findViewById(R.id.activity_search_result_navigation_bar_next);
        city.performClick();
        // The city control opens a PopupWindow, which the shadow application records as its
        // latest.
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        RecyclerView cities = menu.getContentView().findViewById(R.id.item_search_result_location_city_container);
        // City rows load asynchronously, and the second row is the one picked.
        TestSupport.await(() -> cities.getChildCount() > 1);
        assertEquals("上海", rowText(cities, 1, R.id.item_search_result_location_one_name));
        load(cities.getChildAt(1).findViewById(R.id.item_search_result_location_one_root));
        assertEquals("上海", city.getText().toString());
        assertTrue(shown(cars).size() > 0);
        // Every remaining car carries city 2, the value expected for the chosen city.
        for (CarInfo car : shown(cars)) assertEquals(2, car.getCity());
    }
}
