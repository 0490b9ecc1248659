/*
 * Full-screen viewer that steps through a list of videos, showing a Glide thumbnail with a play
 * button and playing the current video in a VideoView on tap. onCreate reads the starting index,
 * the total count and the name of the calling screen from the Intent. loadCurrentMedia then takes
 * the path from the static list owned by that screen and resets playback state. Swipes on the
 * ImageSwitcher move position and displayIndex together, and single taps cycle between play, pause
 * and resume using the playing flag and savedPosition. Toolbar and bottom buttons open details,
 * share or set-as actions on the current file.
 */
package fortune.gallery.newgallery.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import fortune.gallery.newgallery.R;
import fortune.gallery.newgallery.hidden.HideVideoFragment;
import fortune.gallery.newgallery.utils.FileNameHelper;

import java.io.File;
import java.text.DecimalFormat;
import java.util.Date;

public class VideoEditor extends BaseActivity implements View.OnClickListener {
    private Toolbar toolbar;
    VideoView videoView;
    String imagePath;
    /**
     * One-based counterpart of position shown in the counter. Both move together on every swipe,
     * so displayIndex stays position + 1 after onCreate.
     */
    int displayIndex = 1;
    int position = 1;
    /**
     * Playback offset in milliseconds, captured on pause and passed to seekTo on resume. It is
     * reset to 0 when a new item loads or a video completes.
     */
    int savedPosition;
    /**
     * True from the first play until a new item loads. A pause leaves it true, so the next tap
     * resumes rather than restarting.
     */
    boolean playing = false;
    int totalImages = 0;
    private int requestCode = 111;
    private ImageView backButton, editButton, effectButton, detailsButton, wallpaperButton, shareButton, slideShowButton;
    private LinearLayout controlLayout;
    /**
     * Selects which static list supplies the paths in loadCurrentMedia; set from the activityname
     * extra.
     */
    private String activityName = "null";
    private String arrayType = "null";
    private TextView counterText;
    private Typeface typeface;
    ImageSwitcher imageSwitcher;
    ImageView thumbnail, playButton;


    /**
     * Reads the path at position from the list of the screen named in activityName. For .mp4, .3gp
     * or .mkv, in all lower or all upper case, it loads a thumbnail and shows the play button. A
     * path with any other ending leaves the previous thumbnail in place. The counter is refreshed
     * either way, so position 2 of 5 shows 3/5.
     */
    public void loadCurrentMedia() {

        // A newly selected item always starts from the beginning.
        savedPosition = 0;
        // Stops a video still running from the previous item before imagePath is replaced.
        if (videoView != null) {
            if (videoView.isPlaying()) {
                videoView.pause();
                videoView.setVisibility(View.GONE);
            }
        }

        playing = false;

        String path = null;


        if (activityName.equals("InnerImageSelectActivity")) {
            imagePath = InnerImageSelectActivity.editorImages.get(position).path;
            path = imagePath;
            path.substring(path.lastIndexOf("."));


        } else if (activityName.equals("InnerVideoSelectActivity")) {
            imagePath = InnerVideoSelectActivity.editorVideos.get(position).path;
            path = imagePath;
            path.substring(path.lastIndexOf("."));

        } else if (activityName.equals("HideVideoFragment")) {
            imagePath = HideVideoFragment.clickedVideos.get(position).path;
            path = imagePath;
            path.substring(path.lastIndexOf("."));

        }


        // Only exact lower- or upper-case endings match, so a name ending in .Mp4 skips the
        // thumbnail.
        if (path.endsWith(".mp4") || path.endsWith(".MP4") || path.endsWith(".3gp") || path.endsWith(".3GP") || path.endsWith(".mkv") || path.endsWith(".MKV")) {


            RequestOptions options = new RequestOptions();
            options.placeholder(R.color.black);
            options.fitCenter();

            Glide.with(getApplicationContext()).applyDefaultRequestOptions(options).load(imagePath).into(thumbnail);
            playing = false;
            showThumbnail();

        }


        counterText.setText(displayIndex + "/" + totalImages);


    }


    /**
     * Loads videoPath into the VideoView and starts it from the beginning. showPlayingState then
     * hides the thumbnail and play icon and sets playing.
     */
    final void playVideo(String videoPath) {
        this.videoView.setVisibility(View.VISIBLE);
        MediaController mediaController = new MediaController(this);
        mediaController.setAlwaysDrawnWithCacheEnabled(true);
        mediaController.setAnchorView(this.videoView);
        mediaController.requestFocus();
        this.counterText.setText(this.displayIndex + "/" + this.totalImages);
        this.videoView.setVideoPath(videoPath);
        this.videoView.start();
        showPlayingState();
    }


    /**
     * Looks up the bottom controls, hides the effect and slide-show buttons, and routes their
     * clicks to onClick. It must run after setContentView, because every lookup searches the
     * inflated layout.
     */
    private void bindViews() {
        this.counterText = findViewById(R.id.txtCurrentImageNo);

        this.shareButton = findViewById(R.id.btnShareImage);
        this.playButton = findViewById(R.id.imgPlay);
        this.thumbnail = findViewById(R.id.videothumb);

        this.effectButton = findViewById(R.id.btnImageEffect);
        this.effectButton.setVisibility(View.GONE);

        this.wallpaperButton = findViewById(R.id.btnSetWallpaper);


        this.slideShowButton = findViewById(R.id.btnSlideShow);
        this.slideShowButton.setVisibility(View.GONE);

        this.editButton = findViewById(R.id.btnEditImnage);
        this.detailsButton = findViewById(R.id.btnImageDetails);
        this.controlLayout = findViewById(R.id.linearLayout2);


        // Applies the font across the whole content view rather than per button.
        applyTypeface((ViewGroup) findViewById(android.R.id.content));


        this.shareButton.setOnClickListener(this);
        this.effectButton.setOnClickListener(this);
        this.wallpaperButton.setOnClickListener(this);
        this.slideShowButton.setOnClickListener(this);
        this.editButton.setOnClickListener(this);
        this.detailsButton.setOnClickListener(this);
        this.controlLayout.setOnClickListener(this);

    }


    private void setAsWallpaper() {
        try {
            Uri uri = Uri.fromFile(new File(this.imagePath));
            Intent targetShareIntent = new Intent(Intent.ACTION_ATTACH_DATA);
            targetShareIntent.setDataAndType(uri, "image/*");
            targetShareIntent.putExtra("jpg", "image/*");
            startActivityForResult(Intent.createChooser(targetShareIntent, getString(R.string.set_as)), this.requestCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Idle look: video hidden, thumbnail and play icon shown. It does not change playing.
     */
    private void showThumbnail() {
        this.videoView.setVisibility(View.GONE);
        this.playButton.setVisibility(View.VISIBLE);
        this.thumbnail.setVisibility(View.VISIBLE);
        this.playButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_btn_play));
    }

    /**
     * Playing look. Setting playing here is what makes the next single tap pause instead of
     * reloading the file.
     */
    final void showPlayingState() {
        this.playButton.setVisibility(View.INVISIBLE);
        this.thumbnail.setVisibility(View.INVISIBLE);
        this.playButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_btn_pause));
        this.videoView.setVisibility(View.VISIBLE);
        this.playing = true;
    }


    /**
     * sizeKb is in KB. 2048 gives "2.00 MB" and 512 gives "512.00 KB". Exactly 1024 is not above 1.0,
     * so it gives "1024.00 KB".
     */
    public String formatSize(int sizeKb) {
        // Dividing by 1024.0 keeps the fraction: 1536 gives 1.5, where integer division would give
        // 1.
        double sizeMb = sizeKb / 1024.0d;
        DecimalFormat decimalFormat = new DecimalFormat("0.00");
        if (sizeMb > 1.0d) {
            return decimalFormat.format(sizeMb) + " MB";
        }
        // The KB branch formats the whole input, so the result always ends in .00.
        return decimalFormat.format(sizeKb) + " KB";
    }


    public void shareVideo() {
        try {
            Uri uri = Uri.fromFile(new File(this.imagePath));
            Intent shareImageIntent = new Intent(Intent.ACTION_SEND);
            shareImageIntent.setType("video/*");
            shareImageIntent.putExtra(Intent.EXTRA_STREAM, uri);
            startActivity(Intent.createChooser(shareImageIntent, "Share Video"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Shows the current file's name, path, size and modification date in a dialog that uses the
     * custom font. If the file does not exist, the text views keep their layout defaults. The
     * close button dismisses the dialog.
     */
    public void showDetailsDialog() {
        final Dialog dialog = new Dialog(this);
        // It must be requested before setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.image_detail_dialog);
        dialog.setCancelable(true);
        TextView headingText = dialog.findViewById(R.id.txtTitle);
        headingText.setTypeface(this.typeface);
        TextView nameText = dialog.findViewById(R.id.txtImageName);
        nameText.setTypeface(this.typeface);
        TextView pathText = dialog.findViewById(R.id.txtImagePath);
        pathText.setTypeface(this.typeface);
        TextView sizeText = dialog.findViewById(R.id.txtImageSize);
        sizeText.setTypeface(this.typeface);
        TextView dateText = dialog.findViewById(R.id.txtImageDate);
        dateText.setTypeface(this.typeface);
        ((TextView) dialog.findViewById(R.id.btnCloseDialog)).setTypeface(this.typeface);
        try {
            File imageFile = new File(this.imagePath);
            if (imageFile.exists()) {
                Date imageDate = new Date(imageFile.lastModified());
                // Converts bytes to whole KB, truncating: 1536 bytes gives 1, which formatSize
                // shows as 1.00 KB.
                int imageSize = (int) (imageFile.length() / 1024);
                String imageName = FileNameHelper.getFileName(this.imagePath);
                nameText.setText(imageName);
                pathText.setText(this.imagePath);
                sizeText.setText("" + formatSize(imageSize));
                dateText.setText("" + imageDate);
                Log.e("ImageEditor", "date: " + imageDate);
                Log.e("ImageEditor", "length: " + imageSize);
                Log.e("ImageEditor", "filename: " + imageName);
                Log.e("ImageEditor", "imagePath: " + this.imagePath);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        ((TextView) dialog.findViewById(R.id.btnCloseDialog)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Only back, details, wallpaper and share react. The effect, slide-show and edit buttons and
     * the control layout are registered too, but they fall to default and do nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnBack:
                onBackPressed();
                return;


            case R.id.btnImageDetails:
                showDetailsDialog();
                return;

            case R.id.btnSetWallpaper:
                setAsWallpaper();
                return;

            case R.id.btnShareImage:
                shareVideo();
                return;

            default:
                return;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_editor);
        this.toolbar = findViewById(R.id.my_toolbar);
        backButton = this.toolbar.findViewById(R.id.btnBack);
        this.backButton.setOnClickListener(this);

        setSupportActionBar(this.toolbar);
        this.typeface = Typeface.createFromAsset(getAssets(), "fonts/TITILLIUMWEB-SEMIBOLD.TTF");

        Intent intent = getIntent();
        if (intent == null) {
            finish();
        }

        bindViews();

        // Extras read: imagePath, totalimage, currenrtPosition (zero-based), arrayType and
        // activityname. A missing count or position defaults to 0.
        this.imagePath = intent.getStringExtra("imagePath");
        this.totalImages = intent.getIntExtra("totalimage", 0);
        this.position = intent.getIntExtra("currenrtPosition", 0);
        this.arrayType = intent.getStringExtra("arrayType");
        this.activityName = intent.getStringExtra("activityname");


        // Position 0 with 5 items shows 1/5.
        this.displayIndex = this.position + 1;
        this.counterText.setText(this.displayIndex + "/" + this.totalImages);


        imageSwitcher = (ImageSwitcher) findViewById(R.id.imageSwitcher);
        videoView = (VideoView) findViewById(R.id.videoview);


        // It must come after bindViews and the videoView lookup, since it uses counterText,
        // thumbnail and videoView.
        loadCurrentMedia();


        this.videoView.setOnCompletionListener(new CompletionListener(this));


        this.imageSwitcher.setOnTouchListener(new SwipeListener(this, VideoEditor.this) {
            @Override
            public void onSwipeLeft() {
                super.onSwipeLeft();
                // Keeps position within 0 to totalImages - 1. With 5 items, a left swipe at
                // position 4 does nothing.
                if (position < totalImages - 1) {

                    position = position + 1;
                    displayIndex = displayIndex + 1;
                    loadCurrentMedia();

                }
            }

            @Override
            public void onSwipeRight() {
                super.onSwipeRight();
                // At position 0 a right swipe is ignored.
                if (position >= 1) {

                    position = position - 1;
                    displayIndex = displayIndex - 1;
                    loadCurrentMedia();


                }
            }

            @Override
            public void onSwipeUp() {
                super.onSwipeUp();
            }

            @Override
            public void onSwipeDown() {
                super.onSwipeDown();
            }

            @Override
            public void onLongPressed() {
                super.onLongPressed();

            }

            @Override
            public void onDoubleTapped() {
                super.onDoubleTapped();
            }

            @Override
            public void onSingleTap() {
                super.onSingleTap();

                // Three cases. Not yet started plays from 0. Playing pauses and stores the offset.
                // Started but paused seeks back to savedPosition and resumes. After a video
                // completes, playing stays true and savedPosition is 0, so the next tap lands in
                // the resume branch and plays from the start.
                if (!playing) {
                    savedPosition = 0;
                    playVideo(imagePath);
                } else {

                    if (videoView.isPlaying()) {
                        savedPosition = videoView.getCurrentPosition();
                        videoView.pause();
                        playing = true;
                        videoView.setVisibility(View.GONE);
                        playButton.setVisibility(View.VISIBLE);
                        thumbnail.setVisibility(View.VISIBLE);
                        playButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_btn_play));
                    } else {
                        videoView.seekTo(savedPosition);
                        videoView.start();
                        showPlayingState();
                    }

                }


            }
        });


    }

    /**
     * Returns the screen to the idle look when playback ends and zeroes the offset, so a later
     * resume starts at the beginning.
     */
    class CompletionListener implements MediaPlayer.OnCompletionListener {
        final VideoEditor editor;

        CompletionListener(VideoEditor editor) {
            this.editor = editor;
        }

        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            this.editor.showThumbnail();
            this.editor.savedPosition = 0;
        }
    }


    /**
     * Turns touches into swipe, tap, double-tap and long-press callbacks through a
     * GestureDetector. The base methods only log; the anonymous subclass in onCreate overrides
     * them.
     */
    public class SwipeListener implements View.OnTouchListener {

        final VideoEditor editor;
        private GestureDetector detector;

        public SwipeListener(VideoEditor imageEditor, Context context) {
            this.editor = imageEditor;
            detector = new GestureDetector(context, new GestureListener(this));
        }

        public void onSwipeLeft() {
            Log.e("ImageEditor", "onSwipeLeft: ");
        }

        public void onSwipeRight() {
            Log.e("ImageEditor", "onSwipeRight: ");
        }

        public void onSwipeUp() {
            Log.e("ImageEditor", "onSwipeUp: ");
        }

        public void onSwipeDown() {
            Log.e("ImageEditor", "onSwipeDown: ");
        }

        public void onLongPressed() {
            Log.e("ImageEditor", "onLongClick: ");
        }

        public void onDoubleTapped() {
            Log.e("ImageEditor", "onDoubleClick: ");
        }

        public void onSingleTap() {
            Log.e("ImageEditor", "onClick: ");
        }

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // The detector's result tells the view whether the event was consumed.
            return detector.onTouchEvent(event);
        }

        final class GestureListener extends GestureDetector.SimpleOnGestureListener {
            final SwipeListener listener;

            private GestureListener(SwipeListener swipeListener) {
                this.listener = swipeListener;
            }

            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down event keeps GestureDetector reporting the rest of the gesture,
                // including taps and flings.
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Taps are reported through onSingleTapUp rather than onSingleTapConfirmed, so the
                // first tap of a double tap also toggles playback.
                this.listener.onSingleTap();
                return super.onSingleTapUp(e);
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                this.listener.onDoubleTapped();
                return super.onDoubleTap(e);
            }

            @Override
            public void onLongPress(MotionEvent e) {
                this.listener.onLongPressed();
                super.onLongPress(e);
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                try {
                    float diffY = e2.getY() - e1.getY();
                    float diffX = e2.getX() - e1.getX();
                    if (Math.abs(diffX) > Math.abs(diffY)) {
                        if (Math.abs(diffX) > 80.0f && Math.abs(velocityX) > 400.0f) {
                            if (diffX > 0.0f) {
                                this.listener.onSwipeRight();
                            } else {
                                this.listener.onSwipeLeft();
                            }
                        }
                    } else if (Math.abs(diffY) > 80.0f && Math.abs(velocityY) > 400.0f) {
                        if (diffY > 0.0f) {
                            this.listener.onSwipeDown();
                        } else {
                            this.listener.onSwipeUp();
                        }
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
                // Returning false leaves the fling unconsumed.
                return false;
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Pauses without saving the offset; playing is left as it was.
        if (this.videoView != null) {
            this.videoView.pause();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // If a video had been started, its path is set again and it plays from the beginning,
        // because setVideoPath reloads the file and savedPosition is not used here.
        if (this.videoView != null && playing) {
            this.videoView.setVideoPath(this.imagePath);
            this.videoView.start();
        }

    }
}
