/*
 * Shows one full photo. It reads the position from the intent, takes the file name at that
 * position from the gallery's photo-files array, decodes that asset and puts it into R.id.photo.
 * As a detail screen it gets the Up arrow, and Up only finishes it.
 */
package com.fentanex.illusion.wallpapers;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/** The content screen: shows the photo at "index_position" of the gallery's photo files. */
public class Gallery53072_Content extends AndromoActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(R.string.Gallery53072_activity_title);

        // A missing extra gives 0, the first photo; a position past the array's end throws
        // ArrayIndexOutOfBoundsException on the next line.
        int position = getIntent().getIntExtra("index_position", 0);
        String photo = "Gallery53072/gallery_428972_279075_53072/"
                + getResources().getStringArray(R.array.Gallery53072_photo_files)[position];
        // The try-with-resources block closes the asset stream once decoding is done.
        try (InputStream in = getAssets().open(photo)) {
            ((ImageView) findViewById(R.id.photo)).setImageBitmap(BitmapFactory.decodeStream(in));
        } catch (IOException e) {
            // No such photo; the screen stays empty.
        }
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_content_main);
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        // Replaces the class name in the screen-view log, so the entry reads "Photo / " followed
        // by the title.
        return "Photo";
    }
}
