/*
 * Exercises the set-as-wallpaper action on every gallery under Robolectric, with a MediaStore
 * provider installed before each test and, in single tests, shadows replacing WallpaperManager or
 * Resources. With storage permission, the photo is copied into a folder under the public Pictures
 * directory, inserted into the media store and offered through an ACTION_ATTACH_DATA chooser.
 * Without it, a permission request with code 2 must come first, or a rationale dialog ahead of
 * that request. When starting an activity that no app answers is made to fail, the wallpaper must
 * either be written directly and confirmed by toast on the next ACTION_WALLPAPER_CHANGED, or the
 * device's picker must start. Failed exports and writes show the failure toast, while an empty
 * photo entry or a device that forbids wallpapers offers nothing.
 */
package wallpapers.madrid.fans;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowResources;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWallpaperManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class WallpaperTest {
    /**
     * The one permission these tests grant or deny on the application's shadow.
     */
    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Reassigned in setUp, so the paths and cursors the provider records start empty for each
     * test.
     */
    private LegacyMediaStore mediaStore;

    @Before
    public void setUp() {
        // Registers LegacyMediaStore under the MediaStore authority, so the app's media store
        // inserts and queries land in this instance.
        mediaStore = Robolectric.setupContentProvider(LegacyMediaStore.class, MediaStore.AUTHORITY);
    }

    @Test
    public void eachWayExportsThePhotoAndOffersItToSetAs() throws Exception {
        shadowOf(app).grantPermissions(STORAGE);
        int exports = 0;
        for (String id : Screens.GALLERIES) {
            for (int way = 0; way < 3; way++) {
                Activity screen = setAsWallpaper(id, 2, way);

                // Every export stays on disk across the loops, so the expected name gains a
                // counter: wallpaper.jpg first, then wallpaper1.jpg, wallpaper2.jpg and so on.
                File file = exported(exports == 0 ? "wallpaper.jpg" : "wallpaper" + exports + ".jpg");
                exports++;
                assertArrayEquals(Screens.asset(Screens.assetPath(id, 2)), Files.readAllBytes(file.toPath()));
                // Each export adds exactly one path to the media store, in export order; after the
                // third export the list holds three paths, the last being wallpaper2.jpg's.
                assertEquals(exports, mediaStore.paths.size());
                assertEquals(file.getAbsolutePath(), mediaStore.paths.get(exports - 1));

                Intent chooser = shadowOf(screen).getNextStartedActivity();
                assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
                Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
                assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
                // The attach data is the external images URI with the row number appended; rows
                // are expected to be numbered from 1 in insert order, so the third export gives
                // /3.
                assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/" + exports, attach.getData().toString());
                // Every cursor the provider handed out must already be closed once the chooser has
                // started.
                assertTrue("a MediaStore cursor is left open", mediaStore.cursors.stream().allMatch(Cursor::isClosed));
            }
        }
        // The analytics log joins category, action and label with " / "; this checks that set-as
        // on gallery 170447's photo at index 2 was logged.
        assertTrue(ShadowLog.getLogsForTag("AnalyticsTracker").stream()
                .anyMatch(log -> log.msg.equals("Photo / Set picture as / " + Screens.assetPath("170447", 2))));
    }

    @Test
    public void withoutPermissionNothingIsExportedUntilItIsGranted() throws Exception {
        for (String id : Screens.GALLERIES) {
            for (int way = 0; way < 3; way++) {
                Activity screen = setAsWallpaper(id, 1, way);
                // Without the permission, the action must request it with request code 2 and no
                // other permission.
                ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
                assertEquals(2, request.requestCode);
                assertArrayEquals(new String[] {STORAGE}, request.requestedPermissions);

                // A denial must leave no file. After the grant, replaying the result performs the
                // export, and the delete both proves the file exists and frees the name
                // wallpaper.jpg for the next round.
                screen.onRequestPermissionsResult(2, request.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED});
                assertFalse(exported("wallpaper.jpg").exists());

                shadowOf(app).grantPermissions(STORAGE);
                screen.onRequestPermissionsResult(2, request.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
                assertTrue(exported("wallpaper.jpg").delete());
                // Revoked again so the next screen starts without the permission.
                shadowOf(app).denyPermissions(STORAGE);
            }
        }
    }

    @Test
    public void theRationaleDialogAsksAgainOnItsPositiveButton() {
        // With a rationale wanted, no request is made at first; the dialog shows instead, and its
        // positive button makes the request once the main looper idles.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, true);
        for (String id : Screens.GALLERIES) {
            for (int way = 0; way < 3; way++) {
                Activity screen = setAsWallpaper(id, 0, way);
                assertNull(shadowOf(screen).getLastRequestedPermission());

                AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
                assertTrue(dialog.isShowing());
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                Screens.idle();
                assertEquals(2, shadowOf(screen).getLastRequestedPermission().requestCode);
            }
        }
    }

    @Test
    public void anExportThatFailsIsReportedAndNothingIsOffered() throws Exception {
        shadowOf(app).grantPermissions(STORAGE);
        // A file stands where the export folder should be, so the copy cannot be written.
        File folder = exported("");
        // The parent is created first so createNewFile can put a plain file at the folder's path.
        folder.getParentFile().mkdirs();
        assertTrue(folder.createNewFile());
        for (String id : Screens.GALLERIES) {
            for (int way = 0; way < 3; way++) {
                Activity screen = setAsWallpaper(id, 0, way);
                // The failure toast must show, no chooser may start and nothing may reach the
                // media store; resetting the toast lets each round check only its own.
                assertEquals(app.getString(R.string.failed_to_set_wallpaper), ShadowToast.getTextOfLatestToast());
                assertNull(shadowOf(screen).getNextStartedActivity());
                assertTrue(mediaStore.paths.isEmpty());
                ShadowToast.reset();
            }
        }
    }

    @Test
    @Config(shadows = EmptyFirstPhoto.class)
    public void anEmptyPhotoEntryOffersNothingToSetOrShare() {
        // EmptyFirstPhoto turns entry 0 of every photo_files array into an empty string, so
        // neither set-as nor share on that photo may start anything or register a file.
        shadowOf(app).grantPermissions(STORAGE);
        for (String id : Screens.GALLERIES) {
            for (int way = 0; way < 3; way++) {
                Activity screen = setAsWallpaper(id, 0, way);
                assertNull(shadowOf(screen).getNextStartedActivity());
                assertTrue(mediaStore.paths.isEmpty());

                screen = Screens.ask(id, 0, way, 3, R.id.share);
                assertNull(shadowOf(screen).getNextStartedActivity());
            }
        }
    }

    @Test
    @Config(shadows = WatchedWallpaperManager.class)
    public void withNoAppForSetAsTheWallpaperIsSetDirectlyAndConfirmed() throws Exception {
        shadowOf(app).grantPermissions(STORAGE);
        // With checkActivities on, starting an activity that no app answers fails, which drives
        // the app to its fallback; only ways 0 and 1 are tried.
        shadowOf(app).checkActivities(true);
        for (String id : Screens.GALLERIES) {
            for (int way = 0; way < 2; way++) {
                // Photo index way + 1 is used, so the two ways set different photos.
                setAsWallpaper(id, way + 1, way);

                byte[] jpeg = Screens.asset(Screens.assetPath(id, way + 1));
                Bitmap wallpaper = shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM);
                // The pixel at (3, 3) of the stored bitmap must equal that of the decoded JPEG,
                // showing the photo's bytes reached setStream.
                assertEquals(BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length).getPixel(3, 3), wallpaper.getPixel(3, 3));
                // The stream handed to setStream must be closed once the write is done.
                assertClosed(WatchedWallpaperManager.data);

                // No toast may appear before the broadcast; the first ACTION_WALLPAPER_CHANGED
                // after the write must then show the success toast.
                assertNull(ShadowToast.getLatestToast());
                app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
                Screens.idle();
                assertEquals(app.getString(R.string.wallpaper_set_successfully), ShadowToast.getTextOfLatestToast());

                // A later change, made by someone else, is not confirmed.
                ShadowToast.reset();
                app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
                Screens.idle();
                assertNull(ShadowToast.getLatestToast());
            }
        }
    }

    @Test
    public void withNoAppForSetAsTheDevicesWallpaperPickerIsTheFallback() {
        shadowOf(app).grantPermissions(STORAGE);
        shadowOf(app).checkActivities(true);
        // An activity answering ACTION_SET_WALLPAPER makes the device's picker the fallback, so no
        // bitmap may be written directly.
        ResolveInfo picker = new ResolveInfo();
        picker.activityInfo = new ActivityInfo();
        picker.activityInfo.packageName = "wallpaper.picker";
        picker.activityInfo.name = "wallpaper.picker.Picker";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SET_WALLPAPER), picker);

        for (String id : Screens.GALLERIES) {
            for (int way = 0; way < 2; way++) {
                Activity screen = setAsWallpaper(id, 0, way);
                assertEquals(Intent.ACTION_SET_WALLPAPER, shadowOf(screen).getNextStartedActivity().getAction());
                assertNull(shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM));
            }
        }
    }

    @Test
    @Config(shadows = FullWallpaperManager.class)
    public void aFailedWriteShowsTheFailureToastAndNoConfirmation() {
        shadowOf(app).grantPermissions(STORAGE);
        shadowOf(app).checkActivities(true);
        for (String id : Screens.GALLERIES) {
            for (int way = 0; way < 2; way++) {
                setAsWallpaper(id, 0, way);
                // The write throws, so the failure toast must show and the stream must still be
                // closed; a later change broadcast must bring no success toast.
                assertEquals(app.getString(R.string.failed_to_set_wallpaper), ShadowToast.getTextOfLatestToast());
                assertClosed(WatchedWallpaperManager.data);

                ShadowToast.reset();
                app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
                Screens.idle();
                assertNull(ShadowToast.getLatestToast());
            }
        }
    }

    @Test
    public void aDeviceThatForbidsWallpapersOffersNoSetAs() {
        ShadowWallpaperManager wallpaperManager = shadowOf(WallpaperManager.getInstance(app));
        // When the device forbids setting wallpapers, each photo screen's options menu must lack
        // the set-as item.
        wallpaperManager.setIsSetWallpaperAllowed(false);
        for (String id : Screens.GALLERIES) {
            Activity screen = Screens.photo(id, 0);
            assertNull(shadowOf(screen).getOptionsMenu().findItem(R.id.set_as_wallpaper));
        }
    }

    private static Activity setAsWallpaper(String id, int i, int way) {
        // Every set-as test goes through this helper, so it asks for R.id.set_as_wallpaper in one
        // place instead of in each test.
        return Screens.ask(id, i, way, 1, R.id.set_as_wallpaper);
    }

    private static File exported(String name) {
        // The export folder is "Madrid Wallpapers" under the public Pictures directory; an empty
        // name gives the folder itself, which the failed-export test blocks with a file.
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Madrid Wallpapers/" + name);
    }

    /**
     * A closed stream is recognised by read() throwing IOException or IllegalStateException; a
     * read that succeeds fails the test.
     */
    private static void assertClosed(InputStream photo) {
        try {
            photo.read();
            fail("the photo's stream is left open");
        } catch (IOException | IllegalStateException closed) {
            // expected
        }
    }

    /**
     * A wallpaper service that keeps the last stream it was handed.
     */
    @Implements(WallpaperManager.class)
    public static class WatchedWallpaperManager extends ShadowWallpaperManager {
        /**
         * Static so a test can inspect the stream after the app has returned; each setStream call
         * overwrites it and nothing here clears it.
         */
        static InputStream data;

        @Implementation
        @Override
        protected int setStream(InputStream data, Rect visibleCropHint, boolean allowBackup, int which) {
            // Recorded before delegating, so the stream is kept even if the base write throws.
            WatchedWallpaperManager.data = data;
            return super.setStream(data, visibleCropHint, allowBackup, which);
        }
    }

    /**
     * A wallpaper service whose storage is full.
     */
    @Implements(WallpaperManager.class)
    public static class FullWallpaperManager extends WatchedWallpaperManager {
        @Implementation
        @Override
        protected int setStream(InputStream data, Rect visibleCropHint, boolean allowBackup, int which) {
            WatchedWallpaperManager.data = data;
            // Records the stream as the parent does, then throws an IOException out of a method
            // that declares no checked exception, as a full storage would.
            return FullWallpaperManager.<RuntimeException>fail();
        }

        @SuppressWarnings("unchecked")
        private static <E extends Throwable> int fail() throws E {
            // E is bound to RuntimeException at the call, so the unchecked cast lets the checked
            // IOException pass the compiler while the real IOException is thrown.
            throw (E) new IOException("no space left");
        }
    }

    /**
     * Resources whose photo lists start with an empty entry, a string of its own as a device gives.
     */
    @Implements(Resources.class)
    public static class EmptyFirstPhoto extends ShadowResources {
        @RealObject
        private Resources resources;

        @Implementation
        protected String[] getStringArray(int id) {
            // Reads the real entries through getTextArray, not getStringArray, which this shadow
            // replaces.
            CharSequence[] items = resources.getTextArray(id);
            String[] strings = new String[items.length];
            for (int i = 0; i < items.length; i++) {
                strings[i] = items[i].toString();
            }
            // Only arrays whose resource name ends in _photo_files are changed. new String("")
            // gives an empty string that is a separate object rather than the interned literal,
            // like a string loaded from a device's resources.
            if (resources.getResourceEntryName(id).endsWith("_photo_files")) {
                strings[0] = new String("");
            }
            return strings;
        }
    }
}
