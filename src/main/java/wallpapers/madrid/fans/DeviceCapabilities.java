package wallpapers.madrid.fans;

import android.app.WallpaperManager;
import android.os.Build;

/**
 * What the device allows this app to do.
 */
public final class DeviceCapabilities {
    private DeviceCapabilities() {
    }

    /**
     * @return true when the device has no wallpaper, or does not let this user set it.
     */
    public static boolean isWallpaperUnsupported() {
        WallpaperManager manager = WallpaperManager.getInstance(AndromoApplication.getInstance());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && !manager.isSetWallpaperAllowed()) {
            return true;
        }
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !manager.isWallpaperSupported();
    }
}
