package com.ellebex.net.datamng;

/**
 * Values are kept as strings, so no number format or rounding is applied.
 */
public class GenBalanceObj {

    /**
     * account balance.
     */
    public String balance;
    /**
     * account equity.
     */
    public String equity;
    /**
     * account margin.
     */
    public String margin;

}
