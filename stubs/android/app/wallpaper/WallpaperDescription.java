/*
 * Stand-in for an SDK 36 class that Robolectric's WallpaperManager shadow names: without it,
 * WallpaperManager.getInstance fails on SDK 35 with NoClassDefFoundError. Nothing calls it.
 */
package android.app.wallpaper;

public final class WallpaperDescription {
}
