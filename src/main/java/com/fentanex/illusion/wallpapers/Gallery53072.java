/*
 * Shows the gallery's asset thumbnails in a grid sized to the screen and handles the actions on
 * them. A tap opens the content screen for that position. A long press builds a context menu whose
 * group ID picks the action and whose item ID carries the adapter position. The wallpaper action
 * first checks storage write permission and keeps the position in pendingPosition while a
 * permission request is pending. setAsWallpaper then copies the asset to public storage, finds or
 * creates its media store row and offers an ACTION_ATTACH_DATA chooser, falling back to
 * WallpaperManager. The settingWallpaper flag is shared with the broadcast receiver so that a
 * success toast appears only for a wallpaper change this activity started.
 */
package com.fentanex.illusion.wallpapers;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Photo index activity: shows the gallery thumbnails in a grid and offers "set as wallpaper" and "share" actions
 * from a long-press context menu.
 */
public class Gallery53072 extends AndromoActivity implements ContentOpener {
    /**
     * Static so the static nested view holder can read it; it decides whether the share menu entry
     * is added and whether the long-press listener is registered.
     */
    private static boolean canShare = true;

    /**
     * Evaluated once, when the class loads; every wallpaper path, the menu entry and the
     * long-press registration check it.
     */
    private static boolean canSetWallpaper = !DeviceCapabilities.isWallpaperRestricted();

    /**
     * The same instance has to be passed to registerReceiver in onCreate and to unregisterReceiver
     * in onDestroy.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();

    /**
     * Shared by all instances; isParentReachable is its only user here.
     */
    private static AndromoActivity.ParentChecker parentChecker = new AndromoActivity.ParentChecker();

    /**
     * Set to 2 before a permission request and read by PermissionRationaleListener, so both the
     * direct request and the one made after the rationale dialog reach the case 2 branch of
     * onRequestPermissionsResult.
     */
    int permissionRequestCode;

    /**
     * Holds the photo index across the asynchronous permission request, because the result
     * callback does not carry it.
     */
    private int pendingPosition;

    /**
     * Only code 2 is handled: if the first permission is granted, the wallpaper flow resumes for
     * pendingPosition; an empty grantResults array, as when the request is cancelled, does
     * nothing, and other codes go to the superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 2 /* i.e. set wallpaper */:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsWallpaper(pendingPosition);
                }
                break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /**
     * A wallpaper change caused elsewhere finds the flag false and shows nothing; clearing the
     * flag limits each set to a single toast.
     */
    private final class WallpaperChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Gallery53072.this.settingWallpaper) {
                Toast.makeText(context, R.string.wallpaper_set_successfully,
                    Toast.LENGTH_LONG).show();
                Gallery53072.this.settingWallpaper = false;
            }
        }
    }

    protected RecyclerView recyclerView;

    protected RecyclerView.LayoutManager layoutManager;

    /**
     * Created in onCreate only when the recycler view is found.
     */
    PhotoAdapter adapter;

    /**
     * -1 means not looked up yet; as an instance field it starts at -1 for each activity instance.
     */
    int sourceId = -1;

    private int selectedIndex = -1;

    /**
     * Maintain the current set wallpaper procedure status
     */
    private boolean settingWallpaper = false;

    /**
     * Does nothing when wallpaper setting is disabled. On Gingerbread and later, or when the
     * chooser is preferred, the asset is copied out and offered through the system "Set as"
     * chooser; on older devices the asset stream goes straight to WallpaperManager.
     */
    private void setAsWallpaper(int position) {
        if (!canSetWallpaper) return;

        // Use the platform's "Set as" chooser unless this is a pre-Gingerbread device that sets the wallpaper directly
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD
                || WallpaperSupport.prefersSetAsChooser()) {
            // 1. Copy the content to the gallery directory
            // 2. Look up or register its media store URI
            // 3. If successful, launch an ACTION_ATTACH_DATA with that URI and let the user pick the target
            if (canSetWallpaper) {

                // Get the Uri for the image to be set
                String wallpaperImage = getPhotoPath(position);
                // An empty path means the photo array has no file for this index, so nothing
                // happens.
                if (wallpaperImage != "") {
                    Uri contentUri = null;
                    // A media store row refers to a file on disk, so the asset inside the package
                    // must first be copied to public storage; a null result means the copy failed.
                    Uri fileUri = copyPhotoToGallery(position, canSetWallpaper);
                    if (fileUri == null) {
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                        return;
                    }
                    File file = new File(fileUri.getPath());
                    String imagePath = file.getAbsolutePath();
                    // Looks for an existing media store row with the same path so that it is
                    // reused rather than added again.
                    Cursor c = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            new String[]{MediaStore.Images.Media._ID},
                            MediaStore.Images.Media.DATA + "=? ", new String[]{imagePath}, null);
                    if (c != null && c.moveToFirst()) {
                        int id = c.getInt(c.getColumnIndex(MediaStore.MediaColumns._ID));
                        contentUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                    } else if (file.exists()) {
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.Images.Media.DATA, imagePath);
                        contentUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    }
                    // The cursor is closed whether or not a row matched.
                    if (c != null) {
                        c.close();
                    }

                    if (contentUri != null) {
                        Intent attachmentIntent = new Intent(Intent.ACTION_ATTACH_DATA);
                        attachmentIntent.setDataAndType(contentUri, "image/*");
                        attachmentIntent.putExtra("mimeType", "image/*");
                        // The grant flags let the app that the user picks open the content URI.
                        attachmentIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                        Intent chooserIntent = Intent.createChooser(attachmentIntent, getString(R.string.set_as_chooser_title));
                        chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getActivityTitleForAnalytics();

                        // ActivityNotFoundException means nothing can handle the chooser; the
                        // fallback is a custom handler if one is available, otherwise a direct
                        // WallpaperManager call.
                        try {
                            startActivity(chooserIntent);
                        } catch (ActivityNotFoundException ex) {
                            if(WallpaperSupport.hasCustomHandler()){
                                WallpaperSupport.openCustomHandler(this);
                            } else {
                                    try {
                                        if (wallpaperImage != "") {
                                            try {
                                                // Set before setStream so that the
                                                // ACTION_WALLPAPER_CHANGED broadcast shows the
                                                // success toast; it is reset on failure so that a
                                                // later change does not report success.
                                                settingWallpaper = true;
                                                InputStream stream = getResources().getAssets().open(wallpaperImage);
                                                try {
                                                    WallpaperManager.getInstance(this).setStream(stream);
                                                } finally {
                                                    // The finally block closes the asset stream even
                                                    // when setStream throws.
                                                    stream.close();
                                                }
                                                getActivityTitleForAnalytics();
                                            } catch (IOException e) {
                                                settingWallpaper = false;
                                                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    } catch (NullPointerException nullp) {
                                        /* Nothing more to try; return control to the user */
                                    }
                                }
                        }
                    }
                }
            }
        } else if (canSetWallpaper) {
            // On this path the asset is read directly, with no copy to storage and no media store
            // entry.
            String wallpaperImage = getPhotoPath(position);
            if (wallpaperImage != "") {
                try {
                    settingWallpaper = true;
                    InputStream stream = getResources().getAssets().open(wallpaperImage);
                    try {
                        WallpaperManager.getInstance(this).setStream(stream);
                    } finally {
                        stream.close();
                    }
                    getActivityTitleForAnalytics();
                } catch (IOException e) {
                    // Reset on failure, as in the fallback above, so the receiver stays silent.
                    settingWallpaper = false;
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    @SuppressWarnings({"unchecked", "TryWithIdenticalCatches"})
    private Uri copyPhotoToGallery(int photoIndex, boolean asWallpaper) {
        String photoPath = getPhotoPath(photoIndex);
        Uri target = null;
        if (photoPath != "") {
            Uri source = Uri.parse(photoPath);
            if (source != null) {
                String filename = source.getLastPathSegment();
                // The extension includes the dot and starts at the last one, so "a.b.jpg" gives
                // ".jpg".
                String extension = filename.substring(filename.lastIndexOf("."));

                // Homogenize wallpaper filenames (but don't do this for regular copies)
                if (asWallpaper) {
                    if (filename != null && !"".equals(filename)) {
                        extension = filename.substring(filename.lastIndexOf("."));
                        filename = "wallpaper";
                    } else {
                        filename = "wallpaper";
                        extension = ".jpg";
                    }
                } else {
                    if (filename == null || "".equals(filename)) {
                        filename = "image";
                        extension = ".jpg";
                    }
                }

                // Prepare the location
                File imageLocation = Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO
                        ? new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Illusion Wallpapers")
                        : new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Illusion Wallpapers");
                // The folder is created on first use, together with any missing parent folders.
                if (!imageLocation.exists()) {
                    imageLocation.mkdirs();
                }

                // Find a unique file in the target directory
                String uriPrefix = imageLocation.getAbsolutePath();
                if (uriPrefix != null) {
                    // Adds a number to the name until no file with that name exists, so earlier
                    // copies are never overwritten.
                    uriPrefix = uniqueFileUri(uriPrefix, filename, extension);
                }

                // Generate a file URI
                target = uriPrefix != null ? Uri.parse(uriPrefix) : null;

                // Now copy the original photo file to the public gallery directory
                File targetFile = null;
                if (target != null) {
                    targetFile = new File(target.getPath());
                }
                if (targetFile != null) {
                    try {
                        // The asset is read through its file descriptor. The media scanner
                        // broadcast then makes the new file visible to gallery apps, and a failure
                        // returns null so that the caller shows the failure toast.
                        copyStream(this.getResources().getAssets().openFd(photoPath), targetFile);
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, target));
                    } catch (IOException err) {
                        err.printStackTrace();
                        target = null;
                    }
                }
            }
        }
        return target;
    }

    private static String uniqueFileUri(String targetDirectory, String prefix, String extension) {
        String filename = prefix + extension;
        File targetFile = new File(targetDirectory, filename);
        int count = 0;
        while (targetFile.exists()) {
            count++;
            filename = prefix + count + extension;
            targetFile = new File(targetDirectory, filename);
        }
        return "file://" + targetDirectory + File.separator + filename;
    }

    /**
     * Copies in 8 KB chunks until read returns -1, then closes the input and the output; any
     * IOException is printed and rethrown to the caller.
     */
    private static void copyStream(AssetFileDescriptor input, File targetFile) throws IOException {
        // copy file from asset
        InputStream in = null;
        OutputStream out = null;

        try {
            byte[] buffer = new byte[8192];
            int read;

            in = new BufferedInputStream(input.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(targetFile));

            // read can return fewer bytes than the buffer holds, so only the first read bytes are
            // written.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }

        } catch (IOException err) {
            err.printStackTrace();
            throw err;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException err) {
                err.printStackTrace();
                throw err;
            }
        }
    }

    /**
     * Indexes the full-size photo array, while the adapter shows thumbnails from a separate index
     * array, so both arrays need the same order and length for an adapter position to pick the
     * matching photo. An out-of-range index throws ArrayIndexOutOfBoundsException.
     */
    private String getPhotoPath(int photoIndex) {
        String[] imagePaths = getResources().getStringArray(R.array.Gallery53072_photo_files);
        String imagePath = imagePaths[photoIndex];

        // A non-empty entry is prefixed with the gallery's asset folder
        if (imagePath != "") {
            // Non-empty names become asset paths inside the gallery's asset folder;
            // getAssets().open and openFd use these paths.
            imagePath = "Gallery53072/gallery_428972_279075_53072/" + imagePath;
        }
        return imagePath;
    }

    /**
     * Returns null when sharing is disabled or the path is empty. Otherwise it returns a chooser
     * whose stream URI is the app's own provider authority followed by the asset path, with the
     * MIME type fixed to image/jpeg whatever the file's extension.
     */
    private Intent shareFile(int photoIndex) {
        if (!canShare) {
            return null;
        }
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("image/jpeg");
        String photoPath = getPhotoPath(photoIndex);
        if (photoPath != "") {
            // Served from the assets by the app's own content provider
            sendIntent.putExtra(Intent.EXTRA_STREAM,
                    Uri.parse("content://com.fentanex.illusion.wallpapers.provider.FileAssetProvider/" + photoPath));
            return Intent.createChooser(sendIntent, getString(R.string.share_using));
        }
        return null;
    }

    @Override
    public final void openContent(int position) {
        try {
            // The content screen is looked up by name at run time; if the class does not exist,
            // the tap does nothing.
            Intent i = new Intent(this, Class.forName("com.fentanex.illusion.wallpapers.Gallery53072_Content"));
            // CLEAR_TOP brings an existing content screen to the front instead of stacking another
            // one; index_position passes the adapter position.
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.putExtra("index_position", position);

            // Now open the content screen for the selected photo
            ActivityLauncher.launch(this, i);
        } catch (ClassNotFoundException e) {
            // No content screen available; nothing to open
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Cell edge in pixels, computed in onCreate from the display size.
     */
    private int itemSize = 0;

    private int spanCount = 0;

    /**
     * 1 selects the grid layout and its spacing decoration; 0 or any other value gives a linear
     * list.
     */
    private int layoutMode = 1;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The item ID is the adapter position and the group ID is the action: 1 sets the wallpaper, 3
     * shares, and 2 is consumed with no action.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {

        // The item ID carries the adapter position set in onCreateContextMenu, and the group ID
        // picks the action. A holder reports NO_POSITION while being removed.
        int photoIndex = item.getItemId();
        if (photoIndex == RecyclerView.NO_POSITION) {
            return super.onContextItemSelected(item);
        }
        switch (item.getGroupId()) {
            case 1:

                // Set this photo as wallpaper
                if (canSetWallpaper) {
                    // Stored in the field so that PermissionRationaleListener reuses the same code
                    // if the dialog is shown.
                    permissionRequestCode = 2;
                    // Kept so that onRequestPermissionsResult can resume with this photo after the
                    // user answers.
                    pendingPosition = photoIndex;

                    int permissionCheck = ContextCompat.checkSelfPermission(this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    // Without the permission, either a rationale dialog is shown first or the
                    // request is made at once; in both cases the wallpaper is set later, from
                    // onRequestPermissionsResult.
                    if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                        // Should we show an explanation?
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                            // Show an explanation to the user *asynchronously* -- don't block
                            // this thread waiting for the user's response! After the user
                            // sees the explanation, try again to request the permission.

                            DialogInterface.OnClickListener listener = new PermissionRationaleListener(this);
                            new AlertDialog.Builder(this).setMessage(R.string.file_save_permission_request)
                                    .setPositiveButton(android.R.string.ok, listener)
                                    .setNegativeButton(android.R.string.cancel, listener)
                                    .create()
                                    .show();
                        } else {

                            // No explanation needed, we can request the permission.
                            ActivityCompat.requestPermissions(this,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                        }
                    } else {
                        // With the permission already granted, the wallpaper flow runs
                        // immediately.
                        setAsWallpaper(photoIndex);
                    }
                }
                return true;

            case 2:
                return true;

            case 3:
                // Share this photo
                if (canShare) {
                    Intent shareIntent = shareFile(photoIndex);
                    // shareFile returns null when sharing is disabled or the photo path is empty;
                    // in that case nothing starts.
                    if (shareIntent != null) {
                        startActivity(shareIntent);
                    }
                }
                return true;

            default:
                return super.onContextItemSelected(item);
        }
    }

    @Override
    protected boolean isParentReachable() {
        return parentChecker.isReachable(this, "material");
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo Index";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Register this activity to receive wallpaper change Intents
        IntentFilter wallpaperChangedFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Registered here and unregistered in onDestroy, so success toasts can appear for the
        // whole life of the activity.
        this.registerReceiver(wallpaperReceiver, wallpaperChangedFilter);

        // One-time lookup of the source ID
        if (sourceId == -1) {
            sourceId = SourceIdLookup.lookup(this);
        }

        // Set the Toolbar title
        setToolbarTitle(R.string.Gallery53072_activity_title);

        // Get a handle on the recyclerView layout object
        recyclerView = findViewById(R.id.recycler);
        if (recyclerView != null) {
            // Worked example on a 1920x1080 display: itemSize = min(640, 360) = 360, spanCount =
            // 1920 / 360 = 5, and 5 < 5.33 raises it to 6, so the final itemSize is 1920 / 6 =
            // 320. On 1080x1920: min(360, 640) = 360, spanCount = 3, with no remainder, so the
            // size stays 360.
            Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

            // Start from a cell size of a third of the shorter screen side
            //noinspection SuspiciousNameCombination
            itemSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);

            // Determine the number of columns needed to cover the screen width, then fit the cells to it
            spanCount = display.getWidth() / itemSize;
            // Integer division rounds down, so one extra column is added when a partial column
            // remains; the cells are then shrunk to fill the width exactly.
            if (spanCount < (double) display.getWidth() / itemSize) {
                ++spanCount;
            }
            itemSize = display.getWidth() / spanCount;
            // Allowed because the adapter's item count is fixed by the resource array.
            recyclerView.setHasFixedSize(true);

            layoutManager = null;
            switch (layoutMode) {
                case 0: /* Linear layout */
                    layoutManager = new LinearLayoutManager(this);
                    break;

                case 1:/* Grid layout */
                    layoutManager = new GridLayoutManager(this, spanCount);
                    break;

                default: /* Default to linear layout */
                    layoutManager = new LinearLayoutManager(this);
                    break;
            }

            recyclerView.setLayoutManager(layoutManager);

            adapter = new PhotoAdapter(this, itemSize, this);
            switch (layoutMode) {
                case 0:
                    break;
                case 1:
                    // Only the grid gets the 4f spacing decoration.
                    recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4f));
            }
            recyclerView.setAdapter(adapter);
        }

        // The ad is loaded here, and again from onDelayedAdLoad.
        AdHelper.loadAd(this, findViewById(R.id.contentAdLayout));
    }

    @Override
    public String[] getParentClassNamesArray() {
        //  Load the list of parent classes from the string array resource
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    /**
     * Item count and thumbnail paths come from the thumbnail index array; each thumbnail is looked
     * up through the shared ThumbnailCache and shown in a square cell of the size computed in
     * onCreate.
     */
    public static final class PhotoAdapter extends RecyclerView.Adapter {

        private ThumbnailCache imageLoader = null;

        int photoArrayResId = R.array.Gallery53072_photo_index_files;

        String[] photoFiles;

        Resources resources;

        private int itemSize;

        private final LayoutInflater inflater;

        private ContentOpener clickListener;

        @Override
        public int getItemCount() {
            return photoFiles.length;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);
            // Each holder gets the cell size and the activity as its ContentOpener.
            return new PhotoViewHolder(view, itemSize, clickListener);
        }

        /**
         * The view is tagged with the asset path before the cache lookup. When the cache returns a
         * drawable, it is shown and the tag is cleared; when it returns null, the tag stays set,
         * marking the view as still waiting for that path.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
            PhotoViewHolder holder = (PhotoViewHolder) viewHolder;
            if (holder != null && holder.thumbnail != null) {
                String thumbnail = "Gallery53072/gallery_428972_279075_53072/" + this.photoFiles[i];
                ThumbnailLoadTask task = new ThumbnailLoadTask(holder.thumbnail, thumbnail);

                // Set the imageView tag value to flag this for possible recreation
                holder.thumbnail.setTag(thumbnail);

                BitmapDrawable drawable = this.imageLoader.getDrawable(thumbnail, task);
                if (drawable != null) {
                    holder.thumbnail.setImageDrawable(drawable);
                    // Clear the tag value to mark this as complete
                    holder.thumbnail.setTag(null);
                }
            }
        }

        public PhotoAdapter(Context context, int itemSize, ContentOpener listener) {
            this.inflater = LayoutInflater.from(context);
            this.imageLoader = ThumbnailCache.getInstance(context);
            this.resources = context.getResources();
            // Read once; later changes to the resource array are not picked up by this adapter.
            this.photoFiles = resources.getStringArray(photoArrayResId);
            this.itemSize = itemSize;
            this.clickListener = listener;
        }

        public static final class PhotoViewHolder extends RecyclerView.ViewHolder
                implements View.OnClickListener, View.OnCreateContextMenuListener {

            ImageView thumbnail = null;

            private ContentOpener listener;

            /**
             * The group IDs match the cases in onContextItemSelected, and the item ID carries the
             * position; a holder that is being removed reports NO_POSITION, which
             * onContextItemSelected passes to the superclass.
             */
            @Override
            public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                int itemPosition = this.getAdapterPosition();
                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if (canSetWallpaper) {
                    menu.add(1, itemPosition, Menu.NONE, R.string.photo_context_menu_wallpaper);
                }
                if (canShare) {
                    menu.add(3, itemPosition, Menu.NONE, R.string.photo_context_menu_share);
                }
            }

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The adapter position is passed as the photo index to openContent.
                    listener.openContent(getAdapterPosition());
                }
            }

            public PhotoViewHolder(View view, int itemSize, ContentOpener listener) {
                super(view);
                this.listener = listener;
                view.setOnClickListener(this);

                // Register the long press context menu listener.
                if (canSetWallpaper || canShare) {
                    view.setOnCreateContextMenuListener(this);
                }

                // Set the layout param dimension
                thumbnail = view.findViewById(R.id.thumbnail);
                if (thumbnail != null) {
                    // The thumbnail is square, itemSize on each side, matching the column width.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemSize, itemSize);
                    thumbnail.setLayoutParams(params);
                }
            }
        }
    }

    /**
     * Specifies whether to handle the custom window color.
     *
     * @return false; this activity does not handle it
     */
    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected void setContentView() {
        this.setContentView(R.layout.photo_index_main);
    }


    @Override
    protected String getActivityTitleForAnalytics() {
        // The title resource is also passed to setToolbarTitle in onCreate.
        return getString(R.string.Gallery53072_activity_title);
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        // Loads the ad again into the same container that onCreate uses.
        AdHelper.loadAd(this, findViewById(R.id.contentAdLayout));
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate; unregisterReceiver throws
        // IllegalArgumentException for a receiver that is not registered.
        this.unregisterReceiver(wallpaperReceiver);

    }
}
