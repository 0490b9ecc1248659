package fortune.gallery.newgallery.utils;

import android.content.Context;

/**
 * SortDialog's access to the saved sort choice; it reads and writes where ResourceUtils does.
 */
public class PreferenceUtils {

    public static String getPreference(Context context, String key) {
        return ResourceUtils.getString(context, key);
    }

    public static void setPreference(Context context, String key, String value) {
        ResourceUtils.setString(context, key, value);
    }
}
