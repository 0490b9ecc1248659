/*
 * Shows a dialog for choosing how a list of VideoItem entries is sorted, sorts that list in place
 * and hands it to a VideoListCallback. The constructor seeds the two sort preferences through
 * loadDefaults, showSortDialog checks the radio buttons that match the stored labels, and the
 * Select button passes the checked buttons' text to applySort. applySort picks one of four
 * comparators by matching that text against the literal labels "Name", "Last modifyDate",
 * "Asending" and "Desending", then stores both labels so the next dialog opens with the same
 * choice.
 */
package fortune.gallery.newgallery.sorting;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Typeface;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import fortune.gallery.newgallery.R;
import fortune.gallery.newgallery.callbacks.VideoListCallback;
import fortune.gallery.newgallery.model.VideoItem;
import fortune.gallery.newgallery.utils.PreferenceUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

public class SortDialog {

    /**
     * Preference key under which the chosen order label ("Asending" or "Desending") is stored.
     */
    public static String SORT_TYPE_KEY = "Typeofsorting";
    /**
     * Preference key under which the chosen field label ("Name" or "Last modifyDate") is stored.
     */
    public static String SORT_NAME_KEY = "Nameofsorting";
    /**
     * The list that applySort reorders in place; the constructor replaces this empty list with the
     * caller's, so the caller's list takes the new order too.
     */
    ArrayList<VideoItem> items = new ArrayList<>();
    Activity activity;
    VideoListCallback listener;
    private Typeface typeface;

    public SortDialog(Activity activity, ArrayList<VideoItem> items, VideoListCallback listener) {
        this.activity = activity;
        this.items = items;
        this.listener = listener;

        // Runs before any dialog is shown, so the preference lookups in showSortDialog find a
        // stored label for both keys.
        loadDefaults();
    }

    public void showSortDialog() {
        final Dialog myDialog = new Dialog(activity);
        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        myDialog.setContentView(R.layout.sortingdialog);
        myDialog.setCancelable(true);

        typeface = Typeface.createFromAsset(activity.getAssets(), "fonts/TITILLIUMWEB-SEMIBOLD.TTF");
        TextView title = (TextView) myDialog.findViewById(R.id.txtTitle);
        title.setTypeface(typeface);

        final RadioGroup radioGroup = (RadioGroup) myDialog.findViewById(R.id.myRadioGroup);
        RadioButton last_modified = (RadioButton) myDialog.findViewById(R.id.lastmodified);
        RadioButton name = (RadioButton) myDialog.findViewById(R.id.name);
        // The radio state comes from the stored labels; a stored value that matches neither label
        // leaves both buttons as the layout defines them.
        if (PreferenceUtils.getPreference(activity, SORT_NAME_KEY).equalsIgnoreCase("Name")) {
            name.setChecked(true);
        } else if (PreferenceUtils.getPreference(activity, SORT_NAME_KEY).equalsIgnoreCase("Last modifyDate")) {
            last_modified.setChecked(true);
        }

        final RadioGroup radioSortGroup = (RadioGroup) myDialog.findViewById(R.id.mySortGroup);
        RadioButton ascending = (RadioButton) myDialog.findViewById(R.id.ascending);
        RadioButton descending = (RadioButton) myDialog.findViewById(R.id.descending);
        if (PreferenceUtils.getPreference(activity, SORT_TYPE_KEY).equalsIgnoreCase("Asending")) {
            ascending.setChecked(true);
        } else if (PreferenceUtils.getPreference(activity, SORT_TYPE_KEY).equalsIgnoreCase("Desending")) {
            descending.setChecked(true);
        }

        Button select = (Button) myDialog.findViewById(R.id.btnSelectSort);
        select.setTypeface(typeface);

        select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myDialog.dismiss();

                // The button labels double as sort keys: applySort acts only on text that equals
                // one of its literal labels, ignoring case, so renaming a button in the layout
                // changes which branch, if any, runs.
                int selectedIdtype = radioGroup.getCheckedRadioButtonId();
                RadioButton radioButton = (RadioButton) radioGroup.findViewById(selectedIdtype);
                String sortBy = radioButton.getText().toString();

                int selectedIdsort = radioSortGroup.getCheckedRadioButtonId();
                RadioButton radioButton1 = (RadioButton) radioSortGroup.findViewById(selectedIdsort);
                String sortOrder = radioButton1.getText().toString();

                applySort(sortBy, sortOrder);
            }
        });


        myDialog.show();
    }

    public void applySort(String sortBy, String sortOrder) {
        try {
            // Each branch sorts the shared list in place and then passes that same list to the
            // listener; a pair of labels that matches no branch leaves the list alone and skips
            // the listener, but the labels are still saved below.
            if (sortBy.equalsIgnoreCase("Name") && sortOrder.equalsIgnoreCase("Asending")) {
                if (items.size() > 0 && items != null) {
                    Collections.sort(items, new AscNameComparator(this));
                    listener.onVideosReady(items);
                }
            } else if (sortBy.equalsIgnoreCase("Name") && sortOrder.equalsIgnoreCase("Desending")) {
                if (items.size() > 0 && items != null) {
                    Collections.sort(items, new DescNameComparator(this));
                    listener.onVideosReady(items);
                }
            } else if (sortBy.equalsIgnoreCase("Last modifyDate") && sortOrder.equalsIgnoreCase("Asending")) {
                // Unlike the other three branches, this one has no size check, so the listener is
                // also called with an empty list.
                Collections.sort(items, new AscDateComparator(this));
                listener.onVideosReady(items);

            } else if (sortBy.equalsIgnoreCase("Last modifyDate") && sortOrder.equalsIgnoreCase("Desending")) {

                if (items.size() > 0 && items != null) {
                    if (items.size() > 0 && items != null) {
                        Collections.sort(items, new DescDateComparator(this));
                        listener.onVideosReady(items);
                    }
                }
            }

            // The labels are saved after sorting, so an exception from a comparator or the
            // listener lands in the catch below and leaves the previous labels stored.
            PreferenceUtils.setPreference(activity, SORT_NAME_KEY, sortBy);
            PreferenceUtils.setPreference(activity, SORT_TYPE_KEY, sortOrder);

        } catch (Exception e) {
        }
    }

    /**
     * Writes "Name" and "Asending" for any key whose stored value is null, so a first run opens
     * sorted by name, A to Z.
     */
    public void loadDefaults() {
        if (PreferenceUtils.getPreference(activity, SORT_NAME_KEY) == null) {
            PreferenceUtils.setPreference(activity, SORT_NAME_KEY, "Name");
        }
        if (PreferenceUtils.getPreference(activity, SORT_TYPE_KEY) == null) {
            PreferenceUtils.setPreference(activity, SORT_TYPE_KEY, "Asending");
        }
    }

    /**
     * Orders items by the last path segment of VideoItem.name, ignoring case: "dir/apple.mp4"
     * comes before "Banana.mp4" because "apple.mp4" compares below "banana.mp4".
     */
    class AscNameComparator implements Comparator {
        final SortDialog dialog;

        AscNameComparator(SortDialog dialog) {
            super();
            this.dialog = dialog;
        }

        public int compareItems(VideoItem vi1, VideoItem vi2) {
            return compareByNameAsc(vi1, vi2);
        }

        public int compareByNameAsc(VideoItem vi1, VideoItem vi2) {
            File fileA = new File(vi1.name);
            File fileB = new File(vi2.name);

            String nameA = fileA.getName();
            String nameB = fileB.getName();

            return nameA.compareToIgnoreCase(nameB);
        }

        @Override
        public int compare(Object o1, Object o2) {
            // The raw Comparator receives Objects; the cast assumes the list holds only VideoItem
            // instances.
            return compareItems((VideoItem) o1, (VideoItem) o2);
        }
    }

    /**
     * Orders items by the modification time of the file at VideoItem.path, oldest first;
     * File.lastModified returns 0 for a missing file, so such items sort to the front.
     */
    class AscDateComparator implements Comparator {
        final SortDialog dialog;

        AscDateComparator(SortDialog dialog) {
            super();
            this.dialog = dialog;
        }

        public int compareItems(VideoItem d1, VideoItem d2) {
            return compareByModifiedAsc(d1, d2);
        }

        public int compareByModifiedAsc(VideoItem d1, VideoItem d2) {

            Log.e("SortingDialogue", "compare 1 L Asending: " + new Date(new File(d2.path).lastModified()));
            Log.e("SortingDialogue", "compare 2 L Asending: " + new Date(new File(d1.path).lastModified()));

            return new Date(new File(d1.path).lastModified()).compareTo(new Date(new File(d2.path).lastModified()));
        }

        @Override
        public int compare(Object o1, Object o2) {
            return compareItems((VideoItem) o1, (VideoItem) o2);
        }
    }

    /**
     * Uses the same key as AscNameComparator, but compareByNameDesc swaps the operands, so Z comes
     * before A.
     */
    class DescNameComparator implements Comparator {

        final SortDialog dialog;

        DescNameComparator(SortDialog dialog) {
            super();
            this.dialog = dialog;
        }

        public int compareItems(VideoItem d1, VideoItem d2) {
            return compareByNameDesc(d1, d2);
        }

        public int compareByNameDesc(VideoItem d1, VideoItem d2) {

            File fileA = new File(d1.name);
            File fileB = new File(d2.name);

            String nameA = fileA.getName();
            String nameB = fileB.getName();

            return nameB.compareToIgnoreCase(nameA);

        }

        @Override
        public int compare(Object o1, Object o2) {
            return compareItems((VideoItem) o1, (VideoItem) o2);
        }
    }

    /**
     * Uses the same key as AscDateComparator with the operands swapped, so the newest file comes
     * first and missing files (time 0) go last.
     */
    class DescDateComparator implements Comparator {
        final SortDialog dialog;

        DescDateComparator(SortDialog dialog) {
            super();
            this.dialog = dialog;
        }

        public int compareItems(VideoItem d1, VideoItem d2) {
            return compareByModifiedDesc(d1, d2);
        }

        public int compareByModifiedDesc(VideoItem d1, VideoItem d2) {

            Log.e("SortingDialogue", "compare 1 L Desending: " + new Date(new File(d2.path).lastModified()));
            Log.e("SortingDialogue", "compare 2 L Desending: " + new Date(new File(d1.path).lastModified()));

            return new Date(new File(d2.path).lastModified()).compareTo(new Date(new File(d1.path).lastModified()));
        }

        @Override
        public int compare(Object o1, Object o2) {
            return compareItems((VideoItem) o1, (VideoItem) o2);
        }
    }

}
