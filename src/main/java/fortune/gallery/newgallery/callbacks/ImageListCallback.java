/*
 * Callback that hands over a list of ImageItem objects once they are ready.
 */
package fortune.gallery.newgallery.callbacks;

import fortune.gallery.newgallery.model.ImageItem;

import java.util.ArrayList;

public interface ImageListCallback {
    void onImagesReady(ArrayList<ImageItem> images);
}
