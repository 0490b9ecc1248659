package fortune.gallery.newgallery;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import fortune.gallery.newgallery.utils.StoragePaths;
import host.LegacyMediaProvider;

/**
 * Shared by the tests and the start runner: the device's storage and media store as a phone has
 * them (storage mounted, the legacy media provider stand-in under authority "media").
 */
public final class TestSupport {

    private TestSupport() {
    }

    /** Mounts external storage and registers the media store stand-in; call first in each test. */
    public static LegacyMediaProvider registerMediaStore() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Each test has new storage, while StoragePaths keeps the folders of the first one.
        String root = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
        StoragePaths.HIDDEN_DIR = root + ".GalleryVault" + File.separator;
        StoragePaths.EDIT_DIR = root + "Gallery" + File.separator;
        return Robolectric.setupContentProvider(LegacyMediaProvider.class, MediaStore.AUTHORITY);
    }

    /**
     * Writes a file into the folder {@code album} of external storage and indexes it: an image
     * extension (.jpg, .png, ...) gets a 64x64 picture of the given colour, a video extension a
     * few placeholder bytes. Returns the file.
     */
    public static File addMedia(String album, String name, int color) throws IOException {
        File dir = new File(Environment.getExternalStorageDirectory(), album);
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            String mime = LegacyMediaProvider.mimeType(name);
            if (mime != null && mime.startsWith("image/")) {
                Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
                bitmap.eraseColor(color);
                bitmap.compress(mime.equals("image/png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
            } else {
                out.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
            }
        }
        index(file);
        return file;
    }

    /** Indexes a file already in storage as the media scanner would; null if it is no image or video. */
    public static Uri index(File file) {
        return ((LegacyMediaProvider) ShadowContentResolver.getProvider(MediaStore.Images.Media.EXTERNAL_CONTENT_URI))
                .scanFile(file);
    }

    /** The next screen the activity opened, passing over the system's permission requests. */
    public static Intent nextStarted(Activity activity) {
        Intent intent;
        do {
            intent = Shadows.shadowOf(activity).getNextStartedActivity();
        } while (intent != null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction()));
        return intent;
    }
}
