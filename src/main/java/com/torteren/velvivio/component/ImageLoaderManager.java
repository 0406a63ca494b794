/*
 * Configures and hands out the one Universal Image Loader instance, plus shared display option
 * sets. getLoader fetches the lazily created manager and runs init before returning the loader, so
 * the loader is configured on first use with a 3-thread pool, an LRU memory cache and hash-based
 * disk file names. Only the first init call takes effect. getLocalPath and isLocal reuse the same
 * file name generator to work out where a URI's cached file would sit.
 */
package com.torteren.velvivio.component;

import android.content.Context;
import android.graphics.Bitmap;

import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.torteren.car.secondhand.R;
import com.torteren.velvivio.activity.NiuerApplication;

import java.io.File;

/**
 * UniversalImageLoader ImageLoader管理类
 */
public class ImageLoaderManager {

	// 外部圆角矩形控制
	public static DisplayImageOptions roundedImgOptions;
	/**
	 * Built lazily by their getters: the first keeps nothing in memory or on disk, the second
	 * skips memory but still writes to disk.
	 */
	private static DisplayImageOptions noCacheOptions, noCacheMemOptions;

	private FileNameGenerator fileNameGenerator;

	private DisplayImageOptions defaultOptions;
	private ImageLoaderConfiguration defaultConfig;

	private Context context;
	private boolean isInit = false;

	static {
		// Same caching and bitmap settings as defaultOptions, but draws the image with corners
		// rounded by a radius of 6.
		roundedImgOptions = new DisplayImageOptions.Builder()
			.cacheInMemory(true)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.cacheOnDisk(true)
			.showImageOnLoading(R.drawable.pic_loading)
			.displayer(new RoundedBitmapDisplayer(6))
			.resetViewBeforeLoading(true)
			.build();
	}


	/**
	 * volatile so the double-checked locking in getInstance publishes a fully built manager to
	 * other threads.
	 */
	private volatile static ImageLoaderManager instance = null;

	private ImageLoader imageLoader;

	private ImageLoaderManager() {
		imageLoader = ImageLoader.getInstance();
		fileNameGenerator = new JpgFileNameGenerator();
	}

	public static ImageLoaderManager getInstance() {
		if (instance == null) {
			synchronized (ImageLoaderManager.class) {
				if (instance == null) {
					instance = new ImageLoaderManager();
				}
			}
		}
		return instance;
	}

	public static ImageLoader getLoader(Context context) {
		return getInstance().getInitedImageLoader(context);
	}

	/**
	 * Uses the application context, for callers with no Context at hand.
	 */
	public static ImageLoader getLoader() {
		return getInstance().getInitedImageLoader();
	}

	private ImageLoader getInitedImageLoader() {
		init(NiuerApplication.getInstance().getApplicationContext());
		return imageLoader;
	}

	private ImageLoader getInitedImageLoader(Context context) {
		init(context);
		return imageLoader;
	}

	// names cache files by the hash code of the image URI plus ".jpg"
	class JpgFileNameGenerator implements com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator {
		@Override
		public String generate(String imageUri) {
			// For example, a URI whose hashCode is -123 gets the name "-123.jpg"; URIs with equal
			// hash codes get the same name.
			return String.valueOf(imageUri.hashCode()) + ".jpg";
		}
	}

	public void init(Context appContext) {
		// Later calls return without changes, whatever context they pass.
		if (!isInit) {
			this.context = appContext;

			this.defaultOptions = new DisplayImageOptions.Builder()
					.cacheInMemory(true)
					.cacheOnDisk(true)
					.bitmapConfig(Bitmap.Config.RGB_565)
					.showImageOnLoading(R.drawable.pic_loading)
					.resetViewBeforeLoading(true)
					.build();

			// The memory cache holds up to 5 * 1024 * 1024 = 5,242,880 bytes, evicting the least
			// recently used bitmaps.
			this.defaultConfig = new ImageLoaderConfiguration.Builder(context)
					.defaultDisplayImageOptions(defaultOptions)
					.diskCacheFileNameGenerator(fileNameGenerator)
					.threadPoolSize(3)
					.memoryCache(new LruMemoryCache(5 * 1024 * 1024))
					.build();

			imageLoader.init(defaultConfig);
			isInit = true;
		}
	}

	public static DisplayImageOptions getNoCacheOptions() {
		if (noCacheOptions == null) {
			noCacheOptions = new DisplayImageOptions.Builder()
					.cacheInMemory(false)
					.cacheOnDisk(false)
					.bitmapConfig(Bitmap.Config.RGB_565)
					.resetViewBeforeLoading(true)
					.showImageOnLoading(R.drawable.pic_loading)
					.build();
		}
		return noCacheOptions;
	}

	public static DisplayImageOptions getNoCacheMemOptions() {
		if (noCacheMemOptions == null) {
			noCacheMemOptions = new DisplayImageOptions.Builder()
					.cacheInMemory(false)//该组参仅表示不保存到内存
					.cacheOnDisk(true)
					.bitmapConfig(Bitmap.Config.RGB_565)
					.resetViewBeforeLoading(true)
					.showImageOnLoading(R.drawable.pic_loading)
					.build();
		}
		return noCacheMemOptions;
	}

	/**
	 * Empties only the disk cache; bitmaps already in the memory cache stay.
	 */
	public void clear() {
		imageLoader.clearDiskCache();
	}

	public String getLocalPath(String remoteUri) {
		return StorageUtils.getCacheDirectory(NiuerApplication.getInstance().getApplicationContext())
                .getAbsolutePath() + File.separator + fileNameGenerator.generate(remoteUri);
	}

	public boolean isLocal(String remoteUri) {
		File file = new File(getLocalPath(remoteUri));
		return file.exists();
	}

	public DisplayImageOptions getDefaultOptions() {
		return defaultOptions;
	}

	/**
	 * Only replaces the field: before init, init overwrites it; after init, the loader keeps the
	 * options from its configuration.
	 */
	public void setDefaultOptions(DisplayImageOptions defaultOptions) {
		this.defaultOptions = defaultOptions;
	}
}
