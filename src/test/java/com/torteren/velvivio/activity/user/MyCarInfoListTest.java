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
import com.torteren.velvivio.web.entity.CarInfo;
import com.torteren.velvivio.web.interfaces.HttpListener;
import com.torteren.velvivio.web.interfaces.SetCarInfoStateInterface;
import com.torteren.velvivio.web.interfaces.SubmitCarInfoInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Manage my listings (state tabs, keyword, brand menu, deleting a pending car). */
@RunWith(RobolectricTestRunner.class)
public class MyCarInfoListTest {
    /** The title of the cars that post() publishes (a model of which no seed dealer lists another). */
    static final String HAN = "汉 2022款 EV 610KM 四驱旗舰型";

    /**
     * Publishes a car 汉 as the logged-in user through the app's SubmitCarInfoInterface, with its documents and 2 of its
     * 7 photo slots filled: from the agent xiaoer it is dealer sunshine's car and on sale at once, from a dealer it waits
     * for review. The tests change their own cars only and remove them when done, so later tests find the seed as it is.
     */
    static void post(String description) {
        StringBuilder picture = new StringBuilder();
        String[] slots = {"front_left", "side", "rear_right", "dashboard", "console", "rear_seat", "other"};
        for (int i = 0; i < slots.length; i++) {
            picture.append(i == 0 ? "" : ",").append(String.format("{'id':%d,'cps_code':'%s','cps_type':%d,'limit':%d,'link':'%s'}",
                    i + 1, slots[i], i / 6, i < 6 ? 1 : 6, i < 2 ? "http://img.app.example/seed/c1.png" : ""));
        }
        String car = "{'car':{'model_id':50201,'city':1,'color':2,'mileage':1.2,'use_type':0,'charge':0,'qa':0,'born_time':'1640995200',"
                + "'register_time':'1643673600','examine_time':'1767225600','insurance_time':'1767225600','tax_time':'1767225600',"
                + "'car_code':'LGXCE4CB8N0012345','vin_photo':['http://img.app.example/seed/c1.png'],'vrc_num':'110001234567',"
                + "'drl_num':'110012345678','description':'" + description + "','retail_price':22.5,'is_yijia':1,'biz_id':1},"
                + "'picture':[" + picture + "],'doc':{'host_name':'王先生','cin':1,'cin_photo':['http://img.app.example/seed/c1.png']}}";
        boolean[] done = {false};
        new SubmitCarInfoInterface(new HttpListener() {
            @Override
            public void addCarSuccess() {
                done[0] = true;
            }
        }, RuntimeEnvironment.getApplication()).request(car.replace('\'', '"'));
        TestSupport.await(() -> done[0]);
    }

    /** The car of a tab of my listings with the given description, as the stand-in returns it. */
    static CarInfo car(MyCarInfoListActivity list, int state, String description) {
        rows(list, state);
        for (CarInfo c : list.pageAdapter.getHolderByState(state).getAdapter().objList) {
            if (description.equals(c.getDescription())) return c;
        }
        throw new AssertionError(description + " not listed");
    }

    /** Deletes a test's car (state 5, as the list's delete button does). */
    static void remove(MyCarInfoListActivity list, int state, String description) {
        boolean[] done = {false};
        new SetCarInfoStateInterface(new HttpListener() {
            @Override
            public void setCarInfoStateDeleteSuccess() {
                done[0] = true;
            }
        }, list).request(car(list, state, description).getId(), 5);
        TestSupport.await(() -> done[0]);
    }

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

    /** Has the agent xiaoer publish a car 汉 for dealer sunshine (on sale), then opens my listings as the given user. */
    static MyCarInfoListActivity withCar(String description, String user, String password) {
        TestSupport.login("xiaoer", "agent1");
        post(description);
        return myList(user, password);
    }

    private static ActivityController<CarDetailActivity> detail;

    /** Taps the row of a tab with this title and returns the detail screen it opens. */
    static CarDetailActivity open(MyCarInfoListActivity list, int state, String title) {
        if (detail != null && detail.get().isFinishing() && detail.get().getApplication() == RuntimeEnvironment.getApplication()) {
            detail.pause().stop().destroy(); // a finished screen is gone before the user taps the next row
        }
        int row = rows(list, state).indexOf(title);
        list.pageAdapter.getHolderByState(state).getAdapter().getView(row, null, null).performClick();
        detail = Robolectric.buildActivity(CarDetailActivity.class, shadowOf(list).getNextStartedActivity()).setup();
        detail.get().onWindowFocusChanged(true); // it lays out the owner's buttons then
        return detail.get();
    }

    @Test
    public void manageMyListings() {
        TestSupport.login("nanfang", "dealer3");
        post("待删除的车");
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
        List<String> review = rows(list, MyCarInfoListActivity.STATE_REVIEW);
        assertTrue(review.contains(HAN) && !review.contains(rav4));

        // a long press on the pending car shows its delete button; deleting it removes it for good
        MyCarInfoListActivity.ObjListAdapter pending = list.pageAdapter.getHolderByState(MyCarInfoListActivity.STATE_REVIEW).getAdapter();
        pending.getView(review.indexOf(HAN), null, null).performLongClick();
        View row = pending.getView(review.indexOf(HAN), null, null);
        assertEquals(View.VISIBLE, row.findViewById(R.id.item_my_carinfo_list_delete_layer0).getVisibility());
        row.findViewById(R.id.item_my_carinfo_list_delete_btn0).performClick();
        TestSupport.await(() -> "此二手车信息已删除".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(review.size() - 1, pending.getCount());
        // after the delete a tap opens a car again
        shadowOf(list).clearNextStartedActivities();
        pending.getView(0, null, null).performClick();
        assertEquals(CarDetailActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
        MyCarInfoListActivity again = Robolectric.buildActivity(MyCarInfoListActivity.class,
                new Intent().putExtra("REVIEW", true)).setup().get();
        assertTrue(again.tabReview.isChecked());
        assertEquals(review.size() - 1, rows(again, MyCarInfoListActivity.STATE_REVIEW).size());
        assertTrue(!rows(again, MyCarInfoListActivity.STATE_REVIEW).contains(HAN));
    }
}
