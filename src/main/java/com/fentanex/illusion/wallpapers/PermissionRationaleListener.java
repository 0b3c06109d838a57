/*
 * Handles the rationale dialog from Gallery53072's wallpaper action: OK requests storage write
 * permission with the activity's current request code, so onRequestPermissionsResult resumes the
 * wallpaper flow, and Cancel does nothing.
 */
package com.fentanex.illusion.wallpapers;

import android.Manifest;
import android.content.DialogInterface;
import android.support.v4.app.ActivityCompat;

final class PermissionRationaleListener implements DialogInterface.OnClickListener {

    final Gallery53072 activity;

    PermissionRationaleListener(Gallery53072 activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                ActivityCompat.requestPermissions(activity,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        activity.permissionRequestCode);
                return;

            case DialogInterface.BUTTON_NEGATIVE:
                return;
        }
    }
}
