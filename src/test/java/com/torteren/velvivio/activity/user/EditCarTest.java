/*
 * Edits listings through the add-car wizard, reusing the listing helpers of MyCarInfoListTest and
 * CarStateTest and the wizard helpers of PublishCarTest. modify opens the wizard from the detail
 * screen's modify button and waits for its loading dialog to close. Each test then steps through
 * photos, base info and the assessment page. After the update the tests check the detail screen,
 * the tab the car moved to and, in the first test, the saved record fetched again through
 * GetCarInfoSaveInterface.
 */
package com.torteren.velvivio.activity.user;

import static com.torteren.velvivio.TestSupport.next;
import static com.torteren.velvivio.activity.user.CarStateTest.tap;
import static com.torteren.velvivio.activity.user.MyCarInfoListTest.HAN;
import static com.torteren.velvivio.activity.user.MyCarInfoListTest.withCar;
import static com.torteren.velvivio.activity.user.MyCarInfoListTest.open;
import static com.torteren.velvivio.activity.user.MyCarInfoListTest.remove;
import static com.torteren.velvivio.activity.user.MyCarInfoListTest.rows;
import static com.torteren.velvivio.activity.user.PublishCarTest.click;
import static com.torteren.velvivio.activity.user.PublishCarTest.confirm;
import static com.torteren.velvivio.activity.user.PublishCarTest.pastDefects;
import static com.torteren.velvivio.activity.user.PublishCarTest.pickPhoto;
import static com.torteren.velvivio.activity.user.PublishCarTest.text;
import static com.torteren.velvivio.activity.user.PublishCarTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.GridView;

import com.torteren.car.secondhand.R;
import com.torteren.velvivio.TestSupport;
import com.torteren.velvivio.activity.addcar.AddCarAppearanceActivity;
import com.torteren.velvivio.activity.addcar.AddCarBaseInfoActivity;
import com.torteren.velvivio.activity.addcar.AddCarImageActivity;
import com.torteren.velvivio.activity.car.browse.CarDetailActivity;
import com.torteren.velvivio.web.entity.CarSaveInfo;
import com.torteren.velvivio.web.interfaces.GetCarInfoSaveInterface;
import com.torteren.velvivio.web.interfaces.HttpListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Edit a listing from its detail screen; the wizard opens prefilled and sends an update. */
@RunWith(RobolectricTestRunner.class)
public class EditCarTest {

    /** Opens the wizard on the car of the detail screen, and goes on once the car, its photos and documents are loaded. */
    static Activity modify(CarDetailActivity detail) {
        tap(detail, CarStateTest.MODIFY);
        Activity img = next(detail, AddCarImageActivity.class);
        // The wizard shows a dialog while it loads the car; waiting for it to close keeps the
        // later steps from reading empty fields.
        TestSupport.await(() -> !ShadowDialog.getLatestDialog().isShowing());
        return img;
    }

    @Test
    public void editListing() {
        MyCarInfoListActivity list = withCar("改价的车", "sunshine", "dealer1");
        CarDetailActivity detail = open(list, MyCarInfoListActivity.STATE_SALE, HAN);
        Activity img = modify(detail);
        GridView grid = img.findViewById(R.id.activity_add_car_image_grid);
        for (int slot = 2; slot < 6; slot++) { // the car has 2 of the 6 required photos; the others are added
            // performItemClick with the slot as both position and id stands for tapping that photo
            // cell, and pickPhoto then supplies the image.
            grid.performItemClick(null, slot, slot);
            pickPhoto(img);
        }
        click(img, R.id.layout_navigation_bar_next);

        Activity base = next(img, AddCarBaseInfoActivity.class); // still the edit, not a new draft (which would go back to the photos)
        assertEquals("汉EV 610KM 四驱旗舰型", text(base, R.id.acitivity_add_car_base_info_brand_text));
        assertEquals("LGXCE4CB8N0012345", text(base, R.id.activity_add_car_base_info_chejia_number));
        assertEquals("王先生", text(base, R.id.activity_add_car_base_info_name));
        click(base, R.id.layout_navigation_bar_next);
        // The appearance screen is passed to pastDefects, and the activity it returns holds the
        // description and price fields read below.
        Activity assess = pastDefects(next(base, AddCarAppearanceActivity.class));
        assertEquals("改价的车", text(assess, R.id.activity_add_car_assess_detail));
        assertEquals("22.5", text(assess, R.id.activity_add_car_assess_price));
        // Changing the price from 22.5 to 20.5 gives an update that the detail screen must then
        // show.
        type(assess, R.id.activity_add_car_assess_price, "20.5");
        click(assess, R.id.dialog_appearance_check_enter);
        TestSupport.await(assess::isFinishing);
        assertEquals("二手车信息已经提交发布审核", ShadowToast.getTextOfLatestToast());

        // the detail screen shows the updated car; the list has it under review; its documents are kept, photo too
        assertEquals("20.5", text(detail, R.id.activity_car_detail_price));
        // The page hint reads 1/6 once the four added photos have joined the car's two.
        assertEquals("1/6", text(detail, R.id.activity_car_detail_page_hint));
        assertTrue(rows(list, MyCarInfoListActivity.STATE_REVIEW).contains(HAN));
        // The one-element array carries the record out of the callback so the wait below can see
        // it arrive.
        final CarSaveInfo[] doc = {null};
        new GetCarInfoSaveInterface(new HttpListener() {
            @Override
            public void getCarSaveInfoSuccess(CarSaveInfo saved) {
                doc[0] = saved;
            }
        }, list).request(MyCarInfoListTest.car(list, MyCarInfoListActivity.STATE_REVIEW, "改价的车").getId());
        TestSupport.await(() -> doc[0] != null);
        // getCin_photo must still hold the single URL it held before the edit.
        assertEquals(List.of("http://img.app.example/seed/c1.png"), doc[0].getCin_photo());
        remove(list, MyCarInfoListActivity.STATE_REVIEW, "改价的车");
    }

    @Test
    public void agentEditOfAnUnlistedCarAsksTheAwardQuestion() {
        MyCarInfoListActivity list = withCar("下架后修改的车", "xiaoer", "agent1");
        // The car is unlisted first so that the edit starts from the out tab.
        CarStateTest.tapAndConfirm(open(list, MyCarInfoListActivity.STATE_SALE, HAN), CarStateTest.DOWN);
        CarStateTest.awaitToast("二手车信息已下架");
        CarDetailActivity detail = open(list, MyCarInfoListActivity.STATE_OUT, HAN);
        Activity img = modify(detail);
        // Going on with only the car's existing photos brings up the photo tip before the base
        // info screen.
        click(img, R.id.layout_navigation_bar_next);
        confirm(ShadowAlertDialog.getLatestAlertDialog()); // the photo tip: the other slots may stay empty
        Activity base = next(img, AddCarBaseInfoActivity.class);
        click(base, R.id.layout_navigation_bar_next);
        Activity assess = pastDefects(next(base, AddCarAppearanceActivity.class));
        assertEquals("阳光车行", text(assess, R.id.activity_add_car_assess_niuren_detail_name)); // the car's dealer
        click(assess, R.id.dialog_appearance_check_enter);

        // The agent's update is sent only after the award question is answered.
        CarStateTest.answerAward();
        TestSupport.await(assess::isFinishing);
        assertEquals("二手车信息已修改", ShadowToast.getTextOfLatestToast());
        assertFalse(detail.isFinishing()); // refreshed with the updated car
        // Once edited, the unlisted car is back on the sale tab.
        assertTrue(rows(list, MyCarInfoListActivity.STATE_SALE).contains(HAN));
        remove(list, MyCarInfoListActivity.STATE_SALE, "下架后修改的车");
    }
}
