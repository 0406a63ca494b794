package com.torteren.velvivio.activity.car.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torteren.car.secondhand.R;
import com.torteren.velvivio.TestSupport;
import com.torteren.velvivio.activity.NiuerApplication;
import com.torteren.velvivio.activity.fragment.ImagePreviewActivity;
import com.torteren.velvivio.web.entity.CarInfo;
import com.torteren.velvivio.web.interfaces.GetCarInfoInterface;
import com.torteren.velvivio.web.interfaces.HttpListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 8 and 11–14: a car's detail screen and what its buttons do. */
@RunWith(RobolectricTestRunner.class)
public class CarDetailTest {

    static CarInfo fetch(int carId) {
        final CarInfo[] car = {null};
        new GetCarInfoInterface(new HttpListener() {
            @Override
            public void getCarInfoSuccess(CarInfo carInfo) {
                car[0] = carInfo;
            }
        }, NiuerApplication.getInstance()).request(carId);
        TestSupport.await(() -> car[0] != null);
        return car[0];
    }

    /** Opens the car's detail screen the way a list row does (the car handed on under its id). */
    static CarDetailActivity open(int carId) {
        TestSupport.config();
        NiuerApplication.getInstance().setIntentParams("car_info", fetch(carId), "" + carId);
        Intent intent = new Intent().putExtra("carInfoSuffix", "" + carId);
        return Robolectric.buildActivity(CarDetailActivity.class, intent).setup().get();
    }

    private static String text(View screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void detailShowsTheCarCountsTheViewAndOpensParts() {
        int seen = fetch(3).getBrowse_num();
        CarDetailActivity detail = open(3);
        View screen = detail.getWindow().getDecorView();
        assertEquals("帕萨特 330TSI 精英版 ", text(screen, R.id.activity_car_detail_title));
        assertEquals("15.8", text(screen, R.id.activity_car_detail_price));
        assertEquals("1/2", text(screen, R.id.activity_car_detail_page_hint));
        assertEquals("黑色", text(screen, R.id.activity_car_detail_color));
        assertEquals("北京", text(screen, R.id.activity_car_detail_city));
        assertEquals("延长质保 延保至2026年", text(screen, R.id.activity_car_detail_quality));
        TestSupport.await(() -> text(screen, R.id.activity_car_detail_visit_count).equals("" + (seen + 1)));
        assertEquals(seen + 1, fetch(3).getBrowse_num());
        TestSupport.await(() -> screen.findViewById(R.id.activity_car_detail_suggest_container).getVisibility() == View.VISIBLE);
        assertEquals("检测师：王检测", text(screen, R.id.combine_inspector_view_name));
        screen.findViewById(R.id.combine_inspector_view_level_name_container).performClick();
        TestSupport.settle(50);
        View hint = ((DialogFragment) detail.getFragmentManager().findFragmentByTag("carLevelHintDialog")).getView();
        assertEquals(View.VISIBLE, hint.getVisibility());
        assertEquals("A    优秀", text(hint, R.id.dialog_car_level_hint_1));

        screen.findViewById(R.id.activity_car_detail_load_more).performClick();
        LinearLayout out = screen.findViewById(R.id.item_car_detail_parts_out_container);
        assertEquals(1, out.getChildCount());
        out.getChildAt(0).performClick();
        Dialog part = ShadowDialog.getLatestDialog();
        assertEquals("右前门", text(part.getWindow().getDecorView(), R.id.item_car_detail_parts_dialog_name));
        part.findViewById(R.id.item_car_detail_parts_dialog_img).performClick();
        Intent zoom = shadowOf(detail).getNextStartedActivity();
        assertEquals(ImagePreviewActivity.class.getName(), zoom.getComponent().getClassName());

        screen.findViewById(R.id.activity_car_detail_like_1_container).performClick();
        Intent suggested = shadowOf(detail).getNextStartedActivity();
        CarInfo other = (CarInfo) NiuerApplication.getInstance().getIntentParams("car_info", suggested.getStringExtra("carInfoSuffix"));
        assertTrue(other.getId() != 3);
    }

    @Test
    public void withoutACarTheListOpensOnceAndAViewCountsOncePerUser() {
        CarDetailActivity none = Robolectric.buildActivity(CarDetailActivity.class, new Intent().putExtra("carInfoSuffix", "99")).create().get();
        assertTrue(none.isFinishing());
        assertEquals(CarInfoListActivity.class.getName(), shadowOf(none).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(none).getNextStartedActivity());

        CarDetailActivity first = open(4);
        TestSupport.settle(300);
        int counted = fetch(4).getBrowse_num();
        first.finish();
        CarDetailActivity again = open(4);
        TestSupport.settle(300);
        assertEquals("" + counted, text(again.getWindow().getDecorView(), R.id.activity_car_detail_visit_count));
        assertEquals(counted, fetch(4).getBrowse_num());
    }
}
