package com.torteren.velvivio.views.widget.stackblur;

import android.graphics.Bitmap;

/**
 * Stack blur, computed in Java: each pixel becomes the average of its neighbours within radius,
 * weighted radius+1 at the centre down to 1 at the edge, first along the rows, then along the
 * columns. Edge pixels are repeated beyond the border.
 */
public class NativeBlurProcess {

	/**
	 * Returns a new blurred bitmap; the original is left as it is.
	 */
	public Bitmap blur(Bitmap original, float radius) {
		int w = original.getWidth(), h = original.getHeight(), r = (int) radius;
		int[] pixels = new int[w * h];
		int[] rows = new int[w * h];
		original.getPixels(pixels, 0, w, 0, 0, w, h);
		for (int y = 0; y < h; y++) {
			blurLine(pixels, rows, y * w, 1, w, r);
		}
		for (int x = 0; x < w; x++) {
			blurLine(rows, pixels, x, w, h, r);
		}
		Bitmap blurred = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		blurred.setPixels(pixels, 0, w, 0, 0, w, h);
		return blurred;
	}

	/**
	 * Blurs the len pixels src[start], src[start+step], ... into dst, channel by channel. The
	 * weighted sum moves one pixel on by losing the left half of the stack (centre included) and
	 * gaining the right half plus the pixel entering it.
	 */
	private static void blurLine(int[] src, int[] dst, int start, int step, int len, int r) {
		int div = (r + 1) * (r + 1);
		for (int x = 0; x < len; x++) {
			dst[start + x * step] = 0;
		}
		for (int shift = 0; shift < 32; shift += 8) {
			int sum = 0, left = 0, right = 0;
			for (int i = -r; i <= r; i++) {
				int v = channel(src, start, step, len, i, shift);
				sum += (r + 1 - Math.abs(i)) * v;
				if (i <= 0) {
					left += v;
				} else {
					right += v;
				}
			}
			for (int x = 0; x < len; x++) {
				dst[start + x * step] |= (sum / div) << shift;
				int entering = channel(src, start, step, len, x + r + 1, shift);
				int next = channel(src, start, step, len, x + 1, shift);
				sum += right + entering - left;
				left += next - channel(src, start, step, len, x - r, shift);
				right += entering - next;
			}
		}
	}

	private static int channel(int[] src, int start, int step, int len, int i, int shift) {
		int index = i < 0 ? 0 : (i >= len ? len - 1 : i);
		return (src[start + index * step] >>> shift) & 0xff;
	}
}
