package com.torteren.velvivio.activity.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.torteren.car.secondhand.R;
import com.torteren.velvivio.TestSupport;
import com.torteren.velvivio.activity.car.browse.CarDetailActivity;
import com.torteren.velvivio.views.CustomListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Job 21: manage my listings (state tabs, keyword, brand menu, deleting a pending car). */
@RunWith(RobolectricTestRunner.class)
public class MyCarInfoListTest {

    /** The titles of the rows a tab shows, once its list has (re)loaded. */
    static List<String> rows(MyCarInfoListActivity list, int state) {
        MyCarInfoListActivity.ViewHolder tab = list.pageAdapter.getHolderByState(state);
        TestSupport.await(() -> tab.getListViewContainer() != null && tab.getAdapter().objList != null
                && tab.getListViewContainer().getListView().getState() == CustomListView.STATE_NORMAL);
        ListView view = tab.getListViewContainer().getListView();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tab.getAdapter().getCount(); i++) {
            View row = tab.getAdapter().getView(i, null, view);
            titles.add(((TextView) row.findViewById(R.id.item_my_carinfo_list_title)).getText().toString().trim());
        }
        return titles;
    }

    /** Logs in, starts the home screen (it loads the config) and opens my listings. */
    static MyCarInfoListActivity myList(String user, String password) {
        TestSupport.login(user, password);
        TestSupport.launchHome();
        return Robolectric.buildActivity(MyCarInfoListActivity.class).setup().get();
    }

    private static ActivityController<CarDetailActivity> detail;

    /** Taps the row of a tab whose title starts with the given text and returns the detail screen it opens. */
    static CarDetailActivity open(MyCarInfoListActivity list, int state, String title) {
        if (detail != null && detail.get().isFinishing() && detail.get().getApplication() == RuntimeEnvironment.getApplication()) {
            detail.pause().stop().destroy(); // a finished screen is gone before the user taps the next row
        }
        int row = 0;
        while (!rows(list, state).get(row).startsWith(title)) row++;
        list.pageAdapter.getHolderByState(state).getAdapter().getView(row, null, null).performClick();
        detail = Robolectric.buildActivity(CarDetailActivity.class, shadowOf(list).getNextStartedActivity()).setup();
        detail.get().onWindowFocusChanged(true); // it lays out the owner's buttons then
        return detail.get();
    }

    @Test
    public void manageMyListings() {
        MyCarInfoListActivity list = myList("nanfang", "dealer3");
        List<String> onSale = rows(list, MyCarInfoListActivity.STATE_SALE);
        String qin = "秦PLUS 2023款 DM-i 55KM 领先型", rav4 = "RAV4荣放 2022款 2.0L CVT 两驱都市版";
        assertTrue(onSale.contains(qin) && onSale.contains(rav4));

        EditText word = list.findViewById(R.id.activity_my_carinfo_list_word_search);
        word.setText("RAV4");
        word.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(List.of(rav4), rows(list, MyCarInfoListActivity.STATE_SALE));
        list.findViewById(R.id.activity_my_carinfo_search_cancel).performClick();
        assertEquals(onSale, rows(list, MyCarInfoListActivity.STATE_SALE));

        // the brand side menu lists the brands of the tab's cars; choosing 丰田 keeps only theirs
        list.findViewById(R.id.activity_my_carinfo_list_search).performClick();
        RecyclerView brands = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.item_search_result_location_city_container);
        TestSupport.await(() -> brands.getChildCount() > 0);
        assertEquals("丰田", ((TextView) brands.getChildAt(0).findViewById(R.id.item_search_result_location_one_name)).getText());
        brands.getChildAt(0).performClick();
        List<String> toyota = rows(list, MyCarInfoListActivity.STATE_SALE);
        assertTrue(toyota.contains(rav4) && !toyota.contains(qin));

        list.tabSold.performClick();
        List<String> sold = rows(list, MyCarInfoListActivity.STATE_SOLD);
        assertTrue(sold.get(0).startsWith("朗逸") && !sold.contains(rav4));
        list.tabReview.performClick();
        assertEquals(List.of("宋MAX 2022款 DM-i 105KM 尊贵型 7座"), rows(list, MyCarInfoListActivity.STATE_REVIEW));

        // a long press on the pending car shows its delete button; deleting it removes it for good
        MyCarInfoListActivity.ObjListAdapter review = list.pageAdapter.getHolderByState(MyCarInfoListActivity.STATE_REVIEW).getAdapter();
        review.getView(0, null, null).performLongClick();
        View row = review.getView(0, null, null);
        assertEquals(View.VISIBLE, row.findViewById(R.id.item_my_carinfo_list_delete_layer0).getVisibility());
        row.findViewById(R.id.item_my_carinfo_list_delete_btn0).performClick();
        TestSupport.await(() -> "此二手车信息已删除".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, review.getCount());
        MyCarInfoListActivity again = Robolectric.buildActivity(MyCarInfoListActivity.class,
                new Intent().putExtra("REVIEW", true)).setup().get();
        assertTrue(again.tabReview.isChecked());
        assertTrue(rows(again, MyCarInfoListActivity.STATE_REVIEW).isEmpty());
    }
}
