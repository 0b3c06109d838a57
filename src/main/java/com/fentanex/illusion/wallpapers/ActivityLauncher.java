/*
 * Starts a screen by handing the given intent straight to the given activity's startActivity, with
 * no checks or flags added.
 */
package com.fentanex.illusion.wallpapers;

import android.app.Activity;
import android.content.Intent;

/** Starts the app's screens. */
final class ActivityLauncher {

    private ActivityLauncher() {
    }

    static void launch(Activity activity, Intent intent) {
        activity.startActivity(intent);
    }
}
