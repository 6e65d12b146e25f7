/*
 * The settings screen, its about dialog and its manual download item.
 */
package com.synovia.wallpaperdroid.liveearthfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.widget.ListView;
import android.widget.TextView;

import com.admob.android.ads.AdView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class WallpaperDroidSettingsTest {

	/**
	 * The service is started before the settings screen opens, so the screen's changes reach a
	 * running alarm and notification manager.
	 */
	private final WallpaperDroidService service = WallpaperDroidServiceTest.startWallpaper();
	private final WallpaperDroidSettings settings = Robolectric.setupActivity(WallpaperDroidSettings.class);

	/** Taps a preference's row in the settings list, as the user does. */
	private void tap(String key) {
		// Searches every row for the key and clicks the match by position, with no view; a key
		// that is absent clicks nothing.
		ListView list = settings.getListView();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Each adapter item is cast to Preference, so a row of any other kind would throw
			// here.
			if (key.equals(((Preference) list.getAdapter().getItem(i)).getKey())) {
				list.performItemClick(null, i, i);
			}
		}
		// Lets dialogs and finish calls that the click posted run before the asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void changedIntervalReachesTheRunningAlarmAndClosesTheScreen() {
		assertTrue(settings.findViewById(R.id.ad_view1) instanceof AdView);
		ListPreference interval = (ListPreference) settings.findPreference("preference_refresh_interval");
		// 30 is the interval before any change.
		assertEquals("30", interval.getValue());

		// 180 minutes × 60 × 1000 = 10,800,000 ms, the interval that the running alarm must now
		// have.
		interval.setValue("180");

		assertEquals(180 * 60 * 1000, WallpaperDroidServiceTest.alarm().interval);
		assertTrue(settings.isFinishing());
	}

	@Test
	public void turningNotificationsOffClearsThem() {
		service.showNotification(122132, R.drawable.status, "ticker", "title", "text");

		((CheckBoxPreference) settings.findPreference("preference_show_notifications")).setChecked(false);

		assertEquals(0, shadowOf(service.getNotificationManager()).size());
		// Shown after the setting is turned off, this notification is not posted either, so the
		// setting also holds for later calls.
		service.showNotification(122133, R.drawable.status_download, "ticker", "title", "text");
		assertEquals(0, shadowOf(service.getNotificationManager()).size());
	}

	@Test
	public void aboutShowsTheLinkedInfoAndOkClosesTheSettings() {
		tap("preference_about_info");

		AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
		TextView message = about.findViewById(android.R.id.message);
		assertEquals(service.getText(R.string.message_about_info).toString(), message.getText().toString());
		// Exactly one URLSpan, together with the LinkMovementMethod checked next, makes the link
		// in the about text tappable.
		assertEquals(1, ((Spanned) message.getText()).getSpans(0, message.length(), URLSpan.class).length);
		assertTrue(message.getMovementMethod() instanceof LinkMovementMethod);
		// Pressing OK also finishes the settings screen.
		about.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(settings.isFinishing());
	}

	@Test
	public void manualDownloadSetsTheAlarmAtOnceAndClosesTheSettings() {
		// Five minutes pass, so the immediate trigger that the manual download sets is later than
		// the one set at start.
		ShadowSystemClock.advanceBy(Duration.ofMinutes(5));
		long tapped = SystemClock.elapsedRealtime();

		tap("preference_manual_download");

		assertTrue(WallpaperDroidServiceTest.alarm().triggerAtTime >= tapped);
		assertTrue(settings.isFinishing());
	}
}
