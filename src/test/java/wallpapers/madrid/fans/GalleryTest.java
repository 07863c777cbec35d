/*
 * Robolectric tests of the gallery grids, run for each of the three galleries in Screens. Each
 * grid thumbnail must match its asset decoded directly, and a tap must start that gallery's
 * _Content screen with the tapped index. The column count and cell width must follow from the
 * display size. ImageLoadTask must hand a photo only to a view whose tag still names its path.
 */
package wallpapers.madrid.fans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

    @Test
    public void eachGridShowsItsPhotosAndOpensTheTappedOne() throws Exception {
        // Glide is reset first, because a load left running by an earlier test would otherwise
        // never report back (see Screens.freshGlide).
        Screens.freshGlide();
        for (String id : Screens.GALLERIES) {
            Activity grid = Screens.gallery(id);
            RecyclerView recycler = (RecyclerView) grid.findViewById(R.id.recycler);
            String[] thumbnails = Screens.array(id, "photo_index_files");
            // The adapter has one item for each entry of the gallery's photo_index_files array.
            assertEquals(thumbnails.length, recycler.getAdapter().getItemCount());

            for (int i = 0; i < thumbnails.length; i++) {
                final ImageView thumbnail = (ImageView) Screens.cell(grid, i).findViewById(R.id.thumbnail);
                // Thumbnails decode in the background, so the test runs the main looper and waits
                // until the drawable arrives, for at most 250 rounds of 20 ms.
                Screens.idleUntil(() -> thumbnail.getDrawable() != null);
                Bitmap shown = ((BitmapDrawable) thumbnail.getDrawable()).getBitmap();
                byte[] jpeg = Screens.asset("Gallery" + id + "/gallery_842869_526938_" + id + "/" + thumbnails[i]);
                Bitmap expected = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
                // Size and one sampled pixel are compared with BitmapFactory's decode of the same
                // asset, which checks that cell i shows file i.
                assertEquals(expected.getWidth(), shown.getWidth());
                assertEquals(expected.getHeight(), shown.getHeight());
                assertEquals(expected.getPixel(10, 10), shown.getPixel(10, 10));
                // GlideConfiguration asks for full colour; Glide's own default is RGB_565.
                assertEquals(Bitmap.Config.ARGB_8888, shown.getConfig());
                // A null tag shows that the view got its photo, from the cache or through
                // ImageLoadTask, since both clear the tag.
                assertNull(thumbnail.getTag());

                Screens.cell(grid, i).performClick();
                Intent open = shadowOf(grid).getNextStartedActivity();
                assertEquals("wallpapers.madrid.fans.Gallery" + id + "_Content", open.getComponent().getClassName());
                // The index_position extra must equal the adapter position of the tapped cell.
                assertEquals(i, open.getIntExtra("index_position", -1));
            }
        }
    }

    /**
     * A 1000x1500 display: a third of the short side is 333, 1000 / 333 is just over 3, so 4
     * columns of 1000 / 4 = 250.
     */
    @Test
    @Config(qualifiers = "w1000dp-h1500dp-mdpi")
    public void columnsAndCellSizeComeFromTheDisplay() {
        for (String id : Screens.GALLERIES) {
            Activity grid = Screens.gallery(id);
            RecyclerView recycler = (RecyclerView) grid.findViewById(R.id.recycler);
            assertEquals(4, ((GridLayoutManager) recycler.getLayoutManager()).getSpanCount());
            assertEquals(250, Screens.cell(grid, 0).findViewById(R.id.thumbnail).getLayoutParams().width);
        }
    }

    @Test
    public void aLoadedImageGoesOnlyToAViewStillWaitingForIt() {
        ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        BitmapDrawable photo = new BitmapDrawable(RuntimeEnvironment.getApplication().getResources(), Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));

        // The view now waits for b.jpg, so a late result for a.jpg must be dropped and the tag
        // left as it is.
        view.setTag("b.jpg");
        new ImageLoadTask(view, "a.jpg").onImageLoaded(photo);
        assertNull(view.getDrawable());
        assertEquals("b.jpg", view.getTag());

        // The path matches, so the drawable is set and the tag is cleared, and no later result is
        // taken for this view.
        new ImageLoadTask(view, "b.jpg").onImageLoaded(photo);
        assertSame(photo, view.getDrawable());
        assertNull(view.getTag());
    }
}
