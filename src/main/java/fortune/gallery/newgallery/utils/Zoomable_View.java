package fortune.gallery.newgallery.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * Pinch-zoom and pan for the first child view. Scale stays between 1 and 4, and panning is clamped
 * so the content cannot leave its own bounds.
 */
public class Zoomable_View extends RelativeLayout implements ScaleGestureDetector.OnScaleGestureListener {

    /**
     * Starts locked, so touches pass through until a caller sets this to false.
     */
    public boolean zoomLocked = true;

    private ZoomState mode = ZoomState.NONE;
    private float scale = 1.0f;
    private float lastScaleFactor = 0f;

// Where the finger first  touches the screen
    private float startX = 0f;
    private float startY = 0f;

    // How much to translate the canvas
    private float translateX = 0f;
    private float translateY = 0f;
    private float lastTranslateX = 0f;
    private float lastTranslateY = 0f;

    public Zoomable_View(Context context) {
        super(context);
        setupTouchListener(context);
    }

    public Zoomable_View(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupTouchListener(context);
    }

    public Zoomable_View(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupTouchListener(context);
    }

    @SuppressLint("NewApi")
    private void applyTransform() {
        getContentView().setScaleX(scale);
        getContentView().setScaleY(scale);
        getContentView().setTranslationX(translateX);
        getContentView().setTranslationY(translateY);
    }

    private void setupTouchListener(Context context){
        final ScaleGestureDetector detector = new ScaleGestureDetector(context, this);

        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Do nothing while zooming is locked.
                if (zoomLocked)
                    return false;

                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        Log.i("ZoomLayout", "DOWN");
                        if (scale > 1f) {
                            mode = ZoomState.DRAG;
                            // Subtracting the stored offset makes a new drag continue from where
                            // the last one stopped rather than jumping back to zero.
                            startX = event.getX() - lastTranslateX;
                            startY = event.getY() - lastTranslateY;
                        }
                        break;
                    case MotionEvent.ACTION_POINTER_DOWN:
                        mode = ZoomState.ZOOM;
                        break;
                    case MotionEvent.ACTION_UP:
                        Log.i("ZoomLayout", "UP");
                        mode = ZoomState.NONE;
                        // The offset is remembered only when the last finger lifts. The next
                        // ACTION_DOWN builds on it.
                        lastTranslateX = translateX;
                        lastTranslateY = translateY;
                        break;
                    case MotionEvent.ACTION_POINTER_UP:
                        mode = ZoomState.DRAG;
                        // The finger left down drags on from the current offset.
                        int remaining = event.getActionIndex() == 0 ? 1 : 0;
                        startX = event.getX(remaining) - translateX;
                        startY = event.getY(remaining) - translateY;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (mode == ZoomState.DRAG) {
                            translateX = event.getX() - startX;
                            translateY = event.getY() - startY;
                        }
                        break;
                }

                // Pass the touch events to the gesture detector.
                detector.onTouchEvent(event);

                // Ignore the whole event if the view isn't
                // transformed and isn't being zoomed.
                if ((mode == ZoomState.DRAG && scale >= 1f) || mode == ZoomState.ZOOM) {
                    // Don't let the parent scroll view scroll and
                    // mess with what we're doing in this view.
                    getParent().requestDisallowInterceptTouchEvent(true);
                } else {
                    // Don't do anything.
                    return true;
                }

                // Calculate the maximum amount the canvas can be translated.
                // This lets us stop the user from panning the view off-screen.
                float maxDx = (getContentView().getWidth() - (getContentView().getWidth() / scale)) / 2 * scale;
                float maxDy = (getContentView().getHeight() - (getContentView().getHeight() / scale)) / 2 * scale;
                // Update how much the canvas has been translated,
                // while not letting the user scroll past the edge of the canvas.
                translateX = Math.min(Math.max(translateX, -maxDx), maxDx);
                translateY = Math.min(Math.max(translateY, -maxDy), maxDy);

                Log.i("ZoomLayout", "Width: " + getContentView().getWidth()
                        + ", scale " + scale + ", dx " + translateX + ", max " + maxDx);
                applyTransform();

                return true;
            }
        });
    }

    /**
     * Expects the content as the first child. With no child every transform call gets null.
     */
    private View getContentView(){
        return getChildAt(0);
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {

        float scaleFactor = detector.getScaleFactor();
        Log.i("ZoomLayout", "onScale" + scaleFactor);

        // Don't let the object get too small or too large.
        if (lastScaleFactor == 0.0f || (Math.signum(scaleFactor) == Math.signum(lastScaleFactor))) {
            // Clamps to 1..4. For example, scale 3 with a factor of 1.5 gives 4, not 4.5.
            scale = Math.max(1f, Math.min(scale * scaleFactor, 4.0f));
            lastScaleFactor = scaleFactor;
        } else {
            lastScaleFactor = 0;
        }

        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        Log.i("ZoomLayout", "onScaleBegin");
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        Log.i("ZoomLayout", "onScaleEnd");
    }

    private enum ZoomState {
        NONE, DRAG, ZOOM
    }

}
