/*
 * Draw engine for the live wallpaper. On creation it registers a wallpaper-changed receiver and a
 * double-tap detector and starts the service's repeating alarm. downloadWallpaper builds a request
 * from the device wallpaper size and the service settings, then starts a new download task.
 * setWallpaper takes the result and redraws. redraw runs on visibility, offset and surface
 * changes, and drawLock stops the image from being swapped during a draw.
 */
package com.synovia.wallpaperdroid.liveearthfree;

import android.app.WallpaperManager;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.service.wallpaper.WallpaperService;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

public final class WallpaperDrawEngine extends WallpaperService.Engine {

	private WallpaperDroidService service;
	private Drawable wallpaper;
	/**
	 * Taken by redraw, downloadWallpaper and setWallpaper; it guards both the wallpaper field and
	 * the download-task swap.
	 */
	private final Object drawLock = new Object();
	private GestureDetector gestureDetector;
	private WallpaperChangedReceiver wallpaperReceiver;
	/**
	 * Latest launcher scroll offsets, each from 0 to 1. redraw uses them, and so does the
	 * double-tap listener when it maps a tap to wallpaper pixels.
	 */
	private float offsetX;
	private float offsetY;	

	public WallpaperDrawEngine(WallpaperDroidService service) {
		// Engine is an inner class of WallpaperService, so its super constructor needs the outer
		// service instance.
		service.super();
		this.service = service;
	}

	public final void onCreate(final SurfaceHolder surfaceHolder) {	
		super.onCreate(surfaceHolder);

		IntentFilter wallpaperChangedFilter =
			new IntentFilter("android.intent.action.WALLPAPER_CHANGED");
		wallpaperReceiver = new WallpaperChangedReceiver(this);
		service.registerReceiver(wallpaperReceiver, wallpaperChangedFilter);
		setTouchEventsEnabled(true);
		gestureDetector = new GestureDetector(new DoubleTapZoomListener());
		// The alarm fires immediately, so the first download starts as soon as the engine is
		// created.
		service.scheduleAlarm();
		surfaceHolder.setSizeFromLayout();
	}

	public final void onDestroy() {
		super.onDestroy();	
		service.unregisterReceiver(wallpaperReceiver);
	}

	public final void onVisibilityChanged(final boolean visible) {		
		redraw();
	}

	public final void onTouchEvent(final MotionEvent event) {
		super.onTouchEvent(event);
		gestureDetector.onTouchEvent(event);
	}	

	public final void onOffsetsChanged(final float xOffset, final float yOffset,
			final float xOffsetStep, final float yOffsetStep, final int xPixelOffset,
			final int yPixelOffset) {

		this.offsetX = xOffset;
		this.offsetY = yOffset;
		redraw();		
	}

	public final void onSurfaceChanged(final SurfaceHolder holder, final int format, final int width, final int height){
		super.onSurfaceChanged(holder, format, width, height);	
		redraw();
	}

	public final void onSurfaceCreated(SurfaceHolder holder) {
		super.onSurfaceCreated(holder);		
	}	

	@Override
	public final void onSurfaceDestroyed(SurfaceHolder holder) {
		super.onSurfaceDestroyed(holder);
	}

	/**
	 * If lockCanvas returns null because the surface is not ready, nothing is drawn and nothing is
	 * posted.
	 */
	public final void redraw(){
		SurfaceHolder holder = getSurfaceHolder();
		Canvas c = holder.lockCanvas();
		if (c != null) {
			Rect surfaceFrame = holder.getSurfaceFrame();
			synchronized (drawLock){				
				Drawable background = wallpaper;
				int surfaceWidth = surfaceFrame.width();
				int surfaceHeight = surfaceFrame.height();
				// With no image yet, both sizes are 0, so both differences are positive and
				// only the black fill is painted after the translate.
				int bgWidth = background != null ? background.getIntrinsicWidth() : 0;
				int bgHeight = background != null ? background.getIntrinsicHeight() : 0;
				int diffWidth = surfaceWidth - bgWidth;
				int diffHeight = surfaceHeight - bgHeight;

				// scroll by the offset when bigger than the surface, otherwise center
				int xOffset = diffWidth < 0 
					? (int) (diffWidth * offsetX + .5f) : diffWidth / 2;
				int yOffset = diffHeight < 0 
					? (int) (diffHeight * offsetY + .5f) : diffHeight / 2;
				
				c.translate(xOffset, yOffset);
				// When the image does not fit the surface exactly, the DIFFERENCE clip paints black
				// everywhere outside the translated image rectangle. Save and restore confine that
				// clip to this fill.
				if (diffWidth != 0 || diffHeight != 0) {
					c.save(Canvas.CLIP_SAVE_FLAG);
					c.clipRect(0, 0, bgWidth, bgHeight, Region.Op.DIFFERENCE);
					c.drawColor(Color.BLACK);
					c.restore();
				}
				if (background != null) {
					background.draw(c);
				}
			}
			holder.unlockCanvasAndPost(c);
		}
	}

	/**
	 * Absolute gap between the surface width and the image width, whichever is larger; the
	 * double-tap listener uses it to scale offsets into pixels.
	 */
	public final int getHorizontalOverflow(){
		SurfaceHolder sh = getSurfaceHolder();
		int surfWidth = sh.getSurfaceFrame().width();
		return Math.abs(surfWidth - (wallpaper != null ? wallpaper.getIntrinsicWidth() : 0));
	}
	
	public final int getVerticalOverflow(){
		SurfaceHolder sh = getSurfaceHolder();
		int surfHeight = sh.getSurfaceFrame().height();
		return Math.abs(surfHeight - (wallpaper != null ? wallpaper.getIntrinsicHeight() : 0));
	}

	/**
	 * The requested size is the device's desired minimum, replaced by the current system
	 * wallpaper's intrinsic size when there is one. Any exception is dropped and the current image
	 * stays.
	 */
	public final void downloadWallpaper() {	
		synchronized (drawLock) {

			WallpaperManager wallpaperManager;
			try {
				wallpaperManager = WallpaperManager.getInstance(service.getApplicationContext());
				int width = wallpaperManager.getDesiredMinimumWidth();
				int height = wallpaperManager.getDesiredMinimumHeight();

				if(wallpaperManager.getDrawable() != null){
					width = wallpaperManager.getDrawable().getIntrinsicWidth();
					height = wallpaperManager.getDrawable().getIntrinsicHeight();	
				}

				// zoomEnabled is formatted with %s, so it is sent as true or false.
				String url = String.format("http://wallpaper-server.example/resources/wallpaperdroid-live-earth4/customWallpaper.php5?width=%d&height=%d&type=%s&span=%d&zoom=%s&zoomX=%d&zoomY=%d",
						width, height, service.type, service.posterSpan, service.zoomEnabled, service.zoomX, service.zoomY);

				if(service.downloadTask.getStatus().equals(AsyncTask.Status.RUNNING)){				
					service.downloadTask.cancel(true);
				}
				// A new task is created every time, because an AsyncTask can only be executed
				// once.
				service.downloadTask = new WallpaperDownloadTask(service);
				service.downloadTask.execute(url);


			} catch (Exception e) {				
			}
		}
	}

	/**
	 * A null drawable is ignored and the previous image stays. A non-null one must be a
	 * BitmapDrawable. redraw is called while drawLock is held, which works because Java monitors
	 * are reentrant.
	 */
	public final void setWallpaper(final Drawable wallpaper) {	
		synchronized (drawLock) {
			if (wallpaper == null) {
				return;
			}
			this.wallpaper = new CenteredBitmapDrawable(((BitmapDrawable) wallpaper).getBitmap());
			redraw();
		}
	}

	public final float getOffsetX() {
		return offsetX;
	}
	
	public final float getOffsetY() {
		return offsetY;
	}
}
