// Stand-in for SimpleCropView's CropImageView, written from its caller CropActivity: shows the
// bitmap fitted in the view with a crop frame of the chosen mode or ratio that a finger moves
// (drag inside) or resizes (drag a corner), rotates the bitmap by quarter turns, and returns the
// framed part, masked to a circle in CIRCLE mode.
package com.isseiaoki.simplecropview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows a bitmap fitted to the view under a crop frame that a finger moves or resizes, and cuts
 * out the framed part; the class extends View here, whereas the library's CropImageView extends
 * ImageView.
 */
public class CropImageView extends View {

    public enum CropMode { FIT_IMAGE, SQUARE, RATIO_3_4, RATIO_4_3, RATIO_9_16, RATIO_16_9, FREE, CIRCLE, CIRCLE_SQUARE }

    public enum RotateDegrees {
        /**
         * Only quarter turns exist here; the library's enum also offers 180 and 270 degrees each
         * way.
         */
        ROTATE_90D(90), ROTATE_M90D(-90);

        private final int value;

        RotateDegrees(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    private Bitmap bitmap;
    private CropMode mode = CropMode.SQUARE;
    /** Width and height of the frame's ratio; 0 means free. */
    private float ratioW = 1, ratioH = 1;
    /** Crop frame in bitmap pixels. */
    private final RectF frame = new RectF();
    /** Bitmap placement in the view: scale and offset. */
    private float scale = 1, offsetX, offsetY;
    private int dragCorner = -1;
    private boolean dragging;
    private float lastX, lastY;
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(Color.WHITE);
        framePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        dimPaint.setColor(0xAA000000);
    }

    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        resetFrame();
    }

    public void setCropMode(CropMode mode) {
        this.mode = mode;
        switch (mode) {
            case FIT_IMAGE: setRatio(-1, -1); break;
            case RATIO_3_4: setRatio(3, 4); break;
            case RATIO_4_3: setRatio(4, 3); break;
            case RATIO_9_16: setRatio(9, 16); break;
            case RATIO_16_9: setRatio(16, 9); break;
            case FREE: setRatio(0, 0); break;
            default: setRatio(1, 1); break;
        }
    }

    /** Locks the frame to ratioX wide by ratioY tall (a square-cornered frame). */
    public void setCustomRatio(int ratioX, int ratioY) {
        // This enum has no CUSTOM mode, so the mode becomes FREE while the ratio stays locked,
        // whereas the library sets CropMode.CUSTOM.
        mode = CropMode.FREE;
        setRatio(ratioX, ratioY);
    }

    public void rotateImage(RotateDegrees degrees) {
        if (bitmap == null) {
            return;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees.getValue());
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        resetFrame();
    }

    /** The framed part of the bitmap; in CIRCLE mode the corners outside the circle are transparent. */
    public Bitmap getCroppedBitmap() {
        if (bitmap == null) {
            return null;
        }
        int left = Math.max(0, Math.round(frame.left));
        int top = Math.max(0, Math.round(frame.top));
        int width = Math.max(1, Math.min(bitmap.getWidth() - left, Math.round(frame.width())));
        int height = Math.max(1, Math.min(bitmap.getHeight() - top, Math.round(frame.height())));
        Bitmap cropped = Bitmap.createBitmap(bitmap, left, top, width, height);
        if (mode != CropMode.CIRCLE) {
            return cropped;
        }
        Bitmap circle = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(circle);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawOval(new RectF(0, 0, width, height), paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(cropped, 0, 0, paint);
        return circle;
    }

    /** ratio -1,-1 takes the bitmap's own ratio; 0,0 leaves the frame free. */
    private void setRatio(float w, float h) {
        ratioW = w;
        ratioH = h;
        resetFrame();
    }

    /** Places the largest frame of the current ratio in the middle of the bitmap. */
    private void resetFrame() {
        if (bitmap != null) {
            float bw = bitmap.getWidth(), bh = bitmap.getHeight();
            float w = bw, h = bh;
            if (ratioW > 0 && ratioH > 0) {
                if (bw * ratioH > bh * ratioW) {
                    w = bh * ratioW / ratioH;
                } else {
                    h = bw * ratioH / ratioW;
                }
            }
            frame.set((bw - w) / 2, (bh - h) / 2, (bw + w) / 2, (bh + h) / 2);
        }
        invalidate();
    }

    private boolean isCircle() {
        return mode == CropMode.CIRCLE || mode == CropMode.CIRCLE_SQUARE;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Only the dimmed surround and the frame outline are drawn here; the library also draws
        // corner handles and guide lines.
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        scale = Math.min(getWidth() / (float) bitmap.getWidth(), getHeight() / (float) bitmap.getHeight());
        offsetX = (getWidth() - bitmap.getWidth() * scale) / 2;
        offsetY = (getHeight() - bitmap.getHeight() * scale) / 2;
        RectF image = new RectF(offsetX, offsetY, getWidth() - offsetX, getHeight() - offsetY);
        canvas.drawBitmap(bitmap, null, image, null);
        RectF shown = new RectF(offsetX + frame.left * scale, offsetY + frame.top * scale,
                offsetX + frame.right * scale, offsetY + frame.bottom * scale);
        Path outside = new Path();
        outside.setFillType(Path.FillType.EVEN_ODD);
        outside.addRect(image, Path.Direction.CW);
        if (isCircle()) {
            outside.addOval(shown, Path.Direction.CW);
        } else {
            outside.addRect(shown, Path.Direction.CW);
        }
        canvas.drawPath(outside, dimPaint);
        canvas.drawRect(shown, framePaint);
        if (isCircle()) {
            canvas.drawOval(shown, framePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null || scale <= 0) {
            return false;
        }
        float x = (event.getX() - offsetX) / scale;
        float y = (event.getY() - offsetY) / scale;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float slop = 24 * getResources().getDisplayMetrics().density / scale;
                float[] cx = { frame.left, frame.right, frame.left, frame.right };
                float[] cy = { frame.top, frame.top, frame.bottom, frame.bottom };
                dragCorner = -1;
                for (int i = 0; i < 4; i++) {
                    if (Math.abs(x - cx[i]) < slop && Math.abs(y - cy[i]) < slop) {
                        dragCorner = i;
                    }
                }
                dragging = dragCorner >= 0 || frame.contains(x, y);
                lastX = x;
                lastY = y;
                return dragging;
            case MotionEvent.ACTION_MOVE:
                if (dragCorner >= 0) {
                    resizeTo(x, y);
                } else if (dragging) {
                    float dx = Math.max(-frame.left, Math.min(bitmap.getWidth() - frame.right, x - lastX));
                    float dy = Math.max(-frame.top, Math.min(bitmap.getHeight() - frame.bottom, y - lastY));
                    frame.offset(dx, dy);
                }
                lastX = x;
                lastY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                dragCorner = -1;
                dragging = false;
                performClick();
                return true;
        }
        return dragging;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /** Moves the dragged corner to (x, y), the opposite corner fixed, keeping the ratio if one is set. */
    private void resizeTo(float x, float y) {
        boolean right = dragCorner == 1 || dragCorner == 3;
        boolean bottom = dragCorner >= 2;
        float fixedX = right ? frame.left : frame.right;
        float fixedY = bottom ? frame.top : frame.bottom;
        float maxW = right ? bitmap.getWidth() - fixedX : fixedX;
        float maxH = bottom ? bitmap.getHeight() - fixedY : fixedY;
        float min = Math.min(32, Math.min(bitmap.getWidth(), bitmap.getHeight()));
        float w = Math.max(min, Math.min(maxW, Math.abs(x - fixedX)));
        float h = Math.max(min, Math.min(maxH, Math.abs(y - fixedY)));
        float rw = ratioW < 0 ? bitmap.getWidth() : ratioW;
        float rh = ratioH < 0 ? bitmap.getHeight() : ratioH;
        if (rw > 0 && rh > 0) {
            h = w * rh / rw;
            if (h > maxH) {
                h = maxH;
                w = h * rw / rh;
            }
        }
        frame.set(right ? fixedX : fixedX - w, bottom ? fixedY : fixedY - h,
                right ? fixedX + w : fixedX, bottom ? fixedY + h : fixedY);
    }
}
