/*
 * Preference screen bound to the service's preference file, with an ad banner shown above the
 * preferences. On any preference change it copies the notification, interval, type and span values
 * into the running service. It then clears the notifications if they were turned off, reschedules
 * the alarm so a download starts at once, and closes the screen. The about and manual download
 * items get their own click listeners.
 */
package com.synovia.wallpaperdroid.liveearthfree;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.View;

import com.admob.android.ads.AdView;

public class WallpaperDroidSettings extends PreferenceActivity implements
	SharedPreferences.OnSharedPreferenceChangeListener {

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.custom_settings);
		AdView adView = (AdView)findViewById(R.id.ad_view1);
		adView.requestFreshAd();
		adView.setVisibility(View.VISIBLE);
		
		// The file name must be set before addPreferencesFromResource so that the XML preferences
		// are stored where the service reads them.
		getPreferenceManager().setSharedPreferencesName("com.synovia.walldroid.earth");
		addPreferencesFromResource(R.xml.settings);	
		getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);

		findPreference("preference_about_info").setOnPreferenceClickListener(
				new AboutClickListener(this));
		findPreference("preference_manual_download").setOnPreferenceClickListener(
				new ManualDownloadClickListener(this));
	}

	public void onResume(){
		super.onResume();
	}
	
	protected void onDestroy() {
		// Unregistering before super.onDestroy stops change callbacks from reaching a destroyed
		// activity.
		getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroy();
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {	
		WallpaperDroidService service = WallpaperDroidService.getInstance();
		if (service != null) {
			SharedPreferences preferences = getPreferenceManager().getSharedPreferences();
			service.setShowNotifications(PreferenceReader.readShowNotifications(preferences));
			service.setScheduleInterval(PreferenceReader.readRefreshInterval(preferences));
			service.setType(PreferenceReader.readType(preferences));
			service.setPosterSpan(PreferenceReader.readPosterSpan(preferences));

			if(!service.isShowNotifications()){	
				service.getNotificationManager().cancel(122132);
				service.getNotificationManager().cancel(122133);
			}

			service.scheduleAlarm();
		}

		this.finish();
	}
}
