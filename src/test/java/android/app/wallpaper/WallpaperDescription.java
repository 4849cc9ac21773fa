// Stand-in for an Android 16 class that is missing from the SDK 35 runtime: Robolectric's
// ShadowWallpaperManager names it in its methods, so WallpaperManager can't load without it.
package android.app.wallpaper;

/**
 * Declares nothing, since only the class name has to resolve for the shadow's method signatures.
 */
public final class WallpaperDescription {
}
