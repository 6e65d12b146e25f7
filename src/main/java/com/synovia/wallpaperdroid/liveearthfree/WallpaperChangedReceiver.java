/*
 * Receiver the engine registers for the wallpaper-changed broadcast. Each broadcast starts a new
 * download and redraws the current image at once, then requests garbage collection.
 */
package com.synovia.wallpaperdroid.liveearthfree;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class WallpaperChangedReceiver extends BroadcastReceiver {

	private WallpaperDrawEngine engine;

	WallpaperChangedReceiver(WallpaperDrawEngine engine){
		this.engine = engine;
	}

	public final void onReceive(final Context context, final Intent intent){
		engine.downloadWallpaper();
		engine.redraw();	
		
		System.gc();
	}
}
