/*
 * Callback that receives the list of VideoItem objects once they are ready.
 */
package fortune.gallery.newgallery.callbacks;

import fortune.gallery.newgallery.model.VideoItem;

import java.util.ArrayList;

public interface VideoListCallback {
    void onVideosReady(ArrayList<VideoItem> videos);
}
