/*
 * Holds one asset's feed data, trading hours and option lists, and derives rate direction and
 * tradability from them. The constructor stores a time string from AppConfigAndVars in mDate and
 * mTime, and isAssetTradable checks that time against per-weekday windows added through
 * setAssetTradingTime. setNewRateUpdate flags new data, which getCurrentRateChange then compares
 * against prev_rate before writing the static change field.
 */
package com.ellebex.net.datamng;

import android.util.SparseArray;

import com.ellebex.net.config.AppConfigAndVars;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.regex.Pattern;

public class Asset {
	
	static final long serialVersionUID = 42L;
	
	public String expirySystem;
	public String feedSystem;
	public String correlation;
	public String trendType;
	public String type;
	public String name;
	public String color;
	public int id;
	public String rate;
	public String isTradeable;
	public String minSixtySecondsExpiry;
	public String trend;
	public String stdev;
	public String[] mHelper = new String[4];
	public String[] mTime = new String[3], mDate = new String[3];
	public String lastUpdated;
	public String prev_rate;
	public int tailDigits;
	public String symbol;
	public String symbolLeverate;
	public String showInHome;
	public String tradersChoice;
	public String pairsPut;
	public String pairsCall;
	public String priceTick;
	public double pipTailDigits;
	public boolean isLive;
	public boolean isNewRateData = false;
	public String mDay;
	public String rateFormula;
	public String leadingCurrencyCode;
	public String dotSuspended;
	public boolean isInFavorites = false;
	public String bmoEnabled;
	public ArrayList<BinaryOption> binaryOptionsList = new ArrayList<BinaryOption>();
	public String tradePrice;

	public boolean isBinaryShortTermOptionExists = false;
	public boolean isBinaryLongTermOptionsExists = false;
	public ArrayList<RuleSixtySecond> ruleSixtySeconds = new ArrayList<RuleSixtySecond>();
	public ArrayList<OneTouchOption> oneTouchOptionsFiltered = new ArrayList<OneTouchOption>(); // Filtered
	public ArrayList<OneTouchOption> oneTouchOptions = new ArrayList<OneTouchOption>();
	public ArrayList<RuleForex> ruleForexList = new ArrayList<RuleForex>();
	public boolean isSeparator = false;

	public boolean isBinaryOptionSorted = false;

	/**
	 * isAssetTradable looks entries up by Calendar.DAY_OF_WEEK (1 for Sunday through 7 for
	 * Saturday), so setAssetTradingTime callers must use the same numbering; a day with no entry
	 * counts as closed.
	 */
	public SparseArray<TradingTime> tradingTimes = new SparseArray<TradingTime>();
	public static final int NO_CHANGE = 0;
	public static final int UP = 1;
	public static final int DOWN = 2;
	/**
	 * Static, so all Asset instances share one value; each getCurrentRateChange or getRateChange
	 * call overwrites it, and getPreviousChange returns whichever ran last.
	 */
	public static int change = NO_CHANGE;

	/**
	 * Builds one list per type value, keeping input order within each list, and adds each favorite
	 * a second time under the key "myAssets". Example: A (type "forex", favorite) and B (type
	 * "stocks") give {"forex": [A], "stocks": [B], "myAssets": [A]}.
	 */
	public static HashMap<String, ArrayList<Asset>> getAssetsSortedByType(ArrayList<Asset> assets) {
		HashMap<String, ArrayList<Asset>> sortedbyType = new HashMap<String, ArrayList<Asset>>();

		for (int i = 0; i < assets.size(); i++) {

			Asset asset = assets.get(i);
			if (sortedbyType.containsKey(asset.type)) {
				sortedbyType.get(asset.type).add(asset);
			} else {
				ArrayList<Asset> list = new ArrayList<Asset>();
				list.add(asset);
				sortedbyType.put(asset.type, list);
			}

			if (asset.isInFavorites) {
				if (sortedbyType.containsKey("myAssets")) {
					sortedbyType.get("myAssets").add(asset);
				} else {
					ArrayList<Asset> list = new ArrayList<Asset>();
					list.add(asset);
					sortedbyType.put("myAssets", list);
				}
			}

		}

		return sortedbyType;
	}

	/**
	 * The time is read only here, so isAssetTradable judges against the moment this instance was
	 * created, not the moment it is called.
	 */
	public Asset() {
		parsingDate(AppConfigAndVars.getRealGMTtime());
	}

	public int getPreviousChange() {
		return change;
	}

	/**
	 * Reacts only once per setNewRateUpdate: it clears the flag and copies rate into prev_rate, so
	 * a repeat call returns NO_CHANGE. Equal rates count as UP here, unlike in getRateChange. A
	 * null prev_rate gives NO_CHANGE and only seeds prev_rate. Example: prev_rate "1.10" and rate
	 * "1.10" give UP.
	 */
	public int getCurrentRateChange() {
		change = NO_CHANGE;

		if (isNewRateData) {
			if (this.rate != null && prev_rate != null) {
				if (Double.valueOf(rate) >= Double.valueOf(prev_rate)) {
					change = UP;
				} else {
					change = DOWN;
				}
			}

			prev_rate = this.rate;
			isNewRateData = false;
		}

		return change;
	}

	/**
	 * A strict three-way comparison: "1.2" to "1.3" gives UP, and equal values or a null on either
	 * side give NO_CHANGE. Non-numeric strings make Double.valueOf throw NumberFormatException.
	 */
	public static int getRateChange(String oldRate, String newRate) {

		change = NO_CHANGE;

		if (newRate != null && oldRate != null) {

			double nRate = Double.valueOf(newRate);
			double oRate = Double.valueOf(oldRate);

			if (nRate > oRate) {
				change = UP;
			} else if (nRate < oRate) {
				change = DOWN;
			} else {
				change = NO_CHANGE;
			}
		}

		return change;
	}

	public void setNewRateUpdate(String newRate, String lastUpdatedTime) {
		this.isNewRateData = true;
		this.rate = newRate;
		this.lastUpdated = lastUpdatedTime;
	}

	public void setAssetTradingTime(int day, TradingTime tradingTime) {
		this.tradingTimes.put(day, tradingTime);
	}

	public boolean isAssetTradable() {
		boolean isTradable = false;

		Calendar nowCal = Calendar.getInstance();

		// Calendar months are zero-based, hence the minus one on the parsed month.
		nowCal.set(Integer.valueOf(mDate[0]), Integer.valueOf(mDate[1]) - 1, Integer.valueOf(mDate[2]), Integer.valueOf(mTime[0]),
				Integer.valueOf(mTime[1]), Integer.valueOf(mTime[2]));

		TradingTime beforeTradingTime = this.tradingTimes.get(nowCal.get(Calendar.DAY_OF_WEEK));

		// no trading time for this day - asset is not available
		if (beforeTradingTime == null) {
			isTradable = false;
		} else {

			Calendar startTimeCal = Calendar.getInstance();
			Calendar endTimeCal = Calendar.getInstance();

			// Both bounds start as copies of the captured moment, so they share its date; only
			// hour, minute and second then change, which keeps the window inside that same
			// calendar day.
			startTimeCal.setTimeInMillis(nowCal.getTimeInMillis());
			endTimeCal.setTimeInMillis(nowCal.getTimeInMillis());

			startTimeCal.set(Calendar.HOUR_OF_DAY, beforeTradingTime.startHour);
			startTimeCal.set(Calendar.MINUTE, beforeTradingTime.startMinutes);
			startTimeCal.set(Calendar.SECOND, 0);

			endTimeCal.set(Calendar.HOUR_OF_DAY, beforeTradingTime.endHour);
			endTimeCal.set(Calendar.MINUTE, beforeTradingTime.endMinutes);
			endTimeCal.set(Calendar.SECOND, 0);

			// Both ends are exclusive. With a window of 08:00 to 22:00, a captured time of exactly
			// 08:00:00 or 22:00:00 is not tradable.
			if (nowCal.getTimeInMillis() > startTimeCal.getTimeInMillis()
					&& nowCal.getTimeInMillis() < endTimeCal.getTimeInMillis()) {
				isTradable = true;
			} else {
				isTradable = false;
			}
		}

		return isTradable;
	}

	/**
	 * Expects two whitespace-separated tokens, year-month-day joined by "-" and hour:minute:second
	 * joined by ":", in the index order isAssetTradable reads. Input with fewer than two tokens
	 * throws ArrayIndexOutOfBoundsException.
	 */
	private void parsingDate(String dateFormatted) {
		String[] helper = Pattern.compile("\\s+").split(dateFormatted);
		mDate = helper[0].split("-");
		mTime = helper[1].split(":");
	}

	/**
	 * Filters binaryOptionsList in place, keeping only options whose weekend value equals
	 * tradingTime.isWeekend. Returns true whenever the list was non-empty beforehand, even if no
	 * option survives the filter.
	 */
	private boolean weekendTradingCheck(TradingTime tradingTime) {		
		ArrayList<BinaryOption> temp = new ArrayList<BinaryOption> ();

		temp.addAll(binaryOptionsList);
		binaryOptionsList.clear();
		boolean isBinaryAssetExsits = false;
		
		if(temp.size() > 0){
			for (int i = 0; i < temp.size(); i++) {
				if(temp.get(i).weekend.equals(tradingTime.isWeekend)){	// To determine if WE or not
					binaryOptionsList.add( temp.get(i) );
				}
			}
			isBinaryAssetExsits = true;
		}
		
		return isBinaryAssetExsits;
	}

}
