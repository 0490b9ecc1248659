// Stand-in for the text-sticker library's AutoFitEditText (com.textassticker), written from its
// callers in TextActivity: an EditText whose text size shrinks from the size it was given, down
// to a floor, so that the whole text fits inside the view.
package com.textassticker;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.EditText;

public class AutoFitEditText extends EditText {
	private float maxTextSize;
	private final float minTextSize;

	public AutoFitEditText(Context context) {
		this(context, null);
	}

	public AutoFitEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		maxTextSize = getTextSize();
		minTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 8,
				getResources().getDisplayMetrics());
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		fitText();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fitText();
	}

	// Steps down one pixel at a time from the largest size until the laid-out text is no taller
	// than the room inside the padding
	private void fitText() {
		int width = getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
		int height = getHeight() - getCompoundPaddingTop() - getCompoundPaddingBottom();
		// Also skips the calls made from the superclass constructor, before maxTextSize is set
		if (width <= 0 || height <= 0 || maxTextSize <= 0)
			return;
		TextPaint paint = new TextPaint(getPaint());
		float size = maxTextSize;
		while (size > minTextSize) {
			paint.setTextSize(size);
			StaticLayout layout = new StaticLayout(getText(), paint, width, Layout.Alignment.ALIGN_NORMAL,
					getLineSpacingMultiplier(), getLineSpacingExtra(), getIncludeFontPadding());
			if (layout.getHeight() <= height)
				break;
			size -= 1;
		}
		super.setTextSize(TypedValue.COMPLEX_UNIT_PX, Math.max(size, minTextSize));
	}
}
