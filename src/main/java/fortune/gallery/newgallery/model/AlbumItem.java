package fortune.gallery.newgallery.model;

import java.util.ArrayList;

/**
 * One media-store bucket offered as a copy or move target: its name, the cover file and its id,
 * the bucket's folder and the paths of its files.
 */
public class AlbumItem {
    public String bucketId;
    public String name;
    public String coverPath;
    public String coverId;
    public String folderPath;
    public ArrayList<String> images;
}
