package wallpapers.madrid.fans;

import android.content.Context;

/**
 * Reads the app's configuration from its package.
 */
public final class ConfigLoader {
    private ConfigLoader() {
    }

    /**
     * @return the resource id of the theme the application is declared with.
     */
    public static int getThemeId(Context context) {
        return context.getApplicationInfo().theme;
    }
}
