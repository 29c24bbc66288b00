package com.ellebex.net.datamng;

/**
 * Holds the connection and operation status of an operation.
 *
 */

public class StatusObj {
	
	/**
	 * Both flags start false, so an operation counts as failed until set.
	 */
	public boolean isConnectionSuccessful;
	public boolean isOperationStatusOK;
	
	public StatusObj()
	{
		this.isConnectionSuccessful = false;
		this.isOperationStatusOK = false;
	}

}
