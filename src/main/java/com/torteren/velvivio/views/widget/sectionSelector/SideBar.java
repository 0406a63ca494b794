/*
 * Draws the 27 labels in equal slots down the view's height and highlights the chosen one in red.
 * onTouchEvent maps the finger's y to a slot and stores it in choose, which onDraw reads. The
 * listener and the overlay TextView are both optional and are set through their setters.
 */
package com.torteren.velvivio.views.widget.sectionSelector;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * Vertical strip of the letters A-Z and #. Touching or sliding over it reports the letter under
 * the finger and shows it in the overlay TextView until the finger lifts.
 */
public class SideBar extends View {
    public static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
    private TextView textDialog;
    /**
     * Index into LETTERS of the letter under the finger, or -1 when nothing is highlighted.
     */
    private int choose = -1;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float maxTextSize;

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 12sp converted to pixels, used as the upper limit for the letter size.
        maxTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics());
    }

    public void setTextView(TextView textDialog) {
        this.textDialog = textDialog;
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
        this.onTouchingLetterChangedListener = onTouchingLetterChangedListener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A 540 px tall bar gives each letter a 20 px slot.
        float singleHeight = getHeight() / (float) LETTERS.length;
        // The size is capped at 90% of the slot so letters do not overlap on a short bar. For a 20
        // px slot that is at most 18 px.
        paint.setTextSize(Math.min(maxTextSize, singleHeight * 0.9f));
        for (int i = 0; i < LETTERS.length; i++) {
            paint.setColor(i == choose ? Color.RED : Color.DKGRAY);
            // Centres each letter horizontally.
            float x = (getWidth() - paint.measureText(LETTERS[i])) / 2;
            // The baseline sits one descent above the slot's bottom, so descenders stay inside the
            // slot.
            canvas.drawText(LETTERS[i], x, singleHeight * (i + 1) - paint.descent(), paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            choose = -1;
            if (textDialog != null) {
                textDialog.setVisibility(View.INVISIBLE);
            }
        } else {
            // y 130 on a 540 px bar gives 130/540*27 = 6.5, which becomes 6, "G". Truncation also
            // maps slightly negative y to 0. y at or below the bottom gives 27 or more, which is
            // rejected below.
            int c = (int) (event.getY() / getHeight() * LETTERS.length);
            // Reports a letter only when it changes, so sliding within one slot notifies once.
            if (c != choose && c >= 0 && c < LETTERS.length) {
                choose = c;
                if (onTouchingLetterChangedListener != null) {
                    onTouchingLetterChangedListener.onTouchingLetterChanged(LETTERS[c]);
                }
                if (textDialog != null) {
                    textDialog.setText(LETTERS[c]);
                    textDialog.setVisibility(View.VISIBLE);
                }
            }
        }
        invalidate();
        // Consuming the event keeps the MOVE and UP events of the gesture coming here.
        return true;
    }

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }
}
