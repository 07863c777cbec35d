/*
 * Shows the photos listed in resource string arrays as a grid of asset thumbnails, opens a detail
 * screen when one is tapped, and offers a long-press menu to set the photo as wallpaper or share
 * it. On a tap, the adapter's view holder passes the item position to onPhotoClick. A long press
 * fills a context menu whose item ids are adapter positions, and onContextItemSelected routes them
 * by group. The wallpaper route may first wait for the storage permission, keeping the position in
 * selectedItemId until onRequestPermissionsResult continues. It then runs setAsWallpaper, which
 * either streams the asset straight to WallpaperManager or exports it to public storage and opens
 * a chooser. wallpaperPending is set just before a direct wallpaper change, and the receiver
 * registered in onCreate turns it into a success toast.
 */
package wallpapers.madrid.fans;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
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
import android.os.Build;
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

public class Gallery170447 extends AndromoActivity implements OnPhotoClickListener {
    /**
     * Set once in the static block and read by the view holder and menu handler, so the share
     * entry and its handler stay in step.
     */
    private static boolean canShare;
    /**
     * Computed once per class load from DeviceCapabilities. It gates the wallpaper menu entry, the
     * context menu listener and both wallpaper handlers.
     */
    private static boolean canSetWallpaper;
    /**
     * One resolver is shared by every instance and only answers isParentReachable.
     */
    private static ParentResolver parentResolver;
    PhotoAdapter adapter;
    /**
     * Filled in onCreate from the display size; columnCount drives the grid span and itemSize
     * becomes the square thumbnail side.
     */
    private int columnCount;
    private int itemSize;
    protected RecyclerView.LayoutManager layoutManager;
    @SuppressWarnings("unused")
    private int lastPosition = -1;
    /**
     * 1 selects a grid with spacing decoration; 0 or any other value gives a plain vertical list.
     * The constructor sets 1.
     */
    private int layoutType;
    /**
     * Set to 2 before a wallpaper permission request so the rationale dialog's listener asks with
     * the same code that onRequestPermissionsResult checks.
     */
    int permissionRequestCode;

    /**
     * Holds the long-pressed adapter position across the asynchronous permission request, so
     * setAsWallpaper can still use it when the grant arrives.
     */
    private int selectedItemId;
    /**
     * -1 means not yet loaded; onCreate fills it from ConfigLoader.getThemeId only while it is
     * still -1.
     */
    int spanCount;
    protected RecyclerView recyclerView;
    /**
     * True only between a direct WallpaperManager.setStream call and the next wallpaper-changed
     * broadcast; this limits the success toast to changes made here.
     */
    private boolean wallpaperPending;

    /**
     * Registered in onCreate and unregistered in onDestroy, so its lifetime matches the
     * activity's.
     */
    private final BroadcastReceiver wallpaperChangedReceiver;

    static {
        canShare = true;
        canSetWallpaper = !DeviceCapabilities.isWallpaperUnsupported();
        parentResolver = new ParentResolver();
    }

    public Gallery170447() {
        super();
        spanCount = -1;
        this.wallpaperPending = false;
        this.itemSize = 0;
        this.columnCount = 0;
        this.layoutType = 1;
        // Created here so the final field is non-null before onCreate registers it.
        this.wallpaperChangedReceiver = new WallpaperChangeReceiver();
    }

    private Uri exportPhoto(final int index, final boolean wallpaper) {
        File targetFile = null;
        Uri targetUri = null;
        File targetDirectory = null;
        final String assetPath = this.getPhotoAssetPath(index);
        if (assetPath != "") {
            // The asset path is parsed as a URI only to take its last segment as the file name.
            Uri uri = Uri.parse(assetPath);
            if (uri != null) {
                String filename = uri.getLastPathSegment();
                // The extension keeps its dot, e.g. ".png" from "photo7.png".
                String extension = filename.substring(filename.lastIndexOf("."));
                if (wallpaper) {
                    if (filename != null && !"".equals(filename)) {
                        extension = filename.substring(filename.lastIndexOf("."));
                        filename = "wallpaper";
                    }
                    else {
                        filename = "wallpaper";
                        extension = ".jpg";
                    }
                }
                else if (filename == null || "".equals(filename)) {
                    filename = "image";
                    extension = ".jpg";
                }
                // Both branches end in the same "Madrid Wallpapers" folder under Pictures. The
                // public-directory API exists from FROYO on, so older systems build the path by
                // hand.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    targetDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Madrid Wallpapers");
                }
                else {
                    targetDirectory = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Madrid Wallpapers");
                }
                // The mkdirs result is not checked; if the folder cannot be made, opening the
                // output stream throws and the method returns null.
                if (!targetDirectory.exists()) {
                    targetDirectory.mkdirs();
                }
                String targetPath = targetDirectory.getAbsolutePath();
                if (targetPath != null) {
                    targetPath = uniqueFilePath(targetPath, filename, extension);
                }
                if (targetPath != null) {
                    uri = Uri.parse(targetPath);
                    targetUri = uri;
                    if (uri != null) {
                        targetFile = new File(uri.getPath());
                    }
                }
                else {
                    targetUri = null;
                }
                if (targetFile != null) {
                    try {
                        // AssetManager.openFd throws an IOException for assets stored compressed
                        // in the package; that lands in the catch below like any other copy
                        // failure.
                        copyAssetToFile(this.getResources().getAssets().openFd(assetPath), targetFile);
                        // The scan runs asynchronously, so setAsWallpaper cannot rely on the
                        // MediaStore row existing yet and has an insert fallback.
                        this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, targetUri));
                    }
                    catch (IOException e) {
                        e.printStackTrace();
                        // A failed copy leaves no partial file and no URI behind.
                        targetFile.delete();
                        targetUri = null;
                    }
                }
            }
        }
        return targetUri;
    }

    // Appends an increasing number to the file name until no file with that name exists.
    private static String uniqueFilePath(final String path, final String filename, final String extension) {
        // Example: in a folder that already holds wallpaper.png and wallpaper1.png, the loop tries
        // counters 1 and 2 and returns ".../wallpaper2.png". The first candidate has no number.
        int counter = 0;
        File testFile = new File(path, filename + extension);
        String properFilename = filename + extension;
        while (testFile.exists()) {
            ++counter;
            properFilename = filename + counter + extension;
            testFile = new File(path, properFilename);
        }
        return "file://" + path + File.separator + properFilename;
    }

    /**
     * Streams the asset into targetFile in 8 KB chunks and closes both streams in the finally
     * block. Every IOException is printed and rethrown, so the caller can delete the partial file.
     */
    private static void copyAssetToFile(final AssetFileDescriptor asset, final File targetFile) throws IOException {
        BufferedInputStream inputStream = null;
        BufferedOutputStream outputStream = null;
        try {
            final byte[] buffer = new byte[8192];
            inputStream = new BufferedInputStream(asset.createInputStream());
            outputStream = new BufferedOutputStream(new FileOutputStream(targetFile));
            int bytesRead;
            // read returns -1 at end of stream; writing only bytesRead bytes keeps the last short
            // chunk from carrying stale buffer contents.
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, bytesRead);
            }
        }
        catch (IOException e2) {
            e2.printStackTrace();
            throw e2;
        }
        finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            }
            catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Maps a position to a full asset path by prefixing the gallery asset folder to the entry in
     * Gallery170447_photo_files. An empty entry gives "", and a position outside the array throws
     * ArrayIndexOutOfBoundsException. The adapter's thumbnails come from a different array,
     * Gallery170447_photo_index_files, indexed by the same position.
     */
    private String getPhotoAssetPath(final int index) {
        String path = "";
        final String[] files = this.getResources().getStringArray(R.array.Gallery170447_photo_files);
        if (!"".equals(files[index])) {
            path = "Gallery170447/gallery_842869_526938_170447/" + files[index];
        }
        return path;
    }

    /**
     * Two routes. Below GINGERBREAD, unless FeatureSupport.prefersChooser() says otherwise, the
     * asset is streamed straight into WallpaperManager. Otherwise it is exported to public
     * storage, given a MediaStore content URI and offered to other apps through an
     * ACTION_ATTACH_DATA chooser. If that chooser cannot start, FeatureSupport's fallback runs, or
     * failing that the direct stream.
     */
    private void setAsWallpaper(final int index) {
        if (Gallery170447.canSetWallpaper) {
            // The labeled block lets the direct route break out so the chooser route below is not
            // also run.
            setWallpaper: {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !FeatureSupport.prefersChooser()) {
                    final String path = this.getPhotoAssetPath(index);
                    if (path != "") {
                        try (InputStream inputStream = this.getResources().getAssets().open(path)) {
                            // Set before setStream so the wallpaper-changed broadcast finds it
                            // true. The catch resets it, so a later unrelated change shows no
                            // toast.
                            this.wallpaperPending = true;
                            WallpaperManager.getInstance(this).setStream(inputStream);
                            this.getActivityTitleForAnalytics();
                            AnalyticsTracker.trackLabeledEvent("Photo", "Set as wallpaper", path);
                            AnalyticsTracker.trackEvent("Photo", "Set as wallpaper");
                        }
                        catch (IOException e2) {
                            this.wallpaperPending = false;
                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                        }
                    }
                    break setWallpaper;
                }
                if (Gallery170447.canSetWallpaper) {
                    final String photoAssetPath = this.getPhotoAssetPath(index);
                    if (photoAssetPath != "") {
                        // canSetWallpaper is true on this path, so the export is named "wallpaper"
                        // with the asset's extension.
                        final Uri exportUri = this.exportPhoto(index, Gallery170447.canSetWallpaper);
                        if (exportUri == null) {
                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                            return;
                        }
                        final File imageFile = new File(exportUri.getPath());
                        final String imageFilePath = imageFile.getAbsolutePath();
                        // Looks up the exported file's MediaStore row by its _data path. When
                        // found, the row id is appended to the images URI, e.g. id 42 gives
                        // EXTERNAL_CONTENT_URI/42.
                        final Cursor imageCursor = this.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { "_id" }, "_data=? ", new String[] { imageFilePath }, null);
                        Uri imageUri;
                        if (imageCursor != null && imageCursor.moveToFirst()) {
                            final int id = imageCursor.getInt(imageCursor.getColumnIndex("_id"));
                            imageUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                        }
                        else {
                            // The asynchronous scan may not have indexed the file yet. Inserting a
                            // row with just its path gives a content URI anyway, and this is done
                            // only when the file exists.
                            imageUri = null;
                            if (imageFile.exists()) {
                                final ContentValues values = new ContentValues();
                                values.put("_data", imageFilePath);
                                imageUri = this.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                            }
                        }
                        // query may return null, hence the check before closing; the id has
                        // already been read by this point.
                        if (imageCursor != null) {
                            imageCursor.close();
                        }
                        if (imageUri != null) {
                            final Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                            intent.setDataAndType(imageUri, "image/*");
                            intent.putExtra("mimeType", "image/*");
                            // Lets the chosen app open the image URI.
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            final Intent chooserIntent = Intent.createChooser(intent, this.getString(R.string.set_as_chooser_title));
                            chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            this.getActivityTitleForAnalytics();
                            AnalyticsTracker.trackLabeledEvent("Photo", "Set picture as", photoAssetPath);
                            AnalyticsTracker.trackEvent("Photo", "Set picture as");
                            try {
                                this.startActivity(chooserIntent);
                            }
                            catch (ActivityNotFoundException e3) {
                                if (FeatureSupport.hasFallbackHandler()) {
                                    FeatureSupport.handleFallback(this);
                                }
                                else {
                                    try {
                                        if (photoAssetPath == "") {
                                            return;
                                        }
                                        try (InputStream inputStream = this.getResources().getAssets().open(photoAssetPath)) {
                                            this.wallpaperPending = true;
                                            WallpaperManager.getInstance(this).setStream(inputStream);
                                            this.getActivityTitleForAnalytics();
                                            AnalyticsTracker.trackLabeledEvent("Photo", "Set as wallpaper", photoAssetPath);
                                            AnalyticsTracker.trackEvent("Photo", "Set as wallpaper");
                                        }
                                        catch (IOException e4) {
                                            this.wallpaperPending = false;
                                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                        }
                                    }
                                    catch (NullPointerException e5) {}
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public final void onPhotoClick(final int photoIndex) {
        try {
            final Class<?> contentClass = Class.forName("wallpapers.madrid.fans.Gallery170447_Content");
            final Intent intent = new Intent(this, contentClass);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("index_position", photoIndex);
            ActivityLauncher.launch(this, intent);
        }
        catch (ClassNotFoundException e) {}
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return this.getString(R.string.Gallery170447_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo Index";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        // Supplies the class names from activity_000_classes to the base activity.
        return this.getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        // Delegates to the shared resolver with the "material" key.
        return Gallery170447.parentResolver.isParentReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onContextItemSelected(final MenuItem item) {
        final int itemId = item.getItemId();
        if (itemId == -1) return super.onContextItemSelected(item);
        switch (item.getGroupId()) {
            default: {
                return super.onContextItemSelected(item);
            }
            case 1: {
                if (!Gallery170447.canSetWallpaper) return true;
                // Both values are stored before the permission check because the grant arrives
                // later, in onRequestPermissionsResult.
                this.permissionRequestCode = 2;
                this.selectedItemId = itemId;
                // exportPhoto writes into public external storage, so the wallpaper route needs
                // WRITE_EXTERNAL_STORAGE first.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        final String message = this.getString(R.string.file_save_permission_request);
                        final DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(final DialogInterface dialog, final int which) {
                                // Only confirming the rationale requests the permission.
                                if (which == DialogInterface.BUTTON_POSITIVE) {
                                    ActivityCompat.requestPermissions(Gallery170447.this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, Gallery170447.this.permissionRequestCode);
                                }
                            }
                        };
                        // OK and Cancel share one listener; Cancel closes the dialog without
                        // requesting, so no wallpaper is set.
                        new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, clickListener).setNegativeButton(android.R.string.cancel, clickListener).create().show();
                    }
                    else {
                        // The literal 2 equals permissionRequestCode, so the result is handled by
                        // the same branch.
                        ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 2);
                    }
                    // The menu event is consumed now; the wallpaper is set only if
                    // onRequestPermissionsResult reports a grant.
                    return true;
                }
                // Permission already held, so the wallpaper is set right away.
                this.setAsWallpaper(this.selectedItemId);
                return true;
            }
            case 3: {
                if (Gallery170447.canShare) {
                    Intent intent = null;
                    if (Gallery170447.canShare) {
                        final Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("image/jpeg");
                        final String assetPath = this.getPhotoAssetPath(itemId);
                        if (assetPath != "") {
                            // The content URI puts the asset path after the FileAssetProvider
                            // authority, so the share needs no exported file and no storage
                            // permission.
                            final Uri assetUri = Uri.parse("content://wallpapers.madrid.fans.provider.FileAssetProvider/" + assetPath);
                            shareIntent.putExtra(Intent.EXTRA_STREAM, assetUri);
                            intent = Intent.createChooser(shareIntent, this.getString(R.string.share_using));
                        }
                        else {
                            intent = null;
                        }
                    }
                    if (intent != null) {
                        this.startActivity(intent);
                    }
                }
                return true;
            }
            case 2: {
                return true;
            }
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Listens for every wallpaper change; the receiver itself decides whether this activity
        // caused it.
        final IntentFilter wallpaperFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        this.registerReceiver(wallpaperChangedReceiver, wallpaperFilter);

        // The theme lookup runs only while spanCount still holds its -1 marker.
        if (spanCount == -1) {
            spanCount = ConfigLoader.getThemeId(this);
        }

        this.setToolbarTitle(R.string.Gallery170447_activity_title);

        this.recyclerView = this.findViewById(R.id.recycler);
        if (this.recyclerView != null) {
            final WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
            final Display display = wm.getDefaultDisplay();
            // Sizing example: a 1000x1920 display gives min(333, 640) = 333, and 1000 / 333 = 3
            // columns. Since 3 is less than 1000 / 333.0, the count rounds up to 4, so itemSize
            // becomes 1000 / 4 = 250. With 1080x1920 the division is exact: 3 columns of 360.
            this.itemSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
            this.columnCount = display.getWidth() / this.itemSize;
            if (this.columnCount < (double) display.getWidth() / this.itemSize)
                ++this.columnCount;
            this.itemSize = display.getWidth() / this.columnCount;

            // Adapter changes do not resize the RecyclerView itself, so it can skip relayout of
            // its own bounds.
            this.recyclerView.setHasFixedSize(true);
            switch (this.layoutType) {
                default: {
                    this.layoutManager = new LinearLayoutManager(this);
                    break;
                }
                case 0: {
                    this.layoutManager = new LinearLayoutManager(this);
                    break;
                }
                case 1: {
                    this.layoutManager = new GridLayoutManager(this, this.columnCount);
                    break;
                }
            }
            this.recyclerView.setLayoutManager(this.layoutManager);

            // The computed itemSize becomes the square thumbnail side, and this activity receives
            // the taps.
            this.adapter = new PhotoAdapter(this, this.itemSize, this);
            if (this.layoutType == 1) {
                // The 4.0f spacing decoration is added only for the grid layout.
                this.recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0f));
            }
            this.recyclerView.setAdapter(this.adapter);
        }
        // Fills contentAdLayout; onDelayedAdLoad repeats the same call.
        AdLoader.loadAd(this, (LinearLayout) this.findViewById(R.id.contentAdLayout));
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdLoader.loadAd(this, (LinearLayout) this.findViewById(R.id.contentAdLayout));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in onCreate; unregistering a receiver that was never
        // registered would throw IllegalArgumentException.
        this.unregisterReceiver(this.wallpaperChangedReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        if (requestCode == 2) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                this.setAsWallpaper(this.selectedItemId);
            }
            return;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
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
        // The layout must contain the recycler and contentAdLayout views that onCreate looks up.
        this.setContentView(R.layout.photo_index_main);
    }

    /**
     * An inner class so it can read and clear the enclosing activity's wallpaperPending.
     */
    private final class WallpaperChangeReceiver extends BroadcastReceiver {
        private WallpaperChangeReceiver() {
        }

        @Override
        public final void onReceive(final Context context, final Intent intent) {
            // One toast per direct setStream call; the flag is cleared so later changes made by
            // other apps stay silent.
            if (Gallery170447.this.wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                Gallery170447.this.wallpaperPending = false;
            }
        }
    }

    /**
     * Binds one square thumbnail per entry of Gallery170447_photo_index_files and loads each
     * through the shared ImageLoader. Taps and long presses are handled by the view holder.
     */
    public static final class PhotoAdapter extends RecyclerView.Adapter {
        private final LayoutInflater inflater;
        private ImageLoader imageLoader;
        private OnPhotoClickListener clickListener;
        private int thumbnailWidth;
        /**
         * A different array from the one getPhotoAssetPath reads; the two are matched by position
         * only.
         */
        int photoFilesResId = R.array.Gallery170447_photo_index_files;
        Resources resources;
        String[] photoFiles;

        public PhotoAdapter(Context context, int thumbWidth, OnPhotoClickListener clickListener) {
            this.inflater = LayoutInflater.from(context);
            this.imageLoader = ImageLoader.getInstance(context);
            this.resources = context.getResources();
            photoFiles = this.resources.getStringArray(photoFilesResId);
            this.thumbnailWidth = thumbWidth;
            this.clickListener = clickListener;
        }

        @Override
        public final int getItemCount() {
            return photoFiles.length;
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder vh, final int position) {
            PhotoViewHolder holder = (PhotoViewHolder) vh;
            if (holder != null && holder.thumbnail != null) {
                final String path = "Gallery170447/gallery_842869_526938_170447/" + photoFiles[position];

                // The tag records the path the view is waiting for. A non-null drawable from
                // loadDrawable is available at once, so it is shown and the tag cleared.
                final ImageLoadTask imageLoadTask = new ImageLoadTask(holder.thumbnail, path);
                holder.thumbnail.setTag(path);
                final BitmapDrawable drawable = imageLoader.loadDrawable(path, imageLoadTask);
                if (drawable != null) {
                    holder.thumbnail.setImageDrawable(drawable);
                    holder.thumbnail.setTag(null);
                }
            }

        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
            // attachToRoot is false because RecyclerView adds the item view itself.
            final View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);
            return new PhotoViewHolder(itemView, this.thumbnailWidth, this.clickListener);
        }

        /**
         * Forwards taps to the click listener and builds the long-press menu. The thumbnail is
         * forced to a square of the computed size.
         */
        public static final class PhotoViewHolder extends RecyclerView.ViewHolder
                implements View.OnClickListener, View.OnCreateContextMenuListener {
            private OnPhotoClickListener listener;
            ImageView thumbnail = null;
            public PhotoViewHolder(final View itemView, final int thumbnailWidth, final OnPhotoClickListener listener) {
                super(itemView);
                this.listener = listener;
                itemView.setOnClickListener(this);
                // The context menu listener is attached only when at least one menu action is
                // available.
                if (Gallery170447.canSetWallpaper || Gallery170447.canShare) {
                    itemView.setOnCreateContextMenuListener(this);
                }

                this.thumbnail = itemView.findViewById(R.id.thumbnail);
                if (this.thumbnail != null) {
                    this.thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbnailWidth, thumbnailWidth));
                }

            }

            @Override
            public final void onClick(final View v) {
                if (this.listener != null) {
                    // getAdapterPosition can be NO_POSITION (-1) while an item is being removed,
                    // and it is passed on unchanged.
                    final int position = this.getAdapterPosition();
                    this.listener.onPhotoClick(position);
                }
            }

            @Override
            public final void onCreateContextMenu(final ContextMenu menu, final View v, final ContextMenu.ContextMenuInfo menuInfo) {
                // The position becomes each entry's item id, and groups 1 and 3 match the cases in
                // onContextItemSelected.
                final int position = this.getAdapterPosition();
                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if (Gallery170447.canSetWallpaper) {
                    menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
                }
                if (Gallery170447.canShare) {
                    menu.add(3, position, 0, R.string.photo_context_menu_share);
                }
            }

        }
    }
}
