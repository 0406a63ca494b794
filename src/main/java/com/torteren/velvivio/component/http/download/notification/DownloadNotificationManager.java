/*
 * Posts and removes download notifications through the system NotificationManager, on one
 * low-importance channel that the constructor creates. Posting again under the same id replaces
 * the existing entry, so one download's start, progress and end all update a single notification
 * until CancelNotification removes it.
 */
package com.torteren.velvivio.component.http.download.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

/**
 * One notification per download id. State 0 is the start and 1 the progress, both kept while the
 * download runs; 2 (finished) and any other state can be swiped away.
 */
public class DownloadNotificationManager {
	private static final String CHANNEL_ID = "download";

	private Context mContext;
	private NotificationManager mNotificationManager;

	public DownloadNotificationManager(Context context) {
		mContext = context;
		mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Notification channels exist only from API 26 on. Creating a channel with an id that
		// already exists does not add a second one.
		if (Build.VERSION.SDK_INT >= 26) {
			mNotificationManager.createNotificationChannel(
					new NotificationChannel(CHANNEL_ID, "下载", NotificationManager.IMPORTANCE_LOW));
		}
	}

	public void ShowNotification(int state, int icon, String tickerText, String title, String contentText, int id) {
		boolean running = state == 0 || state == 1;
		NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, CHANNEL_ID);
		builder.setSmallIcon(icon);
		builder.setTicker(tickerText);
		builder.setContentTitle(title);
		builder.setContentText(contentText);
		// While a download is running (state 0 or 1), its notification cannot be swiped away.
		// Finished and other states become dismissible and also disappear when tapped.
		builder.setOngoing(running);
		builder.setAutoCancel(!running);
		// Progress updates re-post under the same id, so only the first posting alerts the user.
		builder.setOnlyAlertOnce(true);
		mNotificationManager.notify(id, builder.build());
	}

	public void CancelNotification(int id) {
		mNotificationManager.cancel(id);
	}
}
