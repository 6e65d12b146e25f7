/*
 * Cancel button of the network error dialog. It clears both notifications, cancels the dialog and
 * closes the error activity; the alarm is left alone, so the next download waits for the regular
 * interval.
 */
package com.synovia.wallpaperdroid.liveearthfree;

import android.app.NotificationManager;
import android.content.DialogInterface;

final class CancelClickListener implements DialogInterface.OnClickListener {

	private NetworkErrorActivity activity;

	CancelClickListener(NetworkErrorActivity activity) {
		this.activity = activity;
	}

	public final void onClick(DialogInterface dialog, int id) {
		NotificationManager notificationManager = 
			WallpaperDroidService.getInstance().getNotificationManager();	
		if(notificationManager != null){
			notificationManager.cancel(122132);
			notificationManager.cancel(122133);
		}
		dialog.cancel();
		activity.finish();
	}
}
