/*
 * Formats and parses timestamps held as whole seconds since the epoch, multiplying by 1000 before
 * formatting and dividing by 1000 after parsing. String inputs go through Long.parseLong, which
 * throws on text that is not a number.
 */
package com.velvivio.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;

public class DateUtils {
	public static String format(long timestamp, String pattern){
		SimpleDateFormat sFormat = new SimpleDateFormat(pattern);
		return sFormat.format(timestamp * 1000);
	}	
	
	public static String format(String timestamp, String pattern){
		long time = Long.parseLong(timestamp);
		return format(time, pattern);
	}	

	public static String format(long timestamp){
		String pattern = "yyyy-MM-dd";
		SimpleDateFormat sFormat = new SimpleDateFormat(pattern);
		return sFormat.format(timestamp * 1000);
	}	
	
	public static String format(String time){
		long timestamp = Long.parseLong(time);
		String pattern = "yyyy-MM-dd";
		SimpleDateFormat sFormat = new SimpleDateFormat(pattern);
		return sFormat.format(timestamp * 1000);
	}
	
	
    public static String format2(long timestamp){ //如果是隔天，就格式化成12月12日
    	String pattern = "";
    	// Both values count whole days since the epoch in UTC. A gap of more than one day, such as
    	// a timestamp from three days ago, gives the "M月-d日" pattern, while today or yesterday
    	// gives "HH:mm".
    	long curr = System.currentTimeMillis() / (24 * 3600000);
    	long day = timestamp / (24 * 3600);
    	if (curr - day > 1) {
    		pattern = "M月-d日";
    	} else {
    		pattern = "HH:mm";
    	}
    	SimpleDateFormat sFormat = new SimpleDateFormat(pattern);
		return sFormat.format(timestamp * 1000);
	}

	public static long parse(String dateStr, String pattern) throws ParseException{
		SimpleDateFormat sFormat = new SimpleDateFormat(pattern);
		return sFormat.parse(dateStr).getTime() / 1000;
	}
}
