/*
 * Shows stickers in a grid from a list of path strings. A tap decodes the matching asset into
 * GalleryState.stickerBitmap and closes the sticker screen with RESULT_OK. The shown image and the
 * asset are linked only by file name, which is looked up under GalleryState.stickerFolder.
 */
package fortune.gallery.newgallery.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import fortune.gallery.newgallery.R;
import fortune.gallery.newgallery.activity.StickerActivity;
import fortune.gallery.newgallery.utils.GalleryState;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class StickerAdapter extends BaseAdapter {

  ArrayList<String> paths;
  Context context;
  LayoutInflater inflater;

  private class StickerHolder {
    ImageView imageView;

    private StickerHolder() {
    }
  }

  public StickerAdapter(Context context, ArrayList<String> paths) {
    this.paths = paths;
    this.context = context;
    this.inflater = (LayoutInflater) this.context.getSystemService("layout_inflater");
  }

  public String getPath(int i) {
    return this.paths.get(i);
  }

  public int getCount() {
    return this.paths.size();
  }

  public Object getItem(int i) {
    return getPath(i);
  }

  public long getItemId(int i) {
    return i;
  }

  public View getView(int i, View view, ViewGroup viewGroup) {
    View row;
    StickerHolder stickerHolder;
    if (view == null) {
      stickerHolder = new StickerHolder();
      row = this.inflater.inflate(R.layout.adpt_sticker, null);
      stickerHolder.imageView = (ImageView) row.findViewById(R.id.imgSticker);
      row.setTag(stickerHolder);
    } else {
      stickerHolder = (StickerHolder) view.getTag();
      row = view;
    }
    final String path = this.paths.get(i);
    com.bumptech.glide.request.RequestOptions requestOptions = new com.bumptech.glide.request.RequestOptions();
    requestOptions.placeholder(R.drawable.load_icon);
    requestOptions.fitCenter();
    // Each path is parsed as a Uri, so it needs a scheme Glide can load. The load icon shows until
    // the image arrives.
    Glide.with(this.context).applyDefaultRequestOptions(requestOptions).load(Uri.parse(path)).into(stickerHolder.imageView);
    // The fade-in replays on every bind, including recycled cells while scrolling, for 500 ms with
    // a quintic slow-down.
    Animation loadAnimation = AnimationUtils.loadAnimation(this.context, R.anim.fab_in);
    loadAnimation.setDuration(500);
    loadAnimation.setInterpolator(this.context, android.R.interpolator.decelerate_quint);
    stickerHolder.imageView.startAnimation(loadAnimation);
    stickerHolder.imageView.setVisibility(View.VISIBLE);
    stickerHolder.imageView.setOnClickListener(new View.OnClickListener() {
      public void onClick(View view) {
        // For a path ending in heart.png and a stickerFolder of f, the asset opened is
        // f/heart.png. The stream is closed by try-with-resources whether decoding succeeds or
        // not.
        try (InputStream stream = StickerAdapter.this.context.getAssets().open(GalleryState.stickerFolder + "/" + new File(path).getName())) {
          // The sticker bitmap is loaded from the assets folder and handed back to the calling screen
          GalleryState.stickerBitmap = BitmapFactory.decodeStream(stream);
          // This finishes the static StickerActivity.instance, not the
          // adapter's context. A file that cannot be decoded yields a null bitmap and still
          // finishes. An IOException is printed and the screen stays open.
          StickerActivity.instance.setResult(Activity.RESULT_OK);
          StickerActivity.instance.finish();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    });
    return row;
  }
}
