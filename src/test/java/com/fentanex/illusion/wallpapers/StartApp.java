/*
 * Runs the app the way a launcher would and records what its first screen shows. It asks the
 * package manager for the launch intent, loads that activity class by name and sets it up with
 * that intent. It then polls until every laid-out grid cell shows a thumbnail or 100 rounds pass.
 * The title and counts go to standard output, and the window's drawing goes to a PNG file.
 */
package com.fentanex.illusion.wallpapers;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;


import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start in its host, Robolectric: not a test, and not run by the plain test command.
 * Opens the manifest's launcher screen, lets the thumbnails load, prints the title and the number
 * of thumbnails shown, and saves the window as target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Reads the manifest's MAIN/LAUNCHER entry; if none is declared this is null and the next
        // line throws.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> screen =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(screen, launch).setup().get();

        RecyclerView grid = activity.findViewById(R.id.recycler);
        int shown = 0;
        // Compares with the laid-out cells, not the adapter's item count, so a grid taller than
        // the screen can still finish; the printout shows both numbers.
        for (int tries = 0; tries < 100 && shown < grid.getChildCount(); tries++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            // Recounted from zero each round, because loads finish in any order.
            shown = 0;
            for (int i = 0; i < grid.getChildCount(); i++) {
                ImageView thumbnail = grid.getChildAt(i).findViewById(R.id.thumbnail);
                shown += thumbnail.getDrawable() != null ? 1 : 0;
            }
        }
        System.out.println("Title: " + activity.getActionBar().getTitle());
        System.out.println("Thumbnails shown: " + shown + " of " + grid.getAdapter().getItemCount());

        View window = activity.getWindow().getDecorView();
        // Uses the decor view's size after setup; a zero width or height makes createBitmap throw.
        Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(picture));
        // The path is relative to the working directory, and FileOutputStream throws
        // FileNotFoundException if target does not exist.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            // PNG is lossless, so the quality value of 100 has no effect.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Window saved: target/start.png");
    }
}
