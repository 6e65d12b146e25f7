/*
 * The ad screen that follows each download.
 */
package com.synovia.wallpaperdroid.liveearthfree;

import static org.junit.Assert.assertTrue;

import com.admob.android.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdActivityTest {

	@Test
	public void touchClosesTheAdAndReachesTheWallpaper() {
		// The wallpaper must be running first, because the touch on the ad screen is judged by
		// what it does to this service's zoom.
		WallpaperDroidService service = WallpaperDroidServiceTest.startWallpaper();
		AdActivity ad = Robolectric.setupActivity(AdActivity.class);
		assertTrue(ad.findViewById(R.id.ad_view2) instanceof AdView);

		// A double tap on the ad screen both finishes that screen and turns zoom on in the running
		// service.
		WallpaperDrawEngineTest.doubleTap(ad::onTouchEvent, 100, 200);

		assertTrue(ad.isFinishing());
		assertTrue(service.isZoomEnabled());
	}
}
