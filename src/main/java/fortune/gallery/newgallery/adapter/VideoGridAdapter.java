/*
 * Fills a grid with square thumbnails for video entries stored as ImageItem objects, loading each
 * path through Glide. The constructor takes an InnerVideoSelectActivity and gets the inflater from
 * it. Cells use imageSize, which is 0 until setImageSize is called.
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
import fortune.gallery.newgallery.activity.InnerVideoSelectActivity;
import fortune.gallery.newgallery.model.ImageItem;

import java.util.ArrayList;

public class VideoGridAdapter extends BaseAdapter {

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
     * Pixel size used for both the width and the height of each thumbnail.
     */
    protected int imageSize;

    public VideoGridAdapter(InnerVideoSelectActivity a,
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
        // Returns the position as an Integer instead of the ImageItem.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    // Create a View to display the data at specified position in data set
    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        // A new holder and a new row are made on every call, so the view handed in for reuse is
        // dropped.
        VideoGridHolder holder = new VideoGridHolder(this);

        view = inflater.inflate(R.layout.album_video_grid_row, null);
        holder.imageView = view
                .findViewById(R.id.image_view_image_select);
        com.bumptech.glide.request.RequestOptions mRequestOption = new com.bumptech.glide.request.RequestOptions();
        mRequestOption.placeholder(R.color.white);
        mRequestOption.centerInside();
        // The path string is passed to Glide as is, with a white placeholder and centerInside
        // scaling.
        Glide.with(activity).applyDefaultRequestOptions(mRequestOption).load(items.get(position).path).into(holder.imageView);
        holder.imageView.getLayoutParams().width = imageSize;
        holder.imageView.getLayoutParams().height = imageSize;

        return view;
    }

    /**
     * Holds the row's ImageView and a reference to the adapter that built it.
     */
    public class VideoGridHolder {

        final VideoGridAdapter adapter;

        public VideoGridHolder(VideoGridAdapter adapter) {
            this.adapter = adapter;
        }

        ImageView imageView;
    }

}
