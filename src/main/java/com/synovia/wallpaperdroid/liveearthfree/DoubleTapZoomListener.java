/*
 * Double-tap handler that toggles zoom. It maps the tap to wallpaper pixels using the engine's
 * scroll offset and overflow less the poster span. When online and the type is rectangular, it
 * either clears zoom or stores the tapped point, then reschedules the alarm so a new image
 * downloads at once. Otherwise it shows a toast with the reason.
 */
package com.synovia.wallpaperdroid.liveearthfree;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.Toast;

public final class DoubleTapZoomListener extends GestureDetector.SimpleOnGestureListener {

	private int tapX;
	private int tapY;

	public final boolean onDoubleTap(final MotionEvent event){
		WallpaperDroidService service = WallpaperDroidService.getInstance();
		WallpaperDrawEngine engine = service.getEngine();
		
		// Example: a tap at x 100, with offsetX 0.5, horizontal overflow 480 and span 10, gives
		// 100 + 0.5*470 = 335.
		tapX = Math.round(event.getX() + engine.getOffsetX() * 
				(engine.getHorizontalOverflow() - 
						service.getPosterSpan()));
		
		tapY = Math.round(event.getY() + engine.getOffsetY() * 
				(engine.getVerticalOverflow() - 
						service.getPosterSpan()));
		
		if(service.isNetworkConnected()){
			if(service.getType() != null && service.getType().equals("rectangular")){															

				if (service != null) {
					// The alarm is cancelled before the zoom fields change and is then
					// rescheduled, which triggers an immediate download with the new values.
					service.cancelAlarm();
					if(service.isZoomEnabled()){
						service.setZoomEnabled(false);
						service.setZoomX(0);
						service.setZoomY(0);
					}else{
						service.setZoomEnabled(true);
						service.setZoomX(tapX);
						service.setZoomY(tapY);
					}
					
					if(!service.isShowNotifications()){	
						service.getNotificationManager().cancel(122132);
						service.getNotificationManager().cancel(122133);
					}
					service.scheduleAlarm();
				}	
			}else{
				Toast.makeText(service.getApplicationContext(), 
						service.getString(R.string.message_zoom_type),
						Toast.LENGTH_LONG).show();
			}
		}else{
			Toast.makeText(service.getApplicationContext(), 
					service.getString(R.string.message_using_zoom),
					Toast.LENGTH_LONG).show();
		}
		return true;
	}
}
