/*
 * RecyclerView adapter that lists filter thumbnails, with a label and colour per position and one
 * highlighted entry. Each bind loads a thumbnail from assets through the shared ImageLoader, which
 * the constructor configures, and attaches a click handler. A click on another entry moves
 * selectedPosition, rebinds the old and new rows, and reports the new position to the
 * OnFilterSelectedListener; moving to entry 0 also sets GalleryState.resetFilter.
 */
package fortune.gallery.newgallery.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import fortune.gallery.newgallery.R;

public class FilterAdapter extends RecyclerView.Adapter {
    private String[] filterNames;
    private Context context;
    /**
     * Index of the highlighted entry; it starts at 0, so the first filter shows as selected before
     * any tap.
     */
    private int selectedPosition = 0;
    /**
     * Must be set with setOnFilterSelectedListener before a user taps a different entry, since the
     * click handler calls it without a null check.
     */
    private OnFilterSelectedListener listener;

    public FilterAdapter(Context context, String[] filterNames) {
        this.filterNames = filterNames;
        this.context = context;

        initImageLoader(this.context);
    }

    /**
     * Configures the process-wide ImageLoader singleton with LIFO loading, MD5-named disk cache
     * files and one cached size per image in memory; it runs every time an adapter is constructed.
     */
    public static void initImageLoader(Context context) {
        // Display options are built here but not passed to the configuration below.
        new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .showImageOnLoading(android.R.drawable.stat_sys_download)
                .showImageForEmptyUri(android.R.drawable.ic_dialog_alert)
                .showImageOnFail(android.R.drawable.stat_notify_error)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.EXACTLY_STRETCHED).build();

        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(3)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator())
                .tasksProcessingOrder(com.nostra13.universalimageloader.core.assist.QueueProcessingType.LIFO)
                .defaultDisplayImageOptions(null)
                .build();

        // Initialize ImageLoader with configuration.
        ImageLoader.getInstance().init(config);
    }

    @Override
    public int getItemCount() {
        return filterNames == null ? 0 : filterNames.length;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every holder is created as a FilterViewHolder, which is what lets onBindViewHolder cast
        // without checking.
        return createFilterHolder(parent, viewType);
    }

    public FilterViewHolder createFilterHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.filter_item_layout, parent,
                false);
        FilterViewHolder holder = new FilterViewHolder(view);
        holder.thumbImage = (ImageView) view
                .findViewById(R.id.filter_thumb_image);
        holder.nameView = (TextView) view.findViewById(R.id.filter_thumb_name);
        holder.rootView = (FrameLayout) view.findViewById(R.id.filter_root);
        holder.selectedOverlay = (FrameLayout) view.findViewById(R.id.filter_thumb_selected);
        holder.selectedBackground = view.findViewById(R.id.filter_thumb_selected_bg);

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindFilterHolder((FilterViewHolder) holder, position);
    }

    public void bindFilterHolder(FilterViewHolder holder, final int position) {
        // The thumbnail file name comes from filterNames, while the label and colour come from
        // FilterUtils by the same index, so both must list the filters in the same order.
        ImageLoader.getInstance().displayImage("assets://filter_thumb/"
                        + filterNames[position],
                holder.thumbImage);
        holder.nameView.setText(FilterUtils.getFilterName(position));
        holder.nameView.setBackgroundColor(context.getResources().getColor(FilterUtils.getFilterColor(position)));

        // Rows are recycled, so the unselected branch must hide any overlay that a previous bind
        // showed.
        if (position == selectedPosition) {
            holder.selectedOverlay.setVisibility(View.VISIBLE);
            holder.selectedBackground.setBackgroundColor(context.getResources().getColor(FilterUtils.getFilterColor(position)));
            holder.selectedBackground.setAlpha(0.7f);

        } else {
            holder.selectedOverlay.setVisibility(View.GONE);
        }

        // position is captured when the row is bound; notifyItemChanged below rebinds both rows,
        // so their handlers and overlays match the new selection.
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set only when the selection moves to position 0; a flag left by tapping the
                // already selected entry would swallow the next filter.
                if (position == 0 && selectedPosition != 0){
                    GalleryState.resetFilter = true;
                }


                // Tapping the entry that is already selected goes no further: no redraw and no
                // listener call.
                if (selectedPosition == position) return;

                int previousPosition = selectedPosition;
                selectedPosition = position;

                notifyItemChanged(previousPosition);
                notifyItemChanged(selectedPosition);

                listener.onFilterSelected(selectedPosition);
            }
        });
    }

    public void setOnFilterSelectedListener(OnFilterSelectedListener listener) {
        this.listener = listener;
    }

    public interface OnFilterSelectedListener {
        void onFilterSelected(int position);
    }

    class FilterViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbImage;
        TextView nameView;
        FrameLayout rootView;
        FrameLayout selectedOverlay;
        View selectedBackground;

        public FilterViewHolder(View itemView) {
            super(itemView);
        }
    }
}
