/*
 * Holds one binary option's data for an asset, with two checks derived from its numeric fields.
 */
package com.ellebex.net.datamng;

public class BinaryOption {
	public int id;
	public int assetId;
	public String optionType;

	public long optionLength;
	public String startDate;
	public String endDate;
	public long startDateTimestamp;
	public long endDateTimestamp;

	public String ruleId;
	public String weekend;
	public String profit;
	public String loss;
	public String sixtySeconds;
	public String suspended;
	public String pricePer;
	public String ownedBy;
	public String status;
	public String multiplier;
	public String endRate;
	public String color;
	public String maxBuyOutTime;
	public String bmoSuspended;
	public String callPositionsAmount;
	public String putPositionsAmount;
	public String callPositionsNum;
	public String putPositionsNum;
	public String VIPGroup = "Regular";
	public int lastPositionTime;
	public int noPositionTime;
	public int noRolloverTime;

	public boolean isLongTerm = false;

	private static final int ONE_DAY = 86400;

	/**
	 * Long-term means longer than ONE_DAY (86400, the number of seconds in a day), so exactly
	 * 86400 is not long-term. This method does not set isLongTerm.
	 */
	public boolean checkIfLongTerm() {
		return this.optionLength > ONE_DAY;
	}

	/**
	 * Example: start 1000, end 1600 and maxBuyOutTime "600" give true. A null or non-numeric
	 * maxBuyOutTime throws NumberFormatException.
	 */
	public boolean checkMaxBuyOutTime(){
		return (this.endDateTimestamp - this.startDateTimestamp) <= Long.valueOf(this.maxBuyOutTime);
	}
}
