/*
 * Shows the videos of one MediaStore bucket, taken from the "bucketid" intent extra, in a grid,
 * and lets the user select them to delete, share, rename, hide, copy or move them. Loading follows
 * one path: onStart creates the VideoMessageHandler, a ContentObserver and the permission request;
 * onPermissionGranted posts 1001, the handler calls reloadVideos, and LoadVideosRunnable queries
 * on loadThread and posts the list back as 2002, where it fills the static videoList and a new
 * ImageGridAdapter2. Selection is kept in each ImageItem's selected flag together with the
 * selectedCount, allSelected and selectionMode fields. Copy and move run through showAlbumPicker,
 * showAlbumVideosDialog, the paste button and CopyVideosTask; hiding runs through MoveVideosTask.
 */
package fortune.gallery.newgallery.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.ContentValues;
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
import fortune.gallery.newgallery.adapter.ImageGridAdapter2;
import fortune.gallery.newgallery.adapter.VideoAlbumGridAdapter;
import fortune.gallery.newgallery.adapter.VideoGridAdapter;
import fortune.gallery.newgallery.sorting.LoggingSortDialog;
import fortune.gallery.newgallery.callbacks.ImageListCallback;
import fortune.gallery.newgallery.callbacks.PairCallback;
import fortune.gallery.newgallery.model.AlbumItem;
import fortune.gallery.newgallery.model.ImageItem;
import fortune.gallery.newgallery.utils.FileUtils;
import fortune.gallery.newgallery.utils.ResourceUtils;
import fortune.gallery.newgallery.utils.PreferenceStore;
import fortune.gallery.newgallery.utils.StoragePaths;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Implements View.OnClickListener, so the toolbar buttons and the selection bar icons all arrive
 * at the one onClick switch, which tells them apart by view id.
 */
public class InnerVideoSelectActivity extends PermissionActivity implements View.OnClickListener {
    /**
     * The list shown in the destination-album dialog. showAlbumVideosDialog and loadBucketVideos
     * set it, and that dialog's item click copies it into editorVideos before it opens
     * VideoEditor.
     */
    public static ArrayList<ImageItem> currentVideos;
    /**
     * Set to the list an adapter callback reports, or to a fresh copy of currentVideos in the
     * album dialog, just before a selection toggle or before VideoEditor is opened.
     */
    public static ArrayList<ImageItem> editorVideos;
    /**
     * Rows of the main grid. Handler code 2002 fills it in place, the selection helpers scan it,
     * and onDestroy sets it to null. Being static, it is shared by every instance of this
     * activity.
     */
    public static ArrayList<ImageItem> videoList;
    /**
     * Made visible whenever at least one item of videoList is selected, and hidden otherwise.
     */
    private LinearLayout selectionBar;
    private ProgressBar progressBar;
    private ImageView moveIcon;
    private ContentObserver mediaObserver;
    private ImageListCallback videoListener;
    private PreferenceStore prefs;
    private SearchView.OnQueryTextListener searchListener;
    private ImageView setWallpaperIcon;
    private ImageView shareIcon;
    /**
     * The loader thread. startLoadThread cancels any live loader before it starts a new one, and
     * onStop cancels it too, so at most one loader reads the bucket at a time.
     */
    private Thread loadThread;
    private Toolbar toolbar;
    private TextView toolbarTitle;
    private Typeface typeface;
    private ImageView renameIcon;
    /**
     * Replaced each time a 2002 message is handled or onImagesReady runs. It stays null until the
     * first list arrives, and LoadVideosRunnable uses that null to decide whether to show the
     * progress bar.
     */
    private ImageGridAdapter2 videoAdapter;
    private String albumName;
    /**
     * The album picker. The back button of the album-videos dialog dismisses this dialog along
     * with its own.
     */
    private Dialog albumDialog;
    private GridView albumGrid;
    private GridView albumVideoGrid;
    private ImageView backButton;
    private ImageView lockButton;
    private ImageView selectAllButton;
    private ImageView sortButton;
    /**
     * MediaStore bucket id from the "bucketid" extra. LoadVideosRunnable passes it as the only
     * selection argument of its query.
     */
    private String bucketId;
    private ImageView copyIcon;
    private ImageView deleteIcon;
    private VideoAlbumGridAdapter albumAdapter;
    private VideoGridAdapter videoListAdapter;
    private ImageView editIcon;
    Dialog albumVideosDialog;
    Button pasteButton;
    /**
     * pasteFile, pasteMove and pasteBucketId are overwritten each time showAlbumVideosDialog runs,
     * so the paste button acts on the album opened last.
     */
    File pasteFile;
    boolean pasteMove;
    String pasteBucketId;
    private TextView errorText;
    private GridView videoGrid;
    /**
     * Created in onStart and set to null in onStop. sendMessage checks it for null, so a post made
     * while it is null is dropped.
     */
    private Handler handler;
    /**
     * selectionMode decides whether the first adapter callback opens the editor or toggles the
     * item. allSelected decides which way the select-all button goes.
     */
    private boolean allSelected, selectionMode;

    /**
     * Column order matters: LoadVideosRunnable reads index 0 as the id, 1 as the display name and
     * 2 as the file path.
     */
    private final String[] videoProjection = {
            MediaStore.Video.Media._ID,
            MediaStore.Video.Media.DISPLAY_NAME,
            MediaStore.Video.Media.DATA
    };
    private SearchView searchView;

    /**
     * toggleVideoSelection raises or lowers it by one, selectAll sets it to the list size, and
     * each reset sets it to 0.
     */
    private int selectedCount = 0;

    public InnerVideoSelectActivity() {
        searchView = null;
        allSelected = false;
        selectionMode = false;
    }

    /**
     * Fills in what and arg1 on a message from the handler's pool. Because of the null check, a
     * post made after onStop does nothing.
     */
    private void sendMessage(int what, int arg1) {
        if (handler != null) {
            Message obtainMessage = handler.obtainMessage();
            obtainMessage.what = what;
            obtainMessage.arg1 = arg1;
            obtainMessage.sendToTarget();
        }
    }


    /**
     * Opens a full-screen list of one album's videos as the copy or move target. It queries
     * MediaStore on the calling thread, keeps rows whose file exists, newest first, and wires the
     * grid, the back button and the paste button.
     */
    private void showAlbumVideosDialog(final File targetDir, final boolean isMove, final String albumId, final String bucketName) {
        // Not cancelable, so the back button is the only way the dialog closes.
        final Dialog dialog = new Dialog(this, R.style.MYDIALOG);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_album_image);

        ImageView back = (ImageView) dialog.findViewById(R.id.btnBack);

        TextView albumTitle = (TextView) dialog.findViewById(R.id.toolbarTitle);
        albumTitle.setText(bucketName);
        albumTitle.setVisibility(View.VISIBLE);
        albumVideoGrid = (GridView) dialog.findViewById(R.id.albumGridView);

        String[] projection = {MediaStore.Video.Media._ID, MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.DATA, "date_added"};
        // Rows come sorted by date_added, oldest first. The loop starts at the last row, so the
        // newest video is listed first.
        Cursor cursor = InnerVideoSelectActivity.this.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, "bucket_id =?", new String[]{albumId}, "date_added");

        // With no cursor, 2005 goes to the handler, which hides the main progress bar and shows
        // the error text. No dialog is shown.
        if (cursor == null) {
            InnerVideoSelectActivity.this.postMessageCode(2005);
            return;
        }
        ArrayList<ImageItem> videos = new ArrayList<>(cursor.getCount());
        // currentVideos is the very list being filled, so the item click further down sees every
        // row added here.
        currentVideos = videos;
        // An empty result gives false, which skips the loop and ends in the block after it with an
        // empty grid.
        boolean hasData = cursor.moveToLast();
        if (hasData) {
            // walk the cursor from the newest entry to the oldest
            while (!Thread.interrupted()) {
                cursor.getLong(cursor.getColumnIndex(projection[0]));
                cursor.getString(cursor.getColumnIndex(projection[1]));
                String imagePath = cursor.getString(cursor.getColumnIndex(projection[2]));
                cursor.getString(cursor.getColumnIndex(projection[3]));
                new Date(new File(imagePath).lastModified());
                try {
                    // Only rows whose file is still on disk become items; any other row is
                    // skipped.
                    if (new File(imagePath).exists()) {
                        ImageItem item = new ImageItem();
                        item.path = imagePath;
                        videos.add(item);
                    }
                } catch (Exception e) {
                    Log.e("Exception : ", e.toString());
                    if (cursor.moveToPrevious()) {
                        continue;
                    }
                    cursor.close();

                    videoListAdapter = new VideoGridAdapter(this, videos);
                    albumVideoGrid.setAdapter(videoListAdapter);
                    adjustVideoListColumns(getResources().getConfiguration().orientation);
                    videoListAdapter.notifyDataSetChanged();
                    albumVideoGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            InnerVideoSelectActivity.editorVideos = new ArrayList<>();
                            InnerVideoSelectActivity.editorVideos.addAll(InnerVideoSelectActivity.currentVideos);
                            Intent intent = new Intent(InnerVideoSelectActivity.this, VideoEditor.class);
                            intent.putExtra("imagePath", InnerVideoSelectActivity.editorVideos.get(position).path);
                            intent.putExtra("totalimage", InnerVideoSelectActivity.editorVideos.size());
                            intent.putExtra("currenrtPosition", position);
                            intent.putExtra("arrayType", "open");
                            intent.putExtra("activityname", "InnerVideoSelectActivity");
                            InnerVideoSelectActivity.this.startActivity(intent);
                        }
                    });
                    albumVideosDialog = dialog;

                    back.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            clearSelection();
                            albumDialog.dismiss();
                            albumVideosDialog.dismiss();

                        }
                    });
                    pasteButton = (Button) dialog.findViewById(R.id.btnPaste);
                    pasteFile = targetDir;
                    pasteMove = isMove;
                    pasteBucketId = albumId;

                    pasteButton.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            pasteVideos(pasteFile, pasteMove, pasteBucketId);

                            pasteButton.setVisibility(View.GONE);
                        }
                    });

                    applyTypeface((ViewGroup) dialog.findViewById(android.R.id.content));
                    dialog.show();
                    return;
                }
                // moveToPrevious returns false once the oldest row has been read, which ends the
                // walk.
                if (cursor.moveToPrevious()) {
                    continue;
                }
                cursor.close();

                videoListAdapter = new VideoGridAdapter(this, videos);
                albumVideoGrid.setAdapter(videoListAdapter);
                adjustVideoListColumns(getResources().getConfiguration().orientation);
                videoListAdapter.notifyDataSetChanged();
                albumVideoGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        InnerVideoSelectActivity.editorVideos = new ArrayList<>();
                        InnerVideoSelectActivity.editorVideos.addAll(InnerVideoSelectActivity.currentVideos);
                        Intent intent = new Intent(InnerVideoSelectActivity.this, VideoEditor.class);
                        intent.putExtra("imagePath", InnerVideoSelectActivity.editorVideos.get(position).path);
                        intent.putExtra("totalimage", InnerVideoSelectActivity.editorVideos.size());
                        intent.putExtra("currenrtPosition", position);
                        intent.putExtra("arrayType", "open");
                        intent.putExtra("activityname", "InnerVideoSelectActivity");
                        InnerVideoSelectActivity.this.startActivity(intent);
                    }
                });
                albumVideosDialog = dialog;

                back.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        clearSelection();
                        albumDialog.dismiss();
                        albumVideosDialog.dismiss();
                    }
                });
                pasteButton = (Button) dialog.findViewById(R.id.btnPaste);
                pasteFile = targetDir;
                pasteMove = isMove;
                pasteBucketId = albumId;

                pasteButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        pasteVideos(pasteFile, pasteMove, pasteBucketId);

                        pasteButton.setVisibility(View.GONE);
                    }
                });

                applyTypeface((ViewGroup) dialog.findViewById(android.R.id.content));
                dialog.show();
                return;
            }
            // Reached only when the thread's interrupt flag was set: the method returns before any
            // adapter, listener or dialog is set up.
            return;
        }
        // Reached only when the query returned no rows.
        cursor.close();

        videoListAdapter = new VideoGridAdapter(this, videos);

        albumVideoGrid.setAdapter(videoListAdapter);
        // Called after the adapter is attached, so the new adapter gets the thumbnail size that
        // matches the column count.
        adjustVideoListColumns(getResources().getConfiguration().orientation);
        videoListAdapter.notifyDataSetChanged();
        // A tap copies currentVideos into a new editorVideos list and opens VideoEditor with the
        // tapped path, the list size and the position.
        albumVideoGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                InnerVideoSelectActivity.editorVideos = new ArrayList<>();
                InnerVideoSelectActivity.editorVideos.addAll(InnerVideoSelectActivity.currentVideos);

                Intent intent = new Intent(InnerVideoSelectActivity.this, VideoEditor.class);
                intent.putExtra("imagePath", InnerVideoSelectActivity.editorVideos.get(position).path);
                intent.putExtra("totalimage", InnerVideoSelectActivity.editorVideos.size());
                intent.putExtra("currenrtPosition", position);
                intent.putExtra("arrayType", "open");
                intent.putExtra("activityname", "InnerVideoSelectActivity");
                InnerVideoSelectActivity.this.startActivity(intent);
            }
        });
        // Kept in a field so that the back listener can dismiss it.
        this.albumVideosDialog = dialog;
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leaves both dialogs and the main grid's selection cleared. albumDialog is set,
                // since showAlbumPicker's item click is the caller in this class.
                clearSelection();
                albumDialog.dismiss();
                albumVideosDialog.dismiss();
            }
        });
        pasteButton = (Button) dialog.findViewById(R.id.btnPaste);
        pasteFile = targetDir;
        pasteMove = isMove;
        pasteBucketId = albumId;

        pasteButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // pasteVideos reads the selection at the moment of the click. The button is then
                // hidden, so one visit to the dialog allows one paste.
                pasteVideos(pasteFile, pasteMove, pasteBucketId);

                pasteButton.setVisibility(View.GONE);
            }
        });

        applyTypeface((ViewGroup) dialog.findViewById(android.R.id.content));
        dialog.show();
    }

    /**
     * Cancels any running load first, which interrupts it and blocks until it has ended, so only
     * one loader at a time reads the bucket. A list the old loader has not yet handed over is
     * dropped, so videoList stays unchanged while the new loader reads it.
     */
    private void startLoadThread(Runnable runnable) {
        cancelLoadThread();
        handler.removeMessages(2002);
        this.loadThread = new Thread(runnable);
        this.loadThread.start();
    }

    /**
     * Orientation 1 is Configuration.ORIENTATION_PORTRAIT and gives 3 columns; any other value
     * gives 5. The cell size is the screen width divided by that count, for example 1080 / 3 = 360
     * px or 1920 / 5 = 384 px.
     */
    private void adjustVideoGridColumns(int orientation) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((WindowManager) getApplicationContext().getSystemService(WINDOW_SERVICE)).getDefaultDisplay().getMetrics(displayMetrics);
        if (videoAdapter != null) {
            videoAdapter.setImageSize(orientation == 1 ? displayMetrics.widthPixels / 3 : displayMetrics.widthPixels / 5);
        }
        videoGrid.setNumColumns(orientation == 1 ? 3 : 5);
    }

    /**
     * Same rule as adjustVideoGridColumns, applied to the album picker's grid. albumGrid has to be
     * set by showAlbumPicker first.
     */
    private void adjustAlbumGridColumns(int orientation) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((WindowManager) getApplicationContext().getSystemService(WINDOW_SERVICE)).getDefaultDisplay().getMetrics(displayMetrics);
        if (albumAdapter != null) {
            albumAdapter.setImageSize(orientation == 1 ? displayMetrics.widthPixels / 3 : displayMetrics.widthPixels / 5);
        }
        albumGrid.setNumColumns(orientation == 1 ? 3 : 5);
    }

    /**
     * Same rule, applied to the grid inside the album-videos dialog. albumVideoGrid has to be set
     * by showAlbumVideosDialog first.
     */
    private void adjustVideoListColumns(int orientation) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((WindowManager) getApplicationContext().getSystemService(WINDOW_SERVICE)).getDefaultDisplay().getMetrics(displayMetrics);
        if (videoListAdapter != null) {
            videoListAdapter.setImageSize(orientation == 1 ? displayMetrics.widthPixels / 3 : displayMetrics.widthPixels / 5);
        }
        albumVideoGrid.setNumColumns(orientation == 1 ? 3 : 5);
    }

    /**
     * Posts a bare code with arg1 = 0. The handler's switch only reads what.
     */
    private void postMessageCode(int code) {
        sendMessage(code, 0);
    }

    /**
     * Broadcasts MEDIA_SCANNER_SCAN_FILE with a file URI for the path, which asks the media
     * scanner to look at that one file.
     */
    private void scanMediaFile(String str) {
        Intent intent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
        intent.setData(Uri.fromFile(new File(str)));
        sendBroadcast(intent);
    }

    /**
     * Refreshes the album-videos dialog after a paste and runs on the main thread from
     * onCopyFinished. It walks the rows as showAlbumVideosDialog does, but stores a copy in
     * currentVideos and reuses albumVideoGrid and its existing listeners.
     */
    private void loadBucketVideos(String albumId) {
        String[] projection = {MediaStore.Video.Media._ID, MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.DATA, "date_added"};
        Cursor cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                projection,
                "bucket_id =?",
                new String[]{albumId},
                "date_added");
        // A null cursor sends 2005, which touches only the main screen; the dialog keeps its old
        // grid.
        if (cursor == null) {
            postMessageCode(2005);
            return;
        }
        ArrayList<ImageItem> arrayList = new ArrayList<>(cursor.getCount());
        boolean moveToLast = cursor.moveToLast();
        if (moveToLast) {
            while (!Thread.interrupted()) {
                cursor.getLong(cursor.getColumnIndex(projection[0]));
                cursor.getString(cursor.getColumnIndex(projection[1]));
                String imagePath = cursor.getString(cursor.getColumnIndex(projection[2]));
                cursor.getString(cursor.getColumnIndex(projection[3]));
                new Date(new File(imagePath).lastModified());
                try {
                    if (new File(imagePath).exists()) {
                        ImageItem item = new ImageItem();
                        item.path = imagePath;
                        arrayList.add(item);
                    }
                } catch (Exception e) {
                    Log.e("Exception : ", e.toString());
                    if (cursor.moveToPrevious()) {
                        continue;
                    }
                    cursor.close();

                    currentVideos = new ArrayList<>();
                    currentVideos.addAll(arrayList);
                    videoListAdapter = new VideoGridAdapter(this, currentVideos);
                    albumVideoGrid.setAdapter(videoListAdapter);
                    adjustVideoListColumns(getResources().getConfiguration().orientation);
                    videoListAdapter.notifyDataSetChanged();
                    return;
                }
                if (cursor.moveToPrevious()) {
                    continue;
                }
                cursor.close();

                currentVideos = new ArrayList<>();
                currentVideos.addAll(arrayList);
                videoListAdapter = new VideoGridAdapter(this, currentVideos);
                albumVideoGrid.setAdapter(videoListAdapter);
                adjustVideoListColumns(getResources().getConfiguration().orientation);
                videoListAdapter.notifyDataSetChanged();
                return;
            }
            // Reached only when the interrupt flag was set; the dialog grid keeps its previous
            // adapter.
            return;
        }
        cursor.close();
        currentVideos = new ArrayList<>();
        currentVideos.addAll(arrayList);
        videoListAdapter = new VideoGridAdapter(this, currentVideos);
        albumVideoGrid.setAdapter(videoListAdapter);
        adjustVideoListColumns(getResources().getConfiguration().orientation);
        videoListAdapter.notifyDataSetChanged();
    }

    /**
     * Finds the selection-bar icons and routes every one of them to onClick.
     */
    private void bindSelectionBarIcons() {
        selectionBar = (LinearLayout) findViewById(R.id.linearLayout6);
        editIcon = (ImageView) findViewById(R.id.edit_ic);
        deleteIcon = (ImageView) findViewById(R.id.delete_ic);
        setWallpaperIcon = (ImageView) findViewById(R.id.setWallpaper_ic);
        shareIcon = (ImageView) findViewById(R.id.share_ic);
        moveIcon = (ImageView) findViewById(R.id.move_ic);
        copyIcon = (ImageView) findViewById(R.id.copy_ic);
        editIcon.setOnClickListener(this);
        deleteIcon.setOnClickListener(this);
        setWallpaperIcon.setOnClickListener(this);
        shareIcon.setOnClickListener(this);
        moveIcon.setOnClickListener(this);
        copyIcon.setOnClickListener(this);
    }

    /**
     * videoListener goes to each LoggingSortDialog this class creates; its onImagesReady rebuilds
     * the grid from the list it is given.
     */
    private void createVideoListener() {
        this.videoListener = new VideoListListenerImpl(this);
    }

    /**
     * Unselects every row in videoList, so the selected list is empty, the bar hides and all three
     * counters reset. videoList and videoAdapter must already be set, which happens once a 2002
     * message has been handled.
     */
    private void clearSelection() {
        int i = 0;
        int size = videoList.size();
        while (i < size) {
            videoList.get(i).selected = false;
            i++;
        }
        if (getSelectedVideos().size() >= 1) {
            selectionBar.setVisibility(View.VISIBLE);
        } else {
            selectionBar.setVisibility(View.GONE);
        }
        this.selectedCount = 0;
        this.allSelected = false;
        this.selectionMode = false;
        this.videoAdapter.notifyDataSetChanged();
    }

    /**
     * Marks every row selected and sets selectedCount to the row count. On an empty list the bar
     * stays hidden and selectedCount is 0, yet allSelected and selectionMode still become true.
     */
    private void selectAll() {
        int i = 0;
        int size = videoList.size();
        while (i < size) {
            videoList.get(i).selected = true;
            i++;
        }
        if (getSelectedVideos().size() >= 1) {
            selectionBar.setVisibility(View.VISIBLE);
        } else {
            selectionBar.setVisibility(View.GONE);
        }
        this.selectedCount = videoList.size();
        this.allSelected = true;
        this.selectionMode = true;
        this.videoAdapter.notifyDataSetChanged();
    }

    /**
     * Builds a new list by scanning videoList on every call, so callers that call it several times
     * rescan each time.
     */
    private ArrayList<ImageItem> getSelectedVideos() {
        ArrayList<ImageItem> arrayList = new ArrayList<>();
        int size = videoList.size();

        for (int i = 0; i < size; i++) {
            if (videoList.get(i).selected) {
                arrayList.add(videoList.get(i));
            }
        }

        return arrayList;
    }

    /**
     * Every reload goes through startLoadThread, so an older loader is stopped before the new one
     * begins.
     */
    private void reloadVideos() {
        startLoadThread(new LoadVideosRunnable(this));
    }

    /**
     * Asks for confirmation. Only the delete button calls deleteSelectedVideos; cancel and the
     * back key just close the dialog.
     */
    private void showDeleteDialog() {


        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.delete_video_dialog);
        dialog.setTitle("Delete Video");
        dialog.setCancelable(true);
        ((TextView) dialog.findViewById(R.id.txtTitle)).setTypeface(this.typeface);
        ((TextView) dialog.findViewById(R.id.exithint1)).setTypeface(this.typeface);
        Button btn = (Button) dialog.findViewById(R.id.btndeleteimage);
        btn.setTypeface(this.typeface);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteSelectedVideos();
                dialog.dismiss();
            }
        });
        Button btn2 = (Button) dialog.findViewById(R.id.btncanceldelete);
        btn2.setTypeface(this.typeface);
        btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * join runs on the calling thread, normally the main thread, and waits until the loader sees
     * its interrupt. The loader checks Thread.interrupted once per cursor row. If the join itself
     * is interrupted, the error is printed and the method returns.
     */
    private void cancelLoadThread() {
        if (InnerVideoSelectActivity.this.loadThread != null && InnerVideoSelectActivity.this.loadThread.isAlive()) {
            InnerVideoSelectActivity.this.loadThread.interrupt();
            try {
                InnerVideoSelectActivity.this.loadThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Copies or moves whatever is selected at the moment of the click. destBucketId is the bucket id of
     * the destination album, which is reloaded when the task is done.
     */
    public void pasteVideos(File targetDir, boolean isMove, String destBucketId) {
        // The task gets a list of its own with the selected items, so a later change to the
        // selection does not change which items it pastes.
        if (getSelectedVideos().size() > 0) {
            (new CopyVideosTask(this, getSelectedVideos(), targetDir, isMove, destBucketId)).execute((Void[]) null);
        } else {
            Toast.makeText(this, "Select Image.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Flips one item and keeps selectedCount in step. For example, with selectedCount 1,
     * unselecting that item gives 0, which leaves selection mode, clears allSelected and resets
     * the select-all icon. selectionMode is set true first, so any toggle starts selection mode.
     */
    public void toggleVideoSelection(ArrayList<ImageItem> arrayList, int i) {
        this.selectionMode = true;
        arrayList.get(i).selected = !arrayList.get(i).selected;

        selectedCount = arrayList.get(i).selected ? selectedCount + 1 : selectedCount - 1;

        if (selectedCount <= 0) {
            selectionMode = false;
            allSelected = false;
            selectAllButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_unselected));
        }

        // Bar visibility is taken from videoList through getSelectedVideos, not from
        // selectedCount.
        if (getSelectedVideos().size() >= 1) {
            selectionBar.setVisibility(View.VISIBLE);
        } else {
            selectionBar.setVisibility(View.GONE);
        }
        videoAdapter.notifyDataSetChanged();
    }

    /**
     * The ImageListCallback given to LoggingSortDialog. onImagesReady puts a new adapter on the
     * list it receives, shows the grid and hooks up AlbumSelectionListener.
     */
    class VideoListListenerImpl implements ImageListCallback {

        final InnerVideoSelectActivity activity;

        VideoListListenerImpl(InnerVideoSelectActivity activity2) {
            this.activity = activity2;
        }

        @SuppressLint({"WrongConstant"})
        @Override
        public void onImagesReady(ArrayList<ImageItem> arrayList) {
            InnerVideoSelectActivity.editorVideos = new ArrayList<>();
            // editorVideos ends up as the received list itself, so the adapter and editorVideos
            // share one list.
            InnerVideoSelectActivity.editorVideos = arrayList;
            this.activity.videoAdapter = new ImageGridAdapter2(this.activity, this.activity.getApplicationContext(), InnerVideoSelectActivity.editorVideos);
            this.activity.videoGrid.setAdapter(this.activity.videoAdapter);
            this.activity.progressBar.setVisibility(View.GONE);
            this.activity.videoGrid.setVisibility(View.VISIBLE);
            this.activity.adjustVideoGridColumns(this.activity.getResources().getConfiguration().orientation);
            this.activity.videoAdapter.notifyDataSetChanged();
            // The item listener goes on after the adapter is built, since each new adapter starts
            // with its own listener slot.
            this.activity.videoAdapter.setItemListener(new AlbumSelectionListener(this));
        }

        /**
         * PairCallback given to the adapter: onFirst leads to openVideoEditor and onSecond to
         * selectVideoAt, each taking the list and a position.
         */
        class AlbumSelectionListener implements PairCallback {

            final VideoListListenerImpl outerListener;

            AlbumSelectionListener(VideoListListenerImpl outerListener) {
                this.outerListener = outerListener;
            }

            @Override
            public void onFirst(Object obj, Object obj2) {
                onItemLongEventTyped((ArrayList) obj, (Integer) obj2);
            }

            public void onItemEventTyped(ArrayList<ImageItem> arrayList, Integer num) {
                selectVideoAt(arrayList, num);
            }

            @Override
            public void onSecond(Object obj, Object obj2) {
                onItemEventTyped((ArrayList) obj, (Integer) obj2);
            }

            public void onItemLongEventTyped(ArrayList<ImageItem> arrayList, Integer num) {
                openVideoEditor(arrayList, num);
            }

            // opens the editor, or toggles the item while selection mode is active
            public void openVideoEditor(ArrayList<ImageItem> arrayList, Integer num) {
                InnerVideoSelectActivity.editorVideos = new ArrayList<>();
                InnerVideoSelectActivity.editorVideos = arrayList;
                // While selection mode is on this callback toggles the item, and VideoEditor is
                // not opened.
                if (this.outerListener.activity.selectionMode) {
                    this.outerListener.activity.toggleVideoSelection(InnerVideoSelectActivity.editorVideos, num);
                    return;
                }
                Intent intent = new Intent(this.outerListener.activity, VideoEditor.class);
                intent.putExtra("imagePath", InnerVideoSelectActivity.editorVideos.get(num).path);
                intent.putExtra("totalimage", InnerVideoSelectActivity.editorVideos.size());
                intent.putExtra("currenrtPosition", num);
                intent.putExtra("arrayType", "open");
                intent.putExtra("activityname", "InnerVideoSelectActivity");
                this.outerListener.activity.startActivity(intent);
            }


            /**
             * Always toggles, so it starts selection mode even when none was active.
             */
            public void selectVideoAt(ArrayList<ImageItem> arrayList, Integer num) {
                InnerVideoSelectActivity.editorVideos = new ArrayList<>();
                InnerVideoSelectActivity.editorVideos = arrayList;
                this.outerListener.activity.toggleVideoSelection(InnerVideoSelectActivity.editorVideos, num);
            }
        }
    }

    /**
     * Runs on loadThread at background priority 10. It reads the bucket given by the "bucketid"
     * extra, newest first, and posts the list with 2002, which puts it into videoList. Items that
     * were checked before the reload stay checked if their file still exists.
     */
    class LoadVideosRunnable implements Runnable {

        final InnerVideoSelectActivity activity;

        private LoadVideosRunnable(InnerVideoSelectActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            // Sets the priority of loadThread itself, because this runs on that thread.
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
            // The progress bar is only shown on the first load; on later reloads the old grid
            // stays visible until 2002 arrives.
            if (this.activity.videoAdapter == null) {
                this.activity.postMessageCode(2001);
            }
            // ids of items still selected, so the selection survives a reload
            Set<Long> set = new HashSet<>();
            // null on the first load of an instance and after onDestroy, in which case no
            // selection is carried over.
            if (videoList != null) {
                int size = videoList.size();
                for (int i = 0; i < size; i++) {
                    ImageItem imageItem = videoList.get(i);
                    if (new File(imageItem.path).exists() && imageItem.selected) {
                        set.add(imageItem.id);
                    }
                }
            }
            // Runs on loadThread, sorted by date_added ascending and then walked backwards, so the
            // newest video comes first.
            Cursor cursor = this.activity.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, this.activity.videoProjection, "bucket_id =?", new String[]{activity.bucketId}, "date_added");
            if (cursor == null) {
                this.activity.postMessageCode(2005);
                return;
            }
            ArrayList<ImageItem> arrayList = new ArrayList<>(cursor.getCount());
            boolean moveToLast = cursor.moveToLast();
            if (moveToLast) {
                // An interrupt from cancelLoadThread ends the loop here, and nothing is posted, so
                // the grid keeps its previous rows.
                while (!Thread.interrupted()) {
                    long id = cursor.getLong(cursor.getColumnIndex(this.activity.videoProjection[0]));
                    String name = cursor.getString(cursor.getColumnIndex(this.activity.videoProjection[1]));
                    String imagePath = cursor.getString(cursor.getColumnIndex(this.activity.videoProjection[2]));
                    // The new item starts selected only if its id was selected before the reload.
                    boolean contains = set.contains(Long.valueOf(id));
                    File imageFile;
                    try {
                        imageFile = new File(imagePath);
                    } catch (Exception e) {
                        Log.d("Exception : ", e.toString());
                        imageFile = null;
                    }
                    // Rows whose file is gone are left out of the list.
                    if (imageFile.exists()) {
                        arrayList.add(new ImageItem(id, name, imagePath, "null", "null", contains));
                    }
                    boolean moveToPrevious = cursor.moveToPrevious();
                    if (moveToPrevious) {
                        continue;
                    }
                    cursor.close();
                    // The finished list goes with 2002 to the main thread, which puts it into
                    // videoList.
                    this.activity.handler.obtainMessage(2002, arrayList).sendToTarget();
                    return;
                }
                return;
            }
            cursor.close();
            // Reached only when the query returned no rows: an empty list is posted, and 2002
            // shows an empty grid.
            this.activity.handler.obtainMessage(2002, arrayList).sendToTarget();
        }
    }

    /**
     * Attached to the adapter in the 2002 branch. It routes calls like AlbumSelectionListener, and
     * it reaches the activity through the handler.
     */
    class HandlerSelectionListener implements PairCallback {

        final VideoMessageHandler handler;

        HandlerSelectionListener(VideoMessageHandler videoMessageHandler) {
            this.handler = videoMessageHandler;
        }

        @Override
        public void onFirst(Object obj, Object obj2) {
            onItemLongEventTyped((ArrayList) obj, (Integer) obj2);
        }

        public void onItemEventTyped(ArrayList<ImageItem> arrayList, Integer num) {
            selectVideoAt(arrayList, num);
        }

        @Override
        public void onSecond(Object obj, Object obj2) {
            onItemEventTyped((ArrayList) obj, (Integer) obj2);
        }

        public void onItemLongEventTyped(ArrayList<ImageItem> arrayList, Integer num) {
            openVideoEditor(arrayList, num);
        }

        public void openVideoEditor(ArrayList<ImageItem> arrayList, Integer num) {
            InnerVideoSelectActivity.editorVideos = new ArrayList<>();
            InnerVideoSelectActivity.editorVideos = arrayList;
            // In selection mode this callback toggles the item instead of opening it.
            if (this.handler.activity.selectionMode) {
                this.handler.activity.toggleVideoSelection(InnerVideoSelectActivity.editorVideos, num);
                return;
            }
            Intent intent = new Intent(this.handler.activity, VideoEditor.class);
            intent.putExtra("imagePath", InnerVideoSelectActivity.editorVideos.get(num).path);
            intent.putExtra("totalimage", InnerVideoSelectActivity.editorVideos.size());
            intent.putExtra("currenrtPosition", num);
            intent.putExtra("arrayType", "open");
            intent.putExtra("activityname", "InnerVideoSelectActivity");
            this.handler.activity.startActivity(intent);
        }


        /**
         * Always toggles, so it starts selection mode even when none was active.
         */
        public void selectVideoAt(ArrayList<ImageItem> arrayList, Integer num) {
            InnerVideoSelectActivity.editorVideos = new ArrayList<>();
            InnerVideoSelectActivity.editorVideos = arrayList;
            this.handler.activity.toggleVideoSelection(InnerVideoSelectActivity.editorVideos, num);
        }
    }

    /**
     * Created in onStart on the main thread, so every message here runs on the main thread. Codes:
     * 1001 starts a reload, 2001 shows the progress bar, 2002 puts the loaded list into videoList
     * and shows it, 2005 means the query returned no cursor.
     */
    class VideoMessageHandler extends Handler {

        /**
         * The activity whose views and fields each message updates.
         */
        final InnerVideoSelectActivity activity;

        VideoMessageHandler(InnerVideoSelectActivity activity2) {
            this.activity = activity2;
        }

        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case 1001:
                    this.activity.reloadVideos();
                    return;
                case 2001:
                    this.activity.progressBar.setVisibility(View.VISIBLE);
                    this.activity.videoGrid.setVisibility(View.INVISIBLE);
                    return;
                case 2002:
                    // videoList is null on the first load and after onDestroy, so it is created
                    // here before it is filled.
                    if (videoList == null) {
                        videoList = new ArrayList<>();
                    }
                    // videoList is cleared and refilled in place rather than replaced, so every
                    // holder of this static list sees the new rows. A fresh adapter is then built
                    // on it.
                    videoList.clear();
                    videoList.addAll((ArrayList<ImageItem>) message.obj);
                    // The dialog is given videoList and videoListener. applySort receives the two
                    // sort keys read through ResourceUtils, so the stored sort choice is applied
                    // before the adapter is built.
                    LoggingSortDialog loggingSortDialog = new LoggingSortDialog(this.activity, InnerVideoSelectActivity.videoList, this.activity.videoListener);
                    loggingSortDialog.applySort(ResourceUtils.getString(activity.getApplicationContext(), LoggingSortDialog.nameSortKey), ResourceUtils.getString(activity.getApplicationContext(), LoggingSortDialog.typeSortKey));
                    this.activity.videoAdapter = new ImageGridAdapter2(this.activity, this.activity.getApplicationContext(), InnerVideoSelectActivity.videoList);
                    this.activity.videoGrid.setAdapter(this.activity.videoAdapter);

                    this.activity.progressBar.setVisibility(View.GONE);
                    this.activity.videoGrid.setVisibility(View.VISIBLE);
                    // Applies the column count and cell size for the current orientation to the
                    // new adapter.
                    this.activity.adjustVideoGridColumns(this.activity.getResources().getConfiguration().orientation);
                    // The selection and open callbacks go on each new adapter, since one is built
                    // on every 2002.
                    this.activity.videoAdapter.setItemListener(new HandlerSelectionListener(this));
                    return;
                case 2005:
                    this.activity.progressBar.setVisibility(View.GONE);
                    this.activity.errorText.setVisibility(View.VISIBLE);
                    return;
                default:
                    super.handleMessage(message);
                    return;
            }
        }
    }

    /**
     * Both a typed change and a submit pass the text to the adapter's filter; a submit also takes
     * focus off the search box. videoAdapter has to exist before the first query.
     */
    class SearchQueryListener implements SearchView.OnQueryTextListener {

        final InnerVideoSelectActivity activity;

        SearchQueryListener(InnerVideoSelectActivity activity2) {
            this.activity = activity2;
        }


        @Override
        public boolean onQueryTextChange(String str) {
            // Filters as the text changes, not only on submit.
            this.activity.videoAdapter.getFilter().filter(str);
            return true;
        }

        @Override
        public boolean onQueryTextSubmit(String str) {
            this.activity.videoAdapter.getFilter().filter(str);
            this.activity.searchView.clearFocus();
            return true;
        }
    }

    /**
     * Started by the lock button for the current selection. Each video is copied into
     * StoragePaths.HIDDEN_DIR, the original file and its MediaStore row are removed, and the
     * original path is appended to the "oldPath" list in prefs.
     */
    public class MoveVideosTask extends AsyncTask {
        /**
         * The activity whose prefs, selection fields and adapter the task reads and updates.
         */
        final InnerVideoSelectActivity activity;
        ArrayList<ImageItem> videos = new ArrayList<>();

        ProgressDialog progressDialog;

        protected Void runMoveInBackground(Void... voidArr) {
            return moveVideos(voidArr);
        }

        /**
         * doInBackground and onPostExecute take raw Object types; these bridges cast to Void and
         * pass on to moveVideos and onMoveFinished.
         */
        @Override
        protected Object doInBackground(Object[] objArr) {
            return runMoveInBackground((Void[]) objArr);
        }

        protected void handleMoveResult(Void voidR) {
            onMoveFinished(voidR);
        }

        @Override
        protected void onPostExecute(Object obj) {
            handleMoveResult((Void) obj);
        }

        /**
         * The ProgressDialog is built here, on the thread that creates the task, and is shown in
         * onPreExecute.
         */
        public MoveVideosTask(InnerVideoSelectActivity activity, ArrayList<ImageItem> images) {
            this.activity = activity;
            videos = images;
            progressDialog = new ProgressDialog(this.activity);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage("Loading...");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setIndeterminate(false);
            progressDialog.show();
        }

        /**
         * For each video: copy, then delete the original, remove its MediaStore row by path and
         * record the old path. A failed copy skips that video and leaves its original untouched.
         */
        protected Void moveVideos(Void... paramVarArgs) {
            String title, path, parentPath;
            long imageId;

            ArrayList<ImageItem> selectedImages = new ArrayList<>();
            ArrayList<ImageItem> temImages = new ArrayList<ImageItem>();

            // Read once before the loop, extended by each successful move, and written back once
            // after it.
            ArrayList<String> ary = this.activity.prefs.getStringList("oldPath");

            // Creates the hidden folder if it is missing; the result of mkdirs is not checked.
            new File(StoragePaths.HIDDEN_DIR).mkdirs();

            for (int i = 0; i < videos.size(); i++) {
                File file = new File(videos.get(i).path);
                // The name is appended straight to HIDDEN_DIR, so that value has to end with a
                // separator. For example "dir/" plus "a.mp4" gives "dir/a.mp4".
                File newfile = new File(StoragePaths.HIDDEN_DIR + file.getName());
                Log.e("new path", "" + newfile.getAbsolutePath());
                parentPath = newfile.getParent();
                try {
                    // Any Throwable from the copy skips the video, so the delete and the path
                    // record only happen after a copy succeeds.
                    FileUtils.copyFile(file, newfile);
                } catch (Throwable e) {
                    e.printStackTrace();
                    continue;
                }
                file.delete();

                // The row is matched on its _data column, the original file path.
                activity.getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "_data=?", new String[]{file.getPath()});

                imageId = videos.get(i).id;
                title = videos.get(i).name;
                path = videos.get(i).path;
                ary.add(path);
                selectedImages.add(new ImageItem(imageId, title, path, newfile.getPath(), parentPath, false));

            }
            activity.prefs.putStringList("oldPath", ary);
            return null;
        }

        /**
         * Runs on the main thread. It resets the selection counters, hides the bar, closes the
         * spinner and redraws the grid; the items' selected flags are not changed here.
         */
        protected void onMoveFinished(Void paramVoid) {
            super.onPostExecute(paramVoid);
            this.activity.selectedCount = 0;
            this.activity.selectionMode = false;
            this.activity.allSelected = false;
            this.activity.selectionBar.setVisibility(View.GONE);
            this.progressDialog.dismiss();
            this.activity.videoAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Copies, or with isMove moves, a list of videos into destDir and adds a MediaStore row for
     * each new file. When done it reloads the destination album's dialog grid and shows a toast
     * for success or failure.
     */
    public class CopyVideosTask extends AsyncTask {
        final InnerVideoSelectActivity activity;
        ArrayList<ImageItem> pendingVideos = new ArrayList<>();
        File destDir;
        ProgressDialog progressDialog;
        String destBucketId;
        /**
         * true for a move: the sources are deleted and their rows removed.
         */
        boolean overwrite;
        /**
         * Set when any video is skipped, whether its name is already taken or its copy fails; it
         * picks the toast text.
         */
        boolean failed;

        public CopyVideosTask(
                InnerVideoSelectActivity activity,
                ArrayList<ImageItem> videos,
                File targetDir,
                boolean isMove,
                String bucketId) {
            this.activity = activity;
            pendingVideos = videos;
            destDir = targetDir;
            // isMove is stored as overwrite, which copyVideos uses to pick the move branch.
            overwrite = isMove;
            destBucketId = bucketId;
            progressDialog = new ProgressDialog(this.activity);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage("Loading...");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setIndeterminate(false);
            progressDialog.show();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return runCopyInBackground((Void[]) params);
        }

        protected Void runCopyInBackground(Void... voidArr) {
            return copyVideos(voidArr);
        }


        @Override
        protected void onPostExecute(Object result) {
            handleCopyResult((Void) result);
        }

        protected void handleCopyResult(Void voidR) {
            onCopyFinished(voidR);
        }

        protected Void copyVideos(Void... paramVarArgs) {

            // when set, the source files are removed after copying (move)
            if (overwrite) {

                for (int i = 0; i < pendingVideos.size(); i++) {
                    File file = new File(pendingVideos.get(i).path);
                    // The moved file keeps its name and is placed directly inside destDir.
                    File newfile = new File(destDir + "/" + file.getName());
                    // A video whose name destDir already holds, or whose copy fails, stays where
                    // it is.
                    if (newfile.exists()) {
                        failed = true;
                        continue;
                    }
                    try {
                        FileUtils.copyFile(file, newfile);
                    } catch (Throwable e) {
                        e.printStackTrace();
                        failed = true;
                        continue;
                    }
                    // The source file is deleted only after its copy succeeded.
                    file.delete();

                    // The new row gets the fixed MIME type video/mp4 whatever the file extension.
                    // MediaStore.Images.Media.DATA and "_data" name the same column and get the
                    // same path.
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Video.Media.TITLE, newfile.getName());
                    values.put(MediaStore.Video.Media.DESCRIPTION, "Alex Sample");
                    values.put(MediaStore.Images.Media.DATA, newfile.getPath());
                    values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
                    values.put(MediaStore.Video.Media.DATE_TAKEN, System.currentTimeMillis());
                    // The bucket is the folder. Locale.US keeps the lowercasing, and so the hash,
                    // the same whatever locale the device uses.
                    values.put(MediaStore.Video.Media.BUCKET_ID, newfile.getParent().toLowerCase(Locale.US).hashCode());
                    values.put(MediaStore.Video.Media.BUCKET_DISPLAY_NAME, newfile.getParentFile().getName());
                    values.put("_data", newfile.getPath());
                    activity.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
                }


                // Rows of removed sources are deleted by their original path, and only after all
                // inserts have been done.
                for (int i = 0; i < pendingVideos.size(); i++) {
                    // Only sources that are really gone lose their row; skipped videos still
                    // exist, so their rows stay.
                    if (!new File(pendingVideos.get(i).path).exists()) {
                        activity.getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                                "_data=?", new String[]{pendingVideos.get(i).path});
                    }
                }


            } else {
                for (int i = 0; i < pendingVideos.size(); i++) {
                    File file = new File(pendingVideos.get(i).path);

                    // A timestamp prefix keeps the copy from overwriting a file of the same name.
                    // For example "clip.mp4" at 12345 ms becomes "12345clip.mp4".
                    File newfile = new File(destDir + "/" + System.currentTimeMillis() + file.getName());
                    try {
                        FileUtils.copyFile(file, newfile);
                    } catch (Throwable e) {
                        e.printStackTrace();
                        failed = true;
                        continue;
                    }
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Video.Media.TITLE, newfile.getName());
                    values.put(MediaStore.Video.Media.DESCRIPTION, "Alex Sample");
                    values.put(MediaStore.Images.Media.DATA, newfile.getPath());
                    values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
                    values.put(MediaStore.Video.Media.DATE_TAKEN, System.currentTimeMillis());
                    values.put(MediaStore.Video.Media.BUCKET_ID, newfile.getParent().toLowerCase(Locale.US).hashCode());
                    values.put(MediaStore.Video.Media.BUCKET_DISPLAY_NAME, newfile.getParentFile().getName());
                    values.put("_data", newfile.getPath());
                    activity.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
                    Log.e("InnerVideoSelectActivit", "doInBackground: copy Sucsess " + i);
                }
            }
            return null;
        }

        /**
         * Runs on the main thread. It reloads the destination album through loadBucketVideos. Only
         * a move resets the selection counters and hides the bar; a copy leaves them as they were.
         */
        protected void onCopyFinished(Void paramVoid) {
            super.onPostExecute(paramVoid);
            activity.loadBucketVideos(destBucketId);
            if (overwrite) {
                activity.selectedCount = 0;
                activity.selectionMode = false;
                activity.allSelected = false;
                activity.selectionBar.setVisibility(View.GONE);
            }
            progressDialog.dismiss();
            // One toast for the whole batch: any skipped video gives the error text.
            Toast.makeText(activity, failed ? "Error while copying Video" : "Sucsess", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Resolves the path to an absolute path first, then returns its parent, or null when it has no
     * parent.
     */
    public String getParentPath(String filePath) {
        return new File(filePath).getAbsoluteFile().getParent();
    }

    /**
     * Click listener for the album picker's back button; it closes only that dialog.
     */
    class DismissDialogListener implements View.OnClickListener {

        final InnerVideoSelectActivity activity;

        DismissDialogListener(InnerVideoSelectActivity activity2) {
            this.activity = activity2;
        }

        @Override
        public void onClick(View view) {
            this.activity.albumDialog.dismiss();
        }
    }

    /**
     * Returns the _data path of every video row in the bucket. sortOrder is null, so the rows come
     * in the provider's default order.
     */
    public ArrayList<String> getBucketPaths(String bucketId) {

        ArrayList<String> bucketPaths = new ArrayList<>();
        Cursor cursor = getContentResolver().query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Video.Media.DATA, MediaStore.Video.Media.BUCKET_DISPLAY_NAME},
                MediaStore.Video.Media.BUCKET_ID + " = ?",
                new String[]{bucketId},
                null);
        // An empty bucket skips the loop and returns an empty list.
        if (cursor.moveToFirst()) {

            int dataIndex = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
            cursor.getColumnIndexOrThrow(MediaStore.Video.Media.BUCKET_DISPLAY_NAME);

            // extract the result from the cursor
            do {
                String path = cursor.getString(dataIndex);

                bucketPaths.add(path);

            } while (cursor.moveToNext());
        }

        cursor.close();
        return bucketPaths;
    }


    /**
     * The text box starts with the current file name, extension included. The trimmed text then
     * becomes the whole new name in the same folder. With empty text the button does nothing and
     * the dialog stays open.
     */
    public void showRenameDialog(final String str) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.rename_dialog);
        dialog.setCancelable(true);
        final File file = new File(str);
        ((TextView) dialog.findViewById(R.id.txtTitle)).setTypeface(this.typeface);
        final EditText editText = (EditText) dialog.findViewById(R.id.edit1);
        editText.setText(file.getName());
        editText.setTypeface(this.typeface);
        Button btn = (Button) dialog.findViewById(R.id.btnDoneRename);
        btn.setTypeface(this.typeface);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editText.getText().toString().length() > 0) {
                    File file2 = new File(str);
                    String parent = file2.getParent();
                    // The part from the last dot onward is computed; the new name is taken whole
                    // from the text box.
                    String fileNameString1 = file2.getAbsolutePath().substring(file2.getAbsolutePath().lastIndexOf("."));
                    if (fileNameString1 != null) {
                        File renamedFile = new File(parent + "/" + editText.getText().toString().trim());
                        file2.renameTo(renamedFile);

                        // The broadcasts ask the media scanner to index the file under its new
                        // path and to drop the row of the old one.
                        scanMediaFile(renamedFile.getPath());
                        scanMediaFile(str);

                    }
                    // Selection is cleared whether or not the rename went ahead.
                    clearSelection();
                    dialog.dismiss();
                }
            }
        });
        Button btn2 = (Button) dialog.findViewById(R.id.btnCancelRename);
        btn2.setTypeface(this.typeface);
        btn2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Deletes each selected file, then removes each row by its path, then resets the selection and
     * reloads. The second loop still finds the same items, because the selected flags are not
     * changed until the reload.
     */
    public void deleteSelectedVideos() {
        for (int count = 0; count < getSelectedVideos().size(); count++) {
            try {
                new File(getSelectedVideos().get(count).path).delete();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        for (int count = 0; count < getSelectedVideos().size(); count++)
            getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    "_data=?", new String[]{new File(getSelectedVideos().get(count).path).getPath()});

        selectedCount = 0;
        allSelected = false;
        selectionMode = false;
        selectionBar.setVisibility(View.GONE);

        // The reload drops rows whose file is gone and keeps the selection only for files that
        // still exist.
        reloadVideos();
    }

    /**
     * Builds one album per video bucket from a query over all videos. The first row seen in a
     * bucket gives the cover and the folder, and getBucketPaths runs one more query per bucket for
     * its paths. isMove is passed on to showAlbumVideosDialog.
     */
    public void showAlbumPicker(final boolean isMove) {
        this.albumDialog = new Dialog(this, R.style.MYDIALOG);
        albumDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        albumDialog.setCancelable(false);
        albumDialog.setContentView(R.layout.album_dialog);

        ImageView back = (ImageView) albumDialog.findViewById(R.id.btnBack);
        TextView albumTitle = (TextView) albumDialog.findViewById(R.id.toolbarTitle);
        albumTitle.setText("Select Video Album");
        albumTitle.setVisibility(View.VISIBLE);
        albumGrid = (GridView) albumDialog.findViewById(R.id.albumGridView);

        back.setOnClickListener(new DismissDialogListener(this));
        String[] projection = {MediaStore.Video.Media._ID, MediaStore.Video.Media.BUCKET_ID, MediaStore.Video.Media.BUCKET_DISPLAY_NAME, MediaStore.Video.Media.DATA};
        Cursor cursor = this.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                projection,
                null,
                null,
                null);

        final ArrayList<AlbumItem> albums = new ArrayList<>();
        ArrayList<String> excludeList = new ArrayList<>();

        Log.e("array size", excludeList.size() + "===" + cursor.getCount());
        if (cursor != null) {
            // one entry per bucket
            while (cursor.moveToNext()) {
                AlbumItem album = new AlbumItem();
                album.bucketId = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.BUCKET_ID));
                // excludeList holds the bucket ids already added. For example rows in buckets A,
                // B, A give two albums, A and B.
                if (!excludeList.contains(album.bucketId)) {
                    album.name = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.BUCKET_DISPLAY_NAME));
                    album.coverPath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                    album.folderPath = getParentPath(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA)));


                    album.coverId = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media._ID));

                    album.images = getBucketPaths(album.bucketId + "");

                    albums.add(album);
                    excludeList.add(album.bucketId);

                }

            }
            cursor.close();
        }

        albumAdapter = new VideoAlbumGridAdapter(this, albums);


        albumGrid.setAdapter(albumAdapter);
        adjustAlbumGridColumns(getResources().getConfiguration().orientation);
        albumAdapter.notifyDataSetChanged();

        // The album's folderPath becomes the destination folder for the paste.
        albumGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                File file = new File(albums.get(position).folderPath);
                Log.e("InnerVideoSelectActivit", "onItemClick: " + file);
                showAlbumVideosDialog(file, isMove, albums.get(position).bucketId, albums.get(position).name);
            }
        });
        albumDialog.show();
    }


    @Override
    protected void onPermissionGranted() {
        postMessageCode(1001);
    }

    @Override
    protected void onPermissionPreCheck() {
        progressBar.setVisibility(View.GONE);
        videoGrid.setVisibility(View.INVISIBLE);
    }


    /**
     * Passes the selection to MoveVideosTask, or shows a toast when nothing is selected.
     */
    public void hideSelectedVideos() {
        if (getSelectedVideos().size() > 0) {
            (new MoveVideosTask(this, getSelectedVideos())).execute((Void[]) null);
        } else {
            Toast.makeText(this, "Select Video.", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Rename and set-as-wallpaper need exactly one selected video; share, delete, move and copy
     * need at least one. The lock button does nothing when the selection is empty, and select-all
     * toggles between selectAll and clearSelection.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnBack:
                onBackPressed();
                return;
            case R.id.btnSortImage:
                // The sort dialog is only offered when the grid has at least one row.
                if (videoList.size() >= 1) {
                    new LoggingSortDialog(this, videoList, this.videoListener).showSortDialog();
                }
                return;

            case R.id.edit_ic:
                // The edit icon only shows a toast.
                Toast.makeText(this, "Comming Soon.", Toast.LENGTH_SHORT).show();
                return;

            case R.id.rename_ic:
                if (getSelectedVideos().size() == 1) {
                    showRenameDialog(getSelectedVideos().get(0).path);
                } else {
                    Toast.makeText(this, "Select Image.", Toast.LENGTH_SHORT).show();
                }
                return;

            case R.id.share_ic:
                if (getSelectedVideos().size() >= 1) {
                    shareVideos(getSelectedVideos());
                } else {
                    Toast.makeText(this, "Select Video.", Toast.LENGTH_SHORT).show();
                }
                return;
            case R.id.setWallpaper_ic:
                if (getSelectedVideos().size() == 1) {
                    setAsWallpaper(getSelectedVideos().get(0).path);
                } else {
                    Toast.makeText(this, "Select Video.", Toast.LENGTH_SHORT).show();
                }
                return;

            case R.id.btnSelectAll:
                if (allSelected) {
                    clearSelection();
                    selectAllButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_unselected));
                } else {
                    selectAll();
                    selectAllButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_selected));
                }
                return;
            case R.id.btnLockImage:
                if (getSelectedVideos().size() >= 1) {
                    hideSelectedVideos();
                }
                return;
            case R.id.delete_ic:
                if (getSelectedVideos().size() >= 1) {
                    showDeleteDialog();
                    return;

                }
                Toast.makeText(this, "Select Video.", Toast.LENGTH_SHORT).show();
                return;

            case R.id.move_ic:
                if (getSelectedVideos().size() >= 1) {
                    // The album picker opens with isMove = true here and false for copy_ic.
                    showAlbumPicker(true);
                    return;
                }
                Toast.makeText(this, "Select Video.", Toast.LENGTH_SHORT).show();
                return;
            case R.id.copy_ic:
                if (getSelectedVideos().size() >= 1) {
                    showAlbumPicker(false);
                    return;
                }
                Toast.makeText(this, "Select Video.", Toast.LENGTH_SHORT).show();
                return;
            default:
                return;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // Only the main grid is resized here; the dialog grids get their column count when they
        // are built.
        adjustVideoGridColumns(configuration.orientation);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Full screen is set before the content view is inflated.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_select);

        // Hides the edit and set-wallpaper layouts on this screen.
        LinearLayout st = findViewById(R.id.lledit);
        LinearLayout sw = findViewById(R.id.llsetwall);
        st.setVisibility(View.GONE);
        sw.setVisibility(View.GONE);

        setSnackbarAnchor((View) findViewById(R.id.layout_image_select));
        this.typeface = Typeface.createFromAsset(getAssets(), "fonts/TITILLIUMWEB-SEMIBOLD.TTF");
        Intent intent = getIntent();
        if (intent == null) {
            finish();
        }

        albumName = intent.getStringExtra("album");
        bucketId = intent.getStringExtra("bucketid");
        // MoveVideosTask reads and writes its "oldPath" list through this store.
        prefs = new PreferenceStore(getApplicationContext());

        toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        backButton = (ImageView) toolbar.findViewById(R.id.btnBack);
        selectAllButton = (ImageView) toolbar.findViewById(R.id.btnSelectAll);

        lockButton = (ImageView) toolbar.findViewById(R.id.btnLockImage);
        renameIcon = (ImageView) findViewById(R.id.rename_ic);
        sortButton = (ImageView) toolbar.findViewById(R.id.btnSortImage);

        toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbarTitle);
        toolbarTitle.setText(albumName);
        toolbarTitle.setVisibility(View.VISIBLE);

        backButton.setOnClickListener(this);
        selectAllButton.setOnClickListener(this);

        lockButton.setOnClickListener(this);
        renameIcon.setOnClickListener(this);
        sortButton.setOnClickListener(this);
        setSupportActionBar(toolbar);
        bindSelectionBarIcons();

        errorText = (TextView) findViewById(R.id.text_view_error);
        errorText.setVisibility(View.INVISIBLE);

        progressBar = (ProgressBar) findViewById(R.id.loader);
        videoGrid = (GridView) findViewById(R.id.grid_view_image_select);
        // videoListener has to exist before the first 2002 message passes it to LoggingSortDialog.
        // onCreate runs before onStart, where the handler is created.
        createVideoListener();
        applyTypeface((ViewGroup) findViewById(android.R.id.content));
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search, menu);
        MenuItem searchMenuItem = menu.findItem(R.id.action_search);
        SearchManager searchManager = (SearchManager) getSystemService(SEARCH_SERVICE);
        if (searchMenuItem != null) {
            searchView = (SearchView) searchMenuItem.getActionView();
            // The search view and its listener are only set up when the menu has the search item.
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
            searchListener = new InnerVideoSelectActivity.SearchQueryListener(this);
            searchView.setOnQueryTextListener(searchListener);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        // Setting videoList to null means the next load of any instance starts without the old
        // selection.
        super.onDestroy();
        videoList = null;
        if (videoAdapter != null) {
            videoAdapter.release();
        }
        videoGrid.setOnItemClickListener(null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Only the home item is handled; other items return false.
        if (menuItem.getItemId() != android.R.id.home) {
            return false;
        }
        onBackPressed();
        return true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A new handler on every start, matching onStop, which sets it to null.
        handler = new InnerVideoSelectActivity.VideoMessageHandler(this);
        // The observer is given the handler, so onChange runs on the main thread, where
        // startLoadThread and its join take place.
        mediaObserver = new ContentObserver(handler) {
            @Override
            public void onChange(boolean z) {
                // Any change under the video URI reloads the grid, including changes this activity
                // makes through its own deletes and inserts.
                reloadVideos();
            }
        };
        getContentResolver().registerContentObserver(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, false, mediaObserver);
        // The permission result leads to onPermissionGranted, which posts 1001 and so starts the
        // first load.
        requestStoragePermission();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The loader is stopped before handler is set to null, because LoadVideosRunnable posts
        // through activity.handler without checking it.
        cancelLoadThread();
        getContentResolver().unregisterContentObserver(mediaObserver);
        mediaObserver = null;
        if (handler != null) {
            // Drops pending messages such as a queued 2002, so no message arrives after the
            // activity has stopped.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }
}
