// Stand-in for the colour-picker library's picker view, written from its caller PaintActivity
// (through the dialog builder ColorPickerDialogBuilder): a grid of colour swatches, one column per hue
// (the density) and one row per shade, plus a grey row; a tap picks a swatch.
package com.flask.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class ColorPickerView extends View {
    /** Swatch shapes; FLOWER draws round swatches. */
    public enum WHEEL_TYPE { FLOWER }

    /** Saturation and value of each hue row, light to dark. */
    private static final float[][] SHADES = { { 0.35f, 1f }, { 0.65f, 1f }, { 1f, 1f }, { 1f, 0.7f }, { 1f, 0.4f } };

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int[] colors = new int[0];
    private int columns = 1;
    private int selectedColor = Color.WHITE;
    private OnColorSelectedListener listener;

    public ColorPickerView(Context context) {
        this(context, null);
    }

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        ringPaint.setColor(Color.DKGRAY);
        setDensity(10);
    }

    /** Sets the number of swatches per row and rebuilds the grid: greys first, then the hue rows. */
    public void setDensity(int density) {
        columns = Math.max(2, density);
        int rows = SHADES.length + 1;
        colors = new int[columns * rows];
        for (int col = 0; col < columns; col++) {
            int grey = 255 - 255 * col / (columns - 1);
            colors[col] = Color.rgb(grey, grey, grey);
            for (int row = 0; row < SHADES.length; row++) {
                float hue = 360f * col / columns;
                colors[(row + 1) * columns + col] = Color.HSVToColor(new float[] { hue, SHADES[row][0], SHADES[row][1] });
            }
        }
        requestLayout();
        invalidate();
    }

    public void setSelectedColor(int color) {
        selectedColor = color;
        invalidate();
    }

    public int getSelectedColor() {
        return selectedColor;
    }

    public void setOnColorSelectedListener(OnColorSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(width, width / columns * (colors.length / columns));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cell = getWidth() / (float) columns;
        float radius = cell * 0.4f;
        for (int i = 0; i < colors.length; i++) {
            float cx = (i % columns + 0.5f) * cell;
            float cy = (i / columns + 0.5f) * cell;
            paint.setColor(colors[i]);
            canvas.drawCircle(cx, cy, radius, paint);
            if (colors[i] == selectedColor) {
                canvas.drawCircle(cx, cy, radius, ringPaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            float cell = getWidth() / (float) columns;
            int col = (int) (event.getX() / cell);
            int row = (int) (event.getY() / cell);
            int index = row * columns + col;
            if (col >= 0 && col < columns && row >= 0 && index < colors.length) {
                setSelectedColor(colors[index]);
                if (listener != null) {
                    listener.onColorSelected(selectedColor);
                }
            }
            performClick();
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
