/*
 * Plain holder of one country's identifiers, codes, phone prefix, default language and
 * registration flags, all kept as strings.
 */
package com.ellebex.net.datamng;

public class Country {

	public String parentId;
	public String id;
	public String iso;
	public String name;
	public String numcode;
	public String iso3;
	public String prefix;
	public String defaultLang;
	public String allowRegistration;
	public String isRegulated;
	public String assetTypes;
	public String block;
	public String nationality;

}
