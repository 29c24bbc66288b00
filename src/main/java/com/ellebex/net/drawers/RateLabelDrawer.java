/*
 * Draws a rate label at the right edge of the view: a rounded box with a color overlay, a border
 * and centered text, at a height that callers supply. The three-argument constructor prepares the
 * paints and takes a listener, which onSizeChanged tells about each new view size. updateLabel
 * stores the text, the color and the center height, recomputes the rectangle from the stored
 * surface width, and invalidates. onDraw then paints the rectangle and text, shifted left by the
 * right offset. removeLabel turns drawing off, and showLabel turns it back on.
 */
package com.ellebex.net.drawers;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.ellebex.net.config.AppConfigAndVars;
import com.ellebex.net.utils.UtilityFunctions;

public class RateLabelDrawer extends ImageView {

	private static final int ROUND_PIXEL_VAL = 8;
	private int roundPixAngle =8;

	int screen_right_padding;
	/**
	 * These paddings are static, so the pixel values set by the three-argument constructor replace
	 * these defaults for every instance.
	 */
	private static int TEXT_HORIZONTAL_PADDING = 18;
	private static int TEXT_VERTICAL_PADDING = 15;
	
	private Context context;
	
	
	private int surfaceWidth;
	private int surfaceHeight;
	private String drawnText = "323.345";
	private Paint textPaint;
	private Paint fadePaint;
	private Paint labelBorderPaint;
	private Paint labelPaint;
	private Paint.FontMetrics fm;

	private RectF labelRect;
	private float movingHeight;
	float rectXstart ;
	float rectYstart;
	float rectXend;
	float rectYend;
	float textXmidPoint;
	float textYmidPoint;

	private boolean isDraw = true;

	private SurfaceCreatedListener surfaceCreatedListener;

	public RateLabelDrawer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RateLabelDrawer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * The only constructor that sets the context, the listener and the paints; rightOffset is
	 * truncated to whole pixels for the leftward shift applied in onDraw.
	 */
	public RateLabelDrawer(Context context, float rightOffset, SurfaceCreatedListener surfaceCreatedListener) {
		super(context);
		this.context = context;
		this.surfaceCreatedListener = surfaceCreatedListener;
		TEXT_HORIZONTAL_PADDING = UtilityFunctions.pxFromDp(context, 8);
		TEXT_VERTICAL_PADDING = UtilityFunctions.pxFromDp(context, 8);
		screen_right_padding = (int) rightOffset;
		initDrawVariables();
	}

	@Override
	protected void onDraw(Canvas canvas) {

		// On API 10 and below, plain drawColor is used; newer levels use CLEAR mode, which wipes
		// earlier pixels instead of blending a transparent color over them.
		if (Build.VERSION.SDK_INT <= 10)
			canvas.drawColor(Color.TRANSPARENT);
		else
			canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

		if (isDraw) {

			// Layers are drawn in this order so the border stroke lands on top of the white fill
			// and the color overlay, and the text on top of all three.
			labelRect.set(rectXstart - screen_right_padding, rectYstart, rectXend - screen_right_padding, rectYend);
			canvas.drawRoundRect(labelRect, roundPixAngle, roundPixAngle, labelPaint);
			canvas.drawRoundRect(labelRect, roundPixAngle, roundPixAngle, fadePaint);
			canvas.drawRoundRect(labelRect, roundPixAngle, roundPixAngle, labelBorderPaint);
			canvas.drawText(drawnText, textXmidPoint - screen_right_padding, textYmidPoint, textPaint);

		}
		super.onDraw(canvas);

	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		surfaceWidth = w;
		surfaceHeight = h;
		// The owner keeps its own copy of the size to scale label heights.
		if (surfaceCreatedListener!=null)
			surfaceCreatedListener.onSurfaceCreated(w, h);

	}

	public interface SurfaceCreatedListener {
		public abstract void onSurfaceCreated(int Width, int Height);
	}

	private void initDrawVariables() {
		
		labelPaint = new Paint();
		labelPaint.setAntiAlias(true);
		labelPaint.setDither(true);
		labelPaint.setColor(Color.WHITE);
		labelPaint.setStyle(Paint.Style.FILL);

		labelBorderPaint = new Paint();
		labelBorderPaint.setColor(Color.parseColor("#4d4d4d"));
		labelBorderPaint.setAntiAlias(true);
		labelBorderPaint.setDither(true);
		labelBorderPaint.setStyle(Paint.Style.STROKE);
		labelBorderPaint.setStrokeJoin(Paint.Join.ROUND);
		labelBorderPaint.setStrokeWidth(1.40f);
		
		fadePaint = new Paint();
		fadePaint.setColor(AppConfigAndVars.GREEN_COLOR);
		fadePaint.setAntiAlias(true);
		fadePaint.setStyle(Paint.Style.FILL);
		fadePaint.setAlpha(255);

		textPaint = new Paint();
		textPaint.setColor(Color.WHITE);
		textPaint.setAntiAlias(true);
		textPaint.setDither(true);
		textPaint.setSubpixelText(true);
		textPaint.setStyle(Paint.Style.FILL);
		textPaint.setStrokeWidth(UtilityFunctions.pxFromDp(context, 2));
		// The metrics are read before the text size and typeface are set below, so fm holds the
		// default-size metrics that recalculateLabelSize uses for textHeight.
		fm = new Paint.FontMetrics();
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.getFontMetrics(fm);
		textPaint.setTextSize(UtilityFunctions.pxFromDp(context, 10));
		textPaint.setTypeface(Typeface.DEFAULT_BOLD);

		labelRect = new RectF();
		labelRect.set(new Rect());

	}

	/**
	 * Example: surfaceWidth 400, text width 50 and horizontal padding 16 give x from 334 to 400;
	 * textHeight 14, vertical padding 16 and movingHeight 100 give y from 85 to 115. The text x is
	 * 367, its center because the paint aligns to CENTER, and the baseline y is 85 + 15 + 7 = 107.
	 * Before onSizeChanged runs, surfaceWidth is 0 and the box sits at negative x.
	 */
	private synchronized void recalculateLabelSize() {


		/* PIPE LABEL RECT */

		float textwidth = textPaint.measureText(drawnText);
		float textHeight = Math.abs(fm.ascent) + Math.abs(fm.descent);
		rectXstart = surfaceWidth - textwidth - TEXT_HORIZONTAL_PADDING;
		rectYstart = movingHeight - (TEXT_VERTICAL_PADDING + textHeight) / 2;
		rectXend = surfaceWidth;
		rectYend = movingHeight + (TEXT_VERTICAL_PADDING + textHeight) / 2;
		textXmidPoint = rectXstart + (rectXend - rectXstart) / 2;
		textYmidPoint = rectYstart + (rectYend - rectYstart) / 2 + textHeight / 2;

	}

	/**
	 * setColor replaces the overlay's earlier alpha of 255 with the alpha of the given color.
	 */
	public synchronized void updateLabel(String rateStr, float moving_height, int color) {

		fadePaint.setColor(color);
		drawnText = rateStr;
		movingHeight = moving_height;
		recalculateLabelSize();
		invalidate();
	}

	public synchronized void removeLabel() {
		isDraw = false;
		invalidate();
	}

	/**
	 * No invalidate here, so the label reappears only on the next redraw, such as one triggered by
	 * updateLabel.
	 */
	public synchronized void showLabel() {
		isDraw = true;
	}

	
}
