// Stand-in for the shape-sticker library's ShapeStickerView (com.shape.sticker.view), written from
// its callers in EditActivity: draws a ComponentInfo's bitmap fitted into the view, with an alpha
// progress (0..100, opaque at 100) and a hue progress (0..360 degrees of hue rotation), is dragged
// by a finger, shows a border while selected and reports touches.
package com.shape.sticker.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

public class ShapeStickerView extends View {
	public interface TouchEventListener {
		void onTouchDown(View view);

		void onTouchUp(View view);

		// A tap on the already selected sticker hides its border and reports "gone"
		void onBorderVisibility(View view, String borderVisible);

		// A drag has started
		void onHidePanels();

		// The stand-in has no delete control, so this is never called
		void onDelete();
	}

	private ComponentInfo info;
	private TouchEventListener listener;
	private boolean borderVisible;
	private int alphaProg = 100, hueProg = 0;
	private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private final Paint borderPaint = new Paint();
	private final float inset;
	private final int touchSlop;
	private float downRawX, downRawY, startX, startY;
	private boolean dragging, wasSelected;

	public ShapeStickerView(Context context) {
		this(context, null);
	}

	public ShapeStickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		inset = 4 * density;
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(2 * density);
		borderPaint.setColor(Color.parseColor("#2196f3"));
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setComponentInfo(ComponentInfo componentInfo) {
		info = componentInfo;
		ViewGroup.LayoutParams params = getLayoutParams();
		if (params == null) {
			params = new ViewGroup.LayoutParams(info.getWidth(), info.getHeight());
		} else {
			params.width = info.getWidth();
			params.height = info.getHeight();
		}
		setLayoutParams(params);
		setTranslationX(info.getPosX());
		setTranslationY(info.getPosY());
		setRotation(info.getRotation());
		invalidate();
	}

	public String getColorType() {
		return info == null ? null : info.getColorType();
	}

	public int getAlphaProg() {
		return alphaProg;
	}

	public void setAlphaProg(int alphaProg) {
		this.alphaProg = alphaProg;
		invalidate();
	}

	public int getHueProg() {
		return hueProg;
	}

	// Rotates the hue with the luminance-keeping matrix of the CSS hue-rotate filter
	public void setHueProg(int hueProg) {
		this.hueProg = hueProg;
		double angle = Math.toRadians(hueProg);
		float c = (float) Math.cos(angle), s = (float) Math.sin(angle);
		ColorMatrix matrix = new ColorMatrix(new float[] {
				0.213f + c * 0.787f - s * 0.213f, 0.715f - c * 0.715f - s * 0.715f, 0.072f - c * 0.072f + s * 0.928f, 0, 0,
				0.213f - c * 0.213f + s * 0.143f, 0.715f + c * 0.285f + s * 0.140f, 0.072f - c * 0.072f - s * 0.283f, 0, 0,
				0.213f - c * 0.213f - s * 0.787f, 0.715f - c * 0.715f + s * 0.715f, 0.072f + c * 0.928f + s * 0.072f, 0, 0,
				0, 0, 0, 1, 0 });
		bitmapPaint.setColorFilter(hueProg == 0 ? null : new ColorMatrixColorFilter(matrix));
		invalidate();
	}

	public void setTouchEventListener(TouchEventListener listener) {
		this.listener = listener;
	}

	public void setBorderVisibility(boolean visible) {
		borderVisible = visible;
		invalidate();
	}

	public boolean getBorderVisbilty() {
		return borderVisible;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int w = getWidth(), h = getHeight();
		Bitmap bitmap = info == null ? null : info.getBitmap();
		if (bitmap != null) {
			// Fitted inside the border, keeping the bitmap's aspect ratio, centred
			float scale = Math.min((w - 2 * inset) / bitmap.getWidth(), (h - 2 * inset) / bitmap.getHeight());
			float bw = bitmap.getWidth() * scale, bh = bitmap.getHeight() * scale;
			RectF dst = new RectF((w - bw) / 2, (h - bh) / 2, (w + bw) / 2, (h + bh) / 2);
			bitmapPaint.setAlpha(alphaProg * 255 / 100);
			canvas.drawBitmap(bitmap, null, dst, bitmapPaint);
		}
		if (borderVisible)
			canvas.drawRect(0, 0, w, h, borderPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				wasSelected = borderVisible;
				dragging = false;
				downRawX = event.getRawX();
				downRawY = event.getRawY();
				startX = getTranslationX();
				startY = getTranslationY();
				// The listener may hide every border first, so this one is shown after it
				if (listener != null)
					listener.onTouchDown(this);
				setBorderVisibility(true);
				return true;
			case MotionEvent.ACTION_MOVE:
				float dx = event.getRawX() - downRawX, dy = event.getRawY() - downRawY;
				if (!dragging && Math.hypot(dx, dy) > touchSlop) {
					dragging = true;
					if (listener != null)
						listener.onHidePanels();
				}
				if (dragging) {
					setTranslationX(startX + dx);
					setTranslationY(startY + dy);
				}
				return true;
			case MotionEvent.ACTION_UP:
				if (listener != null)
					listener.onTouchUp(this);
				if (!dragging && wasSelected) {
					setBorderVisibility(false);
					if (listener != null)
						listener.onBorderVisibility(this, "gone");
				}
				return true;
		}
		return super.onTouchEvent(event);
	}
}
