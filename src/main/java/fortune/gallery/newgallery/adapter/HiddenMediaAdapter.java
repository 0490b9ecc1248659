/*
 * Shows a grid of VideoItem entries loaded from their file paths. Each cell is a square thumbnail
 * with an overlay view that is visible while the item's selected flag is set. Rows are recycled
 * through a holder stored as the view tag. A tap calls the listener's onFirst and a long press
 * calls its onSecond, each with the full list and the position. The overlay changes only when
 * getView runs again, so the caller must refresh the grid after changing selection.
 */
package fortune.gallery.newgallery.adapter;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;

import fortune.gallery.newgallery.R;
import fortune.gallery.newgallery.callbacks.PairCallback;
import fortune.gallery.newgallery.model.VideoItem;

import java.io.File;
import java.util.ArrayList;

public class HiddenMediaAdapter extends BaseAdapter {

    /***********
     * Declare Used Variables
     ********/
    protected int imageSize;
    /**
     * Holds the caller's list itself, so changes to that list appear after the adapter is
     * notified.
     */
    protected ArrayList<VideoItem> items;
    protected LayoutInflater inflater = null;
    protected Context context;
    protected Activity activity;
    /**
     * Set through setListener with a raw PairCallback; it stays null until that call.
     */
    private PairCallback<ArrayList<VideoItem>, Integer> listener;

    public HiddenMediaAdapter(Activity activity, Context context,
                              ArrayList<VideoItem> imageItems) {
        this.items = imageItems;
        this.context = context;
        this.activity = activity;
        inflater = LayoutInflater.from(this.context);
    }

    public void setImageSize(int size) {
        this.imageSize = size;
    }

    public void setListener(PairCallback listener) {
        this.listener = listener;
    }


    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        final HiddenMediaHolder holder;
        // Inflates a row only when no recycled view is offered, and stores the holder as the row's
        // tag for later reuse.
        if (view == null) {
            view = inflater.inflate(R.layout.hide_photo_grid_row, null);

            holder = new HiddenMediaHolder();

            holder.imageView =  view.findViewById(R.id.hide_photo_row_image);
            holder.background =  view.findViewById(R.id.view_alpha);
            view.setTag(holder);

        } else {
            holder = (HiddenMediaHolder) view.getTag();
        }

        // The image and the overlay get the same side length so the overlay covers the thumbnail
        // exactly; if imageSize is 0, both collapse to nothing.
        holder.imageView.getLayoutParams().width = imageSize;
        holder.imageView.getLayoutParams().height = imageSize;

        holder.background.getLayoutParams().width = imageSize;
        holder.background.getLayoutParams().height = imageSize;

        holder.background.setVisibility(items.get(position).selected ? View.VISIBLE : View.GONE);

        com.bumptech.glide.request.RequestOptions mRequestOption = new com.bumptech.glide.request.RequestOptions();
        mRequestOption.placeholder(R.color.white);
        mRequestOption.centerInside();
        // The item path is loaded as a local file Uri, with a white placeholder and centerInside
        // scaling.
        Glide.with(context).applyDefaultRequestOptions(mRequestOption).load(Uri.fromFile(new File(items.get(position).path))).into(holder.imageView);


        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any exception from the callback, including one caused by a listener that was
                // never set, is printed and then dropped, so the tap does not propagate it.
                try {
                    listener.onFirst(items, position);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        holder.imageView.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                try {
                    listener.onSecond(items, position);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Consumed, so the release does not also fire the click (onFirst).
                return true;
            }
        });

        return view;

    }

    static class HiddenMediaHolder {
        public ImageView imageView;
        public RelativeLayout background;

        private HiddenMediaHolder() {}
    }
}
