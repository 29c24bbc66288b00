package com.ellebex.net.parser;

import static com.ellebex.net.utils.mLogger.printError;

import com.ellebex.net.config.ValidationNewPlatformObject;
import com.ellebex.net.config.ValidationObject;
import com.ellebex.net.datamng.BankingHistoryData;
import com.ellebex.net.datamng.CreditCardUser;
import com.ellebex.net.datamng.Customer;
import com.ellebex.net.datamng.DataManager;
import com.ellebex.net.datamng.GenBalanceObj;

import java.io.StringReader;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;

import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Parses the customer answers: the API's XML (customer, login, balance, saved cards, each record's
 * child elements named like the fields of the object they fill) and the platform's JSON (login,
 * SMS check, customer data, banking history).
 */
public final class CustomerParser extends BaseParser
{
	/**
	 * Customer view (API MODULE=Customer): the first "Customer" element. Null if the answer is not
	 * successful or cannot be read.
	 */
	public static Customer parseCustomerInfo(String data)
	{
		Element element = firstSuccessfulElement(data, "Customer");
		if (element == null)
			return null;
		Customer customer = new Customer();
		fillFromXml(customer, element);
		return customer;
	}

	/**
	 * Old API login (COMMAND=validate): the "Customer" element with the customer and token fields.
	 */
	public static ValidationObject parseValidationResponse(String data)
	{
		// Never null. An unreadable or unsuccessful answer gives the default object.
		ValidationObject validationObject = new ValidationObject();
		Element element = firstSuccessfulElement(data, "Customer");
		if (element != null)
		{
			fillFromXml(validationObject, element);
			String approved = childText(element, "isRegulationApproved");
			// "0" or "false" only; any other value keeps the default (approved).
			if (approved != null && (approved.equals("0") || approved.equals("false")))
				validationObject.isRegulationApproved = false;
		}
		return validationObject;
	}

	/**
	 * Balance (COMMAND=getBalance): balance, equity and margin of the "Customer" element. Null when
	 * the answer is missing or unsuccessful.
	 */
	public static GenBalanceObj parseCustomerBalance(String data)
	{
		Element element = firstSuccessfulElement(data, "Customer");
		if (element == null)
			return null;
		GenBalanceObj balanceObj = new GenBalanceObj();
		// Each value stays text, and is null when its child is missing.
		balanceObj.balance = childText(element, "balance");
		balanceObj.equity = childText(element, "equity");
		balanceObj.margin = childText(element, "margin");
		return balanceObj;
	}

	/**
	 * Saved cards (MODULE=CreditCardUser): each element child of "CreditCardUser" is one card.
	 * Empty list when there are none or the answer cannot be read.
	 */
	public static ArrayList<CreditCardUser> parseCreditCardUserResponse(String data)
	{
		ArrayList<CreditCardUser> cards = new ArrayList<CreditCardUser>();
		Element element = firstSuccessfulElement(data, "CreditCardUser");
		if (element != null)
		{
			// Child nodes include text such as whitespace between tags. Only elements count as
			// cards.
			NodeList children = element.getChildNodes();
			for (int i = 0; i < children.getLength(); i++)
			{
				if (children.item(i).getNodeType() == Node.ELEMENT_NODE)
				{
					CreditCardUser card = new CreditCardUser();
					fillFromXml(card, (Element) children.item(i));
					cards.add(card);
				}
			}
		}
		return cards;
	}

	/**
	 * Platform login and SMS check: status, result, id, token and expiry (ms), regulation and SMS
	 * fields, all at the top level. Never null; unreadable text gives an object with status false.
	 */
	public static ValidationNewPlatformObject parseValidationNewPlatformResponse(String data)
	{
		ValidationNewPlatformObject validationObject = new ValidationNewPlatformObject();
		try
		{
			// If this throws, every field keeps its default value.
			JSONObject json = new JSONObject(data);
			validationObject.status = parseJasonStatus(data);
			validationObject.host = json.optString("host", null);
			validationObject.AndroidToken = json.optString("AndroidToken", null);
			validationObject.AndroidTokenExpiry = json.optLong("AndroidTokenExpiry");
			validationObject.result = json.optString("result", null);
			validationObject.id = json.optInt("id");
			// A missing key counts as approved, the same default as the XML login.
			validationObject.isRegulationApproved = json.optBoolean("isRegulationApproved", true);
			validationObject.appRequlationStatus = json.optString("appRequlationStatus", null);
			validationObject.smsVerification = json.optBoolean("smsVerification");
			validationObject.blockedTime = json.optInt("blockedTime");
			validationObject.triesAvailable = json.optInt("triesAvailable");
		}
		catch (Exception e)
		{
			printError("CustomerParser, unable to parse validation. EXCEPTION ERR:" + e.getMessage());
		}
		return validationObject;
	}

	/**
	 * Customer data of the platform ("data" with "customers"): copies the first customer's values
	 * onto the current customer when it is the same customer, and stores it.
	 */
	public static void parseCustomerInfoFromNewPlatform(JSONObject data)
	{
		try
		{
			// Only the first customer is read. A missing "customers" array ends up in the catch,
			// and nothing changes.
			JSONObject customerJson = data.getJSONArray("customers").getJSONObject(0);
			Customer customer = DataManager.currentCustomer;
			// A missing id gives -1. The values are copied only when the id equals the current
			// customer's.
			if (customer == null || customer.id != customerJson.optInt("id", -1))
				return;
			Iterator<?> keys = customerJson.keys();
			while (keys.hasNext())
			{
				String key = (String) keys.next();
				Object value = customerJson.get(key);
				// The id is never overwritten. Nested objects, arrays and JSON nulls are skipped,
				// and any other value is passed as text, which setField turns into an int or long
				// when the field has that type.
				if (!key.equals("id") && !(value instanceof JSONObject) && !(value instanceof JSONArray) && value != JSONObject.NULL)
					setField(customer, key, String.valueOf(value));
			}
			DataManager.updateCustomerInfoAsynchronuslyToDB(customer);
		}
		catch (Exception e)
		{
			printError("CustomerParser, unable to parse customer data. EXCEPTION ERR:" + e.getMessage());
		}
	}

	/**
	 * Banking history: "data.transactions" rows (keys named like BankingHistoryData's fields) and
	 * "data.totalItems", which becomes BankingHistoryData.totalItemsHistory for paging.
	 */
	public static ArrayList<BankingHistoryData> parseBankingHistoryResponse(String data)
	{
		ArrayList<BankingHistoryData> list = new ArrayList<BankingHistoryData>();
		try
		{
			JSONObject json = new JSONObject(data).getJSONObject("data");
			// Set before the rows are read. It becomes -1 when "totalItems" is missing, and it is
			// updated even if "transactions" then fails.
			BankingHistoryData.totalItemsHistory = json.optInt("totalItems", -1);
			JSONArray rows = json.getJSONArray("transactions");
			for (int i = 0; i < rows.length(); i++)
			{
				JSONObject row = rows.getJSONObject(i);
				BankingHistoryData item = new BankingHistoryData();
				Iterator<?> keys = row.keys();
				while (keys.hasNext())
				{
					String key = (String) keys.next();
					// An empty key would fail on charAt(0). Null values leave the setter uncalled.
					if (key.length() == 0 || row.isNull(key))
						continue;
					try
					{
						// A key like "amount" calls setAmount(String). Any failure other than a
						// missing setter ends the whole parse, returning the rows read so far.
						BankingHistoryData.class.getMethod("set" + Character.toUpperCase(key.charAt(0)) + key.substring(1), String.class)
								.invoke(item, row.getString(key));
					}
					catch (NoSuchMethodException e)
					{
						// a key with no matching field is ignored
					}
				}
				list.add(item);
			}
		}
		catch (Exception e)
		{
			printError("CustomerParser, unable to parse banking history. EXCEPTION ERR:" + e.getMessage());
		}
		return list;
	}

	/**
	 * The first element named tag in an API answer whose status is successful, or null.
	 */
	private static Element firstSuccessfulElement(String data, String tag)
	{
		if (data == null)
			return null;
		com.ellebex.net.datamng.StatusObj status = parseStatus(data);
		if (!status.isConnectionSuccessful || !status.isOperationStatusOK)
			return null;
		try
		{
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			// A document with a DOCTYPE fails to parse, and the method returns null.
			dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			InputSource is = new InputSource();
			is.setCharacterStream(new StringReader(data));
			Document doc = dbFactory.newDocumentBuilder().parse(is);
			// Null when no element has this name.
			return (Element) doc.getElementsByTagName(tag).item(0);
		}
		catch (Exception e)
		{
			printError("CustomerParser, unable to parse " + tag + ". EXCEPTION ERR:" + e.getMessage());
			return null;
		}
	}

	private static String childText(Element element, String name)
	{
		// This searches all descendants, not only direct children, and takes the first in document
		// order.
		NodeList list = element.getElementsByTagName(name);
		return list.getLength() > 0 ? list.item(0).getTextContent() : null;
	}

	/**
	 * Copies each element child onto the public field of the same name (String, int or long);
	 * children with no such field are skipped.
	 */
	private static void fillFromXml(Object target, Element element)
	{
		NodeList children = element.getChildNodes();
		for (int i = 0; i < children.getLength(); i++)
		{
			if (children.item(i).getNodeType() == Node.ELEMENT_NODE)
				setField(target, children.item(i).getNodeName(), children.item(i).getTextContent());
		}
	}

	private static void setField(Object target, String name, String value)
	{
		try
		{
			// Only public fields are found, inherited ones included. Fields of other types, such
			// as boolean, are left unchanged.
			Field field = target.getClass().getField(name);
			if (field.getType() == String.class)
				field.set(target, value);
			else if (field.getType() == int.class)
				field.setInt(target, Integer.parseInt(value.trim()));
			else if (field.getType() == long.class)
				field.setLong(target, Long.parseLong(value.trim()));
		}
		catch (NoSuchFieldException e)
		{
			// not a field of this object
		}
		catch (Exception e)
		{
			printError("CustomerParser, bad value for " + name + ": " + e.getMessage());
		}
	}
}
