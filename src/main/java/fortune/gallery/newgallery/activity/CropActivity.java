/*
 * Shows the bitmap left in GalleryState.cachedBitmap inside a CropImageView and lets the user
 * choose a crop shape or ratio and rotate the image. When Done is pressed it stores the crop in
 * GalleryState.croppedBitmap and returns RESULT_OK. onCreate inflates the layout, binds the views,
 * sets square mode and then loads the shared bitmap. Every button click goes through one listener
 * that switches on the view id. Each mode button first whitens all ten indicator icons and then
 * tints its own, so at most one icon is highlighted.
 */
package fortune.gallery.newgallery.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.isseiaoki.simplecropview.CropImageView;

import fortune.gallery.newgallery.R;
import fortune.gallery.newgallery.utils.GalleryState;

public class CropActivity extends AppCompatActivity {

    /**
     * The library view that holds the image, the current crop frame and the crop mode, and that
     * produces the cropped bitmap.
     */
    private CropImageView cropView;
    /**
     * One listener instance is shared by every button. It is an inner, non-static class, so it can
     * call the activity's methods and fields directly.
     */
    private final View.OnClickListener clickListener = new ButtonClickListener();
    /**
     * Icons tinted to mark the selected crop mode. onCreate sets SQUARE mode but never tints
     * square1x1Indicator, so any highlight shown at start comes from the layout.
     */
    private ImageView freeIndicator, ratio3x4Indicator, ratio4x3Indicator, ratio9x16Indicator, ratio16x9Indicator, square1x1Indicator, fitImageIndicator, customIndicator, circleIndicator, circleSquareIndicator;
    /**
     * Holds the same object as GalleryState.cachedBitmap. It is read only once, in onCreate.
     */
    private Bitmap bitmap;

    /**
     * Must run after setContentView, because findViewById searches the inflated layout and would
     * return null before it. All clickable ids share clickListener, and the ten indicator icons
     * are cached for later tinting.
     */
    private void bindViews() {
        cropView = (CropImageView) this.findViewById(R.id.cropImageView);
        findViewById(R.id.buttonDone).setOnClickListener(clickListener);
        findViewById(R.id.Iv_back_crop).setOnClickListener(clickListener);
        findViewById(R.id.buttonRotateLeft).setOnClickListener(clickListener);
        findViewById(R.id.buttonRotateRight).setOnClickListener(clickListener);
        findViewById(R.id.buttonDone).setOnClickListener(clickListener);
        findViewById(R.id.buttonFitImage).setOnClickListener(clickListener);
        findViewById(R.id.button1_1).setOnClickListener(clickListener);
        findViewById(R.id.button3_4).setOnClickListener(clickListener);
        findViewById(R.id.button4_3).setOnClickListener(clickListener);
        findViewById(R.id.button9_16).setOnClickListener(clickListener);
        findViewById(R.id.button16_9).setOnClickListener(clickListener);
        findViewById(R.id.buttonFree).setOnClickListener(clickListener);
        findViewById(R.id.buttonRotateLeft).setOnClickListener(clickListener);
        findViewById(R.id.buttonRotateRight).setOnClickListener(clickListener);
        findViewById(R.id.buttonCustom).setOnClickListener(clickListener);
        findViewById(R.id.buttonCircle).setOnClickListener(clickListener);
        findViewById(R.id.buttonShowCircleButCropAsSquare).setOnClickListener(clickListener);
        freeIndicator = (ImageView) findViewById(R.id.iv_free);
        square1x1Indicator = (ImageView) findViewById(R.id.iv_one11);
        fitImageIndicator = (ImageView) findViewById(R.id.iv_fitImage);
        ratio3x4Indicator = (ImageView) findViewById(R.id.iv_34);
        ratio4x3Indicator = (ImageView) findViewById(R.id.iv_43);
        ratio9x16Indicator = (ImageView) findViewById(R.id.iv_916);
        ratio16x9Indicator = (ImageView) findViewById(R.id.iv_169);
        customIndicator = (ImageView) findViewById(R.id.iv_custom);
        circleIndicator = (ImageView) findViewById(R.id.iv_circle);
        circleSquareIndicator = (ImageView) findViewById(R.id.iv_squrecircle);
    }

    /**
     * Paints all ten indicators white so that only the one tinted next stays highlighted. Rotate
     * and back also call this, so after a rotation no icon is highlighted even though the crop
     * mode is unchanged.
     */
    private void resetIndicatorColors() {
        freeIndicator.setColorFilter(getResources().getColor(R.color.colorWhite));
        square1x1Indicator.setColorFilter(getResources().getColor(R.color.colorWhite));
        fitImageIndicator.setColorFilter(getResources().getColor(R.color.colorWhite));
        ratio3x4Indicator.setColorFilter(getResources().getColor(R.color.colorWhite));
        ratio4x3Indicator.setColorFilter(getResources().getColor(R.color.colorWhite));
        ratio9x16Indicator.setColorFilter(getResources().getColor(R.color.colorWhite));
        ratio16x9Indicator.setColorFilter(getResources().getColor(R.color.colorWhite));
        customIndicator.setColorFilter(getResources().getColor(R.color.colorWhite));
        circleIndicator.setColorFilter(getResources().getColor(R.color.colorWhite));
        circleSquareIndicator.setColorFilter(getResources().getColor(R.color.colorWhite));
    }

    /**
     * Finishes without calling setResult, so the caller gets RESULT_CANCELED and
     * GalleryState.croppedBitmap is not written.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop);
        // The window flag is applied after the layout is set. It hides the status bar for this
        // screen only.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        bindViews();
        // The mode is chosen before the image is loaded, so the first frame the user sees is
        // already square.
        cropView.setCropMode(CropImageView.CropMode.SQUARE); // default is SQUARE
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) getApplicationContext().getSystemService(WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
        // The image arrives through the static GalleryState.cachedBitmap, not through intent
        // extras, so the caller must set it before starting this activity. The same bitmap object
        // is shown here.
        bitmap = GalleryState.cachedBitmap;
        cropView.setImageBitmap(bitmap);
    }

    class ButtonClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Ids with no matching case fall through the switch and do nothing.
            switch (v.getId()) {
                case R.id.Iv_back_crop:
                    resetIndicatorColors();
                    onBackPressed();
                    break;

                // The crop is read from the view at the moment Done is pressed, so it reflects the
                // latest rotation, mode and frame position.
                case R.id.buttonDone:
                    // The result is written to the static field before setResult and finish, so it
                    // is already there when the caller handles RESULT_OK.
                    GalleryState.croppedBitmap = cropView.getCroppedBitmap();
                    setResult(Activity.RESULT_OK);
                    finish();
                    break;

                // ROTATE_M90D turns the image 90 degrees counter-clockwise. Pressing the button
                // four times returns the image to its start.
                case R.id.buttonRotateLeft:
                    resetIndicatorColors();
                    cropView.rotateImage(CropImageView.RotateDegrees.ROTATE_M90D);
                    break;

                case R.id.buttonRotateRight:
                    resetIndicatorColors();
                    cropView.rotateImage(CropImageView.RotateDegrees.ROTATE_90D);
                    break;

                // FIT_IMAGE makes the frame take the image's own aspect ratio. For example, a
                // 4000x3000 image gets a 4:3 frame.
                case R.id.buttonFitImage:
                    resetIndicatorColors();
                    fitImageIndicator.setColorFilter(getResources().getColor(R.color.custom_main));
                    cropView.setCropMode(CropImageView.CropMode.FIT_IMAGE);
                    break;

                case R.id.button1_1:
                    resetIndicatorColors();
                    square1x1Indicator.setColorFilter(getResources().getColor(R.color.custom_main));
                    cropView.setCropMode(CropImageView.CropMode.SQUARE);
                    break;

                // The ratio is width to height, so 3:4 gives a portrait frame. A frame 300 px wide
                // is 400 px tall.
                case R.id.button3_4:
                    resetIndicatorColors();
                    ratio3x4Indicator.setColorFilter(getResources().getColor(R.color.custom_main));
                    cropView.setCropMode(CropImageView.CropMode.RATIO_3_4);
                    break;

                case R.id.button4_3:
                    resetIndicatorColors();
                    ratio4x3Indicator.setColorFilter(getResources().getColor(R.color.custom_main));
                    cropView.setCropMode(CropImageView.CropMode.RATIO_4_3);
                    break;

                case R.id.button9_16:
                    resetIndicatorColors();
                    ratio9x16Indicator.setColorFilter(getResources().getColor(R.color.custom_main));
                    cropView.setCropMode(CropImageView.CropMode.RATIO_9_16);
                    break;

                // 16:9 is a landscape frame: a frame 1600 px wide is 900 px tall.
                case R.id.button16_9:
                    resetIndicatorColors();
                    ratio16x9Indicator.setColorFilter(getResources().getColor(R.color.custom_main));
                    cropView.setCropMode(CropImageView.CropMode.RATIO_16_9);
                    break;

                case R.id.buttonFree:
                    resetIndicatorColors();
                    freeIndicator.setColorFilter(getResources().getColor(R.color.custom_main));
                    cropView.setCropMode(CropImageView.CropMode.FREE);
                    break;

                case R.id.buttonCircle:
                    resetIndicatorColors();
                    circleIndicator.setColorFilter(getResources().getColor(R.color.custom_main));
                    cropView.setCropMode(CropImageView.CropMode.CIRCLE);
                    break;

                // CIRCLE_SQUARE shows a circular guide but returns a square bitmap, whereas CIRCLE
                // at 159 crops the corners outside the circle.
                case R.id.buttonShowCircleButCropAsSquare:
                    resetIndicatorColors();
                    circleSquareIndicator.setColorFilter(getResources().getColor(R.color.custom_main));
                    cropView.setCropMode(CropImageView.CropMode.CIRCLE_SQUARE);
                    break;

                // setCustomRatio switches the view to its custom mode with a width-to-height ratio
                // of 7:5. For example, a frame 700 px wide is 500 px tall.
                case R.id.buttonCustom:
                    resetIndicatorColors();
                    customIndicator.setColorFilter(getResources().getColor(R.color.custom_main));
                    cropView.setCustomRatio(7, 5);
                    break;
            }
        }
    }
}
