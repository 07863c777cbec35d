/*
 * Shows a swipeable gallery of photos stored as app assets, one fragment per page, with file
 * names, titles and captions read from parallel string-array resources by page position. The
 * options menu and a context menu toggle captions, share the current photo through a content URI,
 * and set it as wallpaper. Setting wallpaper first checks or requests external-storage write
 * permission. It then copies the asset into a public pictures folder, registers the copy with the
 * media store and offers an attach-data chooser, falling back to feeding the asset stream straight
 * to the wallpaper manager. A receiver registered in onCreate and unregistered in onDestroy toasts
 * success only while wallpaperSetPending is set. Caption visibility is saved under "CaptionState"
 * and pushed to pages as they scroll or are selected.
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
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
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

/**
 * Implements the pager's page-change listener so caption visibility follows pages as they move
 * into view.
 */
public class Gallery170132_Content extends AndromoActivity
	implements ViewPager.OnPageChangeListener {
	PhotoPagerAdapter pagerAdapter;
	PhotoViewPager pager;
	private boolean useIntentIndex = true;
	/**
	 * Computed once per instance; when false, the wallpaper menu item and context entry are not
	 * offered and setPhotoAsWallpaperOrAttach does nothing.
	 */
	private boolean canSetWallpaper = !DeviceCapabilities.isWallpaperUnsupported();
	private boolean canShare = true;
	private boolean captionsEnabledByDefault = true;
	private final BroadcastReceiver wallpaperChangedReceiver = new WallpaperSetReceiver();
	/**
	 * Set just before a stream is handed to the wallpaper manager, so the receiver toasts only for
	 * changes started here; cleared by the first broadcast or by an IOException.
	 */
	private boolean wallpaperSetPending = false;
	/**
	 * Starts from the default, then onCreate and onRestoreInstanceState overwrite it from saved
	 * state.
	 */
	private boolean captionsVisible = captionsEnabledByDefault;
	int currentPosition = -1;
	/**
	 * Set to 2 before the rationale dialog's listener reads it; onRequestPermissionsResult acts
	 * only on code 2.
	 */
	private int permissionRequestCode;
	private ImageLoader imageLoader = null;
	private static AndromoActivity.ParentResolver parentResolver = new AndromoActivity.ParentResolver();
	
	public final class PhotoPagerAdapter
			extends FragmentStatePagerAdapter {
		/**
		 * Weak references keyed by page position let the caption toggle reach pages that are
		 * already built without keeping discarded fragments alive; a missing or cleared entry
		 * means that page is skipped.
		 */
		Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<Integer, WeakReference<Fragment>>();

		/**
		 * The weak reference is cleared but its map entry stays, so later lookups get a reference
		 * whose get() returns null.
		 */
		public final void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);
			WeakReference<Fragment> ref = fragmentRefs.get(position);
			if (ref != null) {
				ref.clear();
			}
		}

		/**
		 * The page count comes from the file-name array alone; getItem indexes titles and captions
		 * with the same position, so those arrays must be at least as long.
		 */
		public final int getCount() {
			return Gallery170132_Content.this.getResources()
				.getStringArray(R.array.Gallery170132_photo_files).length;
		}

		/**
		 * Builds the page from the asset folder prefix plus the file name at i, so i = 0 with file
		 * "a.jpg" loads "Gallery170132/gallery_842869_526938_170132/a.jpg"; returns null if
		 * resources or any array is null.
		 */
		public final Fragment getItem(int i) {
			Resources resources = Gallery170132_Content.this.getResources();

			if (resources != null) {
				String[] filenames = resources.getStringArray(R.array.Gallery170132_photo_files);
				String[] titles = resources.getStringArray(R.array.Gallery170132_photo_titles);
				String[] captions = resources.getStringArray(R.array.Gallery170132_photo_captions);

				if ((filenames != null) && (titles != null) && (captions != null)) {
					return PhotoViewerFragment.newInstance("Gallery170132/gallery_842869_526938_170132/" + filenames[i], titles[i], captions[i], captionsVisible, imageLoader);
				}
			}
			return null;
		}

		public PhotoPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		/**
		 * The superclass may hand back a fragment the manager already holds; each call replaces
		 * the weak reference for that position, so the map tracks the latest instance, including
		 * calls made by updatePageCaptions.
		 */
		public final Object instantiateItem(ViewGroup container, int position) {
			Object pvf = super.instantiateItem(container, position);
			if (pvf != null) {
				WeakReference<Fragment> ref = fragmentRefs.get(position);
				if (ref != null) {
					ref.clear();
				}
				ref = new WeakReference<Fragment>((PhotoViewerFragment)pvf);
				fragmentRefs.put(position, ref);
			}
			return pvf;
		}
	}
	
	private final class WallpaperSetReceiver
			extends BroadcastReceiver {
		/**
		 * Fires on any wallpaper change, but only shows the toast when this activity started the
		 * change.
		 */
		public final void onReceive(Context context, Intent intent) {
			if (wallpaperSetPending) {
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				wallpaperSetPending = false;
			}
		}
	}
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setToolbarTitle(R.string.Gallery170132_activity_title);
		// Read before the adapter is built because getItem passes captionsVisible and imageLoader
		// to each new fragment; a saved bundle without the key gives true.
		captionsVisible = savedInstanceState != null ? savedInstanceState.getBoolean("CaptionState", true) : captionsEnabledByDefault;
		imageLoader = ImageLoader.getInstance(this);
		IntentFilter wallpaperIntentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		registerReceiver(this.wallpaperChangedReceiver, wallpaperIntentFilter);
		this.pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
		pager = findViewById(R.id.pager);
		// 16 dp becomes 32 px on a density-2.0 screen.
		pager.setPageMargin((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16.0F, getResources().getDisplayMetrics()));
		pager.setAdapter(pagerAdapter);
		pager.setOnPageChangeListener(this);
		// The "index_position" extra picks the starting page; when absent, -1 leaves the pager on
		// page 0, and false jumps there without a scroll animation.
		int index = -1;
		if (useIntentIndex) {
			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				index = extras.getInt("index_position", -1);
			}
			if (index != -1) {
				pager.setCurrentItem(index, false);
			}
		}
		// onDelayedAdLoad repeats this same load into the same layout.
		AdLoader.loadAd(this, (LinearLayout)findViewById(R.id.contentAdLayout), AdConfig.CONTENT);
	}

	protected void onPause() {
		super.onPause();
	}

	protected void onResume() {
		super.onResume();
	}

	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			// Restored before super so fragments rebuilt during restoration read the saved flag.
			captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
		}
		super.onRestoreInstanceState(savedInstanceState);
	}

	protected void onStart() {
		super.onStart();
	}

	protected void onStop() {
		super.onStop();
	}

	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver(wallpaperChangedReceiver);
	}

	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected boolean isParentReachable() {
		// Parent reachability is delegated to the static resolver shared by all instances, with
		// the "material" argument.
		return parentResolver.isParentReachable(this, "material");
	}

	protected String getActivityTypeForAnalytics() {
		return "Photo";
	}

	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Gallery170132_activity_title);
	}

	protected void setContentView() {
		setContentView(R.layout.photo_main);
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
		if (menu != null) {
			// The captions item is removed only when captions are off by default.
			if (!captionsEnabledByDefault) {
				menu.removeItem(R.id.captions);
			}
			if (!canSetWallpaper) {
				menu.removeItem(R.id.set_as_wallpaper);
			}
		}
		if (canShare) {
			// Added with id R.id.share so onOptionsItemSelected handles it; SHOW_AS_ACTION_ALWAYS
			// keeps it in the toolbar.
			MenuItem shareMenu = menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.options_menu_share);
			if (shareMenu != null) {
				shareMenu.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				if (shareMenu != null) {
					shareMenu.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					shareMenu.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		}
		return super.onCreateOptionsMenu(menu);
	}

	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.setHeaderTitle(R.string.photo_context_menu_title);
		if (canSetWallpaper) {
			// Group id carries the action: 1 sets wallpaper and 3 shares; every item id is 0, so
			// onContextItemSelected switches on the group.
			menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
		}
		if (canShare) {
			menu.add(3, 0, 0, R.string.photo_context_menu_share);
		}
	}

	public void onBackPressed() {
		super.onBackPressed();
	}

	public boolean onOptionsItemSelected(MenuItem item)
	{	
		switch (item.getItemId())
		{
			case R.id.set_as_wallpaper:
				checkStoragePermissionThenSet();
				return true;
			case R.id.share:
				// Shares whatever page the pager shows now; a null intent is skipped without a
				// message.
				Intent shareIntent = createShareIntent(pager.getCurrentItem());
				if (shareIntent != null) {
					startActivity(shareIntent);
				}
				return true;
			case R.id.captions:
				// The current page animates its change; other built pages switch instantly through
				// their weak references, and pages not yet built pick up the new flag in getItem.
				captionsVisible = !captionsVisible;

				int curr = pager.getCurrentItem();

				updatePageCaptions(curr, captionsVisible, true);
				for (int i = 0; i < pagerAdapter.getCount(); i++) {
					Fragment fragment = null;
					WeakReference<Fragment> ref = pagerAdapter.fragmentRefs.get(i);
					if (ref != null) {
						fragment = ref.get();
					}
					PhotoViewerFragment pvf = (PhotoViewerFragment)fragment;
					// The current page is skipped here because updatePageCaptions already handled
					// it with animation.
					if ((i != curr) && (pvf != null)) {
						pvf.setCaptionsVisible(captionsVisible, false);
					}
				}
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	public boolean onContextItemSelected(MenuItem item)
	{
		// The action always targets the page the pager shows, not the view the menu was opened on.
		int curr = pager.getCurrentItem();

		if (curr != -1) {
			Intent shareIntent;
			switch (item.getGroupId()) {
				case 2:
					break;
				case 3:
					if (canShare) {
						shareIntent = createShareIntent(curr);
						if (shareIntent != null) {
							startActivity(shareIntent);
						}
					}

					return true;
				case 1:
					if (canSetWallpaper) {
						checkStoragePermissionThenSet();
					}
					break;
				default:
					return super.onContextItemSelected(item);
			}

			return true;
		}

		return super.onContextItemSelected(item);
	}

	/**
	 * Three outcomes: with the permission already granted the photo is set now; after an earlier
	 * refusal a dialog explains and only its OK requests; otherwise the request goes out directly,
	 * and setting resumes in onRequestPermissionsResult.
	 */
	private void checkStoragePermissionThenSet() {
		permissionRequestCode = 2;

		if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				String message = getString(R.string.file_save_permission_request);
				DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
					public final void onClick(DialogInterface dialog, int which) {
						switch (which) {
						// Only the positive button requests; any other choice dismisses.
						case DialogInterface.BUTTON_POSITIVE:
							ActivityCompat.requestPermissions(Gallery170132_Content.this, new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE }, permissionRequestCode);
							break;
						}
					}
				};
				(new AlertDialog.Builder(this)).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).create().show();
			}
			else {
				ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 2);
			}
		}
		else setPhotoAsWallpaperOrAttach(pager.getCurrentItem());
	}

	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
		case 2:
			// grantResults can be empty when the request is interrupted.
			if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
				// Uses the page current at the time of the answer, which may differ from when the
				// request was made.
				setPhotoAsWallpaperOrAttach(pager.getCurrentItem());
			}
			break;
		default:
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (outState != null)
		{
			// Read back in onCreate and onRestoreInstanceState under the same key.
			outState.putBoolean("CaptionState", captionsVisible);
		}
	}

	/**
	 * Wraps an ACTION_SEND of image/jpeg in a chooser; the stream URI points into the asset
	 * provider by asset path, e.g. position 0 with "a.jpg" gives the provider URI ending in
	 * "/gallery_842869_526938_170132/a.jpg". Returns null when sharing is off or the position has
	 * no file.
	 */
	private Intent createShareIntent(int position) {
		if (canShare) {
			Intent result = null;
			if (canShare) {
				result = new Intent(Intent.ACTION_SEND);
				result.setType("image/jpeg");

				String photoPath = getPhotoPath(position);

				if (photoPath != "") {
					result.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://wallpapers.madrid.fans.provider.FileAssetProvider/" + photoPath));
				}
				else {
					result = null;
				}
			}

			if (result != null) {
				return Intent.createChooser(result, getString(R.string.share_using));
			}
		}
		return null;
	}
	
	/**
	 * Returns "" for an out-of-range index or an empty file name, e.g. index -1 or index equal to
	 * the array length; callers treat "" as nothing to act on.
	 */
	private String getPhotoPath(int index) {
		String[] filenames = getResources().getStringArray(R.array.Gallery170132_photo_files);

		if ((index >= 0) && (index < filenames.length) && (!"".equals(filenames[index]))) {
			return "Gallery170132/gallery_842869_526938_170132/".concat(filenames[index]);
		}
		return "";
	}

	private void setPhotoAsWallpaperOrAttach(int position) {
		if (canSetWallpaper) {
			// On Gingerbread and later, or when FeatureSupport prefers a chooser, the photo is
			// exported and offered to other apps; otherwise it is set directly from the asset.
			if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) || (FeatureSupport.prefersChooser())) {
				if (canSetWallpaper) {
					String photoPath = getPhotoPath(position);
					if (photoPath != "") {
						// canSetWallpaper is true on this path, so exportPhoto uses its wallpaper
						// naming.
						Uri exportUri = exportPhoto(position, canSetWallpaper);
						if (exportUri == null) {
							Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
							return;
						}
						ContentResolver cr = getContentResolver();
						// Looks up the exported file in the media store by its absolute path to
						// get an id-based content URI that other apps can open.
						String[] projection = new String[] { "_id" };
						File f = new File(exportUri.getPath());
						String absolutePath = f.getAbsolutePath();
						String selection = "_data=? ";
						String[] selectionArgs = new String[] { absolutePath };
						Cursor cur = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, null);
						Uri contentUri = null;
						if ((cur != null) && (cur.moveToFirst())) {
							int id = cur.getInt(cur.getColumnIndex("_id"));
							contentUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
						}
						else if (f.exists()) {
							ContentValues values = new ContentValues();

							values.put("_data", absolutePath);
							contentUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
						}
						// Closed whether or not a row was found.
						if (cur != null) {
							cur.close();
						}
						if (contentUri != null) {
							Intent attachIntent = new Intent(Intent.ACTION_ATTACH_DATA);
							attachIntent.setDataAndType(contentUri, "image/*");
							attachIntent.putExtra("mimeType", "image/*");
							// These grant the chosen app read and write permission on the URI.
							attachIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
							attachIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
							Intent chooser = Intent.createChooser(attachIntent, getString(R.string.set_as_chooser_title));
							// NEW_TASK lets the chooser start as its own task.
							chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							getActivityTitleForAnalytics();
							// The asset path is the label, so events can be told apart per photo.
							AnalyticsTracker.trackLabeledEvent("Photo", "Set picture as", photoPath);
							AnalyticsTracker.trackEvent("Photo", "Set picture as");
							try {
								startActivity(chooser);
							}
							catch (ActivityNotFoundException e) {
								if (FeatureSupport.hasFallbackHandler()) {
									FeatureSupport.handleFallback(this);
								}
								else {
									try {
										if (photoPath != "") {
											try (InputStream photoContents = getResources().getAssets().open(photoPath)) {
												// Set before setStream so the change broadcast that
												// follows finds it set and toasts.
												wallpaperSetPending = true;

												WallpaperManager wpm = WallpaperManager.getInstance(this);
												wpm.setStream(photoContents);
												getActivityTitleForAnalytics();
												AnalyticsTracker.trackLabeledEvent("Photo", "Set as wallpaper", photoPath);
												AnalyticsTracker.trackEvent("Photo", "Set as wallpaper");
											}
											catch (IOException e2) {
												wallpaperSetPending = false;
												Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
											}
										}
									}
									catch (NullPointerException e3) {
									}
								}
							}
							return;
						}
					}
				}
			}
			else {
				// Older platforms skip export and the media store and set the asset stream
				// directly.
				String photoPath = getPhotoPath(position);
				if (photoPath != "") {
					try (InputStream is = getResources().getAssets().open(photoPath)) {
						wallpaperSetPending = true;
						WallpaperManager wpm = WallpaperManager.getInstance(this);

						wpm.setStream(is);
						getActivityTitleForAnalytics();
						AnalyticsTracker.trackLabeledEvent("Photo", "Set as wallpaper", photoPath);
						AnalyticsTracker.trackEvent("Photo", "Set as wallpaper");
					}
					catch (IOException e) {
						wallpaperSetPending = false;
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
			}
		}
	}

	private Uri exportPhoto(int position, boolean forWallpaper) {
		File outputFile = null;
		Uri exportFileUri = null;
		String photoPath = getPhotoPath(position);
		if (photoPath != "") {
			Uri uri = Uri.parse(photoPath);
			if (uri != null) {
				String filename = uri.getLastPathSegment();
				String defaultExtension = filename.substring(filename.lastIndexOf("."));
				String prefix = "image";
				String extension = defaultExtension;
				if (forWallpaper) {
					prefix = "wallpaper";
					if ((filename != null) && (!"".equals(filename))) {
						extension = filename.substring(filename.lastIndexOf("."));
					} else {
						extension = ".jpg";
					}
				} else if ((filename != null) && (!"".equals(filename))) {
					prefix = filename;
					extension = defaultExtension;
				} else {
					extension = ".jpg";
				}
				File photoDirectory = null;
				// Froyo and later use the platform's public pictures directory; older versions
				// build the same path from external storage root.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
					photoDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Madrid Wallpapers");
				else {
					photoDirectory = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Madrid Wallpapers");
				}
				// mkdirs creates any missing parent folders too.
				if (!photoDirectory.exists()) {
					photoDirectory.mkdirs();
				}
				String photoPathStr = photoDirectory.getAbsolutePath();
				if (photoPathStr != null) {
					photoPathStr = uniqueFileUrl(photoPathStr, prefix, extension);
				}
				if (photoPathStr != null) {
					exportFileUri = Uri.parse(photoPathStr);
					}
				if (exportFileUri != null) {
					outputFile = new File(exportFileUri.getPath());
				}
				if (outputFile != null) {
					try {
						AssetFileDescriptor fd = getResources().getAssets().openFd(photoPath);
						copyAssetToFile(fd, outputFile);

						// Asks the media scanner to index the new file so gallery apps and the
						// media-store query can find it.
						sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, exportFileUri));
					} catch (IOException e) {
						e.printStackTrace();
						// A failed copy leaves no partial file and no URI behind.
						outputFile.delete();
						exportFileUri = null;
					}
				}
			}
		}
		return exportFileUri;
	}

	/**
	 * Copies in 8 KB chunks through buffered streams; both streams are closed in finally, input
	 * first, and any IOException is logged and rethrown so exportPhoto can delete the output and
	 * return null.
	 */
	private static void copyAssetToFile(AssetFileDescriptor afd, File destFile) throws IOException {
		InputStream is = null;
		OutputStream os = null;
		try {
			is = new BufferedInputStream(afd.createInputStream());
			os = new BufferedOutputStream(new FileOutputStream(destFile));

			byte[] buffer = new byte[8192];
			int len;
			while ((len = is.read(buffer)) != -1) {
				os.write(buffer, 0, len);
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} finally {
			try {
				if (is != null) {
					is.close();
				}
				if (os != null) {
					os.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				throw e;
			}
		}
	}

	// Builds a file:// URL for a name not yet taken in the directory, appending a counter if needed.
	private static String uniqueFileUrl(String directory, String name, String extension) {
		int counter = 0;
		String fileName = name + extension;
		File f = new File(directory, fileName);
		// With "wallpaper.jpg" and "wallpaper1.jpg" both taken, the loop stops at counter 2 and
		// returns the URL ending "wallpaper2.jpg".
		while (f.exists())
		{
			counter++;
			fileName = name + counter + extension;
			f = new File(directory, fileName);
		}
		return "file://" + directory + File.separator + fileName;
	}

	/**
	 * Ignores indexes outside the page range; fetches the page's fragment through the adapter's
	 * instantiateItem, which also refreshes its weak reference.
	 */
	private void updatePageCaptions(int index, boolean isVisible, boolean animate)
	{
		if ((index < 0) || (index >= pagerAdapter.getCount())) return;
		PhotoViewerFragment pvf = (PhotoViewerFragment)pagerAdapter.instantiateItem(pager, index);
		if (pvf != null) pvf.setCaptionsVisible(isVisible, animate);
	}

	@Override
	public final void onPageScrolled(int position, float offset, int positionOffsetPixels) {
		// During a drag the page at position and the next one can both be on screen, so both get
		// the current flag without animation; position + 1 past the last page is rejected by the
		// bounds check.
		updatePageCaptions(position, captionsVisible, false);
		updatePageCaptions(position + 1, captionsVisible, false);
	}

	@Override
	public final void onPageSelected(int index) {
		pager.pendingItem = null;
		updatePageCaptions(index, captionsVisible, false);
	}

	@Override
	public final void onPageScrollStateChanged(int state) {}

	protected boolean isToolbarEnabled()
	{
		return true;
	}

	protected boolean isDetailActivity()
	{
		return true;
	}

	protected boolean getHandleCustomWindowColor()
	{
		return false;
	}

	/**
	 * Swaps the two unpinned detail styles for their pinned counterparts and passes every other
	 * style through unchanged.
	 */
	protected int getDetailOverridesResId()
	{
		int resId = super.getDetailOverridesResId();
		if (resId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
			return R.style.DetailOverrides_PinnedWithBackgroundImage;
		}
		if (resId == R.style.DetailOverrides_UnpinnedNoImage) {
			return R.style.DetailOverrides_PinnedNoImage;
		}
		return resId;
	}

	public void onDelayedAdLoad()
	{
		super.onDelayedAdLoad();
		// Repeats the ad load from onCreate after the base class's delayed load.
		AdLoader.loadAd(this, (LinearLayout)findViewById(R.id.contentAdLayout), AdConfig.CONTENT);
	}
}
