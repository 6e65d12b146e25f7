/*
 * Manual download item in settings. Rescheduling the alarm makes it fire at once, so a click
 * starts a download now and then closes the settings screen.
 */
package com.synovia.wallpaperdroid.liveearthfree;

import android.preference.Preference;

final class ManualDownloadClickListener implements Preference.OnPreferenceClickListener {	

	private WallpaperDroidSettings settings;
	
	ManualDownloadClickListener(final WallpaperDroidSettings context) {
		this.settings = context;		
	}

	public final boolean onPreferenceClick(Preference preference) {
		WallpaperDroidService.getInstance().scheduleAlarm();
		settings.finish();
		return true;
	}
}
