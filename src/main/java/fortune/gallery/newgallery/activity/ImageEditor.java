/*
 * Full-screen pager over a list of images taken from a static list owned by the opening activity,
 * with share, wallpaper, edit, details, transition-effect and slideshow actions. onCreate picks
 * the list from the "activityname" extra and starts the ViewPager at the given index.
 * PageChangeListener keeps imagePath and the counter in step with the visible page. The slideshow
 * uses a java.util.Timer whose ticks are posted through a Handler to SlideShowTask on the UI
 * thread. TouchListener pauses or stops it, and onPause cancels the timer, which onResume restarts
 * while slideShowRunning is set.
 */
package fortune.gallery.newgallery.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import fortune.gallery.newgallery.R;
import fortune.gallery.newgallery.model.ImageItem;
import com.ToxicBakery.viewpager.transforms.AccordionTransformer;
import com.ToxicBakery.viewpager.transforms.BackgroundToForegroundTransformer;
import com.ToxicBakery.viewpager.transforms.CubeInTransformer;
import com.ToxicBakery.viewpager.transforms.CubeOutTransformer;
import com.ToxicBakery.viewpager.transforms.DefaultTransformer;
import com.ToxicBakery.viewpager.transforms.DepthPageTransformer;
import fortune.gallery.newgallery.transformer.DrawerTransformer;
import com.ToxicBakery.viewpager.transforms.FlipHorizontalTransformer;
import com.ToxicBakery.viewpager.transforms.FlipVerticalTransformer;
import com.ToxicBakery.viewpager.transforms.ForegroundToBackgroundTransformer;
import com.ToxicBakery.viewpager.transforms.RotateDownTransformer;
import com.ToxicBakery.viewpager.transforms.RotateUpTransformer;
import com.ToxicBakery.viewpager.transforms.ScaleInOutTransformer;
import com.ToxicBakery.viewpager.transforms.StackTransformer;
import com.ToxicBakery.viewpager.transforms.TabletTransformer;
import com.ToxicBakery.viewpager.transforms.ZoomInTransformer;
import com.ToxicBakery.viewpager.transforms.ZoomOutSlideTransformer;
import com.ToxicBakery.viewpager.transforms.ZoomOutTranformer;
import fortune.gallery.newgallery.hidden.HidePhotoFragment;
import fortune.gallery.newgallery.utils.BitmapHolder;
import fortune.gallery.newgallery.utils.FileNameHelper;
import fortune.gallery.newgallery.utils.StoragePaths;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class ImageEditor extends BaseActivity implements OnClickListener {

    /**
     * Position in this list is the effect index: showEffectDialog's label array lists the same 18
     * effects in the same order, so a tapped row position selects the matching transformer here.
     * Adding or reordering an entry means changing both lists together.
     */
    private static final ArrayList<EffectEntry> effects = new ArrayList();

    static {
        effects.add(new EffectEntry(DefaultTransformer.class));
        effects.add(new EffectEntry(AccordionTransformer.class));
        effects.add(new EffectEntry(BackgroundToForegroundTransformer.class));
        effects.add(new EffectEntry(CubeInTransformer.class));
        effects.add(new EffectEntry(CubeOutTransformer.class));
        effects.add(new EffectEntry(DepthPageTransformer.class));
        effects.add(new EffectEntry(FlipHorizontalTransformer.class));
        effects.add(new EffectEntry(FlipVerticalTransformer.class));
        effects.add(new EffectEntry(ForegroundToBackgroundTransformer.class));
        effects.add(new EffectEntry(RotateDownTransformer.class));
        effects.add(new EffectEntry(RotateUpTransformer.class));
        effects.add(new EffectEntry(ScaleInOutTransformer.class));
        effects.add(new EffectEntry(StackTransformer.class));
        effects.add(new EffectEntry(TabletTransformer.class));
        effects.add(new EffectEntry(ZoomInTransformer.class));
        effects.add(new EffectEntry(ZoomOutSlideTransformer.class));
        effects.add(new EffectEntry(ZoomOutTranformer.class));
        effects.add(new EffectEntry(DrawerTransformer.class));

    }

    /**
     * Shared by reference with the static list of whichever activity opened this one; it is not
     * copied.
     */
    public static ArrayList<ImageItem> images;
    /**
     * Created on the UI thread in startSlideShow so that timer ticks run SlideShowTask on that
     * thread.
     */
    Handler handler;
    RadioGroup radioGroup;
    Timer timer;
    ImageSwitcher imageSwitcher;
    private ImageView mainImage;
    private TextView counterText;
    private ImageView detailsButton;
    private ImageView effectButton;
    private ImageView wallpaperButton;
    private ImageView deleteButton;
    private ImageView slideShowButton;
    private ImageView editButton;
    private ImageView shareButton;
    private ImageView backButton;
    private LinearLayout controlsLayout;
    private Toolbar toolbar;
    private String imagePath;
    private AlertDialog effectDialog = null;
    private int totalImages = 0;
    /**
     * Milliseconds between slideshow ticks. It is read only when the timer is scheduled, so a new
     * value takes effect on the next startSlideShow.
     */
    public int slideDelay = 1000;
    /**
     * Index of the next page the slideshow will show.
     */
    int currentSlide = 0;
    /**
     * Set by the first tap during a slideshow. The timer keeps firing, but SlideShowTask does
     * nothing while this is true.
     */
    boolean paused = false;
    int slideCount = 0;
    boolean slideShowRunning = false;
    private int editRequestCode = 222;
    private int wallpaperRequestCode = 111;
    private ImagePagerAdapter pagerAdapter;
    private ViewPager viewPager;
    private String activityName = "null";
    private String arrayType = "null";
    /**
     * Overwritten in onCreate with the start index. After that, onPageSelected keeps it as the
     * zero-based page index.
     */
    private int currentPosition = 1;
    private VideoView videoView;
    private Typeface typeface;


    /**
     * newInstance needs an accessible no-argument constructor; if creation fails, the trace is
     * printed and the current transformer stays. The true argument sets reverse drawing order for
     * the pages.
     */
    private void showEffect(int index) {
        try {
            EffectEntry effect = effects.get(index);
            ViewPager.PageTransformer pageTransformer = effect.pageClass.newInstance();
            viewPager.setPageTransformer(true, pageTransformer);
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("ResourceType")
    private void initViews() {

        counterText = findViewById(R.id.txtCurrentImageNo);
        shareButton = findViewById(R.id.btnShareImage);
        mainImage = findViewById(R.id.imgshowImage);
        videoView = findViewById(R.id.videoview);
        deleteButton = findViewById(R.id.btnDeleteImage);
        effectButton = findViewById(R.id.btnImageEffect);
        wallpaperButton = findViewById(R.id.btnSetWallpaper);
        slideShowButton = findViewById(R.id.btnSlideShow);
        editButton = findViewById(R.id.btnEditImnage);
        detailsButton = findViewById(R.id.btnImageDetails);
        controlsLayout = findViewById(R.id.linearLayout2);

        ViewGroup rootView = findViewById(android.R.id.content);
        applyTypeface(rootView);

        shareButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        effectButton.setOnClickListener(this);
        wallpaperButton.setOnClickListener(this);
        slideShowButton.setOnClickListener(this);
        editButton.setOnClickListener(this);
        detailsButton.setOnClickListener(this);
        controlsLayout.setOnClickListener(this);

    }

    /**
     * Offers delays of 1 to 5 seconds. OK stores the chosen delay, then dismisses the dialog and
     * starts the slideshow.
     */
    private void showSlideShowDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.slide_show_dialog);
        dialog.setCancelable(true);

        TextView txtTitle = dialog.findViewById(R.id.txtTitle);
        txtTitle.setTypeface(typeface);
        radioGroup = dialog.findViewById(R.id.radioGroup);

        RadioButton delay1 = radioGroup.findViewById(R.id.radio1);
        delay1.setTypeface(typeface);
        RadioButton delay2 = radioGroup.findViewById(R.id.radio2);
        delay2.setTypeface(typeface);
        RadioButton delay3 = radioGroup.findViewById(R.id.rado3);
        delay3.setTypeface(typeface);
        RadioButton delay4 = radioGroup.findViewById(R.id.radio4);
        delay4.setTypeface(typeface);
        RadioButton delay5 = radioGroup.findViewById(R.id.radio5);
        delay5.setTypeface(typeface);

        Button btnOK = dialog.findViewById(R.id.btnOkSlideShowDailog);
        btnOK.setTypeface(typeface);
        btnOK.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // get selected radio button from radioGroup
                int selectedId = radioGroup.getCheckedRadioButtonId();

                // find the radiobutton by returned id
                final RadioButton radioButton = radioGroup.findViewById(selectedId);

                // The delay is chosen by exact label text, so a label other than these five leaves
                // slideDelay at its previous value.
                if (radioButton.getText().equals("1 Sec.")) {
                    slideDelay = 1000;
                } else if (radioButton.getText().equals("2 Sec.")) {
                    slideDelay = 2000;
                } else if (radioButton.getText().equals("3 Sec.")) {
                    slideDelay = 3000;
                } else if (radioButton.getText().equals("4 Sec.")) {
                    slideDelay = 4000;
                } else if (radioButton.getText().equals("5 Sec.")) {
                    slideDelay = 5000;
                }
                dialog.dismiss();
                startSlideShow();
            }
        });
        Button btnCancel = dialog.findViewById(R.id.btnCancelSlideShowDialog);
        btnCancel.setTypeface(typeface);
        btnCancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Rows are styled in getView with the activity typeface, white text and 14sp size. A tapped
     * row is handled by ItemClickListener, which needs effectDialog to dismiss it.
     */
    private void showEffectDialog() {
        final CharSequence[] items = {"Default", "Accordion", "BackgroundToForeground", "CubeIn", "CubeOut", "DepthPage",
                "FlipHorizontal", "FlipVertical", "ForegroundToBackground", "RotateDown", "RotateUp", "ScaleInOut",
                "Stack", "Tablet", "ZoomIn", "ZoomOutSlide", "ZoomOut", "Drawer"};

        // build alert dialog
        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);

        // set list view/ adapter
        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.effect_dialog_listview, null);
        dialogBuilder.setView(view);

        TextView txtTitle = view.findViewById(R.id.txtTitle);
        txtTitle.setTypeface(typeface);

        ListView listView = view.findViewById(R.id.listView1);
        ArrayAdapter<CharSequence> arrayAdapter = new ArrayAdapter<CharSequence>(getApplicationContext(), android.R.layout.simple_list_item_1, items) {

            @Override
            public View getView(int position, View convertView,
                                ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                TextView textView = view
                        .findViewById(android.R.id.text1);

                textView.setTypeface(typeface);

                textView.setTextColor(getResources().getColor(R.color.white));
                textView.setTextSize(14);
                return view;
            }


        };

        listView.setAdapter(arrayAdapter);

        listView.setOnItemClickListener(new ItemClickListener());
        // Kept so that ItemClickListener can dismiss the dialog after applying the chosen effect.
        effectDialog = dialogBuilder.show();
    }

    /**
     * Acts only while a timer exists, so calling it twice is harmless. It clears slideShowRunning,
     * which also keeps onResume from restarting the show.
     */
    public void stopSlideShow() {
        try {
            if (timer != null) {
                timer.cancel();
                timer.purge();
                timer = null;
                slideShowRunning = false;
                showControls();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    class SlideShowTask implements Runnable {

        @Override
        public void run() {

            if (paused) {
                return;
            }
            // Ends after the last page. For example, with 5 images and page 2 showing, start sets
            // currentSlide to 3; ticks show pages 3 and 4, then currentSlide reaches 5 and the
            // show stops and resets to 0.
            if (currentSlide == images.size()) {
                currentSlide = 0;
                stopSlideShow();
            } else {
                // Post-increment shows the current index and advances it for the next tick.
                viewPager.setCurrentItem(currentSlide++, true);
            }
        }
    }

    private void startSlideShow() {

        try {
            slideShowRunning = true;

            if (pagerAdapter != null) {
                // Starts from the page after the visible one, so the first tick moves the pager
                // forward at once.
                currentSlide = viewPager.getCurrentItem() + 1;
            }

            hideControls();
            handler = new Handler();
            final Runnable task = new SlideShowTask();
            timer = new Timer();
            // The first tick has zero delay, and then ticks repeat every slideDelay ms on the
            // timer's own thread; handler.post moves each one to the UI thread, where the pager
            // can be changed.
            timer.schedule(new TimerTask() {

                @Override
                public void run() {
                    handler.post(task);
                }
            }, 0, slideDelay);
        } catch (Exception e) {
            e.printStackTrace();

        }

    }

    /**
     * Opens a chooser for ACTION_ATTACH_DATA on the current file. onActivityResult acts only on
     * editRequestCode, so the result of this request is not inspected.
     */
    private void setAsWallpaper() {
        try {
            Uri imageUri = Uri.fromFile(new File(imagePath));
            Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
            intent.setDataAndType(imageUri, "image/*");
            intent.putExtra("jpg", "image/*");
            startActivityForResult(Intent.createChooser(intent, getString(R.string.set_as)), wallpaperRequestCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes a size in KB and switches to MB only above 1024 KB: 2560 gives "2.50 MB", while
     * exactly 1024 gives "1024.00 KB".
     */
    public String formatSize(int sizeKb) {
        double sizeMb = sizeKb / 1024.0D;
        DecimalFormat localDecimalFormat = new DecimalFormat("0.00");
        String str;
        if (sizeMb > 1.0D)
            str = localDecimalFormat.format(sizeMb) + " MB";
        else
            str = localDecimalFormat.format(sizeKb) + " KB";
        return str;
    }

    /**
     * Creates the edit directory (mkdirs result not checked), then opens EditActivity with the
     * field imagePath, which holds the path of the page currently shown.
     */
    @Override
    public void openEditor(String imagePath) {
        File directory = new File(StoragePaths.EDIT_DIR);
        directory.mkdirs();
        Intent intent = new Intent(ImageEditor.this, EditActivity.class);
        intent.putExtra(BitmapHolder.EXTRA_FILE_PATH, this.imagePath);
        startActivity(intent);
    }

    class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {
            Log.e("ImageEditor", "onPageScrollStateChanged: " + arg0);

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
            Log.e("ImageEditor", "onPageScrolled: " + arg0);
        }

        /**
         * The position is zero-based and indexes images directly; the counter adds one, so page 0
         * of 12 shows "1/12".
         */
        @Override
        public void onPageSelected(int arg0) {
            Log.e("ImageEditor", "onPageSelected: " + arg0);
            currentPosition = arg0;
            imagePath = images.get(currentPosition).path;
            counterText.setText((arg0 + 1) + "/" + totalImages);
        }

    }

    class ItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> arg0, View v, int position, long id) {
            showEffect(position);
            effectDialog.dismiss();
        }
    }

    /**
     * On ACTION_DOWN during a slideshow, the first tap pauses it and the second stops it: the
     * flags are cleared, the controls return and the timer is cancelled. Returning false lets the
     * ViewPager still handle the touch, so swiping keeps working.
     */
    class TouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (slideShowRunning) {

                    if (paused) {
                        paused = false;
                        slideShowRunning = false;
                        showControls();

                        if (timer != null) {
                            timer.cancel();
                            timer.purge();
                            timer = null;
                        }

                    } else {
                        paused = true;
                        hideControls();
                    }
                }
            }
            return false;
        }
    }

    public void showControls() {
        toolbar.setVisibility(View.VISIBLE);
        controlsLayout.setVisibility(View.VISIBLE);
    }

    public void hideControls() {
        toolbar.setVisibility(View.GONE);
        controlsLayout.setVisibility(View.GONE);
    }

    public void shareImage() {
        try {
            Uri imageUri = Uri.fromFile(new File(imagePath));
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/*");
            shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
            startActivity(Intent.createChooser(shareIntent, "Share Image"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showImageDetails() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.image_detail_dialog);
        dialog.setCancelable(true);

        TextView txtTitle = dialog.findViewById(R.id.txtTitle);
        txtTitle.setTypeface(typeface);
        TextView txtImageNm = dialog.findViewById(R.id.txtImageName);
        txtImageNm.setTypeface(typeface);
        TextView txtImagePath = dialog.findViewById(R.id.txtImagePath);
        txtImagePath.setTypeface(typeface);
        TextView txtImagSize = dialog.findViewById(R.id.txtImageSize);
        txtImagSize.setTypeface(typeface);
        TextView txtImageDate = dialog.findViewById(R.id.txtImageDate);
        txtImageDate.setTypeface(typeface);

        TextView btnOK = dialog.findViewById(R.id.btnCloseDialog);
        btnOK.setTypeface(typeface);

        // If the file does not exist, the dialog opens with the layout's default texts.
        try {
            File imgFile = new File(imagePath);
            if (imgFile.exists()) {
                Date lastModDate = new Date(imgFile.lastModified());
                // Integer division truncates, so a 1500-byte file is shown as 1 KB.
                int lengthInKB = (int) (imgFile.length() / 1024);
                String fileName = FileNameHelper.getFileName(imagePath);
                txtImageNm.setText(fileName);
                txtImagePath.setText(imagePath);
                txtImagSize.setText(formatSize(lengthInKB) + "");
                txtImageDate.setText(lastModDate + "");
                Log.e("ImageEditor", "date: " + lastModDate);
                Log.e("ImageEditor", "length: " + lengthInKB);
                Log.e("ImageEditor", "filename: " + fileName);
                Log.e("ImageEditor", "imagePath: " + imagePath);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        btnOK.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    @SuppressLint("WrongConstant")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // For a successful edit result that carries a path, a media-scanner broadcast makes the
        // saved file visible to media queries, and a toast shows where it was stored.
        if (resultCode == RESULT_OK && requestCode == editRequestCode) {
            String filePath = data.getStringExtra("RESULT_IMAGE_PATH");
            if (filePath != null) {
                File file = new File(filePath);
                Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                Uri contentUri = Uri.fromFile(file);
                mediaScanIntent.setData(contentUri);
                this.sendBroadcast(mediaScanIntent);
                Toast.makeText(ImageEditor.this, "Image Save on: " + filePath, Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The timer is cancelled after super.onBackPressed so that no further ticks try to page
        // the closing activity.
        super.onBackPressed();
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnShareImage:
                shareImage();
                break;

            case R.id.btnBack:
                onBackPressed();
                break;
            case R.id.btnImageEffect:
                showEffectDialog();
                break;
            case R.id.btnSetWallpaper:
                setAsWallpaper();
                break;
            case R.id.btnSlideShow:
                showSlideShowDialog();
                break;
            case R.id.btnEditImnage:
                // Takes the text from the last dot; with no dot, lastIndexOf gives -1 and Math.max
                // makes it the whole path. Only lower- or upper-case jpg, jpeg and png open the
                // editor, so ".Jpg" or a video does nothing.
                String ext = imagePath.substring(Math.max(0, imagePath.lastIndexOf(".")));
                if (ext.endsWith(".jpg") || ext.endsWith(".JPG") || ext.endsWith(".jpeg") || ext.endsWith(".JPEG") || ext.endsWith(".png") || ext.endsWith(".PNG")) {
                    openEditor(imagePath);
                }
                break;
            case R.id.btnImageDetails:
                showImageDetails();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The fullscreen flag is set on the window before the layout is inflated.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_editor);

        toolbar = findViewById(R.id.my_toolbar);
        backButton = toolbar.findViewById(R.id.btnBack);
        backButton.setOnClickListener(this);
        setSupportActionBar(toolbar);

        Intent intent = getIntent();
        if (intent == null) {
            finish();
        }
        // The typeface is loaded before initViews and before any dialog, since all of them apply
        // it.
        typeface = Typeface.createFromAsset(getAssets(), "fonts/TITILLIUMWEB-SEMIBOLD.TTF");
        initViews();

        // The "totalimage" extra, not images.size(), gives the total in the counter text.
        imagePath = intent.getStringExtra("imagePath");
        totalImages = intent.getIntExtra("totalimage", 0);
        currentPosition = intent.getIntExtra("currenrtPosition", 0);
        arrayType = intent.getStringExtra("arrayType");

        activityName = intent.getStringExtra("activityname");

        // Maps each item's name to its path; when names repeat, the later path replaces the
        // earlier one.
        HashMap storePath = new HashMap<>();
        // The source activity name chooses which static list is shown. The loop below needs one of
        // these three branches to have set images.
        if (activityName.equals("InnerImageSelectActivity")) {
            images = InnerImageSelectActivity.editorImages;


        } else if (activityName.equals("InnerVideoSelectActivity")) {

            images = InnerVideoSelectActivity.editorVideos;

        } else if (activityName.equals("HidePhotoFragment")) {

            images = HidePhotoFragment.clickedImages;

        }

        for (int i = 0; i < images.size(); ++i) {

            storePath.put(images.get(i).name, images.get(i).path);
        }

        pagerAdapter = new ImagePagerAdapter(getApplicationContext(), images);
        viewPager = findViewById(R.id.container);
        viewPager.setAdapter(pagerAdapter);
        // The listener is attached only later, so this initial jump does not call onPageSelected;
        // the first imagePath and counter come from the intent extras.
        viewPager.setCurrentItem(currentPosition);
        // Turns the zero-based index into the one-based number in the counter: index 0 of 12 shows
        // "1/12".
        currentPosition++;
        counterText.setText(currentPosition + "/" + totalImages);

        imageSwitcher = findViewById(R.id.imageSwitcher);

        viewPager.setOnPageChangeListener(new PageChangeListener());

        viewPager.setOnTouchListener(new TouchListener());
    }

    /**
     * Pairs a transformer class with its simple class name, which toString returns. The effect
     * dialog uses its own label array rather than these names.
     */
    static final class EffectEntry {
        final Class<? extends ViewPager.PageTransformer> pageClass;
        final String name;

        public EffectEntry(Class<? extends ViewPager.PageTransformer> pageClass) {
            this.pageClass = pageClass;
            name = pageClass.getSimpleName();
        }

        @Override
        public String toString() {
            return name;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The video is paused here, and onResume starts it again.
        if (videoView != null) videoView.pause();
        if (timer != null) {
            // The timer is cancelled but slideShowRunning stays set, so onResume restarts the show
            // from the page after the visible one.
            timer.cancel();
            timer = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (videoView != null) videoView.start();
        // Restarts only a show interrupted by onPause; a stopped show has slideShowRunning
        // cleared, and a running one already has a timer.
        if (slideShowRunning && timer == null) startSlideShow();
    }
}
