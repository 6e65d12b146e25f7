/*
 * Downloads an image from a URL on a background thread, stores it as a JPEG in the app-private
 * file "lastImage", and then hands it to the service's engine as the wallpaper. onPreExecute
 * replaces any connection-problem notification (id 122132) with a downloading one (id 122133).
 * doInBackground fetches and stores the image, posting the problem notification on failure.
 * onPostExecute always removes the downloading notification and reads "lastImage" back; on failure
 * it falls back to the previously stored file, or else to the system wallpaper.
 */
package com.synovia.wallpaperdroid.liveearthfree;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * An async task to download images from the internet without blocking the
 * wallpaper. The task shows several messages to the user reporting status of the
 * task.
 */
public final class WallpaperDownloadTask extends AsyncTask<String, Object, Boolean> {

	/**
	 * Service to work on
	 */
	private WallpaperDroidService service;

	/**
	 * Initializes the task with the service
	 * 
	 * @param service
	 */
	public WallpaperDownloadTask(WallpaperDroidService service) {

		this.service = service;
	}

	/**
	 * Initializes the task and shows a message that data is being downloaded.
	 */
	@Override
	protected final void onPreExecute() {

		// Both ids are cleared first so that an old problem notice is not left showing beside the
		// new downloading notice.
		service.getNotificationManager().cancel(122132);
		service.getNotificationManager().cancel(122133);
		service.showNotification(122133, R.drawable.status_download,
		        service.getString(R.string.message_downloading_data_ticker), service.getString(R.string.message_downloading_data_title),
		        service.getString(R.string.message_downloading_data_text));
	}

	@Override
	protected final Boolean doInBackground(String... args) {

		return downloadImage(args);
	}

	/**
	 * Downloads the image and stores it as the last downloaded image. If the
	 * download is not successful, a connection problem notification is shown.
	 */
	private Boolean downloadImage(String... args) {

		HttpURLConnection urlConnection = null;
		// Starts false so that every exception path returns false, and onPostExecute then takes
		// the fallback branch.
		Boolean imageDownloadSuccess = false;
		try {
			// Throwing here sends the offline case through the same catch as real network errors,
			// so the user sees the same problem notification.
			if (!service.isNetworkConnected()) {
				throw new IOException("No connection available.");
			}

			// Only the first argument is read; an empty args array throws inside the try and
			// counts as a failed download.
			URL url = new URL(args[0]);
			urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setRequestMethod("GET");
			urlConnection.setConnectTimeout(30000);
			urlConnection.setReadTimeout(30000);

			// Any status other than 200, including redirects, is treated as a failure.
			if (urlConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("Bad response code.");
			}

			// The image body is read through url.openStream(), a separate stream from the URL
			// rather than from urlConnection.
			InputStream urlInputStream = url.openStream();
			Bitmap downloadedImage = BitmapFactory.decodeStream(urlInputStream);
			// decodeStream returns null when the bytes are not a decodable image.
			if (downloadedImage == null) {
				throw new IOException("Bad image.");
			}
			// Each successful download overwrites the single "lastImage" file with a quality-100
			// JPEG.
			FileOutputStream fileOutputStream = service.getApplicationContext().openFileOutput("lastImage", Context.MODE_PRIVATE);
			downloadedImage.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
			fileOutputStream.close();
			fileOutputStream.flush();
			urlInputStream.close();
			imageDownloadSuccess = true;
		} catch (Exception exception) {
			// Catches every Exception, runtime errors included; the finally block still
			// disconnects the connection.
			showDownloadProblemMessage();
		} finally {
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}
		return imageDownloadSuccess;
	}

	/**
	 * Shows a message to user that image download was not successful.
	 */
	private void showDownloadProblemMessage() {

		service.showNotification(122132, R.drawable.status,
		        service.getString(R.string.message_connection_problem_ticker), service.getString(R.string.message_connection_problem_title),
		        service.getString(R.string.message_connection_problem_text));
	}

	/**
	 * Sets the wallpaper and displays proper messages to the user
	 */
	@Override
	protected final void onPostExecute(Boolean downloadSuccess) {

		// An exception in either branch is swallowed here, so any wallpaper call after the failing
		// step is skipped.
		try {
			service.getNotificationManager().cancel(122133);

			Drawable wallpaperDrawable = null;
			if (downloadSuccess) {
				FileInputStream fileInputStream = service.getApplicationContext().openFileInput("lastImage");
				wallpaperDrawable = Drawable.createFromStream(fileInputStream, "lastImage");
				fileInputStream.close();
				service.getEngine().setWallpaper(wallpaperDrawable);
				// The problem notification is cleared only once the new wallpaper has been set.
				service.getNotificationManager().cancel(122132);

				Intent adIntent = new Intent(service, AdActivity.class);
				// FLAG_ACTIVITY_NEW_TASK is required because the activity is started from a
				// non-activity context.
				adIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				service.getApplicationContext().startActivity(adIntent);
			} else {
				// Falls back to the last stored image; if it cannot be read, the catch uses the
				// current system wallpaper drawable instead.
				try {
					FileInputStream fileInputStream = service.getApplicationContext().openFileInput("lastImage");
					wallpaperDrawable = Drawable.createFromStream(fileInputStream, "lastImage");
					fileInputStream.close();
					if (service.isShowNotifications()) {
						Toast toast = Toast.makeText(service.getApplicationContext(),
						        service.getString(R.string.message_last_downloaded_data), Toast.LENGTH_LONG);
						toast.show();
					}
				} catch (Exception e) {
					wallpaperDrawable = WallpaperManager.getInstance(service.getApplicationContext()).getDrawable();
					if (service.isShowNotifications()) {
						Toast toast = Toast.makeText(service.getApplicationContext(), service.getString(R.string.message_user_data),
						        Toast.LENGTH_LONG);
						toast.show();
					}
				}
				service.getEngine().setWallpaper(wallpaperDrawable);
			}
		} catch (Exception e) {
		}
	}

	@Override
	protected final void onCancelled() {

		// Cancellation clears both notifications, so a cancelled task leaves none behind.
		service.getNotificationManager().cancel(122132);
		service.getNotificationManager().cancel(122133);
	}

	/**
	 * No progress is ever published, so this stays empty.
	 */
	@Override
	protected final void onProgressUpdate(Object... values) {

	}
}
