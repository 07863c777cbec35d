/*
 * Robolectric tests of the photo screens that a grid tap opens. The pager must start on the tapped
 * index and show that page's title, caption and decoded photo, and a move to the next page must
 * show that page's photo as well. The captions menu item must change every live page, and its
 * state must survive a recreation of the activity.
 */
package wallpapers.madrid.fans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PagerTest {

    @Test
    public void eachPagerShowsTheTappedPhotoAndSwipesToTheNext() throws Exception {
        Screens.freshGlide();
        for (String id : Screens.GALLERIES) {
            Activity screen = Screens.photo(id, 1);
            PhotoViewPager pager = (PhotoViewPager) screen.findViewById(R.id.pager);
            // The screen was opened from thumbnail 1, so the pager must start on that page and not
            // on page 0.
            assertEquals(1, pager.getCurrentItem());
            assertShows(pager, id, 1);

            pager.setCurrentItem(2, true);
            // Running the looper lets the pager settle on page 2 before the page is checked.
            Screens.idle();
            assertShows(pager, id, 2);
        }
    }

    @Test
    public void captionsToggleOnAllLivePagesAndSurviveRecreation() {
        for (String id : Screens.GALLERIES) {
            Intent open = Screens.tap(id, 1);
            // Built through a controller rather than Screens.start, because the test needs
            // controller.recreate later.
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(activityClass(open), open).setup();
            Screens.idle();

            // clickMenuItem returns true only when the item was handled. Captions start visible,
            // as assertShows checks, so this first click hides them.
            assertTrue(shadowOf(controller.get()).clickMenuItem(R.id.captions));
            assertCaptions(controller.get(), View.GONE);
            shadowOf(controller.get()).clickMenuItem(R.id.captions);
            assertCaptions(controller.get(), View.VISIBLE);
            // The third click hides them again, and that hidden state is what must survive the
            // recreation.
            shadowOf(controller.get()).clickMenuItem(R.id.captions);

            controller.recreate();
            Screens.idle();
            // The pages are rebuilt from their saved arguments, so GONE here shows that
            // setCaptionsVisible stored the state there.
            assertCaptions(controller.get(), View.GONE);
        }
    }

    private static void assertShows(PhotoViewPager pager, String id, int i) throws Exception {
        PagerAdapter adapter = pager.getAdapter();
        // Asks the adapter for the fragment at position i and takes its view as the page.
        View page = ((Fragment) adapter.instantiateItem(pager, i)).getView();
        assertEquals(Screens.array(id, "photo_titles")[i], ((TextView) page.findViewById(R.id.photo_title)).getText().toString());
        assertEquals(Screens.array(id, "photo_captions")[i], ((TextView) page.findViewById(R.id.photo_caption)).getText().toString());
        assertEquals(View.VISIBLE, page.findViewById(R.id.photo_captions).getVisibility());

        final ImageView photo = (ImageView) page.findViewById(R.id.photo);
        // The photo may still be decoding, so the test waits for the drawable.
        Screens.idleUntil(() -> photo.getDrawable() != null);
        Bitmap shown = ((BitmapDrawable) photo.getDrawable()).getBitmap();
        byte[] jpeg = Screens.asset(Screens.assetPath(id, i));
        Bitmap expected = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        assertEquals(expected.getWidth(), shown.getWidth());
        // Width and one pixel are compared with the asset of index i decoded directly.
        assertEquals(expected.getPixel(5, 5), shown.getPixel(5, 5));
    }

    private static void assertCaptions(Activity screen, int visibility) {
        int pages = 0;
        for (Fragment page : ((FragmentActivity) screen).getSupportFragmentManager().getFragments()) {
            assertEquals(visibility, page.getView().findViewById(R.id.photo_captions).getVisibility());
            pages++;
        }
        // The pager keeps the current page and its neighbours live: pages 0, 1 and 2 around index
        // 1. So at least three pages must be seen, which also stops the loop from passing with no
        // pages.
        assertTrue(pages >= 3);
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            // A class name that cannot be loaded becomes a test failure.
            throw new AssertionError(e);
        }
    }
}
