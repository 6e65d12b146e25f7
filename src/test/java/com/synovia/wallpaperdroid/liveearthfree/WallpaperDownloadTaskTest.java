/*
 * The alarm or a wallpaper change downloads a picture from the wallpaper server's
 * stand-in, reached through the JVM's proxy settings; a failed download notifies and falls back
 * to the last picture, which a body that is no picture leaves whole.
 */
package com.synovia.wallpaperdroid.liveearthfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Looper;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWallpaperManager;
import org.robolectric.util.ReflectionHelpers;

import wallpaperserver.WallpaperServer;

/**
 * Runs with Screen in place of Robolectric's WallpaperManager shadow, so each test chooses the
 * wallpaper size that the app asks the server for.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WallpaperDownloadTaskTest.Screen.class)
public class WallpaperDownloadTaskTest {

	/** The device's part: the wallpaper size that the system wants. */
	@Implements(WallpaperManager.class)
	public static class Screen extends ShadowWallpaperManager {
		/**
		 * Static so the shadow instance that Robolectric creates reads what the test set. setUp
		 * puts them back to 480x800 before each test, because one test sets width to 0.
		 */
		static int width;
		static int height;

		@Implementation
		protected int getDesiredMinimumWidth() {
			return width;
		}

		@Implementation
		protected int getDesiredMinimumHeight() {
			return height;
		}
	}

	private final Application app = RuntimeEnvironment.getApplication();
	private WallpaperServer server;

	/** Starts the wallpaper server's stand-in and points the JVM's proxy at it. */
	static WallpaperServer startServer() throws Exception {
		// Port 0 lets the system pick a free port, which getPort reads back.
		WallpaperServer server = new WallpaperServer(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		// With the JVM proxy set, the app's HTTP request goes to this local server and carries its
		// absolute URI, which is why the recorded request holds the full server address.
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
		return server;
	}

	@Before
	public void setUp() throws Exception {
		server = startServer();
		Screen.width = 480;
		Screen.height = 800;
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Fires the wallpaper's alarm as the system does and waits until its download is done. */
	static void fireAlarm(WallpaperDroidService service) throws Exception {
		// Sends the alarm's PendingIntent and idles the main looper so the broadcast is delivered
		// and the download task exists before finishDownload waits on it.
		WallpaperDroidServiceTest.alarm().operation.send();
		shadowOf(Looper.getMainLooper()).idle();
		finishDownload(service);
	}

	static void finishDownload(WallpaperDroidService service) throws Exception {
		// The download runs off the main thread. Each round idles the main looper so the task's
		// main-thread steps can run, then sleeps 10 ms; 1000 rounds allow about ten seconds before
		// the assert fails.
		for (int i = 0; i < 1000 && service.downloadTask.getStatus() != AsyncTask.Status.FINISHED; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertEquals(AsyncTask.Status.FINISHED, service.downloadTask.getStatus());
	}

	static Drawable wallpaperOf(WallpaperDroidService service) {
		// Reads the engine's private wallpaper field, the Drawable that a finished download leaves
		// there.
		return ReflectionHelpers.getField(service.getEngine(), "wallpaper");
	}

	@Test
	public void alarmDownloadsAPictureOfTheWantedSizeAndPaintsIt() throws Exception {
		WallpaperDroidService service = WallpaperDroidServiceTest.startWallpaper();

		fireAlarm(service);

		URI request = server.requests.get(0);
		// 480 and 800 come from Screen; type rectangular, span 10 and zoom off are what a fresh
		// start sends.
		assertEquals("http://wallpaper-server.example/resources/wallpaperdroid-live-earth4/customWallpaper.php5"
				+ "?width=480&height=800&type=rectangular&span=10&zoom=false&zoomX=0&zoomY=0", request.toString());
		assertEquals(480, wallpaperOf(service).getIntrinsicWidth());
		assertEquals(800, wallpaperOf(service).getIntrinsicHeight());
		assertNotNull(app.openFileInput("lastImage"));
		assertNull(shadowOf(service.getNotificationManager()).getNotification(122132));
		assertNull(shadowOf(service.getNotificationManager()).getNotification(122133));
		// A successful download is followed by the ad screen.
		assertEquals(AdActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void failedDownloadNotifiesAndFallsBackToTheLastPictureElseTheSystemWallpaper() throws Exception {
		WallpaperDroidService service = WallpaperDroidServiceTest.startWallpaper();
		// Width 0 makes the server answer with status 400, so this alarm's download fails, and no
		// lastImage file has been written in this test yet.
		Screen.width = 0;

		fireAlarm(service);

		Intent tap = shadowOf(shadowOf(service.getNotificationManager()).getNotification(122132).contentIntent).getSavedIntent();
		assertEquals(NetworkErrorActivity.class.getName(), tap.getComponent().getClassName());
		// With no saved picture to fall back on, the app reports this with the user-data message.
		assertEquals(service.getString(R.string.message_user_data), ShadowToast.getTextOfLatestToast());

		// A 300x200 JPEG saved as lastImage gives the next failed download a picture to fall back
		// on, and its width tells it apart from a 480-wide download.
		Bitmap last = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
		OutputStream file = app.openFileOutput("lastImage", Context.MODE_PRIVATE);
		last.compress(Bitmap.CompressFormat.JPEG, 100, file);
		file.close();
		fireAlarm(service);

		assertEquals(service.getString(R.string.message_last_downloaded_data), ShadowToast.getTextOfLatestToast());
		assertEquals(300, wallpaperOf(service).getIntrinsicWidth());
		assertNotNull(shadowOf(service.getNotificationManager()).getNotification(122132));

		// By default Robolectric decodes any bytes as a bitmap. With invalid data refused, a body
		// that is no image decodes to nothing.
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		HttpServer notAPicture = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		notAPicture.createContext("/", exchange -> {
			// Answers every path with status 200 and a two-byte body and ignores the query, so the
			// width of 0 no longer causes an error status.
			exchange.sendResponseHeaders(200, 2);
			exchange.getResponseBody().write("no".getBytes());
			exchange.close();
		});
		notAPicture.start();
		System.setProperty("http.proxyPort", String.valueOf(notAPicture.getAddress().getPort()));
		try {
			fireAlarm(service);
		} finally {
			notAPicture.stop(0);
		}
		// lastImage still decodes as the 300-wide picture, so the bad body did not overwrite it.
		assertEquals(300, BitmapFactory.decodeStream(app.openFileInput("lastImage")).getWidth());
	}

	@Test
	public void withNoNetworkNoRequestIsMadeAndTheProblemIsNotified() throws Exception {
		WallpaperDroidService service = WallpaperDroidServiceTest.startWallpaper();
		// A null active network makes the app see no connection.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

		fireAlarm(service);

		// No request reached the server, yet the failure notification is shown.
		assertTrue(server.requests.isEmpty());
		assertNotNull(shadowOf(service.getNotificationManager()).getNotification(122132));
	}

	@Test
	public void wallpaperChangeStartsADownload() throws Exception {
		WallpaperDroidService service = WallpaperDroidServiceTest.startWallpaper();

		// The system's wallpaper-changed broadcast, which reaches the receiver that the service
		// registers at start.
		app.sendBroadcast(new Intent("android.intent.action.WALLPAPER_CHANGED"));
		shadowOf(Looper.getMainLooper()).idle();
		finishDownload(service);

		// Two requests reach the server for this one broadcast, and the painted picture has the
		// full 480 width.
		assertEquals(2, server.requests.size());
		assertEquals(480, wallpaperOf(service).getIntrinsicWidth());
	}
}
