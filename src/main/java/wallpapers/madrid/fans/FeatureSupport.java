package wallpapers.madrid.fans;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

/**
 * The device's ways of setting a photo as wallpaper besides WallpaperManager.
 */
public final class FeatureSupport {
    private FeatureSupport() {
    }

    /**
     * @return true when some app takes a photo through ATTACH_DATA ("Set as").
     */
    public static boolean prefersChooser() {
        Intent attach = new Intent(Intent.ACTION_ATTACH_DATA).setType("image/*");
        return !packageManager().queryIntentActivities(attach, 0).isEmpty();
    }

    /**
     * @return true when the device has a wallpaper picker to fall back on.
     */
    public static boolean hasFallbackHandler() {
        return new Intent(Intent.ACTION_SET_WALLPAPER).resolveActivity(packageManager()) != null;
    }

    /**
     * Opens the device's wallpaper picker.
     */
    public static void handleFallback(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
    }

    private static PackageManager packageManager() {
        return AndromoApplication.getInstance().getPackageManager();
    }
}
