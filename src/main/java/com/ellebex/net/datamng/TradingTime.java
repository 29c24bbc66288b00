/*
 * Splits the start and end trading times into hour and minute integers.
 */
package com.ellebex.net.datamng;

public class TradingTime {
	
    public int startHour;
    public int startMinutes;
    public int endHour;
    public int endMinutes;
    public String isWeekend;
    public TradingTime(String startTradeTime,String endTradeTime,String weekend)
    {
        // Expects the form "HHMM": "0930" gives hour 9 and minutes 30. A string shorter than four
        // characters throws.
        startHour = Integer.parseInt(startTradeTime.substring(0,2).trim());
        startMinutes = Integer.parseInt(startTradeTime.substring(2,4).trim());
        endHour = Integer.parseInt(endTradeTime.substring(0,2).trim());
        endMinutes = Integer.parseInt(endTradeTime.substring(2,4).trim());
        isWeekend = weekend;
    }
    
    
         
    
}
