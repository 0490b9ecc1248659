/*
 * Base for list adapters that hold an item list, context and inflater. items is what the adapter
 * shows, and allItems starts as the same list, so a subclass can swap in a filtered list and still
 * reach the full one.
 */
package fortune.gallery.newgallery.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;

public abstract class GenericListAdapter<T> extends BaseAdapter {

  protected Activity activity;
  protected Context context;
  protected LayoutInflater inflater = null;
  protected int itemWidth;
  protected ArrayList<T> items;
  ArrayList<T> allItems;
  protected Typeface typeface;

  public GenericListAdapter(Activity activity, Context context, ArrayList<T> arrayList) {
    this.items = arrayList;
    this.allItems = arrayList;
    this.context = context;
    this.activity = activity;
    this.inflater = LayoutInflater.from(this.context);
  }

  /**
   * getCount and getItem read items, so the adapter must not be queried after this.
   */
  public void release() {
    this.items = null;
    this.context = null;
    this.activity = null;
  }

  public void setItemWidth(int i) {
    this.itemWidth = i;
  }

  public int getCount() {
    return this.items.size();
  }

  public T getItem(int i) {
    return this.items.get(i);
  }

  /**
   * The position doubles as the id, so an id changes whenever the list order changes.
   */
  public long getItemId(int i) {
    return i;
  }
}
