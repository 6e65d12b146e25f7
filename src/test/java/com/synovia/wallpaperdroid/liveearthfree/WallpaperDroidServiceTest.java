/*
 * The system starts the wallpaper, an alarm comes with no service, the system
 * stops the wallpaper.
 */
package com.synovia.wallpaperdroid.liveearthfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class WallpaperDroidServiceTest {

	/** Plays the system's part: creates the service, asks it for its engine and creates that. */
	static WallpaperDroidService startWallpaper() {
		WallpaperDroidService service = Robolectric.setupService(WallpaperDroidService.class);
		// The cast fails with ClassCastException if the service returns an engine of another type.
		WallpaperDrawEngine engine = (WallpaperDrawEngine) service.onCreateEngine();
		// Runs the engine's creation step, which the framework would call once the wallpaper is
		// attached.
		engine.onCreate(engine.getSurfaceHolder());
		return service;
	}

	static ScheduledAlarm alarm() {
		Application app = RuntimeEnvironment.getApplication();
		// Returns null when no alarm is set, which the stop test relies on.
		return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
	}

	@Test
	public void startReadsTheSettingsRegistersTheReceiverAndSetsTheAlarmAtOnce() {
		Application app = RuntimeEnvironment.getApplication();
		// The settings are written before start, into the preferences file that the service reads,
		// so the test can check them read back.
		app.getSharedPreferences("com.synovia.walldroid.earth", Context.MODE_PRIVATE).edit()
				.putString("preference_refresh_interval", "60").putString("preference_type", "spherical")
				.putString("preference_span", "20").putBoolean("preference_show_notifications", false).commit();

		WallpaperDroidService service = startWallpaper();

		assertEquals("spherical", service.getType());
		assertEquals(20, service.getPosterSpan());
		assertEquals(false, service.isShowNotifications());
		ScheduledAlarm alarm = alarm();
		// A trigger equal to the current elapsed time means the first download is due at once.
		assertEquals(SystemClock.elapsedRealtime(), alarm.triggerAtTime);
		// The interval preference is in minutes: 60 × 60 × 1000 = 3,600,000 ms.
		assertEquals(60 * 60 * 1000, alarm.interval);
		// Each firing goes to the ScheduleAlarm receiver, not straight to the service.
		assertEquals(ScheduleAlarm.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
		assertTrue(shadowOf(app).hasReceiverForIntent(new Intent("android.intent.action.WALLPAPER_CHANGED")));
	}

	@Test
	public void alarmWithNoServiceStartsTheService() {
		// Clears the static instance so that ScheduleAlarm finds no running service.
		ReflectionHelpers.setStaticField(WallpaperDroidService.class, "instance", null);
		Application app = RuntimeEnvironment.getApplication();

		new ScheduleAlarm().onReceive(app, new Intent(app, ScheduleAlarm.class));

		// Robolectric only records the start request and does not create the service, so instance
		// stays null afterwards.
		assertEquals(WallpaperDroidService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertNull(WallpaperDroidService.getInstance());
	}

	@Test
	public void stopCancelsTheAlarmAndClearsTheNotifications() {
		WallpaperDroidService service = startWallpaper();
		service.showNotification(122132, R.drawable.status, "ticker", "title", "text");
		// Both notification ids are shown so the test can see onDestroy clear each one.
		service.showNotification(122133, R.drawable.status_download, "ticker", "title", "text");

		service.onDestroy();

		assertNull(alarm());
		assertEquals(0, shadowOf(service.getNotificationManager()).size());
	}
}
