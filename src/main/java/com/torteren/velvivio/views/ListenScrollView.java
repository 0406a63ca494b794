/*
 * Adds listener callbacks to a ScrollView, which still receives every event. Each touch is
 * forwarded to the listener. A pull-down at the top reports a damped over-drag and a release, and
 * scrolling reports the offset and the bottom once, until completeProcessingScrollBottom is
 * called.
 */
package com.torteren.velvivio.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

public class ListenScrollView extends ScrollView {

    float lastY;
    float currentTransY;
    boolean isProcessingScrollBottom = false;

    ListenScrollListener onScrollListener;

    public ListenScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void completeProcessingScrollBottom() {
        isProcessingScrollBottom = false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (onScrollListener != null) {
            onScrollListener.dispatchTouchEvent(ev);
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getY();
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                onRelease();
                break;
            case MotionEvent.ACTION_MOVE:
                float currentY = ev.getY();
                float dis = currentY - lastY;
                lastY = ev.getY();

                int top = getScrollY();
                // Over-drag starts only with a downward move at the top, then follows every move
                // while the total stays positive; once it drops below 0, nothing is reported until
                // release resets it.
                if (top != 0 || (currentTransY != 0 || dis <= 0) && currentTransY <= 0) {
                } else {
                    onOverDrag(dis);
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private void onOverDrag(float dis) {
        // Damps finger travel to a third, so a 30 px pull adds 10.
        dis = dis / 3;
        currentTransY += dis;
        if (onScrollListener != null) {
            onScrollListener.onOverDrag(currentTransY);
        }
    }

    private void onRelease() {
        // The listener hears a release only after a positive over-drag; the total resets on every
        // up or cancel.
        if (onScrollListener != null && currentTransY > 0) {
            onScrollListener.onRelease();
        }
        currentTransY = 0;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        super.onScrollChanged(x, y, oldx, oldy);
        if (y == oldy) {
            return;
        }
        if (onScrollListener != null) {
            onScrollListener.onScroll(this, y);
            // The bottom counts as reached when scrollY plus height reaches the content height, as
            // with 1200 + 800 against a range of 2000.
            if (getScrollY() + getHeight() >= computeVerticalScrollRange() && !isProcessingScrollBottom) {
                synchronized (ListenScrollView.this) {
                    if (!isProcessingScrollBottom) {
                        isProcessingScrollBottom = true;
                        onScrollListener.onScrollBottom(this);
                    }
                }
            }
        }
    }

    public ListenScrollListener getOnScrollListener() {
        return onScrollListener;
    }

    public void setOnScrollListener(ListenScrollListener onScrollListener) {
        this.onScrollListener = onScrollListener;
    }


    /**
     * Callbacks with empty defaults, so a listener overrides only what it needs.
     */
    public static class ListenScrollListener {

        public void onScroll(View v, int scrollTop) {

        }

        public void onScrollBottom(View v) {

        }

        public void onOverDrag(float tranY) {

        }

        public void onRelease() {

        }

        public void dispatchTouchEvent(MotionEvent ev) {

        }

    }
}
