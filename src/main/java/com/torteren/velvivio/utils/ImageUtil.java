package com.torteren.velvivio.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Bitmap helpers for picked and shot pictures. The compress methods return COMPRESS_OK, or
 * COMPRESS_TOO_BIG (5001, which the callers report as a picture too large) when it does not fit
 * in memory, or COMPRESS_FAILED when it cannot be read or written.
 */
public class ImageUtil {
	private static final int COMPRESS_OK = 0;
	private static final int COMPRESS_TOO_BIG = 5001;
	private static final int COMPRESS_FAILED = 5002;

	/** Longest side of a compressed camera or album picture, in pixels. */
	private static final int ZOOM_MAX_SIDE = 1280;
	private static final int JPEG_QUALITY = 80;

	public static void compressBmpToFile(Bitmap bmp, String filePath) {
		saveJpeg(bmp, filePath);
	}

	/**
	 * Rewrites the picture in place so that it fits in size[0] x size[1], upright.
	 */
	public static void compressImg(String filePath, int[] size) {
		compressAndZoom(filePath, filePath, size[0], size[1]);
	}

	/**
	 * Rewrites a camera shot in place, upright and at most ZOOM_MAX_SIDE on its longest side.
	 */
	public static int compressImgCameraAndZoom(String filePath) {
		return compressAndZoom(filePath, filePath, ZOOM_MAX_SIDE, ZOOM_MAX_SIDE);
	}

	/**
	 * Writes an album picture to outPath, upright and at most ZOOM_MAX_SIDE on its longest side;
	 * the original is left untouched.
	 */
	public static int compressImgPhotoAndZoom(String filePath, String outPath) {
		return compressAndZoom(filePath, outPath, ZOOM_MAX_SIDE, ZOOM_MAX_SIDE);
	}

	/**
	 * Decodes the file subsampled so that its longest side is near size; null if unreadable.
	 */
	public static Bitmap getFileBitmap(String filePath, int size) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);
		options.inSampleSize = sampleSize(options, size, size);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(filePath, options);
	}

	/**
	 * Decodes a picked picture subsampled to about 400 pixels; null if it is not an image.
	 */
	public static Bitmap getThumbnail(Context context, Uri uri) throws IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		InputStream input = context.getContentResolver().openInputStream(uri);
		BitmapFactory.decodeStream(input, null, options);
		input.close();
		options.inSampleSize = sampleSize(options, 400, 400);
		options.inJustDecodeBounds = false;
		input = context.getContentResolver().openInputStream(uri);
		Bitmap bitmap = BitmapFactory.decodeStream(input, null, options);
		input.close();
		return bitmap;
	}

	/**
	 * The clockwise rotation recorded in the picture's EXIF data: 0, 90, 180 or 270.
	 */
	public static int readPictureDegree(String path) {
		try {
			switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL)) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * Returns a copy turned clockwise by angle; the bitmap itself (or null) when there is nothing
	 * to turn.
	 */
	public static Bitmap rotatingImageView(int angle, Bitmap bitmap) {
		if (angle == 0 || bitmap == null) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	private static int compressAndZoom(String filePath, String outPath, int maxWidth, int maxHeight) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(filePath, options);
			int degree = readPictureDegree(filePath);
			boolean turned = degree == 90 || degree == 270;
			int width = turned ? options.outHeight : options.outWidth;
			int height = turned ? options.outWidth : options.outHeight;
			if (width <= 0 || height <= 0) {
				return COMPRESS_FAILED;
			}
			options.inSampleSize = sampleSize(options, turned ? maxHeight : maxWidth, turned ? maxWidth : maxHeight);
			options.inJustDecodeBounds = false;
			Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);
			if (bitmap == null) {
				return COMPRESS_FAILED;
			}
			Bitmap upright = rotatingImageView(degree, bitmap);
			float scale = Math.min(1f, Math.min((float) maxWidth / upright.getWidth(), (float) maxHeight / upright.getHeight()));
			Bitmap zoomed = scale < 1f ? Bitmap.createScaledBitmap(upright, Math.max(1, Math.round(upright.getWidth() * scale)),
					Math.max(1, Math.round(upright.getHeight() * scale)), true) : upright;
			return saveJpeg(zoomed, outPath) ? COMPRESS_OK : COMPRESS_FAILED;
		} catch (OutOfMemoryError e) {
			return COMPRESS_TOO_BIG;
		}
	}

	/**
	 * The largest power of two that still leaves the decoded picture at least maxWidth x
	 * maxHeight.
	 */
	private static int sampleSize(BitmapFactory.Options options, int maxWidth, int maxHeight) {
		int sample = 1;
		while (options.outWidth / (sample * 2) >= maxWidth && options.outHeight / (sample * 2) >= maxHeight) {
			sample *= 2;
		}
		return sample;
	}

	private static boolean saveJpeg(Bitmap bitmap, String filePath) {
		try {
			FileOutputStream out = new FileOutputStream(filePath);
			boolean saved = bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
			out.close();
			return saved;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}
}
