/*
 * Resizes its own height to match a bitmap's aspect ratio before showing it, keeping the current
 * view width.
 */
package com.torteren.velvivio.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * 因为要根据实现情况微调一下图片大小， 适配UI
 */
public class SuitImageView extends ImageView {

	public SuitImageView(Context context) {
		super(context);
	}

	public SuitImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SuitImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		if (null != bm) {
			int bw = bm.getWidth();
			int bh = bm.getHeight();

			ViewGroup.LayoutParams lp = getLayoutParams();
			// Integer math on the current width: a width of 720 with a 400×300 bitmap gives 540.
			// Before layout the width is 0, and so is the height.
			lp.height = getWidth() * bh / bw;
			requestLayout();
		}

		super.setImageBitmap(bm);
	}

}
