/*
 * Callback contract with three hooks: two take an int key, and one takes a value of the type
 * parameter.
 */
package com.ellebex.net.interfaces;

public interface IOnCommunicator<T>
{
	void onGoBack(int param_key);
	
	void onFinishPhase(T input);

	void onApproved(int param_key);
}
