/*
 * Exposes files bundled in the app's assets through content URIs whose path names the asset, and
 * types every item as a JPEG. onCreate caches the AssetManager, which the open and query methods
 * then share. openAssetFile and openTypedAssetFile hand back a descriptor for the named asset.
 * query reports the asset's name, type and, when it is known, its byte length. Insert, update,
 * delete and plain openFile do nothing.
 */
package wallpapers.madrid.fans;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.FileNotFoundException;
import java.io.IOException;

public class FileAssetProvider extends ContentProvider {
    /**
     * Set in onCreate and read by every open and query call.
     */
    private AssetManager assetManager;

    @Override
    public boolean onCreate() {
        assetManager = getContext().getAssets();
        return true;
    }

    @Override
    public int delete(Uri uri, String s, String[] strings) {
        return 0; // nop
    }

    @Override
    public String getType(Uri uri) {
        // Returned for any URI without looking at it, so a non-JPEG asset is still typed as JPEG.
        return "image/jpeg"; // assume only JPEGs are supported
    }

    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        return null; // nop
    }

    /**
     * Serves the file pointed to by the Uri as an asset.
     */
    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode)
            throws FileNotFoundException {
        // Drops the leading slash of the URI path: for example, the path /Gallery/a.jpg becomes
        // the asset name Gallery/a.jpg.
        String assetName = uri.getPath().substring(1);
        if (assetName == null) {
            throw new FileNotFoundException(getOpenErrorMessage(uri));
        }

        try {
            return assetManager.openFd(assetName);
        } catch (IOException iox) {
            // A missing or unreadable asset surfaces as FileNotFoundException, the only checked
            // type this signature allows, carrying the formatted error message.
            throw new FileNotFoundException(getOpenErrorMessage(uri));
        }
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) {
        return null; // nop
    }

    /**
     * Serves the file pointed to by the Uri as an asset.
     */
    @Override
    public AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeTypeFilter, Bundle opts)
            throws FileNotFoundException {
        // This is the same lookup as openAssetFile, and the MIME filter and options are ignored.
        String assetName = uri.getPath().substring(1);
        if (assetName == null) {
            throw new FileNotFoundException(getOpenErrorMessage(uri));
        }

        try {
            return assetManager.openFd(assetName);
        } catch (IOException iox) {
            throw new FileNotFoundException(getOpenErrorMessage(uri));
        }
    }

    /**
     * Handles metadata queries.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Stays 0 when the asset cannot be opened or is empty, which later selects the row without
        // a SIZE column.
        long assetSize = 0;
        // determine asset size, 0 if the asset cannot be opened
        String assetName = uri.getPath().substring(1);
        if (assetName != null) {
            try {
                AssetFileDescriptor fd = assetManager.openFd(assetName);
                if (fd != null) {
                    assetSize = fd.getLength();
                    try {
                        // The descriptor is opened only to read its length and is closed at once;
                        // a failure to close is ignored because the size is already known.
                        fd.close();
                    } catch (IOException iox) {
                    }
                }
            } catch (IOException iox) {
            }
        }

        String[] columns;

        // With a known size of, say, 2048 bytes, the row is name, 2048, image/jpeg, name;
        // otherwise SIZE is left out rather than reported as 0.
        if (assetSize == 0) {
            columns = new String[]{
                    MediaStore.MediaColumns.DISPLAY_NAME,
                    MediaStore.MediaColumns.MIME_TYPE,
                    MediaStore.MediaColumns.DATA
            };
        } else {
            columns = new String[]{
                    MediaStore.MediaColumns.DISPLAY_NAME,
                    MediaStore.MediaColumns.SIZE,
                    MediaStore.MediaColumns.MIME_TYPE,
                    MediaStore.MediaColumns.DATA
            };
        }

        MatrixCursor cursor = new MatrixCursor(columns);
        if (assetSize == 0) {
            cursor.addRow(new Object[]{
                    uri.getLastPathSegment(),
                    "image/jpeg",
                    uri.getLastPathSegment()
            });
        } else {
            cursor.addRow(new Object[]{
                    uri.getLastPathSegment(),
                    assetSize,
                    "image/jpeg",
                    uri.getLastPathSegment()
            });
        }
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues contentValues, String s,
                      String[] strings) {
        return 0; // nop
    }

    /**
     * Formats the unable_to_open_file string with the URI for the exceptions thrown by the open
     * methods.
     */
    private static String getOpenErrorMessage(Uri uri) {
        return AndromoApplication.getInstance().getString(R.string.unable_to_open_file, uri);
    }
}
