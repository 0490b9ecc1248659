/*
 * Lists the device's videos and moves a chosen set into another folder. Order of calls: onStart
 * creates the UiHandler and a MediaStore observer and asks for storage permission,
 * onPermissionGranted posts 1001, and the handler then calls loadVideos. loadVideos runs
 * ScanVideosTask on scanThread, which reports back through sendMessage. The static videoList is
 * shared: the scan reads it to keep earlier selections, and the UI thread refills it and toggles
 * its selected flags. onStop joins the scan and nulls the handler, so any message sent after that
 * is dropped.
 */
package fortune.gallery.newgallery.activity;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.provider.MediaStore;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import fortune.gallery.newgallery.R;
import fortune.gallery.newgallery.adapter.ImageSelectAdapter;
import fortune.gallery.newgallery.model.ImageItem;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;

/**
 * Lists the device's videos from the MediaStore in a grid, lets the user toggle a selection, and
 * moves the selected files into albumPath. Scanning runs on a worker thread. Results reach the UI
 * thread through UiHandler message codes 1001, 2001, 2002 and 2005; 2002 carries the new list.
 */
public class AllVideoActivity extends PermissionActivity implements View.OnClickListener {
    private static final String LOG_TAG = "AllVideoActivity";
    /**
     * Order matters: ScanVideosTask reads index 0 as the id, 1 as the display name and 2 as the
     * file path.
     */
    private final String[] projection;
    /**
     * Static, so every instance of this activity sees the same list; onDestroy sets it back to
     * null, and the adapter is handed this same object.
     */
    public static ArrayList<ImageItem> videoList;
    private String albumPath;
    private GridView gridView;
    private ImageSelectAdapter adapter;
    /**
     * Most recent scan thread; startThread replaces it and stopScanThread waits for it.
     */
    private Thread scanThread;
    private ProgressBar progressBar;
    private TextView errorText;
    /**
     * Non-null only between onStart and onStop; sendMessage checks it, so a scan that ends after
     * onStop never reaches the views.
     */
    private Handler handler;
    private ContentObserver mediaObserver;

    /**
     * Count of items toggled on; toggleSelection changes it by one per tap and clears hasSelection
     * once it falls to zero or below.
     */
    private int selectedCount = 0;
    private ImageView backButton;
    private boolean hasSelection = false;
    private Toolbar toolbar;
    private TextView titleText;
    private TextView moveToAlbumButton;


    public AllVideoActivity() {

        projection = (new String[]{MediaStore.Images.ImageColumns._ID, MediaStore.Images.ImageColumns.DISPLAY_NAME, MediaStore.Images.ImageColumns.DATA});
    }


    /**
     * Messages go to UiHandler on the UI thread, so worker threads never touch views directly;
     * with no handler the message is silently discarded.
     */
    private void sendMessage(int what, Object obj) {
        if (handler != null) {
            Message message = handler.obtainMessage();
            message.what = what;
            message.obj = obj;
            message.sendToTarget();
        }
    }

    /**
     * The previous thread is interrupted, not joined, so the caller does not wait for it. The old
     * scan stops at its next cursor row without publishing, and only the UI thread refills
     * videoList.
     */
    private void startThread(Runnable runnable) {
        if (scanThread != null) {
            scanThread.interrupt();
        }
        scanThread = new Thread(runnable);
        scanThread.start();
    }

    /**
     * Cell size is the screen width divided by the column count, e.g. 1080 px wide in portrait
     * gives 4 columns of 270 px, and 1920 px in landscape gives 8 columns of 240 px.
     */
    private void updateGridColumns(final int orientation) {
        final WindowManager windowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        final DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        // Before the first scan result there is no adapter, so only the column count is set; the
        // 2002 branch calls this again once the adapter exists.
        if (adapter != null) {
            adapter.setImageSize(orientation == Configuration.ORIENTATION_PORTRAIT ? displayMetrics.widthPixels / 4 : displayMetrics.widthPixels / 8);

        }
        gridView.setNumColumns(orientation == Configuration.ORIENTATION_PORTRAIT ? 4 : 8);
    }


    private void postMessage(int what) {
        sendMessage(what, null);
    }

    /**
     * Builds a new list of the selected items in grid order; it is empty when videoList is null or
     * nothing is selected.
     */
    private ArrayList<ImageItem> getSelectedVideos() {
        ArrayList<ImageItem> itemArrayList = new ArrayList<>();
        for (int j = 0; videoList != null && j < videoList.size(); j++) {
            if (videoList.get(j).selected) {
                itemArrayList.add(videoList.get(j));
            }
        }
        return itemArrayList;
    }


    /**
     * Called from message 1001 and from the MediaStore observer; each call interrupts the previous
     * scan before starting a new one.
     */
    private void loadVideos() {
        startThread(new ScanVideosTask(this));
    }

    /**
     * Unlike startThread this waits for the scan to end, so no scan outlives onStop; an interrupt
     * during the wait is only logged.
     */
    private void stopScanThread() {
        if ((scanThread != null) && scanThread.isAlive()) {
            scanThread.interrupt();
            try {
                scanThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * position indexes videoList directly, since the adapter was built on that list. Example: with
     * one item selected, tapping it again drops selectedCount to 0 and hasSelection becomes false.
     */
    public void toggleSelection(int position) {
        hasSelection = true;
        videoList.get(position).selected = !videoList.get(position).selected;
        if (videoList.get(position).selected) {
            selectedCount++;
        } else {
            selectedCount--;
        }

        if (selectedCount <= 0) {
            hasSelection = false;
        }

        adapter.notifyDataSetChanged();
    }


    /**
     * With nothing selected only a toast is shown; otherwise the task receives the selected items
     * and albumPath as its target.
     */
    public void moveSelectedVideos() {
        if (getSelectedVideos().size() > 0) {
            new MoveToAlbumTask(this, getSelectedVideos(), albumPath).execute((Void[]) null);
        } else {
            Toast.makeText(this, "Select photo", Toast.LENGTH_LONG).show();

        }

    }

    /**
     * The scan starts from the message queue rather than from here.
     */
    @Override
    protected void onPermissionGranted() {

        postMessage(1001);
    }

    @Override
    protected void onPermissionPreCheck() {
        // Grid and spinner stay hidden while the permission answer is pending.
        progressBar.setVisibility(View.INVISIBLE);
        gridView.setVisibility(View.INVISIBLE);
    }


    @Override
    public void onBackPressed() {

        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btnBack:
                onBackPressed();
                break;

            case R.id.btnMoveToAlbum:
                moveSelectedVideos();
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfiguration) {
        super.onConfigurationChanged(newConfiguration);
        updateGridColumns(newConfiguration.orientation);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The fullscreen flag is set before super.onCreate and setContentView, so the first layout
        // already has no status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.all_video_activity);
        setSnackbarAnchor((View) (findViewById(R.id.layout_image_select)));
        final RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.mainrl);
        relativeLayout.setBackgroundColor(Color.BLACK);
        final Intent intent = getIntent();
        if (intent == null) {
            this.finish();
        }
        // Destination folder for moves; moveFiles uses it as a plain string prefix of each new
        // file path.
        albumPath = intent.getStringExtra("albumPath");

        toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        backButton = (ImageView) toolbar.findViewById(R.id.btnBack);
        titleText = (TextView) toolbar.findViewById(R.id.toolbarTitle);
        moveToAlbumButton = (TextView) toolbar.findViewById(R.id.btnMoveToAlbum);
        titleText.setText("Select Video");
        titleText.setVisibility(View.VISIBLE);
        moveToAlbumButton.setVisibility(View.VISIBLE);
        moveToAlbumButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        setSupportActionBar(toolbar);
        errorText = (TextView) findViewById(R.id.text_view_error);
        errorText.setVisibility(View.INVISIBLE);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar_image_select);
        gridView = (GridView) findViewById(R.id.grid_view_image_select);
        // Tap and long-press both only toggle selection.
        gridView.setOnItemClickListener(new ItemClickListener(this));
        gridView.setOnItemLongClickListener(new ItemLongClickListener(this));
        applyTypeface((ViewGroup) findViewById(android.R.id.content));

    }

    /**
     * Clearing the static list means the next instance remembers no selection; the adapter is
     * released after its list is dropped.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        videoList = null;
        if (adapter != null) {
            adapter.release();
        }
        gridView.setOnItemClickListener(null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();


    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();


        // Recreated on every onStart, because onStop nulls both the handler and the observer.
        handler = new UiHandler(this);
        // Built with the handler, so onChange, and with it loadVideos, runs on the UI thread.
        mediaObserver = new ContentObserver(handler) {
            @Override
            public void onChange(boolean selfChange) {
                loadVideos();
            }
        };
        // true also reports changes to child URIs under the external video table.
        getContentResolver().registerContentObserver(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, true, mediaObserver);

        requestStoragePermission();
    }

    @Override
    protected void onStop() {
        super.onStop();
        stopScanThread();
        // Unregistered before the field is nulled, so no change notification starts a scan after
        // stop.
        getContentResolver().unregisterContentObserver(mediaObserver);
        mediaObserver = null;
        if (handler != null) {
            // Drops queued messages such as a pending 2002 list, so nothing is applied to the
            // views after stop.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }

    }

    class ItemClickListener implements AdapterView.OnItemClickListener {
        final AllVideoActivity activity;

        ItemClickListener(AllVideoActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            activity.toggleSelection(position);
        }
    }


    /**
     * Returning true consumes the long-press, so no ordinary click fires after it.
     */
    class ItemLongClickListener implements AdapterView.OnItemLongClickListener {
        final AllVideoActivity activity;

        ItemLongClickListener(AllVideoActivity activity) {
            this.activity = activity;
        }

        @Override
        public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
            activity.toggleSelection(position);
            return true;
        }
    }


    /**
     * Runs on scanThread and produces the full list in a single 2002 message.
     */
    class ScanVideosTask implements Runnable {
        final AllVideoActivity activity;

        private ScanVideosTask(AllVideoActivity activity) {
            this.activity = activity;

        }


        @Override
        public void run() {

            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
            // The spinner only appears on the first load; rescans keep the current grid visible
            // until the new list arrives.
            if (activity.adapter == null) {
                activity.postMessage(2001);
            }

            Cursor cursor;
            ArrayList<ImageItem> arrayList;
            // Remember which videos were selected so the selection survives a rescan
            HashSet<Long> selectedIds = new HashSet<>();
            // Only items whose file still exists keep their selection, keyed by MediaStore id.
            if (videoList != null) {
                int videoListSize = videoList.size();
                for (int i = 0; i < videoListSize; i++) {
                    final ImageItem imageItem = videoList.get(i);
                    if ((new File(imageItem.path)).exists() && imageItem.selected) {
                        selectedIds.add(imageItem.id);
                    }
                }
            }


            // Sorted by DATE_ADDED ascending, so walking from the last row gives the newest videos
            // first.
            cursor = activity.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, activity.projection, null, null, MediaStore.Images.ImageColumns.DATE_ADDED);
            // With no cursor, message 2005 shows the error text instead of the grid.
            if (cursor == null) {
                activity.postMessage(2005);
                return;
            }

            // Capacity is the row count, an upper bound, since rows are filtered below.
            arrayList = new ArrayList<>(cursor.getCount());
            int positionIndex = cursor.getColumnIndex(activity.projection[0]);
            int positionENAME = cursor.getColumnIndex(activity.projection[1]);
            int positionDATA = cursor.getColumnIndex(activity.projection[2]);

            // Walk from the newest entry backwards
            if (cursor.moveToLast()) {

                // Thread.interrupted also clears the flag; an interrupted scan leaves the loop,
                // closes the cursor and sends nothing.
                while (!Thread.interrupted()) {
                    long imageId = cursor.getLong(positionIndex);
                    String imageName = cursor.getString(positionENAME);
                    String imagePath = cursor.getString(positionDATA);
                    boolean isSelected = selectedIds.contains(imageId);
                    File videoFile = new File(imagePath);
                    // Rows with an empty path are logged and skipped.
                    if (imagePath.equals("")) {
                        Log.e(LOG_TAG, imagePath);
                    } else {
                        if (videoFile.exists()) {
                            String pathName, format;
                            pathName = videoFile.getAbsolutePath();

                            // Text after the last dot, e.g. "/sdcard/a.MP4" gives "MP4"; with no
                            // dot, lastIndexOf returns -1 and the whole path is kept.
                            format = pathName.substring(pathName.lastIndexOf(".") + 1);
                            if ((format != null) || (!format.equals(""))) {

                                // Only all-lowercase or all-uppercase extensions match, so a name
                                // ending ".Mp4" is left out.
                                if (format.equals("MP4") || format.equals("mp4") || format.equals("3GP") || format.equals("3gp") || format.equals("MKV") || format.equals("mkv") || format.equals("AVI") || format.equals("avi")) {
                                    arrayList.add(new ImageItem(imageId, imageName, imagePath, "", "", isSelected));
                                }

                            } else {
                                Log.e(LOG_TAG, "no image found on sdcard");
                            }
                        } else {
                            Log.e(LOG_TAG, "file not exist");
                        }
                    }
                    // Moving before the first row fails, which marks the end of the list: it is
                    // sent once and the thread ends.
                    if (!cursor.moveToPrevious()) {
                        cursor.close();
                        activity.sendMessage(2002, arrayList);
                        return;
                    }
                }
                cursor.close();
            } else {
                // An empty table still sends an empty list, so the spinner is replaced by an empty
                // grid.
                cursor.close();
                activity.sendMessage(2002, arrayList);
            }
        }
    }

    /**
     * Moves the selected files into destDir with renameTo. Each successful rename replaces the
     * file's old MediaStore row, found by its old path, with a new row holding the new path and
     * the file's modification time. Files whose name is already taken in destDir, or whose rename
     * fails, are skipped, and the toast tells of it.
     */
    public class MoveToAlbumTask extends AsyncTask<Void, Void, Void> {
        final AllVideoActivity activity;
        ProgressDialog progressDialog;
        ArrayList<ImageItem> items = new ArrayList<>();
        private String destDir;
        /**
         * Set when any file is skipped; showMoveResult picks the error toast from it.
         */
        boolean failed;

        public MoveToAlbumTask(AllVideoActivity activity, ArrayList<ImageItem> items, String destDir) {
            this.activity = activity;

            this.items = items;

            this.destDir = destDir;

            // Created here but shown in onPreExecute, on the UI thread, before the background work
            // starts.
            progressDialog = new ProgressDialog(this.activity);
        }

        /**
         * Forwarding steps: onPostExecute calls this, and doInBackground reaches moveFiles through
         * runMoveInBackground.
         */
        protected void onMoveResult(Void result) {

            showMoveResult(result);
        }

        protected Void runMoveInBackground(Void... params) {

            return moveFiles(params);
        }

        /**
         * Runs on the AsyncTask worker thread; mkdirs creates destDir and any missing parents
         * first.
         */
        protected Void moveFiles(Void... params) {
            ArrayList<ImageItem> movedImagesList = new ArrayList<>();
            File dest = new File(destDir);
            dest.mkdirs();
            for (int j = 0; j < items.size(); j++) {
                File filefrom = new File(items.get(j).path);
                // The new path is destDir followed directly by the item's display name.
                File fileTo = new File(destDir + items.get(j).name);
                final String parentDir = fileTo.getParent();
                // The && short-circuits, so an existing target is never overwritten and counts as
                // a failure without any rename attempt.
                boolean rename = !fileTo.exists() && filefrom.renameTo(fileTo);
                if (rename) {
                    try {
                        // The old row is matched by its DATA column equal to the old path before
                        // the new row is inserted.
                        activity.getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                                MediaStore.Video.Media.DATA + "=?", new String[]{filefrom.getPath()});
                        movedImagesList.add(new ImageItem(items.get(j).id, System.currentTimeMillis() + items.get(j).name, items.get(j).path, fileTo.getPath(), parentDir, false));
                        ContentValues mediaFileValues = new ContentValues();
                        mediaFileValues.put(MediaStore.Video.Media.DATA, fileTo.getPath());
                        mediaFileValues.put(MediaStore.Video.Media.DATE_TAKEN, fileTo.lastModified());
                        activity.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, mediaFileValues);
                        activity.getContentResolver().notifyChange(Uri.parse("file://" + fileTo.getPath()), null);
                    } catch (Exception e) {
                        e.printStackTrace();

                    }
                } else {
                    failed = true;
                }
            }

            return null;
        }

        /**
         * Runs on the UI thread after the move. It shows the success toast, or an error toast when a
         * file was skipped, refreshes the grid and closes the screen.
         */
        protected void showMoveResult(Void result) {
            // Reached through onPostExecute, so it runs on the UI thread and may touch the dialog
            // and the adapter.
            super.onPostExecute(result);
            progressDialog.dismiss();
            Toast toast = Toast.makeText(activity, failed ? "Error while moving Video" : "Sucsess", Toast.LENGTH_SHORT);
            toast.show();
            activity.adapter.notifyDataSetChanged();
            activity.finish();
        }

        @Override
        protected Void doInBackground(Void... params) {

            return runMoveInBackground(params);
        }

        @Override
        protected void onPostExecute(Void result) {

            onMoveResult(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage("Loading...");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setIndeterminate(false);
            progressDialog.show();
        }

    }

    /**
     * Constructed in onStart on the UI thread, so messages are handled on that thread's looper.
     */
    class UiHandler extends Handler {
        final AllVideoActivity activity;

        UiHandler(AllVideoActivity activity) {
            this.activity = activity;
        }

        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case 1001:
                    // Starts a scan once permission is granted.
                    activity.loadVideos();
                    return;
                case 2001:
                    // First load only: spinner shown, grid hidden until 2002 arrives.
                    activity.progressBar.setVisibility(View.VISIBLE);
                    activity.gridView.setVisibility(View.INVISIBLE);
                    return;
                case 2002:
                    // The scan's list is copied into videoList here, on the UI thread. It is
                    // refilled in place rather than replaced, so the adapter keeps reading the
                    // same list object it was given.
                    if (videoList == null) {
                        videoList = new ArrayList<>();
                    }
                    videoList.clear();
                    videoList.addAll((ArrayList<ImageItem>) message.obj);
                    // The first result creates the adapter, shows the grid and sizes it for the
                    // current orientation; later results only notify the adapter.
                    if (activity.adapter == null) {
                        activity.adapter = new ImageSelectAdapter(activity, activity.getApplicationContext(), videoList);
                        activity.gridView.setAdapter(activity.adapter);
                        activity.progressBar.setVisibility(View.INVISIBLE);
                        activity.gridView.setVisibility(View.VISIBLE);
                        activity.updateGridColumns(activity.getResources().getConfiguration().orientation);
                        return;
                    }
                    activity.adapter.notifyDataSetChanged();
                    return;
                case 2005:
                    // The query returned no cursor: the spinner is hidden and the error text is
                    // shown.
                    activity.progressBar.setVisibility(View.INVISIBLE);
                    activity.errorText.setVisibility(View.VISIBLE);
                    return;
                default:
                    super.handleMessage(message);
                    return;
            }
        }
    }

}
