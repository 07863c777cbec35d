/*
 * Starts the app's launcher under Robolectric and checks navigation between its screens. The
 * launcher must list one row per entry of Screens.GALLERIES, in that order, and each row must open
 * the matching Gallery activity with the same title. The Up item on a gallery or photo screen must
 * return to MainActivity and finish that screen. Each screen must fill its ad slot on start, and
 * again after the delayed load. The first test also prints the launcher's title and rows to
 * standard output.
 */
package wallpapers.madrid.fans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Also the app's start command (README): starts the manifest's launcher and prints its screen.
     */
    @Test
    public void launcherListsTheGalleriesAndOpensEach() {
        android.content.Context app = RuntimeEnvironment.getApplication();
        // The launch intent comes from the package manager, so the manifest's launcher declaration
        // decides which activity starts here.
        Activity launcher = Screens.start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        // The list is taken as the first child of the content frame, so the launcher's layout must
        // keep its ListView there.
        ListView list = (ListView) ((ViewGroup) launcher.findViewById(android.R.id.content)).getChildAt(0);
        System.out.println("== " + launcher.getTitle() + " ==");
        for (int i = 0; i < list.getChildCount(); i++) {
            System.out.println("  " + ((TextView) list.getChildAt(i)).getText());
        }

        assertEquals(Screens.GALLERIES.length, list.getChildCount());
        for (int i = 0; i < Screens.GALLERIES.length; i++) {
            String id = Screens.GALLERIES[i];
            // The expected title is the string resource named Gallery<id>_activity_title, looked
            // up by name; it must match both the row text and the opened activity's title.
            String title = app.getString(app.getResources().getIdentifier("Gallery" + id + "_activity_title", "string", app.getPackageName()));
            assertEquals(title, ((TextView) list.getChildAt(i)).getText().toString());

            // The click is recorded as a started intent on the launcher's shadow, and
            // Screens.start then brings that intent up as a running activity.
            shadowOf(list).performItemClick(i);
            Activity gallery = Screens.start(shadowOf(launcher).getNextStartedActivity());
            assertEquals("wallpapers.madrid.fans.Gallery" + id, gallery.getClass().getName());
            assertEquals(title, gallery.getTitle().toString());
        }
    }

    @Test
    public void upLeadsFromEachScreenToTheLauncher() {
        for (String id : Screens.GALLERIES) {
            for (Activity screen : new Activity[] {Screens.gallery(id), Screens.photo(id, 1)}) {
                // Up is the android.R.id.home menu item; the click must be handled, start
                // MainActivity and leave the screen finishing.
                assertTrue(shadowOf(screen).clickMenuItem(android.R.id.home));
                Intent up = shadowOf(screen).getNextStartedActivity();
                assertEquals(MainActivity.class.getName(), up.getComponent().getClassName());
                assertTrue(screen.isFinishing());
            }
        }
    }

    @Test
    public void everyScreenLoadsItsAdAndAgainWhenTheDelayedLoadFires() {
        for (String id : Screens.GALLERIES) {
            for (int photoScreen = 0; photoScreen < 2; photoScreen++) {
                Activity screen = photoScreen == 0 ? Screens.gallery(id) : Screens.photo(id, 0);
                // Exactly one view must sit in the ad layout after start. It is then emptied and
                // the main looper is advanced by DELAYED_AD_LOAD_MILLIS, so a view coming back
                // shows the delayed load ran.
                LinearLayout ad = (LinearLayout) screen.findViewById(R.id.contentAdLayout);
                assertEquals(1, ad.getChildCount());
                ad.removeAllViews();
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AndromoActivity.DELAYED_AD_LOAD_MILLIS));
                assertEquals(1, ad.getChildCount());
            }
        }
    }
}
