/*
 * Stand-in for the ad network's configuration: the names of the ad placements.
 */
package wallpapers.madrid.fans.ads;

public final class AdConfig {
    /**
     * The banner under a photo.
     */
    public static final String CONTENT = "content";

    private AdConfig() {
    }
}
