/*
 * The network error screen that the connection-problem notification opens.
 */
package com.synovia.wallpaperdroid.liveearthfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class NetworkErrorActivityTest {

	/**
	 * Set by open, so click can read the message string and the tests can reach the notification
	 * manager.
	 */
	private WallpaperDroidService service;

	/** Starts the wallpaper with both notifications showing and opens the error screen. */
	private NetworkErrorActivity open() {
		service = WallpaperDroidServiceTest.startWallpaper();
		service.showNotification(122132, R.drawable.status, "ticker", "title", "text");
		service.showNotification(122133, R.drawable.status_download, "ticker", "title", "text");
		// Five minutes pass after startWallpaper set the alarm to fire at once. A trigger time at
		// or after the moment the screen opens therefore proves that Retry moved the alarm and did
		// not leave the first one.
		ShadowSystemClock.advanceBy(Duration.ofMinutes(5));
		return Robolectric.setupActivity(NetworkErrorActivity.class);
	}

	/**
	 * Checks that the dialog shows the network error message before pressing the given button,
	 * then idles the main looper so anything the click posts to the main thread runs before the
	 * caller's asserts.
	 */
	private void click(int button) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(service.getString(R.string.message_network_error), shadowOf(dialog).getMessage().toString());
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void retryClearsTheNotificationsDownloadsAtOnceAndCloses() {
		NetworkErrorActivity activity = open();
		long opened = SystemClock.elapsedRealtime();

		click(DialogInterface.BUTTON_POSITIVE);

		assertEquals(0, shadowOf(service.getNotificationManager()).size());
		assertTrue(WallpaperDroidServiceTest.alarm().triggerAtTime >= opened);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void cancelClearsTheNotificationsLeavesTheAlarmAndCloses() {
		NetworkErrorActivity activity = open();
		// Read before the click, so the test can show that Cancel leaves the alarm's trigger time
		// untouched.
		long trigger = WallpaperDroidServiceTest.alarm().triggerAtTime;

		click(DialogInterface.BUTTON_NEGATIVE);

		assertEquals(0, shadowOf(service.getNotificationManager()).size());
		assertEquals(trigger, WallpaperDroidServiceTest.alarm().triggerAtTime);
		assertTrue(activity.isFinishing());
		// Cancel takes the dialog off the screen as well as finishing the activity.
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}
}
