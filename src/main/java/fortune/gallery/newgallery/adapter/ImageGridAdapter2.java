/*
 * Binds image cells for a searchable grid: each cell loads its path with Glide into an imageSize
 * square and shows an overlay when the item is selected. Taps and long presses report the shown
 * list and position through a PairCallback. ImageFilter narrows the shown items by name, always
 * searching from allItems, so each new query starts from the full set.
 */
package fortune.gallery.newgallery.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;

import fortune.gallery.newgallery.R;
import fortune.gallery.newgallery.callbacks.PairCallback;
import fortune.gallery.newgallery.model.ImageItem;

import java.util.ArrayList;

public class ImageGridAdapter2 extends BaseListAdapter<ImageItem> implements Filterable {

  private PairCallback<ArrayList<ImageItem>, Integer> itemListener;
  ImageFilter imageFilter;

  public ImageGridAdapter2(Activity activity, Context context, ArrayList<ImageItem> arrayList) {
    super(activity, context, arrayList);
  }

  public void setItemListener(PairCallback<ArrayList<ImageItem>, Integer> itemListener) {
    this.itemListener = itemListener;
  }

  /**
   * One filter is created on the first request and reused after that.
   */
  public Filter getFilter() {
    if (imageFilter == null) {
      imageFilter = new ImageFilter(this);
    }
    return this.imageFilter;
  }

  public View getView(final int i, View view, final ViewGroup viewGroup) {
    ViewHolder viewHolder;
    if (view == null) {
      view = this.inflater.inflate(R.layout.image_grid_row, null);
      viewHolder = new ViewHolder();
      viewHolder.imageView = (ImageView) view.findViewById(R.id.image_view_image_select);
      viewHolder.alphaView = (RelativeLayout) view.findViewById(R.id.view_alpha);
      view.setTag(viewHolder);
    } else {
      viewHolder = (ViewHolder) view.getTag();
    }
    viewHolder.imageView.getLayoutParams().width = this.imageSize;
    viewHolder.imageView.getLayoutParams().height = this.imageSize;
    viewHolder.alphaView.getLayoutParams().width = this.imageSize;
    viewHolder.alphaView.getLayoutParams().height = this.imageSize;
    // If reading the item throws, the error is logged and the overlay keeps whatever state the
    // recycled view had.
    try {
      if (this.items.get(i).selected) {
        viewHolder.alphaView.setVisibility(View.VISIBLE);
      } else {
        viewHolder.alphaView.setVisibility(View.GONE);
      }
    } catch (Exception e) {
      Log.e("InnerAlbumGenericAdapte", "getView: " + e);
    }
    try {
      com.bumptech.glide.request.RequestOptions requestOptions = new com.bumptech.glide.request.RequestOptions();
      requestOptions.placeholder(R.color.white);
      requestOptions.centerInside();
      Glide.with(this.context).applyDefaultRequestOptions(requestOptions).load(this.items.get(i).path).into(viewHolder.imageView);
    } catch (Exception e) {
      Log.e("InnerAlbumGenericAdapte", "getView Size: " + e);
    }
    // The position is captured at bind time, and the listeners are replaced on every bind so
    // recycled views report their current index. With no listener set, the resulting exception is
    // printed and the tap does nothing.
    viewHolder.imageView.setOnClickListener(new View.OnClickListener() {
      public void onClick(View view) {
        try {
          itemListener.onFirst(items, i);
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    });
    viewHolder.imageView.setOnLongClickListener(new View.OnLongClickListener() {
      public boolean onLongClick(View view) {
        try {
          itemListener.onSecond(items, i);
          // The long press is consumed, so the tap listener does not also fire on release.
          return true;
        } catch (Exception e) {
          e.printStackTrace();
          return false;
        }
      }
    });
    return view;
  }

  static class ViewHolder {
    public RelativeLayout alphaView;
    public ImageView imageView;

    private ViewHolder() {
    }
  }

  class ImageFilter extends Filter {
    final ImageGridAdapter2 adapter;

    private ImageFilter(ImageGridAdapter2 adapter) {
      this.adapter = adapter;
    }

    /**
     * Runs on the Filter worker thread. A match is a case-insensitive substring of the name: "img"
     * matches IMG_01.jpg. Matches are new ImageItem copies, so flipping selected on a filtered
     * item does not change allItems. A null or empty query returns allItems itself.
     */
    protected FilterResults performFiltering(CharSequence charSequence) {
      FilterResults filterResults = new FilterResults();
      if (charSequence != null) {
        if (charSequence.length() > 0) {
          ArrayList arrayList = new ArrayList();
          for (int i = 0; i < adapter.allItems.size(); i++) {
            if (adapter.allItems.get(i).name.toUpperCase().contains(charSequence.toString().toUpperCase())) {
              arrayList.add(new ImageItem(adapter.allItems.get(i).id, adapter.allItems.get(i).name, adapter.allItems.get(i).path, adapter.allItems.get(i).movedPath, adapter.allItems.get(i).parentPath, adapter.allItems.get(i).selected));
            }
          }
          filterResults.count = arrayList.size();
          filterResults.values = arrayList;
        } else {
          filterResults.count = adapter.allItems.size();
          filterResults.values = adapter.allItems;
        }
      } else {
        filterResults.count = adapter.allItems.size();
        filterResults.values = adapter.allItems;
      }
      return filterResults;
    }

    protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
      // Runs on the UI thread. Replacing items makes getCount and getView use the filtered list
      // until the next result.
      adapter.items = (ArrayList<ImageItem>) filterResults.values;
      adapter.notifyDataSetChanged();
    }
  }
}
