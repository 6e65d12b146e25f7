/*
 * Shows a non-cancelable about dialog whose OK button closes the settings screen.
 */
package com.synovia.wallpaperdroid.liveearthfree;

import android.app.AlertDialog;
import android.preference.Preference;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

final class AboutClickListener implements Preference.OnPreferenceClickListener {

	final WallpaperDroidSettings settings;

	AboutClickListener(final WallpaperDroidSettings context) {
		this.settings = context;
	}

	public final boolean onPreferenceClick(final Preference preference) {
		AlertDialog.Builder builder = new AlertDialog.Builder(settings);
		builder.setMessage(R.string.message_about_info)
				.setTitle(R.string.label_about)
				.setCancelable(false)
				.setPositiveButton(R.string.label_ok, new DismissClickListener(this));

		AlertDialog alert = builder.create();
		alert.show();

		// The message view exists only after show(), so the link movement method is set afterwards
		// to make links in the text clickable.
		TextView messageView = (TextView)alert.findViewById(android.R.id.message);
		messageView.setMovementMethod(LinkMovementMethod.getInstance());

		return true;
	}
}
