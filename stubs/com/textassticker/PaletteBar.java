// Stand-in for the text-sticker library's PaletteBar (com.textassticker), written from its
// callers in TextActivity: a strip running through the hues from left to right; touching or
// sliding along it hands the colour under the finger to its listener.
package com.textassticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class PaletteBar extends View {
	public interface OnColorSelectedListener {
		void onColorSelected(int color);
	}

	private OnColorSelectedListener listener;
	private final Paint paint = new Paint();

	public PaletteBar(Context context) {
		this(context, null);
	}

	public PaletteBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setListener(OnColorSelectedListener listener) {
		this.listener = listener;
	}

	// The colour at x: full saturation and value, hue 0 at the left edge to 360 at the right
	private int colorAt(float x) {
		float fraction = Math.max(0, Math.min(1, x / getWidth()));
		return Color.HSVToColor(new float[] { fraction * 360, 1, 1 });
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Between neighbouring stops a straight RGB blend equals the HSV hue ramp
		int[] stops = new int[7];
		for (int i = 0; i < stops.length; i++)
			stops[i] = Color.HSVToColor(new float[] { i * 60, 1, 1 });
		paint.setShader(new LinearGradient(0, 0, w, 0, stops, null, Shader.TileMode.CLAMP));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE
				|| action == MotionEvent.ACTION_UP) {
			if (listener != null && getWidth() > 0)
				listener.onColorSelected(colorAt(event.getX()));
			return true;
		}
		return super.onTouchEvent(event);
	}
}
