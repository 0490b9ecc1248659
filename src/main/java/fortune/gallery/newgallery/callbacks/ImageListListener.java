/*
 * Listener that receives a list of ImageItem objects after they are loaded.
 */
package fortune.gallery.newgallery.callbacks;

import fortune.gallery.newgallery.model.ImageItem;

import java.util.ArrayList;

public interface ImageListListener {
    void onImagesLoaded(ArrayList<ImageItem> media);
}
