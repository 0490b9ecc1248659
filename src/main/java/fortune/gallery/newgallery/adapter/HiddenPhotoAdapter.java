/*
 * Shows a grid of ImageItem entries loaded from their file paths. Each cell is a square picture
 * with an overlay view that is visible while the item's selected flag is set. Rows are recycled
 * through a holder kept in the view tag. A tap is forwarded to the listener's onFirst and a long
 * press to its onSecond, each with the whole list and the position. Both handlers log the event
 * and drop any exception the callback throws, and the overlay updates only when the grid binds its
 * rows again.
 */
package fortune.gallery.newgallery.adapter;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;

import fortune.gallery.newgallery.R;
import fortune.gallery.newgallery.callbacks.PairCallback;
import fortune.gallery.newgallery.model.ImageItem;

import java.io.File;
import java.util.ArrayList;

public class HiddenPhotoAdapter extends BaseAdapter {

    /***********
     * Declare Used Variables
     ********/
    protected int imageSize;
    /**
     * Refers to the caller's list directly rather than a copy, so edits to it show after the
     * adapter is notified.
     */
    protected ArrayList<ImageItem> items;
    protected LayoutInflater inflater = null;
    protected Context context;
    protected Activity activity;
    /**
     * Assigned only through setListener and null before that; every call to it is wrapped in a try
     * block.
     */
    private PairCallback<ArrayList<ImageItem>, Integer> listener;

    public HiddenPhotoAdapter(Activity activity, Context context,
                              ArrayList<ImageItem> imageItems) {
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
        final HiddenPhotoHolder holder;
        // Inflates a new row only when no recycled view exists, tagging it with its holder. A
        // recycled row gets its holder back from the tag.
        if (view == null) {
            view = inflater.inflate(R.layout.hide_photo_grid_row, null);

            holder = new HiddenPhotoHolder();

            holder.imageView = (ImageView) view.findViewById(R.id.hide_photo_row_image);
            holder.background = (RelativeLayout) view.findViewById(R.id.view_alpha);
            view.setTag(holder);
        } else
            holder = (HiddenPhotoHolder) view.getTag();

        // Setting the picture and the overlay to the same side keeps the overlay exactly over the
        // picture; for example, with imageSize 240 both become 240 by 240.
        holder.imageView.getLayoutParams().width = imageSize;
        holder.imageView.getLayoutParams().height = imageSize;

        holder.background.getLayoutParams().width = imageSize;
        holder.background.getLayoutParams().height = imageSize;

        // Set in both directions because a recycled row may carry the overlay state of a different
        // item.
        holder.background.setVisibility(items.get(position).selected ? View.VISIBLE : View.GONE);
        com.bumptech.glide.request.RequestOptions mRequestOption = new com.bumptech.glide.request.RequestOptions();
        mRequestOption.placeholder(R.color.white);
        mRequestOption.centerInside();
        // The path is wrapped in a file Uri before Glide loads it, with a white placeholder and
        // centerInside scaling.
        Glide.with(context).applyDefaultRequestOptions(mRequestOption).load(Uri.fromFile(new File(items.get(position).path))).into(holder.imageView);

        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Logs every tap at error level before forwarding it; an exception from the
                    // callback is printed and discarded.
                    Log.e("HidePhotoAdapter", "onClick: ");
                    listener.onFirst(items, position);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        holder.imageView.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                // Logs every long press at error level; a failing or missing listener is caught,
                // and the press is still reported as handled.
                try {
                    Log.e("HidePhotoAdapter", "onLongClick: ");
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

    static class HiddenPhotoHolder {
        public ImageView imageView;
        public RelativeLayout background;

        private HiddenPhotoHolder() {}
    }
}
