/*
 * Drawable that paints a bitmap at its natural size, centred within whatever bounds it is given,
 * with no scaling. Its intrinsic and minimum sizes are the bitmap's size. Alpha, colour filter,
 * dither and bitmap filtering are not supported and throw.
 */
package com.synovia.wallpaperdroid.liveearthfree;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public final class CenteredBitmapDrawable extends Drawable {
	
	private final Bitmap bitmap;
	private int drawX;
	private int drawY;
	private final int bitmapWidth;
	private final int bitmapHeight;
	
	public CenteredBitmapDrawable(final Bitmap bitmap) {
		this.bitmap = bitmap;
		
		bitmapWidth = bitmap.getWidth();
		bitmapHeight = bitmap.getHeight();
		
		// The bounds equal the bitmap's size, so drawX and drawY start at 0.
		setBounds(0, 0, bitmapWidth, bitmapHeight);
	}

	public final void draw(Canvas canvas) {
		canvas.drawBitmap(bitmap, drawX, drawY, null); 
	}

	public final int getOpacity() {
		return PixelFormat.OPAQUE;
	}
	
	/**
	 * Does not call super; it only recomputes the draw offsets. Example: bounds 0,0,480,800 with a
	 * 960x800 bitmap give drawX (480-960)/2 = -240 and drawY 0.
	 */
	public final void setBounds(int left, int top, int right, int bottom) {
		drawX = ((right - left - bitmapWidth) / 2) + left;
		drawY = ((bottom - top - bitmapHeight) / 2) + top;
	}
	
	public final void setBounds(Rect bounds) {
		super.setBounds(bounds);
	}
	
	public final void setAlpha(int alpha) {
		throw new UnsupportedOperationException("Not supported with this drawable");
	}

	public final void setColorFilter(ColorFilter cf) {
		throw new UnsupportedOperationException("Not supported with this drawable");
	}

	public final void setDither(boolean dither) {
		throw new UnsupportedOperationException("Not supported with this drawable");
	}

	public final void setFilterBitmap(boolean filter) {
		throw new UnsupportedOperationException("Not supported with this drawable");
	}

	public final int getIntrinsicWidth() {
		return this.bitmapWidth;
	}

	public final int getIntrinsicHeight() {
		return this.bitmapHeight;
	}

	public final int getMinimumWidth() {
		return this.bitmapWidth;
	}

	public final int getMinimumHeight() {
		return this.bitmapHeight;
	}
}
