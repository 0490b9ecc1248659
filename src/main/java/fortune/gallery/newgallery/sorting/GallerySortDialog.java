/*
 * Shows a dialog with two radio groups, sort field (name or last-modified date) and direction, and
 * sorts the Album list it was given in place by the chosen pair. Construction seeds the stored
 * choice with defaults, showSortDialog preselects buttons from that choice, and the confirm button
 * passes the two checked labels to applySort. applySort picks one of four comparators, hands the
 * sorted list to the ItemListCallback and stores the pair for the next opening. Every comparator
 * works from the file at each album's path: its last name segment or its last-modified time.
 */
package fortune.gallery.newgallery.sorting;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Typeface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import fortune.gallery.newgallery.R;
import fortune.gallery.newgallery.callbacks.ItemListCallback;
import fortune.gallery.newgallery.model.Album;
import fortune.gallery.newgallery.utils.ResourceUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

public class GallerySortDialog {
    Activity activity;
    /**
     * Same list object the caller passes in, so each sort reorders the caller's list as well.
     */
    ArrayList<Album> items = new ArrayList<>();
    private Typeface typeface;
    ItemListCallback callback;
    /**
     * Storage keys for the chosen field and direction; the other sort dialogs in this package use
     * the same two strings, so all of them share one stored choice.
     */
    public static String nameSortKey = "Nameofsorting";
    public static String typeSortKey = "Typeofsorting";

    /**
     * initSortPreferences runs before anything else so the getString calls in showSortDialog find
     * a stored value rather than null.
     */
    public GallerySortDialog(Activity activity, ArrayList<Album> items, ItemListCallback callback) {
        this.activity = activity;
        this.items = items;
        this.callback = callback;
        initSortPreferences();
    }

    public void showSortDialog() {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.sortingdialog);
        dialog.setCancelable(true);

        // The font is loaded from assets again on every opening and applied to the title, all four
        // radio buttons and the confirm button.
        typeface = Typeface.createFromAsset(activity.getAssets(), "fonts/TITILLIUMWEB-SEMIBOLD.TTF");

        TextView txtTitle = (TextView) dialog.findViewById(R.id.txtTitle);
        txtTitle.setTypeface(typeface);


        final RadioGroup radioGroup = (RadioGroup) dialog.findViewById(R.id.myRadioGroup);
        RadioButton rdlastmodified = (RadioButton) dialog.findViewById(R.id.lastmodified);
        rdlastmodified.setTypeface(typeface);
        RadioButton rdname = (RadioButton) dialog.findViewById(R.id.name);
        rdname.setTypeface(typeface);
        // The stored value is compared with the same labels applySort matches on, so a value
        // matching neither leaves this group with nothing checked.
        if (ResourceUtils.getString(activity, nameSortKey).equalsIgnoreCase("Name")) {
            rdname.setChecked(true);
        } else if (ResourceUtils.getString(activity, nameSortKey).equalsIgnoreCase("Last modifyDate")) {
            rdlastmodified.setChecked(true);
        }

        final RadioGroup radioSortGroup = (RadioGroup) dialog.findViewById(R.id.mySortGroup);
        RadioButton rdAsending = (RadioButton) dialog.findViewById(R.id.ascending);
        rdAsending.setTypeface(typeface);
        RadioButton rdDesending = (RadioButton) dialog.findViewById(R.id.descending);
        rdDesending.setTypeface(typeface);
        if (ResourceUtils.getString(activity, typeSortKey).equalsIgnoreCase("Asending")) {
            rdAsending.setChecked(true);
        } else if (ResourceUtils.getString(activity, typeSortKey).equalsIgnoreCase("Desending")) {
            rdDesending.setChecked(true);
        }

        Button btnSelectSort = (Button) dialog.findViewById(R.id.btnSelectSort);
        btnSelectSort.setTypeface(typeface);
        btnSelectSort.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Sorting is driven by the visible text of the checked buttons, so the layout
                // labels must read "Name"/"Last modifyDate" and "Asending"/"Desending" (any case)
                // for applySort to match a branch. Each group needs a checked button at this
                // point, because looking up the id of no selection yields no button to read.
                int selectedId1 = radioGroup.getCheckedRadioButtonId();
                RadioButton radioButton1 = (RadioButton) radioGroup.findViewById(selectedId1);
                String sortBy = radioButton1.getText().toString();

                int selectedId2 = radioSortGroup.getCheckedRadioButtonId();
                RadioButton radioButton2 = (RadioButton) radioSortGroup.findViewById(selectedId2);
                String sortOrder = radioButton2.getText().toString();

                applySort(sortBy, sortOrder);

            }
        });
        dialog.show();
    }

    /**
     * Matches the two labels case-insensitively against four field/direction pairs; a pair
     * matching none leaves the list as it is but is still stored. For example ("name",
     * "DESENDING") takes the second branch. Any exception, such as one from the callback, is
     * swallowed and also skips the storing below.
     */
    public void applySort(String pNameOfSort, String pTypeOfSort) {

        try {

            if (pNameOfSort.equalsIgnoreCase("Name") && pTypeOfSort.equalsIgnoreCase("Asending")) {

                if (items.size() > 0 && items != null) {
                    Collections.sort(items, new NameAscComparator());
                    callback.onItemsReady(items);
                }


            } else if (pNameOfSort.equalsIgnoreCase("Name") && pTypeOfSort.equalsIgnoreCase("Desending")) {

                if (items.size() > 0 && items != null) {
                    Collections.sort(items, new NameDescComparator());
                    callback.onItemsReady(items);
                }

            } else if (pNameOfSort.equalsIgnoreCase("Last modifyDate") && pTypeOfSort.equalsIgnoreCase("Asending")) {

                // "Asending" by date puts the oldest files first
                Collections.sort(items, new DateAscComparator());
                callback.onItemsReady(items);

            } else if (pNameOfSort.equalsIgnoreCase("Last modifyDate") && pTypeOfSort.equalsIgnoreCase("Desending")) {

                if (items.size() > 0 && items != null) {

                    if (items.size() > 0 && items != null) {
                        Collections.sort(items, new DateDescComparator());
                        callback.onItemsReady(items);
                    }
                }
            }

            // Stored only after sorting, so the next showSortDialog, here or in a sibling dialog,
            // preselects this pair.
            ResourceUtils.setString(activity, nameSortKey, pNameOfSort);
            ResourceUtils.setString(activity, typeSortKey, pTypeOfSort);

        } catch (Exception e) {
        }
    }

    /**
     * Writes "Name" and "Asending" only where nothing is stored yet, leaving an earlier choice
     * intact.
     */
    public void initSortPreferences() {
        if (ResourceUtils.getString(activity, nameSortKey) == null) {
            ResourceUtils.setString(activity, nameSortKey, "Name");
        }
        if (ResourceUtils.getString(activity, typeSortKey) == null) {
            ResourceUtils.setString(activity, typeSortKey, "Asending");
        }

    }

    /**
     * Raw Comparator: compare casts both arguments to Album, so it works only on lists of Album.
     */
    class NameAscComparator implements Comparator {

        public int compareAlbums(Album album1, Album album2) {
            return compareByName(album1, album2);
        }

        public int compareByName(Album album1, Album album2) {
            // Compares only the last path segment, ignoring case: "/b/apple.png" sorts before
            // "/a/Zoo.jpg" even though "/a" precedes "/b".
            return new File(album1.getPath()).getName().compareToIgnoreCase(new File(album2.getPath()).getName());
        }

        @Override
        public int compare(Object lhs, Object rhs) {
            return compareAlbums((Album) lhs, (Album) rhs);
        }
    }

    class NameDescComparator implements Comparator {

        public int compareAlbums(Album album1, Album album2) {
            return compareByName(album1, album2);
        }

        public int compareByName(Album album1, Album album2) {
            // The arguments are swapped relative to the ascending version, which reverses the
            // order.
            return new File(album2.getPath()).getName().compareToIgnoreCase(new File(album1.getPath()).getName());
        }

        @Override
        public int compare(Object lhs, Object rhs) {
            return compareAlbums((Album) lhs, (Album) rhs);
        }
    }

    class DateAscComparator implements Comparator {

        public int compareAlbums(Album album1, Album album2) {
            return compareByDate(album1, album2);
        }

        public int compareByDate(Album album1, Album album2) {
            // lastModified gives milliseconds since the epoch and 0 for a file that cannot be
            // read, so such albums sort as oldest; times 1000 against 2000 give -1.
            return new Date(new File(album1.getPath()).lastModified()).compareTo(new Date(new File(album2.getPath()).lastModified()));
        }

        @Override
        public int compare(Object lhs, Object rhs) {
            return compareAlbums((Album) lhs, (Album) rhs);
        }
    }

    class DateDescComparator implements Comparator {

        public int compareAlbums(Album album1, Album album2) {
            return compareByDate(album1, album2);
        }

        public int compareByDate(Album album1, Album album2) {
            // album2 is read first, so the most recently modified file comes first.
            return new Date(new File(album2.getPath()).lastModified()).compareTo(new Date(new File(album1.getPath()).lastModified()));
        }

        @Override
        public int compare(Object lhs, Object rhs) {
            return compareAlbums((Album) lhs, (Album) rhs);
        }
    }

}
