/*
 * Single-method callback that reports an indicator's name and whether it is active.
 */
package com.ellebex.net.interfaces;

public interface IOnIndicatorListener
{
	void onIndicatorChecked(String indicatorName, boolean active);
}
