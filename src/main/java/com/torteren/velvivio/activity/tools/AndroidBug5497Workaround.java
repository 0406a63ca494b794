/*
 * Attaches a global-layout listener to the first child of the activity's content frame. Whenever
 * the visible window height changes, it shrinks that child to the visible height while the soft
 * keyboard covers part of the screen, and restores MATCH_PARENT otherwise. The helper is kept
 * alive only through the listener, so assistActivity returns nothing. It must be called after
 * setContentView, because the content frame needs a child.
 */
package com.torteren.velvivio.activity.tools;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * 全屏/沉浸模式下 adjustResize 不生效(Android issue 5497): 软键盘弹出时把内容区高度缩到可见区域.
 */
public class AndroidBug5497Workaround {

    private View mChildOfContent;
    private int usableHeightPrevious;
    private FrameLayout.LayoutParams frameLayoutParams;

    public static void assistActivity(Activity activity) {
        new AndroidBug5497Workaround(activity);
    }

    private AndroidBug5497Workaround(Activity activity) {
        FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
        mChildOfContent = content.getChildAt(0);
        mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                possiblyResizeChildOfContent();
            }
        });
        frameLayoutParams = (FrameLayout.LayoutParams) mChildOfContent.getLayoutParams();
    }

    private void possiblyResizeChildOfContent() {
        Rect r = new Rect();
        mChildOfContent.getWindowVisibleDisplayFrame(r);
        int usableHeightNow = r.bottom - r.top;
        // Reacts only to a change in visible height, so the requestLayout below does not trigger
        // endless resizing.
        if (usableHeightNow != usableHeightPrevious) {
            int usableHeightSansKeyboard = mChildOfContent.getRootView().getHeight();
            int heightDifference = usableHeightSansKeyboard - usableHeightNow;
            // 高度差超过屏幕的1/4, 认为软键盘已弹出
            if (heightDifference > usableHeightSansKeyboard / 4) {
                // For example, a root height of 1920 and a visible height of 1100 give a
                // difference of 820, which is greater than 480, so the height becomes 1100.
                frameLayoutParams.height = usableHeightSansKeyboard - heightDifference;
            } else {
                frameLayoutParams.height = FrameLayout.LayoutParams.MATCH_PARENT;
            }
            mChildOfContent.requestLayout();
            // Recording the height only after handling it lets the next layout pass with the same
            // height skip the work.
            usableHeightPrevious = usableHeightNow;
        }
    }
}
