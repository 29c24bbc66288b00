package com.ellebex.net.datamng;

/**
 * Represent the user game position status.
 *
 */
public enum PositionStatus
{
	   /**
	    * Compared by identity against the entry rate; a tie is also the default.
	    */
	   STATUS_WIN,
	   STATUS_LOSE,
	   STATUS_TIE;

}
