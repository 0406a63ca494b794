package com.torteren.velvivio.activity.tools.imageSelect;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import com.torteren.velvivio.utils.ImageUtil;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads grid thumbnails off the UI thread and keeps them, keyed by the source path, while memory
 * allows.
 */
public class BitmapCache {
	private static final int THUMBNAIL_SIZE = 200;

	private Handler handler = new Handler(Looper.getMainLooper());
	private ExecutorService executor = Executors.newFixedThreadPool(3);
	private Map<String, SoftReference<Bitmap>> cache = new HashMap<String, SoftReference<Bitmap>>();

	/**
	 * Loads thumbPath, or sourcePath when there is no thumbnail, and hands the bitmap to
	 * callback on the UI thread with sourcePath as params[0].
	 */
	public void displayBmp(final ImageView imageView, final String thumbPath, final String sourcePath,
			final ImageCallback callback) {
		SoftReference<Bitmap> reference = cache.get(sourcePath);
		Bitmap cached = reference == null ? null : reference.get();
		if (cached != null) {
			callback.imageLoad(imageView, cached, sourcePath);
			return;
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = null;
				if (!TextUtils.isEmpty(thumbPath)) {
					bitmap = ImageUtil.getFileBitmap(thumbPath, THUMBNAIL_SIZE);
				}
				if (bitmap == null) {
					bitmap = ImageUtil.getFileBitmap(sourcePath, THUMBNAIL_SIZE);
				}
				final Bitmap loaded = bitmap;
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (loaded != null) {
							cache.put(sourcePath, new SoftReference<Bitmap>(loaded));
						}
						callback.imageLoad(imageView, loaded, sourcePath);
					}
				});
			}
		});
	}

	public interface ImageCallback {
		void imageLoad(ImageView imageView, Bitmap bitmap, Object... params);
	}
}
