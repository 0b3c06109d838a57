/*
 * Drives the gallery screen and its content screen under Robolectric with native graphics, and
 * checks what a user would see. It covers grid layout and thumbnails, Up handling, opening a
 * photo, the long-press menu with its wallpaper and share paths, and the storage-permission flow.
 * Each test gets a freshly set-up Gallery53072 and its RecyclerView from openGallery. Images are
 * compared by their top-left pixel, decoded the same way the app decodes them. Background loads
 * run on real pool threads while the main looper only moves when told, so results are awaited with
 * idleUntil.
 */
package com.fentanex.illusion.wallpapers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryTest {

    /**
     * The asset folder for both photos and thumbnails; full paths are FOLDER plus a name from a
     * string array.
     */
    private static final String FOLDER = "Gallery53072/gallery_428972_279075_53072/";

    private Gallery53072 gallery;

    private RecyclerView grid;

    @Before
    public void openGallery() {
        // setup() creates, starts, resumes and shows the activity, so the grid has laid out its
        // cells before any test reads them.
        gallery = Robolectric.buildActivity(Gallery53072.class).setup().get();
        grid = gallery.findViewById(R.id.recycler);
    }

    @Test
    public void indexShowsEachThumbnailInASpacedGrid() throws Exception {
        assertEquals("Photo Index", gallery.getActionBar().getTitle());
        // 320 px wide: cells of a third of 320 don't fill it, so 4 columns of 80.
        assertEquals(4, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        // Each neighbour carries 2 px from GridSpacingDecoration, so the gap from cell 0's right
        // edge to cell 1's left edge is 4.
        assertEquals(4, grid.getChildAt(1).getLeft() - grid.getChildAt(0).getRight());
        String[] thumbnails = gallery.getResources().getStringArray(R.array.Gallery53072_photo_index_files);
        assertEquals(thumbnails.length, grid.getAdapter().getItemCount());
        // Waits for the last cell only. If loading outlasts the polling limit, the loop below
        // fails on a null drawable rather than on a timeout.
        idleUntil(() -> thumbnail(thumbnails.length - 1).getDrawable() != null);
        for (int i = 0; i < thumbnails.length; i++) {
            // Each cell must show the asset at its own position, not merely some thumbnail.
            assertEquals(colour(FOLDER + thumbnails[i]),
                    ((BitmapDrawable) thumbnail(i).getDrawable()).getBitmap().getPixel(0, 0));
        }
        // Still one entry: the delayed load has not fired, because idle() runs only tasks already
        // due and the looper's clock does not advance with Thread.sleep.
        assertEquals(1, ShadowLog.getLogsForTag("AdHelper").size());
    }

    @Test
    public void aLoadedThumbnailIsCachedAndShownOnlyWhereStillAwaited() throws Exception {
        String path = FOLDER + "photo_red.png";
        ImageView rebound = new ImageView(gallery);
        // The view waits for another path, like a cell rebound while a load was in flight.
        rebound.setTag(FOLDER + "photo_blue.png");
        ThumbnailCache cache = ThumbnailCache.getInstance(gallery);
        ThumbnailLoadTask task = new ThumbnailLoadTask(rebound, path);
        // A miss returns null and starts the task on the pool.
        assertNull(cache.getDrawable(path, task));
        idleUntil(() -> task.getStatus() == AsyncTask.Status.FINISHED);
        // The result was cached despite the mismatched tag; the null task is never touched because
        // the path is now a hit.
        assertEquals(colour(path), cache.getDrawable(path, null).getBitmap().getPixel(0, 0));
        // The view waiting for another path was left alone.
        assertNull(rebound.getDrawable());
    }

    @Test
    public void frameTitlesReportsAndLoadsAdOnceLater() {
        assertEquals(0, gallery.getActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
        // The screen-view entry joins getActivityTypeForAnalytics and getActivityTitleForAnalytics
        // with " / "; for the index screen both read "Photo Index".
        assertEquals("screen view: Photo Index / Photo Index",
                ShadowLog.getLogsForTag("Analytics").get(0).msg);
        // Advances the looper's clock well past AD_LOAD_DELAY_MS so the posted load runs; a full 5
        // s still yields only one more entry, for 2 in all.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(2, ShadowLog.getLogsForTag("AdHelper").size());

        // Built without an extra, so it shows photo 0.
        Gallery53072_Content content = Robolectric.buildActivity(Gallery53072_Content.class).setup().get();
        assertTrue((content.getActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        // Detail screen: Up starts no parent and only finishes.
        content.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(content.isFinishing());
    }

    /** A screen whose parents are one that the app lacks, then the gallery. */
    public static class ChildScreen extends AndromoActivity {
        @Override
        protected void setContentView() {
            setContentView(new ImageView(this));
        }

        @Override
        public String[] getParentClassNamesArray() {
            // Class.forName throws for the first name, so findParent must move on to Gallery53072.
            return new String[]{"com.fentanex.illusion.wallpapers.Missing", Gallery53072.class.getName()};
        }

        @Override
        protected boolean isParentReachable() {
            // isReachable ignores the theme argument; any string gives the same answer.
            return new ParentChecker().isReachable(this, "material");
        }
    }

    @Test
    public void upOpensTheFirstParentThatTheAppHolds() {
        ChildScreen child = Robolectric.buildActivity(ChildScreen.class).setup().get();
        assertTrue((child.getActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        child.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        // Up started the second listed parent, after skipping the first.
        assertEquals(Gallery53072.class.getName(), shadowOf(child).getNextStartedActivity().getComponent().getClassName());
        assertTrue(child.isFinishing());
    }

    @Test
    public void tapOpensThatPhoto() throws Exception {
        // Taps the second cell, so the content screen should get index_position 1.
        grid.getChildAt(1).performClick();
        Intent opened = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Gallery53072_Content.class.getName(), opened.getComponent().getClassName());
        assertEquals(1, opened.getIntExtra("index_position", -1));

        // The captured intent is passed on, so the content screen reads the same extra the gallery
        // put in it.
        Gallery53072_Content content = Robolectric.buildActivity(Gallery53072_Content.class, opened).setup().get();
        ImageView photo = content.findViewById(R.id.photo);
        String[] photos = content.getResources().getStringArray(R.array.Gallery53072_photo_files);
        // The full photo comes from the photo-files array, not the thumbnail array the grid uses.
        assertEquals(colour(FOLDER + photos[1]), ((BitmapDrawable) photo.getDrawable()).getBitmap().getPixel(0, 0));
    }

    @Test
    public void longPressOffersWallpaperAndShare() {
        // Index 0 and 1 of this list are the entries that choose() picks in the tests below.
        grid.getChildAt(2).performLongClick();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Set as wallpaper", menu.getListView().getAdapter().getItem(0).toString());
        assertEquals("Share", menu.getListView().getAdapter().getItem(1).toString());
    }

    @Test
    public void setAsWallpaperCopiesEachPhotoAndOffersItsMediaStoreUri() throws Exception {
        shadowOf(gallery.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "Illusion Wallpapers");
        String[] photos = gallery.getResources().getStringArray(R.array.Gallery53072_photo_files);
        // Two rounds expect the copy name not to be reused: wallpaper.png first, then
        // wallpaper1.png, since the first file already exists.
        for (int position = 0; position < 2; position++) {
            choose(position, 0);
            File copy = new File(folder, (position == 0 ? "wallpaper" : "wallpaper1") + ".png");
            assertArrayEquals(bytes(FOLDER + photos[position]), Files.readAllBytes(copy.toPath()));
            Intent chooser = shadowOf(gallery).getNextStartedActivity();
            // The chooser carries the ATTACH_DATA intent in EXTRA_INTENT.
            Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
            // With no MediaStore row set up, the offered URI must still point into the external
            // images table.
            assertTrue(attach.getData().toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/"));
        }
        // A copy that MediaStore already holds is offered under that row's id, and the query is closed.
        RoboCursor row = new RoboCursor();
        row.setColumnNames(List.of(MediaStore.Images.Media._ID));
        row.setResults(new Object[][]{{7}});
        // From here on, every query on the images table returns this one-row cursor with _ID 7.
        shadowOf(gallery.getContentResolver()).setCursor(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        choose(2, 0);
        Intent attach = shadowOf(gallery).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/7", attach.getData().toString());
        assertTrue(row.isClosed());
    }

    @Test
    public void aCopyThatFailsIsReportedAndNotOffered() throws Exception {
        shadowOf(gallery.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A file where the folder should be, so the copy can't be written.
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // mkdirs first so that createNewFile can put the blocking file inside PICTURES.
        pictures.mkdirs();
        assertTrue(new File(pictures, "Illusion Wallpapers").createNewFile());
        choose(0, 0);
        assertNull(shadowOf(gallery).getNextStartedActivity());
        // The failure shows only as the failed_to_set_wallpaper toast.
        assertEquals(gallery.getString(R.string.failed_to_set_wallpaper), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutPermissionTheRationaleAsksAgainAndAGrantResumes() {
        // With a rationale due, the gallery shows its explanation dialog before asking for the
        // permission.
        shadowOf(gallery.getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        choose(3, 0);
        // The rationale is a support-library AlertDialog, unlike the framework dialog of the
        // long-press menu.
        android.support.v7.app.AlertDialog rationale = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(gallery.getString(R.string.file_save_permission_request),
                ((TextView) rationale.findViewById(android.R.id.message)).getText().toString());
        // Nothing is requested until the user accepts the rationale.
        assertNull(shadowOf(gallery).getLastRequestedPermission());
        rationale.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs what the positive button posted before the request is read.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest request = shadowOf(gallery).getLastRequestedPermission();
        // Request code 2 is the one fed back through onRequestPermissionsResult below.
        assertEquals(2, request.requestCode);

        // Cleared so that an earlier start can't satisfy the null check after the denial.
        shadowOf(gallery).clearNextStartedActivities();
        // A denial ends the flow with nothing started.
        gallery.onRequestPermissionsResult(2, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertNull(shadowOf(gallery).getNextStartedActivity());
        // Granted in the package shadow as well as in the result array, so the permission is held
        // whichever of the two the gallery reads.
        shadowOf(gallery.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        gallery.onRequestPermissionsResult(2, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        // The grant resumes the pending choice of photo 3; its copy is wallpaper.png, the first
        // name in an empty folder.
        assertTrue(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "Illusion Wallpapers/wallpaper.png").exists());
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(gallery).getNextStartedActivity().getAction());
    }

    @Test
    public void withNoSetAsTargetTheWallpaperIsSetAndTheChangeToastsOnce() throws Exception {
        shadowOf(gallery.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Makes startActivity throw when no activity resolves the intent, so "Set as" finds no
        // target and the gallery is expected to set the wallpaper itself.
        shadowOf(gallery.getApplication()).checkActivities(true);
        choose(4, 0);
        String[] photos = gallery.getResources().getStringArray(R.array.Gallery53072_photo_files);
        // Reads the system wallpaper the shadow WallpaperManager now holds.
        assertEquals(colour(FOLDER + photos[4]),
                shadowOf(WallpaperManager.getInstance(gallery)).getBitmap(WallpaperManager.FLAG_SYSTEM).getPixel(0, 0));
        // Two change broadcasts must lead to a single toast.
        gallery.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        gallery.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        // Broadcasts reach their receivers on the main looper, so it is idled before the toasts
        // are counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(gallery.getString(R.string.wallpaper_set_successfully), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareSendsThePhotoBytesThroughTheAppsProvider() throws Exception {
        String[] photos = gallery.getResources().getStringArray(R.array.Gallery53072_photo_files);
        for (int position = 0; position < 2; position++) {
            // Menu index 1 is Share.
            choose(position, 1);
            Intent chooser = shadowOf(gallery).getNextStartedActivity();
            Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, send.getAction());
            Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
            // The stream URI goes through FileAssetProvider, so this read exercises openAssetFile.
            try (InputStream in = gallery.getContentResolver().openInputStream(stream)) {
                assertArrayEquals(bytes(FOLDER + photos[position]), in.readAllBytes());
            }
        }
        try {
            // A URI naming no asset must end in FileNotFoundException, not in a stream.
            gallery.getContentResolver().openInputStream(
                    Uri.parse("content://com.fentanex.illusion.wallpapers.provider.FileAssetProvider/none.png"));
            fail("a URI naming no asset gave a stream");
        } catch (FileNotFoundException expected) {
        }
    }

    /** Long-presses the thumbnail at position and picks the menu entry at index. */
    private void choose(int position, int index) {
        grid.getChildAt(position).performLongClick();
        // Acts on the latest dialog, which is the menu the long press just opened.
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(index);
        // Runs what the pick posted, so its effects are visible once choose returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets background loads finish and their results reach the main thread. */
    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // At most 100 rounds of 20 ms, about 2 s. On timeout it returns quietly and the caller's
        // assertions fail instead.
        for (int tries = 0; tries < 100 && !done.getAsBoolean(); tries++) {
            // The real sleep gives pool threads time, and idle() then runs the onPostExecute calls
            // they posted.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private ImageView thumbnail(int position) {
        // getChildAt counts laid-out cells only, so position must be on screen.
        return grid.getChildAt(position).findViewById(R.id.thumbnail);
    }

    private byte[] bytes(String asset) throws Exception {
        try (InputStream in = gallery.getAssets().open(asset)) {
            return in.readAllBytes();
        }
    }

    private int colour(String asset) throws Exception {
        byte[] data = bytes(asset);
        // Decoding the asset as the app does makes the expected pixel comparable with the shown
        // one, whatever the file format stores.
        return BitmapFactory.decodeByteArray(data, 0, data.length).getPixel(0, 0);
    }
}
