/*
 * Plain field holder for a validation response, with regulation approval defaulting to true and
 * SMS verification defaulting to false.
 */
package com.ellebex.net.config;

public class ValidationNewPlatformObject {
	
	public boolean status;	
	public String host;
	public String AndroidToken;
	public long AndroidTokenExpiry;
	public String result;
	public int id;
	public boolean isRegulationApproved = true;
	public String appRequlationStatus;
	public boolean smsVerification = false;
	public int blockedTime;
	public int triesAvailable;
}
