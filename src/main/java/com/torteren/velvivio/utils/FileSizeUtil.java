package com.torteren.velvivio.utils;

import java.io.File;

public class FileSizeUtil {

	/**
	 * Size of a file, or of everything under a directory, rounded to two decimals in the unit of
	 * sizeType: 1 B, 2 KB, 3 MB, 4 GB. A missing path gives 0.
	 */
	public static double getFileOrFilesSize(String filePath, int sizeType) {
		double size = getSize(new File(filePath));
		for (int i = 1; i < sizeType; i++) {
			size /= 1024;
		}
		return Math.round(size * 100) / 100.0;
	}

	private static long getSize(File file) {
		File[] children = file.listFiles();
		if (children == null) {
			return file.length();
		}
		long size = 0;
		for (File child : children) {
			size += getSize(child);
		}
		return size;
	}
}
