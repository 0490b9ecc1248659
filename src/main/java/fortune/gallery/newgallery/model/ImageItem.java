package fortune.gallery.newgallery.model;

/**
 * One image or video file of a grid. movedPath and parentPath are set when the file is moved or
 * hidden: where it went and the folder it came from.
 */
public class ImageItem {
    public long id;
    public String name;
    public String path;
    public String movedPath;
    public String parentPath;
    public boolean selected;

    public ImageItem() {
    }

    public ImageItem(long id, String name, String path, String movedPath, String parentPath,
                     boolean selected) {
        this.id = id;
        this.name = name;
        this.path = path;
        this.movedPath = movedPath;
        this.parentPath = parentPath;
        this.selected = selected;
    }
}
