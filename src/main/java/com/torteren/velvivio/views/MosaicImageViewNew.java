/*
 * init stores the bitmap and its size, onLayout fits the bitmap into the view and records its
 * bounds in mImageRect, and onTouchEvent uses those bounds to turn touches into bitmap pixels.
 * touchMove passes each step of at least VALID_DISTANCE to mosaic, which averages every tile
 * through averageBlockColor and writes the tiles back with setPixels. The bitmap given to init is
 * therefore changed in place and must be mutable.
 */
package com.torteren.velvivio.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.torteren.velvivio.web.entity.PointVo;

/**
 * Shows a bitmap fitted inside the view and, while mosaic is on, turns touch drags into
 * BLOCK_SIZE pixel blocks written back into that bitmap. mImageRect exists from construction, so
 * before the first layout it is an empty rectangle rather than null.
 */
public class MosaicImageViewNew extends ImageView {
    /**
     * Per-side inset taken off the view before fitting the image.
     */
    private int mPadding = 0;
    private Rect mImageRect = new Rect();
    /**
     * Previous touch position in bitmap pixels.
     */
    private float mLastX, mLastY;

    public boolean isMosaic() {
        return isMosaic;
    }

    public void setMosaic(boolean isMosaic) {
        this.isMosaic = isMosaic;
    }

    public MosaicImageViewNew(Context context) {
        super(context);
    }

    public MosaicImageViewNew(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private int mBitmapWidth, mBitmapHeight;
    Bitmap outBitmap;
    /**
     * Call before the view is laid out; until then mBitmapWidth and mBitmapHeight are 0 and
     * onLayout keeps mImageRect empty.
     */
    public void init(Bitmap bitmap) {
        outBitmap = bitmap;
        setImageBitmap(outBitmap);

        mBitmapWidth = outBitmap.getWidth();
        mBitmapHeight = outBitmap.getHeight();
    }

    /**
     * Minimum per-axis step, in bitmap pixels, between consecutive events before a segment is
     * mosaicked.
     */
    private final int VALID_DISTANCE = 4;

    private boolean isMosaic = false;

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // With mosaic off the event is not consumed; otherwise true is returned so the rest of the
        // gesture arrives here.
        if (!isMosaic)
            return false;

        float x = event.getX();
        float y = event.getY();

        // 将触摸坐标换算为位图上的坐标
        float rate = (float) (mImageRect.right - mImageRect.left) / mBitmapWidth;
        // The width ratio also applies vertically, since onLayout scales both axes by one factor.
        // Example: a 1080-wide rectangle with top 690 for a 2000-pixel-wide bitmap gives 0.54, so
        // a touch at (540, 960) lands on bitmap pixel (1000, 500).
        x = (int) ((x - mImageRect.left) / rate);
        y = (int) ((y - mImageRect.top) / rate);

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A touch left of or above the image keeps its negative bitmap coordinate, and
                // touchMove does not mosaic a step that reaches there.
                touchStart(x, y);

                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                touchMove(x, y);
                invalidate();

                break;
            // Release only triggers a redraw.
            case MotionEvent.ACTION_UP:
                invalidate();
                break;
        }
        return true;
    }

    /** 功能：点击事件处理 */
    private void touchStart(float x, float y) {
        mLastX = x;
        mLastY = y;
    }

    /** 功能：移动事件处理 */
    private void touchMove(float x, float y) {
        // A step counts if either axis moved VALID_DISTANCE or more and neither point is left of
        // or above the bitmap. The stored point moves on every event, even when nothing is drawn.
        if ((Math.abs(x - mLastX) >= VALID_DISTANCE || Math.abs(y - mLastY) >= VALID_DISTANCE)
                && Math.min(x, mLastX) >= 0 && Math.min(y, mLastY) >= 0) {
            PointVo lastPoint = new PointVo(mLastX, mLastY);
            PointVo currentPoint = new PointVo(x, y);
            mosaic(lastPoint, currentPoint);
        }
        mLastX = x;
        mLastY = y;
    }

    /**
     * Edge length of a mosaic tile in bitmap pixels.
     */
    private final int BLOCK_SIZE = 10;

    /** 功能：将outBitmap中两点之间区域的像素块处理为马赛克 */
    private void mosaic(PointVo start, PointVo end) {
        float x1 = start.x;
        float y1 = start.y;
        float x2 = end.x;
        float y2 = end.y;

        float min_x = Math.min(x1, x2);
        float min_y = Math.min(y1, y2);
        float max_x = Math.max(x1, x2);
        float max_y = Math.max(y1, y2);

        // Example: from (100, 200) to (125, 204), move_x is 25 and move_y is 4.
        int move_x = (int) (max_x - min_x);
        int move_y = (int) (max_y - min_y);

        // Rounds up to whole tiles, with at least one tile per axis, so a purely horizontal or
        // vertical stroke still covers one row or column of tiles. In the example that is 3 by 1
        // tiles, W 30 and H 10.
        int block_x = Math.max(1, (int) Math.ceil(move_x / (float) BLOCK_SIZE));
        int block_y = Math.max(1, (int) Math.ceil(move_y / (float) BLOCK_SIZE));

        int W = block_x * BLOCK_SIZE;
        int H = block_y * BLOCK_SIZE;

        // Row-major tile buffer of width W; tile (x, y) occupies columns x*10 to x*10+9 and rows
        // y*10 to y*10+9.
        int[] pxs = new int[W * H];

        int color = 0;
        for (int y = 0; y < block_y; y++) {
            for (int x = 0; x < block_x; x++) {
                // Blocks starting past the last column or row are not sampled, and a box start on
                // or past them is stopped by the check after the loop before writing.
                int bx = (int) min_x + x * BLOCK_SIZE;
                int by = (int) min_y + y * BLOCK_SIZE;
                if (bx >= mBitmapWidth || by >= mBitmapHeight) {
                    continue;
                }

                color = averageBlockColor(bx, by);
                for (int i = 0; i < BLOCK_SIZE; i++) {
                    for (int j = 0; j < BLOCK_SIZE; j++) {
                        pxs[x * BLOCK_SIZE + j + (y * BLOCK_SIZE + i) * W] = color;
                    }
                }
            }
        }

        if (min_x >= outBitmap.getWidth() - 1 || min_y >= outBitmap.getHeight() - 1)
            return;

        // 超出位图边界的部分需裁剪
        if (W + min_x > outBitmap.getWidth() - 1 && H + min_y <= outBitmap.getHeight() - 1) {
            // Writing is clipped at the bitmap's right edge while the stride stays W. Example: a
            // 30-wide box at x 1985 in a 2000-wide bitmap writes 15 columns.
            outBitmap.setPixels(pxs, 0, W, (int) min_x, (int) min_y, mBitmapWidth - (int) min_x, H);
        } else if (W + min_x <= outBitmap.getWidth() - 1 && H + min_y > outBitmap.getHeight() - 1) {
            // Same clipping at the bottom edge.
            outBitmap.setPixels(pxs, 0, W, (int) min_x, (int) min_y, W, mBitmapHeight - (int) min_y);
        } else if (W + min_x > outBitmap.getWidth() - 1 && H + min_y > outBitmap.getHeight() - 1) {
            outBitmap.setPixels(pxs, 0, W, (int) min_x, (int) min_y, mBitmapWidth - (int) min_x,
                    mBitmapHeight - (int) min_y);
        } else {
            outBitmap.setPixels(pxs, 0, W, (int) min_x, (int) min_y, W, H);
        }
    }

    /** 功能：取得一个色彩块，用于马赛克效果 */
    private int sampleBlock(int[] pxs, int startX, int startY, int blockSize, int maxWidth, int maxHeight) {
        // Averages a square in a pixel array whose rows are mBitmapWidth long, with inclusive end
        // indexes capped at maxWidth and maxHeight.
        int endX = startX + blockSize - 1, endY = startY + blockSize - 1, p;
        endX = Math.min(endX, maxWidth);
        endY = Math.min(endY, maxHeight);
        int color, red, green, blue;
        red = 0;
        green = 0;
        blue = 0;
        for (int y = startY; y <= endY; y++) {
            p = y * mBitmapWidth;
            for (int x = startX; x <= endX; x++) {
                color = pxs[p + x];
                red += Color.red(color);
                green += Color.green(color);
                blue += Color.blue(color);
            }
        }
        int count = ((endY - startY + 1) * (endX - startX + 1));
        red /= count;
        green /= count;
        blue /= count;
        return Color.rgb(red, green, blue);
    }

    /** 功能：从outBitmap读取以(startX, startY)为起点的像素块，返回其平均色 */
    private int averageBlockColor(int startX, int startY) {
        int[] pxs = new int[BLOCK_SIZE * BLOCK_SIZE];
        // The branches trim the read to the part of the tile inside the bitmap; stride BLOCK_SIZE
        // keeps each pixel in its tile slot.
        if (startX + BLOCK_SIZE > mBitmapWidth && startY + BLOCK_SIZE > mBitmapHeight) {
            outBitmap.getPixels(pxs, 0, BLOCK_SIZE, startX, startY, mBitmapWidth - startX,
                    mBitmapHeight - startY);
        } else if (startX + BLOCK_SIZE > mBitmapWidth && startY + BLOCK_SIZE <= mBitmapHeight) {
            outBitmap.getPixels(pxs, 0, BLOCK_SIZE, startX, startY, mBitmapWidth - startX,
                    BLOCK_SIZE);
        } else if (startX + BLOCK_SIZE <= mBitmapWidth && startY + BLOCK_SIZE > mBitmapHeight) {
            outBitmap.getPixels(pxs, 0, BLOCK_SIZE, startX, startY, BLOCK_SIZE, mBitmapHeight
                    - startY);
        } else {
            outBitmap.getPixels(pxs, 0, BLOCK_SIZE, startX, startY, BLOCK_SIZE, BLOCK_SIZE);
        }

        int color, red, green, blue;
        red = 0;
        green = 0;
        blue = 0;
        // Slots a trimmed read did not fill stay 0 and add nothing to the sums.
        for (int i = 0; i < pxs.length; i++) {
            color = pxs[i];
            red += Color.red(color);
            green += Color.green(color);
            blue += Color.blue(color);
        }
        // The divisor is the number of pixels actually read.
        int count = Math.min(BLOCK_SIZE, mBitmapWidth - startX) * Math.min(BLOCK_SIZE, mBitmapHeight - startY);
        // Example: a tile at x 2000 in a 2005-wide bitmap reads 5 by 10 pixels, so each sum is
        // divided by 50.
        red /= count;
        green /= count;
        blue /= count;
        // The returned colour is opaque; alpha is not averaged.
        return Color.rgb(red, green, blue);
    }

    /** 功能：计算图片在视图中等比缩放、居中后的显示区域 */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

        if (mBitmapWidth > 0 && mBitmapHeight > 0) {
            int w = right - left;
            int h = bottom - top;
            int aw = w - mPadding * 2;
            int ah = h - mPadding * 2;

            float widthRate = ((float) aw) / mBitmapWidth;
            float heightRate = ((float) ah) / mBitmapHeight;
            // The smaller ratio fits the whole bitmap without distortion, and the space left over
            // is split evenly between the two sides.
            float rate = widthRate < heightRate ? widthRate : heightRate;

            int ww = (int) (mBitmapWidth * rate);
            int wh = (int) (mBitmapHeight * rate);
            int wx = (w - ww) / 2;
            int wy = (h - wh) / 2;

            int wr = wx + ww;
            int wb = wy + wh;
            mImageRect.set(wx, wy, wr, wb);
        }
    }
}
