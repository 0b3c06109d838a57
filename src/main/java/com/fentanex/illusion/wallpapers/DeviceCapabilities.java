/*
 * Reports whether the running platform is older than ECLAIR by comparing the SDK level with that
 * version code.
 */
package com.fentanex.illusion.wallpapers;

import android.os.Build;

/** What the device lets the app do. */
final class DeviceCapabilities {

    private DeviceCapabilities() {
    }

    /** WallpaperManager came with API level 5; older platforms can't set a wallpaper from the app. */
    static boolean isWallpaperRestricted() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.ECLAIR;
    }
}
