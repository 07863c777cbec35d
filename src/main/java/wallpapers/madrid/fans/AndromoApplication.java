package wallpapers.madrid.fans;

import android.app.Application;

/**
 * The application. Keeps its own instance so that code without a context can read resources.
 */
public class AndromoApplication extends Application {
    private static AndromoApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static AndromoApplication getInstance() {
        return instance;
    }
}
