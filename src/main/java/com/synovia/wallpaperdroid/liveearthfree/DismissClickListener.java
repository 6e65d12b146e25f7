/*
 * OK button of the about dialog; it closes the settings screen through the owning
 * AboutClickListener.
 */
package com.synovia.wallpaperdroid.liveearthfree;

import android.content.DialogInterface;

final class DismissClickListener implements DialogInterface.OnClickListener {

	DismissClickListener(AboutClickListener owner) {
		this.owner = owner;
	}

	public final void onClick(DialogInterface dialog, int id) {
		owner.settings.finish();
	}

	private AboutClickListener owner;
}
