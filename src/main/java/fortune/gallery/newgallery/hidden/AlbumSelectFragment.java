/*
 * Shows the device's images grouped into albums by MediaStore bucket in a grid, with tap to open,
 * long press to multi-select, deletion of selected albums, sorting, and a dialog that names a new
 * album folder. onStart registers a content observer and posts a load request to a UiHandler. The
 * handler starts a background loader thread, which queries MediaStore, builds one Album per bucket
 * and posts the list back. On the main thread that list is copied into the shared albums list,
 * sorted and bound to a new adapter. selectedCount, selectionMode and allSelected hold the
 * selection state and decide which MainActivity buttons show; onStop stops the loader and drops
 * the handler.
 */
package fortune.gallery.newgallery.hidden;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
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
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import fortune.gallery.newgallery.R;
import fortune.gallery.newgallery.adapter.CameraAlbumAdapter;
import fortune.gallery.newgallery.activity.AllImageActivity;
import fortune.gallery.newgallery.activity.InnerImageSelectActivity;
import fortune.gallery.newgallery.activity.MainActivity;
import fortune.gallery.newgallery.callbacks.ItemListCallback;
import fortune.gallery.newgallery.callbacks.PairCallback;
import fortune.gallery.newgallery.model.Album;
import fortune.gallery.newgallery.sorting.GallerySortDialog;
import fortune.gallery.newgallery.sorting.LoggingSortDialog;
import fortune.gallery.newgallery.utils.GalleryState;
import fortune.gallery.newgallery.utils.ResourceUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;

public class AlbumSelectFragment extends BaseFragment {
    /**
     * Number of albums marked selected: toggleAlbum moves it by one per tap, selectAll sets it to
     * the list size, and deselectAll and deletion reset it to 0.
     */
    private int selectedCount = 0;
    /**
     * Set true only by selectAll; the select-all button reads it to decide whether its next click
     * selects or clears everything.
     */
    private boolean allSelected = false;
    /**
     * While true, a tap on an album toggles its selection instead of opening it.
     */
    private boolean selectionMode = false;
    /**
     * Created in registerObserver and set to null in onStop; while it is null, sendMessage and the
     * loader's result post do nothing.
     */
    private Handler handler;
    private ContentObserver contentObserver;
    /**
     * The loader started by startThread, which stops the previous one first, so only one loader
     * started here runs at a time.
     */
    private Thread loadThread;
    /**
     * The list handed over by the most recent adapter click; each click replaces it.
     */
    private ArrayList<Album> currentAlbums;
    private CameraAlbumAdapter albumAdapter;
    protected View albumSelectLayout;
    private GridView gridView;
    private ImageView deleteButton;
    private RelativeLayout hintLayout;
    private ProgressBar loader;
    private TextView errorText;
    private Activity activity;
    private Uri cameraImageUri;
    private Typeface typeface2;
    /**
     * The one list instance that the handler refills in place, and that the adapter, the sort
     * dialogs and the selection methods read; it stays null until the first load result is
     * handled.
     */
    private ArrayList<Album> albums;
    /**
     * Given to GallerySortDialog; its AlbumLoadListener builds a new adapter from whatever list it
     * receives.
     */
    private ItemListCallback loadCallback;

    public AlbumSelectFragment() {
    }

    /**
     * Portrait gives 3 columns with tiles a third of the screen width; any other orientation gives
     * 6 columns at a sixth. For example, a 1080 px wide portrait screen gets 360 px tiles, and a
     * 1920 px wide landscape screen gets 320 px tiles.
     */
    private void updateGridColumns(int orientation) {
        WindowManager windowManager = (WindowManager) getActivity()
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);

        int spanCount = 6;
        // The adapter is still null before the first load finishes; in that case only the column
        // count changes.
        if (this.albumAdapter != null) {
            this.albumAdapter.setImageSize(orientation
                    == Configuration.ORIENTATION_PORTRAIT ? (metrics.widthPixels
                    / 3) : (metrics.widthPixels / 6));
        }
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            spanCount = 3;
        }
        gridView.setNumColumns(spanCount);
    }

    /**
     * stopLoadThread joins the old loader on the calling thread, so a caller on the main thread
     * waits for it to exit.
     */
    private void startThread(Runnable runnable) {
        stopLoadThread();
        loadThread = new Thread(runnable);
        loadThread.start();
    }

    /**
     * Posts only a status code, with no payload. After onStop has cleared the handler the call
     * does nothing, so the loader thread cannot reach views once the fragment has stopped.
     */
    private void sendMessage(int what) {
        if (this.handler != null) {
            Message message = handler.obtainMessage();
            message.what = what;
            message.sendToTarget();
        }
    }

    /**
     * A non-empty list shows the grid and hides the hint. An empty list hides the grid and the
     * delete button and shows the hint. The delete button keeps its state when the list is
     * non-empty.
     */
    private void updateEmptyView(ArrayList albumList) {
        if (albumList.size() >= 1) {
            hintLayout.setVisibility(View.GONE);
            this.gridView.setVisibility(View.VISIBLE);
            return;
        }
        this.gridView.setVisibility(View.GONE);
        deleteButton.setVisibility(View.GONE);
        hintLayout.setVisibility(View.VISIBLE);
    }

    public static AlbumSelectFragment newInstance() {
        return new AlbumSelectFragment();
    }

    /**
     * Confirmation dialog: Delete starts DeleteAlbumsTask and closes the dialog, and Cancel only
     * closes it.
     */
    private void showDeleteDialog() {
        final Dialog dialog = new Dialog(this.getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.delete_image_album_dialog);
        dialog.setTitle("Delete Image");
        dialog.setCancelable(true);
        TextView txtTitle = (TextView) dialog.findViewById(R.id.txtTitle);
        txtTitle.setTypeface(typeface2);
        TextView exitHint2 = (TextView) dialog.findViewById(R.id.exithint1);
        exitHint2.setTypeface(typeface2);
        Button btnDelete = (Button) dialog.findViewById(R.id.btndeleteimage);
        btnDelete.setTypeface(typeface2);
        btnDelete.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The task's constructor builds its progress dialog from the activity, so the
                // fragment must still be attached when Delete is pressed.
                new DeleteAlbumsTask(AlbumSelectFragment.this)
                        .execute((Void[]) null);
                dialog.dismiss();
            }
        });
        Button btnCancelAlbum = (Button) dialog.findViewById(R.id.btncanceldelete);
        btnCancelAlbum.setTypeface(this.typeface2);
        btnCancelAlbum.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Runs on every start, so each start makes a new handler. The observer delivers changes on
     * that handler, and each change restarts loading, which stops any loader still running.
     */
    private void registerObserver() {
        this.handler = new UiHandler(this);
        this.contentObserver = new ContentObserver(this.handler) {
            public void onChange(boolean selfChange, Uri uri) {
                AlbumSelectFragment.this.loadAlbums();
            }
        };
        // With notifyForDescendants false, only change notifications for this URI or its ancestors
        // reach the observer.
        getActivity().getContentResolver()
                .registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        false, this.contentObserver);
        // Loads once on every start, even when MediaStore has not changed.
        Message message = this.handler.obtainMessage();
        message.what = UiHandler.MSG_LOAD_ALBUMS;
        message.sendToTarget();
    }

    /**
     * Runs on the main thread after albums has been refilled. The saved name and type sort keys
     * are read through ResourceUtils and applied before the new adapter is built over the same
     * list.
     */
    private void showAlbums() {
        this.updateEmptyView(this.albums);
        new GallerySortDialog(this.getActivity(), this.albums, this.loadCallback).applySort(
                ResourceUtils.getString(this.getActivity(), LoggingSortDialog.nameSortKey),
                ResourceUtils.getString(this.getActivity(), LoggingSortDialog.typeSortKey));
        albumAdapter = new CameraAlbumAdapter(this.getActivity(), getContext(), this.albums);
        this.gridView.setAdapter(this.albumAdapter);
        this.loader.setVisibility(View.GONE);
        this.gridView.setVisibility(View.VISIBLE);
        // Runs after the adapter exists, so setImageSize reaches the new adapter.
        this.updateGridColumns(getResources().getConfiguration().orientation);
        // As wired here, onFirst is the tap and goes to openAlbum, and onSecond is the long press
        // and goes to beginSelection.
        this.albumAdapter.setListener(new PairCallback() {
            AlbumSelectFragment albumFragment = AlbumSelectFragment.this;

            @Override
            public void onFirst(Object list, Object position) {
                this.onAlbumClick((ArrayList) list, (Integer) position);
            }

            public void onAlbumLongClick(ArrayList<Album> albumList, Integer position) {
                this.beginSelection(albumList, position);
            }

            @Override
            public void onSecond(Object list, Object position) {
                this.onAlbumLongClick((ArrayList) list, (Integer) position);
            }

            public void onAlbumClick(ArrayList<Album> albumList, Integer position) {
                this.openAlbum(albumList, position);
            }

            // In selection mode the tap toggles the album. Otherwise InnerImageSelectActivity
            // opens with the album's bucket id and name under request code 2000, which
            // onActivityResult here passes only to the superclass.
            public void openAlbum(ArrayList<Album> albumList, Integer position) {
                albumFragment.currentAlbums = new ArrayList();
                albumFragment.currentAlbums = albumList;
                if (albumFragment.selectionMode) {
                    albumFragment.toggleAlbum(albumFragment.currentAlbums, position.intValue());
                } else {
                    Intent intent = new Intent(
                            albumFragment.getActivity(), InnerImageSelectActivity.class);
                    intent.putExtra("bucketid", albumFragment.currentAlbums.get(position.intValue()).bucketId);
                    intent.putExtra("album", albumFragment.currentAlbums.get(position.intValue()).name);
                    albumFragment.startActivityForResult(intent, 2000);
                }

            }

            // Shows the selection buttons, then toggles the pressed album. A long press on an
            // album that is already selected clears it, and if the count reaches 0, toggleAlbum
            // restores the normal buttons.
            public void beginSelection(ArrayList<Album> albumList, Integer position) {
                albumFragment.currentAlbums = new ArrayList();
                albumFragment.currentAlbums = albumList;
                albumFragment.showSelectionMenu();
                albumFragment.toggleAlbum(albumFragment.currentAlbums, position.intValue());
            }
        });
    }

    private void createLoadCallback() {
        this.loadCallback = new AlbumLoadListener(this);
    }

    /**
     * Called on the main thread from the handler and from the observer.
     */
    private void loadAlbums() {
        this.startThread(new LoadAlbumsRunnable(this));
    }

    /**
     * join blocks the caller until the old loader has finished. The loader checks the interrupt
     * before each album, so the wait lasts at most one album's query.
     */
    private void stopLoadThread() {
        if ((this.loadThread != null) && (this.loadThread.isAlive())) {
            this.loadThread.interrupt();
            try {
                this.loadThread.join();
                return;
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * The add, sort and select-all buttons are static fields of MainActivity, so they must exist
     * before this runs.
     */
    private void showNormalMenu() {
        this.deleteButton.setVisibility(View.GONE);
        MainActivity.selectAllButton.setVisibility(View.GONE);
        MainActivity.addAlbumButton.setVisibility(View.VISIBLE);
        MainActivity.sortAlbumButton.setVisibility(View.VISIBLE);
    }

    private void showSelectionMenu() {
        MainActivity.selectAllButton.setVisibility(View.VISIBLE);
        this.deleteButton.setVisibility(View.VISIBLE);
        MainActivity.addAlbumButton.setVisibility(View.GONE);
        MainActivity.sortAlbumButton.setVisibility(View.GONE);
    }

    /**
     * Returns a new list of the selected albums in list order, or an empty list when none are
     * selected.
     */
    private ArrayList<Album> getSelectedAlbums() {
        ArrayList<Album> selectedAlbums = new ArrayList<>();
        int size = albums.size();

        for (int i = 0; i < size; ++i) {
            if (this.albums.get(i).selected) {
                selectedAlbums.add(this.albums.get(i));
            }
        }
        return selectedAlbums;
    }

    /**
     * Marks every album selected and enters selection mode. The visible buttons are left as they
     * are.
     */
    private void selectAll() {
        int size = albums.size();

        for (int i = 0; i < size; ++i) {
            this.albums.get(i).selected = true;
        }
        this.selectedCount = this.albums.size();
        this.selectionMode = true;
        this.allSelected = true;
        this.albumAdapter.notifyDataSetChanged();
    }

    /**
     * Clears every album's mark, leaves selection mode and restores the normal buttons.
     */
    private void deselectAll() {
        int size = albums.size();

        for (int i = 0; i < size; ++i) {
            this.albums.get(i).selected = false;
        }
        this.selectedCount = 0;
        this.selectionMode = false;
        this.allSelected = false;
        this.albumAdapter.notifyDataSetChanged();
        this.showNormalMenu();
    }

    /**
     * Flips one album's mark and moves the count by one. For example, with a count of 1, tapping
     * that album brings the count to 0, which ends selection mode and restores the normal buttons.
     * While the count stays above 0, allSelected keeps its value, so after selectAll and one
     * deselection the next select-all click still clears everything.
     */
    public void toggleAlbum(ArrayList<Album> albumList, int position) {
        this.selectionMode = true;
        albumList.get(position).selected = (!albumList.get(position).selected);
        if (albumList.get(position).selected) {
            ++this.selectedCount;
        } else {
            --this.selectedCount;
        }
        if (this.selectedCount <= 0) {
            this.selectionMode = false;
            this.allSelected = false;
            this.showNormalMenu();
        }
        this.albumAdapter.notifyDataSetChanged();
    }

    /**
     * Returns the absolute parent directory. For example, "/sdcard/DCIM/Camera/a.jpg" gives
     * "/sdcard/DCIM/Camera". A relative path is first resolved against the working directory.
     */
    public String getParentPath(String childPath) {
        File file = new File(childPath);
        childPath = file.getAbsoluteFile().getParent();
        return childPath;
    }

    /**
     * Runs one extra query for the bucket and returns every image path in its DATA column. The
     * loader thread calls it once for each new bucket; a bucket with no rows gives an empty list.
     */
    public ArrayList<String> getBucketImagePaths(String bucketId) {
        ArrayList paths = new ArrayList();
        Cursor cursor = this.getActivity().getContentResolver()
                .query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        new String[]{MediaStore.Images.Media.DATA,
                                MediaStore.Images.Media.BUCKET_DISPLAY_NAME},
                        "bucket_id = ?", new String[]{bucketId}, (String) null);
        if (cursor.moveToFirst()) {
            int dataColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);

            do {
                paths.add(cursor.getString(dataColumn));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return paths;
    }

    /**
     * The dialog stays open while the name is empty. A name such as "Trips" gives the path
     * external storage + "/Trips/", which goes to AllImageActivity; this method creates no
     * directory itself.
     */
    public void showCreateAlbumDialog() {
        final Dialog dialog = new Dialog(this.getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_dialog);
        dialog.setCancelable(true);
        TextView txtTitle = (TextView) dialog.findViewById(R.id.txtTitle);
        txtTitle.setTypeface(this.typeface2);
        final EditText albumNameEdit = (EditText) dialog.findViewById(R.id.edit1);
        albumNameEdit.setTypeface(this.typeface2);
        Button btnDone = (Button) dialog.findViewById(R.id.btnDoneAlbum);
        btnDone.setTypeface(this.typeface2);
        btnDone.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (albumNameEdit.getText().toString().length() > 0) {
                    String albumPath = Environment.getExternalStorageDirectory() + File.separator
                            + albumNameEdit.getText().toString() + "/";
                    Intent intent = new Intent(AlbumSelectFragment.this.getActivity(), AllImageActivity.class);
                    intent.putExtra("albumPath", albumPath);
                    AlbumSelectFragment.this.startActivity(intent);
                    dialog.dismiss();
                }

            }
        });
        Button btnCancel = (Button) dialog.findViewById(R.id.btnCancelAlbum);
        btnCancel.setTypeface(this.typeface2);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Inserts a MediaStore row with the current time as date taken, MIME type "image/jpg" and the
     * given file path in the _data column.
     */
    public void registerImageInMediaStore(String path) {
        ContentValues values = new ContentValues();
        values.put("datetaken", System.currentTimeMillis());
        values.put("mime_type", "image/jpg");
        values.put("_data", path);
        this.getActivity().getContentResolver()
                .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    /**
     * Request 111 with RESULT_OK adds the captured file to MediaStore, or shows a toast when no
     * URI is held. Any other request code only reaches the superclass.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 111:
                if (resultCode == Activity.RESULT_OK) {
                    if (this.cameraImageUri != null) {
                        Uri imageUri = this.cameraImageUri;
                        Log.e("FragmentPhoto", "onActivityResult: " + imageUri.getPath());
                        this.registerImageInMediaStore(imageUri.getPath());
                    } else {
                        Toast.makeText(this.getActivity(), "Error while capturing Image", Toast.LENGTH_LONG).show();
                    }
                }
        }

    }

    /**
     * Keeps the host activity passed by the framework.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    public void onAttach(Context context) {
        super.onAttach(context);
    }

    /**
     * Reached only when the host activity handles configuration changes itself; the grid is then
     * re-laid out without reloading.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        this.updateGridColumns(newConfig.orientation);
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Builds the views and sets listeners on MainActivity's static buttons. Because those buttons
     * are static, the listeners set last are the ones that apply. Loading starts in onStart, not
     * here.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_photo, container, false);
        this.albumSelectLayout = view.findViewById(R.id.layout_album_select);
        this.typeface2 = Typeface.createFromAsset(getActivity().getAssets(),
                "fonts/TITILLIUMWEB-SEMIBOLD.TTF");
        MainActivity.selectAllButton
                .setImageDrawable(this.getResources().getDrawable(R.drawable.ic_unselected));
        this.deleteButton = (ImageView) view.findViewById(R.id.fab_delete_album_image);
        this.hintLayout = (RelativeLayout) view.findViewById(R.id.hintMainPhotoLayout);
        this.errorText = (TextView) view.findViewById(R.id.text_view_error);
        // Hidden at first and shown only by MSG_ERR.
        this.errorText.setVisibility(View.INVISIBLE);
        this.loader = (ProgressBar) view.findViewById(R.id.loader);
        this.gridView = ((GridView) view.findViewById(R.id.grid_view_album_select));
        this.showNormalMenu();
        this.deleteButton.setOnClickListener(new AlbumSelectFragment.DeleteClickListener(this));
        this.createLoadCallback();
        MainActivity.sortAlbumButton
                .setOnClickListener(new AlbumSelectFragment.SortAlbumsListener(this));
        MainActivity.selectAllButton
                .setOnClickListener(new AlbumSelectFragment.SelectAllToggleListener(this));
        MainActivity.addAlbumButton
                .setOnClickListener(new AlbumSelectFragment.CreateAlbumListener(this));
        return view;
    }

    /**
     * Drops the list and releases the adapter, if one was ever built.
     */
    public void onDestroy() {
        super.onDestroy();
        this.albums = null;
        if (this.albumAdapter != null) {
            this.albumAdapter.release();
        }
        this.gridView.setOnItemClickListener(null);
    }

    /**
     * Home forwards to the activity's back press and returns true; any other item returns false.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                this.getActivity().onBackPressed();
                handled = true;
            default:
                return handled;
        }
    }

    /**
     * Every start registers a new observer and triggers a fresh load.
     */
    public void onStart() {
        super.onStart();
        this.registerObserver();
    }

    /**
     * The loader is stopped before the handler is cleared, so it cannot post after the handler's
     * queue has been emptied.
     */
    public void onStop() {
        super.onStop();
        if (this.contentObserver != null) {
            this.stopLoadThread();
            this.getActivity().getContentResolver().unregisterContentObserver(this.contentObserver);
            this.contentObserver = null;
            if (this.handler != null) {
                // Drops pending load requests and status messages, so none run after stop.
                this.handler.removeCallbacksAndMessages(null);
                this.handler = null;
            }
        }
    }

    /**
     * Used as GallerySortDialog's callback: it builds a new adapter over the list it receives,
     * wired to GalleryState.albumListener instead of the click listener set in showAlbums.
     */
    class AlbumLoadListener implements ItemListCallback {
        final AlbumSelectFragment albumFragment;

        AlbumLoadListener(AlbumSelectFragment b) {
            this.albumFragment = b;
        }

        @Override
        public void onItemsReady(ArrayList<Album> albumList) {
            this.albumFragment.updateEmptyView(albumList);
            this.albumFragment.albumAdapter = new CameraAlbumAdapter(this.albumFragment.getActivity(),
                    this.albumFragment.getContext(), albumList);
            this.albumFragment.albumAdapter.setListener(GalleryState.albumListener);
            this.albumFragment.gridView.setAdapter(this.albumFragment.albumAdapter);
            this.albumFragment.loader.setVisibility(View.GONE);
            this.albumFragment.gridView.setVisibility(View.VISIBLE);
            this.albumFragment.updateGridColumns(this.albumFragment.getResources()
                    .getConfiguration().orientation);
        }
    }

    /**
     * Runs on the thread made by startThread and reports back only through the fragment's handler.
     */
    class LoadAlbumsRunnable implements Runnable {
        final AlbumSelectFragment albumFragment;

        private LoadAlbumsRunnable(AlbumSelectFragment b) {
            this.albumFragment = b;
        }

        @Override
        public void run() {
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
            // The spinner shows only on the first load; later reloads keep the old grid visible
            // until results arrive.
            if (albumFragment.albumAdapter == null) {
                this.albumFragment.sendMessage(UiHandler.MSG_LOAD_ALBUMS_STARTED);
            }
            Cursor cursor = this.albumFragment.getActivity().getContentResolver()
                    .query(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            new String[]{
                                    MediaStore.Images.Media._ID,
                                    MediaStore.Images.Media.BUCKET_ID,
                                    MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                                    MediaStore.Images.Media.DATA
                            }, null, null, null);
            // A null cursor is reported as MSG_ERR and no list is sent.
            if (cursor == null) {
                this.albumFragment.sendMessage(UiHandler.MSG_ERR);
            } else {
                Collection foundAlbums = new ArrayList();
                if (cursor != null) {
                    ArrayList bucketIds = new ArrayList();
                    // one album per bucket: only the first image of each bucket is used
                    while (cursor.moveToNext()) {
                        // interrupted() clears the interrupt flag; the loader closes the cursor
                        // and exits without posting anything.
                        if (Thread.interrupted()) {
                            cursor.close();
                            return;
                        }
                        Album album = new Album();
                        album.bucketId = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID));
                        // bucketIds is a list, so each check scans every bucket seen so far.
                        if (!bucketIds.contains(album.bucketId)) {
                            album.name = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
                            album.coverPath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                            album.folderPath = this.albumFragment.getParentPath(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)));
                            album.imageId = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media._ID));
                            // Runs one more query for each new bucket on this background thread.
                            album.images = this.albumFragment.getBucketImagePaths("" + album.bucketId);
                            foundAlbums.add(album);
                            bucketIds.add(album.bucketId);
                        }
                    }
                    cursor.close();
                    Message message = new Message();
                    message.what = 21;
                    message.obj = foundAlbums;
                }
                // The albums found go to the main thread with the message. Delivered only while
                // the handler exists. After onStop the handler is null and the result is never
                // shown.
                if (this.albumFragment.handler != null) {
                    this.albumFragment.handler.obtainMessage(UiHandler.MSG_LOAD_ALBUMS_FINISHED, foundAlbums).sendToTarget();
                }
            }

        }
    }

    /**
     * Built without a Looper argument, so it uses the looper of the thread that creates it, which
     * is the main thread in onStart. 1001 asks for a load, 2001 reports that loading started, 2002
     * carries the album list in obj, and 2005 reports a failed query.
     */
    class UiHandler extends Handler {
        final static int MSG_LOAD_ALBUMS = 1001;
        final static int MSG_LOAD_ALBUMS_STARTED = 2001;
        final static int MSG_LOAD_ALBUMS_FINISHED = 2002;
        final static int MSG_ERR = 2005;
        final AlbumSelectFragment albumFragment;

        UiHandler(AlbumSelectFragment b) {
            this.albumFragment = b;
        }

        public void handleMessage(Message message) {
            switch (message.what) {
                case MSG_LOAD_ALBUMS: {
                    this.albumFragment.loadAlbums();
                    break;
                }
                case MSG_LOAD_ALBUMS_STARTED: {
                    this.albumFragment.loader.setVisibility(View.VISIBLE);
                    this.albumFragment.gridView.setVisibility(View.INVISIBLE);
                    break;
                }
                case MSG_LOAD_ALBUMS_FINISHED: {
                    // The list is filled in place here on the main thread, so the adapter and the
                    // sort dialogs that hold this reference see the new contents.
                    if (this.albumFragment.albums == null) {
                        this.albumFragment.albums = new ArrayList();
                    }
                    this.albumFragment.albums.clear();
                    this.albumFragment.albums.addAll((Collection) message.obj);
                    this.albumFragment.showAlbums();
                    break;
                }
                case MSG_ERR: {
                    // The grid's visibility is not changed here, so after MSG_LOAD_ALBUMS_STARTED
                    // it stays invisible.
                    this.albumFragment.loader.setVisibility(View.GONE);
                    this.albumFragment.errorText.setVisibility(View.VISIBLE);
                    break;
                }
                default:
                    super.handleMessage(message);
            }
        }
    }

    /**
     * Opens the sort dialog over the shared albums list, with loadCallback to receive the result.
     */
    class SortAlbumsListener implements View.OnClickListener {
        final AlbumSelectFragment albumFragment;

        SortAlbumsListener(AlbumSelectFragment b) {
            this.albumFragment = b;
        }

        @Override
        public void onClick(View view) {
            new GallerySortDialog(this.albumFragment.getActivity(), this.albumFragment.albums,
                    this.albumFragment.loadCallback).showSortDialog();
        }
    }

    /**
     * Swaps between select all and clear all according to allSelected, and updates the button's
     * icon to match.
     */
    class SelectAllToggleListener implements View.OnClickListener {
        final AlbumSelectFragment albumFragment;

        SelectAllToggleListener(AlbumSelectFragment b) {
            this.albumFragment = b;
        }

        @Override
        public void onClick(View v) {
            if (this.albumFragment.allSelected) {
                this.albumFragment.deselectAll();
                MainActivity.selectAllButton.setImageDrawable(albumFragment.getResources()
                        .getDrawable(R.drawable.ic_unselected));
            } else {
                this.albumFragment.selectAll();
                MainActivity.selectAllButton.setImageDrawable(albumFragment.getResources()
                        .getDrawable(R.drawable.ic_selected));
            }
        }
    }

    /**
     * doInBackground goes through deleteAlbumFiles to deleteSelectedFiles, and onPostExecute goes
     * through onDeleteResult to finishDelete. The progress dialog is built in the constructor,
     * shown in onPreExecute and dismissed in finishDelete.
     */
    public class DeleteAlbumsTask extends AsyncTask<Void, Void, Void> {
        final AlbumSelectFragment albumFragment;
        ProgressDialog progressDialog;

        public DeleteAlbumsTask(AlbumSelectFragment b) {
            this.albumFragment = b;
            this.progressDialog = new ProgressDialog(this.albumFragment.getActivity());
        }

        protected Void deleteAlbumFiles(Void... params) {
            return deleteSelectedFiles(params);
        }

        protected void onDeleteResult(Void result) {
            this.finishDelete(result);
        }

        /**
         * Works on a copy of the selection. Each of the bucket's image paths directly inside each
         * selected album's folder is deleted, other files stay, and its MediaStore row is removed
         * by path. Entries whose folder is not a directory are skipped. The selection counters are
         * reset on the background thread. The menu and adapter are reset afterwards in
         * finishDelete.
         */
        protected Void deleteSelectedFiles(Void... params) {
            ArrayList<Album> selectedAlbums = new ArrayList<>(albumFragment.getSelectedAlbums());
            for (int i = 0; i < selectedAlbums.size(); i++) {
                File folder = new File(selectedAlbums.get(i).folderPath);
                if (folder.isDirectory()) {
                    for (File file : folder.listFiles()) {
                        // Only files whose path exactly equals one of the bucket's stored paths
                        // are deleted.
                        if (!selectedAlbums.get(i).images.contains(file.getPath())) {
                            continue;
                        }
                        file.delete();
                        this.albumFragment.getActivity().getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media.DATA + "=?", new String[]{file.getPath()});
                    }
                }
            }
            this.albumFragment.selectedCount = 0;
            this.albumFragment.selectionMode = false;
            this.albumFragment.allSelected = false;
            return null;
        }

        /**
         * Runs on the main thread after the background work. It restores the normal buttons,
         * refreshes the adapter and closes the progress dialog.
         */
        protected void finishDelete(Void result) {
            super.onPostExecute(result);
            this.albumFragment.showNormalMenu();
            this.albumFragment.albumAdapter.notifyDataSetChanged();
            this.progressDialog.dismiss();
        }

        @Override
        protected Void doInBackground(Void... params) {
            return deleteAlbumFiles(params);
        }

        @Override
        protected void onPostExecute(Void result) {
            onDeleteResult(result);
        }

        /**
         * Runs on the main thread before the background work and shows the spinner dialog.
         */
        protected void onPreExecute() {
            super.onPreExecute();
            this.progressDialog.setMessage("Loading...");
            this.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            this.progressDialog.setIndeterminate(false);
            this.progressDialog.show();
        }
    }

    /**
     * The confirmation dialog opens only when at least one album is selected.
     */
    class DeleteClickListener implements View.OnClickListener {
        final AlbumSelectFragment albumFragment;

        DeleteClickListener(AlbumSelectFragment b) {
            this.albumFragment = b;
        }

        @Override
        public void onClick(View view) {
            if (this.albumFragment.getSelectedAlbums().size() >= 1) {
                this.albumFragment.showDeleteDialog();
            }
        }
    }

    /**
     * Opens the dialog that names a new album.
     */
    class CreateAlbumListener implements View.OnClickListener {
        final AlbumSelectFragment albumFragment;

        CreateAlbumListener(AlbumSelectFragment b) {
            this.albumFragment = b;
        }

        @Override
        public void onClick(View v) {
            albumFragment.showCreateAlbumDialog();
        }
    }
}
