/*
 * Opened from the connection-problem notification. It shows the network error dialog, whose Retry
 * button starts a new download at once and whose Cancel button leaves the alarm as it was; both
 * close this screen.
 */
package com.synovia.wallpaperdroid.liveearthfree;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;

public class NetworkErrorActivity extends Activity {

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		new AlertDialog.Builder(this)
				.setMessage(R.string.message_network_error)
				.setPositiveButton(R.string.label_retry, new RetryClickListener(this))
				.setNegativeButton(R.string.label_cancel, new CancelClickListener(this))
				.show();
	}
}
