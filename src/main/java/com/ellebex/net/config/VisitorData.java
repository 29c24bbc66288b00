/*
 * Serializable visitor location record. Its fields start as "none" placeholders, with the country
 * not blocked, registration allowed and a timestamp of zero.
 */
package com.ellebex.net.config;

import java.io.Serializable;

public class VisitorData implements Serializable {
	/**
	 * A fixed id keeps previously serialized instances readable after recompiling, as long as the
	 * fields stay compatible.
	 */
	private static final long serialVersionUID = -7895498551233491477L;
	private String ip = "none";
	private String country = "none";
	private String defaultLang = "none";
	private String countryCode = "none";
	private boolean countryBlocked = false;
	private boolean regAllowed = true;
	private boolean regulatedCountry = false;
	private long timeStamp = 0;
	
	public VisitorData() {
		
	}
	
	/**
	 * Arguments are stored as given, null included; the field defaults apply only through the
	 * empty constructor.
	 */
	public VisitorData(String ip, String country, String defaultLang, String countryCode, boolean countryblocked, boolean regallowed, boolean regulatedCountry, long timeStamp) {
		this.ip = ip;
		this.country = country;
		this.defaultLang = defaultLang;
		this.countryCode = countryCode;
		this.countryBlocked = countryblocked;
		this.regAllowed = regallowed;
		this.timeStamp = timeStamp;
		this.regulatedCountry = regulatedCountry;
	}

	public boolean isCountryBlocked() {
		return countryBlocked;
	}

	public boolean isRegAllowed() {
		return regAllowed;
	}
	
	public boolean isRegulatedCountry() {
		return regulatedCountry;
	}
	
	public String getIp() {
		return ip;
	}

	public String getCountry() {
		return country;
	}

	public String getCountryCode() {
		return countryCode;
	}

	/**
	 * Returns the defaultLang value passed to the constructor.
	 */
	public String getRegionLanguage() {
		return defaultLang;
	}

	public long getTimeStamp() {
		return timeStamp;
	}	
}
