package com.ellebex.net.drawers;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import com.ellebex.net.config.AppConfigAndVars;

/**
 * Countdown ring of a sixty-second position: the arc shrinks from the open time to the expiry,
 * coloured by whether the position currently wins (green), loses (red) or neither (grey), with
 * the seconds left in the middle. Once expired it reports the position id through its
 * TimerFinishCallback; the final state (won, lost, tie) is then drawn on request.
 */
public class SixtySecondSmallView extends View {

	public interface TimerFinishCallback {
		void onTimerFinish(String positionId);
	}

	private static final int TICK_MILLIS = 1000;
	private static final int NEUTRAL_COLOR = Color.parseColor("#929292");

	private long startMillis, endMillis;
	private String positionId;
	private TimerFinishCallback timerFinishCallback;
	private boolean isFinished = false;
	private boolean isPaused = false;
	private boolean isPicked = false;
	private boolean isLoading = false;
	private String finalStateText = null;
	private int color = NEUTRAL_COLOR;

	private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint pointerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF ovalRect = new RectF();

	/**
	 * Re-posts itself once a second until finished or paused. Every other post is preceded by
	 * removeCallbacks, so only one chain runs.
	 */
	private final Runnable ticker = new Runnable() {
		@Override
		public void run() {
			updateView();
			if (!isFinished && !isPaused) {
				postDelayed(this, TICK_MILLIS);
			}
		}
	};

	public SixtySecondSmallView(Context context) {
		super(context);
		ringPaint.setStyle(Paint.Style.STROKE);
		ringPaint.setColor(Color.DKGRAY);
		arcPaint.setStyle(Paint.Style.STROKE);
		textPaint.setColor(Color.WHITE);
		textPaint.setTextAlign(Paint.Align.CENTER);
		pointerPaint.setColor(Color.WHITE);
	}

	public void initiateView(long startMillis, long endMillis, String positionId) {
		this.startMillis = startMillis;
		this.endMillis = endMillis;
		this.positionId = positionId;
	}

	public String getPositionId() {
		return positionId;
	}

	public void setOnTimerFinishCallback(TimerFinishCallback callback) {
		this.timerFinishCallback = callback;
	}

	/**
	 * Starts counting again (a recycled row gets another position): the final state is cleared
	 * and the view ticks once a second until the expiry.
	 */
	public void resetTimer() {
		isFinished = false;
		isPaused = false;
		isLoading = false;
		finalStateText = null;
		color = NEUTRAL_COLOR;
		removeCallbacks(ticker);
		// Removing first keeps a second tick chain from starting when a recycled view is reset.
		post(ticker);
	}

	public void setPaused(boolean paused) {
		isPaused = paused;
		removeCallbacks(ticker);
		if (!paused && !isFinished) {
			post(ticker);
		}
	}

	/**
	 * Redraws the view; at the expiry it stops ticking and reports the position once.
	 */
	public void updateView() {
		// Expiry is reported once, and never for a view that already has a final state, since
		// setFinalState sets isFinished.
		if (!isFinished && finalStateText == null && getMillisLeft() <= 0) {
			isFinished = true;
			removeCallbacks(ticker);
			if (timerFinishCallback != null) {
				timerFinishCallback.onTimerFinish(positionId);
			}
		}
		invalidate();
	}

	public long getMillisLeft() {
		// Measured on the server clock, and clamped at zero so the arc and the seconds never go
		// negative.
		return Math.max(0, endMillis - AppConfigAndVars.getServerRealGMTtime());
	}

	public void setRateColor(int color) {
		this.color = color;
		invalidate();
	}

	public int getRateColor() {
		return color;
	}

	public void setPicked(boolean picked) {
		isPicked = picked;
		invalidate();
	}

	public void setLoading(boolean loading) {
		isLoading = loading;
		invalidate();
	}

	public void setTie() {
		setFinalState("=", NEUTRAL_COLOR);
	}

	public void setWon() {
		setFinalState("\u2713", AppConfigAndVars.GREEN_COLOR);
	}

	public void setLost() {
		setFinalState("\u2717", AppConfigAndVars.RED_COLOR);
	}

	public String getFinalStateText() {
		return finalStateText;
	}

	/**
	 * Does not redraw by itself; the manager follows every final state with updateView().
	 */
	private void setFinalState(String text, int stateColor) {
		isFinished = true;
		isLoading = false;
		removeCallbacks(ticker);
		finalStateText = text;
		color = stateColor;
	}

	/**
	 * Stops the tick chain so a detached view no longer posts to itself.
	 */
	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(ticker);
		super.onDetachedFromWindow();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Asks for 48dp, which is 96 px at density 2.0. resolveSize lets an exact parent size,
		// such as the large view's fixed LayoutParams, win.
		int size = (int) (48 * getResources().getDisplayMetrics().density);
		setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float size = Math.min(getWidth(), getHeight());
		// The stroke is a tenth of the side, and the oval is inset by it so the ring stays inside
		// the view. At 96 px: stroke 9.6, oval 9.6 to 86.4.
		float stroke = size / 10f;
		ringPaint.setStrokeWidth(stroke);
		arcPaint.setStrokeWidth(stroke);
		arcPaint.setColor(color);
		textPaint.setTextSize(size / 3f);
		ovalRect.set(stroke, stroke, size - stroke, size - stroke);
		canvas.drawOval(ovalRect, ringPaint);

		String text;
		if (finalStateText != null) {
			canvas.drawOval(ovalRect, arcPaint);
			text = finalStateText;
		} else if (isLoading) {
			text = "...";
		} else {
			// At least 1 ms, so equal start and end times cannot divide by zero.
			long total = Math.max(1, endMillis - startMillis);
			// The arc starts at twelve o'clock and runs clockwise. 15 s left of 60 s gives 90
			// degrees.
			float sweep = 360f * getMillisLeft() / total;
			canvas.drawArc(ovalRect, -90, sweep, false, arcPaint);
			// Rounds up: 59001 ms shows 60, 1 ms shows 1, and only zero shows 0.
			text = String.valueOf((getMillisLeft() + 999) / 1000);
		}
		// Shifting the baseline by half of descent plus ascent centres the text vertically.
		canvas.drawText(text, size / 2f, size / 2f - (textPaint.descent() + textPaint.ascent()) / 2f, textPaint);
		// the white pointer marks the timer shown in the large view
		if (isPicked) {
			canvas.drawCircle(size / 2f, size - stroke / 2f, stroke / 2f, pointerPaint);
		}
	}
}
