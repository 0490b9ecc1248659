/*
 * Cuts a path after its last '/': "/sdcard/a.mp4" gives "a.mp4", and a path with no slash comes
 * back whole because lastIndexOf returns -1.
 */
package fortune.gallery.newgallery.utils;

public class FileNameHelper {

    public static String TAG = "Utilities";

    public static String getFileName(String pathFull) {
        int pos = pathFull.lastIndexOf("/") + 1;
        int len = pathFull.length();
        return pathFull.substring(pos, len);
    }

}
