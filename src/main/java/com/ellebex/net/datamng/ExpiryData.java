/*
 * Plain holder for an expiry date, time and int index.
 */
package com.ellebex.net.datamng;

public class ExpiryData {

    public String  expiryDate;
    public String  expiryTime;
    public int	   optionsArrayIndex;
}
