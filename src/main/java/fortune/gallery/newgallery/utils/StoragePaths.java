package fortune.gallery.newgallery.utils;

import android.os.Environment;

import java.io.File;

/**
 * Folders the app writes to in external storage. Each ends with a separator, because callers
 * append file names to it.
 */
public class StoragePaths {
    /** Where hidden photos and videos are kept and where the private vault lists them. */
    public static String HIDDEN_DIR = Environment.getExternalStorageDirectory().getAbsolutePath()
            + File.separator + ".GalleryVault" + File.separator;

    /** Where the photo editor saves, named after app_name ("Gallery"). */
    public static String EDIT_DIR = Environment.getExternalStorageDirectory().getAbsolutePath()
            + File.separator + "Gallery" + File.separator;
}
