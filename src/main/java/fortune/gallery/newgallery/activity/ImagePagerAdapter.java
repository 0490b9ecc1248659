/*
 * Shows a list of ImageItem entries as pages, one page per item. Each page inflates pager_item, is
 * added to the container, and gets its item's path loaded by Glide into the ImageView, with a
 * black placeholder and fit-center scaling. The page view itself is the key object, so
 * isViewFromObject compares by identity and destroyItem removes that same view.
 */
package fortune.gallery.newgallery.activity;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import fortune.gallery.newgallery.R;
import fortune.gallery.newgallery.model.ImageItem;

import java.util.ArrayList;

class ImagePagerAdapter extends PagerAdapter {
    LayoutInflater inflater;
    Context context;
    ArrayList<ImageItem> items;

    public ImagePagerAdapter(Context context, ArrayList<ImageItem> items) {
        this.context = context;
        this.items = items;
        this.inflater = (LayoutInflater) this.context.getSystemService("layout_inflater");
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // attachToRoot is false because the view is added explicitly two lines below. PagerAdapter
        // expects the page to be in the container before it is returned.
        View rootView = this.inflater.inflate(R.layout.pager_item, container, false);
        ImageView imageView = (ImageView) rootView.findViewById(R.id.imageView);
        container.addView(rootView);
        RequestOptions options = new RequestOptions();
        options.placeholder(R.color.black);
        options.fitCenter();
        // Glide loads asynchronously, so the page is returned at once and the image appears later.
        Glide.with(this.context).applyDefaultRequestOptions(options).load(this.items.get(position).path).into(imageView);
        return rootView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The cast assumes the root of pager_item is a LinearLayout. Any other root type throws
        // ClassCastException here and in isViewFromObject.
        container.removeView((LinearLayout) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == ((LinearLayout) object);
    }
}
