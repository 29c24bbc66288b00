/*
 * Turns position responses from the server into Position objects: XML for sixty-second binary and
 * one-touch positions, and JSON for forex positions. The XML methods each build a DOM with a
 * factory that has external entity and DTD loading turned off. They walk the child elements of a
 * container tag, copy tag text into Position fields, convert date strings to epoch millis with
 * FormaterManager formatters, and keep or drop each position by its status. The JSON forex path
 * also has side effects: it parses customer info, writes regulation data into static fields of
 * DynamicRegulationActivity and this class's answers map, and stores a customer data TTL. Most
 * parse errors are caught and logged, so callers receive an empty or partly filled list, a null
 * Position, or a partly filled Position instead of an exception.
 */
package com.ellebex.net.parser;

import com.ellebex.net.DynamicRegulationActivity;
import com.ellebex.net.ForexTradeActivity;
import com.ellebex.net.config.AppConfigAndVars;
import com.ellebex.net.datamng.DataManager;
import com.ellebex.net.datamng.Position;
import com.ellebex.net.utils.FormaterManager;
import com.ellebex.net.utils.ValuesAndPreferencesManager;
import com.ellebex.net.utils.mLogger;

import java.io.StringReader;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public final class PositionsParser extends BaseParser
{
	/**
	 * Questionnaire answers from the last regulation parse. parseRegulationCustomerData replaces
	 * this map on each call and hands the same instance to DynamicRegulationActivity.answers, so
	 * both names point to one shared map.
	 */
	public static HashMap<String,String> answers;

	/**
	 * Makes a new factory for each parse, with external general entities, external parameter
	 * entities and external DTD loading switched off. Each feature is set in its own try, so a
	 * feature this implementation does not offer is skipped and the remaining features are still
	 * applied.
	 */
	private static DocumentBuilderFactory newDocumentBuilderFactory() {
		DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
		String[] disabledFeatures = {
				"http://xml.org/sax/features/external-general-entities",
				"http://xml.org/sax/features/external-parameter-entities",
				"http://apache.org/xml/features/nonvalidating/load-external-dtd" };
		for (String feature : disabledFeatures) {
			try {
				// setFeature throws ParserConfigurationException for a feature the implementation
				// does not recognise. That exception is swallowed here, so the loop moves on to
				// the next feature.
				dbFactory.setFeature(feature, false);
			} catch (ParserConfigurationException e) {
				// feature not offered by this implementation
			}
		}
		return dbFactory;
	}

	/**
	 * use for parsing SixtyBinary Positions response
	 * (filter: 0 = all, 1 = open only, 2 = not open)
	 */
	public static ArrayList<Position> parseSixtyBinaryAllPositions(String data) {
		return parseSixtyBinaryPositions(data,0);	
	}
	/**
	 * Keeps only positions whose status is exactly "open".
	 */
	public static ArrayList<Position> parseSixtyBinaryOpenPositions(String data) 
	{
		return parseSixtyBinaryPositions(data,1);
	}

	/**
	 * Keeps every position whose status is anything other than "open", so a status that is neither
	 * open nor expired is also returned.
	 */
	public static ArrayList<Position> parseSixtyBinaryExpiredPositions(String data) 
	{
		return parseSixtyBinaryPositions(data,2);
	}
	/**
	 * Does the shared work for the three sixty-binary entry points. It parses the XML, builds one
	 * Position per child element of the first Positions tag, and applies the status filter before
	 * adding each position to the list.
	 */
	private static ArrayList<Position> parseSixtyBinaryPositions(String data,int filter) 
	{
		ArrayList<Position> positions = new ArrayList<Position>();
		// Null data skips all parsing and returns an empty list.
		if(data!=null)
		{
			// Any exception aborts the whole loop, but positions already added stay in the
			// returned list. Examples are a required tag that is missing, so that item(0) is null,
			// or a non-numeric tailDigits. With three children where the second lacks a payout
			// tag, the list holds only the first position.
			try {

				DocumentBuilderFactory dbFactory = newDocumentBuilderFactory();
				DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();

				InputSource is = new InputSource();
				is.setCharacterStream(new StringReader(data));
				Document doc = dBuilder.parse(is);

				// Normalising merges adjacent text nodes, so that getTextContent returns each
				// value whole.
				doc.getDocumentElement().normalize();
				// Only the first Positions element is read, and each of its direct children is
				// treated as one position. If there is no Positions tag, item(0) is null and the
				// resulting exception is caught above, giving an empty list.
				NodeList positionsList = doc.getElementsByTagName("Positions").item(0).getChildNodes();
				for(int i=0;i<positionsList.getLength();i++)
				{
					// Skips the whitespace text nodes that sit between position elements in
					// indented XML.
					if (positionsList.item(i).getNodeType() == Node.ELEMENT_NODE) 
					{
						Position position = new Position();
						Element singlePosition = (Element)positionsList.item(i);
						// getElementsByTagName searches all descendants, so the first matching tag
						// at any depth is used. Every field read this way is required, except
						// endDate.
						position.executionDate = singlePosition.getElementsByTagName("executionDate").item(0).getTextContent();
						position.optionEndDate = singlePosition.getElementsByTagName("optionEndDate").item(0).getTextContent();
						position.id = singlePosition.getElementsByTagName("id").item(0).getTextContent();
						position.position = singlePosition.getElementsByTagName("position").item(0).getTextContent();
						position.customerId =singlePosition.getElementsByTagName("customerId").item(0).getTextContent();
						position.optionId = singlePosition.getElementsByTagName("optionId").item(0).getTextContent();
						position.amount = singlePosition.getElementsByTagName("amount").item(0).getTextContent();
						position.currency = singlePosition.getElementsByTagName("currency").item(0).getTextContent();
						position.status = singlePosition.getElementsByTagName("status").item(0).getTextContent();
						position.payout = singlePosition.getElementsByTagName("payout").item(0).getTextContent();
						position.isDemo = singlePosition.getElementsByTagName("isDemo").item(0).getTextContent();
						position.entryRate = singlePosition.getElementsByTagName("entryRate").item(0).getTextContent();
						position.format = singlePosition.getElementsByTagName("format").item(0).getTextContent();
						position.date = singlePosition.getElementsByTagName("date").item(0).getTextContent();
						
						// endDate is the only optional tag in this block. When it is absent, the
						// field keeps whatever value Position gives it by default.
						if(singlePosition.getElementsByTagName("endDate").getLength()>0)
						position.endDate = singlePosition.getElementsByTagName("endDate").item(0).getTextContent();

						position.profit = singlePosition.getElementsByTagName("profit").item(0).getTextContent();
						position.loss = singlePosition.getElementsByTagName("loss").item(0).getTextContent();
						position.sixtySeconds = singlePosition.getElementsByTagName("sixtySeconds").item(0).getTextContent();
						position.endRate = singlePosition.getElementsByTagName("endRate").item(0).getTextContent();
						position.assetId = singlePosition.getElementsByTagName("assetId").item(0).getTextContent();
						position.name = singlePosition.getElementsByTagName("name").item(0).getTextContent();
						// tailDigits is the only field converted to a number here. Text such as
						// "5" becomes 5, while non-numeric text throws NumberFormatException and
						// ends the parse through the outer catch.
						position.tailDigits = Integer.valueOf(singlePosition.getElementsByTagName("tailDigits").item(0).getTextContent());
						position.winSum = singlePosition.getElementsByTagName("winSum").item(0).getTextContent();
						position.loseSum = singlePosition.getElementsByTagName("loseSum").item(0).getTextContent();
						
						
						// A date that fails to parse is silently ignored, and its millis field is
						// left unset.
						if (position.date != null) {
							Date date = null;
							try {
								// The position date uses the formatter with seconds, but
								// optionEndDate below uses posTimeDateFormater. Each field must
								// match its own format to get millis.
								date = FormaterManager.posDateTimeWithSecFormater.parse(position.date);

							} catch (ParseException e) {
							}
							if (date != null) {
								position.dateMillis = date.getTime();

							}
						}
						if (position.optionEndDate != null) {
							Date date = null;
							try {
								date = FormaterManager.posTimeDateFormater.parse(position.optionEndDate);

							} catch (ParseException e) {
							}
							if (date != null) {
								position.optionEndDateMillis = date.getTime();

							}
						}
						// Unlike date and optionEndDate, a parse failure on endDate is logged.
						if (position.endDate != null) {
							Date date = null;
							try {
								date = FormaterManager.posDateTimeWithSecFormater.parse(position.endDate);

							} catch (ParseException e) {
								mLogger.printError(e.getMessage());
							}
							if (date != null) {
								position.endDateMillis = date.getTime();

							}
						}
						if (position.executionDate != null) {
							Date date = null;
							try {
								date = FormaterManager.posTimeDateFormater.parse(position.executionDate);

							} catch (ParseException e) {
								mLogger.printError(e.getMessage());
							}
							if (date != null) {
								position.executionDateMillis = date.getTime();

							}
							// Works out isLongTerm by comparing the calendar day of the end and
							// execution times. Both calendars are created for the UTC device zone
							// and then switched to the configured label time zone, so day
							// boundaries fall in that zone.
							Calendar endCalendar = 
									Calendar.getInstance(AppConfigAndVars.DEVICE_CALENDAR_TIME_ZONE_UTC);
							endCalendar.setTimeZone(AppConfigAndVars.configData.lable_timeZone);
							Calendar executionCalendar = Calendar.getInstance(AppConfigAndVars.DEVICE_CALENDAR_TIME_ZONE_UTC);
							executionCalendar.setTimeZone(AppConfigAndVars.configData.lable_timeZone);

							// This reads endDateMillis, which the endDate block above sets, so
							// that block must run first. When endDate was missing or unparsable,
							// the comparison uses the default value of the field.
							endCalendar.setTimeInMillis(position.endDateMillis);
							executionCalendar.setTimeInMillis(position.executionDateMillis);
							// Both day-of-year and year must match. Execution at 10:00 and end at
							// 23:59 on the same day gives false. An end at 00:30 the next day, or
							// on the same day-of-year in another year, gives true.
							if (endCalendar.get(Calendar.DAY_OF_YEAR) == executionCalendar
									.get(Calendar.DAY_OF_YEAR) && (endCalendar.get(Calendar.YEAR) ==
										executionCalendar.get(Calendar.YEAR))) {
								position.isLongTerm=false;
								
							} else {
								position.isLongTerm=true;
								
							}

						}
						// check if to add according to status
						if(filter==1)
						{
							// The comparison is exact and case-sensitive, so "Open" counts as not
							// open. Any filter value other than 1 or 2, such as 0, adds every
							// position.
							if(position.status.equals("open"))
								positions.add(position);
						}
						else if(filter==2)
						{
							if(!position.status.equals("open"))
								positions.add(position);
						}
						else 
							positions.add(position);
					}
				}
			}catch (Exception e) {
				mLogger.printError(e.getMessage());
			}
		}
		return positions;
	}

	/**
	 * use for parsing Open Positions response
	 */
	public static Position parseOpenPositionResponse(String data) {
		// Stays null when data is null, or when parsing fails before the Position is created. A
		// failure after creation returns a partly filled Position.
		Position position = null;

		if (data != null) {
			try {

				DocumentBuilderFactory dbFactory = newDocumentBuilderFactory();
				DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();

				InputSource is = new InputSource();
				is.setCharacterStream(new StringReader(data));

				Document doc = dBuilder.parse(is);

				doc.getDocumentElement().normalize();

				// Here the first Positions element is itself the single position. Its fields are
				// looked up anywhere beneath it, not per child as in the list parsers.
				Element singlePosition = (Element) doc.getElementsByTagName(
						"Positions").item(0);
				position = new Position();
				position.optionId = singlePosition.getElementsByTagName("optionId").item(0).getTextContent();
				position.amount = singlePosition.getElementsByTagName("amount").item(0).getTextContent();
				// sourcePlatform and the other fields in this block are required: a missing tag
				// throws, and the catch below logs it.
				position.sourcePlatform = singlePosition.getElementsByTagName("sourcePlatform")
						.item(0).getTextContent();
				position.position = singlePosition.getElementsByTagName("position").item(0).getTextContent();
				position.customerId = singlePosition.getElementsByTagName("customerId").item(0).getTextContent();
				position.currency = singlePosition.getElementsByTagName("currency").item(0).getTextContent();
				position.optionId = singlePosition.getElementsByTagName("optionId").item(0).getTextContent();
				position.rate = singlePosition.getElementsByTagName("rate").item(0).getTextContent();
				position.originalRate = singlePosition.getElementsByTagName("originalRate").item(0).getTextContent();
				position.status = singlePosition.getElementsByTagName("status").item(0).getTextContent();
				position.leveratePositionId = singlePosition.getElementsByTagName("leveratePositionId").item(0).getTextContent();
				position.date = singlePosition.getElementsByTagName("date").item(0).getTextContent();
				position.id = singlePosition.getElementsByTagName("id").item(0).getTextContent();
				
				// isAbuseCancel is optional and is only read when present.
				if(singlePosition.getElementsByTagName("isAbuseCancel").getLength()>0)
				position.isAbuseCancel = 
				singlePosition.getElementsByTagName("isAbuseCancel").item(0).getTextContent();
				// A date that fails to parse is ignored, leaving dateMillis unset.
				if (position.date != null) {
					Date date = null;
					try {
						date = FormaterManager.posDateTimeWithSecFormater.parse(position.date);

					} catch (ParseException e) {
					}
					if (date != null) {
						position.dateMillis = date.getTime();

					}
				}
			} catch (Exception e) {
				mLogger.printError(e.getMessage());
			}
		}
		return position;
	}

	/**
	 * use for parsing set One Touch Position response
	 */
	public static Position parseSetOneTouchPositionResponse(String data) {
		// Null is returned for null data, or when the OneTouch tag or a required field is missing
		// before the Position is created.
		Position position = null;

		if (data != null) {
			try {

				DocumentBuilderFactory dbFactory = newDocumentBuilderFactory();
				DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();

				InputSource is = new InputSource();
				is.setCharacterStream(new StringReader(data));

				Document doc = dBuilder.parse(is);

				doc.getDocumentElement().normalize();

				// The first OneTouch element is treated as one position, with its fields taken
				// from its descendants.
				Element singlePosition = (Element) doc
						.getElementsByTagName("OneTouch").item(0);
				position = new Position();
				position.optionId = singlePosition.getElementsByTagName("optionId").item(0).getTextContent();
				position.amount = singlePosition.getElementsByTagName("amount").item(0).getTextContent();
				position.customerId = singlePosition
						.getElementsByTagName("customerId").item(0)
						.getTextContent();
				position.currency = singlePosition.getElementsByTagName("currency").item(0).getTextContent();
				position.rate = singlePosition.getElementsByTagName("rate").item(0).getTextContent();
				position.status = singlePosition.getElementsByTagName("status").item(0).getTextContent();

				position.leveratePositionId = singlePosition
						.getElementsByTagName("leveratePositionId").item(0)
						.getTextContent();

				position.date = singlePosition.getElementsByTagName("date").item(0).getTextContent();
				position.id = singlePosition.getElementsByTagName("id").item(0).getTextContent();
				// numberUnits must be integer text. Otherwise NumberFormatException is caught
				// below, and the partly filled Position is still returned.
				position.numberUnits = Integer.valueOf(singlePosition.getElementsByTagName("numberUnits")
						.item(0).getTextContent());
				
				if(singlePosition.getElementsByTagName("isAbuseCancel").getLength()>0)
					position.isAbuseCancel = 
					singlePosition.getElementsByTagName("isAbuseCancel").item(0).getTextContent();
				
			} catch (Exception e) {

				// Failures here are logged at info level with the exception's toString, not at
				// error level as in the other parsers.
				mLogger.printInfo(e.toString());
			}

		}

		return position;
	}

	/**
	 * use for parsing One Touch Positions response
	 * (filter: 0 = all, 1 = open only, 2 = not open)
	 */
	public static ArrayList<Position> parseOneTouchAllPositions(String data)
	{
		// The same filter values as the sixty-binary entry points apply, on the OneTouch response
		// format.
		return parseOneTouchPositions(data,0);
	}
	public static ArrayList<Position> parseOneTouchOpenPositions(String data)
	{
		return parseOneTouchPositions(data,1);
	}
	public static ArrayList<Position> parseOneTouchExpiredPositions(String data)
	{
		return parseOneTouchPositions(data,2);
	}
	/**
	 * Delegates to the JSON forex parser. Whether expired or customer positions are produced
	 * depends on which keys the response contains.
	 */
	public static ArrayList<Position> parseForexExpiredPositions(String data)
	{
		return parseForexPositions(data, 3);
	}
	/**
	 * Parses the list format of one-touch positions. Each child element of the first OneTouch tag
	 * becomes one Position, which is then filtered by status in the same way as the sixty-binary
	 * list.
	 */
	private static ArrayList<Position> parseOneTouchPositions(String data,int filter) 
	{
		ArrayList<Position> positions = new ArrayList<Position>();
		if(data!=null)
		{
			try {

				DocumentBuilderFactory dbFactory = newDocumentBuilderFactory();
				DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();

				InputSource is = new InputSource();
				is.setCharacterStream(new StringReader(data));

				Document doc = dBuilder.parse(is);

				doc.getDocumentElement().normalize();
				NodeList positionsList = doc.getElementsByTagName("OneTouch").item(0).getChildNodes();
				for(int i=0;i<positionsList.getLength();i++)
				{
					if (positionsList.item(i).getNodeType() == Node.ELEMENT_NODE) 
					{
						Position position = new Position();
						Element singlePosition = (Element)positionsList.item(i);
						position.executionDate = singlePosition.getElementsByTagName("executionDate").item(0).getTextContent();
						position.optionEndDate = singlePosition.getElementsByTagName("optionEndDate").item(0).getTextContent();
						// The timestamp is taken as seconds and scaled to millis, so 1500 becomes
						// 1500000. Non-numeric text throws, and the outer catch ends the loop with
						// the positions gathered so far.
						position.executionDateMillis = Long.parseLong((singlePosition.getElementsByTagName("executionDateTimestamp").item(0).getTextContent()))*1000;
						position.id = singlePosition.getElementsByTagName("id").item(0).getTextContent();
						position.customerId = singlePosition.getElementsByTagName("customerId").item(0).getTextContent();
						// numberUnits must be integer text, or the whole remaining parse stops.
						position.numberUnits = Integer.parseInt(singlePosition.getElementsByTagName("numberUnits").item(0).getTextContent());
						position.amount = singlePosition.getElementsByTagName("amount").item(0).getTextContent();
						position.currency = singlePosition.getElementsByTagName("currency").item(0).getTextContent();
						position.status = singlePosition.getElementsByTagName("status").item(0).getTextContent();
						position.date = singlePosition.getElementsByTagName("date").item(0).getTextContent();
						position.payout = singlePosition.getElementsByTagName("payout").item(0).getTextContent();
						position.goalRate = singlePosition.getElementsByTagName("goalRate").item(0).getTextContent();
						position.profit = singlePosition.getElementsByTagName("profit").item(0).getTextContent();
						position.loss = singlePosition.getElementsByTagName("loss").item(0).getTextContent();
						position.direction = singlePosition.getElementsByTagName("direction").item(0).getTextContent();
						position.position = singlePosition.getElementsByTagName("position").item(0).getTextContent();
						position.format = singlePosition.getElementsByTagName("format").item(0).getTextContent();
						position.name = singlePosition.getElementsByTagName("name").item(0).getTextContent();
						position.assetId = singlePosition.getElementsByTagName("assetId").item(0).getTextContent();
						position.optionId = singlePosition.getElementsByTagName("optionId").item(0).getTextContent();
						position.winSum = singlePosition.getElementsByTagName("winSum").item(0).getTextContent();
						position.loseSum = singlePosition.getElementsByTagName("loseSum").item(0).getTextContent();

						if (position.date != null) {
							Date date = null;
							try {
								date = FormaterManager.posDateTimeWithSecFormater.parse(position.date);

							} catch (ParseException e) {

							}
							if (date != null) {
								position.dateMillis = date.getTime();

							}
						}
						if (position.optionEndDate != null) {
							Date date = null;
							try {
								// This path parses optionEndDate with posTimeDateWithSecFormater,
								// which includes seconds. The sixty-binary path uses
								// posTimeDateFormater instead.
								date = FormaterManager.posTimeDateWithSecFormater.parse(position.optionEndDate);

							} catch (ParseException e) {

							}
							if (date != null) {
								position.optionEndDateMillis = date.getTime();

							}
						}

						// "open" is matched exactly and case-sensitively. A filter value other
						// than 1 or 2 keeps every position.
						if(filter==1)
						{
							if(position.status.equals("open"))
								positions.add(position);
						}
						else if(filter==2)
						{
							if(!position.status.equals("open"))
								positions.add(position);
						}
						else 
							positions.add(position);
					}
				}
			}catch (Exception e) {

				mLogger.printError(e.getMessage());
			}
		}
		return positions;
	}


	/**
	 * Parses the JSON forex response. Only a response with isValid true is read; its data object
	 * supplies the positions and customer details, and its attributes supply the TTL. Only
	 * JSONException is caught here, so other exceptions raised while parsing reach the caller.
	 */
	private static ArrayList<Position> parseForexPositions(String data,
			final int filter)
	{
		final ArrayList<Position> positions = new ArrayList<Position>();
		
		try {
			if(data!=null)
			{
				// toString on a String returns the same text, so the JSON is built from data
				// unchanged.
				JSONObject myJson = new JSONObject(data.toString());
				// optBoolean yields false when isValid is missing or not a boolean. In that case
				// the method returns an empty list and writes nothing.
				if (myJson.optBoolean("isValid")) {

					if (!myJson.isNull("data")) {
						final JSONObject mainData = myJson.getJSONObject("data");

						// Customer info is parsed before the positions, whenever customers is
						// present and not null.
						if (!mainData.isNull("customers"))
							CustomerParser.parseCustomerInfoFromNewPlatform(mainData);
						// expiredForex takes priority. forexPositions is only read when
						// expiredForex is absent or null, so a response with both yields only the
						// expired list.
						if (!mainData.isNull("expiredForex")) {
							parsedFromExpiryRequest(positions, mainData);
						}
						else if(!mainData.isNull("forexPositions"))
						{
							parsedExpiryCustomerRequest(positions, mainData );
						}
						if(mainData!=null){
							if(!mainData.isNull("customers")){

								// Regulation data is only parsed when the first customer's
								// regulation type name is not "none". A missing key anywhere along
								// this chain throws JSONException, which skips the attributes
								// block, but positions already collected are still returned.
								if(!mainData.getJSONArray("customers").getJSONObject(0).getJSONObject("regulation").getJSONObject("type").get("name").equals("none"))
									parseRegulationCustomerData(mainData);
							}
						}
					}
					// Stores the TTL as the difference between ttl and time. For example, time
					// 1000 and ttl 4600 give 3600. This runs even when data is null, provided the
					// response is valid.
					if(!myJson.isNull("attributes"))
					{
						JSONObject attrubutes = myJson.getJSONObject("attributes");
						long time = attrubutes.getLong("time");
						long ttl = attrubutes.getLong("ttl");
						ValuesAndPreferencesManager.setCustomerDataTTL(ttl - time);
					}

				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			mLogger.printError(
					"forex product,unable to parse new open position. EXCEPTION ERR:"+ e.getMessage());
		}
		return positions;
	}

	/**
	 * Reads the regulation object of the first customer and copies its questionnaire answers and
	 * customer data into static fields of DynamicRegulationActivity. A JSONException partway
	 * through leaves the fields written before it updated and later ones unchanged, and the
	 * exception is only printed.
	 */
	static void parseRegulationCustomerData(JSONObject data) {
		// Replacing the map first means earlier answers are dropped even if this call finds none
		// or fails.
		answers = new HashMap<String, String>();
		
	try {
		
				JSONObject custJson=data.getJSONArray("customers").getJSONObject(0).getJSONObject("regulation");
				
				// An empty questionnaireAnswers object leaves answers as the empty map created
				// above. The empty map is still published to DynamicRegulationActivity below.
				if(custJson.getJSONObject("questionnaireAnswers").length()!=0)
				{
					System.out.println("Length = "+custJson.getJSONObject("questionnaireAnswers").length());
					JSONObject ans = custJson.getJSONObject("questionnaireAnswers");
					answers = new HashMap<String, String>();
					if(ans.length() != 0 ){
						
						// Each key's value is copied with getString. Keys come from the JSON
						// object's own iterator and are cast to String.
						Iterator keysToCopyIterator = ans.keys();
						List<String> keysList = new ArrayList<>();
						while(keysToCopyIterator.hasNext()) {
						    String key = (String) keysToCopyIterator.next();
						    keysList.add(key);
						    answers.put(key, ans.getString(key));
						}


					}
				}
				
				
				  // The same map instance is shared, so later changes through either reference are
				  // visible to both.
				  DynamicRegulationActivity.answers = answers;
				 mLogger.printInfo("TEst customer "+answers.toString());
				 
				if(custJson.getJSONObject("customerData").getString("phase")!=null)
				{
					// lPhase and rPhase both start at the same phase number. Non-numeric phase
					// text throws NumberFormatException, which this method does not catch and
					// which parseForexPositions does not catch either.
					DynamicRegulationActivity.lPhase=Integer.parseInt(custJson.getJSONObject("customerData").getString("phase"));
					DynamicRegulationActivity.rPhase=Integer.parseInt(custJson.getJSONObject("customerData").getString("phase"));
				
				}
				else
				{
					// Both phases fall back to 1 in this branch.
					DynamicRegulationActivity.lPhase=1;
					DynamicRegulationActivity.rPhase=1;
				}
				DynamicRegulationActivity.investment=custJson.getJSONObject("customerData").getString("investment");
				DynamicRegulationActivity.status=custJson.getString("status");
				DynamicRegulationActivity.lastLoginDate=custJson.getJSONObject("customerData").getString("lastLoginDate");
				DynamicRegulationActivity.USReportable=custJson.getJSONObject("customerData").getString("USReportable");
				// isUnqualified defaults to "0" when the key is absent, and totalScore below does
				// the same.
				if(custJson.getJSONObject("customerData").has("isUnqualified"))
				{
					DynamicRegulationActivity.isUnqualified=custJson.getJSONObject("customerData").getString("isUnqualified");
				}
				else
				{
					DynamicRegulationActivity.isUnqualified="0";
				}
				if(custJson.getJSONObject("customerData").has("totalScore"))
				{
					DynamicRegulationActivity.totalScore=custJson.getJSONObject("customerData").getString("totalScore");
				}
				else
				{
					DynamicRegulationActivity.totalScore="0";
				}
				// When the key is absent, appropriatenessWarningAccepted keeps whatever value it
				// held before, because there is no else branch.
				if(custJson.getJSONObject("customerData").has("appropriatenessWarningAccepted"))
				{
					DynamicRegulationActivity.appropriatenessWarningAccepted=custJson.getJSONObject("customerData").getString("appropriatenessWarningAccepted");
				}
				
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Maps each element of the forexPositions array to a forex Position. Some fields get fixed
	 * values: format "forex", winSum "100", loseSum "0", loss "5" and numberUnits 25. A missing
	 * key throws, ending the loop with the earlier elements already in the list.
	 */
	private static void parsedExpiryCustomerRequest(
			ArrayList<Position> positions, JSONObject mainData)  {
		try {
			JSONArray expiredForex = mainData.getJSONArray("forexPositions");

			for (int i=0;i<expiredForex.length(); i++)
			{

				JSONObject value = expiredForex.getJSONObject(i);

				Position position = new Position();
				position.date = value.getString("entryTime");                
				position.endDate = value.getString("endDate");
				position.id = value.getString("id");               
				position.direction = value.getString("direction");               
				position.customerId = value.getString("customerId");              
				position.rate = value.getString("rate");              
				position.originalRate = value.getString("originalRate");              
				// profit is assigned again two lines below, so its final value is investmentUSD,
				// not investment.
				position.profit = value.getString("investment");               
				position.currency = value.getString("currency");                
				position.profit = value.getString("investmentUSD");                
				position.status = value.getString("status");               
				// In this path, rate and entryRate keep the raw string from the JSON. Only
				// stopLossRate is reformatted.
				position.entryRate = value.getString("rate");                
				position.optionId = value.getString("ruleId");               
				position.payout = value.getString("payout");               
				position.contract = value.getString("contract");               
				position.takeProfit = value.getString("takeProfit");                
				position.takeProfitRate = value.getString("takeProfitRate");                
				// stopLossRate is read as a double and formatted with decimalPointFiveFormater. A
				// non-numeric value throws JSONException.
				position.stopLossRate =  FormaterManager.decimalPointFiveFormater.format(value.getDouble("stopLossRate"));
				position.investment = value.getString("investment");                
				position.sourcePlatform = value.getString("sourcePlatform");
				// In this path, dateMillis and executionDateMillis keep the raw timestamp values,
				// while optionEndDateMillis and endDateMillis are multiplied by 1000. Code that
				// reads them must account for this mix of units.
				position.dateMillis = value.getLong("startDateTimestamp");  
				// optionEndDate is overwritten further down with the endDate string, so the
				// timestamp text stored here does not survive.
				position.optionEndDate = value.getString("endDateTimestamp");  
				position.format = "forex";
				// position and direction both hold the direction value. goalRate takes
				// originalRate.
				position.position = value.getString("direction");
				position.goalRate = value.getString("originalRate");
				position.optionEndDateMillis = value.getLong("endDateTimestamp")*1000;
				position.endDateMillis = value.getLong("endDateTimestamp")*1000;
				position.winSum = "100";
				position.loseSum = "0";
				position.assetId = value.getString("assetId");
				position.loss = "5";
				position.numberUnits=25;
				position.amount = value.getString("investment");
				position.executionDate = value.getString("startDate");
				position.optionEndDate = value.getString("endDate");
				position.executionDateMillis = value.getLong("startDateTimestamp");
				positions.add(position);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Maps the expiredForex object, whose entries are keyed "0", "1" and so on, to forex
	 * Positions. It uses fixed values like those in parsedExpiryCustomerRequest, but the numeric
	 * fields are reformatted and the asset name and id come from a nested object.
	 */
	private static void parsedFromExpiryRequest(
			ArrayList<Position> allPositions, JSONObject mainData) {
		try {
			JSONObject expiredForex = mainData.getJSONObject("expiredForex");

			// entries are keyed by their index as a string
			for (int i=0;i<expiredForex.length();i++)
			{
				// Keys are probed from "0" up to length minus one. A key that is absent or null is
				// skipped. With keys "0" and "2", length is 2, so only "0" and "1" are probed and
				// the entry under "2" is not read.
				if(!expiredForex.isNull(String.valueOf(i))){


					JSONObject value = expiredForex.getJSONObject(String.valueOf(i));

					Position position = new Position();
					position.date = value.getString("entryTime");                
					position.endDate = value.getString("endDate");
					position.id = value.getString("id");               
					position.direction = value.getString("direction");               
					position.customerId = value.getString("customerId");              
					// Rates are read as doubles and formatted with decimalPointFiveFormater, while
					// money values below use moneyFormater. A non-numeric value throws
					// JSONException and stops the loop.
					position.rate = FormaterManager.decimalPointFiveFormater.format(value.getDouble("rate"));              
					position.originalRate = FormaterManager.decimalPointFiveFormater.format(value.getDouble("originalRate"));              
					position.profit = value.getString("investment");               
					position.currency = value.getString("currency");                
					// This second assignment means profit ends up as investmentUSD.
					position.profit = value.getString("investmentUSD");                
					position.status = value.getString("status");               
					position.payout = value.getString("payout");               
					position.contract = FormaterManager.moneyFormater.format(value.getDouble("contract"));              
					position.takeProfit = FormaterManager.moneyFormater.format(value.getDouble("takeProfit"));
					position.takeProfitRate = FormaterManager.decimalPointFiveFormater.format(
							value.getDouble("takeProfitRate"));                
					position.stopLossRate =FormaterManager.decimalPointFiveFormater.format(
							value.getDouble("stopLossRate"));
					position.investment = FormaterManager.moneyFormater.format(value.getDouble("investment"));                
					position.sourcePlatform = value.getString("sourcePlatform");
					// Unlike the other forex path, dateMillis here comes from entryTimeTimestamp,
					// not startDateTimestamp.
					position.dateMillis = value.getLong("entryTimeTimestamp");  
					// This value is replaced by the endDate string further down.
					position.optionEndDate = value.getString("endDateTimestamp");  
					position.format = "forex";
					position.position = value.getString("direction");
					position.goalRate = FormaterManager.decimalPointFiveFormater.format(
							value.getDouble("originalRate"));
					position.entryRate = FormaterManager.decimalPointFiveFormater.format(
							value.getDouble("rate"));
					// Here both end millis fields are scaled from seconds, as in
					// parsedExpiryCustomerRequest, while dateMillis and executionDateMillis stay
					// raw.
					position.optionEndDateMillis = value.getLong("endDateTimestamp")*1000;
					position.endDateMillis = value.getLong("endDateTimestamp")*1000;
					position.winSum = "100";
					position.loseSum = "0";
					position.loss = "5";
					position.optionId = "321645";
					position.numberUnits=25;
					position.amount = value.getString("investment");
					position.executionDate = value.getString("startDate");
					position.optionEndDate = value.getString("endDate");
					position.executionDateMillis = value.getLong("startDateTimestamp");
					// assetId is a nested object in this response. The asset name and id are read
					// from its data object.
					JSONObject data = value.getJSONObject("assetId").getJSONObject("data");
					position.name = data.getString("name");
					position.assetId = data.getString("id");
					allPositions.add(position);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the Position for a forex trade that was just opened. It combines the first result of
	 * the response with values the trade screen holds in dataHelperClass and the asset's rule from
	 * DataManager. A Position object is returned even for null data or a JSONException, in which
	 * case it is empty or partly filled.
	 */
	public static Position parseOpenPositionNewPlatformResponse(String data,
																ForexTradeActivity.DataHelperClass dataHelperClass) {
		Position position = new Position();
		if (data != null) {

			try {
				JSONObject myJson = new JSONObject(data.toString());
				// Only the first element of data.results is used. A missing data or results key
				// throws JSONException, which is caught below.
				myJson = (JSONObject)myJson.getJSONObject("data").getJSONArray("results").get(0);
				// optString and optLong return an empty string or 0 for missing keys, so absent
				// fields do not throw.
				position.isAbuseCancel = myJson.optString("abuseCancel");
				position.position = myJson.optString("direction");
				position.payout = myJson.optString("positionPayout");
				position.id = myJson.optString("positionId");
				position.entryRate = myJson.optString("startRate");
				position.originalRate =myJson.optString("startRate");
				position.rate = myJson.optString("startRate");
				// status, format and sourcePlatform are fixed values, not read from the response.
				position.status = "open";
				position.format = "forex";
				position.sourcePlatform = "mobile-Android";
				position.assetId = myJson.optString("assetId");
				// A missing assetId becomes "", and Integer.valueOf then throws
				// NumberFormatException. That exception is not a JSONException, so it propagates
				// to the caller.
				position.name = DataManager.getAsset(Integer.valueOf(position.assetId)).name;
				position.date = myJson.optString("entryTime");
				// Only dateMillis is converted from seconds. executionDateMillis keeps the raw
				// entryTimeTimestamp value, and optionEndDateMillis comes from the rule's end time.
				position.dateMillis = myJson.optLong("entryTimeTimestamp") * 1000;
				position.direction = myJson.optString("direction");
				position.executionDateMillis = myJson.optLong("entryTimeTimestamp");
				// The end millis come from the rule held in dataHelperClass, not from the
				// response.
				position.optionEndDateMillis = dataHelperClass.getRuleForex().endDayTimeTimestamp;
				// amount, investment and profit all take the investment value the trade screen
				// holds.
				position.amount =dataHelperClass.getInvestment();
				position.takeProfitRate = dataHelperClass.getTakeProfitRate();
				position.stopLossRate = dataHelperClass.getStopLossRate();
				position.goalRate = dataHelperClass.getRate();
				position.optionId = String.valueOf(dataHelperClass.getRuleForex().id);
				position.investment = dataHelperClass.getInvestment();
				position.contract = dataHelperClass.getContract();
				position.takeProfit = dataHelperClass.getTakeProfit();
				// optionEndDate and endDate take the end time of the first forex rule in the
				// asset's list. An empty list throws IndexOutOfBoundsException, which is not
				// caught here.
				position.optionEndDate = DataManager.getAsset(Integer.parseInt(position.assetId)).ruleForexList.get(0).endTime;
				position.endDateMillis = dataHelperClass.getRuleForex().endDayTimeTimestamp;
				position.executionDate = myJson.optString("entryTime");
				position.leveratePositionId = myJson.optString("positionId");
				
				// Fields used only by the sixty-binary format get fixed empty values: isDemo and
				// sixtySeconds are null, and tailDigits is 0.
				position.isDemo = null;
				position.winSum = "100";

				position.loss = "5";

				position.loseSum = "0";
				// prev_rate, endRate, rate, entryRate and originalRate all hold the same start
				// rate from the response.
				position.prev_rate = myJson.optString("startRate");
				position.profit = dataHelperClass.getInvestment();
				position.sixtySeconds = null;
				position.tailDigits = 0;

				position.endRate = myJson.optString("startRate");
				position.customerId = "1234";

				position.currency = dataHelperClass.getCurrency();
				position.endDate = DataManager.getAsset(Integer.parseInt(position.assetId)).ruleForexList.get(0).endTime;

			}catch (JSONException e) {
				e.printStackTrace();
				mLogger.printError(
						"forex product,unable to parse new open position");
			}


		}

		return position;
	}
}
