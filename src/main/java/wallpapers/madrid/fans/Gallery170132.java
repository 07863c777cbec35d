package wallpapers.madrid.fans;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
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
import android.provider.BaseColumns;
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

/**
 * Thumbnail grid of the gallery photos. A tap opens the content activity; a long press offers "set
 * as wallpaper" and "share".
 */
public class Gallery170132 extends AndromoActivity implements OnPhotoClickListener {
    private static boolean shareEnabled = true;
    /**
     * Evaluated once when the class loads, not on each activity start.
     */
    private static boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperUnsupported();
    private static AndromoActivity.ParentResolver parentResolver = new AndromoActivity.ParentResolver();
    PhotoAdapter adapter;

    /**
     * The {@link android.support.v7.widget.RecyclerView} that holds the list of photo thumbnails.
     */
    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;
    /**
     * The code of the current storage write permission request.
     */
    int permissionRequestCode;

    /**
     * -1 means not loaded yet. onCreate fills it from ConfigLoader only while it is still -1.
     */
    int startIndex = -1;
    private int previousIndex = -1;
    /**
     * Set just before a direct setStream call and cleared on failure or by the WALLPAPER_CHANGED
     * receiver. It decides whether the success toast is shown.
     */
    private boolean wallpaperPending = false;
    private final BroadcastReceiver wallpaperChangeReceiver = new WallpaperSetReceiver();
    private int selectedPosition;

    private int thumbnailSize = 0;
    private int columnCount = 0;

    /**
     * 1 gives a grid with spacing decoration; 0 or any other value gives a plain vertical list.
     */
    private int layoutMode = 1;

    /**
     * Copies the photo to a folder in the public Pictures directory.
     *
     * @param index                 The photo index to be exported.
     * @param asWallpaper Indicates if the exported file should be named as a wallpaper.
     * @return The URI of the destination file, or null if the operation failed.
     */
    private Uri exportPhotoToPictures(int index, boolean asWallpaper) {
        // picturesUri is assigned before the copy and cleared again if the copy throws.
        Uri picturesUri = null;
        String path = getPhotoPath(index);

        if (path != "") {
            Uri pathUri = Uri.parse(path);
            if (pathUri != null) {
                String fileName = pathUri.getLastPathSegment();
                // The extension includes the dot: "a.jpg" gives ".jpg".
                String extension = fileName.substring(fileName.lastIndexOf("."));
                String baseName;
                File picturesDir;

                if (asWallpaper) {
                    if (fileName != null && !"".equals(fileName)) {
                        extension = fileName.substring(fileName.lastIndexOf("."));
                        // Wallpaper exports are all named wallpaper<N><ext>, for example
                        // wallpaper.jpg, then wallpaper1.jpg.
                        baseName = "wallpaper";
                    } else {
                        extension = ".jpg";
                        baseName = "wallpaper";
                    }
                } else {
                    if (fileName != null && !"".equals(fileName)) {
                        baseName = fileName;
                    } else {
                        extension = ".jpg";
                        baseName = "image";
                    }
                }

                // create Pictures directory if needed
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    picturesDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Madrid Wallpapers");
                } else {
                    picturesDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Madrid Wallpapers");
                }

                // The mkdirs result is not checked. If the directory is still missing, the copy
                // throws an IOException, which is caught below.
                if (!picturesDir.exists()) {
                    //noinspection ResultOfMethodCallIgnored
                    picturesDir.mkdirs();
                }

                String picturesPath = picturesDir.getAbsolutePath();
                if (picturesPath != null) {
                    // uniqueFileUri never returns null; the check is kept for safety.
                    String destinationFileUri = uniqueFileUri(picturesPath, baseName, extension);
                    if (destinationFileUri != null) {
                        picturesUri = Uri.parse(destinationFileUri);
                    }

                    File outputFile = null;
                    if (picturesUri != null) {
                        outputFile = new File(picturesUri.getPath());
                    }

                    if (outputFile != null) {
                        try {
                            AssetFileDescriptor assetFd = getResources().getAssets().openFd(path);
                            copyAssetToFile(assetFd, outputFile);
                            // Asks the media scanner to index the new file so it shows up in
                            // MediaStore and in gallery apps.
                            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, picturesUri));
                        } catch (IOException iox) {
                            iox.printStackTrace();
                            // A failed copy leaves no partial file and no URI behind.
                            outputFile.delete();
                            picturesUri = null;
                        }
                    }
                }
            }
        }

        return picturesUri;
    }

    /**
     * Builds a file URI for a file in the given directory whose name is not taken yet.
     *
     * @param path      The directory path.
     * @param baseName  The base file name.
     * @param extension The file extension.
     * @return The file URI of the first file name that does not exist yet.
     */
    private static String uniqueFileUri(String path, String baseName, String extension) {
        // Tries baseName+ext, then baseName1+ext, baseName2+ext and so on. If wallpaper.jpg and
        // wallpaper1.jpg exist, the result is wallpaper2.jpg. Checking and creating the file are
        // separate steps, not one atomic step.
        String fileName = baseName + extension;
        File outputFile = new File(path, fileName);
        int i = 0;

        while (outputFile.exists()) {
            i++;
            fileName = baseName + i + extension;
            outputFile = new File(path, fileName);
        }

        return "file://" + path + File.separator + fileName;
    }

    private static void copyAssetToFile(AssetFileDescriptor fd, File file) throws IOException {
        BufferedInputStream inputStream = null;
        BufferedOutputStream outputStream = null;

        try {
            byte[] buffer = new byte[8 * 1024];

            // createInputStream reads only this asset's byte range, not the whole package file.
            inputStream = new BufferedInputStream(fd.createInputStream());
            outputStream = new BufferedOutputStream(new FileOutputStream(file));

            int bytes;

            // Copies in 8 KiB chunks until read returns -1 at the end of the asset.
            while ((bytes = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, bytes);
            }
        } catch (IOException iox) {
            iox.printStackTrace();
            throw iox;
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }

                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException iox2) {
                iox2.printStackTrace();
                throw iox2;
            }
        }
    }

    // Data

    /**
     * Gets the path of the photo wallpaper file at the specified index inside the app's assets dir.
     *
     * @param index The index of the photo.
     * @return The asset path of the photo, or an empty string if there is none.
     */
    private String getPhotoPath(int index) {
        String path = "";
        // Full-size photo list. The adapter builds thumbnails from a different array
        // (photo_index_files) using the same position, so both arrays must list the photos in the
        // same order. index must be within the array.
        String[] photoFiles = getResources().getStringArray(R.array.Gallery170132_photo_files);
        if (!"".equals(photoFiles[index])) {
            // This folder prefix must match the one in PhotoAdapter.onBindViewHolder.
            path = "Gallery170132/gallery_842869_526938_170132/" + photoFiles[index];
        }

        return path;
    }

    // Actions

    /**
     * Sets the specified photo as wallpaper.
     *
     * @param index The index of the photo.
     */
    private void setAsWallpaper(int index) {
        if (!wallpaperEnabled) {
            return;
        }

        // On API 9+, or when a chooser is preferred: export the photo, get a MediaStore content
        // URI for it and offer it through an ATTACH_DATA chooser. Otherwise set the wallpaper
        // directly from the asset.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || FeatureSupport.prefersChooser()) {
            if (wallpaperEnabled) {
                String path = getPhotoPath(index);

                if (path != "") {
                    Uri imageUri = exportPhotoToPictures(index, wallpaperEnabled);
                    if (imageUri == null) {
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                        return;
                    }

                    File file = new File(imageUri.getPath());
                    String filePath = file.getAbsolutePath();
                    String whereClause = MediaStore.Images.ImageColumns.DATA + "=? ";
                    // Looks for an existing MediaStore row by file path so the same export is not
                    // inserted twice. Without one, a row is inserted, but only if the export file
                    // exists.
                    Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{BaseColumns._ID}, whereClause, new String[]{filePath}, null);

                    if (cursor != null && cursor.moveToFirst()) {
                        int id = cursor.getInt(cursor.getColumnIndex(BaseColumns._ID));
                        // Builds the content URI as EXTERNAL_CONTENT_URI/<id>.
                        imageUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                    } else if (file.exists()) {
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.Images.ImageColumns.DATA, filePath);
                        imageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    } else {
                        imageUri = null;
                    }
                    if (cursor != null) {
                        cursor.close();
                    }

                    if (imageUri != null) {
                        Intent setWallpaperIntent = new Intent(Intent.ACTION_ATTACH_DATA);
                        setWallpaperIntent.setDataAndType(imageUri, "image/*");
                        setWallpaperIntent.putExtra("mimeType", "image/*");
                        // These grants let the chosen app open the content URI.
                        setWallpaperIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                        Intent chooser = Intent.createChooser(setWallpaperIntent, getString(R.string.set_as_chooser_title));
                        // NEW_TASK lets the chooser start outside this activity's task.
                        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        getActivityTitleForAnalytics();

                        AnalyticsTracker.trackLabeledEvent("Photo", "Set picture as", path);
                        AnalyticsTracker.trackEvent("Photo", "Set picture as");

                        try {
                            startActivity(chooser);
                        } catch (ActivityNotFoundException anfex) {
                            // Reached only when no app accepts ATTACH_DATA.
                            if (FeatureSupport.hasFallbackHandler()) {
                                FeatureSupport.handleFallback(this);
                            } else {
                                // no activity can take the image, attempt to set the photo wallpaper directly
                                try {
                                    if (path != "") {
                                        try (InputStream is = getResources().getAssets().open(path)) {
                                            // Set before setStream so the WALLPAPER_CHANGED
                                            // broadcast that follows shows the success toast.
                                            wallpaperPending = true;

                                            WallpaperManager wm = WallpaperManager.getInstance(this);
                                            wm.setStream(is);

                                            getActivityTitleForAnalytics();

                                            AnalyticsTracker.trackLabeledEvent("Photo", "Set as wallpaper", path);
                                            AnalyticsTracker.trackEvent("Photo", "Set as wallpaper");
                                        } catch (IOException iox) {
                                            wallpaperPending = false;
                                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                        }
                                    }
                                } catch (NullPointerException npex) {
                                    // ignored
                                }
                            }
                        }
                    }
                }
            }
        } else {
            String path = getPhotoPath(index);
            if (path != "") {
                try (InputStream is = getResources().getAssets().open(path)) {
                    wallpaperPending = true;

                    WallpaperManager wm = WallpaperManager.getInstance(this);
                    wm.setStream(is);

                    getActivityTitleForAnalytics();

                    AnalyticsTracker.trackLabeledEvent("Photo", "Set as wallpaper", path);
                    AnalyticsTracker.trackEvent("Photo", "Set as wallpaper");
                } catch (IOException iox) {
                    wallpaperPending = false;
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Opens the specified photo in the content activity.
     *
     * @param position The position of the thumbnail.
     */
    @Override
    public final void onPhotoClick(int position) {
        // check if content class exists, starting an activity with a non-existent class name crashes
        try {
            // The content activity gets the tapped position as "index_position". CLEAR_TOP reuses
            // an existing instance further up the back stack.
            Class<?> contentClass = Class.forName("wallpapers.madrid.fans.Gallery170132_Content");
            Intent i = new Intent(this, contentClass);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.putExtra("index_position", position);
            ActivityLauncher.launch(this, i);
        } catch (ClassNotFoundException cnfex) {
            // ignored
        }
    }

    // Getters/setters

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery170132_activity_title);
    }

    /**
     * Returns the string to be used as activity type in an analytics event.
     *
     * @return The activity type string.
     */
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
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    /**
     * Checks whether the parent activity can be reached.
     */
    @Override
    protected boolean isParentReachable() {
        return parentResolver.isParentReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    // Layout

    /**
     * Handles the back button.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Handles item selections in the pop-up and context menus.
     *
     * @param item The selected menu item.
     * @return true if the event was processed, false otherwise.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean handled = true;

        // The item id carries the adapter position set in onCreateContextMenu. -1 means the holder
        // had no position, and the item goes to the superclass.
        int position = item.getItemId();

        if (position != -1) {
            // The group id selects the action: 1 is wallpaper, 3 is share. These must match the
            // groups added in onCreateContextMenu.
            switch (item.getGroupId()) {
                case 1:
                    if (wallpaperEnabled) {
                        // Request code 2 must match the case in onRequestPermissionsResult.
                        // PermissionRationaleListener reads it from this field.
                        permissionRequestCode = 2;
                        // Kept in a field because the permission answer arrives later, in a
                        // separate callback.
                        selectedPosition = position;
                        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                String suggestionText = getString(R.string.file_save_permission_request);
                                PermissionRationaleListener listener = new PermissionRationaleListener(this);
                                new android.support.v7.app.AlertDialog.Builder(this)
                                        .setMessage(suggestionText)
                                        .setPositiveButton(android.R.string.ok, listener)
                                        .setNegativeButton(android.R.string.cancel, listener)
                                        .create()
                                        .show();
                            } else {
                                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
                            }
                        } else {
                            setAsWallpaper(selectedPosition);
                        }
                    }
                    break;
                case 2:
                    break;
                case 3:
                    if (shareEnabled) {
                        Intent shareIntent = null;
                        if (shareEnabled) {
                            shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("image/jpeg");

                            String path = getPhotoPath(position);
                            if (path != "") {
                                // The provider turns the path after the authority back into this
                                // asset path.
                                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://wallpapers.madrid.fans.provider.FileAssetProvider/" + path));
                                shareIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
                            } else {
                                shareIntent = null;
                            }
                        }

                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }

                    break;
                default:
                    handled = super.onContextItemSelected(item);
                    break;
            }
        } else {
            handled = super.onContextItemSelected(item);
        }

        return handled;
    }

    /**
     * Handles setting up the UI.
     *
     * @param savedInstanceState The saved application state.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered in onCreate and unregistered in onDestroy; the two calls must stay paired.
        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperChangeReceiver, filter);

        if (startIndex == -1) {
            startIndex = ConfigLoader.getThemeId(this);
        }

        setToolbarTitle(R.string.Gallery170132_activity_title);

        // set up the UI components
        recyclerView = findViewById(R.id.recycler);
        if (recyclerView != null) {
            final Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            // calculate the minimum grid view cell size that will yield three columns
            final int thumbnailSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
            // calculate the actual number of columns for the existing display dimensions
            this.columnCount = display.getWidth() / thumbnailSize;
            if (this.columnCount < (double) display.getWidth() / thumbnailSize) {
                this.columnCount++;
            }

            // This field is the real cell width, unlike the local thumbnailSize above: 1920 / 6 =
            // 320, and 1080 / 3 = 360.
            this.thumbnailSize = display.getWidth() / this.columnCount;

            recyclerView.setHasFixedSize(true);

            switch (layoutMode) {
                case 1 :
                    // use a grid layout with the calculated number of columns
                    layoutManager = new GridLayoutManager(this, columnCount);
                    break;
                case 0 :
                    layoutManager = new LinearLayoutManager(this);
                    break;
                default :
                    layoutManager = new LinearLayoutManager(this);
                    break;
            }

            recyclerView.setLayoutManager(layoutManager);
            // start loading the photo thumbnails
            adapter = new PhotoAdapter(this, this.thumbnailSize, this);

            if (layoutMode == 1) {
                recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0F));
            }

            recyclerView.setAdapter(adapter);
        }

        LinearLayout contentAdLayout = findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this,contentAdLayout );
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Executes the delayed load of the ad.
     */
    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();

        LinearLayout contentAdLayout = findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this,contentAdLayout );
    }

    /**
     * Handles activity shutdown.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(wallpaperChangeReceiver);
    }

    /**
     * Handles the options menu item selections.
     *
     * @param item The selected menu item.
     * @return true if the event was processed, false otherwise.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Handles pausing the activity.
     */
    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Handles permission requests responses.
     *
     * @param requestCode  The internal app-level request code.
     * @param permissions  The permissions that were originally requested.
     * @param grantResults The result of the user request.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 2:
                // grantResults is empty when the request was interrupted, so a length check comes
                // before the result check.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsWallpaper(selectedPosition);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /**
     * Handles resuming the activity.
     */
    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Handles starting the activity.
     */
    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Handles the activity stop event.
     */
    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Passes the content view resource ID to the caller.
     */
    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_index_main);
    }

    // Helper classes

    /**
     * Wallpaper set event receiver.
     */
    private final class WallpaperSetReceiver extends BroadcastReceiver {
        // Event management

        /**
         * Handles wallpaper change events.
         */
        @Override
        public final void onReceive(Context context, Intent intent) {
            // Only a change started here (pending flag set) shows the toast. Wallpaper changes
            // made by other apps are ignored.
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    /**
     * Adapter that loads and displays the list of photo thumbnails.
     */
    public static final class PhotoAdapter extends RecyclerView.Adapter {
        private ImageLoader imageLoader = null;
        private OnPhotoClickListener clickListener;
        private final LayoutInflater inflater;
        private int thumbnailSize;
        /**
         * The item count comes from this thumbnail array. Positions are also used to index the
         * full-size photo_files array.
         */
        int photoFilesResId = R.array.Gallery170132_photo_index_files;
        String[] photoFiles;

        Resources resources;

        // Constructor

        /**
         * Creates a new instance of PhotoAdapter object.
         *
         * @param context The current context.
         */
        public PhotoAdapter(Context context, int thumbnailSize, OnPhotoClickListener listener) {
            super();
            inflater = LayoutInflater.from(context);
            imageLoader = ImageLoader.getInstance(context);
            resources = context.getResources();
            photoFiles = resources.getStringArray(photoFilesResId);

            this.thumbnailSize = thumbnailSize;

            this.clickListener = listener;
        }

        // Data

        @Override
        public final int getItemCount() {
            return photoFiles.length;
        }

        // UI display

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            PhotoViewHolder photoViewHolder = (PhotoViewHolder) holder;
            if (photoViewHolder != null && photoViewHolder.thumbnail != null) {
                String path = "Gallery170132/gallery_842869_526938_170132/" + photoFiles[position];
                ImageLoadTask imageLoadTask = new ImageLoadTask(photoViewHolder.thumbnail, path);
                // The tag records the path this view is waiting for. It is cleared when the
                // drawable is available at once.
                photoViewHolder.thumbnail.setTag(path);

                BitmapDrawable imageDrawable = imageLoader.loadDrawable(path, imageLoadTask);
                if (imageDrawable != null) {
                    photoViewHolder.thumbnail.setImageDrawable(imageDrawable);
                    photoViewHolder.thumbnail.setTag(null);
                }
            }
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView adds the item view itself. The parent is
            // passed only so the layout params are inflated.
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);
            return new PhotoViewHolder(itemView, thumbnailSize, clickListener);
        }

        /**
         * View holder for photo thumbnails.
         */
        public static final class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
            /**
             * The thumbnail image view.
             */
            ImageView thumbnail = null;

            // Event management

            /**
             * Listener notified of thumbnail clicks.
             */
            private OnPhotoClickListener clickListener;

            // Constructor

            public PhotoViewHolder(View itemView, int thumbnailSize, OnPhotoClickListener listener) {
                super(itemView);

                this.clickListener = listener;

                // set click listener
                itemView.setOnClickListener(this);

                // set context menu
                if (wallpaperEnabled || shareEnabled) {
                    // The context menu is registered only when at least one of its actions is
                    // enabled.
                    itemView.setOnCreateContextMenuListener(this);
                }

                thumbnail = itemView.findViewById(R.id.thumbnail);

                if (thumbnail != null) {
                    // LinearLayout params, so the thumbnail's parent in the entry layout must be a
                    // LinearLayout. The cell is square.
                    thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize));
                }
            }

            // Event management

            /**
             * Handles thumbnail click events.
             *
             * @param v The view that was clicked.
             */
            @Override
            public final void onClick(View v) {
                if (clickListener != null) {
                    // Can be -1 (NO_POSITION) when the data changed before layout; it is passed on
                    // unchanged.
                    int position = getAdapterPosition();
                    clickListener.onPhotoClick(position);
                }
            }

            /**
             * Handles context menu creation.
             *
             * @param menu     The menu.
             * @param v        The view for which the context menu was requested.
             * @param menuInfo Menu information.
             */
            @Override
            public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                int position = getAdapterPosition();

                menu.setHeaderTitle(R.string.photo_context_menu_title);

                if (wallpaperEnabled) {
                    // The item id carries the adapter position. Groups 1 and 3 are the keys that
                    // onContextItemSelected switches on.
                    menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
                }

                if (shareEnabled) {
                    menu.add(3, position, 0, R.string.photo_context_menu_share);
                }
            }
        }
    }
}
