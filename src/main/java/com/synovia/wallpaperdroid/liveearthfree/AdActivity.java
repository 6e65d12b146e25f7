/*
 * Shows a full-screen ad layout and requests a fresh ad when created. Any touch closes the screen
 * and passes the same event on to the running wallpaper engine.
 */
package com.synovia.wallpaperdroid.liveearthfree;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;

import com.admob.android.ads.AdView;

public class AdActivity extends Activity{

	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ad_layout);
		((AdView) findViewById(R.id.ad_view2)).requestFreshAd();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {		
		finish();
		WallpaperDroidService service = WallpaperDroidService.getInstance(); 
		service.getEngine().onTouchEvent(event);
		return true;
	}
}
