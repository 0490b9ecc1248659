package fortune.gallery.newgallery.utils;

/**
 * Name and label colour of each photo-editor filter, by position in the filter list.
 *
 * The order is shared with the filter renderer (filter n = position n) and with the thumbnails in
 * assets filter_thumb/, named by two-digit position so that the asset listing sorts in this
 * order: filter_thumb/00.png ... filter_thumb/13.png.
 *
 *  0 Original (no filter)   5 Cool        10 Red
 *  1 Grayscale              6 Bright      11 Green
 *  2 Sepia                  7 Dark        12 Blue
 *  3 Invert                 8 Contrast    13 Fade
 *  4 Warm                   9 Vintage
 */
public class FilterUtils {

    private static final String[] NAMES = {
            "Original", "Grayscale", "Sepia", "Invert", "Warm", "Cool", "Bright",
            "Dark", "Contrast", "Vintage", "Red", "Green", "Blue", "Fade"
    };

    private static final int[] COLORS = {
            android.R.color.holo_blue_dark, android.R.color.background_dark,
            android.R.color.holo_orange_dark, android.R.color.holo_purple,
            android.R.color.holo_orange_light, android.R.color.holo_blue_light,
            android.R.color.holo_green_light, android.R.color.black,
            android.R.color.holo_red_light, android.R.color.holo_green_dark,
            android.R.color.holo_red_dark, android.R.color.holo_green_dark,
            android.R.color.holo_blue_bright, android.R.color.darker_gray
    };

    public static String getFilterName(int position) {
        return NAMES[position];
    }

    /** A colour resource id, for Resources.getColor. */
    public static int getFilterColor(int position) {
        return COLORS[position];
    }
}
