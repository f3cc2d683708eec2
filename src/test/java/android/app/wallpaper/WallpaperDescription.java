/*
 * Stand-in for the API 36 class android.app.wallpaper.WallpaperDescription, for tests only.
 * Robolectric 4.18.1's ShadowWallpaperManager names it in method signatures, and android-all 35
 * lacks it, so without this class any use of WallpaperManager under Robolectric fails with
 * NoClassDefFoundError.
 */
package android.app.wallpaper;

public final class WallpaperDescription {
}
