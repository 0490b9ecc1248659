/*
 * Renders album cells in a grid and recycles rows through a holder stored as the view tag. Each
 * cell shows a square cover, the album name, its image count, and a selection layout that follows
 * the album's selected flag. A tap and a long press both pass the whole list and the position to a
 * PairCallback. A tap goes to the static GalleryState.albumListener and a long press to the
 * instance listener, and setListener sets both. Glide loads the covers, and one album name is
 * treated as a direct load source instead of a file path.
 */
package fortune.gallery.newgallery.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import fortune.gallery.newgallery.R;
import fortune.gallery.newgallery.callbacks.PairCallback;
import fortune.gallery.newgallery.model.Album;
import fortune.gallery.newgallery.utils.GalleryState;

import java.io.File;
import java.util.ArrayList;

public class CameraAlbumAdapter extends BaseAlbumAdapter<Album> {

    /**
     * Receives long presses; it stays null until setListener runs, and onLongClick calls it
     * without a null check.
     */
    private PairCallback<ArrayList<Album>, Integer> listener;

    public CameraAlbumAdapter(Activity activity, Context context,
                              ArrayList<Album> imageItems) {
        super(activity, context, imageItems);
    }

    /**
     * Also writes the listener to the static GalleryState.albumListener, which the tap handler
     * reads. The listener set most recently therefore receives taps from every CameraAlbumAdapter
     * instance.
     */
    public void setListener(PairCallback listener) {
        this.listener = listener;
        GalleryState.albumListener = listener;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        // The typeface is created from assets again on every bind and stored in the inherited
        // field.
        typeface = Typeface.createFromAsset(context.getAssets(),
                "fonts/TITILLIUMWEB-SEMIBOLD.TTF");
        final CameraAlbumHolder holder;
        // A null view means there is no recycled row, so one is inflated and its child views are
        // cached in a holder set as its tag. Otherwise the holder is read back from the tag.
        if (view == null) {
            view = inflater.inflate(R.layout.image_album_grid_row, null);

            holder = new CameraAlbumHolder();
            holder.imageView = (ImageView) view.findViewById(R.id.image_view_album_image);
            holder.nameText = (TextView) view.findViewById(R.id.text_view_album_name);
            holder.countText = (TextView) view.findViewById(R.id.text_view_album_size);

            holder.selectionLayout = (LinearLayout) view.findViewById(R.id.llcb);

            view.setTag(holder);
        } else {
            holder = (CameraAlbumHolder) view.getTag();
        }

        holder.imageView.getLayoutParams().width = imageSize;
        holder.imageView.getLayoutParams().height = imageSize;

        // Visibility is set for both states because a recycled row may still show the selection
        // layout of the album it displayed before.
        holder.selectionLayout.setVisibility(items.get(position).selected ? View.VISIBLE : View.GONE);

        holder.nameText.setText(items.get(position).getName());
        holder.nameText.setTypeface(typeface);
        holder.countText.setText("(" + items.get(position).images.size() + ")");
        holder.countText.setTypeface(typeface);
        // An album named exactly "Take Photo" has its cover path passed to Glide unchanged. Every
        // other cover path is treated as a local file path and wrapped in a file Uri.
        if (items.get(position).getName().equals("Take Photo")) {

            com.bumptech.glide.request.RequestOptions mRequestOption = new com.bumptech.glide.request.RequestOptions();
            mRequestOption.placeholder(R.color.white);
            mRequestOption.centerInside();
            Glide.with(context).applyDefaultRequestOptions(mRequestOption).load(items.get(position).getCoverPath()).into(holder.imageView);


        } else {
            com.bumptech.glide.request.RequestOptions mRequestOption = new com.bumptech.glide.request.RequestOptions();
            mRequestOption.placeholder(R.color.white);
            mRequestOption.centerInside();
            Glide.with(context).applyDefaultRequestOptions(mRequestOption).load(Uri.fromFile(new File(items.get(position).getCoverPath()))).into(holder.imageView);


        }
        // A new listener is attached on every bind, so the captured position is always the album
        // this row now shows, replacing the one left by the previous binding.
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @SuppressWarnings("unchecked")
            @Override
            public void onClick(View v) {
                if (GalleryState.albumListener != null) {
                    // The unchecked call goes through the raw-typed static listener and passes the
                    // full items list and the index, not the album itself.
                    GalleryState.albumListener.onFirst(items,position);
                }
            }
        });
        holder.imageView.setOnLongClickListener(new View.OnLongClickListener() {

            @SuppressWarnings("unchecked")
            @Override
            public boolean onLongClick(View arg0) {

                listener.onSecond(items, position);
                // Consumed, so the tap handler does not also run on release.
                return true;
            }

        });
        return view;
    }

    static class CameraAlbumHolder {
        ImageView imageView;
        TextView nameText;
        TextView countText;
        LinearLayout selectionLayout;

        private CameraAlbumHolder() {}
    }
}
