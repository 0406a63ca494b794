package com.torteren.velvivio.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

/**
 * Tells whether a touch on it is in progress, so an enclosing list can leave the gesture to it.
 */
public class CustomHorizontalScrollView extends HorizontalScrollView {
    private boolean catchedFocus = false;

    public CustomHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        catchedFocus = action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL;
        return super.dispatchTouchEvent(ev);
    }

    public boolean isCatchedFocus() {
        return catchedFocus;
    }
}
