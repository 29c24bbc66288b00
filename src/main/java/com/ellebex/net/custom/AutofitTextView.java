package com.ellebex.net.custom;

import android.content.Context;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * TextView that shrinks its text size, down to a lower bound, until the text fits the view's
 * width. The size set through setTextSize (or XML) is the upper bound.
 */
public class AutofitTextView extends TextView {

	private static final int DEFAULT_MIN_TEXT_SIZE_SP = 8;

	private TextPaint fitPaint;
	private float maxTextSize;
	private float minTextSize;

	public AutofitTextView(Context context) {
		super(context);
		init();
	}

	public AutofitTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public AutofitTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// The size set at construction, from XML or a style, is the upper bound until setTextSize
		// changes it.
		maxTextSize = getTextSize();
		minTextSize = spToPx(DEFAULT_MIN_TEXT_SIZE_SP);
		fitPaint = new TextPaint(getPaint());
	}

	/**
	 * Lower bound of the fitted size, in sp.
	 */
	public void setMinTextSize(int minTextSizeSp) {
		minTextSize = spToPx(minTextSizeSp);
		refitText(getText().toString(), getWidth());
	}

	@Override
	public void setTextSize(int unit, float size) {
		super.setTextSize(unit, size);
		// called from the TextView constructor before init() runs
		if (fitPaint != null) {
			maxTextSize = getTextSize();
			refitText(getText().toString(), getWidth());
		}
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		refitText(text.toString(), getWidth());
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Only a width change can change the fit.
		if (w != oldw) {
			refitText(getText().toString(), w);
		}
	}

	/**
	 * Steps the size down from the upper bound until the widest line fits; an unmeasured view
	 * (width 0) is left as it is.
	 */
	private void refitText(String text, int viewWidth) {
		if (fitPaint == null || viewWidth <= 0) {
			return;
		}
		// Compound padding takes in drawables and padding, so only the width left for text counts.
		int availableWidth = viewWidth - getCompoundPaddingLeft() - getCompoundPaddingRight();
		if (availableWidth <= 0) {
			return;
		}
		// The current paint is copied first, so typeface and other settings match what will be
		// drawn.
		fitPaint.set(getPaint());
		float trySize = maxTextSize;
		// Steps of one pixel. With max 30px and min 12.5px, the loop tries 30, 29, ... 13, 12 and
		// stops at 12.
		while (trySize > minTextSize && widestLine(text, trySize) > availableWidth) {
			trySize -= 1;
		}
		// Raises the size back to the lower bound (12 becomes 12.5). If the bound is above the
		// upper bound, the upper bound wins.
		trySize = Math.max(trySize, Math.min(minTextSize, maxTextSize));
		if (trySize != getTextSize()) {
			// This calls super so maxTextSize keeps the caller's bound instead of the fitted size.
			super.setTextSize(TypedValue.COMPLEX_UNIT_PX, trySize);
		}
	}

	private float widestLine(String text, float size) {
		fitPaint.setTextSize(size);
		float widest = 0;
		for (String line : text.split("\n")) {
			widest = Math.max(widest, fitPaint.measureText(line));
		}
		return widest;
	}

	private float spToPx(int sp) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getResources().getDisplayMetrics());
	}
}
