package fortune.gallery.newgallery.utils;

import android.graphics.Bitmap;

import java.util.ArrayList;

import fortune.gallery.newgallery.callbacks.PairCallback;
import fortune.gallery.newgallery.model.Album;

/**
 * Values the screens hand to one another without intents: the photo editor's bitmaps and flags,
 * the sticker folder and the album grids' tap listener.
 */
public class GalleryState {
    /** The editor's picture, handed to and back from blur and paint, and given to crop. */
    public static Bitmap cachedBitmap;
    /** The crop result. */
    public static Bitmap croppedBitmap;
    /** The sticker picked on the sticker screen. */
    public static Bitmap stickerBitmap;
    /** Set when the "no filter" entry is tapped, so the editor restores the original picture. */
    public static boolean resetFilter;
    /** Asset folder of the stickers shown; the first sticker folder until another is picked. */
    public static String stickerFolder = "Sticker/Badges";
    public static int scaledWidth;
    public static int scaledHeight;
    public static PairCallback<ArrayList<Album>, Integer> albumListener;
}
