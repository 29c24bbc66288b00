/*
 * Holds one language entry: its code, display name and icon resource id; toString returns the
 * name, so a plain ArrayAdapter shows the name.
 */
package com.ellebex.net.lang;

public class LangListItem
{
	/**
	 * Language lang code
	 */
	public String key;
	
	/**
	 * Language name
	 */
	public String value;
	
	/**
	 * Language flag
	 */
	public int iconRes;

	public LangListItem(String key, String value, int iconRes)
	{
		this.key = key;
		this.value = value;
		this.iconRes = iconRes;
	}

	@Override
	public String toString()
	{
		return value;
	}
}
