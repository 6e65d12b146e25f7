/*
 * Retry button of the network error dialog. It clears both notifications, reschedules the alarm so
 * a download starts at once, and closes the error activity.
 */
package com.synovia.wallpaperdroid.liveearthfree;

import android.app.NotificationManager;
import android.content.DialogInterface;

final class RetryClickListener implements DialogInterface.OnClickListener {


	private NetworkErrorActivity activity;

	RetryClickListener(NetworkErrorActivity activity) {
		this.activity = activity;

	}

	public final void onClick(DialogInterface dialog, int id) {
		NotificationManager notificationManager = 
			WallpaperDroidService.getInstance().getNotificationManager();
		if(notificationManager != null){
			notificationManager.cancel(122132);
			notificationManager.cancel(122133);
		}

		WallpaperDroidService.getInstance().scheduleAlarm();
		
		activity.finish();
	}
}
