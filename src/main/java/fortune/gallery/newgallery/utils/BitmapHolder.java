package fortune.gallery.newgallery.utils;

import android.graphics.Bitmap;

/**
 * The photo editor's saved frame, and the intent extra that carries the path of the picture to
 * edit.
 */
public class BitmapHolder {
    public static final String EXTRA_FILE_PATH = "filePath";

    public static Bitmap bitmap;
}
