/*
 * Callback pair that marks the start and the finish of a request.
 */
package com.ellebex.net.interfaces;

public interface IOnLoading
{
	void onStartRequest();

	void onFinishRequest();
}
