package com.torteren.velvivio.activity.user;

import static com.torteren.velvivio.TestSupport.next;
import static com.torteren.velvivio.activity.user.MyCarInfoListTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.torteren.car.secondhand.R;
import com.torteren.velvivio.TestSupport;
import com.torteren.velvivio.activity.NiuerApplication;
import com.torteren.velvivio.activity.addcar.AddCarAssessActivity;
import com.torteren.velvivio.views.widget.sectionSelector.NiurenSelectorView;
import com.torteren.velvivio.web.entity.CarInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 19: publish a used car with the four-step wizard and its draft. */
@RunWith(RobolectricTestRunner.class)
public class PublishCarTest {

    static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
    }

    static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    static void confirm(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the picker the screen started, taps the rows in turn and returns it. */
    static Activity choose(Activity screen, int listId, int... rows) {
        Activity picker = next(screen);
        for (int r : rows) ((ListView) picker.findViewById(listId)).performItemClick(null, r, r);
        return picker;
    }

    /** Hands the picker's result back to the screen that asked for it. */
    static void back(Activity screen, Activity picker) {
        shadowOf(screen).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /** Opens the wizard from my listings and puts a photo in the first slot. */
    static Activity photos(MyCarInfoListActivity list) {
        click(list, R.id.activity_my_carinfo_list_add);
        Activity img = next(list);
        GridView grid = img.findViewById(R.id.activity_add_car_image_grid);
        TestSupport.await(() -> grid.getAdapter().getCount() > 0);
        grid.performItemClick(null, 0, 0);
        TestSupport.pickPhoto(img, 1);
        return img;
    }

    /** The model as the base info step showed it after the pickers. */
    static String model;

    /** From the photos on: the base info with the pickers' results, a defect with its photo and text; returns the last step. */
    static Activity toAssess(Activity img) {
        click(img, R.id.layout_navigation_bar_next);
        confirm(ShadowAlertDialog.getLatestAlertDialog()); // the photo tip: the other slots may stay empty
        Activity base = next(img);
        click(base, R.id.acitivity_add_car_base_info_brand);
        Activity brand = choose(base, R.id.listview_car_brand_alllist, 0);
        back(brand, choose(brand, R.id.activity_select_car_list, 0, 0));
        back(base, brand);
        click(base, R.id.acitivity_add_car_base_info_city);
        back(base, choose(base, R.id.listview_car_brand_alllist, 0));
        click(base, R.id.acitivity_add_car_base_info_color);
        back(base, choose(base, R.id.activity_select_car_list, 1));
        for (int id : new int[]{R.id.activity_add_car_base_info_use_property_un_operation,
                R.id.activity_add_car_base_info_transaction_money_seller, R.id.activity_add_car_base_info_warranty_default}) {
            ((RadioButton) base.findViewById(id)).setChecked(true);
        }
        for (int id : new int[]{R.id.acitivity_add_car_base_info_produced_date, R.id.acitivity_add_car_base_info_license_date,
                R.id.acitivity_add_car_base_info_examined_date, R.id.acitivity_add_car_base_info_insurance_date,
                R.id.acitivity_add_car_base_info_tax_date}) {
            click(base, id);
            confirm((AlertDialog) ShadowDialog.getLatestDialog());
        }
        type(base, R.id.activity_add_car_base_info_Mileage, "3.5");
        type(base, R.id.activity_add_car_base_info_chejia_number, "LSVAA4180E2123456");
        type(base, R.id.activity_add_car_base_info_register_number, "110001234567");
        type(base, R.id.activity_add_car_base_info_card_license_number, "110012345678");
        click(base, R.id.activity_add_car_base_info_chejia_one);
        TestSupport.pickPhoto(base, 1);
        click(base, R.id.layout_navigation_bar_next);

        Activity look = next(base);
        look.findViewById(R.id.activity_add_car_appearance_check).findViewWithTag(0).performClick(); // 前保险杠
        Dialog part = ShadowDialog.getLatestDialog();
        part.findViewById(R.id.dialog_appearance_check_image).performClick();
        TestSupport.pickPhoto(look, 1);
        ((EditText) part.findViewById(R.id.dialog_appearance_check_des)).setText("前保险杠有划痕");
        part.findViewById(R.id.dialog_appearance_check_commit).performClick();
        for (int i = 0; i < 4; i++) click(look, R.id.layout_navigation_bar_next); // outside, inside, frame, controls
        model = text(base, R.id.acitivity_add_car_base_info_brand_text);
        return next(look);
    }

    /** The car of a tab of my listings with the given description, as the stand-in returns it. */
    static CarInfo car(MyCarInfoListActivity list, int state, String description) {
        rows(list, state);
        for (CarInfo c : list.pageAdapter.getHolderByState(state).getAdapter().objList) {
            if (description.equals(c.getDescription())) return c;
        }
        throw new AssertionError(description + " not listed");
    }

    @Test
    public void publishUsedCarWithDraft() {
        TestSupport.login("sunshine", "dealer1");
        NiuerApplication app = NiuerApplication.getInstance();
        TestSupport.home();
        MyCarInfoListActivity list = Robolectric.buildActivity(MyCarInfoListActivity.class).setup().get();
        click(photos(list), R.id.layout_navigation_bar_back);

        // the photo is kept as a draft, offered again on the next entry
        click(list, R.id.activity_my_carinfo_list_add);
        confirm(ShadowAlertDialog.getLatestAlertDialog()); // 继续
        Activity img = next(list);
        GridView grid = img.findViewById(R.id.activity_add_car_image_grid);
        TestSupport.await(() -> grid.getAdapter().getCount() > 0);
        assertTrue(app.getAddCarInfo().getImageItems().get(0).getLocalPath().endsWith(".jpg"));

        Activity assess = toAssess(img);
        type(assess, R.id.activity_add_car_assess_detail, "一手车，原版原漆");
        click(assess, R.id.dialog_appearance_check_enter);
        assertEquals("请输入预售价格", ShadowToast.getTextOfLatestToast()); // a required field left empty
        assertFalse(assess.isFinishing());
        type(assess, R.id.activity_add_car_assess_price, "9.8");
        click(assess, R.id.dialog_appearance_check_enter);
        TestSupport.await(assess::isFinishing);
        assertEquals("二手车信息已经提交发布审核", ShadowToast.getTextOfLatestToast());
        assertFalse(app.getAddCarInfo().isHasDraft(list));

        // the list turns to the review tab and shows the new car as the stand-in stored it
        assertTrue(list.tabReview.isChecked());
        CarInfo car = car(list, MyCarInfoListActivity.STATE_REVIEW, "一手车，原版原漆");
        assertEquals(9.8f, car.getRetail_price(), 0.001f);
        assertTrue(model.startsWith(car.getSeries_name()) && model.endsWith(car.getModel_name()));
        assertEquals("北京", car.getCity_name());
        assertEquals("白色", car.getColor_name());
        assertEquals("LSVAA4180E2123456", car.getCar_code());
        assertTrue(car.getVin_photo().get(0).startsWith("https://img.carmarket.example/"));
        assertTrue(car.getPictures().get(0).getLink().startsWith("https://img.upload.example/"));
        assertEquals("前保险杠有划痕", car.getBugs().get(0).get(0).getDescription());
        assertTrue(car.getBugs().get(0).get(0).getP_link().startsWith("http://img.example/"));
    }

    @Test
    public void agentPublishesForAChosenDealerAndTheCarGoesOnSale() {
        TestSupport.login("xiaoer", "agent1");
        TestSupport.home();
        MyCarInfoListActivity list = Robolectric.buildActivity(MyCarInfoListActivity.class).setup().get();
        Activity assess = toAssess(photos(list));
        type(assess, R.id.activity_add_car_assess_detail, "代阳光车行发布");
        type(assess, R.id.activity_add_car_assess_price, "12");
        click(assess, R.id.dialog_appearance_check_enter);
        assertEquals("请选择牛人", ShadowToast.getTextOfLatestToast());

        click(assess, R.id.activity_add_car_assess_niuren_detail);
        Activity dealers = next(assess);
        ListView rows = ((NiurenSelectorView) dealers.findViewById(R.id.activity_select_niuren_list)).getSortListView();
        TestSupport.await(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 0);
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            View row = rows.getAdapter().getView(i, null, rows);
            if ("阳光车行".equals(((TextView) row.findViewById(R.id.item_focus_list_username)).getText().toString())) row.performClick();
        }
        back(assess, dealers);
        assertEquals("阳光车行", text(assess, R.id.activity_add_car_assess_niuren_detail_name));
        click(assess, R.id.dialog_appearance_check_enter);
        TestSupport.await(assess::isFinishing);
        assertEquals("二手车信息已发布", ShadowToast.getTextOfLatestToast());
        assertTrue(list.tabSale.isChecked());
        CarInfo car = car(list, MyCarInfoListActivity.STATE_SALE, "代阳光车行发布");
        assertEquals(1, car.getState());
        assertEquals(1, car.getBiz().getId());
    }

    @Test
    public void dealerWithoutAnAgentCannotSubmit() {
        TestSupport.login("nanfang", "dealer3");
        Activity assess = Robolectric.buildActivity(AddCarAssessActivity.class).setup().get();
        assertEquals("暂无对接牛小二，请联系客服。", text(assess, R.id.activity_add_car_assess_niuxiaoer_detail_name));
        type(assess, R.id.activity_add_car_assess_detail, "车况良好");
        type(assess, R.id.activity_add_car_assess_price, "8");
        click(assess, R.id.dialog_appearance_check_enter);
        assertEquals("暂无对接牛小二，请联系客服。", ShadowToast.getTextOfLatestToast());
        assertFalse(assess.isFinishing());
    }
}
