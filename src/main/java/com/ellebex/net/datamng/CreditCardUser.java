/*
 * Holds one stored payment card with its holder's name, contact details, address, balance and
 * linked account ids, all as public strings.
 */
package com.ellebex.net.datamng;

public class CreditCardUser {

	public String id;
	public String status;
	public String cardType;
	public String cardNum;
	public String ExpMonth;
	public String ExpYear;
	public String CVV;
	public String FirstName;
	public String LastName;
	public String Phone;
	public String Address;
	public String postCode;
	public String City;
	public String State;
	public String Country;
	public String cardBalance;
	public String currency;
	public String customerId;
	public String netpay_cardId;
	public String fundId;	
	public boolean isDumy = false;
        public String username;

	public CreditCardUser() {
		
	}
	
	/**
	 * Sets only the isDumy flag and leaves every other field null; the no-argument constructor
	 * leaves isDumy false.
	 */
	public CreditCardUser(boolean dymy) {
		this.isDumy = dymy;
	}
	
	
}
