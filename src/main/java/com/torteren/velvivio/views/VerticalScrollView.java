/*
 * Builds on ListenScrollView and declines to intercept a move while its horizontal travel from the
 * down point exceeds its vertical travel.
 */
package com.torteren.velvivio.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Takes over only vertical drags, so horizontal drags reach children such as an image pager.
 */
public class VerticalScrollView extends ListenScrollView {
    private float downX;
    private float downY;

    public VerticalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Distances are measured from ACTION_DOWN, not from the last move; for example, 30
                // px sideways and 10 px down leaves the touch with the child.
                if (Math.abs(ev.getX() - downX) > Math.abs(ev.getY() - downY)) {
                    return false;
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }
}
