/*
 * Callback that receives the list of Album folders once it is ready.
 */
package fortune.gallery.newgallery.callbacks;

import fortune.gallery.newgallery.model.Album;

import java.util.ArrayList;

public interface ItemListCallback {
    void onItemsReady(ArrayList<Album> folders);
}
