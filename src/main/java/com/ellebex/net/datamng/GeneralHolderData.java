package com.ellebex.net.datamng;

/**
 * Holds three string values of one record (e.g. payout, expiry rate and payout id of a sell
 * offer).
 */
public class GeneralHolderData {

	/**
	 * All three start null. They are stored as given, with no checking or conversion.
	 */
	private String paramA;
	private String paramB;
	private String paramC;

	public GeneralHolderData() {
	}

	public String getParamA() {
		return paramA;
	}

	public void setParamA(String paramA) {
		this.paramA = paramA;
	}

	public String getParamB() {
		return paramB;
	}

	public void setParamB(String paramB) {
		this.paramB = paramB;
	}

	public String getParamC() {
		return paramC;
	}

	public void setParamC(String paramC) {
		this.paramC = paramC;
	}
}
