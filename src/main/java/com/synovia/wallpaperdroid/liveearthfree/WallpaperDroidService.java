/*
 * Live wallpaper service that holds the shared settings, the notification and alarm managers, and
 * the single draw engine. onCreate loads the preferences into fields and builds the first download
 * task and the broadcast intent for ScheduleAlarm. Other classes reach the service through the
 * static getInstance and change its settings through setters. scheduleAlarm replaces any pending
 * alarm with a repeating one that fires at once. cancelAll, called on destroy and finalize, stops
 * the alarm, any running download and both notifications.
 */
package com.synovia.wallpaperdroid.liveearthfree;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.service.wallpaper.WallpaperService;

public class WallpaperDroidService extends WallpaperService {	

	/**
	 * Assigned in onCreate and read by the receivers, listeners and activities that hold no
	 * reference to the service. It is null until the service is first created.
	 */
	private static WallpaperDroidService instance;

	private WallpaperDrawEngine engine;

	/**
	 * Replaced by the engine on every download; it has package access so WallpaperDrawEngine can
	 * cancel and swap it.
	 */
	WallpaperDownloadTask downloadTask;
	private NotificationManager notificationManager;
	private AlarmManager alarmManager;
	private PendingIntent alarmIntent;
	private boolean showNotifications;
	/**
	 * Refresh period in minutes; scheduleAlarm converts it to milliseconds.
	 */
	private int scheduleInterval;	
	/**
	 * Package-visible download parameters that the engine reads directly when it builds the
	 * request. zoomX and zoomY hold a tapped point in wallpaper pixels and are set to 0 when zoom
	 * is turned off.
	 */
	String type;
	int posterSpan;
	int zoomX;
	int zoomY;
	boolean zoomEnabled;

	public void onCreate() {
		super.onCreate();
		instance = this;
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);

		// Same preferences file name that the settings screen binds to, so both sides read and
		// write the same keys.
		SharedPreferences preferences = this.getSharedPreferences("com.synovia.walldroid.earth", Context.MODE_WORLD_READABLE);
		showNotifications = PreferenceReader.readShowNotifications(preferences);
		scheduleInterval = PreferenceReader.readRefreshInterval(preferences);
		type = PreferenceReader.readType(preferences);
		posterSpan = PreferenceReader.readPosterSpan(preferences);
		zoomEnabled = preferences.getBoolean("preference_zoom", false);
		// Zoom coordinates are stored as strings and parsed; a stored value that is not an integer
		// makes parseInt throw.
		String x = preferences.getString("preference_zoom_x", String.valueOf(0));
		zoomX = Integer.parseInt(x);
		String y = preferences.getString("preference_zoom_y", String.valueOf(0));
		zoomY = Integer.parseInt(y);
		downloadTask = new WallpaperDownloadTask(this);
		// This one PendingIntent is the object that scheduleAlarm sets and cancelAlarm cancels, so
		// a cancel always matches the alarm that was set.
		alarmIntent = PendingIntent.getBroadcast(this, 0, new Intent(this, ScheduleAlarm.class), PendingIntent.FLAG_CANCEL_CURRENT);
	}

	public static WallpaperDroidService getInstance(){
		return instance;
	}

	/**
	 * Cancelling first keeps a single alarm. The first trigger is the current elapsed time, so it
	 * fires immediately. Example: the default interval of 30 gives 30*60*1000 = 1,800,000 ms
	 * between downloads.
	 */
	public final void scheduleAlarm() {	
		cancelAlarm();	
		alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime(), scheduleInterval * 60 * 1000, alarmIntent);
	}

	/**
	 * Does nothing while notifications are turned off. The network error id opens
	 * NetworkErrorActivity; any other id gets an intent aimed at this service class.
	 */
	public final void showNotification(int id, int iconId, String message, String title, String text) {
		if (showNotifications) {
			Notification notification = new Notification(iconId, message, System.currentTimeMillis());

			Intent notificationIntent = null;
			// 122132 is the network error notification
			if(id == 122132)
				notificationIntent = new Intent(this, NetworkErrorActivity.class);	
			else			
				notificationIntent = new Intent(this, WallpaperDroidService.class);		


			PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0); 			
			notification.setLatestEventInfo(this, title, text, pendingIntent); 
			notificationManager.notify(id, notification);
		}
	}

	public final void cancelAlarm() {
		if (alarmManager != null)
			alarmManager.cancel(alarmIntent);
	}

	/**
	 * Each new engine replaces the stored one, so getEngine returns the most recently created
	 * engine.
	 */
	public Engine onCreateEngine() {
		engine = new WallpaperDrawEngine(this);
		return engine;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		cancelAll();


	}

	@Override
	protected void finalize() throws Throwable {
		try {
			cancelAll();
		} finally {
			super.finalize();
		}
	}

	/**
	 * Only a download task in the RUNNING state is cancelled; a pending or finished task is left
	 * as it is.
	 */
	private void cancelAll(){
		cancelAlarm();		
		if(downloadTask != null && downloadTask.getStatus().equals(AsyncTask.Status.RUNNING)){
			downloadTask.cancel(true);
		}
		notificationManager.cancel(122132);
		notificationManager.cancel(122133);
	}

	/**
	 * True only when an active network exists and it reports itself connected.
	 */
	public final boolean isNetworkConnected() {
		ConnectivityManager connectivityManager = 
			(ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

		return connectivityManager.getActiveNetworkInfo() != null
		&& connectivityManager.getActiveNetworkInfo().isConnected();
	}

	public final void setScheduleInterval(int scheduleInterval) {
		this.scheduleInterval = scheduleInterval;
	}

	public final boolean isShowNotifications() {
		return showNotifications;
	}

	public final void setShowNotifications(boolean showNotifications) {
		this.showNotifications = showNotifications;
	}

	public final NotificationManager getNotificationManager() {
		return notificationManager;
	}

	public final void setType(String type) {
		this.type = type;
	}

	public final String getType() {
		return type;
	}

	public final void setPosterSpan(int posterSpan) {
		this.posterSpan = posterSpan;
	}

	public final int getPosterSpan() {
		return posterSpan;
	}

	public final WallpaperDrawEngine getEngine() {
		return engine;
	}

	public final void setZoomX(int zoomX) {
		this.zoomX = zoomX;
	}

	public final void setZoomY(int zoomY) {
		this.zoomY = zoomY;
	}

	public final boolean isZoomEnabled() {
		return zoomEnabled;
	}

	public final void setZoomEnabled(boolean zoomOn) {
		this.zoomEnabled = zoomOn;
	}
}
