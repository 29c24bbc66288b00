/*
 * Builds parameter lists for position requests to the trading backend and hands each list, with
 * its URL passed through prepareUrlForAPIrequest, to the inherited makeAsyncPOSTRequest; results
 * reach the caller only through the supplied DoneCallback. Requests go to one of two route
 * families: the generic API at api_host/api_path, which picks its action from MODULE and COMMAND
 * pairs, or fixed rpcProxy and PlatformAjax routes under settings_host, which carry a spotsession
 * value from getSession() in place of MODULE and COMMAND. Several methods read
 * DataManager.currentCustomer, so a customer must be loaded before they run. Each call builds a
 * fresh list, and the class declares no fields other than constants.
 */
package com.ellebex.net.connection;

import android.content.Context;

import com.ellebex.net.config.AppConfigAndVars;
import com.ellebex.net.datamng.DataManager;
import com.ellebex.net.datamng.GeneralHolderData;
import com.ellebex.net.datamng.Position;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class PositionsAPIManager extends BaseConnectionManager {

	/**
	 * Status strings; POSITION_STATUS_OPEN is sent by getOneTouchOpenPositions, and any of them
	 * can be passed as potision_status to getPositions, which forwards it unchecked.
	 */
	public static final String POSITION_STATUS_FLIPPED = "flipped";
	public static final String POSITION_STATUS_WON = "won";
	public static final String POSITION_STATUS_LOST = "lost";
	public static final String POSITION_STATUS_TIE = "tie";
	public static final String POSITION_STATUS_OPEN = "open";
	/**
	 * Position direction strings; no method here checks position_type or direction against them,
	 * so whatever the caller passes is sent as is.
	 */
	public static final String POSITION_TYPE_CALL = "call";
	public static final String POSITION_TYPE_PUT = "put";
	/**
	 * Sent as the product field by the open and clicked-asset methods, so the same add command is
	 * told which product it applies to.
	 */
	public static final String OPTION_TYPE_REGULAR = "regular";
	public static final String OPTION_TYPE_SIXTYSECONDS = "sixtySeconds";
	public static final String UNITS_NUM = "numberUnits";

	/**
	 * Request keys shared by several methods; POSITIONS, ONE_TOUCH and CLICKED_ASSETS are MODULE
	 * values and ROLLOVER is a COMMAND value on the generic API route.
	 */
	private static final String PRODUCT = "product";
	private static final String AMOUNT = "amount";
	private static final String DIRECTION = "direction";
	private static final String POSITION = "position";
	private static final String OPTION_ID = "optionId";
	private static final String POSITIONS = "Positions";
	private static final String ONE_TOUCH = "OneTouch";
	private static final String ROLLOVER = "rollover";
	private static final String POSITION_ID = "positionId";
	private static final String CLICKED_ASSETS = "ClickedAssets";
	private static final String RULE_ID = "ruleId";


	/**
	 * Only passes the Context to the base class; no other setup is done, so an instance is ready
	 * to use at once.
	 */
	public PositionsAPIManager(Context ctx) {
		super(ctx);
	}
	
	/**
	 * Lists positions with the view command, always filtered by customer_id; a null product_type
	 * or potision_status leaves out that filter, so the server gets no constraint on it. For
	 * example, product_type "sixtySeconds" adds the pair LFILTER[options][product]=sixtySeconds.
	 * customer_id is also passed as the first argument of makeAsyncPOSTRequest.
	 */
	public void getPositions(int customer_id, String product_type, String potision_status, GeneralRestClient.DoneCallback doneCallback) {
		List<NameValuePair> values = new ArrayList<NameValuePair>();
		values.add(new BasicNameValuePair("MODULE", POSITIONS));
		values.add(new BasicNameValuePair("COMMAND", "view"));
		values.add(new BasicNameValuePair("FILTER[customerId]", String.valueOf(customer_id)));
		if(product_type != null) {
			values.add(new BasicNameValuePair("LFILTER[options][" + PRODUCT + "]", product_type));			
		}
		if(potision_status != null) {
			values.add(new BasicNameValuePair("FILTER[status]", potision_status));
		}
		// Generic API address, joined with one slash; for example host "h" and path "p" give
		// "h/p", so neither config value should carry its own joining slash.
		String url = AppConfigAndVars.configData.api_host +  "/" + AppConfigAndVars.configData.api_path;
		makeAsyncPOSTRequest(customer_id, prepareUrlForAPIrequest(url), 3, values, doneCallback);		
	}

	/**
	 * Sends only customer, date-range, limit and order filters; no product or status pair is
	 * added, so any further narrowing is left to the server.
	 */
	public void getExpiredSixtyBinaryPositions(int customer_id, String endMinExpirationDate, String endMaxExpirationDate, int resultlimitNumber, boolean isDesending, GeneralRestClient.DoneCallback doneCallback) {
		List<NameValuePair> values = new ArrayList<NameValuePair>();
		values.add(new BasicNameValuePair("MODULE", POSITIONS));
		values.add(new BasicNameValuePair("COMMAND", "view"));
		values.add(new BasicNameValuePair("FILTER[customerId]", String.valueOf(customer_id)));
		// Each date bound is optional and independent; a null min or max omits that side of the
		// range, and both null send no date filter.
		if(endMinExpirationDate != null) {
			values.add(new BasicNameValuePair("FILTER[date][min]", endMinExpirationDate));			
		}
		if(endMaxExpirationDate != null) {
			values.add(new BasicNameValuePair("FILTER[date][max]", endMaxExpirationDate));			
		}
		// -1 is the only value that omits the limit pair; any other number, including 0, is sent
		// as LIMIT[recordsToShow].
		if(resultlimitNumber != -1) {
			values.add(new BasicNameValuePair("LIMIT[recordsToShow]", String.valueOf(resultlimitNumber)));
		}
		
		// true adds ORDER[sortOrder]=z-a; false sends no order pair at all, leaving the server's
		// default order.
		if(isDesending) {
			values.add(new BasicNameValuePair("ORDER[sortOrder]", "z-a"));			
		}
		String url = AppConfigAndVars.configData.api_host +  "/" + AppConfigAndVars.configData.api_path;
		makeAsyncPOSTRequest(customer_id, prepareUrlForAPIrequest(url), 3, values, doneCallback);		
				
	}

	/**
	 * Opens a regular binary position through the add command; customerId comes from
	 * DataManager.currentCustomer, not from an argument, and invest_ammount is sent as the caller
	 * formatted it.
	 */
	public void openBinaryOptionPosition(String option_id, String position_type, String invest_ammount, GeneralRestClient.DoneCallback doneCallback) {
		List<NameValuePair> values = new ArrayList<NameValuePair>();
		values.add(new BasicNameValuePair("MODULE", POSITIONS));
		values.add(new BasicNameValuePair("COMMAND", "add"));
		values.add(new BasicNameValuePair(PRODUCT, OPTION_TYPE_REGULAR));
		values.add(new BasicNameValuePair("customerId", String.valueOf(DataManager.currentCustomer.id)));
		values.add(new BasicNameValuePair(POSITION, position_type));
		values.add(new BasicNameValuePair(AMOUNT, invest_ammount));
		values.add(new BasicNameValuePair(OPTION_ID, option_id));
		values.add(new BasicNameValuePair("sourcePlatform", "mobile-Android"));
		// The platform pairs are added only while configData.isMetaTraderPlatform is true; their
		// values come from the current customer, which must be non-null at that point.
		if(AppConfigAndVars.configData.isMetaTraderPlatform){
			values.add(new BasicNameValuePair("MTId", DataManager.currentCustomer.MTId));
			values.add(new BasicNameValuePair("serverURL", DataManager.currentCustomer.MTserverUrl));
		}
		
		String url = AppConfigAndVars.configData.api_host +  "/" + AppConfigAndVars.configData.api_path;
		makeAsyncPOSTRequest(DataManager.currentCustomer.id, prepareUrlForAPIrequest(url), 1, values, doneCallback);		
	}
	
	/**
	 * Same add request as openBinaryOptionPosition but with product sixtySeconds, and the option
	 * is named by assetId plus ruleId with an expireIn value rather than by optionId.
	 */
	public void openSixtySecondPosition(String asset_id, String ruleId,  String position_type, String invest_ammount, String expireTime, GeneralRestClient.DoneCallback doneCallback) {
		List<NameValuePair> values = new ArrayList<NameValuePair>();
		values.add(new BasicNameValuePair("MODULE", POSITIONS));
		values.add(new BasicNameValuePair("COMMAND", "add"));
		values.add(new BasicNameValuePair(PRODUCT, OPTION_TYPE_SIXTYSECONDS));
		values.add(new BasicNameValuePair("customerId", String.valueOf(DataManager.currentCustomer.id)));
		values.add(new BasicNameValuePair(POSITION, position_type));
		values.add(new BasicNameValuePair(AMOUNT, invest_ammount));
		values.add(new BasicNameValuePair("assetId", asset_id));
		values.add(new BasicNameValuePair(RULE_ID, ruleId));
		values.add(new BasicNameValuePair("expireIn", expireTime));
		values.add(new BasicNameValuePair("sourcePlatform", "mobile-Android"));
		if(AppConfigAndVars.configData.isMetaTraderPlatform){
			values.add(new BasicNameValuePair("MTId", DataManager.currentCustomer.MTId));
			values.add(new BasicNameValuePair("serverURL", DataManager.currentCustomer.MTserverUrl));
		}
		String url = AppConfigAndVars.configData.api_host +  "/" + AppConfigAndVars.configData.api_path;
		makeAsyncPOSTRequest(DataManager.currentCustomer.id, prepareUrlForAPIrequest(url), 1, values, doneCallback);		
	}
	
	/**
	 * Opens a forex position on the settings_host route with no MODULE or COMMAND; the customer is
	 * not sent as a field, only handed to makeAsyncPOSTRequest as DataManager.currentCustomer.id.
	 */
	public void openForexPosition(String ruleId,String assetId, String contract, String investment, String takeProfit, String rate, String direction, GeneralRestClient.DoneCallback doneCallback) {
		List<NameValuePair> values = new ArrayList<NameValuePair>();
		
		values.add(new BasicNameValuePair(RULE_ID, ruleId));
		values.add(new BasicNameValuePair("assetId", assetId));
		values.add(new BasicNameValuePair("contract", contract));
		values.add(new BasicNameValuePair("investment", investment));
		values.add(new BasicNameValuePair("takeProfit", takeProfit));
		values.add(new BasicNameValuePair("productName", "forex"));
		values.add(new BasicNameValuePair("rate", rate));
		values.add(new BasicNameValuePair(DIRECTION, direction));
		values.add(new BasicNameValuePair("spotsession", getSession()));
		values.add(new BasicNameValuePair("sourcePlatform", "mobile-Android"));
		
		if(AppConfigAndVars.configData.isMetaTraderPlatform){
			values.add(new BasicNameValuePair("MTId", DataManager.currentCustomer.MTId));
			values.add(new BasicNameValuePair("serverURL", DataManager.currentCustomer.MTserverUrl));
		}
		
		// Fixed RPC route, so the request body alone (productName forex plus the fields above)
		// tells the server what to create.
		String url = AppConfigAndVars.configData.settings_host +  "/rpcProxy/newPosition/forex";
			
		makeAsyncPOSTRequest(DataManager.currentCustomer.id, prepareUrlForAPIrequest(url), 1, values, doneCallback);		
	}
	
	/**
	 * Closes a forex position; the ruleId argument is sent under the positionId key, rate as
	 * clientRate and payout as optionCost. Unlike the open methods, no platform pairs are added.
	 */
	public void sellForexPosition(String ruleId, String rate, String payout, GeneralRestClient.DoneCallback doneCallback) {
		List<NameValuePair> values = new ArrayList<NameValuePair>();
		values.add(new BasicNameValuePair("clientRate", rate));
		values.add(new BasicNameValuePair("positionId", ruleId));
		values.add(new BasicNameValuePair("optionCost", payout));
		values.add(new BasicNameValuePair("spotsession", getSession()));
		values.add(new BasicNameValuePair("sourcePlatform", "mobile-Android"));
		
		String url = AppConfigAndVars.configData.settings_host +  "/rpcProxy/buyMeOutForex";
		
		makeAsyncPOSTRequest(DataManager.currentCustomer.id, prepareUrlForAPIrequest(url), 1, values, doneCallback);	
	}
	
	/**
	 * Sends the stored details of an open binary position to getAndRecordBMOPayout; each Position
	 * field goes under a matching *Param key, so openBinaryPosition must be non-null.
	 */
	public void sellBinariesPosition(Position openBinaryPosition, GeneralRestClient.DoneCallback doneCallback) {
		List<NameValuePair> values = new ArrayList<NameValuePair>();
		values.add(new BasicNameValuePair("entryRateParam", openBinaryPosition.entryRate));
		values.add(new BasicNameValuePair("directionParam", openBinaryPosition.position));
		values.add(new BasicNameValuePair("amountParam", openBinaryPosition.amount));
		values.add(new BasicNameValuePair("assetIdParam", openBinaryPosition.assetId));
		// endDateMillis is turned to text with String.valueOf, so a value of 1500 is sent as
		// "1500" rather than as a formatted date.
		values.add(new BasicNameValuePair("currentOptionEndTimeParam", String.valueOf(openBinaryPosition.endDateMillis)));
		values.add(new BasicNameValuePair("winParam", openBinaryPosition.profit));
		values.add(new BasicNameValuePair("lossParam", openBinaryPosition.loss));
		values.add(new BasicNameValuePair("positionIdParam", openBinaryPosition.id));
		values.add(new BasicNameValuePair("spotsession", getSession()));
		values.add(new BasicNameValuePair("sourcePlatform", "mobile-Android"));
		values.add(new BasicNameValuePair("customerId", String.valueOf(DataManager.currentCustomer.id)));
				
		String url = AppConfigAndVars.configData.settings_host +  "/rpcProxy/getAndRecordBMOPayout";
		
		makeAsyncPOSTRequest(DataManager.currentCustomer.id, prepareUrlForAPIrequest(url), 1, values, doneCallback);	
	}
	
	/**
	 * Sells a binary position using values carried in payoutData; its three generic slots map in
	 * order A, B, C to payoutParam, expiryRateParam and payoutIdParam, so whoever fills the holder
	 * must keep that order.
	 */
	public void sellSecondBinariesPosition(Position openBinaryPosition, GeneralHolderData payoutData , GeneralRestClient.DoneCallback doneCallback) {
		List<NameValuePair> values = new ArrayList<NameValuePair>();
		
		values.add(new BasicNameValuePair("amountParam", openBinaryPosition.amount));
		values.add(new BasicNameValuePair("assetIdParam", openBinaryPosition.assetId));
		values.add(new BasicNameValuePair("positionIdParam", openBinaryPosition.id));
		values.add(new BasicNameValuePair("optionIdParam", openBinaryPosition.optionId));
		values.add(new BasicNameValuePair("payoutParam", payoutData.getParamA()));
		values.add(new BasicNameValuePair("expiryRateParam" , payoutData.getParamB()));
		values.add(new BasicNameValuePair("payoutIdParam", payoutData.getParamC()));
		values.add(new BasicNameValuePair("spotsession", getSession()));
		values.add(new BasicNameValuePair("sourcePlatform", "mobile-Android"));
		values.add(new BasicNameValuePair("customerId", String.valueOf(DataManager.currentCustomer.id)));
				
		String url = AppConfigAndVars.configData.settings_host +  "/rpcProxy/buyMeOut";
		
		makeAsyncPOSTRequest(DataManager.currentCustomer.id, prepareUrlForAPIrequest(url), 1, values, doneCallback);	
	}
	
	/**
	 * Opens a one-touch position; customerId comes from the argument, yet the platform pairs still
	 * read DataManager.currentCustomer, so that must be set too when the platform flag is on.
	 */
	public void openOneTouchPosition(int customer_id, String option_id, int unitsNum, GeneralRestClient.DoneCallback doneCallback) {
			List<NameValuePair> values = new ArrayList<NameValuePair>();
			values.add(new BasicNameValuePair("MODULE", ONE_TOUCH));
			values.add(new BasicNameValuePair("COMMAND", "add"));
			values.add(new BasicNameValuePair("customerId", String.valueOf(customer_id)));
			values.add(new BasicNameValuePair(OPTION_ID, option_id));
			// unitsNum is sent as text under UNITS_NUM, e.g. 3 becomes "3"; no range check is made
			// here.
			values.add(new BasicNameValuePair(UNITS_NUM, String.valueOf(unitsNum)));
			values.add(new BasicNameValuePair("sourcePlatform", "mobile-Android"));
			if(AppConfigAndVars.configData.isMetaTraderPlatform){
				values.add(new BasicNameValuePair("MTId", DataManager.currentCustomer.MTId));
				values.add(new BasicNameValuePair("serverURL", DataManager.currentCustomer.MTserverUrl));
			}
			
			String url = AppConfigAndVars.configData.api_host +  "/" + AppConfigAndVars.configData.api_path;
			makeAsyncPOSTRequest(customer_id, prepareUrlForAPIrequest(url), 1, values, doneCallback);		
	}

	
	/**
	 * Asks for a rollover on an existing position; assetId, customerId and positionId all come
	 * from the Position object, while the request is tagged with DataManager.currentCustomer.id.
	 */
	public void makeRollOverOnPosition(String MTid,  Position position, String optionId, GeneralRestClient.DoneCallback doneCallback) {			
			List<NameValuePair> values = new ArrayList<NameValuePair>();
			values.add(new BasicNameValuePair("COMMAND", ROLLOVER));
			values.add(new BasicNameValuePair("MODULE", POSITIONS));
			values.add(new BasicNameValuePair("assetId", position.assetId));		
			values.add(new BasicNameValuePair("customerId", position.customerId));		
			values.add(new BasicNameValuePair(POSITION_ID, position.id));
			values.add(new BasicNameValuePair(OPTION_ID, optionId));
			if(AppConfigAndVars.configData.isMetaTraderPlatform){
				values.add(new BasicNameValuePair("MTId", DataManager.currentCustomer.MTId));
				values.add(new BasicNameValuePair("serverURL", DataManager.currentCustomer.MTserverUrl));
			}
			
			String url = AppConfigAndVars.configData.api_host +  "/" + AppConfigAndVars.configData.api_path;
			makeAsyncPOSTRequest(DataManager.currentCustomer.id, prepareUrlForAPIrequest(url), 1, values, doneCallback);		
	}
	
	/**
	 * Fetches one position filtered by id alone, with no customer filter in the request.
	 */
	public void getSinglePositionData(String position_id, GeneralRestClient.DoneCallback doneCallback) {
		List<NameValuePair> values = new ArrayList<NameValuePair>();
		values.add(new BasicNameValuePair("MODULE", POSITIONS));
		values.add(new BasicNameValuePair("COMMAND", "view"));
		values.add(new BasicNameValuePair("FILTER[id]", position_id));
		
		String url = AppConfigAndVars.configData.api_host +  "/" + AppConfigAndVars.configData.api_path;
		makeAsyncPOSTRequest(DataManager.currentCustomer.id, prepareUrlForAPIrequest(url), 3, values, doneCallback);		
	}
	
	/**
	 * One-touch listing with a fixed open status filter, so only the customer id varies between
	 * calls.
	 */
	public void getOneTouchOpenPositions(int customer_id, GeneralRestClient.DoneCallback doneCallback) {
		List<NameValuePair> values = new ArrayList<NameValuePair>();
		values.add(new BasicNameValuePair("COMMAND", "view"));
		values.add(new BasicNameValuePair("MODULE", ONE_TOUCH));
		values.add(new BasicNameValuePair("FILTER[customerId]", String.valueOf(customer_id)));
		values.add(new BasicNameValuePair("FILTER[status]", POSITION_STATUS_OPEN));
		String url = AppConfigAndVars.configData.api_host +  "/" + AppConfigAndVars.configData.api_path;
		makeAsyncPOSTRequest(customer_id, prepareUrlForAPIrequest(url), 3, values, doneCallback);
	}

	/**
	 * Same optional date, limit and order rules as getExpiredSixtyBinaryPositions, sent to the
	 * OneTouch module; -1 omits the limit and false omits the order pair.
	 */
	public void getOneTouchExpiredPositions(int customer_id, String minExpirationDate, String maxExpirationDate, int resultlimitNumber, boolean isDesending, GeneralRestClient.DoneCallback doneCallback) {
		List<NameValuePair> values = new ArrayList<NameValuePair>();
		values.add(new BasicNameValuePair("COMMAND", "view"));
		values.add(new BasicNameValuePair("MODULE", ONE_TOUCH));
		values.add(new BasicNameValuePair("FILTER[customerId]", String.valueOf(customer_id)));
		if(minExpirationDate != null) {
			values.add(new BasicNameValuePair("FILTER[date][min]", minExpirationDate));			
		}
		if(maxExpirationDate != null) {
			values.add(new BasicNameValuePair("FILTER[date][max]", maxExpirationDate));			
		}
		if(resultlimitNumber != -1) {
			values.add(new BasicNameValuePair("LIMIT[recordsToShow]", String.valueOf(resultlimitNumber)));
		}
		
		if(isDesending) {
			values.add(new BasicNameValuePair("ORDER[sortOrder]", "z-a"));			
		}
		String url = AppConfigAndVars.configData.api_host +  "/" + AppConfigAndVars.configData.api_path;
		makeAsyncPOSTRequest(customer_id, prepareUrlForAPIrequest(url), 3, values, doneCallback);
	}

	/**
	 * Cancels a position through the cancel command on the Positions module, identified by
	 * customer and positionId.
	 */
	public void cancelBinaryOrSixtySecPosition(int customer_id, String positionId, GeneralRestClient.DoneCallback doneCallback) {
		List<NameValuePair> values = new ArrayList<NameValuePair>();
		values.add(new BasicNameValuePair("COMMAND", "cancel"));
		values.add(new BasicNameValuePair("MODULE", POSITIONS));
		values.add(new BasicNameValuePair("customerId", String.valueOf(customer_id)));
		values.add(new BasicNameValuePair(POSITION_ID, positionId));
		String url = AppConfigAndVars.configData.api_host +  "/" + AppConfigAndVars.configData.api_path;
		makeAsyncPOSTRequest(customer_id, prepareUrlForAPIrequest(url), 3, values, doneCallback);
	}

	/**
	 * Every filter sits in the URL path; lastLimit is spliced in before a fixed page size, e.g. 20
	 * gives ".../expiredForex/20/10/positions/endDate/DESC/...", so results are always ordered by
	 * endDate descending. The body carries only spotsession.
	 */
	public void getForexExpiredPositions(int lastLimit, GeneralRestClient.DoneCallback doneCallback) {
		List<NameValuePair> values = new ArrayList<NameValuePair>();
		
		values.add(new BasicNameValuePair("spotsession", getSession()));
		String url = AppConfigAndVars.configData.settings_host +  "/PlatformAjax/getJsonFile/expiredPositionsData/" + "expiredForex" +"/" + lastLimit + "/10/positions/endDate/DESC/false/false/false/false/expired.spotexpired";
		makeAsyncPOSTRequest(-1, prepareUrlForAPIrequest(url), 3, values, doneCallback);	
	}

	/**
	 * The body holds only spotsession and the path is fixed; customerId is never sent as a field,
	 * only passed to makeAsyncPOSTRequest.
	 */
	public void getForexOpenPositions(int customerId, GeneralRestClient.DoneCallback doneCallback) {
			
		List<NameValuePair> values = new ArrayList<NameValuePair>();
		
		values.add(new BasicNameValuePair("spotsession", getSession()));
		String url = AppConfigAndVars.configData.settings_host +  "/PlatformAjax/getJsonFile/CustomerData?";
		makeAsyncPOSTRequest(customerId, prepareUrlForAPIrequest(url), 3, values, doneCallback);			
	}

	/**
	 * positionId is concatenated straight into the path, e.g. "77" gives
	 * ".../changeForexPositionStatus/canceled/77/true", so it must not contain characters that
	 * break a URL path.
	 */
	public void cancelForexPosition(int customerId, String positionId, GeneralRestClient.DoneCallback doneCallback) {
		
		List<NameValuePair> values = new ArrayList<NameValuePair>();
		
		values.add(new BasicNameValuePair("spotsession", getSession()));
		String url = AppConfigAndVars.configData.settings_host +  "/rpcProxy/changeForexPositionStatus/canceled/" + positionId + "/true";
		makeAsyncPOSTRequest(customerId, prepareUrlForAPIrequest(url), 3, values, doneCallback);
	}

	public void updateForexPosition(int customerId, String positionId, int ofType, String optionRate, String optionAddedCost, GeneralRestClient.DoneCallback doneCallback) {
		List<NameValuePair> values = new ArrayList<NameValuePair>();
		
		values.add(new BasicNameValuePair("spotsession", getSession()));
		// Only ofType 1 selects stopLoss; any other value, such as 0, 2 or -1, is sent as
		// takeProfit.
		values.add(new BasicNameValuePair("ofType", ofType == 1 ? "stopLoss" : "takeProfit"));
		values.add(new BasicNameValuePair(POSITION_ID, positionId));
		values.add(new BasicNameValuePair("optionRate", optionRate));
		values.add(new BasicNameValuePair("optionAddedCost", optionAddedCost));
		
		String url = AppConfigAndVars.configData.settings_host +  "/rpcProxy/forexUpdatePositionLimit";
		makeAsyncPOSTRequest(customerId, prepareUrlForAPIrequest(url), 3, values, doneCallback);
	}

	/**
	 * One-touch counterpart of cancelBinaryOrSixtySecPosition, differing only in the MODULE value.
	 */
	public void cancelOneTouchPosition(int customer_id, String positionId, GeneralRestClient.DoneCallback doneCallback) {
		List<NameValuePair> values = new ArrayList<NameValuePair>();
		values.add(new BasicNameValuePair("COMMAND", "cancel"));
		values.add(new BasicNameValuePair("MODULE", ONE_TOUCH));
		values.add(new BasicNameValuePair("customerId", String.valueOf(customer_id)));
		values.add(new BasicNameValuePair(POSITION_ID, positionId));
		String url = AppConfigAndVars.configData.api_host +  "/" + AppConfigAndVars.configData.api_path;
		makeAsyncPOSTRequest(customer_id, prepareUrlForAPIrequest(url), 3, values, doneCallback);
	}
	
	/**
	 * Records a click on a regular binary asset in the ClickedAssets module; the chosen side is
	 * sent under the direction key rather than position, unlike openBinaryOptionPosition.
	 */
	public void clickedAssetsBinaryOptionPosition(String option_id, String direction_type,  String assetId, GeneralRestClient.DoneCallback doneCallback) {
			List<NameValuePair> values = new ArrayList<NameValuePair>();
			values.add(new BasicNameValuePair("MODULE", CLICKED_ASSETS));
			values.add(new BasicNameValuePair("COMMAND", "add"));
			values.add(new BasicNameValuePair(PRODUCT, OPTION_TYPE_REGULAR));
			values.add(new BasicNameValuePair("customerId", String.valueOf(DataManager.currentCustomer.id)));
			values.add(new BasicNameValuePair(DIRECTION, direction_type));
			values.add(new BasicNameValuePair("assetId", assetId));
			values.add(new BasicNameValuePair(OPTION_ID, option_id));
			values.add(new BasicNameValuePair("sourcePlatform", "mobile-Android"));			
			if(AppConfigAndVars.configData.isMetaTraderPlatform){
				values.add(new BasicNameValuePair("MTId", DataManager.currentCustomer.MTId));
				values.add(new BasicNameValuePair("serverURL", DataManager.currentCustomer.MTserverUrl));
			}
			
			String url = AppConfigAndVars.configData.api_host +  "/" + AppConfigAndVars.configData.api_path;
			makeAsyncPOSTRequest(DataManager.currentCustomer.id, prepareUrlForAPIrequest(url), 1, values, doneCallback);		
		}
	
	/**
	 * Sixty-second counterpart of clickedAssetsBinaryOptionPosition; it sends optionId and assetId
	 * but no ruleId or expireIn.
	 */
	public void clickedAssetsSixtySecondPosition(String asset_id, String optionId, String direction_type, GeneralRestClient.DoneCallback doneCallback) {
		List<NameValuePair> values = new ArrayList<NameValuePair>();
		values.add(new BasicNameValuePair("MODULE", CLICKED_ASSETS));
		values.add(new BasicNameValuePair("COMMAND", "add"));
		values.add(new BasicNameValuePair(PRODUCT, OPTION_TYPE_SIXTYSECONDS));
		values.add(new BasicNameValuePair("customerId", String.valueOf(DataManager.currentCustomer.id)));
		values.add(new BasicNameValuePair(DIRECTION, direction_type));
		values.add(new BasicNameValuePair("assetId", asset_id));
		values.add(new BasicNameValuePair(OPTION_ID, optionId));
		values.add(new BasicNameValuePair("sourcePlatform", "mobile-Android"));
		if(AppConfigAndVars.configData.isMetaTraderPlatform){
			values.add(new BasicNameValuePair("MTId", DataManager.currentCustomer.MTId));
			values.add(new BasicNameValuePair("serverURL", DataManager.currentCustomer.MTserverUrl));
		}
		
		String url = AppConfigAndVars.configData.api_host +  "/" + AppConfigAndVars.configData.api_path;
		makeAsyncPOSTRequest(DataManager.currentCustomer.id, prepareUrlForAPIrequest(url), 1, values, doneCallback);		
	}
}
