// Stand-in for the ad service, which is not rebuilt here: it shows no ad and logs each request.
package com.fentanex.illusion.wallpapers;

import android.app.Activity;
import android.util.Log;
import android.widget.LinearLayout;

final class AdHelper {

    private AdHelper() {
    }

    static void loadAd(Activity activity, LinearLayout adLayout) {
        Log.i("AdHelper", "no ad service: ad area of " + activity.getLocalClassName() + " left empty");
    }
}
