package fortune.gallery.newgallery.utils;

import android.content.Context;

/**
 * The saved sort choice (sort key and order), kept in the app's preference store.
 */
public class ResourceUtils {

    /** Null when the choice was never saved. */
    public static String getString(Context context, String key) {
        return new PreferenceStore(context).getString(key);
    }

    public static void setString(Context context, String key, String value) {
        new PreferenceStore(context).putString(key, value);
    }
}
