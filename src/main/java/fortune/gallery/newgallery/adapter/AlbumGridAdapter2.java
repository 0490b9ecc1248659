/*
 * Binds album cells: a cover sized itemWidth square, the album name, its image count in
 * parentheses, and a check overlay when the album is selected. Taps and long presses report the
 * album list and position through a PairCallback, with onFirst for a tap and onSecond for a long
 * press.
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

public class AlbumGridAdapter2 extends GenericListAdapter<Album> {

  private PairCallback<ArrayList<Album>, Integer> itemListener;

  public AlbumGridAdapter2(Activity activity, Context context, ArrayList<Album> arrayList) {
    super(activity, context, arrayList);
  }

  /**
   * The listener is also stored in the static GalleryState.albumListener. Taps go through that
   * static copy while long presses use this field, so replacing the static elsewhere redirects
   * taps only.
   */
  public void setItemListener(PairCallback<ArrayList<Album>, Integer> pairCallback) {
    this.itemListener = pairCallback;
    GalleryState.albumListener = this.itemListener;
  }

  public View getView(final int i, View view, ViewGroup viewGroup) {
    AlbumHolder albumHolder;
    // The font is built from assets on every bind, including binds of recycled views.
    this.typeface = Typeface.createFromAsset(this.context.getAssets(), "fonts/TITILLIUMWEB-SEMIBOLD.TTF");
    if (view == null) {
      view = this.inflater.inflate(R.layout.image_album_grid_row, null);
      albumHolder = new AlbumHolder();
      albumHolder.imageView = (ImageView) view.findViewById(R.id.image_view_album_image);
      albumHolder.titleView = (TextView) view.findViewById(R.id.text_view_album_name);
      albumHolder.countView = (TextView) view.findViewById(R.id.text_view_album_size);
      albumHolder.checkContainer = (LinearLayout) view.findViewById(R.id.llcb);
      view.setTag(albumHolder);
    } else {
      albumHolder = (AlbumHolder) view.getTag();
    }
    albumHolder.imageView.getLayoutParams().width = this.itemWidth;
    albumHolder.imageView.getLayoutParams().height = this.itemWidth;
    albumHolder.titleView.setText(this.items.get(i).getName());
    albumHolder.titleView.setTypeface(this.typeface);
    StringBuilder sb = new StringBuilder();
    sb.append("(");
    // Count text is the album's image total, e.g. "(12)" for twelve images.
    sb.append(this.items.get(i).images.size());
    sb.append(")");
    albumHolder.countView.setText(sb.toString());
    albumHolder.countView.setTypeface(this.typeface);
    if (this.items.get(i).selected) {
      albumHolder.checkContainer.setVisibility(View.VISIBLE);
    } else {
      albumHolder.checkContainer.setVisibility(View.GONE);
    }
    // The album named Take Photo passes its cover path to Glide as given; every other cover path
    // is treated as a file and loaded as a file Uri.
    if (this.items.get(i).getName().equals("Take Photo")) {
      com.bumptech.glide.request.RequestOptions requestOptions = new com.bumptech.glide.request.RequestOptions();
      requestOptions.placeholder(R.color.white);
      requestOptions.centerInside();
      Glide.with(this.context).applyDefaultRequestOptions(requestOptions).load(this.items.get(i).getCoverPath()).into(albumHolder.imageView);
    } else {
      com.bumptech.glide.request.RequestOptions requestOptions2 = new com.bumptech.glide.request.RequestOptions();
      requestOptions2.placeholder(R.color.white);
      requestOptions2.centerInside();
      Glide.with(this.context).applyDefaultRequestOptions(requestOptions2).load(Uri.fromFile(new File(this.items.get(i).getCoverPath()))).into(albumHolder.imageView);
    }
    // Listeners are set again on each bind, so a recycled view reports its current position i.
    albumHolder.imageView.setOnClickListener(new View.OnClickListener() {
      public void onClick(View view) {
        if (GalleryState.albumListener != null) {
          GalleryState.albumListener.onFirst(items, i);
        }
      }
    });
    albumHolder.imageView.setOnLongClickListener(new View.OnLongClickListener() {
      public boolean onLongClick(View view) {
        // Unlike the tap, this has no null check, so setItemListener must be called before any
        // long press.
        itemListener.onSecond(items, i);
        // Consumed, so the tap does not also fire.
        return true;
      }
    });
    return view;
  }

  static class AlbumHolder {
    LinearLayout checkContainer;
    TextView countView;
    ImageView imageView;
    TextView titleView;

    private AlbumHolder() {
    }
  }
}
