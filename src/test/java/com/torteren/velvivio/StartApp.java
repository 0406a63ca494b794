package com.torteren.velvivio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.torteren.car.secondhand.R;
import com.torteren.velvivio.activity.FirstGuideActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the program, with Robolectric in Android's part (not a test: run it with -Dtest=StartApp, see README).
 * The stand-in server is up (StandInListener); the application is the manifest's; the launcher activity starts, then
 * each activity the one before starts, until one rests (6 s of app time with no start). A fresh install shows the
 * first-run guide, which waits for its button: that is pressed, as the user would. Then it prints what the screen
 * shows: title, tabs and the rows of its list.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws ClassNotFoundException {
        Context app = RuntimeEnvironment.getApplication();
        Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity screen = null;
        while (next != null) {
            System.out.println("[start] " + next.getComponent().getClassName().replaceAll(".*\\.", ""));
            screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                    .setup().get();
            next = null;
            for (int t = 0; t < 6000 && next == null; t += 100) {
                TestSupport.settle(100);
                next = shadowOf(screen).getNextStartedActivity();
            }
            if (next == null && screen instanceof FirstGuideActivity) {
                System.out.println("[start] the guide waits for the user: pressing " + text(screen.findViewById(R.id.activity_first_guide_start)));
                screen.findViewById(R.id.activity_first_guide_start).performClick();
                next = shadowOf(screen).getNextStartedActivity();
            }
        }
        System.out.println("screen: " + screen.getClass().getSimpleName());
        ViewGroup pager = screen.findViewById(R.id.activity_carinfo_list_pager);
        if (pager == null) {
            System.out.println(texts(screen.getWindow().getDecorView()));
            return;
        }
        View logo = screen.findViewById(R.id.combine_main_navigator_icon);
        System.out.println("title: " + (logo.isShown() ? logo.getContentDescription()
                : text(screen.findViewById(R.id.combine_main_navigator_title_new_car)))
                + "   city: " + text(screen.findViewById(R.id.combine_main_navigator_city)));
        System.out.println("tabs: " + texts(screen.findViewById(R.id.combine_main_bottom_navigator)));
        System.out.println("filters: " + texts(screen.findViewById(R.id.item_sort_bar_type).getParent()));
        ListView list = pager.getChildAt(((ViewPager) pager).getCurrentItem()).findViewById(R.id.item_custom_listview);
        ListAdapter rows = list.getAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            String row = texts(rows.getView(i, null, list));
            if (!row.isEmpty()) {
                System.out.println("  " + row);
            }
        }
    }

    private static String text(View v) {
        return v instanceof TextView && v.isShown() ? ((TextView) v).getText().toString() : "";
    }

    /** The shown texts under a view, selected ones in brackets, an image with only a description as (description). */
    private static String texts(Object o) {
        View v = (View) o;
        if (v.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (v instanceof TextView) {
            String t = ((TextView) v).getText().toString().trim();
            return t.isEmpty() ? "" : v.isSelected() ? "[" + t + "]" : t;
        }
        StringBuilder b = new StringBuilder();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            String t = texts(((ViewGroup) v).getChildAt(i));
            b.append(b.length() > 0 && !t.isEmpty() ? "  " : "").append(t);
        }
        if (b.length() == 0 && v instanceof ViewGroup && ((ViewGroup) v).getChildCount() == 1
                && ((ViewGroup) v).getChildAt(0).getContentDescription() != null) {
            return "(" + ((ViewGroup) v).getChildAt(0).getContentDescription() + ")";
        }
        return b.toString();
    }
}
