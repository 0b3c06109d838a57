/*
 * Builds a resource name from the context's simple class name plus "_photo_files" and looks it up
 * as an array. The context must be the screen itself: Gallery53072 finds Gallery53072_photo_files.
 */
package com.fentanex.illusion.wallpapers;

import android.content.Context;

/** Finds the resource id of the photo list that a gallery screen shows. */
final class SourceIdLookup {

    private SourceIdLookup() {
    }

    /** The string array named after the screen's class, or 0 when there is none. */
    static int lookup(Context context) {
        return context.getResources().getIdentifier(
                context.getClass().getSimpleName() + "_photo_files", "array", context.getPackageName());
    }
}
