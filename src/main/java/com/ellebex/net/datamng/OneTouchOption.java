/*
 * Plain data holder for one option's trade and sale windows, pricing, units and outcome, with no
 * logic.
 */
package com.ellebex.net.datamng;

public class OneTouchOption {

    public String id;
    public String startTradeTime;
    public String endTradeTime;
    public String startSaleTime;
    public String endSaleTime;
    public int    unitPrice;
    public String direction;
    public String goalRate;
    public String loss;
    public String profit;
    public String status;
    public String tradeResult;
    public String dissapear;
    public String suspended;
    public int 	  maxUnits;
    public int 	  realNumOfUnits;
    public int 	  assetId;

    /**
     * Long counterparts of three of the string times; nothing here keeps them in step with the
     * strings.
     */
    public long endTradeTimeTimestamp;
    public long startSaleTimeTimestamp;
    public long endSaleTimeTimestamp;

}
