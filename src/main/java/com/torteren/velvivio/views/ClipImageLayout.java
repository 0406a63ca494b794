package com.torteren.velvivio.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import uk.co.senab.photoview.PhotoView;

/**
 * A zoomable, movable picture under a fixed crop frame whose aspect is horizontalWeight :
 * verticalWeight. Outside the frame the picture is shaded; clip() returns what the frame shows.
 */
public class ClipImageLayout extends RelativeLayout {
    /** setBitmapPath result when the picture does not fit in memory. */
    public static final int ERROR_OUT_OF_MEMORY = 5001;
    // Longest side kept after decoding; larger pictures are sampled down.
    private static final int MAX_SIDE = 2048;

    private PhotoView imageView;
    private Paint shadePaint = new Paint();
    private Rect frame = new Rect();
    private int framePadding;
    private int horizontalWeight = 1;
    private int verticalWeight = 1;

    public ClipImageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageView = new PhotoView(context);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        shadePaint.setColor(0xaa000000);
        framePadding = (int) (20 * getResources().getDisplayMetrics().density);
    }

    /**
     * Returns 0 when the picture is shown, ERROR_OUT_OF_MEMORY when it is too big to load.
     */
    public int setBitmapPath(String path) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            options.inSampleSize = 1;
            while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIDE) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            imageView.setImageBitmap(BitmapFactory.decodeFile(path, options));
            return 0;
        } catch (OutOfMemoryError e) {
            return ERROR_OUT_OF_MEMORY;
        }
    }

    public void setHorizontalWeight(int horizontalWeight) {
        this.horizontalWeight = horizontalWeight;
        invalidate();
    }

    public void setVerticalWeight(int verticalWeight) {
        this.verticalWeight = verticalWeight;
        invalidate();
    }

    /**
     * The widest frame of the set aspect that fits inside the padding, centred.
     */
    private void updateFrame() {
        int w = getWidth() - 2 * framePadding;
        int h = w * verticalWeight / horizontalWeight;
        if (h > getHeight() - 2 * framePadding) {
            h = getHeight() - 2 * framePadding;
            w = h * horizontalWeight / verticalWeight;
        }
        frame.set((getWidth() - w) / 2, (getHeight() - h) / 2, (getWidth() + w) / 2, (getHeight() + h) / 2);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        updateFrame();
        canvas.drawRect(0, 0, getWidth(), frame.top, shadePaint);
        canvas.drawRect(0, frame.bottom, getWidth(), getHeight(), shadePaint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, shadePaint);
        canvas.drawRect(frame.right, frame.top, getWidth(), frame.bottom, shadePaint);
    }

    public Bitmap clip() {
        updateFrame();
        Bitmap bitmap = Bitmap.createBitmap(frame.width(), frame.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.translate(-frame.left, -frame.top);
        imageView.draw(canvas);
        return bitmap;
    }
}
