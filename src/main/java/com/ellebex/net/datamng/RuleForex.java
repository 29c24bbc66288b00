/*
 * Holds the forex trading rules for one asset in public fields: the spread, stop-loss and
 * take-profit settings, the available leverages, and time limits kept both as strings and as
 * timestamps.
 */
package com.ellebex.net.datamng;

public class RuleForex
{
	public int			id;
	public float spread;
	public String defaultStopLoss;
	
	public String defaultTakeProfitStep;
	public String minTakeProfit;
	public String maxTakeProfit;
	public String[] stopLossRange;
	
	public String startTime;
	public String endTime;
	public String noBuyMeOutTime;
	public String defaultLeverage;
	public long endTimeTimestamp;
	public long startTimeTimestamp;
	public String endDayTime;
	public String lastPositionTime;
	public String[] availableLeverages;
	public int assetId;						//Asset id
	public String weekDay;
	public String forexCoefficient;
	public String tailDigits;
	public String noPositionTime;
	public long endDayTimeTimestamp;
	
	
	/**
	 * Starts false and changes only through setMultiplyed.
	 */
	private boolean isMultiplyed = false;
	
	public boolean isMultiplyed()
	{
	    return isMultiplyed;
	}
	
	public void setMultiplyed(boolean isMultiplyed)
	{
	    this.isMultiplyed = isMultiplyed;
	}
	
	
	
	
	
}
