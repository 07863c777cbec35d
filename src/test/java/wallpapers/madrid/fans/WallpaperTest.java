package wallpapers.madrid.fans;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWallpaperManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class WallpaperTest {
    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    private final Application app = RuntimeEnvironment.getApplication();
    private LegacyMediaStore mediaStore;

    @Before
    public void setUp() {
        mediaStore = Robolectric.setupContentProvider(LegacyMediaStore.class, MediaStore.AUTHORITY);
    }

    @Test
    public void eachWayExportsThePhotoAndOffersItToSetAs() throws Exception {
        shadowOf(app).grantPermissions(STORAGE);
        int exports = 0;
        for (String id : Screens.GALLERIES) {
            for (int way = 0; way < 3; way++) {
                Activity screen = setAsWallpaper(id, 2, way);

                File file = exported(exports == 0 ? "wallpaper.jpg" : "wallpaper" + exports + ".jpg");
                exports++;
                assertArrayEquals(Screens.asset(Screens.assetPath(id, 2)), Files.readAllBytes(file.toPath()));
                assertEquals(exports, mediaStore.paths.size());
                assertEquals(file.getAbsolutePath(), mediaStore.paths.get(exports - 1));

                Intent chooser = shadowOf(screen).getNextStartedActivity();
                assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
                Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
                assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
                assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/" + exports, attach.getData().toString());
            }
        }
        assertTrue(ShadowLog.getLogsForTag("AnalyticsTracker").stream()
                .anyMatch(log -> log.msg.equals("Photo / Set picture as / " + Screens.assetPath("170447", 2))));
    }

    @Test
    public void withoutPermissionNothingIsExportedUntilItIsGranted() throws Exception {
        for (String id : Screens.GALLERIES) {
            for (int way = 0; way < 3; way++) {
                Activity screen = setAsWallpaper(id, 1, way);
                ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
                assertEquals(2, request.requestCode);
                assertArrayEquals(new String[] {STORAGE}, request.requestedPermissions);

                screen.onRequestPermissionsResult(2, request.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED});
                assertFalse(exported("wallpaper.jpg").exists());

                shadowOf(app).grantPermissions(STORAGE);
                screen.onRequestPermissionsResult(2, request.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
                assertTrue(exported("wallpaper.jpg").delete());
                shadowOf(app).denyPermissions(STORAGE);
            }
        }
    }

    @Test
    public void theRationaleDialogAsksAgainOnItsPositiveButton() {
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
    public void withNoAppForSetAsTheWallpaperIsSetDirectlyAndConfirmed() throws Exception {
        shadowOf(app).grantPermissions(STORAGE);
        shadowOf(app).checkActivities(true);
        for (String id : Screens.GALLERIES) {
            for (int way = 0; way < 2; way++) {
                setAsWallpaper(id, way + 1, way);

                byte[] jpeg = Screens.asset(Screens.assetPath(id, way + 1));
                Bitmap wallpaper = shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM);
                assertEquals(BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length).getPixel(3, 3), wallpaper.getPixel(3, 3));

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
                assertEquals(app.getString(R.string.failed_to_set_wallpaper), ShadowToast.getTextOfLatestToast());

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
        wallpaperManager.setIsSetWallpaperAllowed(false);
        for (String id : Screens.GALLERIES) {
            Activity screen = Screens.photo(id, 0);
            assertNull(shadowOf(screen).getOptionsMenu().findItem(R.id.set_as_wallpaper));
        }
    }

    private static Activity setAsWallpaper(String id, int i, int way) {
        return Screens.ask(id, i, way, 1, R.id.set_as_wallpaper);
    }

    private static File exported(String name) {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Madrid Wallpapers/" + name);
    }

    /**
     * A wallpaper service whose storage is full.
     */
    @Implements(WallpaperManager.class)
    public static class FullWallpaperManager extends ShadowWallpaperManager {
        @Implementation
        @Override
        protected int setStream(InputStream data, Rect visibleCropHint, boolean allowBackup, int which) {
            return FullWallpaperManager.<RuntimeException>fail();
        }

        @SuppressWarnings("unchecked")
        private static <E extends Throwable> int fail() throws E {
            throw (E) new IOException("no space left");
        }
    }
}
