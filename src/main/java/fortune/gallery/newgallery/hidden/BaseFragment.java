/*
 * Shared fragment base that scans the hidden storage folder for images or videos by file
 * extension, looks up the image paths of a MediaStore bucket, and launches attach and share
 * intents for image files. onCreateView builds a PreferenceStore and loads a font from assets, and
 * applyTypeface then pushes that font to every TextView under a view group, so subclasses must let
 * onCreateView run first. getImages and getVideos follow one scan pattern and differ only in the
 * extension list and the item type they build. Helpers that call getActivity or startActivity need
 * the fragment to be attached.
 */
package fortune.gallery.newgallery.hidden;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import fortune.gallery.newgallery.model.ImageItem;
import fortune.gallery.newgallery.model.VideoItem;
import fortune.gallery.newgallery.utils.PreferenceStore;
import fortune.gallery.newgallery.utils.StoragePaths;

import java.io.File;
import java.util.ArrayList;

/**
 * preferenceStore and typeface stay null until this class's onCreateView runs, so applyTypeface only
 * has an effect after that.
 */
public class BaseFragment extends Fragment {

    PreferenceStore preferenceStore;
    private Typeface typeface;

    /**
     * Scans only the top level of StoragePaths.HIDDEN_DIR. If listFiles returns null (missing path,
     * not a directory, I/O error), the result is an empty list.
     */
    public ArrayList<ImageItem> getImages() {
        ArrayList<ImageItem> list = new ArrayList<>();
        File file = new File(StoragePaths.HIDDEN_DIR);
        File[] listFiles = file.listFiles();
        if (listFiles != null) {
            for (File file1 : listFiles) {
                if (file1 != null) {
                    if (file1.isDirectory()) {
                        // subdirectories are only logged, not scanned
                        Log.e("BaseFragment", "getAllFilesOfDir: " + file1);
                    } else {
                        Log.d("BaseFragment", "File: " + file1.getAbsolutePath() + "\n");
                        // The name is the text after the last slash, so /sdcard/x/a.JPG gives
                        // a.JPG; only all-lowercase or all-uppercase extensions match, so a.Jpg is
                        // skipped.
                        String name = file1.getPath().substring(file1.getPath().lastIndexOf("/") + 1);
                        // Matching files get id 0, the literal string "null" for both string
                        // fields after the path, and start unselected.
                        if (name.endsWith(".jpg") || name.endsWith(".JPG") || name.endsWith(".jpeg") ||  name.endsWith(".JPEG") || name.endsWith(".png") || name.endsWith(".PNG") || name.endsWith(".gif") || name.endsWith(".GIF"))
                            list.add(new ImageItem(0L, name, file1.getPath(), "null", "null", false));
                    }
                }
            }
        }
        return list;
    }


    /**
     * Walks the tree depth-first: a child that is a ViewGroup is recursed into and never styled
     * itself, a TextView (including subclasses such as Button) gets the font, and other views are
     * left alone.
     */
    public void applyTypeface(ViewGroup viewGroup) {
        View nextChild;
        int childCount = viewGroup.getChildCount();
        for (int i = 0; i < childCount; i++) {
            nextChild = viewGroup.getChildAt(i);
            if (nextChild instanceof ViewGroup) applyTypeface((ViewGroup) nextChild);
            else if (nextChild instanceof TextView)
                ((TextView) nextChild).setTypeface(typeface);
        }
    }

    /**
     * Sends an ACTION_ATTACH_DATA intent with a file URI for the path, so another app can attach
     * the image somewhere such as a contact; if no activity handles it, the exception is caught
     * and only printed.
     */
    public void openImage(String path) {
        try {
            Uri myUri = Uri.fromFile(new File(path));
            Intent intent = new Intent(android.content.Intent.ACTION_ATTACH_DATA);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(myUri, "image/*");
            intent.putExtra("jpg", "image/*");
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Builds one file URI per item path, in list order; an empty list still opens the chooser with
     * no streams.
     */
    public void shareImages(ArrayList<ImageItem> items) {
        ArrayList<Uri> uris = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            uris.add(Uri.fromFile(new File(items.get(i).path)));
        }
        try {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/*");
            // The intent was created as ACTION_SEND, but this call replaces the action, so the
            // chooser receives ACTION_SEND_MULTIPLE with every URI in EXTRA_STREAM.
            shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
            shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            startActivity(Intent.createChooser(shareIntent, "Share Image"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The path is resolved against the current working directory first, so a relative path still
     * yields an absolute parent; /a/b/c.jpg gives /a/b, and a root path gives null.
     */
    public String getParentPath(String path) {
        File dir = new File(path);
        return dir.getAbsoluteFile().getParent();
    }

    /**
     * Same top-level scan as getImages but with video extensions; matched files get id 0, empty
     * bucket and date strings, and start unselected.
     */
    public ArrayList<VideoItem> getVideos() {
        ArrayList<VideoItem> list = new ArrayList<>();

        File file = new File(StoragePaths.HIDDEN_DIR);
        File[] listFiles = file.listFiles();
        if (listFiles != null) {
            for (File file1 : listFiles) {
                if (file1 != null) {
                    if (file1.isDirectory()) {
                        // subdirectories are only logged, not scanned
                        Log.e("BaseFragment", "getAllFilesOfDir: " + file1);
                    } else {
                        Log.d("BaseFragment", "File: " + file1.getAbsolutePath() + "\n");
                        String name = file1.getPath().substring(file1.getPath().lastIndexOf("/") + 1);
                        if (name.endsWith(".mp4") || name.endsWith(".MP4") || name.endsWith(".3gp")
                                || name.endsWith(".3GP") || name.endsWith(".mkv") || name.endsWith(".MKV")) {
                            VideoItem item = new VideoItem();
                            item.setId(0L);
                            item.setName(name);
                            item.setPath(file1.getPath());
                            item.setBucket("");
                            item.setDate("");
                            item.setSelected(false);
                            list.add(item);
                        }
                    }
                }
            }
        }

        return list;
    }

    /**
     * Returns the DATA file paths of every MediaStore image whose BUCKET_ID equals id, with no
     * sort order requested; a bucket with no images gives an empty list because moveToFirst
     * returns false.
     */
    public ArrayList<String> getBucketImagePaths(String id) {
        ArrayList<String> list = new ArrayList<>();

        Cursor cursor = getActivity().getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME}, MediaStore.Images.Media.BUCKET_ID + " = ?",
                new String[]{id},
                null);

        if (cursor.moveToFirst()) {
            int column_index_data = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            // The folder name is read only for the log line below and is not returned.
            int column_index_folder_name = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
            do {
                // Get the field values
                String data = cursor.getString(column_index_data);
                String folderName = cursor.getString(column_index_folder_name);
                Log.e("data", data + "==" + folderName);
                list.add(data);
            } while (cursor.moveToNext());
        }
        // Reached on both the empty and the non-empty path, so the cursor is released either way.
        cursor.close();


        return list;
    }


    /**
     * Subclasses that override this without calling super leave preferenceStore and typeface null.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Both lines need an attached activity; createFromAsset throws a RuntimeException if the
        // font asset is missing.
        preferenceStore = new PreferenceStore(getActivity());
        typeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/TITILLIUMWEB-SEMIBOLD.TTF");
        // Fragment's default returns null, so this class supplies no view of its own and
        // subclasses inflate their layout.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

}
