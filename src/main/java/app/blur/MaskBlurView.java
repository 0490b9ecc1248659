/*
 * Shows a bitmap centred in the view and, over it, draws a shape mask chosen from twenty drawables
 * with a CLEAR paint, so that region of the view's layer is erased. setImage has to run before the
 * view draws, because it loads the source and mask bitmaps, the CLEAR paint and the screen-based
 * offsets that onDraw reads. onTouchEvent first feeds a ScaleGestureDetector, whose listener
 * changes scale. Otherwise it turns one-finger drags into translateX and translateY. onDraw
 * applies scale and then translation before drawing the mask. Touch state such as the active
 * pointer id, the last touch position and touchMode lives in fields that carry over from one event
 * to the next.
 */
package app.blur;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import fortune.gallery.newgallery.R;
import fortune.gallery.newgallery.activity.ShapeBlur;

/**
 * View to show an image with a shape as overlay
 */
public class MaskBlurView extends View {

    PointF pivot = new PointF(100, 100);
    boolean enabled = true;
    /**
     * Image drawn centred in the view and also copied into the temporary mask bitmap on each draw.
     */
    Bitmap sourceBitmap;

    Bitmap maskBitmap;
    /**
     * Where the masked bitmap is drawn in the scaled and translated canvas. setImage computes it
     * from the screen size.
     */
    int offsetX = 0;
    int offsetY = 0;
    /**
     * The clearing Paint used to draw the masked Bitmap
     */
    private Paint maskPaint;

    /**
     * ScaleListener resets this to a pure scale. One-finger moves set it to savedMatrix plus the
     * finger's offset from lastTouchPoint.
     */
    Matrix drawMatrix = new Matrix();
    Matrix savedMatrix = new Matrix();

    PointF lastTouchPoint = new PointF();

    /**
     * Active pointer's position at the previous event. Each drag adds the difference to the
     * translation and then overwrites these.
     */
    private float lastTouchX;
    private float lastTouchY;
    boolean dragging = false;
    private int activePointerId = MotionEvent.INVALID_POINTER_ID;
    private float boundsWidth = 300;
    private float boundsHeight = 300;
    //scale and translate values which are updated by the gestures
    private float scale = 0.6f;
    /**
     * Drag offset applied after the scale, so it is in scaled units. With scale 0.6, a 100-pixel
     * drag moves the mask 60 pixels on screen.
     */
    private float translateX;
    private float translateY;
    /**
     * 0 when idle, 1 after the first finger goes down, 2 once a second finger lands more than 5
     * pixels away. In mode 2, moves record pinchRatio instead of translating drawMatrix.
     */
    int touchMode = 0;
    int screenWidth, screenHeight, scaledWidth, scaledHeight;
    boolean scaling = false;

    private ScaleGestureDetector scaleDetector;

    private float focusX;

    private float focusY;

    float pinchRatio;

    /**
     * Finger distance when the second pointer went down. It is the divisor for pinchRatio.
     */
    float baseSpacing = 1;

    PointF midPoint = new PointF();


    public MaskBlurView(Context context) {
        super(context);
        // The listener writes the shared scale field, which onDraw reads.
        scaleDetector = new ScaleGestureDetector(context, new ScaleListener());

    }

    /**
     * Determine the space between the first two fingers
     */
    private float spacing(MotionEvent event) {
        // Needs at least two pointers down, because index 1 is read. For offsets of 3 and 4 pixels
        // it returns 5.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        System.out.println("spacing x :---- " + x + "  spacing y :---- " + y);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Calculate the mid point of the first two fingers
     */
    private void computeMidpoint(PointF mid, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        // Fingers at (100, 200) and (300, 400) give a midpoint of (200, 300).
        mid.set(x / 2, y / 2);
    }

    public void setImage(Bitmap sourceBitmap) {

        // Turning drawing on lets onDraw run. The hardware layer gives the view its own buffer, so
        // the CLEAR paint erases pixels there.
        setWillNotDraw(false);
        setLayerType(View.LAYER_TYPE_HARDWARE, null);
        this.sourceBitmap = sourceBitmap;
        maskPaint = new Paint();
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        // mask_1 is loaded first, so any selectedShape outside 1 to 20 keeps it.
        maskBitmap = BitmapFactory.decodeResource(this.
                getResources(), R.drawable.mask_1);
        switch (ShapeBlur.selectedShape) {
            case 1:
                maskBitmap = BitmapFactory.decodeResource(this.
                        getResources(), R.drawable.mask_1);
                break;
            case 2:
                maskBitmap = BitmapFactory.decodeResource(this.
                        getResources(), R.drawable.mask_2);
                break;
            case 3:
                maskBitmap = BitmapFactory.decodeResource(this.
                        getResources(), R.drawable.mask_3);
                break;
            case 4:
                maskBitmap = BitmapFactory.decodeResource(this.
                        getResources(), R.drawable.mask_4);
                break;
            case 5:
                maskBitmap = BitmapFactory.decodeResource(this.
                        getResources(), R.drawable.mask_5);
                break;
            case 6:
                maskBitmap = BitmapFactory.decodeResource(this.
                        getResources(), R.drawable.mask_6);
                break;
            case 7:
                maskBitmap = BitmapFactory.decodeResource(this.
                        getResources(), R.drawable.mask_7);
                break;
            case 8:
                maskBitmap = BitmapFactory.decodeResource(this.
                        getResources(), R.drawable.mask_8);
                break;
            case 9:
                maskBitmap = BitmapFactory.decodeResource(this.
                        getResources(), R.drawable.mask_9);
                break;
            case 10:
                maskBitmap = BitmapFactory.decodeResource(this.
                        getResources(), R.drawable.mask_10);
                break;
            case 11:
                maskBitmap = BitmapFactory.decodeResource(this.
                        getResources(), R.drawable.mask_11);
                break;
            case 12:
                maskBitmap = BitmapFactory.decodeResource(this.
                        getResources(), R.drawable.mask_12);
                break;
            case 13:
                maskBitmap = BitmapFactory.decodeResource(this.
                        getResources(), R.drawable.mask_13);
                break;
            case 14:
                maskBitmap = BitmapFactory.decodeResource(this.
                        getResources(), R.drawable.mask_14);
                break;
            case 15:
                maskBitmap = BitmapFactory.decodeResource(this.
                        getResources(), R.drawable.mask_15);
                break;
            case 16:
                maskBitmap = BitmapFactory.decodeResource(this.
                        getResources(), R.drawable.mask_16);
                break;
            case 17:
                maskBitmap = BitmapFactory.decodeResource(this.
                        getResources(), R.drawable.mask_17);
                break;
            case 18:
                maskBitmap = BitmapFactory.decodeResource(this.
                        getResources(), R.drawable.mask_18);
                break;
            case 19:
                maskBitmap = BitmapFactory.decodeResource(this.
                        getResources(), R.drawable.mask_19);
                break;
            case 20:
                maskBitmap = BitmapFactory.decodeResource(this.
                        getResources(), R.drawable.mask_20);
                break;


        }


        DisplayMetrics metrics = getResources().getDisplayMetrics();
        float density = getResources().getDisplayMetrics().density;
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        // The mask is stretched to a fixed square: 800 pixels on screens wider than 1000 pixels,
        // otherwise 500.
        if (screenWidth > 1000) {
            maskBitmap = Bitmap.createScaledBitmap(maskBitmap, 800, 800, false);
        } else {
            maskBitmap = Bitmap.createScaledBitmap(maskBitmap, 500, 500, false);
        }

        offsetX = (screenWidth - sourceBitmap.getWidth()) / 2;
        // For a 1080x1920 screen at density 3 with a 1000x1500 image, offsetX is 40 and offsetY is
        // (1920 - 150 - 1500) / 2 = 135.
        offsetY = (int) (((screenHeight) - 50 * density - sourceBitmap.getHeight()) / 2);
    }

    @Override
    protected void onDraw(Canvas canvas) {


        Bitmap source = sourceBitmap;


        // A new alpha-only bitmap the size of the mask is made on every draw, so it holds coverage
        // but no colour.
        Bitmap mask = Bitmap.createBitmap(maskBitmap.getWidth(),
                maskBitmap.getHeight(), Bitmap.Config.ALPHA_8);

        scaledWidth =   sourceBitmap.getScaledWidth(canvas);
        scaledHeight =    sourceBitmap.getScaledHeight(canvas);

        System.out.println(" width: " + scaledWidth);
        System.out.println(" width: " + scaledWidth);
        System.out.println(" height: " + scaledHeight);
        System.out.println(" height: " + scaledHeight);


        // Drawn before the canvas transforms, so the photo itself never moves or zooms. With a
        // canvas 1080 wide and an image 1000 wide, x is 40.
        canvas.drawBitmap( sourceBitmap,
                ((canvas.getWidth()- sourceBitmap.getWidth())/2),
                ((canvas.getHeight()- sourceBitmap.getHeight())/2), null);


        // Scales about the centre of the source's scaled size, then translates. The drag offset is
        // therefore multiplied by scale.
        canvas.scale(scale, scale, scaledWidth/2, scaledHeight/2);
        canvas.translate(translateX, translateY);


        // boundsWidth and boundsHeight start at 300 and are not reassigned in this class, so this
        // block runs on every draw.
        if (boundsWidth >= 0 && boundsHeight >= 0) {
            Canvas bitmapCanvas = new Canvas(mask);
            Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_ATOP));


            bitmapCanvas.drawBitmap(source, 0, 0, null);
            // Under Porter-Duff DST_ATOP the result alpha equals the source alpha, so the bitmap
            // ends up with the mask's alpha.
            bitmapCanvas.drawBitmap(maskBitmap, 0, 0, maskPaint);

            // Draw the masked Bitmap onto the view with the clearing paint
            maskPaint.setXfermode(null);
            // Uses the field's CLEAR paint, not the local paint, so the covered area of the view's
            // layer is cleared at offsetX and offsetY in transformed coordinates.
            canvas.drawBitmap(mask, offsetX, offsetY,
                    this.maskPaint);
        }


    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // The detector sees the event first, so isInProgress below reflects this event.
        scaleDetector.onTouchEvent(event);

        final int action = event.getAction();

        // Masked action bits are a subset of the raw action, so the AND yields the masked code. A
        // second finger at index 1 gives 0x0105 & 0x05 = 5, which is ACTION_POINTER_DOWN.
        switch (action & event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                if (!scaleDetector.isInProgress()) {
                    final float x = event.getX();
                    final float y = event.getY();
                    lastTouchX = x;
                    lastTouchY = y;
                    // The first finger becomes the pointer that later drags follow.
                    activePointerId = event.getPointerId(0);
                }
                savedMatrix.set(drawMatrix);
                // Save the start place
                lastTouchPoint.set(event.getX(), event.getY());
                touchMode = 1;

                break;
            }

            case MotionEvent.ACTION_MOVE: {

                // Drag path: the translation grows by the pointer's movement since the last event.
                if (!scaleDetector.isInProgress()) {
                    final int pointerIndex = event.findPointerIndex(activePointerId);
                    final float x = event.getX(pointerIndex);
                    final float y = event.getY(pointerIndex);

                    translateX += x - lastTouchX;
                    translateY += y - lastTouchY;

                    System.out.println("@@@@@@@@@@@ mposx " + translateX);
                    System.out.println("@@@@@@@@@@@ mposy " + translateY);


                    invalidate();

                    // Rebasing the last position keeps each move adding only its own delta.
                    lastTouchX = x;
                    lastTouchY = y;
                } else if (scaleDetector.isInProgress()) {
                    //remember the current focus point of the scale gesture
                    float focusX = scaleDetector.getFocusX();
                    float focusY = scaleDetector.getFocusY();
                    float ofocusX = this.focusX;
                    float ofocusY = this.focusY;


                    invalidate();
                    // Stores the gesture's focus so the next move can compare against it.
                    this.focusX = focusX;
                    this.focusY = focusY;

                    System.out.println("move1:" + focusX + "move2:" + focusY);
                }


                // Pinch mode: if the fingers are still more than 5 pixels apart, the break skips
                // the translation below.
                if (touchMode == 2) {
                    // Calculate the distance between the fingers
                    float spacing = spacing(event);
                    //If the fingers are far enough apart, restore the saved
                    //matrix and record the pinch ratio
                    if (spacing > 5) {
                        // pinchRatio compares current and starting spacing. A start of 200 and a
                        // current spacing of 300 give 1.5.
                        drawMatrix.set(savedMatrix);
                        // Calculate the ratio between the start distance and current
                        pinchRatio = spacing / baseSpacing;

                        System.out.println("@@@@@@@@@ mid x " + midPoint.x + "@@@@@@@@@ mid y " + midPoint.y);
                        break;
                    }
                }

                // Set the translation composed with the saved matrix
                drawMatrix.set(savedMatrix);
                // Translation is measured from where the first finger went down, on top of the
                // matrix saved then.
                drawMatrix.postTranslate(event.getX() - lastTouchPoint.x
                        , event.getY() - lastTouchPoint.y);

                break;
            }

            case MotionEvent.ACTION_UP: {
                // Lifting the last finger clears both the pointer and the mode.
                activePointerId = MotionEvent.INVALID_POINTER_ID;
                touchMode = 0;
                break;
            }

            case MotionEvent.ACTION_CANCEL: {
                // Cancel clears only the pointer and leaves touchMode as it was.
                activePointerId = MotionEvent.INVALID_POINTER_ID;
                break;
            }

            case MotionEvent.ACTION_POINTER_DOWN: {
                //for the first focus values
                if (scaleDetector.isInProgress()) {
                    float focusX = scaleDetector.getFocusX();
                    float focusY = scaleDetector.getFocusY();

                    this.focusX = focusX;
                    this.focusY = focusY;
                }

                // Spacing is taken from pointers 0 and 1 each time a further finger goes down.
                baseSpacing = spacing(event);
                // If the spacing is big enough, assume the user intended to zoom

                if (baseSpacing > 5) {
                    // Saves the current matrix so pinch moves restore from it.
                    savedMatrix.set(drawMatrix);
                    computeMidpoint(midPoint, event);
                    touchMode = 2;
                }
                break;
            }

            case MotionEvent.ACTION_POINTER_UP: {
                // The lifted pointer's index comes from the high action bits. 0x0106 gives index
                // 1.
                final int pointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK)
                        >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                final int pointerId = event.getPointerId(pointerIndex);
                if (pointerId == activePointerId) {
                    // This was our active pointer going up. Choose a new
                    // active pointer and adjust accordingly.
                    final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                    // If the active finger lifts, the other of the first two becomes active.
                    // Rebasing on its position stops the drag from jumping.
                    lastTouchX = event.getX(newPointerIndex);
                    lastTouchY = event.getY(newPointerIndex);
                    activePointerId = event.getPointerId(newPointerIndex);
                    touchMode = 0;
                } else {
                    // Another finger lifted. The active pointer's position is re-read because
                    // indices may shift.
                    final int tempPointerIndex = event.findPointerIndex(activePointerId);
                    lastTouchX = event.getX(tempPointerIndex);
                    lastTouchY = event.getY(tempPointerIndex);
                    touchMode = 0;
                }

                break;
            }
        }
        // Every event triggers a redraw, even one that changed nothing.
        invalidate();
        // Returning true keeps the view receiving the rest of the gesture.
        return true;
    }

    /**
     * Turns pinch gestures into the shared scale value.
     */
    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            scale *= detector.getScaleFactor();
            // Clamped to 0.5–5. For example, 0.6 × 1.1 gives 0.66, and 4.8 × 1.2 gives 5.76, which
            // clamps to 5.0.
            scale = Math.max(0.5f, Math.min(scale, 5.0f));

            // setScale replaces the matrix, dropping any translation it held.
            drawMatrix.setScale(scale, scale);
            invalidate(); //re drawing and calling the canvas
            return true;
        }
    }


}
