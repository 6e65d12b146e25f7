/*
 * Painting the picture on the surface, and double-tap zoom. The test plays the
 * system's part of attaching the engine: drawing is allowed and the surface gets a size.
 */
package com.synovia.wallpaperdroid.liveearthfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.Surface;

import java.time.Duration;
import java.util.function.Consumer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import wallpaperserver.WallpaperServer;

@RunWith(RobolectricTestRunner.class)
public class WallpaperDrawEngineTest {

	/**
	 * Fields are initialised per test instance, so each test has its own started service and
	 * engine.
	 */
	private final WallpaperDroidService service = WallpaperDroidServiceTest.startWallpaper();
	private final WallpaperDrawEngine engine = service.getEngine();

	/** A double tap at x, y, as touch events, with the timing that GestureDetector asks for. */
	static void doubleTap(Consumer<MotionEvent> target, float x, float y) {
		// The second press starts 100 ms after the first, between GestureDetector's 40 ms
		// double-tap minimum and its 300 ms timeout.
		long t = SystemClock.uptimeMillis();
		target.accept(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		target.accept(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		target.accept(MotionEvent.obtain(t + 100, t + 100, MotionEvent.ACTION_DOWN, x, y, 0));
		target.accept(MotionEvent.obtain(t + 100, t + 150, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** Attaches a 480x800 surface, gives the engine a picture, and returns what was painted. */
	private ShadowCanvas paint(int width, int height) {
		// mDrawingAllowed is the framework engine's flag that lets its surface holder hand out a
		// canvas; the system sets it when it attaches the engine.
		ReflectionHelpers.setField(engine, "mDrawingAllowed", true);
		// Sizes the surface frame to 480x800, the screen that the drawing is laid out against.
		engine.getSurfaceHolder().getSurfaceFrame().set(0, 0, 480, 800);
		// Setting a picture draws it at once, onto the canvas that is read back below.
		engine.setWallpaper(new BitmapDrawable(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)));
		Surface surface = ReflectionHelpers.getField(engine.getSurfaceHolder(), "mSurface");
		// Robolectric's surface shadow keeps the canvas it hands out, and that canvas's shadow
		// records each draw call as text.
		Canvas canvas = ReflectionHelpers.getField(Shadow.extract(surface), "canvas");
		return Shadow.extract(canvas);
	}

	@Test
	public void smallerPictureIsCentredWithBlackAroundIt() {
		// A 200x100 picture on a 480x800 surface lands at ((480-200)/2, (800-100)/2) = (140, 350),
		// after the background is filled with -16777216, opaque black.
		assertEquals("draw color -16777216\nBitmap (200 x 100) at (140,350)", paint(200, 100).getDescription());
	}

	@Test
	public void largerPictureScrollsWithTheOffsetsWithBlackAroundIt() {
		ShadowCanvas canvas = paint(960, 700);
		// Drops the draw made by setWallpaper, so only the redraw that the offset change causes is
		// compared.
		canvas.resetCanvasHistory();

		engine.onOffsetsChanged(0.5f, 0f, 0.25f, 0f, 0, 0);

		// y is 50 = (800 - 700) / 2, which centres the shorter picture; x moves left as xOffset
		// 0.5 scrolls across the picture's 480 extra pixels.
		assertEquals("draw color -16777216\nBitmap (960 x 700) at (-239,50)", canvas.getDescription());
	}

	@Test
	public void doubleTapZoomsOnTheTappedPointAndAgainZoomsOut() throws Exception {
		// The painted picture and the offset give the engine the picture size and scroll position
		// that turn the tapped point into picture coordinates.
		paint(960, 700);
		engine.onOffsetsChanged(0.5f, 0f, 0.25f, 0f, 0, 0);
		// The zoom shows up only in the next download's request, so a server must be there to
		// answer the alarm.
		WallpaperServer server = WallpaperDownloadTaskTest.startServer();
		try {
			doubleTap(engine::onTouchEvent, 100, 200);
			WallpaperDownloadTaskTest.fireAlarm(service);
			// x: 100 + 0.5 * (960 - 480 - span 10); y: 200 + 0 * (800 - 700 - 10)
			assertTrue(lastRequest(server).endsWith("&zoom=true&zoomX=335&zoomY=200"));

			// A second double tap turns zoom off, and the request's zoom point goes back to zero.
			doubleTap(engine::onTouchEvent, 100, 200);
			WallpaperDownloadTaskTest.fireAlarm(service);
			assertTrue(lastRequest(server).endsWith("&zoom=false&zoomX=0&zoomY=0"));
		} finally {
			server.stop();
		}
	}

	private static String lastRequest(WallpaperServer server) {
		return server.requests.get(server.requests.size() - 1).toString();
	}

	@Test
	public void zoomIsRefusedForAnotherTypeAndWithNoNetwork() {
		// Moves the clock forward so that an alarm rescheduled for now would differ from the
		// trigger read next.
		ShadowSystemClock.advanceBy(Duration.ofMinutes(5));
		long trigger = WallpaperDroidServiceTest.alarm().triggerAtTime;

		// Zoom works only with the rectangular type; with spherical, the tap is refused with a
		// toast.
		service.setType("spherical");
		doubleTap(engine::onTouchEvent, 100, 200);
		assertEquals(service.getString(R.string.message_zoom_type), ShadowToast.getTextOfLatestToast());

		service.setType("rectangular");
		shadowOf((ConnectivityManager) service.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		doubleTap(engine::onTouchEvent, 100, 200);
		assertEquals(service.getString(R.string.message_using_zoom), ShadowToast.getTextOfLatestToast());

		// Neither refused tap turns zoom on or moves the alarm.
		assertFalse(service.isZoomEnabled());
		assertEquals(trigger, WallpaperDroidServiceTest.alarm().triggerAtTime);
	}
}
