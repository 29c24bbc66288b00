/*
 * Holds one trading position as public fields, passes it between Android components through a
 * Parcel, and tracks live rate updates. The Parcel constructor must read fields in exactly the
 * order writeToParcel writes them. setNewRateUpdate and setPayoutUpdate raise isNewRateData, which
 * getCurrentRateChange consumes once by comparing rate with prev_rate. getCurrentWinLossStatus
 * compares rate with entryRate for the position's side, and updatePositionWithNewData refreshes an
 * existing instance from a newer one.
 */
package com.ellebex.net.datamng;

import android.os.Parcel;
import android.os.Parcelable;

public class Position implements  Parcelable, Comparable{
	public String executionDate;
	public String optionEndDate;
	public long optionEndDateMillis;
	public String id;
	public String position;
	public String customerId;
	public String optionId;
	public String amount;
	public String sourcePlatform;
	public String currency;
	public String status;
	public String payout;
	public String isDemo;
	public String rate;
	public String entryRate;
	public String originalRate;
	public String endRate;
	public String format;
	public String date;
	public String endDate;
	public String profit;
	public String loss;
	public String sixtySeconds;
	public String assetId;
	public String name;
	public int tailDigits;
	public String winSum;
	public String loseSum;
	public String leveratePositionId;
	public String isAbuseCancel;
	public int numberUnits;
	public long executionDateMillis;
	public String goalRate;
	public String direction;
	/**
	 * Not written to the Parcel, so a copy rebuilt from a Parcel starts again at 0.
	 */
	public Long dateMillis = (long) 0;
	public Long endDateMillis = (long) 0;
	public String prev_rate;
	public boolean isExpandedRowView = false;
	public boolean isNewRateData = false;
	public boolean isLongTerm = false;
	
	public String investment;
	public String takeProfit;
	public String takeProfitRate;
	public String stopLossRate;
	public String contract;
	
	
	
	
	
	/**
	 * Holds the result of the last getCurrentWinLossStatus call.
	 */
	public PositionStatus currentPositionStatus = PositionStatus.STATUS_TIE;
	
	/**
	 * Return codes of getCurrentRateChange.
	 */
	private static final int NO_CHANGE = 0;
	private static final int UP = 1;
	private static final int DOWN = 2;
	/**
	 * Static, so every Position shares one value, and each getCurrentRateChange call overwrites
	 * it.
	 */
	public static int change = NO_CHANGE;
	
	public Position() {
		
	}
	/**
	 * Reads each field in the same order and with the same type that writeToParcel writes it. A
	 * new field must be added at the same place in both methods, or every later field is read
	 * wrongly.
	 */
	protected Position(Parcel in){
		executionDate=in.readString();
		optionEndDate=in.readString();
		optionEndDateMillis=in.readLong();
		id=in.readString();
		position=in.readString();
		customerId=in.readString();
		optionId=in.readString();
		amount=in.readString();
		sourcePlatform=in.readString();
		currency=in.readString();
		status=in.readString();
		payout=in.readString();
		isDemo= in.readString();
		rate= in.readString();
		entryRate= in.readString();
		originalRate= in.readString();
		endRate= in.readString();
		format= in.readString();
		date= in.readString();
		endDate= in.readString();
		profit= in.readString();
		loss= in.readString();
		sixtySeconds= in.readString();
		assetId= in.readString();
		name= in.readString();
		tailDigits= in.readInt();
	    winSum= in.readString();
		loseSum= in.readString();
		leveratePositionId= in.readString();
		isAbuseCancel= in.readString();
		numberUnits= in.readInt();
		executionDateMillis= in.readLong();
		goalRate= in.readString();
		direction = in.readString();
		prev_rate = in.readString();
		// Booleans travel as one byte each; any nonzero byte reads as true.
		isExpandedRowView = in.readByte() != 0;
		isNewRateData = in.readByte() != 0;
		isLongTerm = in.readByte() != 0;
		investment = in.readString();
		takeProfit = in.readString();
		takeProfitRate =in.readString();
		stopLossRate =in.readString();
		contract=in.readString();
		
		
		
		
		
	}
	
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(executionDate);
		dest.writeString(optionEndDate);
		dest.writeLong(optionEndDateMillis);
		dest.writeString(id);
		dest.writeString(position);
		dest.writeString(customerId);
		dest.writeString(optionId);
		dest.writeString(amount);
		dest.writeString(sourcePlatform);
		dest.writeString(currency);
		dest.writeString(status);
		dest.writeString(payout);
		dest.writeString(isDemo);
		dest.writeString(rate);
		dest.writeString(entryRate);
		dest.writeString(originalRate);
		dest.writeString(endRate);
		dest.writeString(format);
		dest.writeString(date);
		dest.writeString(endDate);
		dest.writeString(profit);
		dest.writeString(loss);
		dest.writeString(sixtySeconds);
		dest.writeString(assetId);
		dest.writeString(name);
		dest.writeInt(tailDigits);
		dest.writeString(winSum);
		dest.writeString(loseSum);
		dest.writeString(leveratePositionId);
		dest.writeString(isAbuseCancel);
		dest.writeInt(numberUnits);
		dest.writeLong(executionDateMillis);
		dest.writeString(goalRate);
		dest.writeString(direction);
		dest.writeString(prev_rate);
		dest.writeByte((byte) (this.isExpandedRowView ? 1 : 0));
		dest.writeByte((byte) (this.isNewRateData ? 1 : 0));
		dest.writeByte((byte) (this.isLongTerm ? 1 : 0));
		dest.writeString(investment);
		dest.writeString(takeProfit);
		dest.writeString(takeProfitRate);
		dest.writeString(stopLossRate);
		dest.writeString(contract);
		
		
		
		
	}

	@Override
	public int describeContents() {
		return 0;
	}
	
	 /**
	  * Parcelable requires this static CREATOR to rebuild a Position from a Parcel and to size
	  * arrays of them.
	  */
	 public static final Parcelable.Creator<Position> CREATOR
     = new Parcelable.Creator<Position>() {
		@Override
         public Position createFromParcel(Parcel in) {
             return new Position(in);
         }

         @Override
         public Position[] newArray(int size) {
             return new Position[size];
         }
 };
 
 
	/**
	 * Set position new rate data
	 * @param newRate
	 */
	public void setNewRateUpdate(String newRate)
	{
		isNewRateData = true;
		this.rate = newRate;
	}
	
	
	/**
	 * Set payout update
	 * @param newPayout
	 */
	public void setPayoutUpdate(String newPayout)
	{
		isNewRateData = true;
		this.payout = newPayout;
	}
	
	
	/**
	 * Get current rate change
	 * @return
	 */
	public int getCurrentRateChange()
	{
		// Reset first, so a call with no new rate since the last call returns NO_CHANGE.
		change = NO_CHANGE; //No Change
		
		if(isNewRateData)
		{
			if(rate!=null && prev_rate!=null)
			{
				// An equal rate counts as UP. For example, rate "1.25" with prev_rate "1.20" gives
				// UP. A non-numeric string makes Double.valueOf throw NumberFormatException.
				if(Double.valueOf(rate)>=Double.valueOf(prev_rate))
				{
					change = UP; //UP
					
				}
				else 
				{
					change = DOWN;//DOWN
				}
			}
			
			// Runs even when prev_rate was null. The first update therefore returns NO_CHANGE but
			// records the baseline, and the next update of "1.25" against "1.20" returns UP.
			prev_rate = rate;
			
			// Clearing the flag makes a second call with no new rate return NO_CHANGE.
			isNewRateData = false;
		}
	
		return change;
		
	}
	
	
	/**
	 * Get current position win lose status
	 * @param newRate
	 * @return current position status
	 */
	public PositionStatus getCurrentWinLossStatus(String newRate)
	{
		// A null argument keeps the rate already stored.
		if(newRate!=null)
		{
			this.rate = newRate;
		}
		
		PositionStatus result = PositionStatus.STATUS_TIE;
		
		// A null or empty rate gives STATUS_TIE without parsing entryRate.
		if(rate!=null && !rate.equals(""))
		{
			// Only "call" is matched; any other position value takes the opposite outcome. For
			// example, entryRate 1.2000 with rate 1.2010 gives WIN for "call" and LOSE for
			// anything else.
			float myRate  = Float.parseFloat(entryRate);
			
			float currentRate = Float.parseFloat(rate);
			
			if (currentRate> myRate)
			{
				if(position.equals("call"))
				{
					result = PositionStatus.STATUS_WIN;
				}
				else
				{
					result = PositionStatus.STATUS_LOSE;
				}
			}
			else if(currentRate<myRate)
			{
				if(position.equals("call"))
				{
					result = PositionStatus.STATUS_LOSE;
				}
				else
				{
					result = PositionStatus.STATUS_WIN;
				}
			}
			else
			{
				result = PositionStatus.STATUS_TIE;
			}
		}
		
		
		currentPositionStatus = result;
		
		return result;
		
	}
	
	
	
	
	/**
	 * Update current position object with the source position object.
	 * @param mPosition
	 */
	public void updatePositionWithNewData(Position mPosition)
	{
		// Overwrites this instance from mPosition. It leaves sourcePlatform, isAbuseCancel,
		// prev_rate, the three flags, investment, takeProfit, takeProfitRate, stopLossRate,
		// contract and currentPositionStatus as they were.
		executionDate=mPosition.executionDate;
		optionEndDate =mPosition.optionEndDate ;
		optionEndDateMillis =mPosition.optionEndDateMillis ;
		id=mPosition.id;
		position=mPosition.position;
		customerId=mPosition.customerId;
		optionId=mPosition.optionId;
		amount=mPosition.amount;
        currency=mPosition.currency;
		status=mPosition.status;
		payout=mPosition.payout;
		isDemo= mPosition.isDemo;
		rate= mPosition.rate;
		entryRate= mPosition.entryRate;
		originalRate= mPosition.originalRate;
		endRate= mPosition.endRate;
		format= mPosition.format;
		date= mPosition.date;
		endDate= mPosition.endDate;
		profit= mPosition.profit;
		loss= mPosition.loss;
		sixtySeconds= mPosition.sixtySeconds;
		assetId=mPosition.assetId;
		name= mPosition.name;
		tailDigits= mPosition.tailDigits;
	    winSum= mPosition.winSum;
		loseSum= mPosition.loseSum;
		leveratePositionId= mPosition.leveratePositionId;
		numberUnits= mPosition.numberUnits;
		executionDateMillis= mPosition.executionDateMillis ;
		goalRate= mPosition.goalRate;
		direction=mPosition.direction ;
		dateMillis = mPosition.dateMillis;
		endDateMillis = mPosition.endDateMillis;
		
	}
	
	
	
	
    private String getId() {
        return id;
    }
	@Override
	public int compareTo(Object another) {
		 // Parses both ids as ints and returns the other id minus this id, so sorting gives
		 // descending id order. For example, this id 5 and another id 9 give 4, which places this
		 // one after the other. A non-numeric id throws NumberFormatException.
		 int compareage =  Integer.parseInt(((Position) another).getId());
		return compareage - Integer.parseInt(id);
	}
	
	@Override
    public boolean equals(Object obj) {

            // Compares by object identity, so two instances with the same id are not equal.
            return super.equals(obj);
    }
	
	@Override
    public int hashCode() {
        // The hash comes from the id string.
        return getId().hashCode();
    }

}
