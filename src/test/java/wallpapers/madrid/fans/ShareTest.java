/*
 * Checks, under Robolectric, that the share action on every gallery's photo screen starts a
 * chooser wrapping an ACTION_SEND of a JPEG whose stream URI points into the app's own content
 * provider. Reads through the ContentResolver are compared byte for byte with the packaged asset,
 * and the provider's OpenableColumns row is checked for display name and size. A second case opens
 * the asset with a typed read. A third confirms that a missing asset fails to open with the app's
 * own message, while its query still reports a display name without a size.
 */
package wallpapers.madrid.fans;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileNotFoundException;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    /**
     * Prefix every shared URI must start with; the asset path is appended unchanged, so a photo's
     * URI is this string followed by what Screens.assetPath returns.
     */
    private static final String PROVIDER = "content://wallpapers.madrid.fans.provider.FileAssetProvider/";
    private final Application app = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = app.getContentResolver();

    @Test
    public void eachWaySharesThePhotoThroughTheAppsProvider() throws Exception {
        // Three ways of reaching the share action are tried for every gallery, always on the photo
        // at index 3.
        for (String id : Screens.GALLERIES) {
            for (int way = 0; way < 3; way++) {
                Activity screen = Screens.ask(id, 3, way, 3, R.id.share);
                // The chooser is read from the screen's shadow as the next activity it started.
                Intent chooser = shadowOf(screen).getNextStartedActivity();
                assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
                // The chooser wraps the real request in EXTRA_INTENT, which must be a send of type
                // image/jpeg.
                Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
                assertEquals(Intent.ACTION_SEND, send.getAction());
                assertEquals("image/jpeg", send.getType());

                String path = Screens.assetPath(id, 3);
                Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
                // The whole URI is compared as a string, so any change to the authority or to how
                // asset paths are written into it breaks this assertion.
                assertEquals(PROVIDER + path, stream.toString());
                byte[] photo = Screens.asset(path);
                // Reading through the resolver goes through the provider's open path, and the
                // bytes must equal the raw asset, so the provider may not re-encode the image.
                assertArrayEquals(photo, Screens.read(resolver.openInputStream(stream)));
                try (Cursor cursor = resolver.query(stream, null, null, null, null)) {
                    assertTrue(cursor.moveToFirst());
                    // The display name must be entry 3 of the gallery's photo_files array, the
                    // same index as the photo asked for, and the size must equal the asset's byte
                    // length.
                    assertEquals(Screens.array(id, "photo_files")[3], cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
                    assertEquals(photo.length, cursor.getLong(cursor.getColumnIndex(OpenableColumns.SIZE)));
                }
            }
        }
    }

    @Test
    public void theProviderServesTypedReadsAsJpeg() throws Exception {
        Uri uri = Uri.parse(PROVIDER + Screens.assetPath("170445", 0));
        assertEquals("image/jpeg", resolver.getType(uri));
        try (AssetFileDescriptor fd = resolver.openTypedAssetFileDescriptor(uri, "image/*", null)) {
            assertArrayEquals(Screens.asset(Screens.assetPath("170445", 0)), Screens.read(fd.createInputStream()));
        }
    }

    @Test
    public void aMissingAssetIsNotFoundWithTheAppsMessageAndHasNoSize() throws Exception {
        // A file name that the gallery folder does not hold; both opens must throw
        // FileNotFoundException carrying unable_to_open_file formatted with this URI.
        Uri uri = Uri.parse(PROVIDER + "Gallery170132/missing.jpg");
        String message = app.getString(R.string.unable_to_open_file, uri);
        try {
            resolver.openInputStream(uri);
            fail();
        } catch (FileNotFoundException e) {
            assertEquals(message, e.getMessage());
        }
        try {
            resolver.openTypedAssetFileDescriptor(uri, "image/*", null);
            fail();
        } catch (FileNotFoundException e) {
            assertEquals(message, e.getMessage());
        }
        // The query still answers for a missing asset: the display name comes from the URI's last
        // segment and the SIZE column is left out, so getColumnIndex returns -1.
        try (Cursor cursor = resolver.query(uri, null, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals("missing.jpg", cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(-1, cursor.getColumnIndex(OpenableColumns.SIZE));
        }
    }
}
