/*
 * Shows the images of one MediaStore bucket in a grid and lets the user select them to edit,
 * delete, rename, share, set as wallpaper, copy, move or hide. The bucket id arrives in the
 * launching intent as "bucketid". Loading runs on a worker thread (ImageLoadTask) that queries
 * MediaStore and sends the result to MessageHandler on the UI thread. There it fills the static
 * allImages list, passes the list through LoggingSortDialog and builds the grid adapter. The
 * handler and a ContentObserver exist only between onStart and onStop, and each media change
 * restarts the loader. Selection lives in the items' selected flags plus selectedCount, selectMode
 * and selectAll. Copy, move and hide run as AsyncTasks; copy and move first pass through an album
 * picker dialog and then an album image dialog with a paste button.
 */
package fortune.gallery.newgallery.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.provider.MediaStore;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import fortune.gallery.newgallery.R;
import fortune.gallery.newgallery.adapter.AlbumGridAdapter;
import fortune.gallery.newgallery.adapter.ImageGridAdapter;
import fortune.gallery.newgallery.adapter.ImageGridAdapter2;
import fortune.gallery.newgallery.callbacks.ImageListCallback;
import fortune.gallery.newgallery.callbacks.PairCallback;
import fortune.gallery.newgallery.model.AlbumItem;
import fortune.gallery.newgallery.model.ImageItem;
import fortune.gallery.newgallery.permission.PermissionChecker;
import fortune.gallery.newgallery.sorting.LoggingSortDialog;
import fortune.gallery.newgallery.utils.BitmapHolder;
import fortune.gallery.newgallery.utils.FileUtils;
import fortune.gallery.newgallery.utils.PreferenceStore;
import fortune.gallery.newgallery.utils.ResourceUtils;
import fortune.gallery.newgallery.utils.StoragePaths;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;

public class InnerImageSelectActivity extends PermissionActivity implements View.OnClickListener{


    /**
     * Thumbnail Grid View (Contains Images)
     */
    private GridView gridView;


    /**
     * Uses for Getting all Images
     */
    private Handler handler;

    /**
     * Shows Error Messege
     */
    private TextView errorText;

    /**
     * if True then Select All Images
     * if False then UNSelect All Images
     */
    private boolean selectAll = false;

    /**
     * if True then Select All Layout is Visible
     * if False then Select All Layout is Disabled
     */
    private boolean selectMode = false;

    /**
     * PreferenceStore
     * Read and Write Data
     */
    private PreferenceStore preferences;

    /**
     * Flow Control
     */
    private Thread worker;

    /**
     * Receives the sorted image list
     */
    private ImageListCallback sortCallback;

    /**
     * using for Data Filter The List.
     */
    private SearchView.OnQueryTextListener queryListener;

    /**
     * Album Name Get and Set
     */
    private String albumName;

    /**
     * Bucket Id Using for Get Images From This Album
     */
    private String bucketId;

    /**
     * ContentObserver   Changes in the databases, storage, or the other changes
     */
    private ContentObserver mediaObserver;

    /**
     * Array Adapter to use GridView
     */
    private ImageGridAdapter2 thumbnailAdapter;

    /**
     * Edit selected Image
     */
    private ImageView editIcon;

    /**
     * Delete Selected Image
     */
    private ImageView deleteIcon;

    /**
     * SetWallpaper To Selected Image
     */
    private ImageView wallpaperIcon;

    /**
     * Rename Selected Images
     */
    private ImageView renameIcon;

    /**
     * Share Selected Images
     */
    private ImageView shareIcon;

    /**
     * Move Selected Images
     */
    private ImageView moveIcon;

    /**
     * Copy Selected Image
     */
    private ImageView copyIcon;

    /**
     * Activity Back Button
     */
    private ImageView backButton;

    /**
     * Select All Images Button
     */
    private ImageView selectAllButton;

    /**
     * Lock the Images Button
     */
    private ImageView lockButton;

    /**
     * Sort the Images(Name , Size)
     */
    private ImageView sortButton;

    /**
     * ToolBar Title
     */
    private TextView titleText;
    /**
     * Font loaded from the app assets in onCreate and set on the texts and buttons of the rename
     * and delete dialogs.
     */
    private Typeface typeface;

    /**
     * Written by HideImagesTask on its background thread for each original it deletes, so it holds
     * the last file that task handled.
     */
    private File currentFile;


    /**
     * The album image dialog most recently opened by showImageAlbum; its back button dismisses it
     * together with albumDialog.
     */
    Dialog dialog;
    /**
     * Destination folder, move flag and destination bucket id of the open album image dialog, read
     * by its paste button; every showImageAlbum call overwrites all three.
     */
    File pendingFile;
    boolean pendingMove;
    String pendingAlbum;

    /**
     * Loads All Images in This Folder And Stores in this Array
     */
    public static ArrayList<ImageItem> allImages;
    /**
     * Set by every grid click path and by AlbumCallback to the list the clicked grid shows; the
     * intents to ImageEditor carry only a path, the list size and a position into this list.
     */
    public static ArrayList<ImageItem> editorImages;


    /**
     * LinearLayout Setting Bar  Top Layout thet Show when image is selected.
     */
    private LinearLayout selectionBar;

    /**
     * Images of the album opened in the copy / move dialog
     */
    public static ArrayList<ImageItem> albumImages;

    /**
     * Column order matters: the loaders read id, name, path and date by indexes 0 to 3 of this
     * array, so a reorder here changes which value lands in which variable.
     */
    private final String[] projection = {MediaStore.Images.ImageColumns._ID,
            MediaStore.Images.ImageColumns.DISPLAY_NAME,
            MediaStore.Images.ImageColumns.DATA,
            MediaStore.Images.ImageColumns.DATE_ADDED
    };


    /**
     * Loader Used When Getting Images From Sd Card
     */
    private ProgressBar loader;

    /**
     * Adapter for the album image dialog opened by showImageAlbum; loadAlbumImages replaces it
     * after a copy or move so the pasted files show in that dialog.
     */
    private ImageGridAdapter imageAdapter;
    /**
     * Stays null until onCreateOptionsMenu finds the search menu item; the query listener reads it
     * to clear focus on submit.
     */
    private SearchView searchView = null;
    /**
     * Adapter and grid of the album picker dialog built by showAlbumDialog; applyAlbumColumns
     * needs albumGrid to be set there first.
     */
    private AlbumGridAdapter albumAdapter;
    private Dialog albumDialog;
    private GridView albumGrid;
    /**
     * Grid inside the album image dialog; set by showImageAlbum and reused by loadAlbumImages and
     * applyImageColumns, so those need that dialog to have been built.
     */
    private GridView imageGrid;
    /**
     * Counter kept beside the selected flags: toggleItemSelection moves it by one per click,
     * selectAllImages sets it to the list size, and the clear paths set it to 0. The selection bar
     * itself is driven by counting flags, not by this value.
     */
    private int selectedCount = 0;


    /**
     * @param what Get Message Handler Like Image Finding Completed
     */
    private void sendMessage(final int what, final int delay) {
        // Does nothing while handler is null, that is before onStart or after onStop, so a post in
        // that window is dropped rather than queued. The message goes out at once; delay is only
        // stored in arg1.
        if (handler != null) {
            final Message message = handler.obtainMessage();
            message.what = what;
            message.arg1 = delay;
            message.sendToTarget();
        }
    }


    /**
     * This will be used As Filter When Type Code in Search Box.
     */
    class SearchQueryListener implements SearchView.OnQueryTextListener {

        /**
         * Held so the listener can reach the activity's current thumbnailAdapter and searchView at
         * the time of each query, not at the time it was made.
         */
        final InnerImageSelectActivity activity;

        SearchQueryListener(final InnerImageSelectActivity activity) {
            this.activity = activity;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            // Filters whatever adapter thumbnailAdapter points to now; after a load that is the
            // adapter AlbumCallback built on the sorted list, if it has run.
            activity.thumbnailAdapter.getFilter().filter(query);
            // Drops focus from the search field after a submit; the list was already filtered
            // while typing by onQueryTextChange.
            activity.searchView.clearFocus();
            // Returning true tells SearchView the submit is handled, so it does not perform its
            // default action of sending a search intent.
            return true;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            // Filters on every keystroke, so an emptied field runs the filter with an empty query.
            activity.thumbnailAdapter.getFilter().filter(newText);
            return true;
        }
    }


    /**
     * @param message Get All Message Like On Completed , Load etc;
     */

    class MessageHandler extends Handler {
        /**
         * Kept so each message can update the activity's views; the handler is created on the UI
         * thread in onStart, so every case below runs there.
         */
        final InnerImageSelectActivity activity;

        MessageHandler(final InnerImageSelectActivity activity) {
            this.activity = activity;
        }


        @Override
        public void handleMessage(final Message message) {
            // Codes used: 1001 starts a reload, 2001 shows the spinner over the grid, 2002
            // delivers a finished image list, 2005 reports a failed query; any other code goes to
            // the base Handler.
            switch (message.what) {
                case 1001: {
                    /**
                     * @param message RELOAD the Layout
                     */
                    activity.reloadImages();
                    break;
                }
                case 2001: {
                    /**
                     * @param message Start Loading  the Images
                     */
                    activity.loader.setVisibility(View.VISIBLE);
                    // INVISIBLE rather than GONE keeps the grid's space in the layout while the
                    // spinner shows on top.
                    activity.gridView.setVisibility(View.INVISIBLE);
                    break;
                }
                case 2002: {
                    /**
                     * @param message Shows All Images in GridView
                     */
                    // onDestroy() sets allImages to null, so the first load in a new instance
                    // creates the list here. The static list is emptied and refilled in place
                    // rather than replaced, here on the UI thread that the grid reads it from.
                    if (allImages == null) {
                        allImages = new ArrayList<>();
                    }
                    allImages.clear();
                    allImages.addAll((Collection<ImageItem>) message.obj);
                    // The sort dialog is built here with sortCallback but not shown; applySort is
                    // handed the name and type sort settings read through ResourceUtils under the
                    // dialog's two key names.
                    final LoggingSortDialog dialog = new LoggingSortDialog(activity, allImages, activity.sortCallback);
                    dialog.applySort(
                            ResourceUtils.getString(activity.getApplicationContext(), LoggingSortDialog.nameSortKey),
                            ResourceUtils.getString(activity.getApplicationContext(), LoggingSortDialog.typeSortKey)
                    );
                    // An adapter on allImages is installed right away so the grid shows content;
                    // AlbumCallback, if called, replaces it with one built on the sorted list.
                    activity.thumbnailAdapter = new ImageGridAdapter2(activity, activity.getApplicationContext(), allImages);
                    activity.gridView.setAdapter(activity.thumbnailAdapter);
                    activity.loader.setVisibility(View.GONE);
                    activity.gridView.setVisibility(View.VISIBLE);
                    // Called only after the adapter exists, so the cell width is applied as well
                    // as the 3 or 5 column count.
                    activity.applyColumns(activity.getResources().getConfiguration().orientation);


                    /**
                     * @param  On Click Listner When This Grid Items is clicked OR Long Clicked
                     */
                    activity.thumbnailAdapter.setItemListener(new PairCallback() {

                        @Override
                        public void onFirst(Object images, Object position) {
                            onItemClicked((ArrayList<ImageItem>) images, (Integer) position);
                        }

                        @Override
                        public void onSecond(Object images, Object position) {
                            onItemLongClicked((ArrayList<ImageItem>) images, (Integer) position);
                        }

                        public void onItemLongClicked(final ArrayList<ImageItem> images, final Integer position) {
                            toggleImage(images, position);
                        }

                        public void onItemClicked(final ArrayList<ImageItem> images, final Integer position) {

                            openImage(images, position);
                        }

                        public void openImage(final ArrayList<ImageItem> images, final Integer position) {


                            // editorImages ends up as the adapter's own list rather than a copy,
                            // so later changes to that list show through it.
                            editorImages = new ArrayList<>();
                            editorImages = images;

                            // In select mode a plain click toggles just like a long click; only
                            // outside select mode does it open the viewer at the clicked position.
                            if (activity.selectMode) {
                                toggleImage(images, position);
                            } else {
                                Intent intent = new Intent(activity, ImageEditor.class);
                                // Path and total both come from the list the adapter passed, so
                                // position must index that list. Extras are looked up by string
                                // key, so changing a spelling here, currenrtPosition included,
                                // means changing it wherever they are read.
                                intent.putExtra("imagePath", editorImages.get(position).path);
                                intent.putExtra("totalimage", editorImages.size());
                                intent.putExtra("currenrtPosition", position);
                                intent.putExtra("arrayType", "open");
                                intent.putExtra("activityname", "InnerImageSelectActivity");
                                activity.startActivity(intent);
                            }
                        }

                        //Add, Remove Image Is selected
                        //selected Images Save To Array list.
                        public void toggleImage(final ArrayList<ImageItem> images, final Integer position) {
                            editorImages = new ArrayList<>();
                            editorImages = images;
                            // Selection is recorded on the item objects in the passed list;
                            // toggleItemSelection then recounts through allImages to set the
                            // selection bar.
                            activity.toggleItemSelection(editorImages, position);
                        }

                    });
                    break;
                }
                case 2005: {
                    /**
                     * @param message DISMISS THE LOAD mEssAGE
                     */
                    activity.loader.setVisibility(View.GONE);
                    // The grid is left as it was; only the spinner is removed and the error text
                    // shown.
                    activity.errorText.setVisibility(View.VISIBLE);
                    break;
                }
                default: {
                    super.handleMessage(message);
                    break;
                }
            }
        }
    }

    /**
     * Clears the selection of all images.
     */
    private void clearSelection() {
        // Only allImages is walked; the counters are then reset to match the cleared flags.
        for (int i = 0; i < allImages.size(); i++) {
            allImages.get(i).selected = false;
        }
        // All flags were just cleared, so this count is 0 and the bar is hidden; the same check is
        // shared with the other selection methods.
        if (getSelectedImages().size() >= 1) {
            selectionBar.setVisibility(View.VISIBLE);
        } else {
            selectionBar.setVisibility(View.GONE);
        }
        selectedCount = 0;
        selectAll = false;
        selectMode = false;
        thumbnailAdapter.notifyDataSetChanged();

    }

    private void selectAllImages() {
        // Every item loaded for the album is marked, not only the ones on screen.
        for (int i = 0; i < allImages.size(); i++) {
            allImages.get(i).selected = true;
        }

        // With at least one image the bar shows; an empty album leaves the bar hidden even though
        // selectMode is set below.
        if (getSelectedImages().size() >= 1) {
            selectionBar.setVisibility(View.VISIBLE);
        } else {
            selectionBar.setVisibility(View.GONE);
        }

        selectedCount = allImages.size();
        selectAll = true;
        selectMode = true;

        thumbnailAdapter.notifyDataSetChanged();

    }

    /**
     * Builds a fresh list on every call by scanning allImages, keeping its order; an empty album
     * or no selection gives an empty list. Callers that call it several times per action rescan
     * each time.
     */
    private ArrayList<ImageItem> getSelectedImages() {
        ArrayList<ImageItem> selectedImages = new ArrayList<>();
        for (int i = 0; i < allImages.size(); i++) {
            if (allImages.get(i).selected) {
                selectedImages.add(allImages.get(i));
            }
        }
        return selectedImages;
    }

    /**
     * Creates the callback that receives the sorted image list.
     */
    private void createSortCallback() {
        // Must run before the first 2002 message, which passes sortCallback to LoggingSortDialog;
        // onCreate calls it as its last step, and the first load only starts after onStart.
        sortCallback = new AlbumCallback(this);

    }

    /**
     * Updates Image Grid
     */
    private void reloadImages() {
        // Called on the UI thread from message 1001, the media observer and deleteSelectedImages;
        // startWorker blocks until any running loader has stopped.
        startWorker(new ImageLoadTask(this));
    }


    /**
     * @param runnable
     * Start LoadImageTask RUN method.
     */
    private void startWorker(final Runnable runnable) {
        // The previous loader is stopped first, so at most one loader thread reads the album at a
        // time, and a list it has not yet handed over is dropped, so allImages stays unchanged
        // while the new loader reads it.
        stopWorker();
        handler.removeMessages(2002);
        // A plain thread per load; its only link to the UI is the 2001, 2002 and 2005 messages
        // sent through handler.
        worker = new Thread(runnable);
        worker.start();
    }


    /**
     * Stop Runnable Interface(Run Method)
     */
    private void stopWorker() {
        // interrupt only sets the thread's flag; ImageLoadTask checks it once per cursor row, so
        // join waits for the query plus at most the row in progress. The calling thread, normally
        // the UI thread, is blocked while it waits.
        if (worker != null && worker.isAlive()) {
            worker.interrupt();
            try {
                worker.join();
            } catch (final InterruptedException e) {
                // If the waiting thread is itself interrupted, the wait ends early and the old
                // loader may still be running.
                e.printStackTrace();
            }
        }
    }


    /**
     * @param orientation is Orientation Of Screen. This Function used for
     *                    Create Space Between Images
     */
    private void applyColumns(final int orientation) {
        // Cell width is the screen width divided by the column count: 3 columns in portrait, 5 in
        // any other orientation. A 1080-pixel portrait screen gives 360-pixel cells; a 1920-pixel
        // landscape screen gives 384.
        int width;
        WindowManager wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        // With no adapter yet only the column count changes; the width is applied when the 2002
        // handler or AlbumCallback calls this again after building one.
        if (thumbnailAdapter != null) {
            width = orientation == Configuration.ORIENTATION_PORTRAIT ? metrics.widthPixels / 3 : metrics.widthPixels / 5;
            thumbnailAdapter.setImageSize(width);
        }
        gridView.setNumColumns(orientation == Configuration.ORIENTATION_PORTRAIT ? 3 : 5);
    }


    /**
     * Same 3-or-5 column rule as applyColumns, applied to the album picker grid built in
     * showAlbumDialog.
     */
    private void applyAlbumColumns(final int orientation) {
        int width;
        WindowManager wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        if (albumAdapter != null) {
            width = orientation == Configuration.ORIENTATION_PORTRAIT ? metrics.widthPixels / 3 : metrics.widthPixels / 5;
            albumAdapter.setImageSize(width);
        }
        albumGrid.setNumColumns(orientation == Configuration.ORIENTATION_PORTRAIT ? 3 : 5);
    }


    /**
     * Same rule for the grid of the album image dialog, used both when it opens and after a copy
     * or move refreshes it.
     */
    private void applyImageColumns(final int orientation) {
        int width;
        WindowManager wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        if (imageAdapter != null) {
            width = orientation == Configuration.ORIENTATION_PORTRAIT ? metrics.widthPixels / 3 : metrics.widthPixels / 5;
            imageAdapter.setImageSize(width);
        }
        imageGrid.setNumColumns(orientation == Configuration.ORIENTATION_PORTRAIT ? 3 : 5);
    }

    /**
     * Shorthand for an immediate message with delay 0; like sendMessage, it is dropped while
     * handler is null.
     */
    private void postMessage(final int message) {
        sendMessage(message, 0);
    }

    /**
     * Broadcasts a media scanner request for this path so MediaStore can add, update or drop the
     * matching row; such a change can fire the observer registered in onStart and lead to a
     * reload.
     */
    private void scanMediaFile(String path) {
        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        scanIntent.setData(Uri.fromFile(new File(path)));
        InnerImageSelectActivity.this.sendBroadcast(scanIntent);
    }

    /**
     * Must run after setContentView, since the views are looked up in the inflated layout. All
     * seven icons share this activity's onClick, which tells them apart by view id.
     */
    private void bindSelectionBar() {

        selectionBar = (LinearLayout) findViewById(R.id.linearLayout6);
        editIcon = (ImageView) findViewById(R.id.edit_ic);
        deleteIcon = (ImageView) findViewById(R.id.delete_ic);
        wallpaperIcon = (ImageView) findViewById(R.id.setWallpaper_ic);
        renameIcon = (ImageView) findViewById(R.id.rename_ic);
        shareIcon = (ImageView) findViewById(R.id.share_ic);
        moveIcon = (ImageView) findViewById(R.id.move_ic);
        copyIcon = (ImageView) findViewById(R.id.copy_ic);

        editIcon.setOnClickListener(this);
        deleteIcon.setOnClickListener(this);
        wallpaperIcon.setOnClickListener(this);
        renameIcon.setOnClickListener(this);
        shareIcon.setOnClickListener(this);
        moveIcon.setOnClickListener(this);
        copyIcon.setOnClickListener(this);
    }


    /**
     * @param image Send To Editor Image For Edit
     */
    @Override
    public void openEditor(final String image) {
        // The edit folder is made before EditActivity starts; the image path travels under
        // BitmapHolder.EXTRA_FILE_PATH.
        new File(StoragePaths.EDIT_DIR).mkdirs();
        startActivity(new Intent(InnerImageSelectActivity.this, EditActivity.class).putExtra(BitmapHolder.EXTRA_FILE_PATH, image));
    }


    /**
     * @param imagePath get Image Path
     *                  Show Rename Dialogue
     *                  Set Image New Name
     */
    public void showRenameDialog(final String imagePath) {
        // Cancelable, so tapping outside or pressing back closes it without renaming.
        final Dialog dialog = new Dialog(InnerImageSelectActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.rename_dialog);
        dialog.setCancelable(true);
        File file = new File(imagePath);
        TextView title = (TextView) dialog.findViewById(R.id.txtTitle);
        title.setTypeface(typeface);
        final EditText editText = (EditText) dialog.findViewById(R.id.edit1);
        // The field starts with the full file name including its extension, and whatever is typed,
        // once trimmed, becomes the entire new name with nothing appended.
        editText.setText(file.getName());
        editText.setTypeface(typeface);
        Button doneBtn = (Button) dialog.findViewById(R.id.btnDoneRename);
        doneBtn.setTypeface(typeface);
        doneBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // An empty field does nothing and leaves the dialog open.
                if (editText.getText().toString().length() > 0) {
                    File file = new File(imagePath);
                    String path = file.getParent();
                    // ext runs from the last dot to the end of the path, for example .jpg for
                    // /a/b.jpg.
                    String ext = file.getAbsolutePath().substring(file.getAbsolutePath().lastIndexOf("."));
                    if (ext != null) {

                        File newFile = new File(path + "/" + (editText.getText().toString()).trim());
                        // The result of renameTo is not checked; both the new and the old path are
                        // then scanned so MediaStore can pick up the new name and the missing old
                        // file.
                        file.renameTo(newFile);
                        scanMediaFile(newFile.getPath());
                        scanMediaFile(imagePath);
                    }
                    // Selection is cleared and the dialog closed whether or not the rename
                    // succeeded; any grid reload comes through the media observer.
                    clearSelection();
                    dialog.dismiss();
                }
            }
        });
        Button cancelbtn = (Button) dialog.findViewById(R.id.btnCancelRename);
        cancelbtn.setTypeface(typeface);
        cancelbtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }


    /**
     * Called from the paste button of the album image dialog; album is the destination bucket id,
     * which the task reloads into that dialog's grid when it finishes.
     */
    public void copyOrMoveSelected(File destFile, boolean moveMode, String album) {
        if(getSelectedImages().size() > 0){
            // getSelectedImages returns a new list, so the task works on the selection as it
            // stands at this moment; selecting afterward does not change what is copied.
            new CopyMoveTask(this, getSelectedImages(), destFile, moveMode, album).execute();
        }else {
            Toast.makeText(this,"Select Image.",Toast.LENGTH_SHORT).show();
        }

    }


    /**
     * @param list
     * @param position
     * Add Selected Images to Array
     * If Image UNSelected Then Remove This Image From Array
     * if Image SelectedCount is 0 then Hide the SelectionBar Options
     */
    public void toggleItemSelection(final ArrayList<ImageItem> list, final int position) {
        // selectMode is turned on first so later plain clicks toggle instead of opening the
        // viewer; it is turned off again below once the count falls to 0.
        selectMode = true;
        // The flag flips on the list the adapter passed; getSelectedImages reads allImages, so the
        // bar and actions see the change only when that list holds the same ImageItem objects.
        list.get(position).selected = !list.get(position).selected;
        if (list.get(position).selected) {
            selectedCount++;
        } else {
            selectedCount--;
        }
        // Example: select two images and then unselect both: the count goes 1, 2, 1, 0, and at 0
        // select mode ends and the select-all icon returns to its unselected drawable.
        if (selectedCount <= 0) {
            selectMode = false;
            selectAll = false;
            selectAllButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_unselected));
        }
        // Bar visibility comes from a fresh scan of allImages rather than from selectedCount.
        if (getSelectedImages().size() >= 1) {
            selectionBar.setVisibility(View.VISIBLE);
        } else {
            selectionBar.setVisibility(View.GONE);
        }
        thumbnailAdapter.notifyDataSetChanged();
    }


    /**
     * Hides the selected images if read / write access is available.
     */
    public void hideSelectedImages() {
        // An empty selection only shows a toast; otherwise storage access is checked through
        // PermissionChecker, and without it nothing is hidden.
        if (getSelectedImages().size() <= 0) {
            Toast.makeText(this,"Select Image.",Toast.LENGTH_SHORT).show();
        }else {
            if (PermissionChecker.hasStoragePermission()) {
                new HideImagesTask(this, getSelectedImages()).execute();
            }else {
                Toast.makeText(this,"not Read Write",Toast.LENGTH_SHORT).show();
            }

        }

    }


    /**
     * Task For Copy Paste Or Move Images
     */

    public class CopyMoveTask extends AsyncTask<Void, Void, Void> {

        /**
         * The activity whose preferences, content resolver and selection state the task uses,
         * passed in explicitly.
         */
        final InnerImageSelectActivity activity;
        ArrayList<ImageItem> images = new ArrayList<>();
        File destination;
        boolean moveMode;
        /**
         * The destination album's bucket id, not the activity's field of the same name; finishCopy
         * reloads this bucket into the album image dialog.
         */
        String bucketId;
        ProgressDialog progressDialog;
        /**
         * Set on the background thread when any image is skipped or fails, and read in
         * onPostExecute; AsyncTask makes writes from doInBackground visible there.
         */
        boolean failed;

        public CopyMoveTask(final InnerImageSelectActivity activity, ArrayList<ImageItem> images, File destination, boolean moveMode, String bucketId) {
            this.activity = activity;
            this.images = images;
            this.destination = destination;
            this.moveMode = moveMode;
            this.bucketId = bucketId;
            // The progress dialog is created with the activity here and only shown in
            // onPreExecute.
            progressDialog = new ProgressDialog(this.activity);
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Runs on a background thread; copyImages touches only files and MediaStore, never
            // views.
            return copyImages(params);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            finishCopy(aVoid);
        }

        /**
         * @param aVoid
         *               This function will be used to remove copy or Paste images Loader
         */
        protected void finishCopy(Void aVoid) {
            super.onPostExecute(aVoid);
            // Reloads the destination album so the new files appear in the still-open dialog; this
            // queries MediaStore on the UI thread and needs imageGrid from showImageAlbum.
            activity.loadAlbumImages(bucketId);
            // A move resets the selection state and hides the bar; after a copy the selection and
            // bar stay as they were.
            if (moveMode) {
                activity.selectedCount = 0;
                activity.selectMode = false;
                activity.selectAll = false;
                activity.selectionBar.setVisibility(View.GONE);
            }
            progressDialog.dismiss();
            // failed reports that at least one image was skipped or failed; the other images were
            // still copied or moved.
            Toast.makeText(activity,failed ? "Error while copying Image" : "Sucsess",Toast.LENGTH_SHORT).show();
        }



        /**
         * This function will be Used On Copy Or Move Images To Any Album
         */
        protected Void copyImages(Void... params) {
            // Move: each file is copied under its own name, its source is deleted, and a
            // MediaStore row is added for the new path. An image whose name the destination
            // already holds, or whose copy fails, stays where it is. The rows of the removed
            // sources go in a second pass after all copies.
            if (moveMode) {
                for (int i = 0; i < images.size(); i++) {
                    File source = new File(images.get(i).path);
                    // The destination keeps the source's file name, which is why an existing file
                    // of that name makes the image be skipped.
                    File dest = new File(destination + "/" + source.getName());
                    if (dest.exists()) {
                        failed = true;
                        continue;
                    }
                    try {
                        FileUtils.copyFile(source, dest);
                    } catch (Throwable e) {
                        e.printStackTrace();
                        failed = true;
                        continue;
                    }
                    // The result of delete is not checked; the second pass removes a source's row
                    // only when its file is really gone.
                    source.delete();

                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Images.Media.DATA, dest.getPath());
                    // DATE_ADDED is stored in seconds and DATE_TAKEN in milliseconds, hence the
                    // division by 1000 on one of them only.
                    values.put(MediaStore.Images.Media.MIME_TYPE, "image/*");
                    values.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
                    values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
                    activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,values);


                }

                for (int i = 0; i < images.size(); i++) {

                    // Rows are removed by exact path, so a source that was skipped or failed still
                    // exists and keeps its row.
                    if (!new File(images.get(i).path).exists()) {
                        activity.getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media.DATA + "=?", new String[]{images.get(i).path});
                    }

                }

            } else {
                for (int i = 0; i < images.size(); i++) {

                    File source = new File(images.get(i).path);
                    // Copies are named with the current millisecond count in front of the source
                    // name, for example a.jpg copied at count 1234 becomes 1234a.jpg, which makes
                    // a clash with an existing name unlikely and lets a copy land in the source's
                    // own album.
                    File dest = new File(destination + "/" + System.currentTimeMillis() + source.getName());
                    try {
                        FileUtils.copyFile(source, dest);
                    } catch (Throwable e) {
                        e.printStackTrace();
                        failed = true;
                        continue;
                    }

                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Images.Media.DATA, dest.getPath());
                    values.put(MediaStore.Images.Media.MIME_TYPE, "image/*");
                    values.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
                    values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());

                    // Each successful copy gets its own MediaStore row; a failed copy adds none
                    // and only sets failed.
                    activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,values);
                }
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Unlike HideImagesTask, cancelable is left at the Dialog default, so the user can
            // dismiss the dialog while the copy keeps running.
            progressDialog.setMessage("Loading...");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setIndeterminate(false);
            progressDialog.show();
        }
    }


    /**
     * Moves the selected images into the hidden folder
     */

    public class HideImagesTask extends AsyncTask<Void, Void, Void> {

        /**
         * The activity whose preferences, selection state and adapter the task updates.
         */
        InnerImageSelectActivity activity;
        ArrayList<ImageItem> images = new ArrayList<>();
        ProgressDialog progressDialog;


        public HideImagesTask(final InnerImageSelectActivity activity, ArrayList<ImageItem> images) {
            this.activity = activity;
            progressDialog = new ProgressDialog(this.activity);
            this.images = images;
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Any Throwable from hideImages is logged and swallowed, so finishHide still runs
                // and the progress dialog closes.
                return hideImages(params);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            finishHide(aVoid);
        }

        /**
         * Resets the counters and mode flags but not the items' selected flags; hidden items leave
         * the grid when the next reload runs.
         */
        protected void finishHide(Void aVoid) {
            super.onPostExecute(aVoid);
            activity.selectedCount = 0;
            activity.selectMode = false;
            activity.selectAll = false;
            progressDialog.dismiss();
            activity.selectionBar.setVisibility(View.GONE);
            activity.thumbnailAdapter.notifyDataSetChanged();
        }


        /**
         * @param voids First Create the hidden folder,
         *              Copy the Images To it and remove the originals.
         *              The original paths are stored under "oldPath".
         */
        protected Void hideImages(Void... voids) {
            ArrayList<ImageItem> data = new ArrayList<>();
            ArrayList<String> albums = new ArrayList<>();
            // oldPath is read from preferences, appended to, and written back whole at the end, so
            // an exception before the final write leaves the stored list unchanged.
            ArrayList<String> oldPath = activity.preferences.getStringList("oldPath");

            File hiddenDir = new File(StoragePaths.HIDDEN_DIR);
            hiddenDir.mkdirs();
            for (int i = 0; i < images.size(); i++) {
                File source = new File(images.get(i).path);
                // The name is appended to StoragePaths.HIDDEN_DIR with no separator added, so the
                // constant must end with one for the file to land inside the hidden folder.
                File dest = new File(StoragePaths.HIDDEN_DIR + source.getName());
                Log.e("new path", "" + dest.getAbsolutePath());
                // parentPath is the hidden folder itself and is stored in the new item.
                String parentPath = dest.getParent();



                try {
                    FileUtils.copyFile(source, dest);
                } catch (IOException e) {
                    e.printStackTrace();
                    // A failed copy skips the image entirely, so its original is neither deleted
                    // nor recorded in oldPath.
                    continue;
                }
                long id = images.get(i).id;
                String name = images.get(i).name;
                String originalPath = images.get(i).path;
                oldPath.add(originalPath);
                // The item keeps the original path in path and the hidden copy's path as the
                // fourth argument; the loop below reads path to know which originals to delete.
                data.add(new ImageItem(id, name, originalPath, dest.getPath(), parentPath,false));
            }

            // Originals are deleted only after every copy has been attempted, and only those that
            // were copied. Their MediaStore rows are then removed by path.
            for (int i = 0; i < data.size(); i++) {
                // currentFile is the activity's field, written here from the background thread.
                activity.currentFile = (new File(data.get(i).path));
                activity.currentFile.delete();

                // The row is removed by the original's path, so the image leaves the album in
                // MediaStore even though the hidden copy gets no row here.
                activity.getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.MediaColumns.DATA + "=?", new String[]{activity.currentFile.getPath()});
            }

            activity.preferences.putStringList("oldPath", oldPath);

            return null;

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage("Loading...");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    @Override
    public void onClick(View view) {
        // Toolbar buttons and the seven selection bar icons all land here, each case checking the
        // selection size itself before acting.
        switch (view.getId()) {
            case R.id.edit_ic:
                if (getSelectedImages().size() == 1) {
                    // Only a single selection can be edited; the extension runs from the last dot,
                    // and only jpg, jpeg and png in all-lower or all-upper case open the editor.
                    // Any other type does nothing and shows no message.
                    String extension = getSelectedImages().get(0).path.substring(getSelectedImages().get(0).path.lastIndexOf("."));

                    if (extension.endsWith(".jpg") || extension.endsWith(".JPG") || extension.endsWith(".jpeg") || extension.endsWith(".JPEG") || extension.endsWith(".png") || extension.endsWith(".PNG")) {
                        openEditor(getSelectedImages().get(0).path);
                    }
                } else {
                    Toast.makeText(this, "Select Single Image..!", Toast.LENGTH_SHORT).show();
                }
                break;


            case R.id.delete_ic:
                if (getSelectedImages().size() >= 1) {
                    // Deletion waits for confirmation in the dialog; nothing is removed here.
                    showDeleteDialog();
                } else {
                    Toast.makeText(this, "Select Image.", Toast.LENGTH_SHORT).show();
                }
                break;


            case R.id.setWallpaper_ic:
                if (getSelectedImages().size() == 1) {
                    // setAsWallpaper and shareImages are inherited from the superclass; wallpaper
                    // needs exactly one image, sharing one or more.
                    setAsWallpaper(getSelectedImages().get(0).path);
                } else {
                    Toast.makeText(this, "Select Image.", Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.rename_ic:
                if (getSelectedImages().size() == 1) {
                    showRenameDialog(getSelectedImages().get(0).path);
                } else {
                    Toast.makeText(this, "Select Image.", Toast.LENGTH_SHORT).show();
                }
                break;


            case R.id.share_ic:
                if (getSelectedImages().size() >= 1) {
                    shareImages(getSelectedImages());
                } else {
                    Toast.makeText(this, "Select Image.", Toast.LENGTH_SHORT).show();
                }
                break;


            case R.id.move_ic:
                if (getSelectedImages().size() >= 1) {
                    // Move and copy share the album picker; the flag is passed through
                    // showImageAlbum down to the paste button.
                    showAlbumDialog(true);
                } else {
                    Toast.makeText(this, "Select Image.", Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.copy_ic:
                if (getSelectedImages().size() >= 1) {
                    showAlbumDialog(false);
                } else {
                    Toast.makeText(this, "Select Image.", Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.btnBack: {
                onBackPressed();
                break;

            }

            case R.id.btnLockImage: {
                /**
                 * Hide the Images
                 */
                if (getSelectedImages().size() >= 1){
                    // With an empty selection nothing happens here and no toast shows, since the
                    // check in hideSelectedImages is never reached.
                    hideSelectedImages();
                }
            }
            break;

            case R.id.btnSelectAll: {
                /**
                 * Select All the Images
                 */
                if (selectAll) {
                    clearSelection();
                    selectAllButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_unselected));
                } else {
                    selectAllImages();
                    selectAllButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_selected));
                }
            }
            break;

            case R.id.btnSortImage: {
                /**
                 * For Sorting Dialog Box.
                 */
                if (allImages.size() >= 1) {
                    // Here the sort dialog is shown to the user and is given the same sortCallback
                    // used on load, so a chosen order rebuilds the grid through AlbumCallback.
                    new LoggingSortDialog(this, allImages, sortCallback).showSortDialog();
                } else {
                    Toast.makeText(InnerImageSelectActivity.this, "No Image.", Toast.LENGTH_SHORT).show();
                }
            }
            break;

        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        /**
         * If Value Is Change Then Layout Crete Space Between Images
         */
        applyColumns(newConfig.orientation);

    }


    /**
     * @param savedInstanceState Sets up the toolbar, the image grid
     *                           and the selection bar.
     */
    @SuppressLint("ResourceType")
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // The fullscreen flag is set before super.onCreate and setContentView so the window starts
        // without the status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_select);
        // setSnackbarAnchor is inherited; it is given the root of this layout.
        setSnackbarAnchor(findViewById(R.id.layout_image_select));

        final Intent myIntent = getIntent();
        if (myIntent == null) {
            finish();
        }

        typeface = Typeface.createFromAsset(getAssets(), "fonts/TITILLIUMWEB-SEMIBOLD.TTF");

        // album becomes the toolbar title; bucketid is the MediaStore bucket that every
        // ImageLoadTask queries.
        albumName = myIntent.getStringExtra("album");
        bucketId = myIntent.getStringExtra("bucketid");

        preferences = new PreferenceStore(getApplicationContext());

        /* Initialize Toolbar*/

        Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        backButton = (ImageView) toolbar.findViewById(R.id.btnBack);
        selectAllButton = (ImageView) toolbar.findViewById(R.id.btnSelectAll);
        lockButton = (ImageView) toolbar.findViewById(R.id.btnLockImage);
        sortButton = (ImageView) toolbar.findViewById(R.id.btnSortImage);
        titleText = (TextView) toolbar.findViewById(R.id.toolbarTitle);
        /**
         * Here Change Toolbar Title
         */
        titleText.setText(albumName);
        titleText.setVisibility(View.VISIBLE);


        /**
         * This Is For Toolbar Button Click
         */
        backButton.setOnClickListener(this);
        selectAllButton.setOnClickListener(this);
        lockButton.setOnClickListener(this);
        sortButton.setOnClickListener(this);

        // The inflated toolbar becomes the action bar, so onCreateOptionsMenu places the search
        // item on it.
        setSupportActionBar(toolbar);

        errorText = (TextView) findViewById(R.id.text_view_error);
        errorText.setVisibility(View.INVISIBLE);
        loader = (ProgressBar) findViewById(R.id.loader);
        gridView = (GridView) findViewById(R.id.grid_view_image_select);
        bindSelectionBar();
        // Runs after all views are found, so the inherited applyTypeface reaches the whole content
        // tree.
        applyTypeface((ViewGroup) findViewById(android.R.id.content));
        createSortCallback();
    }


    /**
     * Serchbar OnClick it will be Work
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search, menu);

        // Associate searchable configuration with searchView
        MenuItem menuItem = menu.findItem(R.id.action_search);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        // Without the search item no listener is attached and searchView stays null.
        if (menuItem != null) {
            searchView = (SearchView) menuItem.getActionView();
            // Ties the SearchView to this activity's searchable configuration through
            // SearchManager.
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
            queryListener = new SearchQueryListener(this);
            searchView.setOnQueryTextListener(queryListener);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the static list makes the next instance's first 2002 message create a new one.
        allImages = null;
        if (thumbnailAdapter != null) {
            // The adapter is released only if a load ever built one.
            thumbnailAdapter.release();
        }
        gridView.setOnItemClickListener(null);
    }

    /**
     * @param menuItem
     * @return Handle All OptionSelected Menu
     */

    @Override
    public boolean onOptionsItemSelected(final MenuItem menuItem) {
        // Only the home item is handled; returning false leaves every other item to default
        // handling.
        if (menuItem.getItemId() != android.R.id.home) {
            return false;

        } else {
            onBackPressed();
            return true;
        }

    }

    /**
     * The handler and the media observer are registered in onStart()
     * and unregistered in onStop().
     */
    @Override
    protected void onStart() {

        super.onStart();
        // A new handler per start; the observer is built on it, so onChange runs on the UI thread,
        // where reloadImages may block on stopWorker.
        handler = new MessageHandler(this);
        mediaObserver = new ContentObserver(handler) {

            @Override
            public void onChange(final boolean selfChange) {
                reloadImages();
            }
        };
        // false for notifyForDescendants: only notifications for this exact URI fire onChange, not
        // those for a single image's URI below it.
        getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, false, mediaObserver);
        // The first load comes from onPermissionGranted posting 1001 once access is granted.
        requestStoragePermission();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Order: stop the loader, unregister the observer, then clear queued messages and the
        // handler, so no reload is started while the activity is stopped.
        stopWorker();
        getContentResolver().unregisterContentObserver(mediaObserver);
        mediaObserver = null;
        if (handler != null) {
            // Passing null removes every pending message and callback on this handler.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    class ImageLoadTask implements Runnable {
        /**
         * Reads activity fields from the worker thread; only the handler and thumbnailAdapter are
         * read, and views are left to the message cases.
         */
        final InnerImageSelectActivity activity;

        private ImageLoadTask(final InnerImageSelectActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            // Background priority keeps the scan from competing with the UI thread for CPU.
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

            // The spinner shows only on the first load; later reloads keep the old grid on screen
            // until the new list arrives.
            if (activity.thumbnailAdapter == null) {
                activity.postMessage(2001);

            }


            // Ids of items selected before the reload are kept so the selection survives the
            // refresh; selected items whose file is gone drop out. For example, an image with id
            // 42 selected before a change comes back selected if its row is still in the album.
            final HashSet<Long> selectedIds = new HashSet<>();
            if (allImages != null) {
                final int arraySize = allImages.size();

                for (int i = 0; i < arraySize; i++) {
                    ImageItem item = allImages.get(i);
                    if ((new File(item.path).exists()) && (item.selected)) {
                        selectedIds.add(item.id);
                    }
                }
            }

            // Only rows of bucketId, sorted by DATE_ADDED ascending; walking from the last row
            // backward puts the newest image first.
            final Cursor cursor = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, MediaStore.Images.Media.BUCKET_ID + " =?", new String[]{bucketId}, MediaStore.Images.Media.DATE_ADDED);
            // A null cursor means the query could not run; message 2005 replaces the spinner with
            // the error text.
            if (cursor == null) {
                activity.postMessage(2005);
                return;
            }

            final Collection<ImageItem> imageItems = new ArrayList<>(cursor.getCount());
            Log.e("rrb", " " + imageItems);

            if (cursor.moveToLast()) {
                do {
                    // Stop if the loading thread was interrupted
                    if (Thread.interrupted()) {
                        // Returns without sending 2002, so the grid keeps showing its previous
                        // list.
                        return;
                    }
                    final long id = cursor.getLong(cursor.getColumnIndex(projection[0]));
                    final String title = cursor.getString(cursor.getColumnIndex(projection[1]));
                    final String path = cursor.getString(cursor.getColumnIndex(projection[2]));
                    final String date = cursor.getString(cursor.getColumnIndex(projection[3]));
                    new Date(new File(path).lastModified());

                    final boolean selected = selectedIds.contains(id);
                    File file = null;

                    try {
                        file = new File(path);
                    } catch (Exception e) {
                        Log.d("Exception : ", e.toString());
                    }
                    // Rows whose file no longer exists on disk are left out of the list.
                    if (file.exists()) {
                        imageItems.add(new ImageItem(id, title, path, "null", "null", selected));
                    }
                } while (cursor.moveToPrevious());
            }
            cursor.close();

            // The finished list goes with 2002 to the UI thread, which puts it into allImages.
            activity.handler.obtainMessage(2002, imageItems).sendToTarget();
        }
    }

    /**
     * Receives the sorted image list and shows it in the grid
     */
    class AlbumCallback implements ImageListCallback {
        /**
         * Kept so the sorted result can replace the activity's adapter and listener.
         */
        final InnerImageSelectActivity activity;

        AlbumCallback(InnerImageSelectActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onImagesReady(ArrayList<ImageItem> sortedImages) {
            // editorImages becomes the sorted list itself; the grid now shows that list instead of
            // allImages, and search filters it.
            editorImages = new ArrayList<>();
            editorImages = sortedImages;
            // A fresh adapter replaces the one the 2002 handler installed, and the column setup is
            // applied to it again.
            activity.thumbnailAdapter = new ImageGridAdapter2(activity, activity.getApplicationContext(), editorImages);
            activity.gridView.setAdapter(activity.thumbnailAdapter);
            activity.loader.setVisibility(View.GONE);
            activity.gridView.setVisibility(View.VISIBLE);
            activity.applyColumns(activity.getResources().getConfiguration().orientation);
            activity.thumbnailAdapter.notifyDataSetChanged();
            // The listener is set after the adapter is created because it belongs to this adapter
            // instance.
            activity.thumbnailAdapter.setItemListener(new ItemCallback(this));
        }

        /**
         * OnClick It will be Work
         */
        class ItemCallback implements PairCallback {
            /**
             * Gives the listener access to the activity through the callback that created it.
             */
            final AlbumCallback owner;

            ItemCallback(AlbumCallback owner) {
                this.owner = owner;
            }


            public void onItemLongClicked(ArrayList<ImageItem> images, Integer position) {
                toggleImage(images, position);
            }

            @Override
            public void onFirst(Object images, Object position) {
                this.onItemClicked((ArrayList<ImageItem>) images, (Integer) position);
            }

            @Override
            public void onSecond(Object images, Object position) {

                this.onItemLongClicked((ArrayList<ImageItem>) images, (Integer) position);
            }


            public void onItemClicked(ArrayList<ImageItem> images, Integer position) {
                openImage(images, position);
            }

            public void openImage(final ArrayList<ImageItem> images, final Integer position) {

                editorImages = new ArrayList<>();
                editorImages = images;

                // As in the 2002 handler's listener, select mode turns a plain click into a
                // toggle.
                if (owner.activity.selectMode) {
                    toggleImage(images, position);
                } else {
                    Intent intent = new Intent(owner.activity, ImageEditor.class);
                    intent.putExtra("imagePath", editorImages.get(position).path);
                    intent.putExtra("totalimage", editorImages.size());
                    intent.putExtra("currenrtPosition", position);
                    intent.putExtra("arrayType", "open");
                    intent.putExtra("activityname", "InnerImageSelectActivity");
                    owner.activity.startActivity(intent);
                }
            }

            //Add, Remove Image Is selected
            //selected Images Save To Array list.
            public void toggleImage(ArrayList<ImageItem> images, Integer position) {
                editorImages = new ArrayList<>();
                editorImages = images;
                // Flips the flag on the item of the sorted list; toggleItemSelection then recounts
                // through allImages.
                owner.activity.toggleItemSelection(editorImages, position);
            }

        }
    }


    /**
     * Deletes the selected images and reloads the grid
     */
    public void deleteSelectedImages() {
        // Files are deleted first, then their rows; the second loop still finds the same items
        // because the selected flags stay untouched until the reload.
        for (int i = 0; i < getSelectedImages().size(); i++) {
            try {
                (new File(getSelectedImages().get(i).path)).delete();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        for (int i = 0; i < getSelectedImages().size(); i++) {
            // Rows are removed by the item's path.
            getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.MediaColumns.DATA + "=?", new String[]{(new File(getSelectedImages().get(i).path)).getPath()});
        }
        selectedCount = 0;
        selectAll = false;
        selectMode = false;
        selectionBar.setVisibility(View.GONE);
        // Resets the selection state and reloads; the row deletes may also fire the observer, and
        // startWorker stops any loader already running before starting another.
        reloadImages();
    }



    private void showDeleteDialog() {
        final Dialog dialog = new Dialog(InnerImageSelectActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.delete_image_dialog);
        dialog.setTitle("Delete Image");
        dialog.setCancelable(true);
        TextView dialogTitle = (TextView) dialog.findViewById(R.id.txtTitle);
        dialogTitle.setTypeface(typeface);
        TextView hint = (TextView) dialog.findViewById(R.id.exithint1);
        hint.setTypeface(typeface);
        Button btnYes = (Button) dialog.findViewById(R.id.btndeleteimage);
        btnYes.setTypeface(typeface);
        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletion runs on the UI thread, and the dialog closes only after it returns.
                deleteSelectedImages();
                dialog.dismiss();
            }
        });

        Button btnNo = (Button) dialog.findViewById(R.id.btncanceldelete);
        btnNo.setTypeface(typeface);
        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }


    /**
     * @param albumPath
     * @param isMov
     * @param bucketId
     * @param bucketName
     * Open Album Dialoge
     * Show Selected Album Images.
     */
    @SuppressLint("ResourceType")
    private void showImageAlbum(final File albumPath, final boolean isMov, final String bucketId, final String bucketName) {
        // Queries the chosen album on the UI thread and shows its images full-screen with a paste
        // button; it is not cancelable, so it closes only through its back button.
        final Dialog dialog = new Dialog(InnerImageSelectActivity.this, R.style.MYDIALOG);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_album_image);

        ImageView back = (ImageView) dialog.findViewById(R.id.btnBack);
        TextView title = (TextView) dialog.findViewById(R.id.toolbarTitle);
        title.setText(bucketName);
        title.setVisibility(View.VISIBLE);
        imageGrid = (GridView) dialog.findViewById(R.id.albumGridView);


        final Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, MediaStore.Images.Media.BUCKET_ID + " =?", new String[]{bucketId}, MediaStore.Images.Media.DATE_ADDED);
        if (cursor == null) {
            // On a null cursor no dialog opens; message 2005 shows the main screen's error text
            // instead.
            postMessage(2005);
            return;
        }
        final ArrayList<ImageItem> imageItems = new ArrayList<>(cursor.getCount());
        if (cursor.moveToLast()) {
            do {
                // Stop if the thread was interrupted
                if (Thread.interrupted()) {
                    return;
                }
                final long id = cursor.getLong(cursor.getColumnIndex(projection[0]));
                final String name = cursor.getString(cursor.getColumnIndex(projection[1]));
                final String path = cursor.getString(cursor.getColumnIndex(projection[2]));
                final String date = cursor.getString(cursor.getColumnIndex(projection[3]));
                final Date datee = new Date(new File(path).lastModified());
                try {
                    File file = new File(path);
                    if (file.exists()) {
                        ImageItem imageItem = new ImageItem();
                        // Only path is filled in; these items carry no id or name and serve the
                        // grid and the viewer only.
                        imageItem.path = path;
                        imageItems.add(imageItem);
                    }

                } catch (Exception e) {
                    Log.e("Exception : ", e.toString());
                    if (!cursor.moveToPrevious()) {
                        break;
                    }

                }

            } while (cursor.moveToPrevious());
        }
        cursor.close();
        // albumImages is the same list this dialog's adapter shows; the click listener copies it
        // into editorImages before opening the viewer.
        albumImages = imageItems;
        imageAdapter = new ImageGridAdapter(InnerImageSelectActivity.this, imageItems);
        imageGrid.setAdapter(imageAdapter);
        applyImageColumns(getResources().getConfiguration().orientation);
        imageAdapter.notifyDataSetChanged();
        imageGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Any exception while opening the viewer is caught and dropped, so a failed launch
                // does nothing.
                try {
                    editorImages = new ArrayList<>();
                    editorImages.addAll(albumImages);
                    Intent intent = new Intent(InnerImageSelectActivity.this, ImageEditor.class);
                    intent.putExtra("imagePath", editorImages.get(position).path);
                    intent.putExtra("totalimage", editorImages.size());
                    intent.putExtra("currenrtPosition", position);
                    intent.putExtra("arrayType", "open");
                    intent.putExtra("activityname", "InnerImageSelectActivity");
                    startActivity(intent);
                } catch (Exception e) {
                }
            }
        });


        // Stored so the back button can dismiss this dialog along with the album picker
        // underneath.
        this.dialog = dialog;
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back clears the selection and closes both dialogs, returning to the album grid.
                clearSelection();
                albumDialog.dismiss();
                InnerImageSelectActivity.this.dialog.dismiss();
            }
        });

        pasteButton = (Button) dialog.findViewById(R.id.btnPaste);

        // Stored in activity fields rather than captured, so opening another album dialog also
        // changes the target of this dialog's paste.
        pendingFile = albumPath;
        pendingMove = isMov;
        pendingAlbum = bucketId;

        pasteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                copyOrMoveSelected(pendingFile, pendingMove, pendingAlbum);
                // The button is hidden after one press, so one dialog pastes only once.
                pasteButton.setVisibility(View.GONE);
            }
        });

        applyTypeface((ViewGroup) dialog.findViewById(android.R.id.content));
        dialog.show();
    }

    /**
     * Paste button of the latest album image dialog; kept as a field because its own click
     * listener hides it.
     */
    Button pasteButton;


    /**
     * Loads the images of the given album into the album image grid
     */
    public void loadAlbumImages(final String bucketId) {

        // Called from CopyMoveTask.onPostExecute, so it runs on the UI thread and needs imageGrid
        // from an open showImageAlbum dialog.
        final Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, MediaStore.Images.Media.BUCKET_ID + " =?", new String[]{bucketId}, MediaStore.Images.Media.DATE_ADDED);
        if (cursor == null) {
            postMessage(2005);
            return;
        }
        final ArrayList<ImageItem> imageItems = new ArrayList<>(cursor.getCount());
        if (cursor.moveToLast()) {
            do {
                // Stop if the thread was interrupted
                if (Thread.interrupted()) {
                    return;
                }
                final long id = cursor.getLong(cursor.getColumnIndex(projection[0]));
                final String title = cursor.getString(cursor.getColumnIndex(projection[1]));
                final String path = cursor.getString(cursor.getColumnIndex(projection[2]));
                final String date = cursor.getString(cursor.getColumnIndex(projection[3]));
                final Date datee = new Date(new File(path).lastModified());
                try {

                    File file = new File(path);
                    if (file.exists()) {
                        ImageItem imageItem = new ImageItem();
                        imageItem.path = path;
                        imageItems.add(imageItem);
                    }

                } catch (Exception e) {
                    Log.e("Exception : ", e.toString());
                    if (!cursor.moveToPrevious()) {
                        break;
                    }

                }

            } while (cursor.moveToPrevious());
        }
        cursor.close();

        // A new list replaces albumImages, so the dialog's click listener, which reads the field,
        // sees the refreshed images.
        albumImages = new ArrayList<>();
        albumImages.addAll(imageItems);

        imageAdapter = new ImageGridAdapter(InnerImageSelectActivity.this, albumImages);
        imageGrid.setAdapter(imageAdapter);
        applyImageColumns(getResources().getConfiguration().orientation);
        imageAdapter.notifyDataSetChanged();

    }


    @Override
    protected void onPermissionGranted() {

        // Posts 1001 rather than calling reloadImages directly, so the load starts from the
        // handler's queue; the post is dropped while handler is null.
        postMessage(1001);
    }

    @Override
    protected void onPermissionPreCheck() {
        // Hides both the spinner and the grid while permission is being checked; the error text
        // keeps the visibility set in onCreate.
        loader.setVisibility(View.GONE);
        gridView.setVisibility(View.INVISIBLE);

    }


    public void showAlbumDialog(final boolean isMov) {
        // Full-screen album picker; not cancelable, so only its back button closes it.
        albumDialog = new Dialog(this, R.style.MYDIALOG);
        albumDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        albumDialog.setCancelable(false);
        albumDialog.setContentView(R.layout.album_dialog);
        ImageView back = (ImageView) albumDialog.findViewById(R.id.btnBack);

        TextView title = (TextView) albumDialog.findViewById(R.id.toolbarTitle);
        title.setText("Select Image Album");
        title.setVisibility(View.VISIBLE);

        albumGrid = (GridView) albumDialog.findViewById(R.id.albumGridView);
        // Queries every image with no selection, one row per image; albums are derived by keeping
        // the first row seen for each bucket.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.ImageColumns._ID, MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATA}, null, null, null);
        final ArrayList<AlbumItem> albums;
        albums = new ArrayList<>();
        ArrayList<String> seenBucketIds = new ArrayList<>();
        Log.e("array size", seenBucketIds.size() + "===" + cursor.getCount());
        if (cursor != null) {
            while (cursor.moveToNext()) {
                AlbumItem albumItem = new AlbumItem();
                albumItem.bucketId = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID));
                // contains scans the list for each row, so the work grows with images times
                // albums. The first row of a bucket supplies its name, cover and folder; for
                // example rows from buckets A, A, B give two albums.
                if (!seenBucketIds.contains(albumItem.bucketId)) {
                    albumItem.name = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
                    albumItem.coverPath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                    albumItem.folderPath = getParentPath(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)));
                    albumItem.coverId = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media._ID));
                    // Each new album runs a second MediaStore query listing all its image paths.
                    albumItem.images = getAlbumImagePaths("" + albumItem.bucketId);
                    albums.add(albumItem);
                    seenBucketIds.add(albumItem.bucketId);
                }
            }
            cursor.close();
        }


        albumAdapter = new AlbumGridAdapter(InnerImageSelectActivity.this, albums);
        albumGrid.setAdapter(albumAdapter);
        applyAlbumColumns(getResources().getConfiguration().orientation);

        //show folder items on click
        albumGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // folderPath is the parent folder of the album's first image and becomes the copy
                // or move destination.
                File albumFolder = new File(albums.get(position).folderPath);
                String bucketId = albums.get(position).bucketId;
                String bucketName = albums.get(position).name;
                Log.e("InnerImageSelectActivit", "onItemClick: " + albumFolder);

                showImageAlbum(albumFolder, isMov, bucketId, bucketName);

            }
        });

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                albumDialog.dismiss();

            }
        });

        applyTypeface((ViewGroup) albumDialog.findViewById(android.R.id.content));
        albumDialog.show();
        // The size is set after show(), once the dialog's window exists, so the picker fills the
        // screen.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        Window window = albumDialog.getWindow();
        params.copyFrom(window.getAttributes());
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
    }


    public String getParentPath(String filePath) {


        // The path is made absolute first so even a relative path has a parent; a path with no
        // parent gives null.
        File file = new File(filePath);

        file = file.getAbsoluteFile();
        return file.getParent();
    }


    /**
     * Returns every path in one bucket in the provider's default order; BUCKET_DISPLAY_NAME is
     * read only for the log line.
     */
    public ArrayList<String> getAlbumImagePaths(String BUCKET_ID) {
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        ArrayList<String> paths = new ArrayList<>();

        String[] projection = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME};
        String selection = MediaStore.Images.Media.BUCKET_ID + " = ?";

        String[] selectionArgs = {BUCKET_ID};

        Cursor cursor = getContentResolver().query(uri, projection, selection, selectionArgs, null);

        // An empty bucket skips the loop and returns an empty list.
        if (cursor.moveToFirst()) {

            int dataColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            int bucketDisplayNameIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
            do {
                String data = cursor.getString(dataColumn);
                String bucketName = cursor.getString(bucketDisplayNameIndex);
                Log.e("data", data + "==" + bucketName);
                paths.add(data);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return paths;
    }
}
