/*
 * Plain field holder for account validation data, mostly strings, with regulation approval
 * starting as true.
 */
package com.ellebex.net.config;

public class ValidationObject {
	
	public int id;
	public String androidToken;
	public long androidTokenExpiry;
	public String MTserverURL;
	public int account;
	public String MTid;
	public String balance;
	public String equity;
	public String currency;
	public String FirstName;
	public String LastName;
	public String accountBalance;
	public String margin;
	public boolean isRegulationApproved = true;
	public String appRequlationStatus;
	public String VIPGroup;
}
