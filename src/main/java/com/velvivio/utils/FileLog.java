/*
 * Appends a timestamped line to a text file for the current day inside a Log folder under the
 * device's store path, creating the folder and the file when they are missing. Any failure is
 * printed and otherwise ignored.
 */
package com.velvivio.utils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;

public class FileLog {
	public static void writeLog(Context context, String message){
		try{
			String LogDir  = DeviceInfo.getStorePath(context)+"/Log";
			File appDir = new File(LogDir);
			if (!appDir.exists()) {
				// mkdir creates only the last folder level, so the store path itself must already
				// exist.
				appDir.mkdir();
			}
			String perfixDate = "yyyy-MM-dd";
			String perfixTime = "HH-mm-ss";
			SimpleDateFormat sFormat = new SimpleDateFormat(perfixDate);
			SimpleDateFormat sTimeFormat = new SimpleDateFormat(perfixTime);
			String fileName = sFormat.format(System.currentTimeMillis()) + ".txt";
			String timeStr = sTimeFormat.format(System.currentTimeMillis());
		    File file = new File(appDir, fileName);
		    if (!file.exists()) {
		      file.createNewFile();
			}
		    // Append mode keeps earlier lines; each entry is "HH-mm-ss:message" followed by CRLF,
		    // encoded with the platform default charset.
		    FileOutputStream fout = new FileOutputStream(file, true);
		    try {
		        byte[] bytes = (timeStr + ":" + message + "\r\n").getBytes();
		        fout.write(bytes);
		    } finally {
		        fout.close();
		    }
		}catch(Exception e){
			e.printStackTrace();
		}
	}
}
