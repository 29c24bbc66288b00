/*
 * onDraw paints a fixed three-quarter ring that fits the padded area as a square. The spin is a
 * RotateAnimation about the view's centre: startLoadingAnimation applies it and
 * stopLoadingAnimation clears it, while the drawing itself never changes.
 */
package com.ellebex.net.dialogs;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

/**
 * Spinning arc drawn in code. Callers pair startLoadingAnimation with VISIBLE and
 * stopLoadingAnimation with GONE.
 */
public class CustomProgressBar extends View {

	private static final int ROTATION_DURATION_MS = 900;

	private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF arcBounds = new RectF();
	private RotateAnimation rotation;

	public CustomProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		arcPaint.setStyle(Paint.Style.STROKE);
		arcPaint.setStrokeCap(Paint.Cap.ROUND);
		arcPaint.setColor(Color.LTGRAY);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Uses the smaller padded side so the ring stays circular; a view with no room left after
		// padding draws nothing.
		float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
				getHeight() - getPaddingTop() - getPaddingBottom());
		if (size <= 0) {
			return;
		}
		// The stroke is a tenth of the side but at least 2px: a 60px side gives a 6px stroke.
		float stroke = Math.max(2f, size / 10f);
		arcPaint.setStrokeWidth(stroke);
		// Centres the square in the padded area and insets it by half the stroke, since a stroke
		// is drawn centred on its path; with size 60 and stroke 6 the oval spans 54px, and the
		// outer edge of the ring meets the square.
		float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2 + stroke / 2;
		float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2 + stroke / 2;
		arcBounds.set(left, top, left + size - stroke, top + size - stroke);
		// Sweeps 270 degrees from the 3 o'clock position, leaving a gap that makes the rotation
		// visible.
		canvas.drawArc(arcBounds, 0, 270, false, arcPaint);
	}

	public void startLoadingAnimation() {
		// Built once and reused on every start; each turn takes 900ms at constant speed and
		// repeats until cleared.
		if (rotation == null) {
			rotation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			rotation.setDuration(ROTATION_DURATION_MS);
			rotation.setRepeatCount(Animation.INFINITE);
			rotation.setInterpolator(new LinearInterpolator());
		}
		startAnimation(rotation);
	}

	public void stopLoadingAnimation() {
		clearAnimation();
	}
}
