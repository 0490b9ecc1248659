/*
 * Lets the user blur part of an image. onCreate takes the bitmap from GalleryState.cachedBitmap
 * and scales it so its longer side equals the screen width. It then blurs a copy and stacks the
 * two bitmaps, with a MaskBlurView on top. The blur and mask buttons set mode and the
 * blurVisible/showMask pair, which decide which bitmap sits on which layer. The seek bar re-blurs
 * with its progress value, and each shape button records selectedShape and rebuilds the overlay.
 * Done renders contentLayout into a new bitmap, stores it in GalleryState and finishes with
 * RESULT_OK, while Cancel and Back ask for confirmation first.
 */
package fortune.gallery.newgallery.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import app.blur.MaskBlurView;
import com.blur.util.BlurUtils;
import fortune.gallery.newgallery.R;
import fortune.gallery.newgallery.utils.GalleryState;
import fortune.gallery.newgallery.utils.Zoomable_View;

/**
 * Editor screen that stacks two layers of the same image: bottomImage underneath, and a
 * MaskBlurView (previewView) inside rootFrame on top. In mode 0 the bottom layer is the sharp
 * image and the overlay holds the blurred one. Mode 1 swaps them. The input and the output both
 * pass through GalleryState.cachedBitmap.
 */
public class ShapeBlur extends AppCompatActivity implements View.OnClickListener {

    /**
     * Only bottomImage and the twenty shapeNImage fields are filled from the layout. tempShapeView
     * is a scratch reference that each highlight loop in onClick overwrites with every child of
     * shapeHolder in turn, so it holds no lasting state between clicks.
     */
    ImageView bottomImage, shape1Image, shape2Image, shape3Image, shape4Image, shape5Image, shape6Image
            , shape7Image, shape8Image, shape9Image, shape10Image, shape11Image, shape12Image, shape13Image,
            shape14Image, shape15Image, shape16Image, shape17Image, shape18Image, shape19Image, shape20Image, tempShapeView;
    /**
     * Shape number from 1 to 20, one for each R.id.shapeN button. It is static, so every instance
     * shares it, and onCreate resets it to 1, the shape it highlights.
     */
    public static int selectedShape = 1;
    /**
     * Container that holds only previewView. Every update removes all its children before adding
     * previewView back, because a view that still has a parent cannot be added to a ViewGroup
     * again.
     */
    FrameLayout rootFrame;
    /**
     * Its progress value is passed straight to BlurUtils.blur on every change, so the control
     * directly sets the blur applied to originalBitmap.
     */
    SeekBar seekBar;
    /**
     * Blurred copy of originalBitmap. The seek bar replaces it on each change, and the mode
     * listeners and shape buttons read whatever is current, so switching mode or shape keeps the
     * latest blur setting.
     */
    Bitmap blurredBitmap;
    /**
     * Created once in onCreate and never replaced; the handlers only change the bitmap it shows
     * and re-attach it to rootFrame.
     */
    MaskBlurView previewView;
    /**
     * blurVisible and showMask start as opposites and the two mode listeners always set them as
     * opposites. Only the seek bar handler reads them, choosing the layering the other handlers
     * choose from mode.
     */
    public boolean blurVisible = true;
    public boolean showMask = false;
    /**
     * Their tint shows the current mode: custom_main on the active button, white on the other.
     * Every handler that changes or refreshes the mode resets both.
     */
    ImageButton blurImageButton, blurMaskButton;
    /**
     * Parent of the shape buttons. onClick casts each of its children to ImageView, so any child
     * of another type would throw ClassCastException on the first shape click.
     */
    LinearLayout shapeHolder;
    /**
     * Sized in onCreate to the scaled image and centred. Done captures it, so whatever it draws
     * becomes the result bitmap.
     */
    RelativeLayout contentLayout;

    /**
     * Dispatches the shape buttons, Cancel and Done by view id. The twenty shape cases run the
     * same steps and differ only in the number stored and the image highlighted. Each one tints
     * every child of shapeHolder white, tints the chosen shape custom_main, re-tints the mode
     * buttons, then rebuilds the overlay for the current mode. A shape click never changes mode;
     * it only refreshes which bitmap sits on each layer.
     */
    @Override
    public void onClick(View view) {
        // Holds the bitmap handed to previewView in whichever shape case runs; nothing reads it
        // afterwards.
        Bitmap b;
        switch (view.getId()) {
            // Example: tapping shape1 while mode is 1 sets selectedShape to 1 and tints shape1 and
            // the mask button. The blurred bitmap then sits underneath and the sharp one in the
            // overlay.
            case R.id.shape1:
                selectedShape = 1;
                // Whitening every child first clears whichever shape was highlighted before, so
                // only the newly chosen one keeps the custom_main tint.
                for (int i = 0; i < shapeHolder.getChildCount(); i++) {
                    tempShapeView = (ImageView) shapeHolder.getChildAt(i);
                    tempShapeView.setColorFilter(Color.WHITE);
                }
                shape1Image.setColorFilter(getResources().getColor(R.color.custom_main));
                // The mode listeners only ever set 0 or 1. Any other value returns here after the
                // shape tint has changed, leaving the overlay untouched.
                if (mode == 0) {
                    blurImageButton.setColorFilter(getResources().getColor(R.color.custom_main));
                    blurMaskButton.setColorFilter(Color.parseColor("#" + "FFFFFF"));
                } else if (mode == 1) {
                    blurMaskButton.setColorFilter(getResources().getColor(R.color.custom_main));
                    blurImageButton.setColorFilter(Color.parseColor("#" + "FFFFFF"));
                } else
                    return;


                // Removing first is required because previewView is added back below and would
                // otherwise still have rootFrame as its parent.
                rootFrame.removeAllViews();
                // Mode 0 puts the sharp image underneath and the blur in the overlay. The else
                // branch is mode 1, the reverse, since the guard above already returned for any
                // other value.
                if (mode == 0) {
                    bottomImage.setImageBitmap(originalBitmap);
                    b = blurredBitmap;
                    previewView.setImage(b);
                } else {
                    bottomImage.setImageBitmap(blurredBitmap);
                    b = originalBitmap;
                    previewView.setImage(b);
                }
                // Re-attaching puts previewView back as rootFrame's only child, now showing the
                // bitmap chosen above.
                rootFrame.addView(previewView);
                return;

            // Same steps as shape1, storing 2 and highlighting shape2Image.
            case R.id.shape2:
                selectedShape = 2;
                for (int i = 0; i < shapeHolder.getChildCount(); i++) {
                    tempShapeView = (ImageView) shapeHolder.getChildAt(i);
                    tempShapeView.setColorFilter(Color.WHITE);
                }
                shape2Image.setColorFilter(getResources().getColor(R.color.custom_main));
                if (mode == 0) {
                    blurImageButton.setColorFilter(getResources().getColor(R.color.custom_main));
                    blurMaskButton.setColorFilter(Color.parseColor("#" + "FFFFFF"));
                } else if (mode == 1) {
                    blurMaskButton.setColorFilter(getResources().getColor(R.color.custom_main));
                    blurImageButton.setColorFilter(Color.parseColor("#" + "FFFFFF"));
                } else
                    return;


                rootFrame.removeAllViews();
                if (mode == 0) {
                    bottomImage.setImageBitmap(originalBitmap);
                    b = blurredBitmap;
                    previewView.setImage(b);
                } else {
                    bottomImage.setImageBitmap(blurredBitmap);
                    b = originalBitmap;
                    previewView.setImage(b);
                }
                rootFrame.addView(previewView);
                return;

            // Same steps as shape1, storing 3 and highlighting shape3Image.
            case R.id.shape3:
                selectedShape = 3;
                for (int i = 0; i < shapeHolder.getChildCount(); i++) {
                    tempShapeView = (ImageView) shapeHolder.getChildAt(i);
                    tempShapeView.setColorFilter(Color.WHITE);
                }
                shape3Image.setColorFilter(getResources().getColor(R.color.custom_main));
                if (mode == 0) {
                    blurImageButton.setColorFilter(getResources().getColor(R.color.custom_main));
                    blurMaskButton.setColorFilter(Color.parseColor("#" + "FFFFFF"));
                } else if (mode == 1) {
                    blurMaskButton.setColorFilter(getResources().getColor(R.color.custom_main));
                    blurImageButton.setColorFilter(Color.parseColor("#" + "FFFFFF"));
                } else
                    return;


                rootFrame.removeAllViews();
                if (mode == 0) {
                    bottomImage.setImageBitmap(originalBitmap);
                    b = blurredBitmap;
                    previewView.setImage(b);
                } else {
                    bottomImage.setImageBitmap(blurredBitmap);
                    b = originalBitmap;
                    previewView.setImage(b);
                }
                rootFrame.addView(previewView);
                return;

            // Same steps as shape1, storing 4 and highlighting shape4Image.
            case R.id.shape4:
                selectedShape = 4;
                for (int i = 0; i < shapeHolder.getChildCount(); i++) {
                    tempShapeView = (ImageView) shapeHolder.getChildAt(i);
                    tempShapeView.setColorFilter(Color.WHITE);
                }
                shape4Image.setColorFilter(getResources().getColor(R.color.custom_main));
                if (mode == 0) {
                    blurImageButton.setColorFilter(getResources().getColor(R.color.custom_main));
                    blurMaskButton.setColorFilter(Color.parseColor("#" + "FFFFFF"));
                } else if (mode == 1) {
                    blurMaskButton.setColorFilter(getResources().getColor(R.color.custom_main));
                    blurImageButton.setColorFilter(Color.parseColor("#" + "FFFFFF"));
                } else
                    return;


                rootFrame.removeAllViews();
                if (mode == 0) {
                    bottomImage.setImageBitmap(originalBitmap);
                    b = blurredBitmap;
                    previewView.setImage(b);
                } else {
                    bottomImage.setImageBitmap(blurredBitmap);
                    b = originalBitmap;
                    previewView.setImage(b);
                }
                rootFrame.addView(previewView);
                return;

            // Same steps as shape1, storing 5 and highlighting shape5Image.
            case R.id.shape5:
                selectedShape = 5;
                for (int i = 0; i < shapeHolder.getChildCount(); i++) {
                    tempShapeView = (ImageView) shapeHolder.getChildAt(i);
                    tempShapeView.setColorFilter(Color.WHITE);
                }
                shape5Image.setColorFilter(getResources().getColor(R.color.custom_main));
                if (mode == 0) {
                    blurImageButton.setColorFilter(getResources().getColor(R.color.custom_main));
                    blurMaskButton.setColorFilter(Color.parseColor("#" + "FFFFFF"));
                } else if (mode == 1) {
                    blurMaskButton.setColorFilter(getResources().getColor(R.color.custom_main));
                    blurImageButton.setColorFilter(Color.parseColor("#" + "FFFFFF"));
                } else
                    return;


                rootFrame.removeAllViews();
                if (mode == 0) {
                    bottomImage.setImageBitmap(originalBitmap);
                    b = blurredBitmap;
                    previewView.setImage(b);
                } else {
                    bottomImage.setImageBitmap(blurredBitmap);
                    b = originalBitmap;
                    previewView.setImage(b);
                }
                rootFrame.addView(previewView);
                return;

            // Same steps as shape1, storing 6 and highlighting shape6Image.
            case R.id.shape6:
                selectedShape = 6;
                for (int i = 0; i < shapeHolder.getChildCount(); i++) {
                    tempShapeView = (ImageView) shapeHolder.getChildAt(i);
                    tempShapeView.setColorFilter(Color.WHITE);
                }
                shape6Image.setColorFilter(getResources().getColor(R.color.custom_main));
                if (mode == 0) {
                    blurImageButton.setColorFilter(getResources().getColor(R.color.custom_main));
                    blurMaskButton.setColorFilter(Color.parseColor("#" + "FFFFFF"));
                } else if (mode == 1) {
                    blurMaskButton.setColorFilter(getResources().getColor(R.color.custom_main));
                    blurImageButton.setColorFilter(Color.parseColor("#" + "FFFFFF"));
                } else
                    return;


                rootFrame.removeAllViews();
                if (mode == 0) {
                    bottomImage.setImageBitmap(originalBitmap);
                    b = blurredBitmap;
                    previewView.setImage(b);
                } else {
                    bottomImage.setImageBitmap(blurredBitmap);
                    b = originalBitmap;
                    previewView.setImage(b);
                }
                rootFrame.addView(previewView);
                return;

            // Same steps as shape1, storing 7 and highlighting shape7Image.
            case R.id.shape7:
                selectedShape = 7;
                for (int i = 0; i < shapeHolder.getChildCount(); i++) {
                    tempShapeView = (ImageView) shapeHolder.getChildAt(i);
                    tempShapeView.setColorFilter(Color.WHITE);
                }
                shape7Image.setColorFilter(getResources().getColor(R.color.custom_main));
                if (mode == 0) {
                    blurImageButton.setColorFilter(getResources().getColor(R.color.custom_main));
                    blurMaskButton.setColorFilter(Color.parseColor("#" + "FFFFFF"));
                } else if (mode == 1) {
                    blurMaskButton.setColorFilter(getResources().getColor(R.color.custom_main));
                    blurImageButton.setColorFilter(Color.parseColor("#" + "FFFFFF"));
                } else
                    return;


                rootFrame.removeAllViews();
                if (mode == 0) {
                    bottomImage.setImageBitmap(originalBitmap);
                    b = blurredBitmap;
                    previewView.setImage(b);
                } else {
                    bottomImage.setImageBitmap(blurredBitmap);
                    b = originalBitmap;
                    previewView.setImage(b);
                }
                rootFrame.addView(previewView);
                return;

            // Same steps as shape1, storing 8 and highlighting shape8Image.
            case R.id.shape8:
                selectedShape = 8;
                for (int i = 0; i < shapeHolder.getChildCount(); i++) {
                    tempShapeView = (ImageView) shapeHolder.getChildAt(i);
                    tempShapeView.setColorFilter(Color.WHITE);
                }
                shape8Image.setColorFilter(getResources().getColor(R.color.custom_main));
                if (mode == 0) {
                    blurImageButton.setColorFilter(getResources().getColor(R.color.custom_main));
                    blurMaskButton.setColorFilter(Color.parseColor("#" + "FFFFFF"));
                } else if (mode == 1) {
                    blurMaskButton.setColorFilter(getResources().getColor(R.color.custom_main));
                    blurImageButton.setColorFilter(Color.parseColor("#" + "FFFFFF"));
                } else
                    return;


                rootFrame.removeAllViews();
                if (mode == 0) {
                    bottomImage.setImageBitmap(originalBitmap);
                    b = blurredBitmap;
                    previewView.setImage(b);
                } else {
                    bottomImage.setImageBitmap(blurredBitmap);
                    b = originalBitmap;
                    previewView.setImage(b);
                }
                rootFrame.addView(previewView);
                return;

            // Same steps as shape1, storing 9 and highlighting shape9Image.
            case R.id.shape9:
                selectedShape = 9;
                for (int i = 0; i < shapeHolder.getChildCount(); i++) {
                    tempShapeView = (ImageView) shapeHolder.getChildAt(i);
                    tempShapeView.setColorFilter(Color.WHITE);
                }
                shape9Image.setColorFilter(getResources().getColor(R.color.custom_main));
                if (mode == 0) {
                    blurImageButton.setColorFilter(getResources().getColor(R.color.custom_main));
                    blurMaskButton.setColorFilter(Color.parseColor("#" + "FFFFFF"));
                } else if (mode == 1) {
                    blurMaskButton.setColorFilter(getResources().getColor(R.color.custom_main));
                    blurImageButton.setColorFilter(Color.parseColor("#" + "FFFFFF"));
                } else
                    return;


                rootFrame.removeAllViews();
                if (mode == 0) {
                    bottomImage.setImageBitmap(originalBitmap);
                    b = blurredBitmap;
                    previewView.setImage(b);
                } else {
                    bottomImage.setImageBitmap(blurredBitmap);
                    b = originalBitmap;
                    previewView.setImage(b);
                }
                rootFrame.addView(previewView);
                return;

            // Same steps as shape1, storing 10 and highlighting shape10Image.
            case R.id.shape10:
                selectedShape = 10;
                for (int i = 0; i < shapeHolder.getChildCount(); i++) {
                    tempShapeView = (ImageView) shapeHolder.getChildAt(i);
                    tempShapeView.setColorFilter(Color.WHITE);
                }
                shape10Image.setColorFilter(getResources().getColor(R.color.custom_main));
                if (mode == 0) {
                    blurImageButton.setColorFilter(getResources().getColor(R.color.custom_main));
                    blurMaskButton.setColorFilter(Color.parseColor("#" + "FFFFFF"));
                } else if (mode == 1) {
                    blurMaskButton.setColorFilter(getResources().getColor(R.color.custom_main));
                    blurImageButton.setColorFilter(Color.parseColor("#" + "FFFFFF"));
                } else
                    return;


                rootFrame.removeAllViews();
                if (mode == 0) {
                    bottomImage.setImageBitmap(originalBitmap);
                    b = blurredBitmap;
                    previewView.setImage(b);
                } else {
                    bottomImage.setImageBitmap(blurredBitmap);
                    b = originalBitmap;
                    previewView.setImage(b);
                }
                rootFrame.addView(previewView);
                return;

            // Same steps as shape1, storing 11 and highlighting shape11Image.
            case R.id.shape11:
                selectedShape = 11;
                for (int i = 0; i < shapeHolder.getChildCount(); i++) {
                    tempShapeView = (ImageView) shapeHolder.getChildAt(i);
                    tempShapeView.setColorFilter(Color.WHITE);
                }
                shape11Image.setColorFilter(getResources().getColor(R.color.custom_main));
                if (mode == 0) {
                    blurImageButton.setColorFilter(getResources().getColor(R.color.custom_main));
                    blurMaskButton.setColorFilter(Color.parseColor("#" + "FFFFFF"));
                } else if (mode == 1) {
                    blurMaskButton.setColorFilter(getResources().getColor(R.color.custom_main));
                    blurImageButton.setColorFilter(Color.parseColor("#" + "FFFFFF"));
                } else
                    return;


                rootFrame.removeAllViews();
                if (mode == 0) {
                    bottomImage.setImageBitmap(originalBitmap);
                    b = blurredBitmap;
                    previewView.setImage(b);
                } else {
                    bottomImage.setImageBitmap(blurredBitmap);
                    b = originalBitmap;
                    previewView.setImage(b);
                }
                rootFrame.addView(previewView);
                return;

            // Same steps as shape1, storing 12 and highlighting shape12Image.
            case R.id.shape12:
                selectedShape = 12;
                for (int i = 0; i < shapeHolder.getChildCount(); i++) {
                    tempShapeView = (ImageView) shapeHolder.getChildAt(i);
                    tempShapeView.setColorFilter(Color.WHITE);
                }
                shape12Image.setColorFilter(getResources().getColor(R.color.custom_main));
                if (mode == 0) {
                    blurImageButton.setColorFilter(getResources().getColor(R.color.custom_main));
                    blurMaskButton.setColorFilter(Color.parseColor("#" + "FFFFFF"));
                } else if (mode == 1) {
                    blurMaskButton.setColorFilter(getResources().getColor(R.color.custom_main));
                    blurImageButton.setColorFilter(Color.parseColor("#" + "FFFFFF"));
                } else
                    return;


                rootFrame.removeAllViews();
                if (mode == 0) {
                    bottomImage.setImageBitmap(originalBitmap);
                    b = blurredBitmap;
                    previewView.setImage(b);
                } else {
                    bottomImage.setImageBitmap(blurredBitmap);
                    b = originalBitmap;
                    previewView.setImage(b);
                }
                rootFrame.addView(previewView);
                return;

            // Same steps as shape1, storing 13 and highlighting shape13Image.
            case R.id.shape13:
                selectedShape = 13;
                for (int i = 0; i < shapeHolder.getChildCount(); i++) {
                    tempShapeView = (ImageView) shapeHolder.getChildAt(i);
                    tempShapeView.setColorFilter(Color.WHITE);
                }
                shape13Image.setColorFilter(getResources().getColor(R.color.custom_main));
                if (mode == 0) {
                    blurImageButton.setColorFilter(getResources().getColor(R.color.custom_main));
                    blurMaskButton.setColorFilter(Color.parseColor("#" + "FFFFFF"));
                } else if (mode == 1) {
                    blurMaskButton.setColorFilter(getResources().getColor(R.color.custom_main));
                    blurImageButton.setColorFilter(Color.parseColor("#" + "FFFFFF"));
                } else
                    return;


                rootFrame.removeAllViews();
                if (mode == 0) {
                    bottomImage.setImageBitmap(originalBitmap);
                    b = blurredBitmap;
                    previewView.setImage(b);
                } else {
                    bottomImage.setImageBitmap(blurredBitmap);
                    b = originalBitmap;
                    previewView.setImage(b);
                }
                rootFrame.addView(previewView);
                return;

            // Same steps as shape1, storing 14 and highlighting shape14Image.
            case R.id.shape14:
                selectedShape = 14;
                for (int i = 0; i < shapeHolder.getChildCount(); i++) {
                    tempShapeView = (ImageView) shapeHolder.getChildAt(i);
                    tempShapeView.setColorFilter(Color.WHITE);
                }
                shape14Image.setColorFilter(getResources().getColor(R.color.custom_main));
                if (mode == 0) {
                    blurImageButton.setColorFilter(getResources().getColor(R.color.custom_main));
                    blurMaskButton.setColorFilter(Color.parseColor("#" + "FFFFFF"));
                } else if (mode == 1) {
                    blurMaskButton.setColorFilter(getResources().getColor(R.color.custom_main));
                    blurImageButton.setColorFilter(Color.parseColor("#" + "FFFFFF"));
                } else
                    return;


                rootFrame.removeAllViews();
                if (mode == 0) {
                    bottomImage.setImageBitmap(originalBitmap);
                    b = blurredBitmap;
                    previewView.setImage(b);
                } else {
                    bottomImage.setImageBitmap(blurredBitmap);
                    b = originalBitmap;
                    previewView.setImage(b);
                }
                rootFrame.addView(previewView);
                return;

            // Same steps as shape1, storing 15 and highlighting shape15Image.
            case R.id.shape15:
                selectedShape = 15;
                for (int i = 0; i < shapeHolder.getChildCount(); i++) {
                    tempShapeView = (ImageView) shapeHolder.getChildAt(i);
                    tempShapeView.setColorFilter(Color.WHITE);
                }
                shape15Image.setColorFilter(getResources().getColor(R.color.custom_main));
                if (mode == 0) {
                    blurImageButton.setColorFilter(getResources().getColor(R.color.custom_main));
                    blurMaskButton.setColorFilter(Color.parseColor("#" + "FFFFFF"));
                } else if (mode == 1) {
                    blurMaskButton.setColorFilter(getResources().getColor(R.color.custom_main));
                    blurImageButton.setColorFilter(Color.parseColor("#" + "FFFFFF"));
                } else
                    return;


                rootFrame.removeAllViews();
                if (mode == 0) {
                    bottomImage.setImageBitmap(originalBitmap);
                    b = blurredBitmap;
                    previewView.setImage(b);
                } else {
                    bottomImage.setImageBitmap(blurredBitmap);
                    b = originalBitmap;
                    previewView.setImage(b);
                }
                rootFrame.addView(previewView);
                return;

            // Same steps as shape1, storing 16 and highlighting shape16Image.
            case R.id.shape16:
                selectedShape = 16;
                for (int i = 0; i < shapeHolder.getChildCount(); i++) {
                    tempShapeView = (ImageView) shapeHolder.getChildAt(i);
                    tempShapeView.setColorFilter(Color.WHITE);
                }
                shape16Image.setColorFilter(getResources().getColor(R.color.custom_main));
                if (mode == 0) {
                    blurImageButton.setColorFilter(getResources().getColor(R.color.custom_main));
                    blurMaskButton.setColorFilter(Color.parseColor("#" + "FFFFFF"));
                } else if (mode == 1) {
                    blurMaskButton.setColorFilter(getResources().getColor(R.color.custom_main));
                    blurImageButton.setColorFilter(Color.parseColor("#" + "FFFFFF"));
                } else
                    return;


                rootFrame.removeAllViews();
                if (mode == 0) {
                    bottomImage.setImageBitmap(originalBitmap);
                    b = blurredBitmap;
                    previewView.setImage(b);
                } else {
                    bottomImage.setImageBitmap(blurredBitmap);
                    b = originalBitmap;
                    previewView.setImage(b);
                }
                rootFrame.addView(previewView);
                return;

            // Same steps as shape1, storing 17 and highlighting shape17Image.
            case R.id.shape17:
                selectedShape = 17;
                for (int i = 0; i < shapeHolder.getChildCount(); i++) {
                    tempShapeView = (ImageView) shapeHolder.getChildAt(i);
                    tempShapeView.setColorFilter(Color.WHITE);
                }
                shape17Image.setColorFilter(getResources().getColor(R.color.custom_main));
                if (mode == 0) {
                    blurImageButton.setColorFilter(getResources().getColor(R.color.custom_main));
                    blurMaskButton.setColorFilter(Color.parseColor("#" + "FFFFFF"));
                } else if (mode == 1) {
                    blurMaskButton.setColorFilter(getResources().getColor(R.color.custom_main));
                    blurImageButton.setColorFilter(Color.parseColor("#" + "FFFFFF"));
                } else
                    return;


                rootFrame.removeAllViews();
                if (mode == 0) {
                    bottomImage.setImageBitmap(originalBitmap);
                    b = blurredBitmap;
                    previewView.setImage(b);
                } else {
                    bottomImage.setImageBitmap(blurredBitmap);
                    b = originalBitmap;
                    previewView.setImage(b);
                }
                rootFrame.addView(previewView);
                return;

            // Same steps as shape1, storing 18 and highlighting shape18Image.
            case R.id.shape18:
                selectedShape = 18;
                for (int i = 0; i < shapeHolder.getChildCount(); i++) {
                    tempShapeView = (ImageView) shapeHolder.getChildAt(i);
                    tempShapeView.setColorFilter(Color.WHITE);
                }
                shape18Image.setColorFilter(getResources().getColor(R.color.custom_main));
                if (mode == 0) {
                    blurImageButton.setColorFilter(getResources().getColor(R.color.custom_main));
                    blurMaskButton.setColorFilter(Color.parseColor("#" + "FFFFFF"));
                } else if (mode == 1) {
                    blurMaskButton.setColorFilter(getResources().getColor(R.color.custom_main));
                    blurImageButton.setColorFilter(Color.parseColor("#" + "FFFFFF"));
                } else
                    return;


                rootFrame.removeAllViews();
                if (mode == 0) {
                    bottomImage.setImageBitmap(originalBitmap);
                    b = blurredBitmap;
                    previewView.setImage(b);
                } else {
                    bottomImage.setImageBitmap(blurredBitmap);
                    b = originalBitmap;
                    previewView.setImage(b);
                }
                rootFrame.addView(previewView);
                return;

            // Same steps as shape1, storing 19 and highlighting shape19Image.
            case R.id.shape19:
                selectedShape = 19;
                for (int i = 0; i < shapeHolder.getChildCount(); i++) {
                    tempShapeView = (ImageView) shapeHolder.getChildAt(i);
                    tempShapeView.setColorFilter(Color.WHITE);
                }
                shape19Image.setColorFilter(getResources().getColor(R.color.custom_main));
                if (mode == 0) {
                    blurImageButton.setColorFilter(getResources().getColor(R.color.custom_main));
                    blurMaskButton.setColorFilter(Color.parseColor("#" + "FFFFFF"));
                } else if (mode == 1) {
                    blurMaskButton.setColorFilter(getResources().getColor(R.color.custom_main));
                    blurImageButton.setColorFilter(Color.parseColor("#" + "FFFFFF"));
                } else
                    return;


                rootFrame.removeAllViews();
                if (mode == 0) {
                    bottomImage.setImageBitmap(originalBitmap);
                    b = blurredBitmap;
                    previewView.setImage(b);
                } else {
                    bottomImage.setImageBitmap(blurredBitmap);
                    b = originalBitmap;
                    previewView.setImage(b);
                }
                rootFrame.addView(previewView);
                return;

            // Same steps as shape1, storing 20 and highlighting shape20Image, the last of the
            // shape buttons.
            case R.id.shape20:
                selectedShape = 20;
                for (int i = 0; i < shapeHolder.getChildCount(); i++) {
                    tempShapeView = (ImageView) shapeHolder.getChildAt(i);
                    tempShapeView.setColorFilter(Color.WHITE);
                }
                shape20Image.setColorFilter(getResources().getColor(R.color.custom_main));
                if (mode == 0) {
                    blurImageButton.setColorFilter(getResources().getColor(R.color.custom_main));
                    blurMaskButton.setColorFilter(Color.parseColor("#" + "FFFFFF"));
                } else if (mode == 1) {
                    blurMaskButton.setColorFilter(getResources().getColor(R.color.custom_main));
                    blurImageButton.setColorFilter(Color.parseColor("#" + "FFFFFF"));
                } else
                    return;


                rootFrame.removeAllViews();
                if (mode == 0) {

                    bottomImage.setImageBitmap(originalBitmap);
                    b = blurredBitmap;
                    previewView.setImage(b);
                } else {

                    bottomImage.setImageBitmap(blurredBitmap);
                    b = originalBitmap;
                    previewView.setImage(b);
                }
                rootFrame.addView(previewView);
                return;

            // Cancel does not finish directly; it opens the same YES/NO confirmation as the back
            // key.
            case R.id.Scancel:
                showExitDialog();
                break;
            // Done captures contentLayout as it appears now. As the last case it needs no break.
            case R.id.Sdone:
                captureLayout(contentLayout);


        }
    }

    /**
     * Renders layout at its current on-screen size by drawing its view tree onto a Canvas backed
     * by a new ARGB_8888 bitmap. The layout must already be laid out, because a width or height of
     * 0 makes Bitmap.createBitmap throw IllegalArgumentException. Example: after onCreate sized
     * contentLayout to 1080x540, the capture is 1080x540 whatever the resolution of the image
     * passed in.
     */
    public void captureLayout(RelativeLayout layout) {

        Bitmap bitmap = Bitmap.createBitmap(layout.getWidth(),
                layout.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvasBitmap = new Canvas(bitmap);
        // draw paints the layout and all its children as currently shown, so the stacked layers
        // end up flattened into one bitmap.
        layout.draw(canvasBitmap);

        // The result is handed back through the shared GalleryState.cachedBitmap. setResult
        // carries only RESULT_OK, with no Intent data.
        GalleryState.cachedBitmap = bitmap;

        setResult(Activity.RESULT_OK);
        // setResult runs before finish so the result is in place when the activity closes.
        finish();
    }

    /**
     * Confirms leaving without saving. GalleryState.cachedBitmap is not restored, so it keeps the
     * scaled copy that onCreate stored there.
     */
    class YesClickListener implements DialogInterface.OnClickListener {
        /**
         * Activity to close when YES is pressed.
         */
        final ShapeBlur activity;

        YesClickListener(ShapeBlur activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // No setResult is called on this path, so the caller receives the default
            // RESULT_CANCELED.
            activity.finish();

        }
    }

    /**
     * Handler for NO. Its body is empty; the dialog closes itself when a button is pressed,
     * leaving the editor exactly as it was.
     */
    class NoClickListener implements DialogInterface.OnClickListener {
        final ShapeBlur activity;

        NoClickListener(ShapeBlur activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(DialogInterface dialog, int which)
        {

        }
    }

    /**
     * Builds and shows the confirmation dialog shared by Cancel and the back key. YES finishes
     * through YesClickListener, while NO only closes the dialog.
     */
    public void showExitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Do you want to exit");
        builder.setMessage("You will loose the current Process.\nClick Yes to go back else click No");
        builder.setPositiveButton("YES", new YesClickListener(this));
        builder.setNegativeButton("NO", new NoClickListener(this));
        builder.show();
    }

    @Override
    public void onBackPressed() {
        // Back never closes the editor directly; it goes through the same confirmation as Cancel.
        showExitDialog();
    }


    /**
     * Sharp image, scaled in onCreate to the on-screen size. Every blur, including those from the
     * seek bar, starts from this bitmap.
     */
    Bitmap originalBitmap;
    /**
     * 0 puts the blur in the overlay over the sharp image, and 1 puts the sharp image over the
     * blur. Only BlurModeListener and MaskModeListener change it, and onClick reads it to rebuild
     * the layers.
     */
    int mode = 0;

    /**
     * Must complete before any click or seek bar handler runs, since they all use the views and
     * bitmaps set here. The order is: find and tint views, scale the incoming image, size
     * contentLayout, build the blurred copy, then attach the overlay and the listeners.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_shape_blur);

        // Keeps the screen on and hides the status bar while the editor is open.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        bottomImage = (ImageView) findViewById(R.id.bottom);

        rootFrame = (FrameLayout) findViewById(R.id.root);
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        contentLayout = (RelativeLayout) findViewById(R.id.root1);


        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        // Only the screen width is read; it bounds both sides of the scaled image below.
        int width = displayMetrics.widthPixels;


        blurImageButton = (ImageButton) findViewById(R.id.blurimage);
        blurMaskButton = (ImageButton) findViewById(R.id.blurmask);
        shapeHolder = (LinearLayout) findViewById(R.id.horizontal_holder);

        Zoomable_View zoomView = (Zoomable_View) findViewById(R.id.zv);
        zoomView.zoomLocked = false;

        shape1Image = (ImageView) findViewById(R.id.shape1);
        shape2Image = (ImageView) findViewById(R.id.shape2);
        shape3Image = (ImageView) findViewById(R.id.shape3);
        shape4Image = (ImageView) findViewById(R.id.shape4);
        shape5Image = (ImageView) findViewById(R.id.shape5);
        shape6Image = (ImageView) findViewById(R.id.shape6);
        shape7Image = (ImageView) findViewById(R.id.shape7);
        shape8Image = (ImageView) findViewById(R.id.shape8);
        shape9Image = (ImageView) findViewById(R.id.shape9);
        shape10Image = (ImageView) findViewById(R.id.shape10);
        shape11Image = (ImageView) findViewById(R.id.shape11);
        shape12Image = (ImageView) findViewById(R.id.shape12);
        shape13Image = (ImageView) findViewById(R.id.shape13);
        shape14Image = (ImageView) findViewById(R.id.shape14);
        shape15Image = (ImageView) findViewById(R.id.shape15);
        shape16Image = (ImageView) findViewById(R.id.shape16);
        shape17Image = (ImageView) findViewById(R.id.shape17);
        shape18Image = (ImageView) findViewById(R.id.shape18);
        shape19Image = (ImageView) findViewById(R.id.shape19);
        shape20Image = (ImageView) findViewById(R.id.shape20);

        // Every shape starts white; shape1 is tinted custom_main further down to match
        // selectedShape 1.
        shape1Image.setColorFilter(Color.parseColor("#" + "FFFFFF"));
        shape2Image.setColorFilter(Color.parseColor("#" + "FFFFFF"));
        shape3Image.setColorFilter(Color.parseColor("#" + "FFFFFF"));
        shape4Image.setColorFilter(Color.parseColor("#" + "FFFFFF"));
        shape5Image.setColorFilter(Color.parseColor("#" + "FFFFFF"));
        shape6Image.setColorFilter(Color.parseColor("#" + "FFFFFF"));
        shape7Image.setColorFilter(Color.parseColor("#" + "FFFFFF"));
        shape8Image.setColorFilter(Color.parseColor("#" + "FFFFFF"));
        shape9Image.setColorFilter(Color.parseColor("#" + "FFFFFF"));
        shape10Image.setColorFilter(Color.parseColor("#" + "FFFFFF"));
        shape11Image.setColorFilter(Color.parseColor("#" + "FFFFFF"));
        shape12Image.setColorFilter(Color.parseColor("#" + "FFFFFF"));
        shape13Image.setColorFilter(Color.parseColor("#" + "FFFFFF"));
        shape14Image.setColorFilter(Color.parseColor("#" + "FFFFFF"));
        shape15Image.setColorFilter(Color.parseColor("#" + "FFFFFF"));
        shape16Image.setColorFilter(Color.parseColor("#" + "FFFFFF"));
        shape17Image.setColorFilter(Color.parseColor("#" + "FFFFFF"));
        shape18Image.setColorFilter(Color.parseColor("#" + "FFFFFF"));
        shape19Image.setColorFilter(Color.parseColor("#" + "FFFFFF"));
        shape20Image.setColorFilter(Color.parseColor("#" + "FFFFFF"));


        // GalleryState.cachedBitmap must be set before this activity starts. The size arithmetic
        // below dereferences it, and a null throws NullPointerException.
        originalBitmap = GalleryState.cachedBitmap;


        // scale the image by the smaller of the two ratios against the screen width
        float widthRatio = (float) width / GalleryState.cachedBitmap.getWidth();
        // Both ratios divide the screen width, so the smaller one fits the image into a
        // width-by-width square with its longer side equal to the screen width.
        float heightRatio = (float) width / GalleryState.cachedBitmap.getHeight();
        // Example with width 1080: a 2160x1080 image gives ratios 0.5 and 1.0, so minRatio is 0.5
        // and the size is 1080x540. A 1000x2000 image gives 1.08 and 0.54, so the size is
        // 540x1080.
        float minRatio = widthRatio;
        if (widthRatio > heightRatio)
            minRatio = heightRatio;

        // The int casts truncate toward zero, so any fractional pixel is dropped.
        int s_width = (int) (GalleryState.cachedBitmap.getWidth() * minRatio);
        int s_height = (int) (GalleryState.cachedBitmap.getHeight() * minRatio);

        // Publishes the on-screen image size through GalleryState.
        GalleryState.scaledWidth = s_width;
        GalleryState.scaledHeight = s_height;

        // contentLayout gets exactly the scaled size and is centred in its parent, so its capture
        // has the same dimensions as originalBitmap.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                (int) (GalleryState.cachedBitmap.getWidth() * minRatio),
                (int) (GalleryState.cachedBitmap.getHeight() * minRatio));
        lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        contentLayout.setLayoutParams(lp);

        // From here on originalBitmap is the scaled copy, made without filtering, and every later
        // blur starts from it.
        originalBitmap = Bitmap.createScaledBitmap(originalBitmap, s_width, s_height, false);
        // Replaces the incoming bitmap in GalleryState with one at the on-screen size.
        GalleryState.cachedBitmap = Bitmap.createScaledBitmap(originalBitmap, s_width, s_height, false);

        bottomImage.setImageBitmap(originalBitmap);

        // The first blur uses 50; once the seek bar moves, its progress value is used instead.
        blurredBitmap = BlurUtils.blur(originalBitmap, 50);
        // Rescaling to s_width x s_height makes the blurred layer match the sharp one in size,
        // whatever size BlurUtils.blur returns.
        blurredBitmap = Bitmap.createScaledBitmap(blurredBitmap, s_width, s_height, false);


        // Reset because the field is static and may still hold a shape from an earlier run of this
        // screen.
        selectedShape = 1;
        // The overlay starts in mode 0, with the blurred image over the sharp one set on
        // bottomImage above.
        previewView = new MaskBlurView(this);
        previewView.setImage(blurredBitmap);

        rootFrame.addView(previewView);

        // The initial tints match mode 0 and selectedShape 1.
        blurImageButton.setColorFilter(getResources().getColor(R.color.custom_main));
        shape1Image.setColorFilter(getResources().getColor(R.color.custom_main));

        blurImageButton.setOnClickListener(new BlurModeListener());
        blurMaskButton.setOnClickListener(new MaskModeListener());
        // Each progress change re-blurs originalBitmap with the new value and rebuilds both
        // layers. It runs on the UI thread for every step of a drag.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The result replaces blurredBitmap, so later mode or shape clicks reuse this blur
                // instead of the one made in onCreate.
                blurredBitmap = BlurUtils.blur(originalBitmap, progress);
                rootFrame.removeAllViews();
                // The flag pair mirrors mode. The first branch matches mode 0 and the second mode
                // 1. If the flags were ever equal, neither branch would run and rootFrame would
                // stay empty until the next rebuild.
                if (blurVisible && !showMask) {
                    bottomImage.setImageBitmap(originalBitmap);
                    previewView.setImage(blurredBitmap);
                    rootFrame.addView(previewView);
                } else if (showMask && !blurVisible) {
                    bottomImage.setImageBitmap(blurredBitmap);
                    previewView.setImage(originalBitmap);
                    rootFrame.addView(previewView);
                }

            }

            // Only progress changes matter; touch start and stop need no action.
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });


    }

    /**
     * Switches to mode 0: sharp image underneath, current blur in the overlay, blur button tinted.
     * It also sets the flag pair so the seek bar handler picks the same layering.
     */
    class BlurModeListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            mode = 0;
            blurImageButton.setColorFilter(getResources().getColor(R.color.custom_main));
            blurMaskButton.setColorFilter(Color.parseColor("#" + "FFFFFF"));
            blurVisible = true;
            showMask = false;

            bottomImage.setImageBitmap(originalBitmap);
            // removeAllViews comes before addView because previewView is already a child of
            // rootFrame.
            rootFrame.removeAllViews();
            previewView.setImage(blurredBitmap);
            rootFrame.addView(previewView);

        }
    }

    /**
     * Switches to mode 1, the reverse layering: current blur underneath, sharp image in the
     * overlay, mask button tinted, and the flag pair set to match.
     */
    class MaskModeListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            mode = 1;
            blurMaskButton.setColorFilter(getResources().getColor(R.color.custom_main));
            blurImageButton.setColorFilter(Color.parseColor("#" + "FFFFFF"));
            blurVisible = false;
            showMask = true;
            bottomImage.setImageBitmap(blurredBitmap);
            rootFrame.removeAllViews();
            previewView.setImage(originalBitmap);
            rootFrame.addView(previewView);

        }
    }
}
