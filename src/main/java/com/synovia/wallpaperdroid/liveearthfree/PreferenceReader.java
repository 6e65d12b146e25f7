/*
 * Static readers for the settings keys, each with a default: notifications on, a 30-minute
 * refresh, the rectangular type and a span of 10. Interval and span are stored as strings and
 * parsed, so a non-numeric value makes parseInt throw NumberFormatException.
 */
package com.synovia.wallpaperdroid.liveearthfree;

import android.content.SharedPreferences;

public final class PreferenceReader {

	public static boolean readShowNotifications(final SharedPreferences sharedPreferences){
		return sharedPreferences.getBoolean("preference_show_notifications", true);
	}

	public static int readRefreshInterval(final SharedPreferences sharedPreferences){
		String refreshInterval = sharedPreferences.getString("preference_refresh_interval",
				String.valueOf(30));
		return Integer.parseInt(refreshInterval);
	}

	public static String readType(final SharedPreferences sharedPreferences){
		return sharedPreferences.getString("preference_type", "rectangular");
	}

	public static int readPosterSpan(final SharedPreferences sharedPreferences){
		String span = sharedPreferences.getString("preference_span", 
				String.valueOf(10));
		return Integer.parseInt(span);
	}
}
