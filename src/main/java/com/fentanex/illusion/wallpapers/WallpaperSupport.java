/*
 * Fixed switches for how the app sets a wallpaper: the "Set as" chooser is preferred and there is
 * no custom fallback. openCustomHandler hands over to whatever activity handles
 * ACTION_SET_WALLPAPER.
 */
package com.fentanex.illusion.wallpapers;

import android.app.Activity;
import android.content.Intent;

/** The app's own wallpaper settings. */
final class WallpaperSupport {

    private WallpaperSupport() {
    }

    /** Set the wallpaper through the platform's "Set as" chooser rather than directly. */
    static boolean prefersSetAsChooser() {
        return true;
    }

    /** Whether to hand the photo to the platform's wallpaper picker when no "Set as" target exists. */
    static boolean hasCustomHandler() {
        return false;
    }

    static void openCustomHandler(Activity activity) {
        // startActivity throws ActivityNotFoundException when nothing on the device handles this
        // action.
        activity.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
    }
}
