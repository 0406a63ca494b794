package com.velvivio.utils;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Utils {

	/**
	 * Appends a query string such as "type=small&wf=2"; an empty or null url is returned as is.
	 */
	public static String addUrlParameters(String url, String parameters) {
		if (TextUtils.isEmpty(url)) {
			return url;
		}
		return url + (url.contains("?") ? "&" : "?") + parameters;
	}

	public static void copyFile(File sourceFile, File targetFile) throws IOException {
		copy(new FileInputStream(sourceFile), targetFile);
	}

	/**
	 * Copies the picture behind uri to outPath and returns outPath, or null when it cannot be
	 * read or written.
	 */
	public static String getFileFormImageUri(Context context, Uri uri, String outPath) {
		try {
			copy(context.getContentResolver().openInputStream(uri), new File(outPath));
			return outPath;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Copies the picture into the store path and adds the copy to the system gallery's images.
	 */
	public static void saveImageToGallery(Context context, File file) {
		try {
			File copy = new File(DeviceInfo.getStorePath(context), System.currentTimeMillis() + ".jpg");
			copyFile(file, copy);
			MediaStore.Images.Media.insertImage(context.getContentResolver(), BitmapFactory.decodeFile(copy.getAbsolutePath()), copy.getName(), null);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private static void copy(InputStream in, File targetFile) throws IOException {
		OutputStream out = null;
		try {
			out = new FileOutputStream(targetFile);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
		} finally {
			in.close();
			if (out != null) {
				out.close();
			}
		}
	}
}
