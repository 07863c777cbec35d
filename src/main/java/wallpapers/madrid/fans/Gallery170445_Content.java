/*
 * Shows the app's bundled photos in a swipeable pager and lets the user toggle captions, share a
 * photo or set it as wallpaper. Each page is a PhotoViewerFragment built from the same index of
 * three string-array resources, with the asset path formed by prefixing the gallery folder to the
 * file name. Setting wallpaper first passes a storage-permission check, then either streams the
 * asset into WallpaperManager or exports it to the public Pictures folder, resolves a MediaStore
 * URI and offers an ACTION_ATTACH_DATA chooser. Caption visibility is saved under "CaptionState"
 * and pushed to live pages through the adapter's weak-reference cache. A wallpaper-changed
 * receiver, registered in onCreate and unregistered in onDestroy, shows a success toast only while
 * wallpaperSetPending is set.
 */
package wallpapers.madrid.fans;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import wallpapers.madrid.fans.ads.AdConfig;

public class Gallery170445_Content extends AndromoActivity implements ViewPager.OnPageChangeListener {
    /**
     * Shared by every instance; isParentReachable asks it whether the "material" parent screen can
     * be reached.
     */
    private static AndromoActivity.ParentResolver parentHelper = new AndromoActivity.ParentResolver();

    int currentIndex = -1;
    PhotoViewPager pager;
    PhotoPagerAdapter pagerAdapter;
    /**
     * Initialised true and not changed in this class, so onCreate always reads the
     * "index_position" extra to choose the opening page.
     */
    private boolean useIntentIndex = true;
    /**
     * Fixed when the activity is built; when false, the wallpaper menu entries are left out and
     * setPhotoAs does nothing.
     */
    private boolean canSetWallpaper = !DeviceCapabilities.isWallpaperUnsupported();
    private boolean canShare = true;
    /**
     * Caption state used when there is no saved state; when false, the captions toggle is removed
     * from the options menu.
     */
    private boolean captionsDefault = true;
    private final BroadcastReceiver wallpaperReceiver = new WallpaperSetReceiver();
    /**
     * Set just before WallpaperManager.setStream and reset on failure, so the receiver toasts only
     * for a change this activity started.
     */
    private boolean wallpaperSetPending = false;
    /**
     * Passed to every fragment that getItem creates, so pages rebuilt after being destroyed match
     * the current toggle.
     */
    private boolean captionsVisible = captionsDefault;
    private ImageLoader imageLoader = null;
    /**
     * Always set to 2, the request code that onRequestPermissionsResult handles; the rationale
     * dialog's request reads it from this field.
     */
    private int permissionRequestCode;

    private final class WallpaperSetReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The flag is cleared after the toast, so later wallpaper-changed broadcasts show
            // nothing until another set is started.
            if (wallpaperSetPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperSetPending = false;
            }

        }

    }

    /**
     * FragmentStatePagerAdapter destroys offscreen fragments and keeps their saved state;
     * fragmentCache lets the captions toggle reach pages that are still alive.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Weak references keep this map from holding fragments alive after the pager drops them;
         * entries for destroyed positions stay as cleared references.
         */
        Map<Integer, WeakReference<Fragment>> fragmentCache = new HashMap<Integer, WeakReference<Fragment>>();

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * The files, titles and captions arrays are indexed by the same position, so the titles
         * and captions arrays need at least as many entries as the files array that getCount
         * measures. Returns null when resources are unavailable.
         */
        @Override
        public Fragment getItem(int position) {
            Fragment result = null;

            Resources resources = getResources();

            if (resources != null) {
                String [] fileNames = resources.getStringArray(R.array.Gallery170445_photo_files);
                String [] photoTitles = resources.getStringArray(R.array.Gallery170445_photo_titles);
                String [] photoCaptions = resources.getStringArray(R.array.Gallery170445_photo_captions);
                if ((fileNames != null) && (photoTitles != null) && (photoCaptions != null)) {
                    result = PhotoViewerFragment.newInstance("Gallery170445/gallery_842869_526938_170445/"+fileNames[position], photoTitles[position], photoCaptions[position], captionsVisible, imageLoader);
                }
            }

            return result;
        }

        /**
         * Re-reads the files array on every call, so the page count always equals the number of
         * photo file names.
         */
        @Override
        public int getCount() {
            return getResources().getStringArray(R.array.Gallery170445_photo_files).length;
        }

        /**
         * Only clears the reference; the map key remains and later lookups get a reference whose
         * get() returns null.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            WeakReference<Fragment> ref = fragmentCache.get(position);
            if (ref != null) {
                ref.clear();
            }

        }

        /**
         * Super either returns the fragment already attached at this position or creates one
         * through getItem; either way the cache is refreshed, so the newest reference wins.
         * updateFragmentState relies on this to look up a page.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object result = super.instantiateItem(container, position);
            if (result != null) {
                PhotoViewerFragment fragment = (PhotoViewerFragment) result;
                WeakReference<Fragment> ref = fragmentCache.get(position);
                if (ref != null) {
                    ref.clear();
                }
                fragmentCache.put(position, new WeakReference<Fragment>(fragment));
            }
            return result;
        }

    }

    private Uri exportPhoto(int index, boolean isWallpaper) {

        String fileName = getPhotoPath(index);
        if (fileName != "") {

            Uri assetFileUri = Uri.parse(fileName);

            if (assetFileUri != null) {
                String assetFileName = assetFileUri.getLastPathSegment();
                // The extension keeps its leading dot, so "beach.png" gives ".png", which
                // uniqueFileUri appends directly after the base name.
                String assetFileExtension = assetFileName.substring(assetFileName.lastIndexOf("."));

                String targetFileName = assetFileName;
                String targetFileExtension = assetFileExtension;
                // Non-wallpaper exports keep the asset's own name; the "image"/".jpg" default is
                // used only when the asset name is null or empty.
                if (isWallpaper) {
                    targetFileName = "wallpaper";
                    if ((assetFileName != null) && (!"".equals(assetFileName))) {
                        targetFileExtension = assetFileName.substring(assetFileName.lastIndexOf("."));
                    } else {
                        targetFileExtension = ".jpg";
                    }
                } else {
                    if ((assetFileName == null) || ("".equals(assetFileName))) {
                        targetFileName = "image";
                        targetFileExtension = ".jpg";
                    }
                }

                File pictureDirectory = null;

                // save the image to Pictures/Madrid Wallpapers directory on the SD card
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    pictureDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Madrid Wallpapers");
                } else {
                    pictureDirectory = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Madrid Wallpapers");
                }

                // Creates the folder and any missing parents on the first export.
                if (!pictureDirectory.exists()) {
                    pictureDirectory.mkdirs();
                }
                String path = pictureDirectory.getAbsolutePath();

		        if (path != null) {
		            path = uniqueFileUri(path, targetFileName, targetFileExtension);
		        }

                File destinationFile = null;

                Uri uri = null;
		        if (path != null) {
		            uri = Uri.parse(path);
		            if (uri != null) {
		                destinationFile = new File(uri.getPath());
		            }

		        }
		        if (destinationFile != null) {
		            try {
		                // AssetManager.openFd works only for assets stored uncompressed in the
		                // package; otherwise it throws FileNotFoundException, which this catch
		                // handles as an IOException.
		                AssetFileDescriptor assetFileDescriptor = getResources().getAssets().openFd(fileName);

		                copyAssetToFile(assetFileDescriptor, destinationFile);

		                // Asks the media scanner to index the new file; the scan runs
		                // asynchronously, which is why setPhotoAs inserts a MediaStore row itself
		                // when its query finds none.
		                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
		                sendBroadcast(intent);

		            } catch (IOException e1) {
		                e1.printStackTrace();
		                // A failed copy leaves no partial file and no URI behind.
		                destinationFile.delete();
		                uri = null;
		            }
                }

                return uri;
            }
        }

        return null;

    }

    private static String uniqueFileUri(String path, String baseName, String extension) {

        String currentName = baseName + extension;
        File currentFile = new File(path,currentName);
        int appendageNumber = 1;

        while (currentFile.exists()) {
            currentName = baseName + appendageNumber + extension;
            currentFile = new File(path, currentName);
            appendageNumber++;
        }

        return "file://" + path + File.separator + currentName;
    }

    /**
     * With WRITE_EXTERNAL_STORAGE already granted it sets the current page at once; otherwise it
     * requests the permission, after a rationale dialog if the platform asks for one, and
     * onRequestPermissionsResult continues with request code 2.
     */
    private void checkStorageAndSetWallpaper() {

        permissionRequestCode = 2;

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                String message = getString(R.string.file_save_permission_request);

                // Both dialog buttons use this listener, but only the positive button requests the
                // permission; cancel just closes the dialog and nothing is set.
                DialogInterface.OnClickListener safeListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        switch (id) {
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(Gallery170445_Content.this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        permissionRequestCode);
                                break;
                        }
                    }
                };

                new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, safeListener).setNegativeButton(android.R.string.cancel, safeListener).create().show();

            } else {

                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        2);

            }

        } else {
            setPhotoAs(pager.getCurrentItem());
        }

    }

    /**
     * Copies the file content from the given asset id to the specified
     * destination file.
     *
     * @param assetFileDescriptor Input asset to copy from.
     * @param destinationFile Destination file.
     */
    private static void copyAssetToFile(AssetFileDescriptor assetFileDescriptor, File destinationFile) throws IOException {
        // Copies in 8 KB chunks through buffered streams, so memory use stays fixed whatever the
        // asset's size.
        final int bufferSize = 8192;
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            byte[] buffer = new byte[bufferSize];
            inputStream = new BufferedInputStream(assetFileDescriptor.createInputStream());
            outputStream = new BufferedOutputStream(new FileOutputStream(destinationFile));
            int read = -1;
            // read returns -1 at end of stream, and only the bytes read are written, because the
            // last chunk is usually shorter than the buffer.
            while ((read = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, read);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
        finally {
            // Closing the BufferedOutputStream flushes its last buffered bytes, so an error here
            // is rethrown and exportPhoto treats the copy as failed.
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Returns a chooser wrapping an ACTION_SEND intent whose stream is a content URI made of the
     * provider authority plus the asset path, or null when sharing is off or the index has no
     * photo. Every photo is declared as "image/jpeg".
     */
    private Intent createShareIntent(int index) {

        Intent result = null;

        if (canShare) {

            if (canShare) {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("image/jpeg");

                String fileName = getPhotoPath(index);

                if (fileName != "") {
                    // Unlike setting a wallpaper, sharing copies nothing to storage here; the
                    // receiving app reads the asset through the content URI.
                    shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://wallpapers.madrid.fans.provider.FileAssetProvider/" + fileName));
                    result = shareIntent;
                }

            }

            if (result != null) {
                result = Intent.createChooser(result, getString(R.string.share_using));
            }
        }

        return result;

    }

    /**
     * Maps a page index to its asset path, returning "" for an index outside the files array or an
     * empty entry; callers test for "" before using the path. Example: entry "a.jpg" gives
     * "Gallery170445/gallery_842869_526938_170445/a.jpg".
     */
    private String getPhotoPath(int index) {
        String result = "";

        String[] fileNames = getResources().getStringArray(R.array.Gallery170445_photo_files);
        if ((index >= 0) && (index < fileNames.length)) {
            if (!"".equals(fileNames[index])) {
                result = "Gallery170445/gallery_842869_526938_170445/" + fileNames[index];
            }
        }
        return result;
    }

    /**
     * Chooses between two ways to set the photo: a direct WallpaperManager write, or exporting the
     * file and letting the user pick an app through a "set picture as" chooser.
     */
    private void setPhotoAs(int index) {

        if (canSetWallpaper) {

            // The direct path is taken only below Gingerbread and when
            // FeatureSupport.prefersChooser() is false; every other device goes through export and
            // the chooser.
            if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) && (!FeatureSupport.prefersChooser())) {

                // If wallpapering is available by using WallpaperManager, set as wallpaper.

                String fileName = getPhotoPath(index);
                if (fileName != "") {

                    // Try-with-resources closes the asset stream after setStream, whether or not
                    // it succeeds.
                    try (InputStream ims = getResources().getAssets().open(fileName)) {

                        // Set before setStream so that the wallpaper-changed broadcast, which may
                        // arrive while this runs, finds the flag already true.
                        wallpaperSetPending = true;

                        WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
                        wallpaperManager.setStream(ims);

                        getActivityTitleForAnalytics();
                        AnalyticsTracker.trackLabeledEvent("Photo", ACTION_SET_AS_WALLPAPER, fileName);
                        AnalyticsTracker.trackEvent("Photo", ACTION_SET_AS_WALLPAPER);

                    } catch (IOException e) {
                        // Reset on failure so a later wallpaper change made elsewhere does not
                        // show the success toast.
                        wallpaperSetPending = false;
                        Toast.makeText(this,
                                R.string.failed_to_set_wallpaper,
                                Toast.LENGTH_LONG).show();

                    }

                }

            } else {

                if (canSetWallpaper) {

                    String imagePath = getPhotoPath(index);

                    if (imagePath != "") {

                        // imagePath was checked non-empty above, so exportPhoto returns a URI
                        // here unless the copy failed.
                        Uri uri = exportPhoto(index, canSetWallpaper);
                        if (uri == null) {
                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                            return;
                        }

                        File file = new File(uri.getPath());
                        String absolutePath = file.getAbsolutePath();
                        ContentResolver content = getContentResolver();
                        // Looks for an existing MediaStore row whose DATA equals this path,
                        // because ACTION_ATTACH_DATA receivers are given a MediaStore content URI
                        // instead of a file URI.
                        Cursor c = content.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ", new String[]{absolutePath}, null);

                        // A row with _ID 42 turns the URI into EXTERNAL_CONTENT_URI with "42"
                        // appended.
                        if (c != null && c.moveToFirst()) {
                            int id = c.getInt(c.getColumnIndex(MediaStore.MediaColumns._ID));
                            uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "" + id);
                        } else if (file.exists()) {
                            ContentValues cv = new ContentValues();
                            cv.put(MediaStore.MediaColumns.DATA, absolutePath);
                            uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cv);
                        } else {
                            uri = null;
                        }
                        // Closed after every branch, including the one where the cursor had no
                        // rows.
                        if (c != null) {
                            c.close();
                        }

                        if (uri != null) {

                            // The grant flags let the app picked in the chooser read the
                            // MediaStore URI it receives.
                            Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                            intent.setDataAndType(uri, "image/*");
                            intent.putExtra("mimeType", "image/*");
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                            Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                            getActivityTitleForAnalytics();
                            AnalyticsTracker.trackLabeledEvent("Photo", ACTION_SET_AS_PICTURE_AS, imagePath);
                            AnalyticsTracker.trackEvent("Photo", ACTION_SET_AS_PICTURE_AS);

                            try {
                                startActivity(chooser);

                            } catch (ActivityNotFoundException ex) {
                                if (FeatureSupport.hasFallbackHandler()) {
                                    FeatureSupport.handleFallback(this);
                                } else {
                                    try {
                                        String fileName = getPhotoPath(index);
                                        if (fileName != "") {

                                            try (InputStream ims = getResources().getAssets().open(fileName)) {

                                                wallpaperSetPending = true;

                                                WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
                                                wallpaperManager.setStream(ims);

                                                getActivityTitleForAnalytics();
                                                AnalyticsTracker.trackLabeledEvent("Photo", ACTION_SET_AS_WALLPAPER, fileName);
                                                AnalyticsTracker.trackEvent("Photo", ACTION_SET_AS_WALLPAPER);

                                            } catch (IOException e) {
                                                wallpaperSetPending = false;
                                                Toast.makeText(this,
                                                        R.string.failed_to_set_wallpaper,
                                                        Toast.LENGTH_LONG).show();

                                            }

                                        }

                                    } catch (NullPointerException e) {
                                    }
                                }
                            }

                        }

                    }
                }

            }
        }

    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery170445_activity_title);
    }

    /**
     * Maps each unpinned detail style to its pinned counterpart, with or without a background
     * image; any other style from super is returned unchanged.
     */
    @Override
    protected int getDetailOverridesResId() {
        int result = super.getDetailOverridesResId();

        if (result == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            result = R.style.DetailOverrides_PinnedWithBackgroundImage;
        } else if (result == R.style.DetailOverrides_UnpinnedNoImage) {
            result = R.style.DetailOverrides_PinnedNoImage;
        }

        return result;
    }

    /**
     * Does nothing for an index outside 0..getCount()-1, such as the i+1 that onPageScrolled
     * passes on the last page; otherwise gets the page through instantiateItem and sets its
     * caption state.
     */
    private void updateFragmentState(int index, boolean captionsVisible, boolean animate) {

        if ((index >= 0) && (index < pagerAdapter.getCount())) {
            PhotoViewerFragment fragment = (PhotoViewerFragment) pagerAdapter.instantiateItem(pager,index);
            if (fragment != null) {
                fragment.setCaptionsVisible(captionsVisible, animate);
            }
        }

    }

    @Override
    public void onPageScrollStateChanged(int pos) {
    }

    /**
     * While a drag is in progress, page i and page i+1 can both be on screen, so both get the
     * current caption state without animation.
     */
    @Override
    public void onPageScrolled(int i, float v, int positionOffsetPixels) {

        updateFragmentState(i, captionsVisible, false);
        updateFragmentState(i+1, captionsVisible, false);

    }

    @Override
    public void onPageSelected(int position) {

        pager.pendingItem = null;

        // The newly selected page gets the caption state without animation, in case it was built
        // before the last toggle.
        updateFragmentState(position, captionsVisible, false);

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Dispatches on the group id given in onCreateContextMenu: group 1 sets the wallpaper and
     * group 3 shares; group 2 is consumed with no action, and groups 0 and other values go to
     * super.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int index = pager.getCurrentItem();
        if (index != -1) {
            switch (item.getGroupId()) {
                case 0:
                    break;
                case 1:
                    if (canSetWallpaper) {
                        checkStorageAndSetWallpaper();
                    }
                    return true;
                case 2:
                    return true;
                case 3:
                    if (canShare) {
                        Intent shareIntent = createShareIntent(index);
                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }

                    }
                    return true;
                default:
                    break;
            }

        }
        return super.onContextItemSelected(item);
    }

    /**
     * Restores the caption state before the adapter is created, so the first fragments from
     * getItem already have it. The receiver registered here is unregistered in onDestroy.
     */
    @Override
    public void onCreate(Bundle b) {

        super.onCreate(b);

        setToolbarTitle(R.string.Gallery170445_activity_title);

        if (b != null) {
            // Falls back to true when the bundle has no "CaptionState" entry.
            captionsVisible = b.getBoolean("CaptionState", true);
        } else {
            captionsVisible = captionsDefault;
        }

        imageLoader = ImageLoader.getInstance(this);

        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperReceiver, filter);

        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());

        pager = findViewById(R.id.pager);
        // Converts 16 dp to pixels for the gap between pages; on a screen with density 2.0 that is
        // 32 px.
        int marginSizeInPixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        pager.setPageMargin(marginSizeInPixels);
        pager.setAdapter(pagerAdapter);
        pager.setOnPageChangeListener(this);

        if (useIntentIndex) {
            Bundle extras = getIntent().getExtras();
            int index = -1;

            if (extras != null) {
                index = extras.getInt("index_position", -1);
            }

            if (index != -1) {
                // Jumps without animation to the page the launching screen passed; when the extra
                // is missing or -1, the pager stays on its first page.
                pager.setCurrentItem(index, false);
            }
        }

        LinearLayout adLayout = findViewById(R.id.contentAdLayout);
        // The same ad load is repeated in onDelayedAdLoad.
        AdLoader.loadAd(this, adLayout, AdConfig.CONTENT);

    }

    /**
     * Every item has id 0, so onContextItemSelected tells them apart only by group id: 1 for
     * wallpaper and 3 for share.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

        super.onCreateContextMenu(menu, v, menuInfo);

        menu.setHeaderTitle(R.string.photo_context_menu_title);

        if (canSetWallpaper) {
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }

        if (canShare) {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }

    }

    /**
     * Removes inflated items the device or settings do not support, then adds the share item in
     * code with an icon, shown in the action bar.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.photo_viewer_options_menu, menu);

        if (menu != null) {
            if (!captionsDefault) {
                menu.removeItem(R.id.captions);
            }
            if (!canSetWallpaper) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }

        if (canShare) {
            MenuItem shareItem = menu.add(
                    Menu.NONE, // Group
                    R.id.share, // ID
                    Menu.NONE, // Order in group
                    R.string.options_menu_share);

            if (shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (shareItem != null) {
                    shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }

        }

        return super.onCreateOptionsMenu(menu);

    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();

        LinearLayout adLayout = findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, adLayout, AdConfig.CONTENT);

    }

    /**
     * Pairs with the registerReceiver call in onCreate, so each created instance unregisters its
     * one registration.
     */
    @Override
    public void onDestroy() {

        super.onDestroy();

        unregisterReceiver(wallpaperReceiver);

    }

    /**
     * The wallpaper item is not gated by canSetWallpaper here, but onCreateOptionsMenu removes it
     * when that is false and setPhotoAs checks it again.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int viewItem = item.getItemId();
        switch (viewItem) {
            case R.id.set_as_wallpaper:
                checkStorageAndSetWallpaper();
                return true;
            case R.id.share:
                Intent shareIntent = createShareIntent(pager.getCurrentItem());
                if (shareIntent != null) {
                    startActivity(shareIntent);
                }
                return true;
            case R.id.captions:
                // The current page is updated with animate true. Other cached pages still
                // alive get false. Pages already collected pick up captionsVisible when getItem
                // recreates them.
                captionsVisible = !captionsVisible;
                int index = pager.getCurrentItem();
                updateFragmentState(index, captionsVisible, true);
                // Every position is checked in fragmentCache; a missing entry or a collected
                // fragment gives null and is skipped, and the current page is skipped because it
                // was just updated with animation.
                for (int i=0; i<pagerAdapter.getCount(); i++) {
                    Fragment cached = null;
                    WeakReference<Fragment> ref = pagerAdapter.fragmentCache.get(i);
                    if (ref != null) {
                        cached = ref.get();
                    }
                    PhotoViewerFragment f = (PhotoViewerFragment) cached;
                    if ((i != index) && (f != null)) {
                        f.setCaptionsVisible(captionsVisible, false);
                    }
                }
                return true;
        }

        return super.onOptionsItemSelected(item);

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Code 2 is the code both permission requests use; a grant sets the page shown now, while a
     * denial or an empty result array (a cancelled request) does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 2: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setPhotoAs(pager.getCurrentItem());
                }
                return;
            }

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;

        }
    }

    /**
     * Reads the same key as onCreate, defaulting to true, before super restores the view
     * hierarchy.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Writes captionsVisible under "CaptionState", the key read by onCreate and
     * onRestoreInstanceState.
     */
    @Override
    public void onSaveInstanceState(Bundle bundle) {

        super.onSaveInstanceState(bundle);

        if (bundle != null) {
            bundle.putBoolean("CaptionState", captionsVisible);
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * The layout must contain R.id.pager and R.id.contentAdLayout, which onCreate and
     * onDelayedAdLoad look up.
     */
    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_main);
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    /**
     * Class names of possible parent screens come from the activity_000_classes string array.
     */
    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isParentReachable() {
        return parentHelper.isParentReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    /**
     * Action labels passed to AnalyticsTracker for the two ways of setting a photo: the direct
     * WallpaperManager write and the "set picture as" chooser.
     */
    private static final String ACTION_SET_AS_WALLPAPER = "Set as wallpaper";
    private static final String ACTION_SET_AS_PICTURE_AS = "Set picture as";

}
