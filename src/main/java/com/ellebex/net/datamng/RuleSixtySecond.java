/*
 * Holds the sixty-second trading rule for one asset in public fields: profit, loss, weekdays, time
 * window and amount range.
 */
package com.ellebex.net.datamng;

public class RuleSixtySecond
{
	public int					id;
	public String				profit;
	public String				loss;
	public int					assetId;
	public String 				weekDays;
	public String 				startTime;
	public String 				endTime;
	public long 				startTimeTimestamp;
	public long 				endTimeTimestamp;
	public String 				VIPGroup;
	public String[]				amountRange;
}
