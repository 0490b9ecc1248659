/*
 * Builds grid cells for video albums. Each cell shows the album name, its item count in
 * parentheses, and a cover loaded through Glide, sized to a square from setImageSize. The only
 * constructor takes an InnerVideoSelectActivity and gets the inflater from it.
 */
package fortune.gallery.newgallery.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import fortune.gallery.newgallery.R;
import fortune.gallery.newgallery.activity.InnerVideoSelectActivity;
import fortune.gallery.newgallery.model.AlbumItem;

import java.util.ArrayList;

public class VideoAlbumGridAdapter extends BaseAdapter {

    /***********
     * Declare Used Variables
     ********/
    ArrayList<AlbumItem> items;
    Activity activity;
    /**
     * Each instance keeps the inflater of the activity it was built with.
     */
    private LayoutInflater inflater = null;
    private Typeface typeface;
    /**
     * Side length in pixels applied to both dimensions of each cover; it is 0 until setImageSize
     * is called.
     */
    protected int imageSize;

    public VideoAlbumGridAdapter(InnerVideoSelectActivity a,
                                 ArrayList<AlbumItem> imageItems) {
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
        // Returns the position boxed as an Integer, not the AlbumItem at that position.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    // Create a View to display the data at specified position in data set
    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        // Every call builds a new holder and inflates a new row, replacing the view passed in, so
        // no row is ever recycled.
        VideoAlbumGridHolder holder = new VideoAlbumGridHolder(this);

        // The font is read from assets again on each bind, and the field keeps only the most
        // recent instance.
        typeface = Typeface.createFromAsset(activity.getAssets(),
                "fonts/TITILLIUMWEB-SEMIBOLD.TTF");

        view = inflater.inflate(R.layout.image_album_grid_row, null);

        holder.nameText = view
                .findViewById(R.id.text_view_album_name);
        holder.imageView = view
                .findViewById(R.id.image_view_album_image);
        holder.countText = view
                .findViewById(R.id.text_view_album_size);

        holder.nameText.setText(items.get(position).name);
        holder.nameText.setTypeface(typeface);
        // Shows the size of the album's images list in parentheses; an album with 5 entries reads
        // (5).
        holder.countText.setText("(" + items.get(position).images.size() + ")");
        holder.countText.setTypeface(typeface);
        com.bumptech.glide.request.RequestOptions mRequestOption = new com.bumptech.glide.request.RequestOptions();
        mRequestOption.placeholder(R.color.white);
        mRequestOption.centerInside();
        // The cover path string goes to Glide unchanged, with a white placeholder and centerInside
        // scaling.
        Glide.with(activity).applyDefaultRequestOptions(mRequestOption).load(items.get(position).coverPath).into(holder.imageView);
        holder.imageView.getLayoutParams().width = imageSize;
        holder.imageView.getLayoutParams().height = imageSize;

        return view;
    }

    /**
     * Holds the row's cover, name and count views plus a reference to the creating adapter.
     */
    public class VideoAlbumGridHolder {

        final VideoAlbumGridAdapter adapter;

        public VideoAlbumGridHolder(VideoAlbumGridAdapter adapter) {
            this.adapter = adapter;
        }

        ImageView imageView;
        TextView nameText;
        TextView countText;
    }

}
