/*
 * Draws a centred row of dots in which one dot at a time takes the active colour, with the
 * highlight sweeping back and forth. A Handler reposts DotAnimator every 300 ms to move
 * activeIndex and invalidate the view. onMeasure records the width and height that onDraw uses for
 * layout. Construction and attaching to a window restart the loop, and detaching removes the
 * pending callback.
 */
package fortune.gallery.newgallery.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

public class DotsProgressBar extends View {

    private Paint activePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private Paint inactivePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private Handler handler = new Handler();

    private Runnable animator = new DotAnimator();

    private float dotRadius;

    /**
     * dotSpacing is the gap in pixels between the edges of neighbouring dots; direction is +1 or
     * -1 and tells DotAnimator which way the highlight moves.
     */
    private int dotSpacing = 7, direction = 1;

    private int activeIndex = 0;

    private int dotsCount = 6;

    private int measuredWidth;

    /**
     * Set in onMeasure and read by onDraw as twice the vertical centre of the dots.
     */
    private int measuredHeight;

    /**
     * Instantiates a new dots progress bar.
     *
     * @param pContext the context
     */
    public DotsProgressBar(final Context pContext) {
        super(pContext);
        initPaints(pContext);
    }

    /**
     * Instantiates a new dots progress bar.
     *
     * @param pContext the context
     * @param pAttrs   the attrs
     */
    public DotsProgressBar(final Context pContext, final AttributeSet pAttrs) {
        super(pContext, pAttrs);
        initPaints(pContext);
    }

    /**
     * Instantiates a new dots progress bar.
     *
     * @param pContext  the context
     * @param pAttrs    the attrs
     * @param pDefStyle the def style
     */
    public DotsProgressBar(final Context pContext, final AttributeSet pAttrs, final int pDefStyle) {
        super(pContext, pAttrs, pDefStyle);
        initPaints(pContext);
    }

    /**
     * Inits the paints.
     *
     * @param pContext the context
     */
    private void initPaints(final Context pContext) {
        dotRadius = 8;
        activePaint.setStyle(Paint.Style.FILL);
        activePaint.setColor(Color.parseColor("#e83b77"));

        inactivePaint.setStyle(Paint.Style.FILL);
        inactivePaint.setColor(Color.parseColor("#ffffff"));

        // Called from every constructor, so the animation is posted as soon as the view exists,
        // before it is attached.
        restartAnimation();
    }

    /**
     * Restart animation.
     */
    public void restartAnimation() {
        // -1 makes the next tick land on dot 0 while direction is +1; if direction is -1, the tick
        // goes to -2 and DotAnimator resets it to dot 1.
        activeIndex = -1;
        handler.removeCallbacks(animator);
        handler.post(animator);
    }

    @Override
    protected void onDraw(final Canvas pCanvas) {
        super.onDraw(pCanvas);
        // This is the width of the whole row: 6 dots of radius 8 with spacing 7 give 96 + 35 =
        // 131, so a view 331 pixels wide starts the row at 100 and draws centres at 108, 131, 154
        // and so on.
        final float TOTAL_AVAILABLE_WIDTH = (dotsCount * dotRadius * 2)
                + ((dotsCount - 1) * dotSpacing);
        final float startingTesPos = (measuredWidth - TOTAL_AVAILABLE_WIDTH) / 2;
        float dotTestPos = startingTesPos + dotRadius;
        for (int i = 0; i < dotsCount; i++) {
            pCanvas.drawCircle(dotTestPos, measuredHeight / 2,
                    i == activeIndex ? dotRadius : dotRadius, i == activeIndex ? activePaint
                            : inactivePaint);
            dotTestPos += dotRadius * 2 + dotSpacing;
        }
    }

    @Override
    protected void onMeasure(final int pWidthMeasureSpec, final int pHeightMeasureSpec) {
        super.onMeasure(pWidthMeasureSpec, pHeightMeasureSpec);
        measuredWidth = View.MeasureSpec.getSize(pWidthMeasureSpec);
        // Height is one dot's diameter plus vertical padding, e.g. 16 + 0 = 16; width is whatever
        // size the parent's spec gives.
        setMeasuredDimension(measuredWidth, measuredHeight = (int) dotRadius * 2 + getPaddingBottom()
                + getPaddingTop());
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        restartAnimation();
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(animator);
        super.onDetachedFromWindow();
    }

    /**
     * The Class DotAnimator.
     */
    class DotAnimator implements Runnable {
        @Override
        public void run() {
            // With 6 dots the index runs 0..5, bounces to 4 and back down to 0, then jumps from -1
            // to 1, so each end dot is lit once per sweep.
            activeIndex += direction;
            if (activeIndex < 0) {
                activeIndex = 1;
                direction = +1;
            } else if (activeIndex > dotsCount - 1) {
                // Guards a count of one dot or none: dotsCount - 2 would be negative, so the index
                // stays at 0.
                if (dotsCount - 2 >= 0) {
                    activeIndex = dotsCount - 2;
                    direction = -1;
                } else {
                    activeIndex = 0;
                    direction = +1;
                }
            }
            invalidate();
            // The runnable reposts itself, so the loop keeps running until the view is detached
            // from its window.
            handler.postDelayed(animator, 300);
        }
    }

    /**
     * Changes the count used by the next draw and the next tick; the height from onMeasure does
     * not depend on it.
     */
    public void setDotsCount(int count) {
        dotsCount = count;

    }
}
