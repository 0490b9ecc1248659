/*
 * Shows the app's hidden photos in a grid and lets the user select them to recover, delete, share,
 * edit, or copy or move into a MediaStore album. Selection lives on each ImageItem's selected flag
 * in the static hiddenPhotos list, with selectedCount, selectMode and allSelected tracking it, and
 * every bottom-bar action starts from getSelectedImages, which reads those flags. A preference
 * string list under "oldPath" records where hidden images came from and is matched by file name
 * only: RecoverTask moves files back to those paths, while CopyMoveTask and deleteSelected drop
 * records. Copy and move run album dialog, then paste dialog, then moveSelectedTo and
 * CopyMoveTask, which refreshes the paste grid through loadAlbumImages. After most changes the
 * fragment detaches and reattaches itself so that onCreateView rebuilds the grid.
 */
package fortune.gallery.newgallery.hidden;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore.Images.Media;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import fortune.gallery.newgallery.R;
import fortune.gallery.newgallery.activity.AllImageActivity;
import fortune.gallery.newgallery.activity.EditActivity;
import fortune.gallery.newgallery.activity.ImageEditor;
import fortune.gallery.newgallery.activity.MainActivity;
import fortune.gallery.newgallery.adapter.AlbumGridAdapter;
import fortune.gallery.newgallery.adapter.HiddenPhotoAdapter;
import fortune.gallery.newgallery.adapter.ImageGridAdapter;
import fortune.gallery.newgallery.callbacks.ImageListListener;
import fortune.gallery.newgallery.callbacks.PairCallback;
import fortune.gallery.newgallery.callbacks.Tagged;
import fortune.gallery.newgallery.model.AlbumItem;
import fortune.gallery.newgallery.model.ImageItem;
import fortune.gallery.newgallery.sorting.SimpleSortDialog;
import fortune.gallery.newgallery.utils.BitmapHolder;
import fortune.gallery.newgallery.utils.PreferenceStore;
import fortune.gallery.newgallery.utils.ResourceUtils;
import fortune.gallery.newgallery.utils.StoragePaths;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Date;

/**
 * The class also implements OnClickListener so that the six bottom-bar icons wired in bindViews
 * all route to onClick, where the clicked view's id picks the action.
 */
@SuppressLint({"NewApi"})
public class HidePhotoFragment extends BaseFragment implements OnClickListener {
    // Static, so every instance and inner class shares one adapter; onCreateView, reloadPhotos and
    // PhotosListener each replace it, and selectSingleImage, selectAll and deselectAll notify
    // whichever one is current.
    public static HiddenPhotoAdapter photoAdapter;
    // Holds the list most recently handed over by an adapter callback or the album-image grid, and
    // positions passed to ImageEditor index into it.
    public static ArrayList<ImageItem> clickedImages;
    // The list behind the private grid and the source of truth for selection: getSelectedImages,
    // selectAll and deselectAll all read or write the selected flags of its items.
    public static ArrayList<ImageItem> hiddenPhotos;
    // Images of the album shown in the paste dialog; the album grid's tap handler copies this
    // list, so it must stay in step with the adapter set on albumImageGrid.
    public static ArrayList<ImageItem> albumImages;
    // Created empty at the start of each RecoverTask run.
    ArrayList<Object> recoveredPaths;
    // The paste target, copied from showPasteDialog's arguments together with moveMode and
    // bucketId, so the paste button's listener reads the values of the most recently opened album.
    File destinationFile;
    String bucketId;
    Button pasteButton;
    boolean moveMode;
    // Kept so the paste dialog's back button can dismiss it after the local variable has gone out
    // of scope.
    Dialog pasteDialog;
    // True only after selectAll; SelectToggleClickListener reads it to decide whether the next
    // press selects or clears everything.
    private boolean allSelected = false;
    // While true, a plain click on a photo toggles its selection instead of opening it.
    private boolean selectMode = false;
    // Request codes compared in onActivityResult to tell an edit result from a document-tree
    // grant.
    private int editRequestCode = 222;
    private int openTreeRequestCode = 333;
    private Context attachedContext;
    private Dialog albumDialog;
    private  Tagged photoSelectListener;
    // Running count of selected photos, kept by selectSingleImage, selectAll and deselectAll; when
    // it reaches zero or below, select mode ends.
    private int selectedCount = 0;
    private RelativeLayout emptyHintLayout;
    private LinearLayout bottomControls;
    // The destination of the last fallback restore in RecoverTask, inside the folder named after
    // the app.
    private File restoredFile;
    private Typeface titleTypeface;
    private ImageListListener photosListener;
    private GridView albumGrid;
    private AlbumGridAdapter albumAdapter;
    private GridView privatePhotoGrid;
    private GridView albumImageGrid;
    // Shown by the recover confirmation and dismissed at the end of RecoverTask.doInBackground, so
    // the two must run as a pair.
    private ProgressDialog progressDialog;
    private ImageGridAdapter albumImageAdapter;
    private ImageView editIcon;
    private ImageView deleteIcon;
    private ImageView shareIcon;
    private ImageView wallpaperIcon;
    private ImageView moveIcon;
    private ImageView copyIcon;
    private ImageView unlockButton;
    private PreferenceStore preferences;
    // Loaders read columns by index into this array, so index 2 must stay "_data"; reordering it
    // changes which column each lookup reads.
    private final String[] projection = new String[]{"_id", "_display_name", "_data", "date_added"};

    // Adapter callback installed by onCreateView: onFirst either opens the photo or toggles it
    // when a selection is active, and onSecond starts a selection at that photo.
    private class ItemClickCallback implements PairCallback {
        private ItemClickCallback() {
        }

        @Override
        public void onFirst(Object firstParam, Object secondParam) {
            handleClick((ArrayList) firstParam, (Integer) secondParam);
        }

        @Override
        public void onSecond(Object firstParam, Object secondParam) {
            handleTap((ArrayList) firstParam, (Integer) secondParam);
        }

        public void handleClick(ArrayList<ImageItem> paths, Integer position) {
            openOrSelect(paths, position);
        }

        /**
         * Points clickedImages at the adapter's list so that the position and the totalimage count
         * sent to the viewer line up with the grid the user tapped.
         */
        public void openOrSelect(ArrayList<ImageItem> paths, Integer position) {
            HidePhotoFragment.clickedImages = new ArrayList<>();
            HidePhotoFragment.clickedImages = paths;
            // With a selection already active, a click adds or removes the photo instead of
            // opening it.
            if (HidePhotoFragment.this.selectMode) {
                Log.e("HidePhotoFragment", "onClickCallBack: 86 " + HidePhotoFragment.this.selectMode);
                HidePhotoFragment.this.selectSingleImage(HidePhotoFragment.clickedImages, position);
                return;
            }
            Log.e("HidePhotoFragment", "onClickCallBack: 89 " + HidePhotoFragment.this.selectMode);
            String imagePath = HidePhotoFragment.clickedImages.get(position).path;
            String str = ".";
            imagePath.substring(imagePath.lastIndexOf(str));
            // The extension test is exact and case-sensitive for only these spellings, so
            // "photo.Jpg" falls through to the log line and nothing opens.
            if (imagePath.endsWith(".jpg")
                    || imagePath.endsWith(".JPG")
                    || imagePath.endsWith(".jpeg")
                    || imagePath.endsWith(".JPEG")
                    || imagePath.endsWith(".png")
                    || imagePath.endsWith(".PNG")
                    || imagePath.endsWith(".gif")
                    || imagePath.endsWith(".GIF")) {
                // ImageEditor receives the path, the list size and the position, with arrayType
                // "private" and the caller name so it can tell which list it was opened from.
                Intent intent = new Intent(HidePhotoFragment.this.getActivity(), ImageEditor.class);
                intent.putExtra("imagePath", HidePhotoFragment.clickedImages.get(position).path);
                intent.putExtra("totalimage", HidePhotoFragment.clickedImages.size());
                intent.putExtra("currenrtPosition", position);
                intent.putExtra("arrayType", "private");
                intent.putExtra("activityname", "HidePhotoFragment");
                HidePhotoFragment.this.startActivity(intent);
                return;
            }
            Log.e("HidePhotoFragment", "onClickCallBack: ");
        }

        public void handleTap(ArrayList<ImageItem> paths, Integer position) {
            startSelection(paths, position);
        }

        /**
         * Shows the bottom bar before toggling, so the action icons are visible as soon as the
         * first photo is picked.
         */
        public void startSelection(ArrayList<ImageItem> paths, Integer position) {
            HidePhotoFragment.clickedImages = new ArrayList<>();
            HidePhotoFragment.clickedImages = paths;
            HidePhotoFragment.this.showBottomControls();
            HidePhotoFragment.this.selectSingleImage(HidePhotoFragment.clickedImages, position);
        }
    }

    // Receives the image list from SimpleSortDialog, which onCreateView and SelectAllClickListener
    // give it, and rebuilds the private grid in that order.
    class PhotosListener implements ImageListListener {

        @Override
        public void onImagesLoaded(ArrayList<ImageItem> imageList) {
            HidePhotoFragment.hiddenPhotos = new ArrayList<>();
            HidePhotoFragment.hiddenPhotos.addAll(imageList);
            HidePhotoFragment.photoAdapter = new HiddenPhotoAdapter(HidePhotoFragment.this.getActivity(), HidePhotoFragment.this.getContext(), HidePhotoFragment.hiddenPhotos);
            privatePhotoGrid.setAdapter(photoAdapter);
            HidePhotoFragment.this.updatePrivateGridColumns(HidePhotoFragment.this.getResources().getConfiguration().orientation);
            photoAdapter.setListener(new SelectionCallback());
        }

        /**
         * Behaves like ItemClickCallback; it is attached to adapters built after a sort, so clicks
         * on a sorted grid follow the same open-or-toggle rules.
         */
        class SelectionCallback implements PairCallback {

            @Override
            public void onFirst(Object firstParam, Object secondParam) {
                handleClick((ArrayList) firstParam, (Integer) secondParam);
            }

            @Override
            public void onSecond(Object firstParam, Object secondParam) {
                handleTap((ArrayList) firstParam, (Integer) secondParam);
            }

            public void handleClick(ArrayList<ImageItem> paths, Integer position) {
                openOrSelect(paths, position);
            }

            public void openOrSelect(ArrayList<ImageItem> paths, Integer position) {
                HidePhotoFragment.clickedImages = new ArrayList<>();
                HidePhotoFragment.clickedImages = paths;
                if (HidePhotoFragment.this.selectMode) {
                    Log.e("HidePhotoFragment", "onClickCallBack: 86 " + HidePhotoFragment.this.selectMode);
                    HidePhotoFragment.this.selectSingleImage(HidePhotoFragment.clickedImages, position);
                    return;
                }
                Log.e("HidePhotoFragment", "onClickCallBack: 89 " + HidePhotoFragment.this.selectMode);
                String imagePath = HidePhotoFragment.clickedImages.get(position).path;
                String str = ".";
                imagePath.substring(imagePath.lastIndexOf(str));
                // The same exact, case-sensitive extension set as in ItemClickCallback decides
                // whether the viewer opens.
                boolean matchesImage =
                        imagePath.endsWith(".jpg")
                                || imagePath.endsWith(".JPG")
                                || imagePath.endsWith(".jpeg")
                                || imagePath.endsWith(".JPEG")
                                || imagePath.endsWith(".png")
                                || imagePath.endsWith(".PNG")
                                || imagePath.endsWith(".gif")
                                || imagePath.endsWith(".GIF");

                if (matchesImage) {
                    Intent intent = new Intent(HidePhotoFragment.this.getActivity(), ImageEditor.class);
                    intent.putExtra("imagePath", HidePhotoFragment.clickedImages.get(position).path);
                    intent.putExtra("totalimage", HidePhotoFragment.clickedImages.size());
                    intent.putExtra("currenrtPosition", position);
                    intent.putExtra("arrayType", "private");
                    intent.putExtra("activityname", "HidePhotoFragment");
                    HidePhotoFragment.this.startActivity(intent);
                    return;
                }
                Log.e("HidePhotoFragment", "onClickCallBack: ");
            }

            public void handleTap(ArrayList<ImageItem> paths, Integer position) {
                startSelection(paths, position);
            }

            public void startSelection(ArrayList<ImageItem> paths, Integer position) {
                HidePhotoFragment.clickedImages = new ArrayList<>();
                HidePhotoFragment.clickedImages = paths;
                HidePhotoFragment.this.showBottomControls();
                HidePhotoFragment.this.selectSingleImage(HidePhotoFragment.clickedImages, position);
            }
        }

    }

    // Copies or moves the given hidden images into an album folder off the main thread, inserts a
    // MediaStore row for each new file and keeps the "oldPath" records in step for moves. It
    // reports one combined success or error toast at the end.
    public class CopyMoveTask extends AsyncTask<Void, Void, Void> {
        ArrayList<ImageItem> images = new ArrayList<>();
        File destinationDir;
        boolean moveFlag;
        String bucketId;
        /**
         * Built during construction with getActivity(), so the task must be created while the
         * fragment is attached.
         */
        ProgressDialog progressDialog = new ProgressDialog(getActivity());
        /**
         * Set by any single failed move, failed copy or IOException; the batch continues and only
         * the final toast reflects it.
         */
        boolean failed;

        public CopyMoveTask(ArrayList<ImageItem> imagePaths, File destinationPath, boolean moveToAlbum, String cleckedBucketid) {
            this.images = imagePaths;
            this.destinationDir = destinationPath;
            this.moveFlag = moveToAlbum;
            this.bucketId = cleckedBucketid;
        }

        /**
         * Style 0 is ProgressDialog's spinner style; the dialog is not cancelable here only by
         * default rules and is dismissed in onPostExecute.
         */
        protected void onPreExecute() {
            super.onPreExecute();
            this.progressDialog.setMessage("Loading...");
            this.progressDialog.setProgressStyle(0);
            this.progressDialog.setIndeterminate(false);
            this.progressDialog.show();
        }

        /**
         * The record list is read once before the loop and saved after each moved image, so
         * records dropped for earlier images persist even if a later one fails.
         */
        protected Void doInBackground(Void... params) {
            ArrayList<String> oldPathList = HidePhotoFragment.this.preferences.getStringList("oldPath");
            if (this.moveFlag) {
                int i;
                for (i = 0; i < this.images.size(); i++) {
                    File oldFile = new File(this.images.get(i).path);
                    String oldImageName = oldFile.getName();
                    // The target keeps the source's file name, e.g. "/album/photo.jpg" for a
                    // hidden "photo.jpg", unless that name is taken.
                    File newFolder = new File(this.destinationDir + "/" + oldFile.getName());
                    // A file of the same name already in the album is kept: the moved image then
                    // takes a time-prefixed name, as a copy does.
                    if (newFolder.exists()) {
                        newFolder = new File(this.destinationDir + "/" + System.currentTimeMillis() + oldFile.getName());
                    }
                    // renameTo is a filesystem move and returns false when it cannot complete. A
                    // MediaStore row for the new path is inserted only when it returns true, and a
                    // failure is only logged by index; the image then stays hidden with its record.
                    if (oldFile.renameTo(newFolder)) {
                        Log.e("HidePhotoFragment", "MoveToAlbum: sucsess " + i);
                        ContentValues cv = new ContentValues();
                        cv.put("_data", newFolder.getPath());
                        cv.put("mime_type", "image/*");
                        // date_added is stored in seconds and datetaken in milliseconds: a clock
                        // of 1,000,000,500 ms gives date_added 1,000,000 (integer division drops
                        // the 500) and datetaken 1,000,000,500.
                        cv.put("date_added", System.currentTimeMillis() / 1000);
                        cv.put("datetaken", System.currentTimeMillis());
                        HidePhotoFragment.this.getActivity().getContentResolver().insert(Media.EXTERNAL_CONTENT_URI, cv);
                    } else {
                        Log.e("HidePhotoFragment", "MoveToAlbum: fail " + i);
                        failed = true;
                        continue;
                    }
                    // A moved image is no longer hidden, so drop its recorded original path
                    for (int j = 0; j < oldPathList.size(); j++) {
                        if (oldImageName.equals(new File(oldPathList.get(j)).getName())) {
                            try {
                                oldPathList.remove(oldPathList.get(j));
                                String sharedOldPath = oldFile.getPath();
                                Log.e("HidePhotoFragment", "remove record in prefrence: " + sharedOldPath);
                            } catch (Exception e2) {
                                e2.printStackTrace();
                            }
                        }
                    }
                    // Saving inside the per-image loop means each successful move is recorded
                    // before the next rename is attempted.
                    HidePhotoFragment.this.preferences.putStringList("oldPath", oldPathList);
                    Log.e("HidePhotoFragment", "putListStringputListString Size: " + oldPathList.size());
                }

                // After the move loop, the MediaStore rows keyed by each source path are deleted
                // for every image in the batch that was moved away. They are matched on the _data
                // column.
                for (i = 0; i < this.images.size(); i++) {
                    if (!new File(this.images.get(i).path).exists()) {
                        HidePhotoFragment.this.getActivity().getContentResolver().delete(Media.EXTERNAL_CONTENT_URI, "_data=?", new String[]{this.images.get(i).path});
                    }
                }
            } else {
                // Copies always take a millisecond-prefixed name, so a copy never overwrites an
                // existing album file and repeated copies of one image yield distinct names.
                for (int i2 = 0; i2 < this.images.size(); i2++) {
                    File oldfile = new File(this.images.get(i2).path);
                    File newFolder2 = new File(this.destinationDir + "/" + System.currentTimeMillis() + oldfile.getName());
                    try {
                        // transferFrom copies inChanel.size() bytes starting at position 0 of the
                        // output channel; the source file and its "oldPath" record are left
                        // untouched, so the image stays hidden.
                        FileChannel inChanel = new FileInputStream(oldfile).getChannel();
                        FileChannel outChanel = new FileOutputStream(newFolder2).getChannel();
                        if (outChanel != null && inChanel != null) {
                            outChanel.transferFrom(inChanel, 0, inChanel.size());
                        }
                        if (inChanel != null) {
                            inChanel.close();
                        }
                        if (outChanel != null) {
                            outChanel.close();
                        }
                        // A MediaStore row is inserted only if the target file now exists;
                        // otherwise the image counts as a failure.
                        if (newFolder2.exists()) {
                            ContentValues cv2 = new ContentValues();
                            cv2.put("_data", newFolder2.getPath());
                            cv2.put("mime_type", "image/*");
                            cv2.put("date_added", System.currentTimeMillis() / 1000);
                            cv2.put("datetaken", System.currentTimeMillis());
                            HidePhotoFragment.this.getActivity().getContentResolver().insert(Media.EXTERNAL_CONTENT_URI, cv2);
                            Log.e("HidePhotoFragment", "doInBackground: copy Sucsess " + i2);
                        } else {
                            Log.e("HidePhotoFragment", "doInBackground: copy faild " + i2);
                            failed = true;
                        }
                    } catch (IOException e3) {
                        e3.printStackTrace();
                        failed = true;
                    }
                }
            }
            return null;
        }

        /**
         * Runs on the main thread after the background work: the paste dialog's grid is reloaded
         * for the same bucket so new files show, then the spinner closes and the toast reports the
         * combined result.
         */
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            HidePhotoFragment.this.loadAlbumImages(this.bucketId);
            this.progressDialog.dismiss();
            Toast.makeText(HidePhotoFragment.this.getActivity(), failed ? "Error while copying Image" : "Sucsess", Toast.LENGTH_SHORT).show();
        }
    }

    // Moves selected hidden images back out, either to their recorded original path or, with no
    // record, into a folder named after the app, then inserts MediaStore rows and reloads the
    // private grid.
    public class RecoverTask extends AsyncTask<Void, Void, Void> {
        ArrayList<ImageItem> selectedImages = new ArrayList<>();
        private boolean unmatched = true;

        public RecoverTask(ArrayList<ImageItem> imageList) {
            this.selectedImages = imageList;
        }

        /**
         * The list is read once and the saved copy is rewritten after each successful restore, so
         * earlier restores stay recorded as done if a later image fails.
         */
        protected Void doInBackground(Void... params) {
            // "oldPath" holds the locations the hidden images came from
            ArrayList<String> oldPathList = new ArrayList();
            oldPathList = HidePhotoFragment.this.preferences.getStringList("oldPath");
            HidePhotoFragment.this.recoveredPaths = new ArrayList();
            int i = 0;
            while (i < this.selectedImages.size()) {
                File hiddenFile = new File(this.selectedImages.get(i).path);
                String privateName = hiddenFile.getName();
                // Reset for each image so that one image's match does not skip the fallback
                // restore of the next.
                this.unmatched = true;
                int j = 0;
                while (j < oldPathList.size()) {
                    File originalFile = new File(oldPathList.get(j));
                    String oldName = originalFile.getName();

                    // A match moves the hidden file back to the recorded original path, drops that
                    // record, and saves the list right away. A failed move keeps both the hidden
                    // file and its record.
                    if (privateName.equals(oldName)) {
                        this.unmatched = false;
                        // Recreates the original folder in case it was removed while the image was
                        // hidden; renameTo needs the parent directory to exist.
                        originalFile.getParentFile().mkdirs();
                        if (!hiddenFile.renameTo(originalFile)) {
                            j++;
                            continue;
                        }
                        oldPathList.remove(j);
                        hiddenFile.delete();
                        HidePhotoFragment.this.preferences.putStringList("oldPath", oldPathList);
                        ContentValues cv = new ContentValues();
                        if (oldName.endsWith(".jpg") || oldName.endsWith(".JPG") || oldName.endsWith(".jpeg") || oldName.endsWith(".JPEG") || oldName.endsWith(".png") || oldName.endsWith(".PNG") || oldName.endsWith(".gif") || oldName.endsWith(".GIF")) {
                            String imgPathq = originalFile.getPath();
                            cv.put("_data", imgPathq);
                            cv.put("mime_type", "image/jpeg");
                            cv.put("date_added", System.currentTimeMillis() / 1000);
                            cv.put("datetaken", System.currentTimeMillis());
                            HidePhotoFragment.this.getActivity().getContentResolver().insert(Media.EXTERNAL_CONTENT_URI, cv);
                            try{
                            HidePhotoFragment.this.getActivity().getContentResolver().notifyChange(Uri.parse("file://" + imgPathq), null);}
                            catch (Exception e)
                            {
                                Log.v("Exception :",e.getMessage());
                            }
                        }
                    }
                    j++;
                }
                // No recorded origin: restore into the app's own folder
                if (this.unmatched) {
                    Log.e("HidePhotoFragment", "Recover File: " + i + "  " + this.selectedImages.get(i).path);
                    // The fallback folder sits at the root of external storage and is named from
                    // the app_name string resource; mkdirs creates it on first use.
                    File newFolder = new File(Environment.getExternalStorageDirectory() + "/" + HidePhotoFragment.this.getActivity().getResources().getString(R.string.app_name));
                    if (!newFolder.exists()) {
                        newFolder.mkdirs();
                    }
                    // The restored file keeps its hidden name, e.g. "photo.jpg" lands at
                    // "<external>/<app name>/photo.jpg".
                    HidePhotoFragment.this.restoredFile = new File(newFolder + "/" + privateName);
                    // A failed move keeps the hidden file.
                    if (!hiddenFile.renameTo(HidePhotoFragment.this.restoredFile)) {
                        i++;
                        continue;
                    }
                    hiddenFile.delete();
                    ContentValues cv2 = new ContentValues();
                    if (privateName.endsWith(".jpg") ||
                            privateName.endsWith(".JPG") ||
                            privateName.endsWith(".jpeg") ||
                            privateName.endsWith(".JPEG") ||
                            privateName.endsWith(".png") ||
                            privateName.endsWith(".PNG") ||
                            privateName.endsWith(".gif") || privateName.endsWith(".GIF")) {
                        cv2.put("_data", HidePhotoFragment.this.restoredFile.getPath());
                        cv2.put("mime_type", "image/*");
                        cv2.put("date_added", System.currentTimeMillis() / 1000);
                        cv2.put("datetaken", System.currentTimeMillis());
                        HidePhotoFragment.this.getActivity().getContentResolver().insert(Media.EXTERNAL_CONTENT_URI, cv2);
                        HidePhotoFragment.this.getActivity().getContentResolver().notifyChange(Uri.parse("file://" + HidePhotoFragment.this.restoredFile.getPath()), null);
                    }

                }
                i++;
            }
            // reloadPhotos posts its work to the UI thread, so the spinner is dismissed from here
            // before or while that reload runs.
            HidePhotoFragment.this.reloadPhotos();
            HidePhotoFragment.this.progressDialog.dismiss();
            return null;
        }
    }

    // Orientation 1 is Configuration.ORIENTATION_PORTRAIT: portrait uses 3 columns of width/3
    // pixels and anything else uses 6 columns of width/6, e.g. 1080 px gives 360 px cells and 2340
    // px landscape gives 390 px cells.
    private void updatePrivateGridColumns(int orientation) {
        WindowManager wm = (WindowManager) getActivity().getSystemService("window");
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        if (photoAdapter != null) {
            photoAdapter.setImageSize(orientation == 1 ? outMetrics.widthPixels / 3 : outMetrics.widthPixels / 6);
        }
        this.privatePhotoGrid.setNumColumns((int) (orientation == 1 ? 3 : 6));
    }

    // Looks up the grid, empty hint, bottom bar, unlock button and the six action icons in the
    // inflated view and routes each icon's clicks to this fragment's onClick.
    private void bindViews(View v) {
        this.privatePhotoGrid = (GridView) v.findViewById(R.id.grid_view_private_photo_album);
        this.emptyHintLayout = (RelativeLayout) v.findViewById(R.id.hintNoHideImageLayout);
        this.bottomControls = (LinearLayout) v.findViewById(R.id.bottomControlLayout);
        this.unlockButton = (ImageView) v.findViewById(R.id.btnImageUnloackButton);
        this.editIcon = (ImageView) v.findViewById(R.id.edit_ic);
        this.deleteIcon = (ImageView) v.findViewById(R.id.delete_ic);
        this.wallpaperIcon = (ImageView) v.findViewById(R.id.setWallpaper_ic);
        this.shareIcon = (ImageView) v.findViewById(R.id.share_ic);
        this.moveIcon = (ImageView) v.findViewById(R.id.move_ic);
        this.copyIcon = (ImageView) v.findViewById(R.id.copy_ic);
        this.editIcon.setOnClickListener(this);
        this.deleteIcon.setOnClickListener(this);
        this.wallpaperIcon.setOnClickListener(this);
        this.shareIcon.setOnClickListener(this);
        this.moveIcon.setOnClickListener(this);
        this.copyIcon.setOnClickListener(this);
    }


    // Builds the paste dialog for one album: it loads the album's existing images newest first
    // into albumImageGrid, remembers the paste target in fields, and wires back and paste buttons
    // before showing. It must run after showAlbumDialog, because the back button dismisses
    // albumDialog.
    private void showPasteDialog(File path, boolean moveflag, String cleckedBucketid, String displayName) {
        Dialog pasteDialog = new Dialog(getActivity());
        // Feature 1 is Window.FEATURE_NO_TITLE, and it must be requested before setContentView.
        pasteDialog.requestWindowFeature(1);
        pasteDialog.setCancelable(false);
        pasteDialog.setContentView(R.layout.dialog_album_image);
        ImageView backbutton = pasteDialog.findViewById(R.id.btnBack);
        TextView tltle = pasteDialog.findViewById(R.id.toolbarTitle);
        tltle.setText(displayName);
        tltle.setVisibility(View.VISIBLE);
        this.albumImageGrid = (GridView) pasteDialog.findViewById(R.id.albumGridView);
        ArrayList<ImageItem> albumImageList;

        // Images of the bucket sorted by date_added ascending; the loop below walks from the last
        // row back, so the newest image comes first in the grid.
        Cursor imagecursor = getActivity().getContentResolver().query(Media.EXTERNAL_CONTENT_URI,
                projection, "bucket_id =?", new String[]{cleckedBucketid}, "date_added");
        albumImageList = new ArrayList(imagecursor.getCount());
        // The grid's tap handler reads albumImages, so it must be the list this dialog shows.
        albumImages = albumImageList;

        // moveToLast returns false for an empty cursor, which takes the else branch and shows the
        // dialog with an empty grid.
        if (imagecursor.moveToLast()) {
            do {
                // If the calling thread has been interrupted, the method returns before the dialog
                // is built or shown.
                if (Thread.interrupted()) {
                    return;
                }
                long id = imagecursor.getLong(imagecursor.getColumnIndex(this.projection[0]));
                String name = imagecursor.getString(imagecursor.getColumnIndex(this.projection[1]));
                String path2 = imagecursor.getString(imagecursor.getColumnIndex(this.projection[2]));
                String bucket = imagecursor.getString(imagecursor.getColumnIndex(this.projection[3]));
                Date date = new Date(new File(path2).lastModified());
                try {
                    // Rows whose file no longer exists on disk are skipped, so the grid only lists
                    // files that can be opened.
                    if (new File(path2).exists()) {
                        ImageItem mediaItem = new ImageItem();
                        mediaItem.path = path2;
                        albumImageList.add(mediaItem);
                    }
                } catch (Exception e) {
                    try {
                        Log.e("Exception : ", e.toString());
                        if (!imagecursor.moveToPrevious()) {
                            imagecursor.close();
                            this.albumImageAdapter = new ImageGridAdapter(getActivity(), albumImageList);
                            albumImageGrid.setAdapter(this.albumImageAdapter);
                            updateAlbumImageGridColumns(getResources().getConfiguration().orientation);
                            this.albumImageAdapter.notifyDataSetChanged();
                            this.albumImageGrid.setOnItemClickListener(new OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> adapterView, View view,
                                                        int position, long id) {
                                    HidePhotoFragment.clickedImages = new ArrayList<>();
                                    HidePhotoFragment.clickedImages.addAll(albumImages);

                                    Intent intent = new Intent(HidePhotoFragment.this.getActivity(), ImageEditor.class);
                                    intent.putExtra("imagePath", clickedImages.get(position).path);
                                    intent.putExtra("totalimage", clickedImages.size());
                                    intent.putExtra("currenrtPosition", position);
                                    intent.putExtra("arrayType", "open");
                                    intent.putExtra("activityname", "InnerImageSelectActivity");
                                    startActivity(intent);
                                }
                            });
                            this.pasteDialog = pasteDialog;


                            backbutton.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    deselectAll();
                                    albumDialog.dismiss();
                                    HidePhotoFragment.this.pasteDialog.dismiss();
                                }
                            });
                            pasteButton = (Button) pasteDialog.findViewById(R.id.btnPaste);
                            destinationFile = path;
                            moveMode = moveflag;
                            bucketId = cleckedBucketid;
                            pasteButton.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    moveSelectedTo(destinationFile, moveMode, bucketId);
                                    pasteButton.setVisibility(View.GONE);
                                }
                            });
                            applyTypeface((ViewGroup) pasteDialog.findViewById(android.R.id.content));
                            pasteDialog.show();
                        }
                    } catch (Exception e2) {
                        Log.e("Exception : ", e2.toString());
                        if (imagecursor.moveToPrevious()) {
                            imagecursor.close();
                            this.albumImageAdapter = new ImageGridAdapter(getActivity(), albumImageList);
                            albumImageGrid.setAdapter(this.albumImageAdapter);
                            updateAlbumImageGridColumns(getResources().getConfiguration().orientation);
                            this.albumImageAdapter.notifyDataSetChanged();
                            this.albumImageGrid.setOnItemClickListener(new OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> adapterView, View view,
                                                        int position, long id) {
                                    HidePhotoFragment.clickedImages = new ArrayList<>();
                                    HidePhotoFragment.clickedImages.addAll(albumImages);

                                    Intent intent = new Intent(HidePhotoFragment.this.getActivity(), ImageEditor.class);
                                    intent.putExtra("imagePath", clickedImages.get(position).path);
                                    intent.putExtra("totalimage", clickedImages.size());
                                    intent.putExtra("currenrtPosition", position);
                                    intent.putExtra("arrayType", "open");
                                    intent.putExtra("activityname", "InnerImageSelectActivity");
                                    startActivity(intent);
                                }
                            });
                            this.pasteDialog = pasteDialog;


                            backbutton.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    deselectAll();
                                    albumDialog.dismiss();
                                    HidePhotoFragment.this.pasteDialog.dismiss();
                                }
                            });
                            pasteButton = (Button) pasteDialog.findViewById(R.id.btnPaste);
                            destinationFile = path;
                            moveMode = moveflag;
                            bucketId = cleckedBucketid;
                            pasteButton.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    moveSelectedTo(destinationFile, moveMode, bucketId);
                                    pasteButton.setVisibility(View.GONE);
                                }
                            });
                            applyTypeface((ViewGroup) pasteDialog.findViewById(android.R.id.content));
                            pasteDialog.show();
                        }
                    }
                }
            } while (imagecursor.moveToPrevious());
            // Normal end of the backward walk: the cursor is closed and the adapter is built over
            // the same list object that albumImages points to.
            imagecursor.close();
            this.albumImageAdapter = new ImageGridAdapter(getActivity(), albumImageList);
            albumImageGrid.setAdapter(this.albumImageAdapter);
            updateAlbumImageGridColumns(getResources().getConfiguration().orientation);
            this.albumImageAdapter.notifyDataSetChanged();
            // A tap opens the tapped album image in ImageEditor with arrayType "open", using a
            // copy of albumImages so the position matches the grid's order.
            this.albumImageGrid.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view,
                                        int position, long id) {
                    HidePhotoFragment.clickedImages = new ArrayList<>();
                    HidePhotoFragment.clickedImages.addAll(albumImages);

                    Intent intent = new Intent(HidePhotoFragment.this.getActivity(), ImageEditor.class);
                    intent.putExtra("imagePath", clickedImages.get(position).path);
                    intent.putExtra("totalimage", clickedImages.size());
                    intent.putExtra("currenrtPosition", position);
                    intent.putExtra("arrayType", "open");
                    intent.putExtra("activityname", "InnerImageSelectActivity");
                    startActivity(intent);
                }
            });
            // Stored in the field so the back button, created in an inner class, can dismiss it
            // later.
            this.pasteDialog = pasteDialog;


            backbutton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Going back clears the hidden-photo selection and closes both the album
                    // chooser and this dialog, ending the copy or move flow without any file
                    // changes.
                    deselectAll();
                    albumDialog.dismiss();
                    HidePhotoFragment.this.pasteDialog.dismiss();
                }
            });
            pasteButton = (Button) pasteDialog.findViewById(R.id.btnPaste);
            // The target folder, mode and bucket are kept in fields because the paste listener
            // reads them when pressed, not when built.
            destinationFile = path;
            moveMode = moveflag;
            bucketId = cleckedBucketid;
            pasteButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    moveSelectedTo(destinationFile, moveMode, bucketId);
                    // The paste button hides itself after one press, so one dialog issues at most
                    // one copy or move batch.
                    pasteButton.setVisibility(View.GONE);
                }
            });
            applyTypeface((ViewGroup) pasteDialog.findViewById(android.R.id.content));
            pasteDialog.show();
            return;
        } else {
            imagecursor.close();
            this.albumImageAdapter = new ImageGridAdapter(getActivity(), albumImageList);
            albumImageGrid.setAdapter(this.albumImageAdapter);
            updateAlbumImageGridColumns(getResources().getConfiguration().orientation);
            this.albumImageAdapter.notifyDataSetChanged();
            this.albumImageGrid.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view,
                                        int position, long id) {
                    HidePhotoFragment.clickedImages = new ArrayList<>();
                    HidePhotoFragment.clickedImages.addAll(albumImages);

                    Intent intent = new Intent(HidePhotoFragment.this.getActivity(), ImageEditor.class);
                    intent.putExtra("imagePath", clickedImages.get(position).path);
                    intent.putExtra("totalimage", clickedImages.size());
                    intent.putExtra("currenrtPosition", position);
                    intent.putExtra("arrayType", "open");
                    intent.putExtra("activityname", "InnerImageSelectActivity");
                    startActivity(intent);
                }
            });
            this.pasteDialog = pasteDialog;


            backbutton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    deselectAll();
                    albumDialog.dismiss();
                    HidePhotoFragment.this.pasteDialog.dismiss();
                }
            });
            pasteButton = (Button) pasteDialog.findViewById(R.id.btnPaste);
            destinationFile = path;
            moveMode = moveflag;
            bucketId = cleckedBucketid;
            pasteButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    moveSelectedTo(destinationFile, moveMode, bucketId);
                    pasteButton.setVisibility(View.GONE);
                }
            });
            applyTypeface((ViewGroup) pasteDialog.findViewById(android.R.id.content));
            pasteDialog.show();
        }


    }

    // Portrait (orientation 1) uses 3 columns of width/3 pixels, otherwise 5 columns of width/5,
    // e.g. 2340 px landscape gives 468 px album cells.
    private void updateAlbumGridColumns(int orientation) {
        WindowManager wm = (WindowManager) getActivity().getSystemService("window");
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        if (this.albumAdapter != null) {
            this.albumAdapter.setImageSize(orientation == 1 ? outMetrics.widthPixels / 3 : outMetrics.widthPixels / 5);
        }
        this.albumGrid.setNumColumns((int) (orientation == 1 ? 3 : 5));
    }

    // The same 3-or-5 column rule as the album grid, applied to the paste dialog's grid;
    // albumImageGrid must have been assigned by showPasteDialog first.
    private void updateAlbumImageGridColumns(int orientation) {
        WindowManager wm = (WindowManager) getActivity().getSystemService("window");
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        if (this.albumImageAdapter != null) {
            this.albumImageAdapter.setImageSize(orientation == 1 ? outMetrics.widthPixels / 3 : outMetrics.widthPixels / 5);
        }
        this.albumImageGrid.setNumColumns((int) (orientation == 1 ? 3 : 5));
    }

    // Confirmation before deleting selected photos; only the confirm button calls deleteSelected,
    // and cancel or back just closes the dialog.
    private void showDeleteDialog() {
        final Dialog deleteDialog = new Dialog(getActivity());
        deleteDialog.requestWindowFeature(1);
        deleteDialog.setContentView(R.layout.delete_image_dialog);
        deleteDialog.setTitle("Delete Image");
        deleteDialog.setCancelable(true);
        ((TextView) deleteDialog.findViewById(R.id.txtTitle)).setTypeface(this.titleTypeface);
        ((TextView) deleteDialog.findViewById(R.id.exithint1)).setTypeface(this.titleTypeface);
        Button deleteBtn = (Button) deleteDialog.findViewById(R.id.btndeleteimage);
        deleteBtn.setTypeface(this.titleTypeface);
        deleteBtn.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                HidePhotoFragment.this.deleteSelected();
                deleteDialog.dismiss();
            }
        });
        Button btncanceldelete = (Button) deleteDialog.findViewById(R.id.btncanceldelete);
        btncanceldelete.setTypeface(this.titleTypeface);
        btncanceldelete.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                deleteDialog.dismiss();
            }
        });
        deleteDialog.show();
    }

    // Confirmation before recovering the selected photos; confirming shows a non-cancelable
    // spinner and starts RecoverTask, which dismisses it when done.
    private void showRecoverDialog() {
        final Dialog recoverDialog = new Dialog(getActivity());
        recoverDialog.requestWindowFeature(1);
        recoverDialog.setContentView(R.layout.unlock_image_dialog);
        recoverDialog.setTitle("Delete Image");
        recoverDialog.setCancelable(true);
        ((TextView) recoverDialog.findViewById(R.id.txtTitle)).setTypeface(this.titleTypeface);
        ((TextView) recoverDialog.findViewById(R.id.exithint1)).setTypeface(this.titleTypeface);
        Button recoverBtn = (Button) recoverDialog.findViewById(R.id.btndeleteimage);
        recoverBtn.setTypeface(this.titleTypeface);
        recoverBtn.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {

                HidePhotoFragment.this.progressDialog = new ProgressDialog(HidePhotoFragment.this.getActivity());
                HidePhotoFragment.this.progressDialog.setMessage("Loading...");
                HidePhotoFragment.this.progressDialog.setProgressStyle(0);
                HidePhotoFragment.this.progressDialog.setIndeterminate(false);
                HidePhotoFragment.this.progressDialog.setCancelable(false);
                HidePhotoFragment.this.progressDialog.show();

                // Selection flags and count are cleared before the task starts. The item flags
                // stay set until the grid is rebuilt with reloaded images.
                allSelected = false;
                selectMode = false;
                selectedCount = 0;
                // getSelectedImages reads the item flags, which are still set at this point, so
                // the task receives the current selection.
                new RecoverTask(HidePhotoFragment.this.getSelectedImages()).execute(new Void[0]);
                recoverDialog.dismiss();


            }
        });
        Button btncanceldelete = (Button) recoverDialog.findViewById(R.id.btncanceldelete);
        btncanceldelete.setTypeface(this.titleTypeface);
        btncanceldelete.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                recoverDialog.dismiss();
            }
        });
        recoverDialog.show();
    }

    private void showBottomControls() {
        // The unlock button and the bottom bar appear while a selection exists.
        this.unlockButton.setVisibility(View.VISIBLE);
        this.bottomControls.setVisibility(View.VISIBLE);
        // The three top-bar buttons are static views on MainActivity, shared with whichever screen
        // set them up.
        MainActivity.addAlbumButton.setVisibility(View.VISIBLE);
        MainActivity.selectAllButton.setVisibility(View.VISIBLE);
        MainActivity.sortAlbumButton.setVisibility(View.VISIBLE);
    }

    private void hideBottomControls() {
        // The top-bar buttons stay visible with or without a selection.
        this.bottomControls.setVisibility(View.GONE);
        this.unlockButton.setVisibility(View.GONE);
        MainActivity.selectAllButton.setVisibility(View.VISIBLE);
        MainActivity.addAlbumButton.setVisibility(View.VISIBLE);
        MainActivity.sortAlbumButton.setVisibility(View.VISIBLE);
    }

    // Clears every selected flag on hiddenPhotos, resets the counters, hides the bottom bar and
    // redraws the grid; callers that still need the selection must read it first.
    private void deselectAll() {
        int len = hiddenPhotos.size();
        for (int i = 0; i < len; i++) {
            hiddenPhotos.get(i).selected = false;
        }
        this.selectedCount = 0;
        this.selectMode = false;
        Log.e("HidePhotoFragment", "deselectAll: 215 " + this.selectMode);
        this.allSelected = false;
        hideBottomControls();
        photoAdapter.notifyDataSetChanged();
    }

    // Marks every hidden photo selected and sets selectedCount to the list size, e.g. 7 photos
    // give 7, so a later single toggle-off drops it to 6 and keeps select mode on.
    private void selectAll() {
        int len = hiddenPhotos.size();
        for (int i = 0; i < len; i++) {
            hiddenPhotos.get(i).selected = true;
        }
        this.selectedCount = hiddenPhotos.size();
        this.selectMode = true;
        Log.e("HidePhotoFragment", "selectAll: 227 " + this.selectMode);
        this.allSelected = true;
        showBottomControls();
        photoAdapter.notifyDataSetChanged();
    }

    // Builds a new list each call, in grid order, of items whose selected flag is set; an empty
    // hiddenPhotos gives an empty list.
    private ArrayList<ImageItem> getSelectedImages() {
        ArrayList<ImageItem> selectedList = new ArrayList<>();
        int len = hiddenPhotos.size();
        for (int i = 0; i < len; i++) {
            if (hiddenPhotos.get(i).selected) {
                selectedList.add(hiddenPhotos.get(i));
            }
        }
        return selectedList;
    }

    // Runs on the UI thread because RecoverTask calls it from its background thread.
    private void reloadPhotos() {
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                // The commit is queued, so the lines after it first refresh the current grid from
                // getImages; the detach and attach then recreate the view, and onCreateView
                // rebuilds the grid and listeners.
                HidePhotoFragment.this.getFragmentManager().beginTransaction().detach(HidePhotoFragment.this).attach(HidePhotoFragment.this).commit();
                HidePhotoFragment.hiddenPhotos = new ArrayList();
                HidePhotoFragment.hiddenPhotos = HidePhotoFragment.this.getImages();
                HidePhotoFragment.photoAdapter = new HiddenPhotoAdapter(HidePhotoFragment.this.getActivity(), HidePhotoFragment.this.getContext(), HidePhotoFragment.hiddenPhotos);
                HidePhotoFragment.this.privatePhotoGrid.setAdapter(HidePhotoFragment.photoAdapter);
                HidePhotoFragment.this.updatePrivateGridColumns(HidePhotoFragment.this.getResources().getConfiguration().orientation);

                initPhotoSelectListener();
            }
        });
    }

    // Tagged declares nothing that must be implemented, since the anonymous class has an empty
    // body; the instance is kept in photoSelectListener.
    private void initPhotoSelectListener() {
         photoSelectListener = new Tagged() {


        };

    }

    // Must run before onCreateView passes photosListener to SimpleSortDialog, or the sort results
    // would have no receiver.
    private void initPhotosListener() {
        this.photosListener = new HidePhotoFragment.PhotosListener();
    }


    // Uses the selection at the moment the paste button is pressed; with nothing selected, only a
    // toast is shown and no task starts.
    public void moveSelectedTo(File destinationPath, boolean moveFlag, String clickedBucketID) {
        if (getSelectedImages().size() > 0) {
            new CopyMoveTask(getSelectedImages(), destinationPath, moveFlag, clickedBucketID).execute((Void[]) null);
        } else {
            Toast.makeText(getActivity(), "Select Image.", Toast.LENGTH_SHORT).show();
        }
    }

    // Toggles one item in the given list and keeps selectedCount in step, then redraws through the
    // static photoAdapter, so imageList is expected to be the list that adapter shows.
    public void selectSingleImage(ArrayList<ImageItem> imageList, int indexToOpen) {
        this.selectMode = true;
        Log.e("HidePhotoFragment", "selectSingleImage: 176 " + this.selectMode);
        imageList.get(indexToOpen).selected = !imageList.get(indexToOpen).selected;
        // Example: with 1 selected, turning that item off gives 0, which ends select mode and
        // hides the bottom bar below; turning another on instead gives 2.
        this.selectedCount = imageList.get(indexToOpen).selected ? this.selectedCount + 1 : this.selectedCount - 1;
        photoAdapter.notifyDataSetChanged();
        Log.e("HidePhotoFragment", "selectSingleImage: " + this.selectedCount);
        // Using <= 0 rather than == 0 also leaves select mode if the count has dropped below zero.
        if (this.selectedCount <= 0) {
            this.selectMode = false;
            Log.e("HidePhotoFragment", "selectSingleImage: 188 " + this.selectMode);
            this.allSelected = false;
            hideBottomControls();
        }
    }

    // Lists every MediaStore image bucket as an album to copy or move into; moveflag is carried
    // through showPasteDialog to CopyMoveTask, true for move and false for copy.
    public void showAlbumDialog(final boolean moveflag) {
        ArrayList<AlbumItem> albumList;
        this.albumDialog = new Dialog(getActivity());
        this.albumDialog.requestWindowFeature(1);
        this.albumDialog.setCancelable(false);
        this.albumDialog.setContentView(R.layout.album_dialog);
        ImageView backbutton = this.albumDialog.findViewById(R.id.btnBack);
        TextView tltle = this.albumDialog.findViewById(R.id.toolbarTitle);
        tltle.setText("Select Image Album");
        tltle.setVisibility(View.VISIBLE);
        this.albumGrid = (GridView) this.albumDialog.findViewById(R.id.albumGridView);
        // No selection or sort order is given, so every external image row is read and albums
        // appear in the order their first image is returned.
        Cursor cursor = getActivity().getContentResolver().query(Media.EXTERNAL_CONTENT_URI, new String[]{"_id", "bucket_id", "bucket_display_name", "_data"}, null, null, null);
        albumList = new ArrayList();
        ArrayList<String> albumAddedList = new ArrayList();
        Log.e("array size", albumAddedList.size() + "===" + cursor.getCount());
        if (cursor != null) {
            while (cursor.moveToNext()) {
                AlbumItem album = new AlbumItem();
                album.bucketId = cursor.getString(cursor.getColumnIndex("bucket_id"));
                // One album per bucket_id: the first row seen for a bucket supplies its name,
                // cover image, folder path and cover id, and later rows of the same bucket are
                // skipped.
                if (!albumAddedList.contains(album.bucketId)) {
                    album.name = cursor.getString(cursor.getColumnIndex("bucket_display_name"));
                    album.coverPath = cursor.getString(cursor.getColumnIndexOrThrow("_data"));
                    album.folderPath = getParentPath(cursor.getString(cursor.getColumnIndexOrThrow("_data")));
                    album.coverId = cursor.getString(cursor.getColumnIndex("_id"));
                    album.images = getBucketImagePaths(album.bucketId + "");
                    albumList.add(album);
                    albumAddedList.add(album.bucketId);
                }
            }
            cursor.close();
        }

        this.albumAdapter = new AlbumGridAdapter(getActivity(), albumList);
        this.albumGrid.setAdapter(this.albumAdapter);
        updateAlbumGridColumns(getResources().getConfiguration().orientation);
        this.albumGrid.setOnItemClickListener(new OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The tapped album's folder becomes the copy or move destination, and its bucket
                // id is used to reload the paste grid afterwards.
                File destinationPath = new File(albumList.get(position).folderPath);
                String bucketId = albumList.get(position).bucketId;
                String name = albumList.get(position).name;
                Log.e("HidePhotoFragment", "onItemClick: " + destinationPath);
                HidePhotoFragment.this.showPasteDialog(destinationPath, moveflag, bucketId, name);
            }
        });
        // Back only closes the album chooser; the selection stays as it was.
        backbutton.setOnClickListener(new HidePhotoFragment.CancelClickListener());
        applyTypeface((ViewGroup) this.albumDialog.findViewById(android.R.id.content));
        this.albumDialog.show();
    }

    // Removes the selected photos for good: a hidden file is deleted only when its name matches a
    // record under "oldPath", and each matched record is dropped and the list saved once.
    public void deleteSelected() {
        ArrayList<ImageItem> selectedPaths;
        selectedPaths = new ArrayList(getSelectedImages());
        ArrayList<String> oldPathList = this.preferences.getStringList("oldPath");
        for (int i = 0; i < selectedPaths.size(); i++) {
            File f = new File(selectedPaths.get(i).path);
            String privateName = f.getName();
            for (int j = 0; j < oldPathList.size(); j++) {
                File recordedFile = new File(oldPathList.get(j));
                // Matching is by file name alone, so a selected photo whose name has no record
                // keeps its file on disk while its MediaStore row is still removed below.
                if (privateName.equals(recordedFile.getName())) {
                    try {
                        oldPathList.remove(oldPathList.get(j));
                        f.delete();
                        Log.e("HidePhotoFragment", "deleteSelected: " + f);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        this.preferences.putStringList("oldPath", oldPathList);
        // Must run before deselectAll, because getSelectedImages reads the selected flags that
        // deselectAll clears; each iteration re-reads the selection.
        for (int i2 = 0; i2 < getSelectedImages().size(); i2++) {
            getActivity().getContentResolver().delete(Media.EXTERNAL_CONTENT_URI, "_data=?", new String[]{new File(getSelectedImages().get(i2).path).getPath()});
        }
        deselectAll();
        // Recreating the view makes onCreateView reload hiddenPhotos, so deleted photos leave the
        // grid.
        getFragmentManager().beginTransaction().detach(this).attach(this).commit();
    }

    // Asks for a new album name and opens AllImageActivity with a path under external storage
    // root, e.g. "Trips" gives "<external>/Trips/"; an empty name keeps the dialog open and does
    // nothing.
    public void showAddAlbumDialog() {
        final Dialog addAlbumDialog = new Dialog(getActivity());
        addAlbumDialog.requestWindowFeature(1);
        addAlbumDialog.setContentView(R.layout.custom_dialog);
        addAlbumDialog.setCancelable(true);
        TextView alertTitle = (TextView) addAlbumDialog.findViewById(R.id.txtTitle);
        alertTitle.setText("Add Photo Album");
        alertTitle.setTypeface(this.titleTypeface);
        final EditText editName = (EditText) addAlbumDialog.findViewById(R.id.edit1);
        editName.setTypeface(this.titleTypeface);
        Button addAlbumButton = (Button) addAlbumDialog.findViewById(R.id.btnDoneAlbum);
        addAlbumButton.setTypeface(this.titleTypeface);
        addAlbumButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (editName.getText().toString().length() > 0) {
                    Intent intent = new Intent(HidePhotoFragment.this.getActivity(), AllImageActivity.class);
                    intent.putExtra("albumPath", Environment.getExternalStorageDirectory() + File.separator + editName.getText().toString() + "/");
                    HidePhotoFragment.this.startActivity(intent);
                    addAlbumDialog.dismiss();
                }
            }
        });
        Button cancelAlbum = (Button) addAlbumDialog.findViewById(R.id.btnCancelAlbum);
        cancelAlbum.setTypeface(this.titleTypeface);
        cancelAlbum.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                addAlbumDialog.dismiss();
            }
        });
        addAlbumDialog.show();
    }

    // Back button of the album chooser; it closes only albumDialog.
    private class CancelClickListener implements OnClickListener {
        private CancelClickListener() {
        }

        public void onClick(View v) {
            HidePhotoFragment.this.albumDialog.dismiss();
        }
    }

    // Creates the edit output folder before EditActivity starts, so that activity can save there;
    // the image path travels in BitmapHolder.EXTRA_FILE_PATH.
    public void openEditor(String str) {
        new File(StoragePaths.EDIT_DIR).mkdirs();
        startActivity(new Intent(getContext(), EditActivity.class).putExtra(BitmapHolder.EXTRA_FILE_PATH, str));
    }

    // Reloads the paste dialog's grid for a bucket, newest first, with the same existence filter
    // and cursor walk as showPasteDialog, then recreates the fragment view. It needs
    // albumImageGrid from an earlier showPasteDialog call.
    public void loadAlbumImages(String clickedBucketID) {
        ArrayList<ImageItem> albumImageList;
        Cursor imagecursor = getActivity().getContentResolver().query(Media.EXTERNAL_CONTENT_URI,
                this.projection, "bucket_id =?", new String[]{clickedBucketID}, "date_added");
        albumImageList = new ArrayList(imagecursor.getCount());
        ImageGridAdapter adapter;
        if (imagecursor.moveToLast()) {
            do {
                if (Thread.interrupted()) {
                    return;
                }
                long id = imagecursor.getLong(imagecursor.getColumnIndex(this.projection[0]));
                String name = imagecursor.getString(imagecursor.getColumnIndex(this.projection[1]));
                String path = imagecursor.getString(imagecursor.getColumnIndex(this.projection[2]));
                String bucket = imagecursor.getString(imagecursor.getColumnIndex(this.projection[3]));
                Date date = new Date(new File(path).lastModified());
                try {
                    if (new File(path).exists()) {
                        ImageItem mediaItem = new ImageItem();
                        mediaItem.path = path;
                        albumImageList.add(mediaItem);
                    }
                } catch (Exception e) {
                    try {
                        Log.e("Exception : ", e.toString());
                        if (!imagecursor.moveToPrevious()) {
                            imagecursor.close();
                            this.albumImages = new ArrayList();
                            this.albumImages.addAll(albumImageList);
                            this.albumImageAdapter = new ImageGridAdapter(getActivity(), this.albumImages);
                            this.albumImageGrid.setAdapter(this.albumImageAdapter);
                            updateAlbumImageGridColumns(getResources().getConfiguration().orientation);
                            this.albumImageAdapter.notifyDataSetChanged();
                            getFragmentManager().beginTransaction().detach(this).attach(this).commit();
                        }
                    } catch (Exception e2) {
                        Log.e("Exception : ", e2.toString());
                        if (imagecursor.moveToPrevious()) {
                            imagecursor.close();
                            this.albumImages = new ArrayList();
                            this.albumImages.addAll(albumImageList);
                            this.albumImageAdapter = new ImageGridAdapter(getActivity(), this.albumImages);
                            this.albumImageGrid.setAdapter(this.albumImageAdapter);
                            updateAlbumImageGridColumns(getResources().getConfiguration().orientation);
                            this.albumImageAdapter.notifyDataSetChanged();
                            getFragmentManager().beginTransaction().detach(this).attach(this).commit();
                        }
                    }
                }
            } while (imagecursor.moveToPrevious());
            imagecursor.close();
            // albumImages is replaced by a fresh list and the adapter is built over it, so the
            // album grid's tap handler and the shown grid read the same images.
            this.albumImages = new ArrayList();
            this.albumImages.addAll(albumImageList);
            adapter = new ImageGridAdapter(getActivity(), this.albumImages);
        } else {
            imagecursor.close();
            this.albumImages = new ArrayList();
            this.albumImages.addAll(albumImageList);
            adapter = new ImageGridAdapter(getActivity(), this.albumImages);
        }
        this.albumImageAdapter = adapter;
        this.albumImageGrid.setAdapter(this.albumImageAdapter);
        updateAlbumImageGridColumns(getResources().getConfiguration().orientation);
        this.albumImageAdapter.notifyDataSetChanged();
        // Recreating the fragment's view also rebuilds the hidden-photo grid, so images moved out
        // of the hidden set disappear from it.
        getFragmentManager().beginTransaction().detach(this).attach(this).commit();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results from either request are ignored.
        if (resultCode == Activity.RESULT_OK && requestCode == this.editRequestCode) {
            // A missing result path returns quietly, with no scan and no toast.
            String imgPath = data.getStringExtra("RESULT_IMAGE_PATH");
            if (imgPath == null) {
                return;
            }
            File f = new File(imgPath);
            // A media-scan broadcast for the edited file so that gallery queries pick up the new
            // image.
            Intent mediaScanIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
            mediaScanIntent.setData(Uri.fromFile(f));
            getActivity().sendBroadcast(mediaScanIntent);
            Toast.makeText(getActivity(), "Image Save on: " + imgPath, Toast.LENGTH_LONG).show();
        } else if (resultCode == Activity.RESULT_OK && requestCode == this.openTreeRequestCode) {
            // Flags & 3 keeps only the read and write URI grants from the returned intent, which
            // takePersistableUriPermission accepts; the grant then outlives this session.
            getActivity().getContentResolver().takePersistableUriPermission(data.getData(), data.getFlags() & 3);
            if (getSelectedImages().size() > 0) {
                showRecoverDialog();
            } else {
                Toast.makeText(getActivity(), "Select photo", Toast.LENGTH_SHORT).show();
            }
        }
    }

    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    // Kept for the toasts shown by the top-bar listeners.
    public void onAttach(Context context) {
        super.onAttach(context);
        this.attachedContext = context;
    }

    // Each action checks the selection size first: copy, move, delete and share need at least one
    // photo, edit and wallpaper need exactly one, and anything else shows a toast.
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.copy_ic:
                if (getSelectedImages().size() >= 1) {
                    showAlbumDialog(false);
                    return;
                } else {
                    Toast.makeText(getActivity(), "Select Image.", Toast.LENGTH_SHORT).show();
                    return;
                }
            case R.id.delete_ic:
                if (getSelectedImages().size() >= 1) {
                    showDeleteDialog();
                    return;
                } else {
                    Toast.makeText(getActivity(), "Select Image.", Toast.LENGTH_SHORT).show();
                    return;
                }
            case R.id.edit_ic:
                // Edit accepts only JPEG and PNG by this exact, case-sensitive check; a single GIF
                // or any other extension returns without a message.
                if (getSelectedImages().size() == 1) {
                    String imagePath = getSelectedImages().get(0).path;
                    // The extension runs from the last dot to the end, e.g. "/a/b/photo.JPEG"
                    // gives ".JPEG".
                    String extension = imagePath.substring(imagePath.lastIndexOf("."));
                    if (extension.endsWith(".jpg")
                            || extension.endsWith(".JPG")
                            || extension.endsWith(".jpeg")
                            || extension.endsWith(".JPEG")
                            || extension.endsWith(".png")
                            || extension.endsWith(".PNG")) {
                        openEditor(getSelectedImages().get(0).path);
                        return;
                    }
                    return;
                }
                Toast.makeText(getActivity(), "Select Single Image.", Toast.LENGTH_SHORT).show();
                return;
            case R.id.move_ic:
                if (getSelectedImages().size() >= 1) {
                    showAlbumDialog(true);
                    return;
                } else {
                    Toast.makeText(getActivity(), "Select Image.", Toast.LENGTH_SHORT).show();
                    return;
                }
            case R.id.setWallpaper_ic:
                if (getSelectedImages().size() == 1) {
                    openImage(getSelectedImages().get(0).path);
                    return;
                } else {
                    Toast.makeText(getActivity(), "Select Image.", Toast.LENGTH_SHORT).show();
                    return;
                }
            case R.id.share_ic:
                if (getSelectedImages().size() >= 1) {
                    shareImages(getSelectedImages());
                    return;
                } else {
                    Toast.makeText(getActivity(), "Select Image.", Toast.LENGTH_SHORT).show();
                    return;
                }
            default:
                return;
        }
    }

    // Only the private grid is re-laid-out on rotation; open album and paste dialogs keep their
    // column count.
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updatePrivateGridColumns(newConfig.orientation);
    }

    // Unlock-button handler: with photos selected, it goes straight to the recover dialog unless
    // external storage is removable and mounted, in which case it first asks for document-tree
    // access.
    class ExportClickListener implements OnClickListener {
        ExportClickListener() {
        }

        public void onClick(View view) {
            if (HidePhotoFragment.this.getSelectedImages().size() > 0) {
                Boolean sdAvailable = Boolean.valueOf(Environment.getExternalStorageState().equals("mounted"));
                // Removable storage needs document-tree access before recovering
                if (!Environment.isExternalStorageRemovable() || !sdAvailable.booleanValue()) {
                    HidePhotoFragment.this.showRecoverDialog();
                    return;
                }
                // Asks the user to pick a folder tree with the write grant flag (2); the answer
                // arrives in onActivityResult under openTreeRequestCode.
                Intent intent = new Intent("android.intent.action.OPEN_DOCUMENT_TREE");
                intent.addFlags(2);
                HidePhotoFragment.this.startActivityForResult(intent, HidePhotoFragment.this.openTreeRequestCode);
                return;
            }
            Toast.makeText(HidePhotoFragment.this.getActivity(), "Select photo", 2).show();
        }
    }

    // Add-album button handler, gated on "isLockStatus": 0 and 1 only show a toast, and any other
    // stored value opens the add-album dialog.
    class PasscodeClickListener implements OnClickListener {
        PasscodeClickListener() {
        }

        public void onClick(View v) {

            int passCodeStatus = HidePhotoFragment.this.preferences.getInt("isLockStatus", 0);
            if (passCodeStatus == 0) {
                Toast.makeText(HidePhotoFragment.this.attachedContext, "Please Set Security!!", Toast.LENGTH_SHORT).show();
                return;
            } else if (passCodeStatus == 1) {
                Toast.makeText(HidePhotoFragment.this.attachedContext, "Please Enter Passcode!!", Toast.LENGTH_SHORT).show();
                return;
            }

            HidePhotoFragment.this.showAddAlbumDialog();
        }
    }

    // Sort button handler with the same lock gate; with at least one hidden photo it opens
    // SimpleSortDialog, whose result reaches PhotosListener.
    class SelectAllClickListener implements OnClickListener {
        SelectAllClickListener() {
        }

        public void onClick(View v) {
            int passCodeStatus = HidePhotoFragment.this.preferences.getInt("isLockStatus", 0);
            if (passCodeStatus == 0) {
                Toast.makeText(HidePhotoFragment.this.attachedContext, "Please Set Security!!", Toast.LENGTH_SHORT).show();
                return;
            } else if (passCodeStatus == 1) {
                Toast.makeText(HidePhotoFragment.this.attachedContext, "Please Enter Passcode!!", Toast.LENGTH_SHORT).show();
                return;
            }

            if (HidePhotoFragment.hiddenPhotos.size() >= 1) {
                new SimpleSortDialog(HidePhotoFragment.this.getActivity(), HidePhotoFragment.hiddenPhotos, HidePhotoFragment.this.photosListener).showSortDialog();
            } else {
                Toast.makeText(HidePhotoFragment.this.attachedContext, "No Photos Found!!", Toast.LENGTH_SHORT).show();
            }
        }
    }

    // Select-all button handler with the same lock gate: a second press after selectAll clears
    // everything, and the button icon is swapped to match.
    class SelectToggleClickListener implements OnClickListener {
        SelectToggleClickListener() {
        }

        public void onClick(View v) {
            int passCodeStatus = HidePhotoFragment.this.preferences.getInt("isLockStatus", 0);
            if (passCodeStatus == 0) {
                Toast.makeText(HidePhotoFragment.this.attachedContext, "Please Set Security!!", Toast.LENGTH_SHORT).show();
                return;
            } else if (passCodeStatus == 1) {
                Toast.makeText(HidePhotoFragment.this.attachedContext, "Please Enter Passcode!!", Toast.LENGTH_SHORT).show();
                return;
            }
            if (HidePhotoFragment.this.allSelected) {
                HidePhotoFragment.this.deselectAll();
                MainActivity.selectAllButton.setImageDrawable(HidePhotoFragment.this.getResources().getDrawable(R.drawable.ic_unselected));
            } else if (HidePhotoFragment.hiddenPhotos.size() >= 1) {
                HidePhotoFragment.this.selectAll();
                MainActivity.selectAllButton.setImageDrawable(HidePhotoFragment.this.getResources().getDrawable(R.drawable.ic_selected));
            } else {
                Toast.makeText(HidePhotoFragment.this.attachedContext, "No Photos Found!!", Toast.LENGTH_SHORT).show();
            }
        }
    }

    // Builds the screen in a fixed order: preferences, font, views, the hidden image list, the
    // sort listener and saved sort, then the grid adapter and every button listener.
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.hide_photo_fragment, container, false);
        // Created before anything else because the listeners and tasks read "oldPath" and
        // "isLockStatus" through it.
        this.preferences = new PreferenceStore(getActivity());
        this.titleTypeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/TITILLIUMWEB-SEMIBOLD.TTF");
        bindViews(rootView);
        hiddenPhotos = new ArrayList();
        hiddenPhotos = getImages();
        // With no hidden photos the empty hint replaces the grid and the unlock button is hidden.
        if (hiddenPhotos.size() >= 1) {
            this.emptyHintLayout.setVisibility(View.GONE);
            this.privatePhotoGrid.setVisibility(View.VISIBLE);
        } else {
            this.privatePhotoGrid.setVisibility(View.GONE);
            this.unlockButton.setVisibility(View.GONE);
            this.emptyHintLayout.setVisibility(View.VISIBLE);
        }
        initPhotosListener();
        // Re-applies the saved name and type sort keys to the freshly loaded list, with results
        // going to photosListener.
        new SimpleSortDialog(getActivity(), hiddenPhotos, this.photosListener).applySort(ResourceUtils.getString(getActivity(), SimpleSortDialog.nameSortKey), ResourceUtils.getString(getActivity(), SimpleSortDialog.typeSortKey));

        // The adapter wraps the same hiddenPhotos list that selection reads, so the flags set
        // through its callbacks are the ones getSelectedImages sees.
        photoAdapter = new HiddenPhotoAdapter(getActivity(), getContext(), hiddenPhotos);
        this.privatePhotoGrid.setAdapter(photoAdapter);
        updatePrivateGridColumns(getResources().getConfiguration().orientation);
        photoAdapter.setListener(new ItemClickCallback());
        this.unlockButton.setOnClickListener(new ExportClickListener());
        // MainActivity's top-bar buttons are static and shared, so each time this view is created
        // it installs its own handlers on them.
        MainActivity.selectAllButton.setOnClickListener(new SelectToggleClickListener());
        MainActivity.sortAlbumButton.setOnClickListener(new SelectAllClickListener());
        MainActivity.addAlbumButton.setOnClickListener(new PasscodeClickListener());
        initPhotoSelectListener();
        applyTypeface((ViewGroup) rootView.findViewById(R.id.rootview));
        return rootView;
    }
}
