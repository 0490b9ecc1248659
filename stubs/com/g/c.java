// Stand-in for the finger-paint library's drawing view, written from its caller PaintActivity:
// a transparent layer the finger paints on in the paint colour, erases (back to transparent), or
// paints with the magic brush (the hue shifts along the stroke).
package com.g;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class c extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Bitmap layer;
    private Canvas layerCanvas;
    private int color = e.c;
    private int size = e.d;
    private boolean painting, erase, magicBrush;
    private float lastX, lastY, hue;

    public c(Context context) {
        this(context, null);
    }

    public c(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
    }

    public void setPaintColor(int color) {
        this.color = color;
    }

    /** Stroke size in dp. */
    public void setSize(int size) {
        this.size = size;
    }

    public void setPainting(boolean painting) {
        this.painting = painting;
    }

    public void setErase(boolean erase) {
        this.erase = erase;
    }

    public void setMagicBrush(boolean magicBrush) {
        this.magicBrush = magicBrush;
    }

    /** Takes up the stored brush size (e.d) and returns it. */
    public int getPaintPercentageSize() {
        size = e.d;
        return size;
    }

    /** Takes up the stored eraser size (e.e) and returns it. */
    public int getEraserSizePercentage() {
        size = e.e;
        return size;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w <= 0 || h <= 0) {
            return;
        }
        Bitmap old = layer;
        layer = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        layerCanvas = new Canvas(layer);
        if (old != null) {
            layerCanvas.drawBitmap(old, 0, 0, null);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (layer != null) {
            canvas.drawBitmap(layer, 0, 0, null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (layerCanvas == null || !(painting || erase || magicBrush)) {
            return false;
        }
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = x;
                lastY = y;
                stroke(x + 0.1f, y);
                break;
            case MotionEvent.ACTION_MOVE:
                stroke(x, y);
                break;
            case MotionEvent.ACTION_UP:
                stroke(x, y);
                performClick();
                break;
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /** Draws (or erases) one segment from the last touch point to (x, y) on the layer. */
    private void stroke(float x, float y) {
        paint.setStrokeWidth(Math.max(1, size) * getResources().getDisplayMetrics().density);
        if (erase) {
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        } else {
            paint.setXfermode(null);
            if (magicBrush) {
                hue = (hue + 6) % 360;
                paint.setColor(Color.HSVToColor(new float[] { hue, 1f, 1f }));
            } else {
                paint.setColor(color);
            }
        }
        layerCanvas.drawLine(lastX, lastY, x, y, paint);
        lastX = x;
        lastY = y;
        invalidate();
    }
}
