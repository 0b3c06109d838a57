package com.fentanex.illusion.wallpapers;

import android.app.Activity;
import android.content.Intent;

/** The app's own wallpaper settings. */
final class WallpaperSupport {

    /** Set the wallpaper through the platform's "Set as" chooser rather than directly. */
    static final boolean PREFER_SET_AS_CHOOSER = true;

    /** Hand the photo to the platform's wallpaper picker when no "Set as" target exists. */
    static final boolean USE_WALLPAPER_PICKER = false;

    private WallpaperSupport() {
    }

    static boolean prefersSetAsChooser() {
        return PREFER_SET_AS_CHOOSER;
    }

    static boolean hasCustomHandler() {
        return USE_WALLPAPER_PICKER;
    }

    static void openCustomHandler(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
    }
}
