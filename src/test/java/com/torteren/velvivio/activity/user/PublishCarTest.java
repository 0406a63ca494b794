/*
 * Drives the four-step car-publishing wizard under Robolectric: photos, base info, defect check
 * and assessment. The helpers chain, each returning the screen it ends on: photos opens the wizard
 * from my listings, toAssess goes through base info (calling documents) and the defect stages
 * (calling pastDefects) to the assessment step. They must be called in that order, since each
 * works on the screen the previous one left. The wizard's draft is read from NiuerApplication's
 * add-car info to check what was kept. A published car is found in my listings by its description
 * and removed with MyCarInfoListTest's helpers, so later tests find the seed data unchanged.
 */
package com.torteren.velvivio.activity.user;

import static com.torteren.velvivio.TestSupport.next;
import static com.torteren.velvivio.activity.user.MyCarInfoListTest.car;
import static com.torteren.velvivio.activity.user.MyCarInfoListTest.myList;
import static com.torteren.velvivio.activity.user.MyCarInfoListTest.remove;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.torteren.car.secondhand.R;
import com.torteren.velvivio.TestSupport;
import com.torteren.velvivio.activity.NiuerApplication;
import com.torteren.velvivio.activity.addcar.AddCarAppearanceActivity;
import com.torteren.velvivio.activity.addcar.AddCarAssessActivity;
import com.torteren.velvivio.activity.addcar.AddCarBaseInfoActivity;
import com.torteren.velvivio.activity.addcar.AddCarImageActivity;
import com.torteren.velvivio.activity.addcar.SelectBrandActivity;
import com.torteren.velvivio.activity.addcar.SelectCarActivity;
import com.torteren.velvivio.activity.addcar.SelectCityActivity;
import com.torteren.velvivio.activity.addcar.SelectColorActivity;
import com.torteren.velvivio.activity.addcar.SelectNiuerActivity;
import com.torteren.velvivio.activity.tools.CutImageViewActivity;
import com.torteren.velvivio.component.db.ConfigTable;
import com.torteren.velvivio.views.widget.sectionSelector.NiurenSelectorView;
import com.torteren.velvivio.web.entity.CarInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

/** Publish a used car with the four-step wizard and its draft. */
@RunWith(RobolectricTestRunner.class)
public class PublishCarTest {

    /**
     * Only clicks; an activity the click starts is taken up afterwards with next or
     * TestSupport.pick.
     */
    static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
    }

    /**
     * setText replaces the whole content, so typing into a field again overwrites it instead of
     * appending.
     */
    static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /**
     * Reads what the view shows now, e.g. a picker's result written back into the form.
     */
    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    static void confirm(AlertDialog dialog) {
        // Idling the main looper runs the button's handler and anything it posted before the
        // caller goes on.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Answers the picture dialog an image step just showed: 相册选择, a JPEG handed back as the gallery's result, and the
     * crop screen that follows confirmed.
     */
    static void pickPhoto(Activity screen) {
        // The dialog's item at index 1 is chosen; clickOnItem fires its listener as a tap would.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // nanoTime in the name gives each pick its own file, so the several photos one test takes
        // never overwrite each other.
        File photo = new File(TestSupport.jpeg(new File(screen.getFilesDir(), "photo" + System.nanoTime() + ".jpg")));
        // The gallery intent is taken first because receiveResult has to be handed the exact
        // intent the screen started for a result, so that the request code matches.
        Intent gallery = shadowOf(screen).getNextStartedActivityForResult().intent;
        // RESULT_OK with the file's Uri as data, the shape a gallery result has.
        shadowOf(screen).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        TestSupport.pick(screen, CutImageViewActivity.class, cut -> click(cut, R.id.layout_navigation_bar_next));
    }

    /** Taps the rows of a picker's list in turn. */
    static void tapRows(Activity picker, int listId, int... rows) {
        // The list is looked up anew for each tap, so rows 0, 0 tap the first row twice: once in
        // what the list shows first, once in what it shows after that tap.
        for (int r : rows) ((ListView) picker.findViewById(listId)).performItemClick(null, r, r);
    }

    /** Lets the home screen ask for the brand tree (10 s after its start) and waits until it is stored. */
    static void brandTree() {
        // idleFor moves the looper's clock on by 10 s, so the delayed request runs at once without
        // real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // Holds once the stored brand list, read through a new ConfigTable on each check, has at
        // least one brand.
        TestSupport.await(() -> !new ConfigTable(RuntimeEnvironment.getApplication()).getCarBrandList().isEmpty());
    }

    /** Opens the wizard from my listings and puts a photo in the first slot. */
    static Activity photos(MyCarInfoListActivity list) {
        click(list, R.id.activity_my_carinfo_list_add);
        // Takes the activity the list started, which must be the image step.
        Activity img = next(list, AddCarImageActivity.class);
        GridView grid = img.findViewById(R.id.activity_add_car_image_grid);
        // The grid's slots appear only after loading, so slot 0 is tapped only once the adapter
        // has rows.
        TestSupport.await(() -> grid.getAdapter().getCount() > 0);
        // Tapping slot 0 raises the picture dialog that pickPhoto answers.
        grid.performItemClick(null, 0, 0);
        pickPhoto(img);
        return img;
    }

    /** Fills in the document numbers and the VIN photo of the base info step and goes on to the defects. */
    static Activity documents(Activity base) {
        type(base, R.id.activity_add_car_base_info_chejia_number, "LSVAA4180E2123456");
        type(base, R.id.activity_add_car_base_info_register_number, "110001234567");
        type(base, R.id.activity_add_car_base_info_card_license_number, "110012345678");
        // This view raises the picture dialog for the VIN photo.
        click(base, R.id.activity_add_car_base_info_chejia_one);
        // The screen the gallery is started from is base, so the photo is answered there.
        pickPhoto(base);
        click(base, R.id.layout_navigation_bar_next);
        return next(base, AddCarAppearanceActivity.class);
    }

    /** Goes through the four defect stages (outside, inside, frame, controls) to the last step. */
    static Activity pastDefects(Activity look) {
        // Next is clicked four times on the same screen, once per defect stage; the click after
        // the fourth stage starts the assessment step.
        for (int i = 0; i < 4; i++) click(look, R.id.layout_navigation_bar_next);
        return next(look, AddCarAssessActivity.class);
    }

    /** The model as the base info step showed it after the pickers. */
    static String model;

    /** From the photos on: the base info with the pickers' results, a defect with its photo and text; returns the last step. */
    static Activity toAssess(Activity img) {
        // With only one slot filled, next first shows a tip dialog, confirmed below.
        click(img, R.id.layout_navigation_bar_next);
        confirm(ShadowAlertDialog.getLatestAlertDialog()); // the photo tip: the other slots may stay empty
        Activity base = next(img, AddCarBaseInfoActivity.class);
        click(base, R.id.acitivity_add_car_base_info_brand);
        // The brand picker starts the car picker itself, so the second pick is nested and runs
        // against the brand screen.
        TestSupport.pick(base, SelectBrandActivity.class, brand -> { // the first brand, its first series and model
            tapRows(brand, R.id.listview_car_brand_alllist, 0);
            TestSupport.pick(brand, SelectCarActivity.class, car -> tapRows(car, R.id.activity_select_car_list, 0, 0));
        });
        click(base, R.id.acitivity_add_car_base_info_city);
        // The first city; the dealer test later expects 北京 as the stored city.
        TestSupport.pick(base, SelectCityActivity.class, city -> tapRows(city, R.id.listview_car_brand_alllist, 0));
        click(base, R.id.acitivity_add_car_base_info_color);
        // Colour row 1, not 0; the dealer test expects 白色 as the stored colour.
        TestSupport.pick(base, SelectColorActivity.class, color -> tapRows(color, R.id.activity_select_car_list, 1));
        // One choice per radio group (use, who pays the transaction money, warranty), set directly
        // with setChecked instead of a click.
        for (int id : new int[]{R.id.activity_add_car_base_info_use_property_un_operation,
                R.id.activity_add_car_base_info_transaction_money_seller, R.id.activity_add_car_base_info_warranty_default}) {
            ((RadioButton) base.findViewById(id)).setChecked(true);
        }
        // Each date field opens a date dialog; confirming its positive button keeps the date it
        // shows.
        for (int id : new int[]{R.id.acitivity_add_car_base_info_produced_date, R.id.acitivity_add_car_base_info_license_date,
                R.id.acitivity_add_car_base_info_examined_date, R.id.acitivity_add_car_base_info_insurance_date,
                R.id.acitivity_add_car_base_info_tax_date}) {
            click(base, id);
            confirm((AlertDialog) ShadowDialog.getLatestDialog());
        }
        type(base, R.id.activity_add_car_base_info_Mileage, "."); // half typed: asked again, nothing lost
        click(base, R.id.layout_navigation_bar_next);
        // The lone dot is refused with the same message an empty mileage gets, and the screen
        // stays on base info.
        assertEquals("请填写车辆行驶里程", ShadowToast.getTextOfLatestToast());
        type(base, R.id.activity_add_car_base_info_Mileage, "3.5");
        // Read while still on base info; the dealer test checks that it starts with the stored
        // series name and ends with the stored model name.
        model = text(base, R.id.acitivity_add_car_base_info_brand_text);
        Activity look = documents(base);
        // The part with Integer tag 0 in the appearance check layout.
        look.findViewById(R.id.activity_add_car_appearance_check).findViewWithTag(0).performClick(); // 前保险杠
        Dialog part = ShadowDialog.getLatestDialog();
        // The dialog's image view starts the gallery from the appearance screen, so pickPhoto
        // answers against look.
        part.findViewById(R.id.dialog_appearance_check_image).performClick();
        pickPhoto(look);
        ((EditText) part.findViewById(R.id.dialog_appearance_check_des)).setText("前保险杠有划痕");
        // Commit records the photo and text; the dealer test finds them as the first defect of the
        // first stage.
        part.findViewById(R.id.dialog_appearance_check_commit).performClick();
        return pastDefects(look);
    }

    @Test
    public void publishUsedCarWithDraft() {
        // A dealer's own car goes to review, not on sale.
        MyCarInfoListActivity list = myList("sunshine", "dealer1");
        // Must follow myList, which launched the home screen that requests the brand tree.
        brandTree();
        NiuerApplication app = NiuerApplication.getInstance();
        // Backing out of the image step after one photo leaves that photo as a draft.
        click(photos(list), R.id.layout_navigation_bar_back);

        // the photo is kept as a draft, offered again on the next entry
        click(list, R.id.activity_my_carinfo_list_add);
        // With a draft present, the add button shows a dialog before the wizard opens; its
        // positive button resumes the draft.
        confirm(ShadowAlertDialog.getLatestAlertDialog()); // 继续
        Activity img = next(list, AddCarImageActivity.class);
        GridView grid = img.findViewById(R.id.activity_add_car_image_grid);
        TestSupport.await(() -> grid.getAdapter().getCount() > 0);
        // The resumed draft's first slot still points at the local JPEG picked earlier.
        assertTrue(app.getAddCarInfo().getImageItems().get(0).getLocalPath().endsWith(".jpg"));

        Activity assess = toAssess(img);
        type(assess, R.id.activity_add_car_assess_detail, "一手车，原版原漆");
        // On the assessment step this id is the submit button.
        click(assess, R.id.dialog_appearance_check_enter);
        assertEquals("请输入预售价格", ShadowToast.getTextOfLatestToast()); // a required field left empty
        assertFalse(assess.isFinishing());
        type(assess, R.id.activity_add_car_assess_price, "9.8");
        click(assess, R.id.dialog_appearance_check_enter);
        // Submission runs over the network, so the test waits for the screen to finish.
        TestSupport.await(assess::isFinishing);
        assertEquals("二手车信息已经提交发布审核", ShadowToast.getTextOfLatestToast());
        // A successful submission clears the draft, so the next entry would not ask to continue.
        assertFalse(app.getAddCarInfo().isHasDraft(list));

        // the list turns to the review tab and shows the new car as the stand-in stored it
        assertTrue(list.tabReview.isChecked());
        // The description is unique to this test, which is how the car is found.
        CarInfo car = car(list, MyCarInfoListActivity.STATE_REVIEW, "一手车，原版原漆");
        // The price is stored as a float, so 9.8 is compared with a tolerance.
        assertEquals(9.8f, car.getRetail_price(), 0.001f);
        assertTrue(model.startsWith(car.getSeries_name()) && model.endsWith(car.getModel_name()));
        assertEquals("北京", car.getCity_name());
        assertEquals("白色", car.getColor_name());
        assertEquals("LSVAA4180E2123456", car.getCar_code());
        // Each image now has an upload link in place of its local file, one host prefix for VIN
        // photos, pictures and defect photos each.
        assertTrue(car.getVin_photo().get(0).startsWith("https://img.carmarket.example/"));
        assertTrue(car.getPictures().get(0).getLink().startsWith("https://img.upload.example/"));
        // Defects are indexed by stage, then by item: [0][0] is the front bumper marked in
        // toAssess.
        assertEquals("前保险杠有划痕", car.getBugs().get(0).get(0).getDescription());
        assertTrue(car.getBugs().get(0).get(0).getP_link().startsWith("https://img.example/"));
        // Deleted so later tests see the seed as it was.
        remove(list, MyCarInfoListActivity.STATE_REVIEW, "一手车，原版原漆");
    }

    @Test
    public void agentPublishesForAChosenDealerAndTheCarGoesOnSale() {
        // An agent's car goes on sale at once, but only for a dealer chosen on the assessment
        // step.
        MyCarInfoListActivity list = myList("xiaoer", "agent1");
        brandTree();
        Activity assess = toAssess(photos(list));
        type(assess, R.id.activity_add_car_assess_detail, "代阳光车行发布");
        type(assess, R.id.activity_add_car_assess_price, "12");
        click(assess, R.id.dialog_appearance_check_enter);
        // Submission is refused until a dealer is chosen.
        assertEquals("请选择牛人", ShadowToast.getTextOfLatestToast());

        click(assess, R.id.activity_add_car_assess_niuren_detail);
        // The dealer list loads asynchronously, so the row is waited for before it is clicked.
        TestSupport.pick(assess, SelectNiuerActivity.class, dealers -> { // the agent's dealers
            ListView rows = ((NiurenSelectorView) dealers.findViewById(R.id.activity_select_niuren_list)).getSortListView();
            TestSupport.await(() -> TestSupport.rowOf(rows, "阳光车行") >= 0);
            TestSupport.clickRow(rows, "阳光车行");
        });
        // The chosen dealer's name is written back into the assessment step.
        assertEquals("阳光车行", text(assess, R.id.activity_add_car_assess_niuren_detail_name));
        click(assess, R.id.dialog_appearance_check_enter);
        TestSupport.await(assess::isFinishing);
        // The on-sale message differs from the review message of the dealer test.
        assertEquals("二手车信息已发布", ShadowToast.getTextOfLatestToast());
        // After an agent's publish the list switches to the on-sale tab instead of review.
        assertTrue(list.tabSale.isChecked());
        CarInfo car = car(list, MyCarInfoListActivity.STATE_SALE, "代阳光车行发布");
        // State 1 is on sale; biz id 1 is the same id MyCarInfoListTest.post sends for this
        // dealer.
        assertEquals(1, car.getState());
        assertEquals(1, car.getBiz().getId());
        remove(list, MyCarInfoListActivity.STATE_SALE, "代阳光车行发布");
    }

    @Test
    public void dealerWithoutAnAgentCannotSubmit() {
        // The assessment step is built directly, without going through the wizard.
        TestSupport.login("nanfang", "dealer3");
        Activity assess = Robolectric.buildActivity(AddCarAssessActivity.class).setup().get();
        // With no agent the agent label shows this message in place of a name.
        assertEquals("暂无对接牛小二，请联系客服。", text(assess, R.id.activity_add_car_assess_niuxiaoer_detail_name));
        type(assess, R.id.activity_add_car_assess_detail, "车况良好");
        type(assess, R.id.activity_add_car_assess_price, "8");
        click(assess, R.id.dialog_appearance_check_enter);
        // Submission is refused with the same text as a toast, and the screen stays open.
        assertEquals("暂无对接牛小二，请联系客服。", ShadowToast.getTextOfLatestToast());
        assertFalse(assess.isFinishing());

        type(assess, R.id.activity_add_car_assess_price, "."); // a price left half typed: back still saves the rest
        click(assess, R.id.layout_navigation_bar_back);
        assertTrue(assess.isFinishing());
        // The description was saved into the draft even though the price could not be read as a
        // number.
        assertEquals("车况良好", NiuerApplication.getInstance().getAddCarInfo().getCarBaseInfo().getDescription());
        // A second screen checks the hardware back key, which also closes despite the half-typed
        // price.
        Activity again = Robolectric.buildActivity(AddCarAssessActivity.class).setup().get();
        type(again, R.id.activity_add_car_assess_price, ".");
        again.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        again.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(again.isFinishing());
    }
}
