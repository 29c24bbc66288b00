/*
 * Keeps one SixtySecondSmallView per open position id in a small-timer holder, plus one more view
 * of the same class used as a large copy of whichever timer is picked. Picking, by id or by
 * swapping to the next or previous timer, moves the white pointer, re-initialises the large view
 * from the position and asks the host to scroll. Results, loading marks and rate colours are set
 * on the small timer first. When that timer is the picked one and the large view exists, the state
 * is copied across and reported; pickedPositionId and bigView together decide this.
 */
package com.ellebex.net.drawers;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.ellebex.net.config.AppConfigAndVars;
import com.ellebex.net.datamng.DataManager;
import com.ellebex.net.datamng.Position;
import com.ellebex.net.datamng.PositionStatus;
import com.ellebex.net.utils.UtilityFunctions;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Keeps the small countdown timers of the open sixty-second positions (one per position id, in
 * the order created) in their holder, and the large timer view of the picked one. Streamed rates
 * colour each timer by its position's win or loss status.
 */
public class SixtySecondViewManager {

	public interface CloseViewCallback {
		void onCloseRequest();
	}

	public interface ScrollCallback {
		void onScrollRequest(int scrollValue);
	}

	public interface LargeSixtyViewStatusUpdateCallback {
		void onStatusChanged(String positionId);
	}

	private final Context context;
	private final LinearLayout smallTimersHolder;
	private final LinearLayout largeTimerHolder;
	private final int largeViewWidthPx;
	/**
	 * LinkedHashMap keeps insertion order, so swapping moves through the timers in the order they
	 * were created, which is also the order they were added to the holder.
	 */
	private final LinkedHashMap<String, SixtySecondSmallView> timers = new LinkedHashMap<String, SixtySecondSmallView>();
	/**
	 * A second SixtySecondSmallView with no finish callback, so its own countdown never reports an
	 * expiry; it only mirrors the picked small timer.
	 */
	private SixtySecondSmallView bigView;
	/**
	 * Null whenever no timer carries the white pointer; a null value makes swapping start again
	 * from the first timer.
	 */
	private String pickedPositionId;
	private CloseViewCallback closeViewCallback;
	private ScrollCallback scrollCallback;
	private LargeSixtyViewStatusUpdateCallback statusUpdateCallback;

	public SixtySecondViewManager(Context context, LinearLayout smallTimersHolder, LinearLayout largeTimerHolder, int largeViewWidthPx) {
		this.context = context;
		this.smallTimersHolder = smallTimersHolder;
		this.largeTimerHolder = largeTimerHolder;
		this.largeViewWidthPx = largeViewWidthPx;
	}

	public void setOnInnerCloseRequestListener(CloseViewCallback callback) {
		closeViewCallback = callback;
	}

	public void setOnScrollRequestCallback(ScrollCallback callback) {
		scrollCallback = callback;
	}

	public void setOnLargeSixtyViewStatusUpdateCallback(LargeSixtyViewStatusUpdateCallback callback) {
		statusUpdateCallback = callback;
	}

	public boolean isPositionTimerExist(String positionId) {
		return timers.containsKey(positionId);
	}

	/**
	 * A timer for a row of the positions list: counting, but in no holder of this manager.
	 */
	public SixtySecondSmallView createRawSmallSixtySecView(SixtySecondSmallView.TimerFinishCallback finishCallback) {
		SixtySecondSmallView view = new SixtySecondSmallView(context);
		view.setOnTimerFinishCallback(finishCallback);
		return view;
	}

	public void createSixtySecondView(final String positionId, SixtySecondSmallView.TimerFinishCallback finishCallback,
			final PositionTimerView.TimerClickListener clickListener) {
		// Nothing is created for a position that is no longer open, or for an id that already has
		// a timer, so each id maps to at most one view.
		Position position = DataManager.getOpenPositionByID(positionId);
		if (position == null || timers.containsKey(positionId)) {
			return;
		}
		SixtySecondSmallView view = createRawSmallSixtySecView(finishCallback);
		view.initiateView(position.dateMillis, position.endDateMillis, positionId);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (clickListener != null) {
					clickListener.onTimerClick(positionId);
				}
			}
		});
		timers.put(positionId, view);
		if (smallTimersHolder != null) {
			// Each timer gets 4dp on its left and right inside the horizontal holder.
			int margin = UtilityFunctions.pxFromDp(context, 4);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(margin, 0, margin, 0);
			smallTimersHolder.addView(view, params);
		}
		// Called after the view is added, so ticking starts with a cleared final state and the
		// neutral colour.
		view.resetTimer();
	}

	public void createBigSixtySecondView(String positionId) {
		// Any earlier large view is detached first, so at most one large view is ever in the
		// holder.
		removeBigSixtySecondView();
		bigView = new SixtySecondSmallView(context);
		bigView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (closeViewCallback != null) {
					closeViewCallback.onCloseRequest();
				}
			}
		});
		if (largeTimerHolder != null) {
			largeTimerHolder.addView(bigView, new LinearLayout.LayoutParams(largeViewWidthPx, largeViewWidthPx));
		}
		// If positionId has no small timer, this returns early and the new large view stays
		// uninitialised.
		updatePickedTimerView(positionId);
	}

	public void removeBigSixtySecondView() {
		if (bigView != null) {
			// Pausing removes the pending tick before the view is dropped from the holder.
			bigView.setPaused(true);
			if (largeTimerHolder != null) {
				largeTimerHolder.removeView(bigView);
			}
			bigView = null;
		}
	}

	/**
	 * Marks the timer of the position with the white pointer, shows it in the large view and asks
	 * the holder's scroll view to bring it into sight.
	 */
	public void updatePickedTimerView(String positionId) {
		SixtySecondSmallView picked = timers.get(positionId);
		if (picked == null) {
			return;
		}
		// This runs before the new id is stored, because it also clears pickedPositionId.
		removeAllWhitePointersFromTimers();
		pickedPositionId = positionId;
		picked.setPicked(true);
		if (bigView != null) {
			Position position = DataManager.getOpenPositionByID(positionId);
			if (position != null) {
				bigView.initiateView(position.dateMillis, position.endDateMillis, positionId);
			}
			// resetTimer wipes any final state and sets the neutral colour, so copyState must come
			// after it to bring over the small timer's result or rate colour.
			bigView.resetTimer();
			copyState(picked, bigView);
		}
		if (scrollCallback != null) {
			// getLeft is the timer's x offset inside the holder, used as the scroll target; before
			// the first layout pass it is 0.
			scrollCallback.onScrollRequest(picked.getLeft());
		}
	}

	public void removeAllWhitePointersFromTimers() {
		for (SixtySecondSmallView view : timers.values()) {
			view.setPicked(false);
		}
		pickedPositionId = null;
	}

	public String swapToNextTimerView() {
		return swapTimerView(1);
	}

	public String swapToPreviousTimerView() {
		return swapTimerView(-1);
	}

	private String swapTimerView(int step) {
		ArrayList<String> ids = new ArrayList<String>(timers.keySet());
		if (ids.isEmpty()) {
			return null;
		}
		// Adding ids.size() keeps the index non-negative when stepping back. With ids [a, b, c]
		// and c picked, a step of 1 gives (2+1+3)%3 = 0, which is a. With a picked, a step of -1
		// gives (0-1+3)%3 = 2, which is c. When nothing is picked, both directions land on the
		// first timer.
		int index = ids.indexOf(pickedPositionId);
		index = index == -1 ? 0 : (index + step + ids.size()) % ids.size();
		updatePickedTimerView(ids.get(index));
		return ids.get(index);
	}

	public void showLoadingProgressBar(String positionId) {
		setLoading(positionId, true);
	}

	public void hideLoadingProgressBar(String positionId) {
		setLoading(positionId, false);
	}

	private void setLoading(String positionId, boolean loading) {
		SixtySecondSmallView view = timers.get(positionId);
		if (view != null) {
			view.setLoading(loading);
			// The large view shows the loading mark only when this id is the picked one.
			if (positionId.equals(pickedPositionId) && bigView != null) {
				bigView.setLoading(loading);
			}
		}
	}

	public void setUserTieView(String positionId) {
		SixtySecondSmallView view = timers.get(positionId);
		if (view != null) {
			// setTie marks the timer finished but does not redraw. updateView then only
			// invalidates, because with a final state set it skips the expiry branch and does not
			// fire the finish callback a second time.
			view.setTie();
			view.updateView();
			onPickedChanged(positionId, view);
		}
	}

	public void setUserWonView(String positionId) {
		SixtySecondSmallView view = timers.get(positionId);
		if (view != null) {
			// Same order as the tie case: the result is set first, then redrawn and mirrored.
			view.setWon();
			view.updateView();
			onPickedChanged(positionId, view);
		}
	}

	public void setUserLostView(String positionId) {
		SixtySecondSmallView view = timers.get(positionId);
		if (view != null) {
			// Same order as the tie case: the result is set first, then redrawn and mirrored.
			view.setLost();
			view.updateView();
			onPickedChanged(positionId, view);
		}
	}

	public void removeSmallSixtySecTimerFromView(String positionId) {
		removeTimerByPositionID(positionId);
	}

	public void removeTimerByPositionID(String positionId) {
		SixtySecondSmallView view = timers.remove(positionId);
		if (view != null) {
			// The ticker is stopped before the view leaves the holder.
			view.setPaused(true);
			if (smallTimersHolder != null) {
				smallTimersHolder.removeView(view);
			}
			// Removing the picked timer clears the pick. The large view itself is not removed
			// here; the host is asked to close it, but only if one is showing.
			if (positionId.equals(pickedPositionId)) {
				pickedPositionId = null;
				if (closeViewCallback != null && bigView != null) {
					closeViewCallback.onCloseRequest();
				}
			}
		}
	}

	/**
	 * Only the small timers are cleared; the large view is left to removeBigSixtySecondView.
	 */
	public void clearAll() {
		for (SixtySecondSmallView view : timers.values()) {
			view.setPaused(true);
		}
		timers.clear();
		pickedPositionId = null;
		if (smallTimersHolder != null) {
			smallTimersHolder.removeAllViews();
		}
	}

	public void startUpdatingViews() {
		for (SixtySecondSmallView view : timers.values()) {
			// setPaused(false) does not restart a timer that has already finished.
			view.setPaused(false);
		}
		if (bigView != null) {
			bigView.setPaused(false);
		}
	}

	public void stopUpdatingViews() {
		for (SixtySecondSmallView view : timers.values()) {
			view.setPaused(true);
		}
		if (bigView != null) {
			bigView.setPaused(true);
		}
	}

	public void setTimersColorToNeutral() {
		for (SixtySecondSmallView view : timers.values()) {
			// Timers that already show a result keep that result's colour.
			if (view.getFinalStateText() == null) {
				view.setRateColor(AppConfigAndVars.GREY_COLOR);
			}
		}
		if (bigView != null && bigView.getFinalStateText() == null) {
			bigView.setRateColor(AppConfigAndVars.GREY_COLOR);
		}
	}

	/**
	 * Colours every running timer by its position's status at the streamed rate; a change of the
	 * picked position's status is reported to the large view's listener.
	 */
	public void updateAllTimersAccordingToNewRateLevel(String rate) {
		for (SixtySecondSmallView view : timers.values()) {
			Position position = DataManager.getOpenPositionByID(view.getPositionId());
			// Skipped: positions that have closed, timers that already show a result, and
			// positions without an entry rate.
			if (position == null || view.getFinalStateText() != null || position.entryRate == null) {
				continue;
			}
			PositionStatus status;
			try {
				status = position.getCurrentWinLossStatus(rate);
			} catch (NumberFormatException e) {
				// A rate that cannot be parsed leaves that timer's colour unchanged, and the loop
				// goes on to the next timer.
				continue;
			}
			// STATUS_WIN maps to green, STATUS_LOSE to red, and any other status to grey.
			int color = status == PositionStatus.STATUS_WIN ? AppConfigAndVars.GREEN_COLOR
					: status == PositionStatus.STATUS_LOSE ? AppConfigAndVars.RED_COLOR : AppConfigAndVars.GREY_COLOR;
			// Comparing with the current colour means the picked-status listener fires only on a
			// real change, not on every streamed rate.
			if (color != view.getRateColor()) {
				view.setRateColor(color);
				onPickedChanged(view.getPositionId(), view);
			}
		}
	}

	private void onPickedChanged(String positionId, SixtySecondSmallView view) {
		// Only a change to the picked timer, while the large view exists, is mirrored and
		// reported.
		if (bigView != null && positionId.equals(pickedPositionId)) {
			copyState(view, bigView);
			if (statusUpdateCallback != null) {
				statusUpdateCallback.onStatusChanged(positionId);
			}
		}
	}

	private void copyState(SixtySecondSmallView from, SixtySecondSmallView to) {
		String state = from.getFinalStateText();
		// A final state is recognised by the symbol text that setTie, setWon and setLost store.
		// With no final state, only the rate colour is copied.
		if ("=".equals(state)) {
			to.setTie();
		} else if ("\u2713".equals(state)) {
			to.setWon();
		} else if ("\u2717".equals(state)) {
			to.setLost();
		} else {
			to.setRateColor(from.getRateColor());
		}
		// setTie, setWon and setLost do not redraw, so the copy is drawn here.
		to.updateView();
	}
}
