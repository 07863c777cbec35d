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
import android.content.res.AssetManager;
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
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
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

/**
 * Pages through the photos named in the Gallery170447 string arrays and offers captions, sharing
 * and setting a photo as wallpaper. Caption visibility is one flag for all pages, and it is kept
 * across recreation under EXTRA_CAPTION_STATE.
 */
public class Gallery170447_Content extends AndromoActivity implements ViewPager.OnPageChangeListener {
  private static final int REQUEST_STORAGE_PERMISSION_FOR_SET_AS = 2;
  private static final int GROUP_SET_WALLPAPER_GENERIC = 1;
  private static final int GROUP_SHARE                 = 3;
  private static final String EXTRA_CAPTION_STATE = "CaptionState";
  //** Toggle these if you need to disable a feature for some reason
  private boolean wallpaperEnabled              = !DeviceCapabilities.isWallpaperUnsupported();
  private boolean shareEnabled                  = true;

  //** Toggle these if you want to show or hide certain UI elements by default
  private boolean captionsEnabledByDefault  = true;
  int selectedPosition = -1;
  /**
  * Helper for identifying the activity's navigation parent in order to enable the
  * Up affordance in the action bar.
  */
  private static ParentResolver navigationHelper = new ParentResolver();
    
  /**
   * Shows a confirmation once a requested wallpaper change has happened.
   */
  private final class WallpaperSetReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
      // ACTION_WALLPAPER_CHANGED also fires when other apps change the wallpaper, so the toast is
      // shown only while this activity has a change of its own pending. Clearing the flag stops a
      // second broadcast from showing it again.
      if (wallpaperChangePending) {
        Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
        wallpaperChangePending = false;
      }
    }
  };
  private final BroadcastReceiver wallpaperChangeReceiver = new WallpaperSetReceiver();
  /**
   * Set just before a wallpaper stream is applied. It is cleared on IOException or once the
   * confirmation toast has been shown.
   */
  private boolean wallpaperChangePending = false;
  /**
   * A PagerAdapter to display photos with their associated captions.
   */
  public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
    /**
     * Keyed by page position. The references are weak so that pages dropped by the state pager can
     * be collected; the caption toggle uses this map to reach live pages other than the current
     * one.
     */
    Map<Integer, WeakReference<Fragment>> fragmentRefs;

    public PhotoPagerAdapter(FragmentManager fragmentManager) {
      super(fragmentManager);
      fragmentRefs = new HashMap<Integer, WeakReference<Fragment>>();
    }
    
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
      super.destroyItem(container, position, object);
      // The entry stays in the map, but its reference is cleared, so later lookups get null
      // instead of a destroyed fragment.
      WeakReference<Fragment> refFragment = fragmentRefs.get(position);
      if (refFragment != null) {
        refFragment.clear();
      }
    }
    @Override
    public int getCount() {
      // The titles and captions arrays are read by the same position, so each must be at least as
      // long as photo_files.
      return getResources().getStringArray(R.array.Gallery170447_photo_files).length;
    }
    
    @Override
    public Fragment getItem(int position) {
      Fragment fragment = null;
      Resources resources = getResources();

      if (resources != null) {
        String[] photos   = resources.getStringArray(R.array.Gallery170447_photo_files);
        String[] titles   = resources.getStringArray(R.array.Gallery170447_photo_titles);
        String[] captions = resources.getStringArray(R.array.Gallery170447_photo_captions);
           
        if (photos != null && titles != null && captions != null) {
          // The folder prefix must stay identical to the one in getPhotoPath, or sharing and
          // exporting would point at a different asset than the one displayed.
          fragment = PhotoViewerFragment.newInstance("Gallery170447/gallery_842869_526938_170447/" + photos[position], titles[position], 
                                                    captions[position], captionsShown, imageLoader);
        }
        return fragment;
      }
      return null;
    }
    
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
      // The cast assumes every page is a PhotoViewerFragment. Any older reference for this
      // position is cleared before it is replaced.
      Object object = super.instantiateItem(container, position);
      
      if (object != null) {
        PhotoViewerFragment photoFragment = (PhotoViewerFragment)object; 
        WeakReference<Fragment> refFragment = fragmentRefs.get(position);
        if (refFragment != null) {
         refFragment.clear();
        }
        fragmentRefs.put(position, new WeakReference<Fragment>(photoFragment));
      }
      return object;
    }
    
  }
    
  PhotoViewPager pager;
  PhotoPagerAdapter pagerAdapter;
  
  private int storagePermissionRequestCode;
  private boolean restorePositionFromIntent = true;
  private boolean captionsShown = captionsEnabledByDefault;
  private ImageLoader imageLoader = null;

  /**
  * Exports the specified photo to shared storage.
  * @param index Index of the photo to export
  * @param isWallpaper True if it's a wallpaper being exported
  * @return URI of the exported file
  */
  private Uri exportPhoto(int index, boolean isWallpaper) {
    // Copies the asset into the public Pictures folder "Madrid Wallpapers" and never overwrites an
    // existing file. For a wallpaper the stem becomes "wallpaper" and the asset's extension is
    // kept, so "beach.png" is exported as wallpaper.png, then wallpaper1.png, and so on. A failed
    // copy is logged, its partial file deleted, and null returned.
    Uri fileUri = null;
    String assetPath = getPhotoPath(index);
    if (assetPath != "") {
      AssetFileDescriptor fileDescriptor = null;
      Uri src = Uri.parse(assetPath);
      if (src != null) {
        File dest;
        AssetManager assetManager;
        String fileExtension;
        String defaultBasename = "image";
        String basename = src.getLastPathSegment();
        Resources resources = getResources();
        int start = basename.lastIndexOf(".");
        fileExtension = basename.substring(start);
        if (isWallpaper) {
          defaultBasename = "wallpaper";
          if (basename == null || "".equals(basename)) {
            basename = defaultBasename;
            fileExtension = ".jpg";
          } else {
            start = basename.lastIndexOf(".");
            fileExtension = basename.substring(start);
            basename = defaultBasename;
          }
        } else if (basename == null || "".equals(basename)) {
          basename = defaultBasename;
          fileExtension = ".jpg";
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
          // The public pictures directory is only available from API level 8.
          dest = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Madrid Wallpapers");
        } else {
          dest = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Madrid Wallpapers");
        }
        if (!dest.exists()) {
          dest.mkdirs();
        }
        String path = dest.getAbsolutePath();
        String filename = null;
        if (path != null) {
          filename = uniqueFileUrl(path, basename, fileExtension);
        }
        if (filename != null) {
          fileUri = Uri.parse(filename);
          if (fileUri != null) {
            dest = new File(fileUri.getPath());
          }
        }
        if (dest != null) {
          // Save the asset to shared storage.
          assetManager = resources.getAssets();
          try {
            fileDescriptor = assetManager.openFd(assetPath);
            copyAssetToFile(fileDescriptor, dest);
            // Asks the media scanner to index the new file so that gallery apps can see it.
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fileUri));
          } catch (IOException e) {
            e.printStackTrace();
            dest.delete();
            fileUri = null;
          }
        }
      }
    }
    return fileUri;
  }
  /**
   * Returns a file URL built from a directory, a base filename, a number and an extension, in the form file://<dir>/<basename><num><ext>.
   * This is used as a utility method to avoid overwriting an existing file during export if it is already present in the device's storage.
   * 
   * @param dir Directory in which the file will be placed
   * @param baseName Name of the file without extension
   * @param extension Extension of the file
   * @return String containing a unique directory path + filename combination
   */
  private static String uniqueFileUrl(String dir, String baseName, String extension) {
    String name = baseName + extension;

    File file = new File(dir, name);
    int index = 0;
    // Test whether a file with this name already exists.
    while (file.exists()) {
      index++;
      name = baseName + index + extension;
      file = new File(dir, name);
    }

    // Create a file URI.
    return "file://" + dir + File.separator + name;
  }
  private void requestStoragePermissionAndSet() {
    // Stored in a field so that the rationale dialog requests with the same code that
    // onRequestPermissionsResult matches.
    storagePermissionRequestCode = REQUEST_STORAGE_PERMISSION_FOR_SET_AS;
    String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    if (android.support.v4.content.ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
      if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
        String text = getString(R.string.file_save_permission_request);
        DialogInterface.OnClickListener requestHandler = new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
            // Only the positive button asks for the permission; any other button just dismisses
            // the dialog.
            switch (which) {
              case DialogInterface.BUTTON_POSITIVE:
                ActivityCompat.requestPermissions(Gallery170447_Content.this, new String[] {permission}, storagePermissionRequestCode);
            }
          }
        };
        new android.support.v7.app.AlertDialog.Builder(this)
          .setMessage(text)
          .setPositiveButton(android.R.string.ok, requestHandler)
          .setNegativeButton(android.R.string.cancel, requestHandler)
          .create()
          .show();
      } else {
        ActivityCompat.requestPermissions(this, new String[] {permission}, REQUEST_STORAGE_PERMISSION_FOR_SET_AS);
      }
    } else {
      // Permission is already held, so the photo is set straight away.
      setPhotoAs(pager.getCurrentItem());
    }
  }
  /**
  * Updates the caption visibility of a fragment.
  * 
  * @param index Index of the fragment to update
  * @param showCaptions Whether captions should be shown
  * @param animate Whether the caption change should be animated
  */
  private void updateFragmentCaptions(int index, boolean showCaptions, boolean animate) {
    // The bounds check lets callers pass position + 1 past the last page without error. Going
    // through instantiateItem also records the fragment in fragmentRefs.
    if (index >= 0 && index < pagerAdapter.getCount()) {
      PhotoViewerFragment fragment = (PhotoViewerFragment)pagerAdapter.instantiateItem(pager, index);
      if (fragment != null) {
        fragment.setCaptionsVisible(showCaptions, animate);
      }
    }
  }
  /**
  * Copies an asset file descriptor to a regular file.
  * @param assetFileDesc The asset file descriptor to be copied
  * @param dst The destination file
  * @throws IOException If an error occurs during the copy
  */
  private static void copyAssetToFile(AssetFileDescriptor assetFileDesc, File dst) throws IOException {
    InputStream inputStream = null;
    OutputStream outputStream = null;
    try {
      // Copies in 8 KB chunks. The input stream is closed before the output stream, and close
      // errors are logged and rethrown like copy errors.
      byte[] buffer = new byte[8192]; // 8K  buffer
      inputStream = new BufferedInputStream(assetFileDesc.createInputStream());
      outputStream = new BufferedOutputStream(new FileOutputStream(dst));
      int bytesRead;

      while ((bytesRead = inputStream.read(buffer)) != -1) {
        outputStream.write(buffer, 0, bytesRead);
      }
    } catch (IOException e) {
      e.printStackTrace();
      throw e;
    } finally {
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
  * Creates an Intent that can be used to invoke another app to view a photo.
  * 
  * @param imageIndex Index of the photo to share
  * @return Intent that can be used to invoke another app to view the photo or null if the photo cannot be shared
  */
  private Intent createShareIntent(int imageIndex) {
    // Returns a chooser for an ACTION_SEND of the photo, or null when sharing is off or the index
    // has no photo.
    if (shareEnabled) {
      Intent intent = null;
      if (shareEnabled) {
        intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/jpeg");
        // Provider scheme authority needs to match this package and provider must contain this path.
        String assetPath = getPhotoPath(imageIndex);
        if (assetPath != "") {
          Uri imageUri = Uri.parse("content://wallpapers.madrid.fans.provider.FileAssetProvider/" + assetPath);
          intent.putExtra(Intent.EXTRA_STREAM, imageUri);
        } else {
          intent = null;
        }
      }
      if (intent != null) {
        return Intent.createChooser(intent, getString(R.string.share_using));
      }
    }
    return null;
  }
  /**
   * Retrieves the path to the photo at a given index.
   * @param index Index of the photo whose path is to be retrieved
   */
  private String getPhotoPath(int index) {
    // An out-of-range index gives "", and callers test for "" before using the path.
    String result = "";
    String[] photos = getResources().getStringArray(R.array.Gallery170447_photo_files);
    if (index >= 0 && index < photos.length) {
      if (!"".equals(photos[index])) {
        result = "Gallery170447/gallery_842869_526938_170447/" + photos[index];
      }
    }
    return result;
  }
  /**
  * Sets a photo as system wallpaper or configures it using an ACTION_ATTACH_DATA Intent.
  * 
  * @param index Index of the photo to set as wallpaper
  */
  private void setPhotoAs(int index) {
    // On API levels below 9 without set-as support, the asset is streamed straight into
    // WallpaperManager. Otherwise the photo is exported and offered to other apps through an
    // ACTION_ATTACH_DATA chooser, and it falls back to the direct stream if no app can take it.
    if (wallpaperEnabled && Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !FeatureSupport.prefersChooser()) {
      // Set the wallpaper directly from the asset stream.
      if (wallpaperEnabled) {
        String assetPath = getPhotoPath(index);
        if (assetPath != "") {
          try (InputStream inputStream = getResources().getAssets().open(assetPath)) {
            // Raised before setStream so that the broadcast the change causes is recognised as
            // ours.
            wallpaperChangePending = true;
            WallpaperManager.getInstance(this).setStream(inputStream);
            getActivityTitleForAnalytics();
            AnalyticsTracker.trackLabeledEvent("Photo", "Set as wallpaper", assetPath);
            AnalyticsTracker.trackEvent("Photo", "Set as wallpaper");
          } catch (IOException e1) {
            wallpaperChangePending = false;
            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
          }
        }
      }
    } else {
      Uri fileUri;
      if (wallpaperEnabled) {
        String assetPath = getPhotoPath(index);
        if (assetPath != "") {
          // wallpaperEnabled is true on this path, so the exported file is named "wallpaper" plus
          // a suffix.
          fileUri = exportPhoto(index, wallpaperEnabled);
          if (fileUri == null) {
            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
            return;
          }
          File file = new File(fileUri.getPath());
          String absPath = file.getAbsolutePath();
          String[] projection = new String[] { MediaStore.Images.Media._ID, };
          String selection = MediaStore.Images.Media.DATA + "=? ";
          String[] selectionArgs = new String[] { absPath };
          String sortOrder = null;
          Cursor cursor = null;
          Uri uri = null;

          // Looks up an existing MediaStore row by file path and reuses its id. If none exists and
          // the file is present, a row is inserted, so the chooser always receives a MediaStore
          // content URI rather than a file path.
          cursor = getContentResolver().query(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            projection,
            selection,
            selectionArgs, 
            sortOrder);
          if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        String.valueOf(id));
          } else if (file.exists()) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, absPath);
            uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
          }
          if (cursor != null) {
            cursor.close();
          }
          if (uri != null) {
            Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
            intent.setDataAndType(uri, "image/*");
            intent.putExtra("mimeType", "image/*");
            // Lets whichever app is chosen read and write the MediaStore item it is handed.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getActivityTitleForAnalytics();
            AnalyticsTracker.trackLabeledEvent("Photo", "Set picture as", assetPath);
            AnalyticsTracker.trackEvent("Photo", "Set picture as");
            try {
              startActivity(chooser);
            } catch (ActivityNotFoundException e) {
              // No activity handles the request, so fall back.
              if (FeatureSupport.hasFallbackHandler()) {
                FeatureSupport.handleFallback(this);
              }else{
                try {
                  if (assetPath != "") {
                    try (InputStream inputStream = getResources().getAssets().open(assetPath)) {
                      wallpaperChangePending = true;
                      WallpaperManager.getInstance(this).setStream(inputStream);
                      getActivityTitleForAnalytics();
                      AnalyticsTracker.trackLabeledEvent("Photo", "Set as wallpaper", assetPath);
                      AnalyticsTracker.trackEvent("Photo", "Set as wallpaper");
                    } catch (IOException e1) {
                      wallpaperChangePending = false;
                      Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                  }
                } catch (NullPointerException e1) {
                  // The fallback failed; nothing else to try.
                }
              }
            }
          }
        }
      }
    }
  }
  @Override
  public void onPageScrollStateChanged(int index) {
    // Nothing to do here.
  }
  
  @Override
  public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
     // Brings the page at position and the one after it in line with captionsShown. If position +
     // 1 is past the last page, the bounds check ignores it.
     this.updateFragmentCaptions(position, captionsShown, false);
     this.updateFragmentCaptions(position + 1, captionsShown, false);
  }
  
  @Override
  public void onPageSelected(int position) {
    pager.pendingItem = null;
    // Applies the current caption state to the page at position.
    this.updateFragmentCaptions(position, captionsShown, false);
}
  
  @Override
  protected String getActivityTitleForAnalytics() {
    return getString(R.string.Gallery170447_activity_title);
  }

  @Override
  protected String getActivityTypeForAnalytics() {
    return "Photo";
  }
  @Override
  protected int getDetailOverridesResId() {
    // Swaps each unpinned style for its pinned variant. Any other style is returned unchanged.
    int defaultResId = super.getDetailOverridesResId();
    if (defaultResId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
      defaultResId = R.style.DetailOverrides_PinnedWithBackgroundImage;
    } else if (defaultResId == R.style.DetailOverrides_UnpinnedNoImage) {
      defaultResId = R.style.DetailOverrides_PinnedNoImage;
    }
    return defaultResId;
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
    return true;
  }

  @Override
  protected boolean isParentReachable() {
    return navigationHelper.isParentReachable(this, "material");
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
  public boolean onContextItemSelected(MenuItem item) {
    int currentImageIndex = pager.getCurrentItem();
    // INVALID_POSITION is -1.
    if (currentImageIndex != ListView.INVALID_POSITION) {
      switch (item.getGroupId()) {
        case GROUP_SET_WALLPAPER_GENERIC:
          if (wallpaperEnabled) {
            requestStoragePermissionAndSet();
          }
          return true;
        // Items in group 2 are consumed without any action.
        case 2:
          return true;
        case GROUP_SHARE:
          if (shareEnabled) {
            Intent intent = createShareIntent(currentImageIndex);
            if (intent != null) {
              startActivity(intent);
            }
          }
          return true;
      }
      return super.onContextItemSelected(item);
    } else {
      return super.onContextItemSelected(item);
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    
    setToolbarTitle(R.string.Gallery170447_activity_title);
  
    // Falls back to true when the bundle lacks the key, the same default used by
    // onRestoreInstanceState.
    this.captionsShown = (savedInstanceState != null) ? savedInstanceState.getBoolean(EXTRA_CAPTION_STATE, true) : captionsEnabledByDefault;
  
    this.imageLoader = ImageLoader.getInstance(this);

    // Register the broadcast receiver for wallpaper change confirmation.
    IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
    registerReceiver(wallpaperChangeReceiver, filter);
  
    pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
    pager = findViewById(R.id.pager);
    // Puts a 16 dp gap between pages, converted to pixels; at a display density of 2.0 this is 32
    // px.
    pager.setPageMargin((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics()));
    pager.setAdapter(pagerAdapter);
    pager.setOnPageChangeListener(this);
    if (restorePositionFromIntent) {
      // Check whether the activity was called with a specific photo index and set
      // to that position if so.
      Bundle bundle = getIntent().getExtras();
      
      int startIndex = -1;
      if (bundle != null) {
        // -1 serves both as "no extra" and "extra absent", so index -1 can never be requested.
        startIndex = bundle.getInt("index_position", -1);
      }
      if (startIndex != -1) {
        pager.setCurrentItem(startIndex, false);
      }
    }
    AdLoader.loadAd(this, (LinearLayout)this.findViewById(R.id.contentAdLayout), AdConfig.CONTENT);
  
  }

  @Override
  public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    super.onCreateContextMenu(menu, v, menuInfo);
    menu.setHeaderTitle(R.string.photo_context_menu_title);
    // Only add the items for enabled features.
    if (wallpaperEnabled) {
      menu.add(GROUP_SET_WALLPAPER_GENERIC, 0, 0, R.string.photo_context_menu_wallpaper);
    }
    if (shareEnabled) {
      menu.add(GROUP_SHARE, 0, 0, R.string.photo_context_menu_share);
    }
  }
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
    //** Remove the items of features that are disabled.
    if (menu != null) {
      // The captions toggle is offered only when captions are on by default.
      if (!captionsEnabledByDefault) {
        menu.removeItem(R.id.captions);
      }
      if (!wallpaperEnabled) {
        menu.removeItem(R.id.set_as_wallpaper);
      }
    }
    // Share is added here as an always-shown action.
    if (shareEnabled) {
      // The share action is added in code rather than from the menu resource, and it is always
      // shown in the bar.
      MenuItem item = menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.options_menu_share);
      if (item != null) {
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        if (item != null) {
          item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
          item.setIcon(R.drawable.ic_share_black_24dp);
        }
      }
    }
    return super.onCreateOptionsMenu(menu);
  }
  @Override
  public void onDelayedAdLoad() {
    super.onDelayedAdLoad();
    AdLoader.loadAd(this, (LinearLayout)this.findViewById(R.id.contentAdLayout), AdConfig.CONTENT);
  }
  @Override
  public void onDestroy() {
    super.onDestroy();
    // Pairs with the registration in onCreate. Unregistering a receiver that was never registered
    // throws IllegalArgumentException, so the two must stay matched.
    unregisterReceiver(wallpaperChangeReceiver);
  }
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();
    if (id == R.id.captions) {
      // The current page animates the change, while other live pages switch instantly. Pages not
      // alive pick up captionsShown from getItem when they are recreated.
      captionsShown = !captionsShown;
      int imageIndex = this.pager.getCurrentItem();
      this.updateFragmentCaptions(imageIndex, captionsShown, true);
      
      // Update the other fragments that are still alive.
      for (int i = 0; i < pagerAdapter.getCount(); ++i) {
        Fragment candidate = null;
        WeakReference<Fragment> refFragment = pagerAdapter.fragmentRefs.get(i);
        if (refFragment != null) {
          candidate = refFragment.get();
        }
        PhotoViewerFragment fragment = (PhotoViewerFragment)candidate;
        if (i != imageIndex && fragment != null) {
          fragment.setCaptionsVisible(captionsShown, false);
        }
      }
      return true;
    } else if (id == R.id.share) {
      Intent shareIntent = createShareIntent(pager.getCurrentItem());
      if (shareIntent != null) {
        startActivity(shareIntent);
      }
      return true;
    } else if (id == R.id.set_as_wallpaper) {
      requestStoragePermissionAndSet();
      return true;
    }
    return super.onOptionsItemSelected(item);
  }
  @Override
  protected void onPause() {
    super.onPause();
  }
  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    switch (requestCode) {
      case REQUEST_STORAGE_PERMISSION_FOR_SET_AS:
        // grantResults is empty when the request was interrupted, so the length check comes first.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          setPhotoAs(pager.getCurrentItem());
        }
        break;
      default:
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
  }

  @Override
  protected void onRestoreInstanceState(Bundle savedState) {
    if (savedState != null) {
      this.captionsShown = savedState.getBoolean(EXTRA_CAPTION_STATE, true);
    }
    super.onRestoreInstanceState(savedState);
  }

  @Override
  protected void onResume() {
    super.onResume();
  }
  
  @Override
  public void onSaveInstanceState(Bundle savedState) {
    // Read back by onCreate and onRestoreInstanceState.
    super.onSaveInstanceState(savedState);
    if (savedState != null) {
      savedState.putBoolean(EXTRA_CAPTION_STATE, captionsShown);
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

  @Override
  protected void setContentView() {
    setContentView(R.layout.photo_main);
  }


}
