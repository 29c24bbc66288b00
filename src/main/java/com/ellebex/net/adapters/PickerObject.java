/*
 * Holds one picker row: its label, an optional character, picked and separator flags, and an
 * index.
 */
package com.ellebex.net.adapters;

public class PickerObject
{
	public String objectName; 
	public String objectChar = null; 
	public boolean isPicked = false;
	public boolean isSeparator = false;
	public int realIndex;
	
	public PickerObject()
	{
		
	}
}
