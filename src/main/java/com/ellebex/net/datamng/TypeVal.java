/*
 * Pairs a type string with an integer count.
 */
package com.ellebex.net.datamng;

public class TypeVal {
	public String type;
	public int num;
}
