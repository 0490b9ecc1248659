/*
 * Generic base for selection grids. It holds the caller's list, the context, the activity and an
 * inflater from that context. It answers the count, the item and a position-based id straight from
 * the list, and subclasses implement getView using imageSize from setImageSize.
 */
package fortune.gallery.newgallery.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;

public abstract class BaseSelectAdapter<T> extends BaseAdapter {

	protected int imageSize;
	protected ArrayList<T> items;
	ArrayList<T> allItems;
	protected LayoutInflater inflater = null;
	protected Context context;
	protected Activity activity;

	public BaseSelectAdapter(Activity activity, Context context,
					 ArrayList<T> imageItems) {
		this.items = imageItems;
		// Holds the same list object as items, not a copy.
		this.allItems = imageItems;
		this.context = context;
		this.activity = activity;
		inflater = LayoutInflater.from(this.context);
	}

	/**
	 * Clears the list, the context and the activity; getCount and getItem then dereference null,
	 * so call this only after the grid no longer uses the adapter.
	 */
	public void release() {
		items = null;
		context = null;
		activity = null;
	}


	public void setImageSize(int size) {
		this.imageSize = size;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public T getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
