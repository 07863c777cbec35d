/*
 * Shows a grid of bundled wallpaper thumbnails and lets the user open a photo, share it, or set it
 * as wallpaper from a long-press menu. onCreate sizes square cells from the display and hands them
 * to PhotoAdapter, whose ThumbnailHolder reports taps to onPhotoClick and builds the menu that
 * onContextItemSelected decodes. Setting a wallpaper first secures write-storage permission,
 * keeping the position in pendingPosition until onRequestPermissionsResult resumes. setAsWallpaper
 * then either streams the asset to WallpaperManager or copies it into Pictures, registers it with
 * MediaStore and offers a set-as chooser. awaitingWallpaperSet links a direct set to
 * WallpaperChangeReceiver, which confirms success.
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
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Acts as its own OnPhotoClickListener and passes itself to PhotoAdapter, so a tap on any
 * thumbnail comes back to onPhotoClick with that thumbnail's position.
 */
public class Gallery170445 extends AndromoActivity implements OnPhotoClickListener {

    private int pendingIndex = -1;

    /**
     * Set just before a direct WallpaperManager.setStream call and cleared on failure or once the
     * change broadcast arrives, so wallpaper changes made by other apps produce no success toast
     * here.
     */
    private boolean awaitingWallpaperSet = false;
    /**
     * Registered in onCreate and unregistered in onDestroy; the two calls must stay paired, since
     * unregistering a receiver that was never registered throws IllegalArgumentException.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();
    /**
     * One resolver shared by all instances of this activity; isParentReachable delegates to it.
     */
    private static AndromoActivity.ParentResolver parentChecker = new AndromoActivity.ParentResolver();

    /**
     * Copies the asset's bytes into destinationFile in 8192-byte chunks; read returns how many
     * bytes it actually filled, so only that many are written each pass, and the loop ends when
     * read reports -1 at end of stream. Any IOException is printed and rethrown so the caller can
     * delete the file and report failure.
     */
    private static void copyStream(AssetFileDescriptor assetFileDescriptor, File destinationFile) throws
            IOException {
        int b;
        InputStream in = null;
        OutputStream out = null;
        try {
            byte[] buffer = new byte[8192];
            in = new BufferedInputStream(assetFileDescriptor.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(destinationFile));
            while ((b = in.read(buffer)) != -1) {
                out.write(buffer, 0, b);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw(e);
        } finally {
            // Closing runs on success and failure alike, and an error while closing is printed and
            // rethrown just like a copy error.
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw(e);
            }
        }
    }

    private Uri copyToPictures(int index, boolean force) {
        Uri assetUri = null;

        String assetPath = assetPath(index);
        if (assetPath != "") {
            assetUri = Uri.parse(assetPath);
            if (assetUri != null) {

                // get the filename and proposed file extension
                String filename = assetUri.getLastPathSegment();
                String extension = filename.substring(filename.lastIndexOf("."));
                // force changes only the base name; the extension comes from the asset, and .jpg
                // is used only when the asset name is empty.
                if (force) {
                    if (filename == null || "".equals(filename)) {
                        filename  = "wallpaper";
                        extension = ".jpg";
                    } else {
                        extension = filename.substring(filename.lastIndexOf("."));
                        filename  = "wallpaper";
                    }
                } else {
                    if (filename == null || "".equals(filename)) {
                        filename  = "image";
                        extension = ".jpg";
                    }
                }

                // get the output File
                File dir;
                // getExternalStoragePublicDirectory exists from API 8 on, so older systems build
                // the same Pictures path by hand under the storage root.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.FROYO) {
                    // get the "Pictures" special folder
                    dir =
                            new File(
                                    Environment.getExternalStoragePublicDirectory(
                                            Environment.DIRECTORY_PICTURES),
                                    File.separator + "Madrid Wallpapers"
                            );
                } else {
                    dir =
                            new File(Environment.getExternalStorageDirectory() +
                                    File.separator + "Pictures" +
                                    File.separator + "Madrid Wallpapers"
                            );
                }

                // if the folder or its parents do not exist, create them
                if (!dir.exists()) {
                    // mkdirs also creates any missing parent folders along the way.
                    dir.mkdirs();
                }

                // copy the resource
                String path = dir.getAbsolutePath();
                if (path != null) {
                    path = uniqueFileUrl(path, filename, extension);
                }
                if (path != null) {
                    assetUri = Uri.parse(path);
                } else {
                    assetUri = null;
                }
                File outputFile = null;
                if (assetUri != null) {
                    outputFile = new File(assetUri.getPath());
                }

                if (outputFile != null) {
                    try {
                        // openFd works only on assets stored uncompressed in the package; a
                        // compressed asset throws an IOException here and takes the cleanup path
                        // below.
                        AssetFileDescriptor afd = getResources().getAssets().openFd(assetPath);
                        copyStream(afd, outputFile);

                        // Tell the media scanner about the new file
                        Intent mediaScanIntent =
                                new Intent(
                                        Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, assetUri);
                        this.sendBroadcast(mediaScanIntent);
                    } catch (IOException e) {
                        e.printStackTrace();
                        // A failed copy leaves no partial file and no URI behind.
                        outputFile.delete();
                        assetUri = null;
                    }
                }

            }
        }
        return assetUri;
    }

    private static String uniqueFileUrl(String pathName, String filename, String extension) {
        // check whether this name is already used
        int index = 0;
        String name = filename + extension;
        File file = new File(pathName, name);
        while (file.exists()) {
            name = filename + (++index) + extension;
            file = new File(pathName, name);
        }

        return "file://" + pathName + File.separator + name;
    }

    /**
     * Maps a position to an asset path under the gallery folder using the full-size file list; an
     * empty entry yields the empty string, which callers treat as no photo. PhotoAdapter reads its
     * thumbnail names from a separate array using the same position.
     */
    private String assetPath(int index) {
        String path = "";
        String[] files = getResources().getStringArray(R.array.Gallery170445_photo_files);
        if (!"".equals(files[index])) {
            path = "Gallery170445/gallery_842869_526938_170445/" + files[index];
        }
        return path;
    }


    /**
     * Resolved once in onCreate, and only while it still holds the -1 starting value.
     */
    int themeId = -1;

    //  overrides
    //  ----------------------------------------------------------------------------------------

    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }

    /**
     * The menu item id carries the adapter position and the group id the action (1 set as
     * wallpaper, 3 share), as built in ThumbnailHolder.onCreateContextMenu. A position of -1,
     * meaning the holder was not bound, falls through to the superclass.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int index = item.getItemId();
        if (index != -1) {
            switch (item.getGroupId()) {
                // set as wallpaper
                case 1:
                    if (wallpaperEnabled) {
                        // Stored so the dialog's positive button requests with the same code that
                        // onRequestPermissionsResult handles.
                        permissionRequestCode = 2;

                        // safely call the wallpaper intent that saves the photo to an external
                        // directory before picking up the media intent for this photo
                        pendingPosition = index;
                        if (ContextCompat.checkSelfPermission(
                                this, Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                                PackageManager.PERMISSION_GRANTED) {

                            // check to see whether policy allows immediate retry
                            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                                // it does, so show an explanation for the request and wait for retry
                                String message = getString(R.string.file_save_permission_request);
                                // Only the positive button issues the permission request; cancel
                                // just dismisses the dialog, leaving the wallpaper unset.
                                DialogInterface.OnClickListener onResponse = new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        switch (which) {
                                            case DialogInterface.BUTTON_POSITIVE:
                                                ActivityCompat.requestPermissions(
                                                        Gallery170445.this,
                                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                        permissionRequestCode
                                                );
                                                break;
                                            case DialogInterface.BUTTON_NEGATIVE:
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                };
                                new android.support.v7.app.AlertDialog.Builder(this)
                                        .setMessage(message)
                                        .setPositiveButton(android.R.string.ok, onResponse)
                                        .setNegativeButton(android.R.string.cancel, onResponse)
                                        .create()
                                        .show();
                            } else {

                                // no need to explain; retry directly
                                ActivityCompat.requestPermissions(this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        2);
                            }
                        } else {
                            // permission is already granted; go ahead
                            setAsWallpaper(pendingPosition);
                        }
                    }
                    return true;
                // Group 2 is consumed here without any action.
                case 2:
                    return true;
                // share
                case 3:
                    if (shareEnabled) {
                        Intent shareIntent = null;
                        if (shareEnabled) {
                            shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("image/jpeg");
                            String assetPath = assetPath(index);
                            if (assetPath != "") {
                                shareIntent
                                        .putExtra(
                                                Intent.EXTRA_STREAM,
                                                Uri.parse(
                                                        "content://wallpapers.madrid.fans.provider.FileAssetProvider/" +
                                                                assetPath));
                                shareIntent =
                                        Intent.createChooser(
                                                shareIntent, getString(R.string.share_using));
                            } else {
                                shareIntent = null;
                            }
                        }
                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    return true;
            }
        }

        return super.onContextItemSelected(item);
    }

    /**
     * Takes one of two routes. Below Gingerbread, unless FeatureSupport prefers a chooser, the
     * asset is streamed straight into WallpaperManager. Otherwise the asset is copied to Pictures,
     * given a MediaStore content URI and offered to other apps through an ACTION_ATTACH_DATA
     * chooser; if no app can take it, a fallback handler or a direct set takes over.
     */
    private void setAsWallpaper(int index) {
        if (wallpaperEnabled) {
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.GINGERBREAD && !FeatureSupport.prefersChooser()) {
                String assetPath = assetPath(index);
                if (assetPath != "") {
                    try (InputStream stream = this.getResources().getAssets().open(assetPath)) {
                        // Set before setStream so the change broadcast that follows finds it true
                        // and shows the success toast.
                        awaitingWallpaperSet = true;
                        WallpaperManager manager = WallpaperManager.getInstance(this);
                        manager.setStream(stream);
                        getActivityTitleForAnalytics();
                        AnalyticsTracker
                                .trackLabeledEvent("Photo", "Set as wallpaper", assetPath);
                        AnalyticsTracker
                                .trackEvent("Photo", "Set as wallpaper");
                    } catch (IOException e) {
                        awaitingWallpaperSet = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            } else {
                if (wallpaperEnabled) {
                    String assetPath = assetPath(index);
                    if (assetPath != "") {
                        // wallpaperEnabled is true on this branch, so the copy is named wallpaper
                        // with the asset's extension.
                        Uri pictureUri = copyToPictures(index, wallpaperEnabled);
                        Uri contentUri = null;
                        if (pictureUri == null) {
                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                            return;
                        }

                        // get the path without "file:///"
                        String filePath = new File(pictureUri.getPath()).getAbsolutePath();

                        // look up the media store entry for the copied file
                        ContentResolver cr = this.getContentResolver();
                        // MediaStore keeps absolute file paths in its _data column, so the lookup
                        // matches on the plain path taken from the URI, not on the URI string.
                        String[] selectionArgs = {filePath};
                        String[] selectFields = {android.provider.MediaStore.Images.Media._ID};
                        Cursor c = cr.query(
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                selectFields, "_data=? ", selectionArgs, null);
                        // An existing row for the path, such as one created by the media scanner,
                        // is reused by id, giving EXTERNAL_CONTENT_URI plus /id; otherwise a row
                        // is inserted if the file exists. If neither holds, contentUri stays null
                        // and nothing is launched.
                        if (c != null && c.moveToFirst()) {
                            int id = c.getInt(c.getColumnIndex(android.provider.MediaStore.Images.Media._ID));
                            contentUri = Uri.withAppendedPath(
                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                    String.valueOf(id));
                        } else if (new File(filePath).exists()) {
                            ContentValues values = new ContentValues();
                            values.put(android.provider.MediaStore.Images.Media.DATA, filePath);
                            contentUri =
                                    this.getContentResolver().insert(
                                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                            values);
                        } else {
                            contentUri = null;
                        }
                        if (c != null) {
                            c.close();
                        }

                        if (contentUri != null) {
                            Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                            intent.setDataAndType(contentUri, "image/*");
                            intent.putExtra("mimeType", "image/*");
                            // The grant flags let whichever app is chosen open the content URI.
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION |
                                    Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            String titleSetAs = getString(R.string.set_as_chooser_title);
                            Intent chooserIntent = Intent.createChooser(intent, titleSetAs);
                            chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            getActivityTitleForAnalytics();
                            AnalyticsTracker
                                    .trackLabeledEvent("Photo", "Set picture as", assetPath);
                            AnalyticsTracker
                                    .trackEvent("Photo", "Set picture as");
                            // startActivity throws ActivityNotFoundException when nothing can
                            // handle the chooser; the catch then tries FeatureSupport's fallback
                            // or sets the wallpaper from the asset directly.
                            try {
                                startActivity(chooserIntent);
                            } catch (ActivityNotFoundException e) {
                                if (FeatureSupport.hasFallbackHandler()) {
                                    FeatureSupport.handleFallback(this);
                                } else {
                                    // if no application can take the picture, set the wallpaper directly
                                    try {
                                        if (assetPath != "") {
                                            // Same flag handling as the direct route, so the
                                            // change receiver can confirm success.
                                            awaitingWallpaperSet = true;
                                            WallpaperManager manager =
                                                    WallpaperManager.getInstance(this);
                                            try (InputStream stream =
                                                    this.getResources().getAssets().open(assetPath)) {
                                                manager.setStream(stream);
                                            }
                                            getActivityTitleForAnalytics();
                                            AnalyticsTracker.trackLabeledEvent(
                                                    "Photo", "Set as wallpaper", assetPath);
                                            AnalyticsTracker.trackEvent(
                                                    "Photo", "Set as wallpaper");
                                        }
                                    } catch (IOException exception) {
                                        awaitingWallpaperSet = false;
                                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                    } catch (NullPointerException exception) {
                                        // ignored
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    //  ----------------------------------------------------------------------------------------

    private static boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperUnsupported();

    //  ----------------------------------------------------------------------------------------

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The receiver is registered before any wallpaper can be set, the theme is resolved, and
        // the recycler is configured only if the layout provides one.
        super.onCreate(savedInstanceState);

    // register for wallpaper change messages
        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        this.registerReceiver(wallpaperReceiver, filter);

    // get the appropriate theme id
        if (themeId == -1) {
            themeId = ConfigLoader.getThemeId(this);
        }

    // set the activity's title
        setToolbarTitle(R.string.Gallery170445_activity_title);

    // construct the recycler
        recycler = findViewById(R.id.recycler);

        if (recycler != null) {

            // calculate the item size and display portrait column count
            Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
            // Cells start at a third of the shorter side, then the column count is rounded up and
            // the size recomputed to fill the width. On 1080x1920 that is min(360, 640) = 360,
            // giving 3 columns of 360. On 1920x1080 it is 360 again; 1920/360 is 5 by integer
            // division but 5.33 exactly, so the count rises to 6 and each cell becomes 1920/6 =
            // 320.
            itemSize = java.lang.Math.min(display.getWidth() / 3, display.getHeight() / 3);
            columnCount = display.getWidth() / itemSize;
            double icount = (double) display.getWidth() / itemSize;
            if (columnCount < icount) {
                columnCount++;
            }
            itemSize = display.getWidth() / columnCount;

            // improve performance
            recycler.setHasFixedSize(true);

            // set the layout manager (0: column layout, 1: grid layout)
            switch (layoutMode) {
                case 0:
                    layoutManager = new LinearLayoutManager(this);
                    break;
                case 1:
                    layoutManager = new GridLayoutManager(this, columnCount);
                    break;
                default:
                    layoutManager = new LinearLayoutManager(this);
            }
            recycler.setLayoutManager(layoutManager);

            // set the adapter
            photoAdapter = new PhotoAdapter(this, itemSize, this);

            // The spacing decoration is added only in grid mode, where cells sit side by side.
            if (layoutMode == 1) {
                // improve presentation with uniform spacing of cells
                RecyclerView.ItemDecoration itemDecoration =
                        new GridSpacingDecoration(
                                this, 4.0F);
                recycler.addItemDecoration(itemDecoration);
            }

            recycler.setAdapter(photoAdapter);

        }

    // load the ad view
        LinearLayout layout = findViewById(R.id.contentAdLayout);
        // Loads the ad into the content ad container; onDelayedAdLoad repeats the same call when
        // it runs later.
        AdLoader.loadAd(this, layout);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();

        // Reloads the ad into the same container used in onCreate.
        LinearLayout layout = findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, layout);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // unregister for wallpaper change messages
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Only request code 2, the storage request from the wallpaper menu, is handled here, and
        // on a grant it resumes with pendingPosition. A denial or an empty result leaves the
        // wallpaper unset without a message, and other codes go to the superclass.
        switch (requestCode) {
            // external storage for wallpaper
            case 2: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 &&
                        grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // permission was granted, continue with operations
                    this.setAsWallpaper(pendingPosition);
                }
                break;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void setContentView() {
        // Supplies the layout that holds the recycler and the contentAdLayout container looked up
        // in onCreate.
        setContentView(R.layout.photo_index_main);
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery170445_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo Index";
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        // Delegates to the shared resolver, passing this activity and the fixed argument
        // "material".
        return parentChecker.isParentReachable(
                this, "material");
    }

    @Override
    public String[] getParentClassNamesArray() {
        // Class names of the candidate parent activities, read from a string array resource.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    //  open the content activity for the clicked index
    @Override
    public final void onPhotoClick(int index) {
        // Looks up the content activity by name at run time, so if that class cannot be found the
        // tap is silently ignored. CLEAR_TOP closes any activities above an existing instance of
        // it in the task, and the tapped position travels as the index_position extra.
        try {
            Class contentClass =
                    Class.forName(
                            "wallpapers.madrid.fans.Gallery170445_Content");
            Intent detailIntent = new Intent(this, contentClass);
            detailIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            detailIntent.putExtra(
                    "index_position", index);
            ActivityLauncher.launch(this, detailIntent);
        } catch (ClassNotFoundException e) {
            // no implementing content activity; just do nothing
        }
    }


    /**
     * Request code for the storage prompt; set to 2 before each request from the wallpaper menu.
     */
    int permissionRequestCode;
    /**
     * Position waiting on the permission result; read by onRequestPermissionsResult.
     */
    private int pendingPosition;
    PhotoAdapter photoAdapter;
    protected RecyclerView recycler;
    protected RecyclerView.LayoutManager layoutManager;

    /**
     * Computed in onCreate from the display size and zero until then.
     */
    private int itemSize = 0;
    private int columnCount = 0;
    /**
     * Fixed at 1, so onCreate builds the grid layout manager and adds the spacing decoration.
     */
    private int layoutMode = 1;

    /**
     * Binds one square thumbnail per entry in the thumbnail file array; the item count is that
     * array's length, and each position is what clicks and the context menu report back.
     */
    public static final class PhotoAdapter extends RecyclerView.Adapter {
        private final LayoutInflater inflater;

        // image loader for the thumbnails
        private ImageLoader imageLoader = null;

        // hold a ref to the array of file names
        Resources resources;
        int arrayResId = R.array.Gallery170445_photo_index_files;
        String[] photoFiles;

        // remember the desired thumbnail size
        private int itemSize;

        // our click response class
        private OnPhotoClickListener clickListener;

        public PhotoAdapter(Context context, int itemSize, OnPhotoClickListener clickListener) {
            inflater = LayoutInflater.from(context);
            imageLoader = ImageLoader.getInstance(context);
            resources = context.getResources();
            // Read once at construction, so the list stays fixed for the adapter's lifetime.
            photoFiles = resources.getStringArray(arrayResId);
            this.itemSize = itemSize;
            this.clickListener = clickListener;
        }

        @Override
        public final int getItemCount() {
            return photoFiles.length;
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
            ThumbnailHolder thumbnailHolder = (ThumbnailHolder) viewHolder;
            if (thumbnailHolder != null && thumbnailHolder.thumbnail != null) {
                // Thumbnails come from the same asset folder as the full-size photos, but the name
                // at position i comes from the thumbnail array.
                String path = "Gallery170445/gallery_842869_526938_170445/" + photoFiles[i];

                ImageLoadTask task = new ImageLoadTask(thumbnailHolder.thumbnail, path);

                // try to load the image from the cache or kick off a background load
                thumbnailHolder.thumbnail.setTag(path);
                // The tag records which path the view is waiting for; when the loader returns a
                // cached drawable at once, the image is set now and the tag cleared, otherwise the
                // task is left to fill the view.
                BitmapDrawable drawable = imageLoader.loadDrawable(path, task);
                if (drawable != null) {
                    thumbnailHolder.thumbnail.setImageDrawable(drawable);
                    thumbnailHolder.thumbnail.setTag(null);
                }
            }
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view =
                    LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.index_grid_entry, parent, false);
            // Each holder gets the same square size and the same listener; inflating against the
            // parent gives the entry layout params suited to the recycler.
            return new ThumbnailHolder(view, itemSize, clickListener);
        }

        /**
         * Forwards taps to the click listener and builds the long-press menu, both keyed by the
         * holder's current adapter position.
         */
        public static final class ThumbnailHolder extends RecyclerView.ViewHolder implements
                View.OnClickListener,
                View.OnCreateContextMenuListener {
            ImageView thumbnail = null;
            private OnPhotoClickListener clickListener;

            public ThumbnailHolder(View view, int itemSize, OnPhotoClickListener clickListener) {
                super(view);

                this.clickListener = clickListener;

                view.setOnClickListener(this);
                // The long-press menu is wired only when it would have at least one entry.
                if (wallpaperEnabled || shareEnabled) {
                    view.setOnCreateContextMenuListener(this);
                }

                thumbnail = view.findViewById(R.id.thumbnail);
                if (thumbnail != null) {
                    // Forces the thumbnail to an itemSize square, matching the cell width computed
                    // in onCreate.
                    thumbnail.setLayoutParams(new LinearLayout.LayoutParams(itemSize, itemSize));
                }
            }

            @Override
            public final void onClick(View v) {
                if (clickListener != null) {
                    // getAdapterPosition reflects any shift in the list since binding, and is -1
                    // once the holder is no longer bound.
                    int index = getAdapterPosition();
                    clickListener.onPhotoClick(index);
                }
            }

            @Override
            public final void onCreateContextMenu(
                    ContextMenu menu,
                    View v,
                    ContextMenu.ContextMenuInfo menuInfo) {
                // The position becomes each item's id and the group id names the action, which is
                // how onContextItemSelected decodes the choice.
                int position = getAdapterPosition();
                menu.setHeaderTitle(R.string.photo_context_menu_title);
                // group 1: set as wallpaper, group 3: share
                if (wallpaperEnabled) {
                    menu.add(
                            1,
                            position,
                            0,
                            R.string.photo_context_menu_wallpaper);
                }
                if (shareEnabled) {
                    menu.add(3, position, 0, R.string.photo_context_menu_share);
                }
            }
        }
    }

    // receive changes in the system wallpaper
    private final class WallpaperChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only changes this activity started produce a toast, and the flag is reset so a later
            // change made elsewhere does not.
            if (awaitingWallpaperSet) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                awaitingWallpaperSet = false;
            }
        }
    }

    /**
     * Starts true and is not changed in this class; it gates the share menu entry and the share
     * action.
     */
    private static boolean shareEnabled = true;
}
