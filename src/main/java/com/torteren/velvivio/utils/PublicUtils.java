package com.torteren.velvivio.utils;

import android.content.Context;

import com.baidu.mobstat.StatService;
import com.umeng.analytics.MobclickAgent;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PublicUtils {

	/**
	 * Reports a click event to both analytics services, as BaseActivity reports page views.
	 */
	public static void onEvent(Context context, String eventId) {
		StatService.onEvent(context, eventId, "pass");
		MobclickAgent.onEvent(context, eventId);
	}

	/**
	 * Parses "yyyy-MM-dd HH:mm:ss"; returns null when the String does not match.
	 */
	public static Date strToDateLong(String strDate) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(strDate, new ParsePosition(0));
	}

	/**
	 * Whole days from date until now.
	 */
	public static int getHowDate(Date date) {
		return (int) ((System.currentTimeMillis() - date.getTime()) / (24 * 3600 * 1000L));
	}
}
