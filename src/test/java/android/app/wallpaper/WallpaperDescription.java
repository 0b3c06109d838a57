// Host glue, not app code: Robolectric 4.18.1's ShadowWallpaperManager names this SDK 36 class in
// its method signatures, and SDK 35 lacks it, so WallpaperManager can't load without this empty one.
package android.app.wallpaper;

/**
 * Kept final and empty; it only has to be resolvable by name.
 */
public final class WallpaperDescription {
}
