/*
 * Converts JSON responses from the trading server into the app's model objects and shared state.
 * parsePlatformTraderData builds the tradeable asset list and stores it in DataManager first,
 * because its later sections attach trading times, binary and one-touch options and forex rules to
 * assets found by id. It also stores the sixty-second rules per group and a cache TTL. The two
 * streamer parsers update the server clock held in AppConfigAndVars from time messages and return
 * lists of rate updates. The remaining methods build chart data, the country list, language
 * strings, visitor data and regulation questionnaires; regulation results go into RegulationData
 * through the parseIt helper.
 */
package com.ellebex.net.parser;

import com.androidplot.xy.CandlestickSeries;
import com.ellebex.net.DynamicRegulationActivity;
import com.ellebex.net.config.AppConfigAndVars;
import com.ellebex.net.config.VisitorData;
import com.ellebex.net.datamng.Asset;
import com.ellebex.net.datamng.BinaryOption;
import com.ellebex.net.datamng.Country;
import com.ellebex.net.datamng.DataManager;
import com.ellebex.net.datamng.InnerPhase2Survey;
import com.ellebex.net.datamng.OneTouchOption;
import com.ellebex.net.datamng.Phase2Answer;
import com.ellebex.net.datamng.Position;
import com.ellebex.net.datamng.RegulationData;
import com.ellebex.net.datamng.RuleForex;
import com.ellebex.net.datamng.RuleSixtySecond;
import com.ellebex.net.datamng.TradingTime;
import com.ellebex.net.graph.AssetCandleGraphData;
import com.ellebex.net.graph.AssetGraphData;
import com.ellebex.net.graph.GraphPoint;
import com.ellebex.net.lang.LanguageObj;
import com.ellebex.net.utils.SortingUtils;
import com.ellebex.net.utils.ValuesAndPreferencesManager;
import com.ellebex.net.utils.mLogger;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * com.ellebex.net.parser is resposibe to parse data objects
 * 
 *
 */
public final class  GeneralDataParser  extends BaseParser {
	
	/**Parse platForm data.
	 * assumed json data is valid and exist.
	 * will be put in local memory via DataManager
	 * @param stringResponse
	 * @return  true if success, else return false 
	 */
	
	
	
	public static boolean parsePlatformTraderData(String stringResponse, String VIPGroup){	
		
		 
		// Holds only the tradeable assets built from the "assets" array. It is written to local
		// memory in one call once the loop ends.
		ArrayList<Asset>assetList = new  ArrayList<Asset>();
		
		// Stays true unless the input is null or a JSONException escapes. A response whose "data"
		// is null still returns true without storing anything.
		boolean parseSuccesfuly = true;
		
		try {
			if(stringResponse != null ){
				JSONObject obj = new 	JSONObject(stringResponse);

												
				if (!obj.isNull("data")) {
										
					JSONObject data =  obj.getJSONObject("data");
					if (!data.isNull("assets")) {
						
						JSONArray jsonAssets = data.getJSONArray("assets");

						
								// Every asset element must carry each key read below. A missing
								// key makes getInt or getString throw JSONException, which ends
								// the whole parse and returns false.
								for(int i = 0; i< jsonAssets.length() ;i++){ 
									
									JSONObject assetObject = jsonAssets.getJSONObject(i);
									
									
									if(assetObject != null){
										
										Asset mAsset = new Asset();
										mAsset.id 					= assetObject.getInt("id");
										mAsset.name = assetObject.getString("name");
										mAsset.isTradeable = assetObject.getString("isTradeable");
										mAsset.rate = assetObject.getString("rate");
										mAsset.tailDigits = assetObject.getInt("tailDigits");
										
										// org.json represents an explicit JSON null as
										// JSONObject.NULL, whose equals(null) returns true, so a
										// null pipTailDigits falls back to 3. A key that is absent
										// instead makes get() throw.
										if(!assetObject.get("pipTailDigits").equals(null)){
											mAsset.pipTailDigits = assetObject.getDouble("pipTailDigits");
										}else{
											mAsset.pipTailDigits = 3;
										}
										
										mAsset.lastUpdated = assetObject.getString("lastUpdated");
										mAsset.stdev = assetObject.getString("stdev");
										mAsset.type = assetObject.getString("type");
										mAsset.showInHome = assetObject.getString("showInHome");
										mAsset.feedSystem = assetObject.getString("feedSystem");
										mAsset.rateFormula = assetObject.getString("rateFormula");
										mAsset.dotSuspended = assetObject.getString("dotSuspended");
										mAsset.isLive = assetObject.getBoolean("isLive");
										mAsset.tradersChoice = assetObject.getString("tradersChoice");
										mAsset.bmoEnabled = assetObject.getString("bmoEnabled");
										mAsset.pairsCall = assetObject.getString("pairsCall");
										mAsset.pairsPut = assetObject.getString("pairsPut");
										mAsset.minSixtySecondsExpiry = assetObject.getString("minSixtySecondsExpiry");
										mAsset.leadingCurrencyCode = assetObject.getString("leadingCurrencyCode");
										// prev_rate starts equal to rate, so the first comparison
										// against the previous rate sees no change.
										mAsset.prev_rate = mAsset.rate; //initial stat.
										
										
										// Only assets whose isTradeable string is exactly "1" are
										// kept. "0", "true" or any other value drops the asset,
										// and the later sections then find no asset for that id.
										if(mAsset.isTradeable.equals("1"))
											assetList.add(mAsset);
										}
									}
								
							

							// Stored before the sections below because they look up assets by id
							// through DataManager.getAsset. Each of those sections skips entries
							// whose lookup returns null.
							DataManager.setAssetListToLocalMemory(assetList);
							
							
							
							if (!data.isNull("assetsTradingTimes")) {
								JSONArray jsonAssetsTradingTimes = data.getJSONArray("assetsTradingTimes");
								for(int i = 0; i< jsonAssetsTradingTimes.length() ;i++){
									JSONObject assetTradignTimeObject = jsonAssetsTradingTimes.getJSONObject(i);
									if(assetTradignTimeObject != null){
										Asset  asset = DataManager.getAsset(assetTradignTimeObject.getInt("assetId"));
										if(asset !=null){
											// The integer "day" selects which day's slot receives
											// the TradingTime built from fromTime, toTime and the
											// "wo" string.
											asset.setAssetTradingTime(assetTradignTimeObject.getInt("day"), new TradingTime(assetTradignTimeObject.getString("fromTime"), assetTradignTimeObject.getString("toTime"),assetTradignTimeObject.getString("wo")));
										}
									}
								}
							}
							
							if (!data.isNull("binaryOptions")) {
								JSONArray jsonBinaryOptions = data.getJSONArray("binaryOptions");
								// The calendar is created in UTC and set to the server's GMT time,
								// then switched to the label's time zone. currentDay and
								// currentYear therefore give the date as seen in that zone, not in
								// the device's zone.
								Calendar UTCcalendar = Calendar.getInstance(AppConfigAndVars.DEVICE_CALENDAR_TIME_ZONE_UTC);
								UTCcalendar.setTimeInMillis(AppConfigAndVars.getServerRealGMTtime());
								UTCcalendar.setTimeZone(AppConfigAndVars.configData.lable_timeZone);
								int currentDay =  UTCcalendar.get(Calendar.DAY_OF_YEAR);
								int currentYear = UTCcalendar.get(Calendar.YEAR);
								
								for(int i = 0; i< jsonBinaryOptions.length() ;i++){
									JSONObject binaryObject = jsonBinaryOptions.getJSONObject(i);
									if(binaryObject != null){
										BinaryOption  binaryOption = new BinaryOption();
										binaryOption.assetId = binaryObject.getInt("assetId");
										binaryOption.ownedBy = binaryObject.getString("ownedBy");
										binaryOption.startDate = binaryObject.getString("startDate");
										binaryOption.endDate = binaryObject.getString("endDate");
										binaryOption.profit = binaryObject.getString("profit");
										binaryOption.loss = binaryObject.getString("loss");
										binaryOption.multiplier = binaryObject.getString("multiplier");
										binaryOption.endRate = binaryObject.getString("endRate");
										// These three values arrive as JSON strings and are
										// converted with Integer.valueOf, so "30" becomes 30. A
										// non-numeric string throws NumberFormatException rather
										// than JSONException.
										binaryOption.noPositionTime = Integer.valueOf(binaryObject.getString("noPositionTime"));
										binaryOption.lastPositionTime = Integer.valueOf(binaryObject.getString("lastPositionTime"));
										binaryOption.noRolloverTime = Integer.valueOf(binaryObject.getString("noRolloverTime"));
										
										binaryOption.status = binaryObject.getString("status");
										binaryOption.color = binaryObject.getString("color");
										binaryOption.ruleId = binaryObject.getString("ruleId");
										binaryOption.callPositionsNum = binaryObject.getString("callPositionsNum");
										binaryOption.pricePer = binaryObject.getString("pricePer");
										binaryOption.putPositionsNum = binaryObject.getString("putPositionsNum");
										binaryOption.putPositionsAmount = binaryObject.getString("putPositionsAmount");
										binaryOption.suspended = binaryObject.getString("suspended");
										binaryOption.sixtySeconds = binaryObject.getString("sixtySeconds");
										binaryOption.putPositionsNum = binaryObject.getString("putPositionsNum");
										binaryOption.bmoSuspended = binaryObject.getString("bmoSuspended");
										binaryOption.maxBuyOutTime = binaryObject.getString("maxBuyOutTime");
										binaryOption.optionType = binaryObject.getString("optionType");
										binaryOption.weekend = binaryObject.getString("wo");
										binaryOption.id = binaryObject.getInt("id");
										// The server sends timestamps in seconds, and multiplying
										// by 1000 gives milliseconds for Calendar and clock
										// comparisons. For example, 1500 s becomes 1500000 ms. The
										// other *Timestamp fields and the ttl below use the same
										// conversion.
										binaryOption.startDateTimestamp = binaryObject.getLong("startDateTimestamp")*1000;
										binaryOption.endDateTimestamp = binaryObject.getLong("endDateTimestamp")*1000;
										binaryOption.optionLength = binaryObject.getLong("optionLength");
										
										if (!binaryObject.isNull("VIPGroup")) {
											binaryOption.VIPGroup = binaryObject.getString("VIPGroup");
										}
										// One calendar is reused for every option and only its
										// millis change. It stays in the label zone, so its day
										// and year compare like-for-like with currentDay and
										// currentYear.
										UTCcalendar.setTimeInMillis(binaryOption.endDateTimestamp);
										// An option is short term only when it ends on today's day
										// of year in today's year and checkIfLongTerm is false.
										// With currentDay 120, an end day of 121 makes it long
										// term. The year test stops day 120 of another year from
										// counting as today.
										if((UTCcalendar.get(Calendar.DAY_OF_YEAR)== currentDay  && UTCcalendar.get(Calendar.YEAR)== currentYear) && !binaryOption.checkIfLongTerm()){
											binaryOption.isLongTerm = false ;
										}else{
											binaryOption.isLongTerm = true ;
										}
										
										//check if VIPGroup find asset and put binary option
										if(binaryOption.VIPGroup.equals(VIPGroup)){
										DataManager.assignBinaryOptionToAsset(binaryOption);
										}
									}
								}
							}
							// One map per group, keyed by asset id. If two rules share an asset
							// and group, the later one in the array replaces the earlier one.
							HashMap<Integer,RuleSixtySecond> sixtySeconds = new HashMap<Integer, RuleSixtySecond>();
							HashMap<Integer,RuleSixtySecond> sixtySecondsVip = new HashMap<Integer, RuleSixtySecond>();
							HashMap<Integer,RuleSixtySecond> sixtySecondsSilver = new HashMap<Integer, RuleSixtySecond>();
							HashMap<Integer,RuleSixtySecond> sixtySecondGold = new HashMap<Integer, RuleSixtySecond>();
							
							// "rulesSixtySeconds" must be present. getJSONArray throws
							// JSONException when the key is missing or null, which ends the parse
							// with false after the assets and options have already been stored.
							JSONArray jsonRulesSixtySeconds = data.getJSONArray("rulesSixtySeconds");
							if (jsonRulesSixtySeconds!=null) {
								for(int i = 0; i < jsonRulesSixtySeconds.length() ; i ++){
									JSONObject jsonRuleSixtySecond = jsonRulesSixtySeconds.getJSONObject(i);
									if(jsonRuleSixtySecond != null){
										RuleSixtySecond rule  = new RuleSixtySecond();
										rule.assetId = jsonRuleSixtySecond.getInt("assetId");
										 rule.weekDays  = jsonRuleSixtySecond.getString("weekDays");
										 rule.startTime = jsonRuleSixtySecond.getString("startTime");
										 rule.endTime = jsonRuleSixtySecond.getString("endTime");
										 rule.profit = jsonRuleSixtySecond.getString("profit");
										    
										 rule.loss = jsonRuleSixtySecond.getString("loss");
										 // amountRange is a comma-separated list. For example,
										 // "10,50,100" becomes three strings, which are not
										 // converted to numbers here.
										 String amountRangeString = jsonRuleSixtySecond.getString("amountRange");
										 if(amountRangeString != null)
										  rule.amountRange =  amountRangeString.split(",");
										 rule.id = jsonRuleSixtySecond.getInt("id");
										 rule.startTimeTimestamp = jsonRuleSixtySecond.getLong("startTimeTimestamp")*1000;
										 rule.endTimeTimestamp = jsonRuleSixtySecond.getLong("endTimeTimestamp")*1000;
										  
										 if (!jsonRuleSixtySecond.isNull("VIPGroup")) {
											 rule.VIPGroup = jsonRuleSixtySecond.getString("VIPGroup");
										 }
										 // Group names are compared exactly and case-sensitively.
										 // A rule whose group is not Regular, Silver, Gold or VIP
										 // is parsed and then dropped.
										 if(rule.VIPGroup.equals("Regular"))
										 sixtySeconds.put(rule.assetId, rule);
										 if(rule.VIPGroup.equals("Silver"))
										 sixtySecondsSilver.put(rule.assetId, rule);
										 if(rule.VIPGroup.equals("Gold"))
										 sixtySecondGold.put(rule.assetId, rule);
										 if(rule.VIPGroup.equals("VIP"))
										 sixtySecondsVip.put(rule.assetId, rule);	
									}
								}
								
							}
							
							// All four maps are stored, even when empty, so the stored rules for
							// each group reflect only this response.
							DataManager.setSixtySecondRulesToLocalMemory(sixtySeconds);
							DataManager.setSixtySecondSilverRulesToLocalMemory(sixtySecondsSilver);
							DataManager.setSixtySecondGoldRulesToLocalMemory(sixtySecondGold);
							DataManager.setSixtySecondVipRulesToLocalMemory(sixtySecondsVip);
							
							
							// Like the sixty-second rules, "oneTouchOptions" must be present or
							// the parse fails with false.
							JSONArray jsonOneTouchOptions = data.getJSONArray("oneTouchOptions");
							if (jsonOneTouchOptions!=null) {
								for(int i = 0; i < jsonOneTouchOptions.length() ; i ++){
									JSONObject jsonTouchOption = jsonOneTouchOptions.getJSONObject(i);
									if(jsonTouchOption != null){
										OneTouchOption oneTouchOption = new  OneTouchOption();
										oneTouchOption.startSaleTime = jsonTouchOption.getString("startSaleTime");
										oneTouchOption.endSaleTime = jsonTouchOption.getString("endSaleTime");
										oneTouchOption.startTradeTime = jsonTouchOption.getString("startTradeTime");
										oneTouchOption.endTradeTime = jsonTouchOption.getString("endTradeTime");
										oneTouchOption.goalRate = jsonTouchOption.getString("goalRate");
										oneTouchOption.direction = jsonTouchOption.getString("direction");
										oneTouchOption.maxUnits = jsonTouchOption.getInt("maxUnits");
										oneTouchOption.unitPrice= jsonTouchOption.getInt("unitPrice");
										oneTouchOption.profit = jsonTouchOption.getString("profit");
										oneTouchOption.loss = jsonTouchOption.getString("loss");
										oneTouchOption.status = jsonTouchOption.getString("status");
									    oneTouchOption.tradeResult = jsonTouchOption.getString("tradeResult");
									    oneTouchOption.suspended = jsonTouchOption.getString("suspended");
									    oneTouchOption.dissapear = jsonTouchOption.getString("dissapear");
									    oneTouchOption.assetId = jsonTouchOption.getInt("assetId");
									    // Unlike the other ids in this method, the one-touch
									    // option id is kept as a string.
									    oneTouchOption.id =  jsonTouchOption.getString("id");
									    oneTouchOption.startSaleTimeTimestamp = jsonTouchOption.getLong("startSaleTimeTimestamp")*1000;
									    oneTouchOption.endSaleTimeTimestamp = jsonTouchOption.getLong("endSaleTimeTimestamp")*1000;
									    oneTouchOption.endTradeTimeTimestamp = jsonTouchOption.getLong("endTradeTimeTimestamp")*1000;
									    // The units still available start at the maximum, so a
									    // fresh option reports all of its units as available.
									    oneTouchOption.realNumOfUnits  = oneTouchOption.maxUnits;
									    Asset asset =  DataManager.getAsset(oneTouchOption.assetId);
									    
									    if(asset != null)
									    	asset.oneTouchOptions.add(oneTouchOption);
										

									}
								}
								
							}
							
				    //forex rules			
			       JSONArray jsonForexRules = data.getJSONArray("forexRules");
				   // The server time is read once, so every forex rule is tested against the same
				   // instant.
				   long gmtTimeStamp = AppConfigAndVars.getServerRealGMTtime();
				   if (jsonForexRules!=null) {
								for(int i = 0; i < jsonForexRules.length() ; i ++){
									JSONObject jsonForexRule = jsonForexRules.getJSONObject(i);
									if(jsonForexRule != null){
										RuleForex ruleForex = new  RuleForex();
										ruleForex.id = jsonForexRule.getInt("id");
										ruleForex.assetId = jsonForexRule.getInt("assetId");
										ruleForex.startTime = jsonForexRule.getString("startTime");
										ruleForex.endTime = jsonForexRule.getString("endTime");
										ruleForex.weekDay = jsonForexRule.getString("weekDay");
										// availableLeverages and stopLossRange are comma-separated
										// lists, split the same way as amountRange.
										String availableLeveragesString = jsonForexRule.getString("availableLeverages");
										
										if(availableLeveragesString != null)
											ruleForex.availableLeverages = availableLeveragesString.split(",");
										    	
										String stopLossRangeString = jsonForexRule.getString("stopLossRange");
										if(stopLossRangeString != null)
											ruleForex.stopLossRange = stopLossRangeString.split(",");
										
										ruleForex.spread = (float)jsonForexRule.getDouble("spread");
										ruleForex.noPositionTime = jsonForexRule.getString("noPositionTime");
										ruleForex.lastPositionTime = jsonForexRule.getString("lastPositionTime");
										ruleForex.noBuyMeOutTime = jsonForexRule.getString("noBuyMeOutTime");
										ruleForex.minTakeProfit = jsonForexRule.getString("minTakeProfit");
									    ruleForex.maxTakeProfit = jsonForexRule.getString("maxTakeProfit");
									    ruleForex.forexCoefficient = jsonForexRule.getString("forexCoefficient");
									    ruleForex.tailDigits = jsonForexRule.getString("tailDigits");
									    ruleForex.defaultStopLoss = jsonForexRule.getString("defaultStopLoss");
									    ruleForex.defaultTakeProfitStep = jsonForexRule.getString("defaultTakeProfitStep");
									    ruleForex.defaultLeverage = jsonForexRule.getString("defaultLeverage");
									    ruleForex.endDayTime = jsonForexRule.getString("endDayTime");
									    ruleForex.startTimeTimestamp = jsonForexRule.getLong("startTimeTimestamp")*1000;
									    ruleForex.endTimeTimestamp = jsonForexRule.getLong("endTimeTimestamp")*1000;
									    ruleForex.endDayTimeTimestamp = jsonForexRule.getLong("endDayTimeTimestamp")*1000;
									    
									    Asset asset =  DataManager.getAsset(ruleForex.assetId);
									    // A forex rule is kept only while the server time lies
									    // strictly between its start and end. With start 1000 and
									    // end 2000, time 1500 keeps it and time 2000 drops it.
									    // Rules outside the window are parsed and then discarded.
									    if(asset != null &&  gmtTimeStamp > ruleForex.startTimeTimestamp && gmtTimeStamp < ruleForex.endTimeTimestamp)
									    	asset.ruleForexList.add(ruleForex);
										

									}
								}
								
							}
							
							
							
					}
					
					
					JSONObject objecAttributes = null;
					// "attributes" sits beside "data" at the top level and must be present. If it
					// is missing, getJSONObject throws and the method returns false even though
					// the assets were already stored.
					objecAttributes = obj.getJSONObject("attributes");
					if(objecAttributes != null){
					    // The TTL arrives in seconds and is stored in milliseconds; for example,
					    // ttl 3600 becomes 3600000.
					    ValuesAndPreferencesManager.setNewDBExpiredTTL(objecAttributes.getLong("ttl")*1000);
					}
							
					// Set whenever "data" and "attributes" were read without error, even when
					// "assets" was null and no assets were stored.
					DataManager.isLoadedPlatformData = true;
							

				}
				
				
			}else{
				parseSuccesfuly = false;
			}
		}catch (JSONException e) {
				// Anything already written to DataManager before the failure stays there; only the
				// return value reports the failure.
				parseSuccesfuly= false ;
				mLogger.printError(e.getMessage());
		}

		return parseSuccesfuly;
	}
	
	/** get Asset streamer info as ArrayList<Asset>
	 * @param stringInfo
	 * @return  ArrayList<Asset> 
	 */
	public static ArrayList <Asset> parseAssestStreamerInfo(String stringInfo){
		
		// Each entry is a new, partial Asset holding only id, lastUpdated and rate, meant as an
		// update rather than a full asset.
		ArrayList <Asset> streameAssetsUpdates = new ArrayList <Asset>();
		
		Asset streamAsset; 
		
		JSONObject objec;
		try {
			/*
			 * we get on every messages time=timestamp data and asset_xx data .
			 * to check if we get asset data or time only  we uses json keys.
			 * time= time ,  asset_xx  = asset data.
			 */
			if(stringInfo != null){
				mLogger.printDebug("streamer is :"+stringInfo);
				objec = new JSONObject(stringInfo);
				// The test runs on the raw text, so any message containing "keepAlive" anywhere,
				// even inside a value, is ignored and yields an empty list.
				if(!stringInfo.contains("keepAlive")){
						// A time message only updates the app's server clock. No assets are
						// returned for it.
						if(objec.has("time")){
							long serverTime= objec.getLong("time");
							AppConfigAndVars.setServerRealGMTtime(serverTime); //set server time to app
						}else{
							// here in asset streamer we caught asset info
							       Iterator<String> iter = objec.keys();
							       while(iter.hasNext()){
									streamAsset =   new Asset();
									String asset_id = 	iter.next();
									if(asset_id!= null){
											String pattern = "asset_[0-9]+";
											// The value is read as an object before the key is
											// checked against the pattern. A non-object value
											// under any key therefore throws and ends the loop,
											// and the updates gathered before it are still
											// returned.
											JSONObject assetInfo =   objec.getJSONObject(asset_id);
											
											
											// Only keys of the form asset_ followed by digits are
											// used; for example, "asset_42" gives id 42. A key
											// like "asset_x" is skipped.
											if(asset_id.matches(pattern)){
												streamAsset.id = Integer.valueOf(asset_id.replace("asset_", ""));
												streamAsset.lastUpdated= assetInfo.getString("lastUpdated");
												streamAsset.rate=assetInfo.getString("rate");
												streameAssetsUpdates.add(streamAsset);
											}
									}
									
							       } // while
						}
				} // not keep alive
				
			}
			
		} catch (JSONException e) {
			// Errors are only logged, so the caller always receives a list, possibly partial or
			// empty.
			mLogger.printError(e.getMessage());
		}
		
		return streameAssetsUpdates;
	}

	/** get Option streamer info as ArrayList<Position>
	 * @param optionInfo
	 * @return  ArrayList<Position> 
	 */
	public static ArrayList<Position> parseOptionsStreamerInfo(String optionInfo){
		
		// Empty for null input, keepAlive messages, time messages and balance messages; otherwise
		// it holds one Position per "asset_<assetId>_<optionId>" key.
		ArrayList<Position> streamedPositions = new ArrayList<Position>();
		JSONObject objec = null;
		try {
			// As in the asset streamer, keepAlive is detected by a substring search on the raw
			// text.
			if(optionInfo != null && !optionInfo.contains("keepAlive")){
				 
				objec  = new JSONObject(optionInfo);
				
				// A time message updates the shared server clock and returns no positions.
				if(objec.has("time")){
					long time= objec.getLong("time");
					AppConfigAndVars.setServerRealGMTtime(time);
				}else{
					// balance update of the current customer, otherwise position rates
					if (objec.toString().contains("customerBalance")) {
						// Only the current customer's key is read; for example, label "demo" and
						// customer id 7 give "customerBalance_demo_7". Balances for other
						// customers, or any balance when there is no active user, are ignored.
						if((DataManager.isCurrentActiveUserExist() && objec.has("customerBalance_"+AppConfigAndVars.configData.labelName+"_"+String.valueOf((DataManager.currentCustomer.id))))){
						JSONObject jsonObject = objec.getJSONObject("customerBalance_"+AppConfigAndVars.configData.labelName+"_"+String.valueOf((DataManager.currentCustomer.id)));
						String newBalance = jsonObject.getString("balance");
						if(newBalance!=null && !newBalance.equals("")){
							// Normalizes the balance text. "100.50" becomes "100.5", and "100.00"
							// strips to 1E+2, which toPlainString turns back into "100".
							// BigDecimal requires a numeric string.
							BigDecimal bd = new BigDecimal(newBalance); 
							bd= bd.stripTrailingZeros();
							newBalance=bd.toPlainString();
							// The asynchronous update and the in-memory field receive the same
							// normalized string.
							DataManager.updateAsynchronuslyCustomerBalance(String.valueOf(DataManager.currentCustomer.id),newBalance);
							DataManager.currentCustomer.accountBalance = newBalance;
							}
						}
					} else {
						
					Iterator<String> iter = objec.keys();
					
					Position position; 
					while(iter.hasNext()){
							position =  new Position();
							String positionData = 	iter.next();
							if(positionData != null){
							   JSONObject info = objec.getJSONObject(positionData);									
							   // Only the "asset_" prefix is removed. Keys left without an
							   // underscore are skipped.
							   positionData = positionData.replace("asset_", "");
							   
							   //get asset and option id from "assetId_optionId" format
							   if(positionData.contains("_")){
								   // For example, "asset_12_345" becomes "12_345", giving assetId
								   // "12" and optionId "345". Any further underscore-separated
								   // parts are not read.
								   String [] values= positionData.split("_");
								    position.assetId =values[0];
									position.optionId = values[1];
									position.rate = info.getString("rate");
									streamedPositions.add(position);
							   }
							}
					     }
					}
				}
				       
			}
			
		} catch (JSONException e) {
			mLogger.printError(e.getMessage());
		}
		
		return streamedPositions;
	}
	
	 /**get asset rate history as AssetGraphData.
	 * @param jsonString
	 * @return AssetGraphData .
	 */
	
	public static AssetGraphData parseAssetRateHistory(String stringResponse){
		 // Null is returned for null input or when parsing fails before the object is created.
		 // After creation, a JSONException returns the object with the points added so far.
		 AssetGraphData assetGraphData= null;
		 if(stringResponse != null){ 
			  
		 		JSONObject jsonData;
				try {
					jsonData = new  JSONObject(stringResponse);
					if(jsonData != null){
						
						
						
						assetGraphData = new AssetGraphData();
						Iterator<String> iter = jsonData.keys();
						// Only the first key the iterator yields is taken as the asset id, so the
						// response is expected to hold one asset.
						assetGraphData.assetId = iter.next();
						   JSONArray jsonArraySeries = jsonData.
								                  getJSONObject(assetGraphData.assetId).
								                  getJSONArray("series");
						   
						   if(jsonArraySeries != null){ // series may be null
						   // Only the first series is read. Its "data" array holds rows whose
						   // first two entries become x and y.
						   JSONObject series = jsonArraySeries.getJSONObject(0);
						    jsonArraySeries = series.getJSONArray("data");
						    for(int i = 0; i < jsonArraySeries.length(); i++){
							    JSONArray value =jsonArraySeries.
							    		getJSONArray(i);
							   if(value!=null){
								   GraphPoint point = new GraphPoint();
								   // For example, the row [1500, 1.2345] gives x 1500 and y
								   // 1.2345f. The cast to float can round values with many digits.
								   point.x = value.getLong(0);
								   point.y = (float)value.getDouble(1);
								   assetGraphData.addPointToList(point);
							   }
						    }
						    
						   }
					}
				
					
					} catch (JSONException e) {
						mLogger.printError(e.getMessage());
					}
			    
		   }//str
		 
		 return assetGraphData;
	}

	
	 /**get asset rate history Differ Candel History
	 * @param jsonString,isfirstTime
	 * @return AssetCandleGraphData .
	 */
	public static AssetCandleGraphData parseAssetRateHistoryForCandle(String stringResponse,Boolean isFirstTime){

		 // As with parseAssetRateHistory, the result is null for null input and partial if a row
		 // fails after creation.
		 AssetCandleGraphData assetCandleGraphData= null;
		 if(stringResponse != null){ 
			  
		 		JSONObject jsonData;
				try {
					jsonData = new  JSONObject(stringResponse);
					if(jsonData != null){
						
						
						assetCandleGraphData = new AssetCandleGraphData();
						Iterator<String> iter = jsonData.keys();
						// The first key the iterator yields is the asset id, and its object must
						// hold a "series" array.
						assetCandleGraphData.assetId = iter.next();
						JSONObject assetRateHistoryObj = jsonData.getJSONObject(assetCandleGraphData.assetId);
						
                        
						   JSONArray jsonArraySeries = assetRateHistoryObj.getJSONArray("series");
						   
						   if(jsonArraySeries != null){ // series may be null
						
						   JSONObject series = jsonArraySeries.getJSONObject(0);
						    jsonArraySeries = series.getJSONArray("data");
						    for(int i = 0; i < jsonArraySeries.length(); i++){
							    JSONArray value =jsonArraySeries.
							    		getJSONArray(i);
							   if(value!=null){
								   // Column 0 of each row is the timestamp, passed separately
								   // below. Columns 1 to 4 go to the Item constructor in the order
								   // 3, 2, 1, 4, so the row's column order and the constructor's
								   // parameter order differ.
								   CandlestickSeries.Item point = new CandlestickSeries.Item(
										   (float)value.getDouble(3),
										   (float)value.getDouble(2),
										   (float)value.getDouble(1),
										   (float)value.getDouble(4));
								   
								   // isFirstTime is unboxed here. The row's timestamp, its index i
								   // and the total row count are passed with the flag on every
								   // call.
								   if(isFirstTime){
									   assetCandleGraphData.addPointToList(point,value.getLong(0),i,jsonArraySeries.length(),true);
								   }else{
									   assetCandleGraphData.addPointToList(point,value.getLong(0),i,jsonArraySeries.length(),false);
								   }
							   }
						    }
						    
						   }
					}
				
					
					} catch (JSONException e) {
						mLogger.printError(e.getMessage());
					}
			    
		   }//str
		return assetCandleGraphData;
	}

	//get all countries from server
	public static ArrayList<Country> parseCountries(String response){
		// The list is empty for null input, for a response whose isValid is false, and after any
		// exception.
		ArrayList<Country> list = new ArrayList<Country>();
		
		if(response != null ){
			try {
				JSONObject obj = new 	JSONObject(response);
				// "isValid" must be present and true. When it is false, the method returns the
				// empty list without reading "data".
				boolean isValid =  obj.getBoolean("isValid");
				if (isValid) {
					
					JSONObject arrData = obj.getJSONObject("data");
					JSONArray countriesArr = arrData.getJSONArray("countries");
				
				for(int i = 0; i< countriesArr.length() ;i++){ 
					
					JSONObject countryObject = countriesArr.getJSONObject(i);
					if(countryObject != null){
						Country mCountry = new Country();
						
						// Each country field is optional. A null or missing value leaves the field
						// as the Country constructor set it.
						if (!countryObject.isNull("id")) {
							mCountry.id = countryObject.getString("id");
						}
						
						if (!countryObject.isNull("iso")) {
							mCountry.iso = countryObject.getString("iso");
						}
						if (!countryObject.isNull("name")) {
							mCountry.name = countryObject.getString("name");
						}
						if (!countryObject.isNull("iso3")) {
							mCountry.iso3 = countryObject.getString("iso3");
						}
						if (!countryObject.isNull("numcode")) {
							mCountry.numcode = countryObject.getString("numcode");
						}
						if (!countryObject.isNull("block")) {
							mCountry.block = countryObject.getString("block");
						}
						
						
						if (!countryObject.isNull("allowRegistration")) {
							mCountry.allowRegistration = countryObject.getString("allowRegistration");
						}
						
						if (!countryObject.isNull("prefix")) {
							mCountry.prefix = countryObject.getString("prefix");
						}
						
						if (!countryObject.isNull("defaultLang")) {
							mCountry.defaultLang = countryObject.getString("defaultLang");
						}
						
						if (!countryObject.isNull("assetTypes")) {
							mCountry.assetTypes = countryObject.getString("assetTypes");
						}
						
						if (!countryObject.isNull("parentId")) {
							mCountry.parentId = countryObject.getString("parentId");
						}
						
						if (!countryObject.isNull("isRegulated")) {
							mCountry.isRegulated = countryObject.getString("isRegulated");
						}
						
						if (!countryObject.isNull("nationality")) {
							mCountry.nationality = countryObject.getString("nationality");
						}
						
						// A country is kept only when allowRegistration is "1" and its name is
						// present and not "Any". For example, a country with allowRegistration "0"
						// is dropped.
						if(mCountry.allowRegistration!=null && mCountry.allowRegistration.equals("1") &&
								mCountry.name != null && !mCountry.name.equals("Any")){
							list.add(mCountry);
							}
						}
					
					//Sorting Countries by name:
					SortingUtils.sortCountries(list);
					}
				
				}
			}catch (Exception e) {
				mLogger.printError(e.getMessage());
				// Any exception, JSON or otherwise, replaces the list so that the caller never
				// gets a partially filled one.
				list = new ArrayList<Country>();
			}
			
		
		}
		return list;
	}

	//Parse language..
	public static LanguageObj parseLanguage(String stringResponse, String languageLocal){
		// Null when the input is null, when "mobileApps" is null, or when parsing fails before the
		// instance is obtained.
		LanguageObj languageObj = null;

		if(stringResponse != null ){
			
			try {
				   
				JSONObject languageJSONobject = new 	JSONObject(stringResponse);
				if (!languageJSONobject.isNull("mobileApps")) {
					JSONObject  mobileAppsDictionary = languageJSONobject.getJSONObject("mobileApps");
					// set language local
					languageObj = LanguageObj.getLanguageObjectInstance();
					languageObj.setLanguageLocal(languageLocal);
					
					Iterator<String> languageJSONobjectKeys = mobileAppsDictionary.keys();
					String currentKey = null;
					String currentString =null;
					if(languageJSONobjectKeys!= null){
					  while(languageJSONobjectKeys.hasNext()){ // is has next?
						currentKey = languageJSONobjectKeys.next();
						if(currentKey != null){
							currentString = mobileAppsDictionary.getString(currentKey);
							// Empty strings are skipped, so that key gets no mapping from this
							// response.
							if(currentString!= null && !currentString.equals(""))
								languageObj.addLanguageMapping(currentKey,currentString);
						}
					  }
					}
					
					// language expires after one day
					Calendar GMTtime = Calendar.getInstance(AppConfigAndVars.DEVICE_CALENDAR_TIME_ZONE_UTC);
					// The TTL is an absolute time, the current UTC millis plus the update
					// interval, not a duration.
					languageObj.setTTL(GMTtime.getTimeInMillis() + AppConfigAndVars.LANGUAGE_UPDATE_INTERVAL);
					 
				}
				
				   
			}catch(Exception e){
				// After the instance has been obtained, a failure returns it with the mappings
				// added so far, and this call does not set its TTL.
				mLogger.printError(e.getMessage());
			}
		   }// str
		return languageObj;
	}

	// Parse visitor info
	public static VisitorData parseVisitorData(String stringResponse) {
		// Null for null input or when any step throws. Otherwise a VisitorData is built with
		// defaults for the fields that are absent.
		VisitorData visitorData = null;

		if(stringResponse != null ){
			
			try {

				JSONObject vInfoObj = new 	JSONObject(stringResponse);

				if(vInfoObj != null){
					
					// Text fields default to "NONE", so the VisitorData constructor never receives
					// null for absent keys.
					String countryCode = "NONE"; 
					String country =  "NONE";;
					String ip, defaultLang;
					boolean blocked, register;
					boolean isRegulated;
					
					ip = country =defaultLang = countryCode ="NONE";
					
					// Defaults: not blocked, registration allowed, and not regulated.
					blocked = false;
					register = true;
					isRegulated = false;
					
					
					if (!vInfoObj.isNull("ip")) {
						ip = vInfoObj.getString("ip");
					}
					if (!vInfoObj.isNull("country")) {
						country = vInfoObj.getString("country");
					}
					if (!vInfoObj.isNull("defaultLang")) {
						defaultLang = vInfoObj.getString("defaultLang");
					}
					
					if (!vInfoObj.isNull("countryCode")) {
						countryCode = vInfoObj.getString("countryCode");
					}
					if (!vInfoObj.isNull("countryBlocked")) {
						
						String countryBlocked = vInfoObj.getString("countryBlocked");
						
						if(countryBlocked != null){
							
							// Only "1"/"true" and "0"/"false" are recognized. Any other value,
							// such as "yes", leaves blocked at its default of false.
							if(countryBlocked.equals("1") || countryBlocked.equals("true")){
								blocked = true;
							}else if(countryBlocked.equals("0") || countryBlocked.equals("false"))
									blocked = false;
						}
					}
					if (!vInfoObj.isNull("regAllowed")) {
						
						String regAllowed = vInfoObj.getString("regAllowed");
						
						if(regAllowed!=null){
							
							// Same rule as countryBlocked, except that unrecognized values leave
							// registration allowed.
							if(regAllowed.equals("1") || regAllowed.equals("true")){
								register = true;
								
							}else if(regAllowed.equals("0") || regAllowed.equals("false"))
							register = false;
						}
					}
					if (!vInfoObj.isNull("isRegulatedCountry")) {
						// If the value cannot be read as a boolean, getBoolean throws, and the
						// catch below makes the method return null.
						isRegulated = vInfoObj.getBoolean("isRegulatedCountry");
					}
					if (!vInfoObj.isNull("serverDateTS")) {
						// Seconds are converted to milliseconds before the shared server clock is
						// set, the same clock the streamers update.
						long currentTimestamp = vInfoObj.getLong("serverDateTS")*1000;
						AppConfigAndVars.setServerRealGMTtime(currentTimestamp); //set server time to app
					}
					if (!vInfoObj.isNull("serverDate")) {
						String serverDate = vInfoObj.getString("serverDate");
						// The server's date string is stored as received in the shared config.
						AppConfigAndVars.configData.serverDate = serverDate;
						
					}
					// visitor info expires after 30 minutes
					Calendar GMTtime = Calendar.getInstance(AppConfigAndVars.DEVICE_CALENDAR_TIME_ZONE_UTC);
					// The expiry passed to VisitorData is absolute, the current UTC millis plus
					// the visitor update interval.
					visitorData = new VisitorData(ip, country, defaultLang, countryCode,blocked,register,isRegulated,(GMTtime.getTimeInMillis() + AppConfigAndVars.VISITOR_DATA_UPDATE_INTERVAL)); 
				}

			}catch(Exception e){
				// Shared state written before the failure, such as the server clock, is kept even
				// though null is returned.
				mLogger.printError(e.getMessage());
		}
		}
		return visitorData;

	}

	//Parse initial regulation data
	public static boolean parseRegulation(String response) {
		// Results are added to the RegulationData from getInstance instead of being returned; the
		// boolean only reports parse success.
		RegulationData regulationData = RegulationData.getInstance();
		boolean parseSuccesfuly = true;
		try {
			if(response != null ){
				JSONObject obj = new 	JSONObject(response);


				if (!obj.isNull("data")) {

					JSONObject data = obj.getJSONObject("data");

					// The verificationDocuments format is chosen when it has a non-null formId.
					// Otherwise the method falls back to "regulations". If neither is present,
					// nothing is added and the result is still true.
					if (!data.isNull("verificationDocuments")
							&& !data.getJSONObject("verificationDocuments").isNull("formId")) { //new regulationVersion
						
							JSONObject qAndA;

							
							JSONObject verificationDocuments = data.getJSONObject("verificationDocuments");
						
							// This list holds the single qAndA object, so the loop below runs
							// exactly once.
							ArrayList<JSONObject> arrPases = new ArrayList<JSONObject>();
						 int verificationDocumentsFormId = verificationDocuments.getInt("formId");
						 qAndA = verificationDocuments.getJSONObject("qAndA");
							arrPases.add(qAndA);

							for (int j = 0; j < arrPases.size(); j++) {
								ArrayList<InnerPhase2Survey> InnerPhase2Surveyarr = new ArrayList<InnerPhase2Survey>();
								InnerPhase2Survey innerPhase2SurveyTemp;
								JSONObject arr = arrPases.get(j);
								Iterator<?> keys = arr.keys();
								while (keys.hasNext()) {
									String key = (String)keys.next();
									// Null entries are skipped. Every other entry must be an
									// object with all the fields parseIt reads, or the whole parse
									// fails.
									if (!arr.isNull(key)) {
										innerPhase2SurveyTemp = parseIt(arr.getJSONObject(key));
										InnerPhase2Surveyarr.add(innerPhase2SurveyTemp);
										mLogger.printInfo("TEST size = "+key+" "+innerPhase2SurveyTemp.toString());

									}
								}
								// All questions from this qAndA are added as one list under the
								// document's formId.
								RegulationData.getInstance().addPhases(verificationDocumentsFormId, InnerPhase2Surveyarr);
							}
					} else if (!data.isNull("regulations")) {
						JSONObject object = data.getJSONObject("regulations");
						// Only the "cysec_GLB" block of "regulations" is read.
						if (!object.isNull("cysec_GLB")) {
							object = object.getJSONObject("cysec_GLB");
							if (!object.isNull("employmentStatuses")) {
								JSONObject employmentStatuses = object.getJSONObject("employmentStatuses");
								// names() lists the object's keys, and each key is added with its
								// value cast to String. For example, {"1":"Employed"} adds the
								// pair ("1", "Employed").
								for (int i = 0; i < employmentStatuses.length(); i++) {

									String temp = employmentStatuses.names().getString(i);
									regulationData.addEmploymentStatuse(employmentStatuses.names().getString(i), (String)employmentStatuses.get(employmentStatuses.names().getString(i)));

								}

							}		
							if (!object.isNull("businesNatures")) {
								JSONObject businesNatures = object.getJSONObject("businesNatures");
								for (int i = 0; i < businesNatures.length(); i++) {
									String temp = businesNatures.names().getString(i);
									regulationData.addBusinesNatures(temp, (String)businesNatures.get(temp));

								}
							}
							if (!object.isNull("nationalities")) {
								JSONObject nationalities = object.getJSONObject("nationalities");
								for (int i = 0; i < nationalities.length(); i++) {
									String temp = nationalities.names().getString(i);
									regulationData.addNationalities(temp, (String)nationalities.get(temp));

								}
							}
							if (!object.isNull("fundSources")) {
								JSONObject fundSources = object.getJSONObject("fundSources");
								for (int i = 0; i < fundSources.length(); i++) {
									String temp = fundSources.names().getString(i);
									regulationData.addFundSources(temp, (String)fundSources.get(temp));

								}
							}

							if (!object.isNull("phase2Survey")) {

								// phase2Survey is read as an array of forms here; if it is an
								// object this throws and the method returns false. Both paths below
								// read the questions from the forms' qAndA.
								if((object.getJSONArray("phase2Survey")).length()>0){ //new regulationVersion
									InnerPhase2Survey innerPhase2SurveyTemp;
									JSONObject qAndA;
									
									ArrayList<JSONObject> arrPases = new ArrayList<JSONObject>();
									// The multi-form path runs only when all three regulation
									// config flags are true. Otherwise, only the first form's
									// qAndA is read.
									if(AppConfigAndVars.configData.regulationEnable && AppConfigAndVars.configData.regulationEnableCysecCepat&&AppConfigAndVars.configData.regulationUseDynamicModules){
										// The static flag is set before parsing, so it stays set
										// even if a later form fails to parse.
										DynamicRegulationActivity.isNewRegulation = true;
										JSONArray dataArray = object.getJSONArray("phase2Survey");
										for (int k = 0; k < dataArray.length(); k++) {
										JSONObject obj1 = dataArray.getJSONObject(k);
										
										qAndA = obj1.getJSONObject("qAndA");
										arrPases.add(qAndA);

										
										for (int j = 0; j < arrPases.size(); j++) {
											ArrayList<InnerPhase2Survey> InnerPhase2Surveyarr = new ArrayList<InnerPhase2Survey>();
											
									 
											JSONObject arr = arrPases.get(j);
											Iterator<?> keys = arr.keys();
											while (keys.hasNext()) {
												String key = (String)keys.next();
												if (!arr.isNull(key)) {
													innerPhase2SurveyTemp = parseIt(arr.getJSONObject(key));
													InnerPhase2Surveyarr.add(innerPhase2SurveyTemp);
													mLogger.printInfo("TEST size = "+key+" "+innerPhase2SurveyTemp.toString());

												}
											}
											// Each list is filed under the formId read from the
											// k-th element of phase2Survey.
											RegulationData.getInstance().addPhases(dataArray.getJSONObject(k).getInt("formId"), InnerPhase2Surveyarr);
											}
										}//for k
									}else{
										// The fallback reads only element 0. Questions in later
										// forms are ignored on this path.
										JSONObject phase2Survey = object.getJSONArray("phase2Survey").getJSONObject(0).getJSONObject("qAndA");

										Iterator<?> keys = phase2Survey.keys();
										while (keys.hasNext()) {
											String key = (String)keys.next();
											if (!phase2Survey.isNull(key)) {
												innerPhase2SurveyTemp = parseIt(phase2Survey.getJSONObject(key));
												// Each question is added through addPhase2Surveys
												// with its viewOrder string as the first argument.
												regulationData.addPhase2Surveys(innerPhase2SurveyTemp.getViewOrder(),innerPhase2SurveyTemp);
											}
										}
									}
								}

							}

						}

					}

				}
			} else {
				parseSuccesfuly = false;
			}
		} catch (JSONException e) {
			// Regulation entries added before the failure remain in RegulationData.
			parseSuccesfuly = false;
			mLogger.printError(e.getMessage());
		}

		return parseSuccesfuly;
	}

	/**
	 * Builds one question from a qAndA entry. Every field is read with getString or getJSONArray,
	 * so a missing key throws JSONException to the caller, which then returns false.
	 */
	private static InnerPhase2Survey parseIt(JSONObject subPhase) throws JSONException {
		InnerPhase2Survey phaseEntry = null;
		JSONObject subPhase2 = subPhase; 
		phaseEntry = new InnerPhase2Survey();
		phaseEntry.setId(subPhase2.getString("id"));
		phaseEntry.setFormId(subPhase2.getString("formId"));
		phaseEntry.setInputName(subPhase2.getString("inputName"));
		phaseEntry.setLangQuestion(subPhase2.getString("langQuestion"));
		phaseEntry.setInputType(subPhase2.getString("inputType"));
		phaseEntry.setParent(subPhase2.getString("parent"));
		phaseEntry.setParentVal(subPhase2.getString("parentVal"));
		phaseEntry.setRequired(subPhase2.getString("required"));
		phaseEntry.setViewOrder(subPhase2.getString("viewOrder"));
		phaseEntry.setFormId(subPhase2.getString("formId"));
		phaseEntry.setFormName(subPhase2.getString("formName"));
		phaseEntry.setModuleId(subPhase2.getString("moduleId"));
		phaseEntry.setModuleName(subPhase2.getString("moduleName"));
		phaseEntry.setSelectedAnswer(subPhase2.getString("selectedAnswer"));
        
		//answer item
		JSONArray Answer = subPhase2.getJSONArray("answers");
		// Each answer must have "key", "answer" and "order", and each is passed to setmAnswers as
		// its own Phase2Answer call.
		for (int j = 0; j < Answer.length(); j++) {
			JSONObject temp = Answer.getJSONObject(j);
			phaseEntry.setmAnswers(new Phase2Answer(temp.getString("key"), temp.getString("answer"),temp.getString("order")));
		}
		return phaseEntry;
	}

}
