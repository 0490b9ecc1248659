/*
 * Plain holder for one video's media-store id, display name, file path, bucket, date text and
 * selection flag, filled through the setters or directly, since every field is public.
 */
package fortune.gallery.newgallery.model;

/**
 * One hidden video of the private vault.
 */
public class VideoItem {
    public long id;
    public String name;
    public String path;
    public String bucket;
    public String date;
    public boolean selected;

    public void setId(long id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setBucket(String bucket) {
        this.bucket = bucket;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
