/*
 * Lets the user choose a sort field (name or last-modified date) and a direction for a list of
 * ImageItem, sorts that list in place and passes it to the ImageListCallback. The constructor
 * seeds the stored choice, showSortDialog opens a themed dialog with the stored pair preselected,
 * and its confirm button hands the two checked labels to applySort. applySort maps the pair to one
 * of four comparators and stores it afterwards. Both date comparators write two error-level log
 * lines on every comparison.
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
import fortune.gallery.newgallery.callbacks.ImageListCallback;
import fortune.gallery.newgallery.model.ImageItem;
import fortune.gallery.newgallery.utils.ResourceUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

public class LoggingSortDialog {

    Activity activity;
    /**
     * Holds the caller's own list, so a sort here reorders that list too.
     */
    ArrayList<ImageItem> items = new ArrayList<>();
    private Typeface typeface;
    ImageListCallback callback;
    /**
     * The same two key strings as the other dialogs in this package, so the stored field and
     * direction are shared between them.
     */
    public static String nameSortKey = "Nameofsorting";
    public static String typeSortKey = "Typeofsorting";

    /**
     * Defaults are seeded here because showSortDialog calls equalsIgnoreCase directly on the
     * stored strings.
     */
    public LoggingSortDialog(Activity activity, ArrayList<ImageItem> items, ImageListCallback callback) {
        this.activity = activity;
        this.items = items;
        this.callback = callback;
        initSortPreferences();
    }

    public void showSortDialog() {
        // Built with the AlertDialogCustom style instead of the default dialog theme.
        final Dialog dialog = new Dialog(activity, R.style.AlertDialogCustom);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.sortingdialog);
        dialog.setCancelable(true);

        // The font is applied to the title and confirm button only; the radio buttons keep the
        // layout's font.
        typeface = Typeface.createFromAsset(activity.getAssets(),  "fonts/TITILLIUMWEB-SEMIBOLD.TTF");

        TextView txtTitle = (TextView) dialog.findViewById(R.id.txtTitle);
        txtTitle.setTypeface(typeface);


        final RadioGroup radioGroup = (RadioGroup) dialog.findViewById(R.id.myRadioGroup);
        RadioButton rdlastmodified = (RadioButton) dialog.findViewById(R.id.lastmodified);
        RadioButton rdname = (RadioButton) dialog.findViewById(R.id.name);
        // Preselects from the stored value; a value matching neither label leaves the group
        // unchecked.
        if (ResourceUtils.getString(activity, nameSortKey).equalsIgnoreCase("Name")) {
            rdname.setChecked(true);
        } else if (ResourceUtils.getString(activity, nameSortKey).equalsIgnoreCase("Last modifyDate")) {
            rdlastmodified.setChecked(true);
        }

        final RadioGroup radioSortGroup = (RadioGroup) dialog.findViewById(R.id.mySortGroup);
        RadioButton rdAsending = (RadioButton) dialog.findViewById(R.id.ascending);
        RadioButton rdDesending = (RadioButton) dialog.findViewById(R.id.descending);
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
                // Reads each group's checked button text, which must equal "Name"/"Last
                // modifyDate" and "Asending"/"Desending" in some case for a sort to happen. A
                // group with no checked button yields no view to read, so both groups must have
                // one checked.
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
     * Chooses the comparator by the pair of labels, sorts items in place and reports through
     * onImagesReady; an unknown pair sorts nothing but is still stored. The empty catch means a
     * failure anywhere, the callback included, also leaves the stored pair unchanged.
     */
    public void applySort(String pNameOfSort, String pTypeOfSort) {

        try {

            if (pNameOfSort.equalsIgnoreCase("Name") && pTypeOfSort.equalsIgnoreCase("Asending")) {

                if (items.size() > 0 && items != null) {
                    Collections.sort(items, new NameAscComparator());
                    callback.onImagesReady(items);
                }


            } else if (pNameOfSort.equalsIgnoreCase("Name") && pTypeOfSort.equalsIgnoreCase("Desending")) {

                if (items.size() > 0 && items != null) {
                    Collections.sort(items, new NameDescComparator());
                    callback.onImagesReady(items);
                }

            } else if (pNameOfSort.equalsIgnoreCase("Last modifyDate") && pTypeOfSort.equalsIgnoreCase("Asending")) {

                // "Asending" by date puts the oldest files first
                Collections.sort(items, new LoggedDateAscComparator());
                callback.onImagesReady(items);

            } else if (pNameOfSort.equalsIgnoreCase("Last modifyDate") && pTypeOfSort.equalsIgnoreCase("Desending")) {

                if (items.size() > 0 && items != null) {

                    if (items.size() > 0 && items != null) {
                        Collections.sort(items, new LoggedDateDescComparator());
                        callback.onImagesReady(items);
                    }
                }
            }

            // Remembers the applied pair for the next opening of any dialog reading these keys.
            ResourceUtils.setString(activity, nameSortKey, pNameOfSort);
            ResourceUtils.setString(activity, typeSortKey, pTypeOfSort);

        } catch (Exception e) {
        }
    }

    /**
     * Fills in "Name" and "Asending" only for a key whose stored value is null.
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
     * Raw Comparator whose compare casts to ImageItem; the list must hold only ImageItem.
     */
    class NameAscComparator implements Comparator {

        public int compareImages(ImageItem image1, ImageItem image2) {
            return compareByName(image1, image2);
        }

        /**
         * Only the file name counts, in any case: "/x/b.JPG" and "/y/B.jpg" compare equal, so
         * their order from before the sort is kept, since Collections.sort is stable.
         */
        public int compareByName(ImageItem image1, ImageItem image2) {
            // Name order reads path, as the date comparators do.
            return new File(image1.path).getName().compareToIgnoreCase(new File(image2.path).getName());
        }

        @Override
        public int compare(Object lhs, Object rhs) {
            // Casting here lets compareImages take typed arguments.
            return compareImages((ImageItem) lhs, (ImageItem) rhs);
        }
    }

    class NameDescComparator implements Comparator {

        public int compareImages(ImageItem image1, ImageItem image2) {
            return compareByName(image1, image2);
        }

        public int compareByName(ImageItem image1, ImageItem image2) {
            // Same name comparison with the arguments swapped, giving Z-to-A order.
            return new File(image2.path).getName().compareToIgnoreCase(new File(image1.path).getName());
        }

        @Override
        public int compare(Object lhs, Object rhs) {
            return compareImages((ImageItem) lhs, (ImageItem) rhs);
        }
    }

    /**
     * Date order by the file's last-modified time, with a log line per file on every comparison.
     */
    class LoggedDateAscComparator implements Comparator {

        public int compareImages(ImageItem image1, ImageItem image2) {
            return compareByDate(image1, image2);
        }

        public int compareByDate(ImageItem image1, ImageItem image2) {
            // Both times are read once for the log and again for the result, so each comparison
            // queries the file system four times.
            Log.e("SortingDialogue","compare 1 L Asending: "+new Date(new File(image2.path).lastModified()));
            Log.e("SortingDialogue","compare 2 L Asending: "+new Date(new File(image1.path).lastModified()));
            // Older times compare lower; a file whose time cannot be read reports 0 and sorts
            // first.
            return new Date(new File(image1.path).lastModified()).compareTo(new Date(new File(image2.path).lastModified()));
        }

        @Override
        public int compare(Object lhs, Object rhs) {
            return compareImages((ImageItem) lhs, (ImageItem) rhs);
        }
    }

    class LoggedDateDescComparator implements Comparator {

        public int compareImages(ImageItem image1, ImageItem image2) {
            return compareByDate(image1, image2);
        }

        public int compareByDate(ImageItem image1, ImageItem image2) {
            Log.e("SortingDialogue","compare 1 L Desending: "+new Date(new File(image2.path).lastModified()));
            Log.e("SortingDialogue","compare 2 L Desending: "+new Date(new File(image1.path).lastModified()));
            // image2 comes first, so newer files sort ahead: times 5000 and 3000 give 1 for (3000,
            // 5000), placing 5000 first.
            return new Date(new File(image2.path).lastModified()).compareTo(new Date(new File(image1.path).lastModified()));
        }

        @Override
        public int compare(Object lhs, Object rhs) {
            return compareImages((ImageItem) lhs, (ImageItem) rhs);
        }
    }

}
