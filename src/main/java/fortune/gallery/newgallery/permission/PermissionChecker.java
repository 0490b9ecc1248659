package fortune.gallery.newgallery.permission;

import android.Manifest;
import android.content.pm.PackageManager;

import fortune.gallery.newgallery.activity.MainActivity;

/**
 * Runtime permission checks against the app context that MainActivity keeps.
 */
public class PermissionChecker {

    public static boolean hasStoragePermission() {
        return MainActivity.appContext.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }
}
