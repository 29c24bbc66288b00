/*
 * Serializable pair of a numeric card type id and its display name, both set through the
 * constructor.
 */
package com.ellebex.net.datamng;

import java.io.Serializable;

public class CreditCardType implements Serializable {

	private static final long serialVersionUID = 6664743437450166159L;

	public CreditCardType(int creditCardId, String cardName) {
		cardTypeId = creditCardId;
		this.cardName = cardName;
	}
	
	public int cardTypeId;
	public String cardName;
	
}
