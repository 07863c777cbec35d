/*
 * Stand-in for the ad network's loader: no ad service is reached. It fills the given layout with a
 * plain placeholder banner, so the screens' ad slot shows where an ad would be.
 */
package wallpapers.madrid.fans;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class AdLoader {
    private AdLoader() {
    }

    public static void loadAd(Activity activity, LinearLayout layout) {
        loadAd(activity, layout, null);
    }

    /**
     * @param placement the ad configuration, one of {@link wallpapers.madrid.fans.ads.AdConfig}'s,
     *                  or null for the default banner.
     */
    public static void loadAd(Activity activity, LinearLayout layout, String placement) {
        TextView banner = new TextView(activity);
        banner.setText(placement == null ? "Ad" : "Ad (" + placement + ")");
        banner.setGravity(Gravity.CENTER);
        banner.setTextColor(Color.WHITE);
        banner.setBackgroundColor(Color.DKGRAY);
        int height = Math.round(50 * activity.getResources().getDisplayMetrics().density);
        layout.removeAllViews();
        layout.addView(banner, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
    }
}
