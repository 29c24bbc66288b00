package com.ellebex.net.drawers;

/**
 * Small timer of an open sixty-second position on the trade screen; the views themselves are
 * SixtySecondSmallView, managed by SixtySecondViewManager. A tap on one is reported here.
 */
public class PositionTimerView {

	/**
	 * Gets the id of the position whose timer was tapped.
	 */
	public interface TimerClickListener {
		void onTimerClick(String positionId);
	}
}
