/*
 * Lets the single child of a ScrollView be dragged past either end by moving it with translationY,
 * then animates it back afterward. The finger position is taken on ACTION_DOWN in both the
 * intercept and the touch handler, because the down event may reach only one of them. The pull is
 * tracked in offset and lasts for one gesture.
 */
package com.torteren.velvivio.views;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

/**
 * ScrollView whose content can be pulled past the top or bottom edge (damped to half the finger
 * movement) and springs back on release.
 */
public class BounceScrollView extends ScrollView {
    private float lastY;
    private float offset;

    public BounceScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            lastY = ev.getY();
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        View inner = getChildAt(0);
        if (inner != null) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    lastY = ev.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    float dy = ev.getY() - lastY;
                    lastY = ev.getY();
                    boolean atTop = getScrollY() == 0;
                    // When the content is shorter than the view, the right side is negative, so
                    // atTop and atBottom both hold and the content can be pulled either way.
                    boolean atBottom = getScrollY() >= inner.getHeight() - getHeight();
                    // Once offset is non-zero, every move goes to the pull, in either direction,
                    // until the offset is back at 0.
                    if (offset != 0 || atTop && dy > 0 || atBottom && dy < 0) {
                        // Example: a 40 px finger move adds 20 px to the offset.
                        float next = offset + dy / 2;
                        // Coming back to rest stops at 0 instead of overshooting to the other edge.
                        offset = offset != 0 && next * offset < 0 ? 0 : next;
                        inner.setTranslationY(offset);
                        // Returning true keeps the ScrollView from also scrolling while the pull
                        // is active.
                        return true;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (offset != 0) {
                        // Animates to 0 over 300 ms; offset is cleared at once, without waiting
                        // for the animation to end.
                        ObjectAnimator.ofFloat(inner, "translationY", 0).setDuration(300).start();
                        offset = 0;
                    }
                    break;
            }
        }
        return super.onTouchEvent(ev);
    }
}
