package android.app.wallpaper;

/**
 * Stands in for the SDK 36 class that Robolectric's WallpaperManager shadow refers to; SDK 35,
 * which the tests run on, has none.
 */
public final class WallpaperDescription {
}
