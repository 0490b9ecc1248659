/*
 * Adapts a list of folder-name strings to a list view, building each row in code as a centred
 * white TextView with even padding instead of inflating a layout.
 */
package fortune.gallery.newgallery.utils;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * The sticker screen's strip of sticker folder names; an item is the folder's name.
 */
public class StickerFolderAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<String> folders;

    public StickerFolderAdapter(Context context, ArrayList<String> folders) {
        this.context = context;
        // The caller's list is kept by reference, so later changes to it show once the adapter is
        // told the data changed.
        this.folders = folders;
    }

    @Override
    public int getCount() {
        return folders.size();
    }

    @Override
    public Object getItem(int position) {
        return folders.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused; the cast holds because this adapter only ever creates
        // TextViews, so convertView is either null or one of them.
        TextView textView = (TextView) convertView;
        if (textView == null) {
            textView = new TextView(context);
            // 12 dp in pixels, e.g. 36 px at density 3.0.
            int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
            textView.setPadding(padding, padding, padding, padding);
            textView.setGravity(Gravity.CENTER);
            textView.setTextColor(Color.WHITE);
        }
        textView.setText(folders.get(position));
        return textView;
    }
}
