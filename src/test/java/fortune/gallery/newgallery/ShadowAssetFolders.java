package fortune.gallery.newgallery;

import android.content.res.AssetManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowArscAssetManager14;

import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The host's asset listing as a device gives it: Robolectric lists every file below a folder
 * ("Badges/square.png"), a device lists the folder's own entries ("Badges").
 */
@Implements(value = AssetManager.class, minSdk = 34)
public class ShadowAssetFolders extends ShadowArscAssetManager14 {

    @Implementation
    protected static String[] nativeList(long ptr, String path) throws IOException {
        String[] all = ShadowArscAssetManager14.nativeList(ptr, path);
        if (all == null) return null;
        Set<String> entries = new LinkedHashSet<>();
        for (String name : all) entries.add(name.split("/")[0]);
        return entries.toArray(new String[0]);
    }
}
