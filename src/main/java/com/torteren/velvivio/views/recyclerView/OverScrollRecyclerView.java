/*
 * RecyclerView that turns a downward pull at the very top of the list into a damped offset and
 * reports it, along with the scroll offset, through its own listener interface. dispatchTouchEvent
 * records each finger position and adds one third of every qualifying move to currentTransY. On
 * lift or cancel it notifies a release and resets the offset to zero. Moving any view by the
 * offset is left to the listener, and every touch still reaches the normal RecyclerView handling.
 */
package com.torteren.velvivio.views.recyclerView;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class OverScrollRecyclerView extends RecyclerView {

    float lastY;
    float currentTransY;
    /**
     * Refers to the nested interface below, which shadows the inherited
     * RecyclerView.OnScrollListener name.
     */
    OnScrollListener onScrollListener;

    public OverScrollRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The anonymous RecyclerView.OnScrollListener matches the inherited overload rather than
        // the setter below, so it leaves the field alone and forwards each scroll with the current
        // vertical offset.
        setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (onScrollListener != null) {
                    onScrollListener.onScrolled(recyclerView, dx, dy, computeVerticalScrollOffset());
                }
            }
        });
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float delta = ev.getY() - lastY;
                lastY = ev.getY();
                final int y = computeVerticalScrollOffset();
                // Over-drag starts only at scroll offset 0 with a downward move while no offset
                // exists, then continues for moves in either direction while the offset stays
                // positive.
                if (y == 0 && (currentTransY == 0 && delta > 0 || currentTransY > 0)) {
                    // 设置拖动
                    onOverDrag(delta);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // 设置回弹
                onRelease();
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private void onOverDrag(float delta) {
        // Damping: a 30 px finger move adds 10 to the offset; moving back up can bring it to zero
        // or below, which stops over-drag until the next release.
        float dis = delta / 3;
        currentTransY += dis;
        if (onScrollListener != null) {
            onScrollListener.onOverDrag(currentTransY);
        }
    }

    private void onRelease() {
        // The listener hears a release only if the offset ended positive, but the offset is reset
        // either way.
        if (onScrollListener != null && currentTransY > 0) {
            onScrollListener.onRelease();
        }
        currentTransY = 0;
    }

    public OnScrollListener getOnScrollListener() {
        return onScrollListener;
    }

    public void setOnScrollListener(OnScrollListener onScrollListener) {
        this.onScrollListener = onScrollListener;
    }

    public static interface OnScrollListener {
        void onScrolled(RecyclerView recyclerView, int dx, int dy, int scrollTop);

        void onOverDrag(float tranY);

        void onRelease();
    }

    public static class OnScrollListenerAdapter implements OnScrollListener {

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy, int scrollTop) {

        }

        @Override
        public void onOverDrag(float tranY) {

        }

        @Override
        public void onRelease() {

        }
    }
}
