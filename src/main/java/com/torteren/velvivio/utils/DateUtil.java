package com.torteren.velvivio.utils;

import com.velvivio.utils.DateUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Timestamps are seconds held in Strings; format and format2 come from DateUtils.
 */
public class DateUtil extends DateUtils {

	/**
	 * Returns null when the String is not a number of seconds.
	 */
	public static Date formatLongToDate(String timestamp) {
		try {
			return new Date(Long.parseLong(timestamp) * 1000);
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/**
	 * The current time down to milliseconds, fit for a unique file name.
	 */
	public static String getCurrentTime() {
		return new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date());
	}
}
