/*
 * Shows the app's hidden videos in a grid, lets the user select them, and moves the selected files
 * back out of hiding. onCreateView loads the list through getVideos, passes it to SortDialog along
 * with a LoadListener, and binds a HiddenMediaAdapter. The adapter's two callbacks either toggle
 * an item's selection or open VideoEditor. The unlock button opens a confirm dialog whose accept
 * button runs RecoverVideosTask off the main thread. That task copies each file back to a recorded
 * original path or to a fallback folder, registers it with MediaStore, and then calls
 * reloadGallery to rebuild the grid on the UI thread. Selection lives in selectedCount,
 * selectionMode, allSelected and each VideoItem's selected flag, while the list, adapter and
 * clicked list are static and shared by every instance and listener.
 */
package fortune.gallery.newgallery.hidden;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import fortune.gallery.newgallery.R;
import fortune.gallery.newgallery.activity.AllVideoActivity;
import fortune.gallery.newgallery.activity.MainActivity;
import fortune.gallery.newgallery.activity.VideoEditor;
import fortune.gallery.newgallery.adapter.HiddenMediaAdapter;
import fortune.gallery.newgallery.callbacks.PairCallback;
import fortune.gallery.newgallery.callbacks.Tagged;
import fortune.gallery.newgallery.callbacks.VideoListCallback;
import fortune.gallery.newgallery.model.VideoItem;
import fortune.gallery.newgallery.sorting.SortDialog;
import fortune.gallery.newgallery.utils.PreferenceStore;
import fortune.gallery.newgallery.utils.ResourceUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class HideVideoFragment extends BaseFragment {


    /**
     * Static, so the listeners and reloadGallery reach the current adapter. Each load or reload
     * replaces it, and toggleSelection, clearSelection and selectAll call notifyDataSetChanged on
     * whichever adapter is current.
     */
    public static HiddenMediaAdapter adapter;

    /**
     * The list the grid is bound to. selectAll, clearSelection and getSelectedVideos read its
     * flags, so each time a new adapter is built it is given this same list.
     */
    public static ArrayList<VideoItem> videoList;
    /**
     * Holds the list most recently handed in by a grid callback. It is assigned rather than
     * copied, so toggling through it changes the VideoItem objects in whatever list the adapter
     * passed.
     */
    public static ArrayList<VideoItem> clickedVideos;
    private Context context;
    private PreferenceStore prefsHelper;
    private ImageView unlockButton;
    private Typeface typeface5;
    private GridView gridView;
    private RelativeLayout hintLayout;
    private ProgressDialog progressDialog;
    /**
     * Set to a fresh empty list at the start of every recovery run.
     */
    ArrayList<Object> hiddenItems;
    /**
     * readCount and outStream hold the chunk size and output stream of the fallback copy in
     * RecoverVideosTask.
     */
    private int readCount;
    private FileOutputStream outStream;
    private Tagged contentCallback;
    private VideoListCallback loadListener;
    /**
     * Running count kept by toggleSelection, selectAll and clearSelection rather than recounted
     * from the flags. A value of zero or below ends selection mode.
     */
    private int selectedCount = 0;
    /**
     * Set to true only by selectAll. The select-all button uses it to choose between selecting
     * everything and clearing.
     */
    private boolean allSelected = false;
    /**
     * While true, the first grid callback toggles an item instead of opening it.
     */
    private boolean selectionMode = false;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateColumns(newConfig.orientation);
    }

    /**
     * Uses 3 columns in portrait and 6 otherwise, and gives the adapter a cell size equal to the
     * screen width divided by the same count. For example, a 1080-pixel-wide portrait screen gets
     * 360-pixel cells.
     */
    private void updateColumns(int mode) {
        WindowManager windowManager = (WindowManager) this.getActivity().getSystemService(Context.WINDOW_SERVICE);

        DisplayMetrics displaMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displaMetrics);

        // The null check lets this run before any adapter exists, and the column count is set
        // either way.
        if (adapter != null)
            adapter.setImageSize(mode == Configuration.ORIENTATION_PORTRAIT ? displaMetrics.widthPixels / 3 : displaMetrics.widthPixels / 6);

        gridView.setNumColumns(mode == Configuration.ORIENTATION_PORTRAIT ? 3 : 6);
    }

    /**
     * Must run before SortDialog is built in onCreateView and before SortClickListener fires,
     * because both pass loadListener along.
     */
    private void setupLoadListener() {
        loadListener = new LoadListener(this);
    }

    /**
     * Receives a finished video list, for example one that has been sorted, and rebinds the grid
     * with it.
     */
    class LoadListener implements VideoListCallback {
        final HideVideoFragment fragment;

        LoadListener(HideVideoFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onVideosReady(ArrayList<VideoItem> videos) {
            // Copies the received item references into a new list, so later changes to the
            // caller's list do not change the length of the grid's list.
            videoList = new ArrayList<>();
            videoList.addAll(videos);

            /**
             * Apply adapter for Video grid view
             * */
            adapter = new HiddenMediaAdapter(fragment.getActivity(), fragment.getContext(), videoList);
            fragment.gridView.setAdapter(adapter);

            // Reapplies the columns and cell size because the adapter just created has not yet
            // been given a size.
            fragment.updateColumns(fragment.getResources().getConfiguration().orientation);
            fragment.setupContentCallback();
            // The new adapter gets AdapterItemListener, which follows the same rules as
            // GridItemListener but reaches the fragment through owner.
            adapter.setListener(new AdapterItemListener(this));
        }

        /**
         * onFirst either toggles or opens an item depending on selectionMode, while onSecond
         * always selects. Both receive the adapter's list and a position.
         */
        class AdapterItemListener implements PairCallback {
            final LoadListener owner;

            AdapterItemListener(final LoadListener owner) {
                this.owner = owner;
            }

            @Override
            public void onFirst(Object a, Object b) {
                openItem((ArrayList) a, (Integer) b);
            }

            public void openItem(ArrayList array, Integer integer) {
                playOrSelect((ArrayList<VideoItem>) array, integer);
            }

            /**
             * In selection mode the item's flag is toggled. Otherwise only paths ending in .mp4,
             * .3gp or .mkv, written all lower case or all upper case, open VideoEditor, so a name
             * such as clip.Mp4 does nothing.
             */
            public void playOrSelect(ArrayList<VideoItem> videos, Integer position) {
                clickedVideos = new ArrayList<>();
                clickedVideos = videos;
                if (owner.fragment.selectionMode) {
                    owner.fragment.toggleSelection(clickedVideos, position);
                } else {
                    String path = clickedVideos.get(position).path;
                    String ext = path.substring(path.lastIndexOf("."));
                    if (path.endsWith(".mp4") || path.endsWith(".MP4") || path.endsWith(".3gp") || path.endsWith(".3GP") || path.endsWith(".mkv") || path.endsWith(".MKV")) {
                        // The extras carry the file path, the list size and the position, and mark
                        // the source as the private list from this fragment. The keys are spelled
                        // exactly as shown, including currenrtPosition.
                        Intent video = new Intent(owner.fragment.getActivity(), VideoEditor.class);
                        video.putExtra("imagePath", clickedVideos.get(position).path);
                        video.putExtra("totalimage", clickedVideos.size());
                        video.putExtra("currenrtPosition", position);
                        video.putExtra("arrayType", "private");
                        video.putExtra("activityname", "HideVideoFragment");
                        owner.fragment.startActivity(video);
                    }
                }
            }

            @Override
            public void onSecond(Object v1, Object v2) {
                selectItem((ArrayList) v1, (Integer) v2);
            }

            public void selectItem(ArrayList array, Integer integer) {
                selectAndRefresh((ArrayList<VideoItem>) array, integer);

            }

            /**
             * Shows the action buttons, including unlock, before toggling, so an item selected
             * this way also switches the fragment into selection mode.
             */
            public void selectAndRefresh(ArrayList<VideoItem> videos, Integer position) {
                clickedVideos = new ArrayList<>();
                clickedVideos = videos;
                owner.fragment.showMainButtons();
                owner.fragment.toggleSelection(clickedVideos, position);
            }
        }
    }

    /**
     * Confirm dialog for unlocking. Cancelling only dismisses it and leaves the selection
     * unchanged.
     */
    private void showUnlockDialog() {

        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.unlock_video_dialog);
        dialog.setTitle("Delete Image");
        dialog.setCancelable(true);
        TextView title = (TextView) dialog.findViewById(R.id.txtTitle);
        title.setTypeface(typeface5);
        TextView hint = (TextView) dialog.findViewById(R.id.exithint1);
        hint.setTypeface(typeface5);
        Button delete = (Button) dialog.findViewById(R.id.btndeleteimage);
        delete.setTypeface(typeface5);
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                // Kept in a field so that RecoverVideosTask can dismiss it once every file has
                // been attempted.
                progressDialog = new ProgressDialog(getActivity());
                progressDialog.setMessage("Loading...");
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setIndeterminate(false);
                progressDialog.show();

                // The selection fields are reset before the task starts. getSelectedVideos on the
                // next line still works because it reads the items' selected flags, which are not
                // cleared here.
                allSelected = false;
                selectionMode = false;
                selectedCount = 0;
                // getSelectedVideos runs now, on the UI thread, so the task works on a fixed list
                // taken at click time.
                new RecoverVideosTask(HideVideoFragment.this, getSelectedVideos()).execute();
                dialog.dismiss();
            }
        });
        Button cancel = (Button) dialog.findViewById(R.id.btncanceldelete);
        cancel.setTypeface(typeface5);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Moves each given video out of hiding inside doInBackground, then triggers reloadGallery and
     * dismisses the progress dialog.
     */
    public class RecoverVideosTask extends AsyncTask<Void, Void, Void> {
        ArrayList<VideoItem> videos = new ArrayList<>();
        /**
         * Reset to true for each video and cleared when a stored original path with the same file
         * name is found. If it is still true after the inner loop, the fallback folder is used.
         */
        private boolean missing = true;
        final HideVideoFragment outer;

        public RecoverVideosTask(HideVideoFragment v, ArrayList<VideoItem> videos) {
            this.outer = v;
            this.videos = videos;
        }

        @Override
        protected Void doInBackground(Void... params) {
            return recoverFiles(params);
        }

        protected Void recoverFiles(Void... params) {
            ArrayList<String> oldPathList = new ArrayList<>();
            // The "oldPath" preference list holds original paths. Matching is by file name only,
            // so a hidden a.mp4 matches the first stored path ending in /a.mp4 in any folder.
            oldPathList = outer.prefsHelper.getStringList("oldPath");
            outer.hiddenItems = new ArrayList<>();
            for (int i = 0; i < videos.size(); i++) {
                File hiddenFile = new File(videos.get(i).path);
                String name = hiddenFile.getName();
                missing = true;
                for (int j = 0; j < oldPathList.size(); j++) {
                    File originalFile = new File(oldPathList.get(j));
                    String originalName = originalFile.getName();
                    if (name.equals(originalName)) {
                        missing = false;
                        // Recreates the original parent folder in case it no longer exists.
                        originalFile.getParentFile().mkdirs();
                        try (FileInputStream in = new FileInputStream(hiddenFile);
                             FileOutputStream out = new FileOutputStream(originalFile)) {
                            // Copies in 1024-byte chunks until read reports no more bytes. A
                            // 2500-byte file takes reads of 1024, 1024 and 452.
                            byte[] buff = new byte[1024];
                            int read;
                            while ((read = in.read(buff)) > 0) {
                                out.write(buff, 0, read);
                            }
                            in.close();
                            out.close();
                            try {
                                // This code is reached only after a complete copy, because an
                                // IOException jumps to the catch below. The matched path is then
                                // dropped and the shortened list saved straight away, so that
                                // entry is not matched again.
                                oldPathList.remove(j);
                                hiddenFile.delete();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            outer.prefsHelper.putStringList("oldPath", oldPathList);
                            ContentValues values = new ContentValues();
                            // Only names with the six video extensions are inserted into
                            // MediaStore. DATE_ADDED is divided by 1000 into seconds, while
                            // DATE_TAKEN stays in milliseconds.
                            if (originalName.endsWith(".mp4") || originalName.endsWith(".MP4") || originalName.endsWith(".3gp") || originalName.endsWith(".3GP") || originalName.endsWith(".mkv") || originalName.endsWith(".MKV")) {
                                values.put(MediaStore.Video.Media.DATA, originalFile.getPath());
                                values.put(MediaStore.MediaColumns.MIME_TYPE, "video/*");
                                values.put(MediaStore.Video.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
                                values.put(MediaStore.Video.Media.DATE_TAKEN, System.currentTimeMillis());

                                outer.getActivity().getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
                                try {
                                    // A failed notifyChange is only logged, so the loop goes on
                                    // with the next file.
                                    outer.getActivity().getContentResolver().notifyChange(Uri.parse("file://" + originalFile.getPath()), null);
                                } catch (Exception ex) {
                                    Log.v("Exception :", ex.getMessage());
                                }

                            }
                        } catch (FileNotFoundException fileNotFoundException) {
                            fileNotFoundException.printStackTrace();
                        } catch (IOException ioException) {
                            ioException.printStackTrace();
                        }
                    }
                }
                // With no recorded original path, the file goes into a folder named by the
                // app_name string under the external storage root and keeps its current file name.
                if (missing) {
                    Log.e("HidePhotoFragment", "Recover File: " + i + "  " + videos.get(i).path);
                    File recoverFolder = new File(Environment.getExternalStorageDirectory() + "" + "/" + outer.getActivity().getResources().getString(R.string.app_name));

                    if (!recoverFolder.exists()) {
                        recoverFolder.mkdirs();
                    }

                    // A file of the same name already in that folder is overwritten, because
                    // FileOutputStream opens it without appending.
                    File target = new File(recoverFolder + "/" + name);

                    try (FileInputStream inputStream = new FileInputStream(hiddenFile);
                         FileOutputStream out = outer.outStream = new FileOutputStream(target)) {
                        byte[] buffer = new byte[1024];
                        while ((outer.readCount = inputStream.read(buffer)) > 0) {
                            outer.outStream.write(buffer, 0, outer.readCount);
                        }
                        inputStream.close();
                        outer.outStream.close();
                        try {
                            hiddenFile.delete();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        ContentValues values = new ContentValues();
                        if (name.endsWith(".mp4") || name.endsWith(".MP4") || name.endsWith(".3gp") || name.endsWith(".3GP") || name.endsWith(".mkv") || name.endsWith(".MKV")) {
                            values.put(MediaStore.Video.Media.DATA, target.getPath());
                            values.put(MediaStore.MediaColumns.MIME_TYPE, "video/*");
                            values.put(MediaStore.Video.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
                            values.put(MediaStore.Video.Media.DATE_TAKEN, System.currentTimeMillis());

                            outer.getActivity().getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
                            outer.getActivity().getContentResolver().notifyChange(Uri.parse("file://" + target.getPath()), null);
                        }
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Runs after every selected video has been attempted, whether or not individual copies
            // threw. reloadGallery posts its work to the UI thread.
            outer.reloadGallery();
            outer.progressDialog.dismiss();
            return null;
        }
    }

    /**
     * Detaches and reattaches the fragment, then reloads videoList from getVideos and binds a
     * fresh adapter with the current orientation's columns.
     */
    private void reloadGallery() {
        getActivity().runOnUiThread(new Runnable() {
            final HideVideoFragment fragment = HideVideoFragment.this;

            @Override
            public void run() {
                fragment.getFragmentManager().beginTransaction().detach(fragment).attach(fragment).commit();

                //Update the video list
                videoList = new ArrayList<>();
                videoList = fragment.getVideos();

                adapter = new HiddenMediaAdapter(fragment.getActivity(), fragment.getContext(), videoList);

                fragment.gridView.setAdapter(HideVideoFragment.adapter);

                fragment.updateColumns(fragment.getResources().getConfiguration().orientation);
                fragment.setupContentCallback();
            }
        });

    }

    private void setupContentCallback() {
        contentCallback = new ContentListener(this);
    }

    /**
     * Enters selection mode, flips one item's flag and adjusts selectedCount to match. For
     * example, with a count of 1, turning that item off gives 0, which leaves selection mode,
     * clears allSelected and hides the unlock button.
     */
    public void toggleSelection(ArrayList<VideoItem> videos, int position) {
        selectionMode = true;

        videos.get(position).selected = !videos.get(position).selected;
        selectedCount = videos.get(position).selected ? selectedCount + 1 : selectedCount - 1;

        if (selectedCount <= 0) {
            selectionMode = false;
            allSelected = false;
            hideMainButtons();
        }

        adapter.notifyDataSetChanged();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Order matters: preferences, font and views are set up first, then the list is loaded and
        // the empty state chosen, then sorting, the adapter and the click handlers.
        View view = inflater.inflate(R.layout.hide_video_fragment, container, false);

        prefsHelper = new PreferenceStore(getActivity());

        typeface5 = Typeface.createFromAsset(this.getActivity().getAssets(), "fonts/TITILLIUMWEB-SEMIBOLD.TTF");

        gridView = (GridView) view.findViewById(R.id.grid_view_private_video_album);
        hintLayout = (RelativeLayout) view.findViewById(R.id.hintNoHideVideoLayout);
        unlockButton = (ImageView) view.findViewById(R.id.btnVideoUnloackButton);

        /**
         * Get video list
         * */
        videoList = new ArrayList<>();
        videoList = getVideos();

        // An empty list hides the grid and unlock button and shows the hint. Otherwise the hint is
        // hidden and the grid shown, and the unlock button keeps whatever visibility the layout
        // gives it.
        if (videoList.size() < 1) {

            gridView.setVisibility(View.GONE);
            unlockButton.setVisibility(View.GONE);
            hintLayout.setVisibility(View.VISIBLE);
        } else {
            hintLayout.setVisibility(View.GONE);
            gridView.setVisibility(View.VISIBLE);
        }
        /**
         * Apply sorting on current video list before show into grid view
         * */
        setupLoadListener();
        // Sorts using the saved sort name and sort type strings. loadListener is passed so that a
        // result can reach onVideosReady.
        new SortDialog(getActivity(), videoList, loadListener).applySort
                (ResourceUtils.getString(getActivity(), SortDialog.SORT_NAME_KEY), ResourceUtils.getString(getActivity(), SortDialog.SORT_TYPE_KEY));

        /**
         * Apply adapter for Video grid view
         * */
        adapter = new HiddenMediaAdapter(getActivity(), getContext(), videoList);
        gridView.setAdapter(adapter);

        updateColumns(getResources().getConfiguration().orientation);

        // This first adapter uses GridItemListener. Adapters built later in onVideosReady use
        // AdapterItemListener instead.
        adapter.setListener(new GridItemListener(this));

        unlockButton.setOnClickListener(new UnlockClickListener(this));

        // The toolbar buttons are static fields on MainActivity, so this fragment takes over their
        // click handlers every time its view is created.
        MainActivity.selectAllButton.setOnClickListener(new SelectAllClickListener(this));

        /**
         * Sort button click listener set here
         * */
        MainActivity.sortAlbumButton.setOnClickListener(new SortClickListener(this));

        /**
         * Add button click listener set here
         * */
        MainActivity.addAlbumButton.setOnClickListener(new AddAlbumClickListener(this));


        setupContentCallback();
        // Hands the root view group to applyTypeface from BaseFragment.
        applyTypeface((ViewGroup) view.findViewById(R.id.rootview));


        return view;
    }


    /**
     * An empty name leaves the dialog open. Otherwise the name becomes a path under the external
     * storage root, so "Trips" gives the root plus /Trips/, and that path is passed to
     * AllVideoActivity as albumPath. The folder itself is not created here.
     */
    public void showAddAlbumDialog() {

        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_dialog);
        dialog.setCancelable(true);
        TextView title = (TextView) dialog.findViewById(R.id.txtTitle);
        title.setText("Add Video Album");
        title.setTypeface(typeface5);
        final EditText editText = (EditText) dialog.findViewById(R.id.edit1);
        editText.setTypeface(typeface5);
        Button done = (Button) dialog.findViewById(R.id.btnDoneAlbum);
        done.setTypeface(typeface5);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editText.getText().toString().length() > 0) {

                    String albumName = editText.getText().toString();
                    String albumPath = Environment.getExternalStorageDirectory() + File.separator + albumName + "/";

                    Intent video = new Intent(getActivity(), AllVideoActivity.class);
                    video.putExtra("albumPath", albumPath);
                    startActivity(video);
                    dialog.dismiss();
                }
            }
        });

        Button cancel = (Button) dialog.findViewById(R.id.btnCancelAlbum);
        cancel.setTypeface(typeface5);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Attached in onCreateView. It applies the same rules as AdapterItemListener but holds the
     * fragment directly.
     */
    class GridItemListener implements PairCallback {
        final HideVideoFragment fragment;

        GridItemListener(HideVideoFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onFirst(Object a, Object b) {
            openItem((ArrayList) a, (Integer) b);
        }

        public void openItem(ArrayList array, Integer integer) {
            playOrSelect((ArrayList<VideoItem>) array, integer);
        }

        /**
         * Toggles in selection mode, otherwise opens only the six accepted video extensions in
         * VideoEditor with the same extras as AdapterItemListener.
         */
        public void playOrSelect(ArrayList<VideoItem> videos, Integer position) {
            clickedVideos = new ArrayList<>();
            clickedVideos = videos;
            if (fragment.selectionMode) {
                fragment.toggleSelection(clickedVideos, position);
            } else {
                String path = clickedVideos.get(position).path;
                String ext = path.substring(path.lastIndexOf("."));
                if (path.endsWith(".mp4") || path.endsWith(".MP4") || path.endsWith(".3gp") || path.endsWith(".3GP") || path.endsWith(".mkv") || path.endsWith(".MKV")) {
                    Intent video = new Intent(fragment.getActivity(), VideoEditor.class);
                    video.putExtra("imagePath", clickedVideos.get(position).path);
                    video.putExtra("totalimage", clickedVideos.size());
                    video.putExtra("currenrtPosition", position);
                    video.putExtra("arrayType", "private");
                    video.putExtra("activityname", "HideVideoFragment");
                    fragment.startActivity(video);
                }
            }
        }

        @Override
        public void onSecond(Object v1, Object v2) {
            selectItem((ArrayList) v1, (Integer) v2);
        }

        public void selectItem(ArrayList array, Integer integer) {
            selectAndRefresh((ArrayList<VideoItem>) array, integer);

        }

        /**
         * Shows the action buttons before toggling, so this path always makes the unlock button
         * visible.
         */
        public void selectAndRefresh(ArrayList<VideoItem> videos, Integer position) {
            clickedVideos = new ArrayList<>();
            clickedVideos = videos;
            fragment.showMainButtons();
            fragment.toggleSelection(clickedVideos, position);
        }
    }

    /**
     * Holds the fragment. setupContentCallback stores a new instance in contentCallback on every
     * load and reload.
     */
    class ContentListener implements Tagged {
        final HideVideoFragment fragment;

        ContentListener(HideVideoFragment fragment) {
            this.fragment = fragment;
        }
    }

    /**
     * The confirm dialog opens only when at least one video is selected. Otherwise a toast is
     * shown.
     */
    class UnlockClickListener implements View.OnClickListener {
        final HideVideoFragment fragment;

        UnlockClickListener(HideVideoFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View v) {
            if (fragment.getSelectedVideos().size() > 0) {
                fragment.showUnlockDialog();
            } else
                Toast.makeText(fragment.getActivity(), "Select photo", Toast.LENGTH_LONG).show();
        }
    }

    class SelectAllClickListener implements View.OnClickListener {
        final HideVideoFragment fragment;

        SelectAllClickListener(HideVideoFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View v) {
            // Sort, select-all and add-album share this gate. A stored value of 0 or of 1 each
            // only shows a toast, and any other value allows the action.
            int cpwstatus = fragment.prefsHelper.getInt("isLockStatus", 0); //CPW already done or not ?

            //If-CPW not done
            if (cpwstatus == 0) {
                Toast.makeText(fragment.context, "Please Set Security!!", Toast.LENGTH_SHORT).show();
            }
            //If-CPW done then need to enter the pass key
            else if (cpwstatus == 1) {
                Toast.makeText(fragment.context, "Please Enter Passcode!!", Toast.LENGTH_SHORT).show();
            } else {
                // allSelected picks both the direction of the toggle and the button icon.
                // Selecting everything also needs a non-empty list.
                if (fragment.allSelected) {
                    fragment.clearSelection();
                    MainActivity.selectAllButton.setImageDrawable(fragment.getResources().getDrawable(R.drawable.ic_unselected));
                } else {
                    if (videoList.size() >= 1) {
                        fragment.selectAll();
                        MainActivity.selectAllButton.setImageDrawable(fragment.getResources().getDrawable(R.drawable.ic_selected));
                    } else {
                        Toast.makeText(fragment.context, "No Videos Found!!", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }

    class SortClickListener implements View.OnClickListener {
        final HideVideoFragment fragment;

        SortClickListener(HideVideoFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View v) {
            int cpwstatus = fragment.prefsHelper.getInt("isLockStatus", 0); //CPW already done or not ?

            //If-CPW not done
            if (cpwstatus == 0) {
                Toast.makeText(fragment.context, "Please Set Security!!", Toast.LENGTH_SHORT).show();
            }
            //If-CPW done then need to enter the pass key
            else if (cpwstatus == 1) {
                Toast.makeText(fragment.context, "Please Enter Passcode!!", Toast.LENGTH_SHORT).show();
            } else {
                // The sort dialog opens only for a non-empty list. A sorted result comes back
                // through loadListener and rebuilds the grid.
                if (videoList.size() >= 1) {
                    new SortDialog(fragment.getActivity(), videoList, fragment.loadListener).showSortDialog();
                } else {
                    Toast.makeText(fragment.context, "No Videos Found!!", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    class AddAlbumClickListener implements View.OnClickListener {
        final HideVideoFragment fragment;

        AddAlbumClickListener(HideVideoFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View v) {
            // Opens the album-name dialog only when the gate above allows it.
            int cpwstatus = fragment.prefsHelper.getInt("isLockStatus", 0); //CPW already done or not ?

            //If-CPW not done
            if (cpwstatus == 0) {
                Toast.makeText(fragment.context, "Please Set Security!!", Toast.LENGTH_SHORT).show();
            }
            //If-CPW done then need to enter the pass key
            else if (cpwstatus == 1) {
                Toast.makeText(fragment.context, "Please Enter Passcode!!", Toast.LENGTH_SHORT).show();
            } else {
                fragment.showAddAlbumDialog();
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // This context is what the click listeners use for their toasts. It is set when the
        // fragment attaches, before its view is created.
        this.context = context;
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    /**
     * Both this method and hideMainButtons keep the add, select-all and sort buttons visible. They
     * differ only in the unlock button.
     */
    private void showMainButtons() {
        MainActivity.addAlbumButton.setVisibility(View.VISIBLE);
        MainActivity.selectAllButton.setVisibility(View.VISIBLE);
        unlockButton.setVisibility(View.VISIBLE);
        MainActivity.sortAlbumButton.setVisibility(View.VISIBLE);
    }

    private void hideMainButtons() {
        MainActivity.selectAllButton.setVisibility(View.VISIBLE);
        unlockButton.setVisibility(View.GONE);
        MainActivity.addAlbumButton.setVisibility(View.VISIBLE);
        MainActivity.sortAlbumButton.setVisibility(View.VISIBLE);
    }

    /**
     * Clears every flag in videoList and resets all three selection fields together, so the count
     * cannot drift from the flags.
     */
    private void clearSelection() {
        int size = videoList.size();
        for (int i = 0; i < size; i++) {
            videoList.get(i).selected = false;
        }
        selectedCount = 0;
        selectionMode = false;
        allSelected = false;

        hideMainButtons();
        adapter.notifyDataSetChanged();
    }

    /**
     * Sets selectedCount to the list size so that later toggles count down from there. With 5
     * videos, deselecting one leaves 4 and stays in selection mode, while allSelected remains
     * true.
     */
    private void selectAll() {
        int size = videoList.size();
        for (int i = 0; i < size; i++) {
            videoList.get(i).selected = true;
        }
        selectedCount = videoList.size();
        selectionMode = true;
        allSelected = true;
        showMainButtons();
        adapter.notifyDataSetChanged();
    }

    /**
     * Collects selected items in list order and returns an empty list when none are selected.
     * UnlockClickListener relies on that to decide whether to open the dialog.
     */
    private ArrayList<VideoItem> getSelectedVideos() {
        ArrayList<VideoItem> selectedVideos = new ArrayList<>();
        int size = videoList.size();
        for (int i = 0; i < size; i++) {
            if (videoList.get(i).selected) {
                selectedVideos.add(videoList.get(i));
            }
        }
        return selectedVideos;
    }
}
