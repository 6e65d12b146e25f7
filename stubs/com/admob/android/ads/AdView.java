/*
 * Stand-in for the AdMob SDK's ad view: the ad service is not rebuilt here. It is a plain empty
 * view with only what the app and its layouts use: the constructor that layout inflation calls,
 * and requestFreshAd, which asks for no ad.
 */
package com.admob.android.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void requestFreshAd() {
	}
}
