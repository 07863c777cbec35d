/*
 * Handles the buttons of the storage-permission rationale dialog shown by Gallery170132: OK asks
 * for write access, and Cancel does nothing.
 */
package wallpapers.madrid.fans;

import android.Manifest;
import android.content.DialogInterface;
import android.support.v4.app.ActivityCompat;

final class PermissionRationaleListener implements DialogInterface.OnClickListener {
    final Gallery170132 activity;

    PermissionRationaleListener(Gallery170132 activity) {
        this.activity = activity;
    }

    /**
     * Handles dialog button press events.
     *
     * @param dialog The dialog.
     * @param id The button identifier.
     */
    @Override
    public final void onClick(DialogInterface dialog, int id) {
        switch (id) {
            case DialogInterface.BUTTON_POSITIVE:
                // Reuses the activity's permissionRequestCode, which is set to 2 before the dialog
                // opens, so the result reaches the matching case in onRequestPermissionsResult.
                ActivityCompat.requestPermissions(activity, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, activity.permissionRequestCode);
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                break;
        }
    }
}
