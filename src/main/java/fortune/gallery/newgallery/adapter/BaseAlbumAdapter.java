/*
 * Shared base for adapters that show album lists. It stores the backing list, the context, the
 * activity and an inflater built from that context. It answers count, item and id lookups from the
 * list and leaves getView to subclasses, which read the protected fields, including imageSize and
 * typeface, directly.
 */
package fortune.gallery.newgallery.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;

public abstract class BaseAlbumAdapter<T> extends BaseAdapter {

    protected int imageSize;

    protected Typeface typeface;
    protected ArrayList<T> items;
    ArrayList<T> allItems;
    protected LayoutInflater inflater = null;
    protected Context context;
    protected Activity activity;

    public BaseAlbumAdapter(Activity activity, Context context,
                            ArrayList<T> imageItems) {
        this.items = imageItems;
        // Points to the same list object as items rather than a copy, so a change made through
        // either field is seen through both.
        this.allItems = imageItems;
        this.context = context;
        this.activity = activity;
        inflater = LayoutInflater.from(this.context);
    }

    /**
     * Clears the list, the context and the activity, but leaves allItems and the inflater set.
     * After this call getCount and getItem dereference a null list, so call it only once the
     * adapter is no longer attached to a view.
     */
    public void release() {
        items = null;
        context = null;
        activity = null;
    }

    public void setImageSize(int size) {
        this.imageSize = size;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

}
