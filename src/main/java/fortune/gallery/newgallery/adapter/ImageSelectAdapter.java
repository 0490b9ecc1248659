/*
 * Binds ImageItem entries to selectable grid cells. Each cell is a square picture with a
 * background layout that is shown while the item's selected flag is set. Rows are recycled through
 * a holder stored as the view tag, and the list, inflater and imageSize come from
 * BaseSelectAdapter.
 */
package fortune.gallery.newgallery.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;

import fortune.gallery.newgallery.R;
import fortune.gallery.newgallery.model.ImageItem;

import java.util.ArrayList;

public class ImageSelectAdapter extends BaseSelectAdapter<ImageItem> {

	public ImageSelectAdapter(Activity activity, Context context,
			ArrayList<ImageItem> imageItems) {
		super(activity, context, imageItems);
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		final ImageSelectHolder holder;
		// Inflates and tags a new row only when no recycled view is supplied; otherwise it reuses
		// the holder from the tag.
		if (view == null) {
			view = inflater.inflate(R.layout.image_select_row, null);

			holder = new ImageSelectHolder();
			holder.imageView = (ImageView) view.findViewById(R.id.image_view_image_select);
			holder.background = (RelativeLayout) view.findViewById(R.id.relativelayout_bg);
			view.setTag(holder);

		} else {
			holder = (ImageSelectHolder) view.getTag();
		}
		// The picture and the background share the same square size, so the background lines up
		// behind the picture.
		holder.imageView.getLayoutParams().width = imageSize;
		holder.imageView.getLayoutParams().height = imageSize;
		holder.background.getLayoutParams().width = imageSize;
		holder.background.getLayoutParams().height = imageSize;
		// Any exception while reading the selected flag is discarded, and the background keeps
		// whatever visibility it had.
		try
		{
			holder.background.setVisibility(items.get(position).selected ? View.VISIBLE : View.GONE);
		}
		catch (Exception e)
		{
		}

		// A failure while building the request or loading the path is also discarded, so getView
		// still returns the row.
		try {
				com.bumptech.glide.request.RequestOptions mRequestOption = new com.bumptech.glide.request.RequestOptions();
				mRequestOption.placeholder(R.color.white);
				mRequestOption.centerInside();
				Glide.with(context).applyDefaultRequestOptions(mRequestOption).load(items.get(position).path).into(holder.imageView);
		}
		catch (Exception e)
		{
			
		}

		return view;

	}

	static class ImageSelectHolder {
		public ImageView imageView;
		public RelativeLayout background;

		private ImageSelectHolder() {}
	}
}
