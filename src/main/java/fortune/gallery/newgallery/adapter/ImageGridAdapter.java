/*
 * Fills a grid with square thumbnails for a list of ImageItem entries, loading each path through
 * Glide. One constructor takes a support FragmentActivity and the other an
 * InnerImageSelectActivity, and both get the inflater from that activity. Cells take their side
 * length from imageSize, so setImageSize needs to run before the grid is drawn.
 */
package fortune.gallery.newgallery.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import fortune.gallery.newgallery.R;
import fortune.gallery.newgallery.activity.InnerImageSelectActivity;
import fortune.gallery.newgallery.model.ImageItem;

import java.util.ArrayList;

public class ImageGridAdapter extends BaseAdapter {

    /***********
     * Declare Used Variables
     ********/
    ArrayList<ImageItem> items;
    Activity activity;
    /**
     * Each instance keeps the inflater of the activity it was built with.
     */
    private LayoutInflater inflater = null;
    /**
     * Pixel size used for both the width and the height of each thumbnail; it starts at 0.
     */
    protected int imageSize;

    public ImageGridAdapter(android.support.v4.app.FragmentActivity a, ArrayList<ImageItem> imageItems) {
        this.items = imageItems;
        this.activity = a;

        inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public ImageGridAdapter(InnerImageSelectActivity a,
                            ArrayList<ImageItem> imageItems) {
        this.items = imageItems;
        this.activity = a;

        inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setImageSize(int size) {
        this.imageSize = size;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position as an Integer rather than the ImageItem.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    // Create a View to display the data at specified position in data set
    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        // A new holder and a new row are created on every call, so the recycled view passed in is
        // discarded and nothing is stored as a tag.
        ImageGridHolder holder = new ImageGridHolder(this);

        view = inflater.inflate(R.layout.album_image_grid_row, null);

        holder.imageView = (ImageView) view
                .findViewById(R.id.image_view_image_select);
        com.bumptech.glide.request.RequestOptions mRequestOption = new com.bumptech.glide.request.RequestOptions();
        mRequestOption.placeholder(R.color.white);
        mRequestOption.centerInside();
        // The path string goes to Glide as is, with a white placeholder while loading and
        // centerInside scaling.
        Glide.with(activity).applyDefaultRequestOptions(mRequestOption).load(items.get(position).path).into(holder.imageView);

        holder.imageView.getLayoutParams().width = imageSize;
        holder.imageView.getLayoutParams().height = imageSize;

        return view;
    }

    /**
     * Keeps the row's ImageView and a reference to the adapter that created it.
     */
    public class ImageGridHolder {

        final ImageGridAdapter adapter;

        public ImageGridHolder(ImageGridAdapter adapter) {
            this.adapter = adapter;
        }

        ImageView imageView;
    }

}
