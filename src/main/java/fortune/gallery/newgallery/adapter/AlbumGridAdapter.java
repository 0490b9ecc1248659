/*
 * Builds grid cells for a list of albums, each showing the album name, its image count in
 * parentheses, and a cover image loaded through Glide. Each cover is a square whose side comes
 * from setImageSize. Both constructors take the activity that hosts the grid and get the inflater
 * from it. imageSize starts at 0, so cells have zero size until setImageSize has run and the grid
 * is drawn again.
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
import fortune.gallery.newgallery.activity.InnerImageSelectActivity;
import fortune.gallery.newgallery.model.AlbumItem;

import java.util.ArrayList;

public class AlbumGridAdapter extends BaseAdapter {

	/*********** Declare Used Variables ********/
	ArrayList<AlbumItem> items;
	Activity activity;
	/**
	 * Each instance keeps the inflater of the activity it was built with.
	 */
	private LayoutInflater inflater = null;
	private Typeface typeface;
	/**
	 * Side length in pixels applied to both the width and the height of each cover ImageView; it
	 * is 0 until setImageSize is called.
	 */
	protected int imageSize;

	public AlbumGridAdapter(android.support.v4.app.FragmentActivity a, ArrayList<AlbumItem> imageItems) {
		this.items = imageItems;
		this.activity = a;

		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public AlbumGridAdapter(InnerImageSelectActivity a,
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
		// Returns the position boxed as an Integer, not the AlbumItem, so a caller that wants the
		// album must index items itself.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	// Create a View to display the data at specified position in data set
	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		// A new holder and a new row are built on every call and the view passed in is
		// overwritten, so rows are never recycled and the holder is never stored as a tag.
		AlbumGridHolder holder = new AlbumGridHolder(this);

		// The font is loaded from assets again on each call, and the field keeps only the most
		// recently loaded instance.
		typeface = Typeface.createFromAsset(activity.getAssets(),
				"fonts/TITILLIUMWEB-SEMIBOLD.TTF");

		
		view = inflater.inflate(R.layout.image_album_grid_row, null);

		holder.nameText = (TextView) view
				.findViewById(R.id.text_view_album_name);
		holder.imageView = (ImageView) view
				.findViewById(R.id.image_view_album_image);
		holder.countText = (TextView) view
				.findViewById(R.id.text_view_album_size);

		holder.nameText.setText(items.get(position).name);
		holder.nameText.setTypeface(typeface);
		// The count is the size of the album's images list in parentheses; an album with 12 images
		// shows (12).
		holder.countText.setText("(" + items.get(position).images.size() + ")");
		holder.countText.setTypeface(typeface);
		com.bumptech.glide.request.RequestOptions mRequestOption = new com.bumptech.glide.request.RequestOptions();
		mRequestOption.placeholder(R.color.white);
		mRequestOption.centerInside();
		// Glide receives the cover path string unchanged, shows a white placeholder while it
		// loads, and scales the image with centerInside.
		Glide.with(activity).applyDefaultRequestOptions(mRequestOption).load(items.get(position).coverPath).into(holder.imageView);

		holder.imageView.getLayoutParams().width = imageSize;
		holder.imageView.getLayoutParams().height = imageSize;

		return view;
	}

	/**
	 * Holds the three child views of one row, together with a reference to the adapter that
	 * created it.
	 */
	public class AlbumGridHolder {
		
		final AlbumGridAdapter adapter;

		public AlbumGridHolder(AlbumGridAdapter adapter) {
			this.adapter = adapter;
		}

		ImageView imageView;
		TextView nameText;
		TextView countText;

		
	}
}
