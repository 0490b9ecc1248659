package fortune.gallery.newgallery.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import fortune.gallery.newgallery.model.ImageItem;
import fortune.gallery.newgallery.utils.BitmapHolder;
import fortune.gallery.newgallery.utils.PreferenceStore;

import java.io.File;
import java.util.ArrayList;

/**
 * Shared by the app's screens: the preference store, the app font, the photo editor, and setting
 * or sharing files as BaseFragment does.
 */
public class BaseActivity extends AppCompatActivity {

    protected PreferenceStore passwordStore;
    private Typeface typeface;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        passwordStore = new PreferenceStore(this);
        // The font file must exist under assets, or creating the typeface fails.
        typeface = Typeface.createFromAsset(getAssets(), "fonts/TITILLIUMWEB-SEMIBOLD.TTF");
    }

    /** Sets the app font on every TextView inside viewGroup. */
    public void applyTypeface(ViewGroup viewGroup) {
        View nextChild;
        int childCount = viewGroup.getChildCount();
        for (int i = 0; i < childCount; i++) {
            nextChild = viewGroup.getChildAt(i);
            if (nextChild instanceof ViewGroup) applyTypeface((ViewGroup) nextChild);
            else if (nextChild instanceof TextView)
                ((TextView) nextChild).setTypeface(typeface);
        }
    }

    /** Opens the photo editor on the file at path. */
    public void openEditor(String path) {
        startActivity(new Intent(this, EditActivity.class).putExtra(BitmapHolder.EXTRA_FILE_PATH, path));
    }

    /**
     * Offers the file to the apps that set a picture as wallpaper or contact photo. Any failure is
     * printed and otherwise ignored.
     */
    public void setAsWallpaper(String path) {
        try {
            Uri myUri = Uri.fromFile(new File(path));
            Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(myUri, "image/*");
            intent.putExtra("jpg", "image/*");
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void shareImages(ArrayList<ImageItem> items) {
        shareFiles(items, "image/*", "Share Image");
    }

    public void shareVideos(ArrayList<ImageItem> items) {
        shareFiles(items, "video/*", "Share Video");
    }

    /** One file URI per item in list order, sent through a chooser. */
    private void shareFiles(ArrayList<ImageItem> items, String type, String title) {
        ArrayList<Uri> uris = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            uris.add(Uri.fromFile(new File(items.get(i).path)));
        }
        try {
            Intent shareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            shareIntent.setType(type);
            shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            startActivity(Intent.createChooser(shareIntent, title));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
