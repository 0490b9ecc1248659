// Stand-in for the text-sticker library's AssetImageAdapter (com.textassticker), written from its
// callers in TextActivity: lists image file names from one assets folder, each item a square
// thumbnail of that image; the item is the bare file name.
package com.textassticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class AssetImageAdapter extends BaseAdapter {
	private final Context context;
	private final ArrayList<String> names;
	private final String folder;
	private final int size;

	public AssetImageAdapter(Context context, ArrayList<String> names, String folder) {
		this.context = context;
		this.names = names;
		this.folder = folder;
		size = (int) (56 * context.getResources().getDisplayMetrics().density);
	}

	@Override
	public int getCount() {
		return names.size();
	}

	@Override
	public Object getItem(int position) {
		return names.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView = (ImageView) convertView;
		if (imageView == null) {
			imageView = new ImageView(context);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			int padding = size / 14;
			imageView.setPadding(padding, padding, padding, padding);
			imageView.setLayoutParams(new ViewGroup.LayoutParams(size, size));
		}
		imageView.setImageBitmap(loadThumbnail(folder + "/" + names.get(position)));
		return imageView;
	}

	// Decodes the asset subsampled to about the thumbnail size; null when it cannot be read
	private Bitmap loadThumbnail(String path) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			InputStream in = context.getAssets().open(path);
			BitmapFactory.decodeStream(in, null, options);
			in.close();
			options.inSampleSize = 1;
			while (options.outWidth / (options.inSampleSize * 2) >= size
					&& options.outHeight / (options.inSampleSize * 2) >= size)
				options.inSampleSize *= 2;
			options.inJustDecodeBounds = false;
			in = context.getAssets().open(path);
			Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
			in.close();
			return bitmap;
		} catch (IOException e) {
			return null;
		}
	}
}
