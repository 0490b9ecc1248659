// Stand-in for the text-sticker library's TextStickerView (com.textassticker), written from its
// callers in EditActivity: draws a TextInfo (text fitted to the view in its font, colour, alpha
// and shadow, over its background colour or tiled background image, with its texture or gradient
// as the text fill), is dragged by a finger, shows a border while selected and reports touches.
package com.textassticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.io.IOException;
import java.io.InputStream;

public class TextStickerView extends View {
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

	private TextInfo info;
	private TouchEventListener listener;
	private boolean borderVisible;
	private Typeface typeface;
	private Shader textShader, bgShader;
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint bgPaint = new Paint();
	private final Paint borderPaint = new Paint();
	private final float inset;
	private final int touchSlop;
	private float downRawX, downRawY, startX, startY;
	private boolean dragging, wasSelected;

	public TextStickerView(Context context) {
		this(context, null);
	}

	public TextStickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		inset = 8 * density;
		textPaint.setTextAlign(Paint.Align.CENTER);
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(2 * density);
		borderPaint.setColor(Color.parseColor("#2196f3"));
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setTextInfo(TextInfo textInfo) {
		info = textInfo;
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

		typeface = null;
		if (info.getFontName().length() > 0) {
			try {
				typeface = Typeface.createFromAsset(getContext().getAssets(), info.getFontName());
			} catch (RuntimeException e) {
			}
		}
		// Gradients repeat across and clamp vertically, textures repeat both ways, as TextActivity
		// shows them
		textShader = null;
		Bitmap texture = loadAsset(info.getTxtGrtImg());
		if (texture != null) {
			Shader.TileMode tileY = info.getTxtGrtImg().startsWith("gradient")
					? Shader.TileMode.CLAMP : Shader.TileMode.REPEAT;
			textShader = new BitmapShader(texture, Shader.TileMode.REPEAT, tileY);
		}
		bgShader = null;
		Bitmap background = loadAsset(info.getBgDrawable());
		if (background != null)
			bgShader = new BitmapShader(background, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		invalidate();
	}

	private Bitmap loadAsset(String path) {
		if (path == null || path.equals("0"))
			return null;
		try {
			InputStream in = getContext().getAssets().open(path);
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			return bitmap;
		} catch (IOException e) {
			return null;
		}
	}

	public void setTextAlpha(int textAlpha) {
		if (info != null) {
			info.setTextAlpha(textAlpha);
			invalidate();
		}
	}

	public void setTouchEventListener(TouchEventListener listener) {
		this.listener = listener;
	}

	public void setBorderVisibility(boolean visible) {
		borderVisible = visible;
		invalidate();
	}

	public boolean getBorderVisibility() {
		return borderVisible;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (info == null)
			return;
		int w = getWidth(), h = getHeight();
		int bgAlpha = info.getBgAlpha();
		if (info.getBgColor() != 0) {
			bgPaint.setShader(null);
			bgPaint.setColor(info.getBgColor());
			bgPaint.setAlpha(Color.alpha(info.getBgColor()) * bgAlpha / 255);
			canvas.drawRect(0, 0, w, h, bgPaint);
		}
		if (bgShader != null) {
			bgPaint.setShader(bgShader);
			bgPaint.setAlpha(bgAlpha);
			canvas.drawRect(0, 0, w, h, bgPaint);
		}

		// The text is one line, sized to fill the inner box in height or width, whichever is
		// tighter
		String text = info.getText();
		textPaint.setTypeface(typeface);
		textPaint.setColor(info.getTextColor());
		textPaint.setAlpha(info.getTextAlpha() * 255 / 100);
		textPaint.setShader(textShader);
		if (info.getShadowProg() > 0)
			textPaint.setShadowLayer(info.getShadowProg(), 0, 0, info.getShadowColor());
		else
			textPaint.clearShadowLayer();
		textPaint.setTextSize(100);
		Paint.FontMetrics fm = textPaint.getFontMetrics();
		float scale = (h - 2 * inset) / (fm.descent - fm.ascent);
		float textWidth = textPaint.measureText(text);
		if (textWidth > 0)
			scale = Math.min(scale, (w - 2 * inset) / textWidth);
		if (scale > 0) {
			textPaint.setTextSize(100 * scale);
			fm = textPaint.getFontMetrics();
			canvas.drawText(text, w / 2f, h / 2f - (fm.ascent + fm.descent) / 2, textPaint);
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
