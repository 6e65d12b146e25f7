/*
 * Receiver fired by the service's repeating alarm. If the service is running, it downloads a new
 * wallpaper and redraws through the current engine; otherwise it only starts the service, and this
 * firing does no download.
 */
package com.synovia.wallpaperdroid.liveearthfree;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ScheduleAlarm extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		WallpaperDroidService service = WallpaperDroidService.getInstance(); 
		WallpaperDrawEngine engine = null;
		if(service == null){	
			context.startService(new Intent(context, WallpaperDroidService.class));			
		}else		
			engine = service.getEngine();

		if(engine != null){
			engine.downloadWallpaper();
			engine.redraw();
		}
	}
}
