/*
 * Covers the deal list TradeListActivity, posting a deal show through AddCarShowActivity and the
 * image picker, and viewing a posted show. photo seeds images in the MediaStore with real JPEG
 * files behind them, and the picker grid keeps the camera in cell 0. The show screen and the
 * picker are alive at the same time: the show controller is paused and stopped while the picker is
 * in front and brought back afterwards, which is when the show screen takes the confirmed picks;
 * cells does this round trip before reading the grid. deal polls the adapter's data for the wanted
 * deal and then builds that row's view from the ListView's adapter.
 */
package com.torteren.velvivio.activity.shaidan;

import static com.torteren.velvivio.TestSupport.next;
import static com.torteren.velvivio.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.torteren.car.secondhand.R;
import com.torteren.velvivio.TestSupport;
import com.torteren.velvivio.activity.NiuerApplication;
import com.torteren.velvivio.activity.fragment.CustomListviewContainer;
import com.torteren.velvivio.activity.tools.imageSelect.ImageSelectActivity;
import com.torteren.velvivio.activity.tools.imageSelect.ImageSelectPreviewActivity;
import com.torteren.velvivio.activity.user.UserPageModifyActivity;
import com.torteren.velvivio.views.ExViewPager;
import com.torteren.velvivio.web.entity.TradeInfo;
import com.umeng.socialize.controller.UMServiceFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

/** My deals, posting a deal show with photos, viewing a show. */
@RunWith(RobolectricTestRunner.class)
public class DealShowTest {

    /** Puts a photo into the device's media store, in an album (DCIM or Pictures), as the camera app would. */
    static void photo(String name, String album) {
        ContentResolver resolver = NiuerApplication.getInstance().getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        values.put(MediaStore.Images.Media.RELATIVE_PATH, album);
        // The album name is also used as the bucket id, so photos of one album share a bucket.
        values.put(MediaStore.Images.Media.BUCKET_ID, album);
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        // The store fills in the file path in DATA, and a JPEG is written at that path so a real
        // file exists.
        try (Cursor c = resolver.query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            c.moveToFirst();
            TestSupport.jpeg(new File(c.getString(0)));
        }
    }

    /** The deal list's row for the deal of a car, once the list shows it with or without a show. */
    static View deal(TradeListActivity trades, int carId, boolean shown) {
        ListView lv = ((CustomListviewContainer) trades.findViewById(R.id.item_custom_listview_container)).getListView();
        int[] at = {-1};
        TestSupport.await(() -> {
            for (int i = 0; i < trades.adapter.getCount(); i++) {
                TradeInfo t = trades.adapter.objList.get(i);
                // Keeps the last matching index; a deal of this car with the other show state does
                // not match.
                at[0] = t.getCar_id() == carId && t.isIs_show() == shown ? i : at[0];
            }
            return at[0] >= 0;
        });
        // Builds the row view straight from the adapter instead of reading visible children.
        // Header views come first, so the data index is shifted by their count.
        return lv.getAdapter().getView(lv.getHeaderViewsCount() + at[0], null, lv);
    }

    /** Ticks the picker's photo in grid cell i (cell 0 is the camera). */
    static void tick(ImageSelectActivity picker, int i) {
        GridView grid = (GridView) picker.findViewById(R.id.gridview);
        // Builds a fresh view for the cell and clicks its check mark.
        grid.getAdapter().getView(i, null, grid).findViewById(R.id.item_image_select_checked).performClick();
    }

    @Test
    public void postShowWithPhotosAndSeeItInMyDeals() {
        photo("a.jpg", "DCIM");
        photo("b.jpg", "DCIM");
        TestSupport.login("nanfang", "dealer3");
        TradeListActivity trades = Robolectric.buildActivity(TradeListActivity.class).setup().get();
        // Car 15's deal has no show yet, and its row's show button opens the posting screen.
        deal(trades, 15, false).findViewById(R.id.item_trade_list_shaidan).performClick();
        ActivityController<AddCarShowActivity> show = Robolectric.buildActivity(AddCarShowActivity.class,
                shadowOf(trades).getNextStartedActivity()).setup();
        ((EditText) show.get().findViewById(R.id.activity_add_car_show_content)).setText("车况和描述一样，很满意");
        show.get().findViewById(R.id.activity_add_car_show_submit).performClick();
        // Text alone is refused, because at least one photo is needed.
        assertEquals("请添加晒单图片", ShadowToast.getTextOfLatestToast());

        show.get().findViewById(R.id.activity_add_car_show_add).performClick();
        ImageSelectActivity picker = next(show.get(), ImageSelectActivity.class);
        // The show screen goes to the background as it would under the picker, and is brought back
        // after the picks are confirmed.
        show.pause().stop();
        tick(picker, 1);
        tick(picker, 2);
        picker.findViewById(R.id.layout_navigation_bar_next).performClick();
        show.restart().start().resume();
        // Two photos plus the add cell make three grid cells.
        assertEquals(3, ((GridView) show.get().findViewById(R.id.activity_add_car_show_gridview)).getAdapter().getCount());
        show.get().findViewById(R.id.activity_add_car_show_submit).performClick();
        TestSupport.await(() -> show.get().isFinishing());
        assertEquals("晒单成功", ShadowToast.getTextOfLatestToast());

        // The same deal now appears with a show, and its button opens the detail screen.
        deal(trades, 15, true).findViewById(R.id.item_trade_list_shaidan).performClick();
        Intent open = shadowOf(trades).getNextStartedActivity();
        assertEquals(ShaidanDetailActivity.class.getName(), open.getComponent().getClassName());
        TradeInfo shown = (TradeInfo) trades.getApp().getIntentParams("trade_info", open.getStringExtra("tradeInfoSuffix"));
        assertEquals("车况和描述一样，很满意", shown.getShow().getContent());
        // The show holds the two picked photos; the add cell is not one of them.
        assertEquals(2, shown.getShow().getPic_list().size());
    }

    @Test
    public void viewShowPhotosTextPriceShareAndAvatar() {
        TestSupport.login("zhangsan", "user1");
        TradeListActivity trades = Robolectric.buildActivity(TradeListActivity.class).setup().get();
        deal(trades, 13, true).findViewById(R.id.item_trade_list_shaidan).performClick();
        ShaidanDetailActivity detail = next(trades, ShaidanDetailActivity.class);
        assertEquals("卡罗拉1.2T S-CVT 先锋版 6.5万", text(detail.getWindow().getDecorView(), R.id.activity_shaidan_detail_title));
        assertEquals("在阳光车行买的卡罗拉，车况和描述一致，很满意！", text(detail.getWindow().getDecorView(), R.id.activity_shaidan_detail_comment));
        // This show has a single photo in its pager.
        assertEquals(1, ((ExViewPager) detail.findViewById(R.id.activity_shaidan_detail_img_list)).getAdapter().getCount());

        detail.findViewById(R.id.activity_shaidan_detail_share2).performClick();
        // The dialog's share_qq entry posts through the Umeng social service, whose posted list
        // records each text.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.share_qq).performClick();
        List<String> posted = UMServiceFactory.getUMSocialService("com.umeng.share", null).getPosted();
        assertTrue(posted.get(posted.size() - 1).contains("车况和描述一致"));
        detail.findViewById(R.id.activity_shaidan_detail_avatar).performClick();
        assertEquals(UserPageModifyActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
    }

    /** Chooses an album in the picker's album list. */
    static void album(ImageSelectActivity picker, String name) {
        picker.findViewById(R.id.activity_image_select_bucket_text).performClick();
        View popup = shadowOf(picker.getApplication()).getLatestPopupWindow().getContentView();
        ListView list = (ListView) popup.findViewById(R.id.item_listview);
        // Scans rows until it finds the one named after the album, then clicks it.
        for (int i = 0; ; i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (name.equals(text(row, R.id.item_image_select_bucket_name))) {
                row.performClick();
                return;
            }
        }
    }

    /** The number of cells the show screen's photo grid has, once it is back in front. */
    static int cells(ActivityController<AddCarShowActivity> show) {
        // A full trip to the background and back makes the show screen take the picker's result
        // before the grid is counted.
        show.pause().stop().restart().start().resume();
        return ((GridView) show.get().findViewById(R.id.activity_add_car_show_gridview)).getAdapter().getCount();
    }

    @Test
    public void pickerNumbersKeepsConfirmedCapsAtNineAndServerRefusal() {
        for (int i = 0; i < 10; i++) {
            // Nine photos go to DCIM and the tenth to Pictures, so Pictures holds one photo.
            photo("p" + i + ".jpg", i < 9 ? "DCIM" : "Pictures");
        }
        TestSupport.login("nanfang", "dealer3");
        Intent intent = new Intent().putExtra("carId", 13); // a deal of another dealer
        ActivityController<AddCarShowActivity> show = Robolectric.buildActivity(AddCarShowActivity.class, intent).setup();
        // With neither text nor photos, the empty-content check answers first.
        show.get().findViewById(R.id.activity_add_car_show_submit).performClick();
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());

        show.get().findViewById(R.id.activity_add_car_show_add).performClick();
        ImageSelectActivity picker = next(show.get(), ImageSelectActivity.class);
        tick(picker, 1);
        tick(picker, 2);
        // Ticking cell 1 again unticks it, and cell 2's number drops from 2 to 1, so numbers
        // follow the order of picking.
        tick(picker, 1);
        GridView grid = (GridView) picker.findViewById(R.id.gridview);
        assertEquals("1", text(grid.getAdapter().getView(2, null, grid), R.id.item_image_select_checked));
        picker.findViewById(R.id.layout_navigation_bar_next).performClick();
        assertEquals(2, cells(show)); // the photo and the add cell

        show.get().findViewById(R.id.activity_add_car_show_add).performClick();
        picker = next(show.get(), ImageSelectActivity.class);
        tick(picker, 3);
        // Back closes the picker without confirming.
        picker.findViewById(R.id.layout_navigation_bar_back).performClick();
        assertEquals(2, cells(show)); // back drops the new pick, keeps the confirmed one

        show.get().findViewById(R.id.activity_add_car_show_add).performClick();
        picker = next(show.get(), ImageSelectActivity.class);
        album(picker, "Pictures");
        assertEquals(2, ((GridView) picker.findViewById(R.id.gridview)).getAdapter().getCount()); // camera, p9
        // Ticks p9, the only photo in Pictures.
        tick(picker, 1);
        // Back in the all-photos album, cell indexes count over every photo again.
        album(picker, "所有图片");
        grid = (GridView) picker.findViewById(R.id.gridview);
        // Tapping the cell body rather than its check mark opens the preview.
        grid.getAdapter().getView(4, null, grid).performClick();
        ImageSelectPreviewActivity preview = next(picker, ImageSelectPreviewActivity.class);
        preview.findViewById(R.id.activity_image_select_preview_checked).performClick(); // p3, picked in the preview
        // The preview pick gets number 3, after the confirmed photo and p9.
        assertEquals("3", text(preview.getWindow().getDecorView(), R.id.activity_image_select_preview_checked));
        preview.findViewById(R.id.layout_navigation_bar_back).performClick();
        // These ticks would go past nine picks, and the picker refuses the extra one with the cap
        // toast.
        for (int i : new int[]{1, 5, 6, 7, 8, 9, 3}) {
            tick(picker, i);
        }
        assertEquals("最多能选9张图片", ShadowToast.getTextOfLatestToast());
        picker.findViewById(R.id.layout_navigation_bar_next).performClick();
        assertEquals(9, cells(show)); // no add cell
        show.get().findViewById(R.id.activity_add_car_show_add).performClick();
        // With nine photos, the add button shows the cap toast instead of opening the picker.
        assertEquals("最多能选9张图片", ShadowToast.getTextOfLatestToast());

        ((EditText) show.get().findViewById(R.id.activity_add_car_show_content)).setText("不是我的成交");
        // Reset so that the wait below sees only a toast caused by this submit.
        ShadowToast.reset();
        // This submit goes through the navigation bar's next button.
        show.get().findViewById(R.id.layout_navigation_bar_next).performClick();
        TestSupport.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("没有找到该车的成交记录", ShadowToast.getTextOfLatestToast());
        // After the refusal, the screen stays open.
        assertFalse(show.get().isFinishing());
    }
}
