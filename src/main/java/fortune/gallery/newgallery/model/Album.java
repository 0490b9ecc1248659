package fortune.gallery.newgallery.model;

import java.util.ArrayList;

/**
 * One media-store bucket of the album grids: its name, the cover file and its id, the bucket's
 * folder, the paths of its files and whether it is selected.
 */
public class Album {
    public String bucketId;
    public String name;
    public String coverPath;
    public String imageId;
    public String folderPath;
    public ArrayList<String> images;
    public boolean selected;

    public String getName() {
        return name;
    }

    public String getCoverPath() {
        return coverPath;
    }

    /** The album's folder, which the album sort orders by name and by date. */
    public String getPath() {
        return folderPath;
    }
}
