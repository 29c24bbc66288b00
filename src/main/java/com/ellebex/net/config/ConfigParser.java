/*
 * Loads the app's configuration from two sources. initAppConfigurationFile reads a bundled XML
 * resource of entries keyed by their name attribute and writes each recognised entry straight into
 * the shared static configData. parseAppConfigData turns a JSON string into a new
 * AppConfigDataObject from its top-level keys and a nested mobileSettings tree, and returns it, or
 * null on null input or a JSONException. Some mobileSettings entries go to the shared configData
 * instead of the returned object, so a parse changes global state even when it ends up returning
 * null. Where two keys feed one field, the key read later wins.
 */
package com.ellebex.net.config;

import static com.ellebex.net.config.AppConfigAndVars.DEVICE_CALENDAR_TIME_ZONE_UTC;
import static com.ellebex.net.config.AppConfigAndVars.configData;

import android.content.Context;

import com.ellebex.net.R;
import com.ellebex.net.datamng.CreditCardType;
import com.ellebex.net.utils.SortingUtils;
import com.ellebex.net.utils.ValuesAndPreferencesManager;
import com.ellebex.net.utils.mLogger;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A class of static members only, with no state of its own; results land either in the shared
 * configData or in the object that parseAppConfigData returns.
 */
public class ConfigParser {
	/**
	 * Tab identifiers. Seven of these eight make up the allowed set that mobileSettings.tabs is
	 * checked against in parseAppConfigData; TRADE is not in that set.
	 */
	public static final String PRODUCTS = "products";
	public static final String ASSETS = "assets";
	public static final String TRADE = "trade";
	public static final String MY_ACCOUNT = "myAccount";
	public static final String MY_PROTFOLIO = "myProtfolio";
	public static final String CONTACT_US = "contactUs";
	public static final String DEPOSIT = "deposit";
	public static final String WITHDRAW = "withdraw";

	/**
	 * Public entry point for the bundled XML configuration, which only delegates. Calling it twice
	 * applies the file twice, and the comma-list entries are then added a second time to
	 * configData's existing collections.
	 */
	public static void initAppConfigurationFile(Context ctx) {
		applyInnerAppConfigurationFile(ctx);
	}

	private static void applyInnerAppConfigurationFile(Context ctx) {
		// The raw resource is packaged with the app, so these values change only with a new build.
		// configData fields written here can be replaced later at run time, for example by the
		// configData writes in parseAppConfigData.
		InputStream is = ctx.getResources().openRawResource(R.raw.config_data_file);
		if (is != null) {

			try {

				// The DOM parser reads the whole resource into memory. Any failure below, whether
				// a parse error, a missing element or bad JSON, goes to the catch. The catch logs
				// it and returns, and every entry applied before the failure stays in configData.
				DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
				DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
				Document doc = dBuilder.parse(is);

				// Merges adjacent text nodes and drops empty ones, so the tree below is in normal
				// form before entries are read.
				doc.getDocumentElement().normalize();

				// Only the first resources element is used, and only its direct children. A
				// document without one makes item(0) return null, and the resulting exception
				// leaves the method through the catch with configData unchanged.
				NodeList vars = doc.getElementsByTagName("resources").item(0).getChildNodes();

				for (int i = 0; i < vars.getLength(); i++) {
					// Text and comment nodes between entries fail this test and are skipped. Each
					// element is matched on its name attribute. An unknown name, or a missing one,
					// which getAttribute reports as an empty string, matches no branch and is
					// ignored.
					if (vars.item(i).getNodeType() == Node.ELEMENT_NODE) {

						Element element = (Element) vars.item(i);

						// One entry sets two fields: settings_host and site_host both get the same
						// text.
						if (element.getAttribute("name").equals("SETTINGS_HOST")) {
							configData.settings_host = element.getTextContent();
							configData.site_host = element.getTextContent();

						} else if (element.getAttribute("name").equals("LABEL_API_HOST")) {
							configData.api_host = element.getTextContent();

						} else if (element.getAttribute("name").equals("LABEL_NAME")) {
							configData.labelName = element.getTextContent();
						} else if (element.getAttribute("name").equals("LABEL_FULL_NAME")) {
							configData.labelFullName = element.getTextContent();

						} else if (element.getAttribute("name").equals("API_USERNAME")) {
							configData.api_username = element.getTextContent();

						} else if (element.getAttribute("name").equals("API_PASSWORD")) {
							configData.api_password = element.getTextContent();

						} else if (element.getAttribute("name").equals("IS_DEMO")) {
							// Only the exact text 1 turns the flag on. The text 0, empty text,
							// true, or a 1 padded with whitespace all turn it off, because
							// getTextContent keeps surrounding whitespace.
							if (element.getTextContent().equals("1")) {
								configData.isDemo = true;
							} else {
								configData.isDemo = false;
							}
						} else if (element.getAttribute("name").equals("FORCED_LANGUAGE_FROM_SERVER")) {
							if (element.getTextContent().equals("1")) {
								configData.forcedLanguageFromServer = true;
							} else {
								configData.forcedLanguageFromServer = false;
							}
						}

						else if (element.getAttribute("name").equals("DISABLE_PRODUCTS")) {
							// Comma-list rule: a single character is stored as it is, and anything
							// longer is split on commas with no trimming. For example, 1,3 adds 1
							// and 3; 1, 3 adds 1 and a value with a leading space; 12 adds 12 as
							// one entry. Entries are added to the existing collection, which is
							// never replaced, and empty text adds nothing.
							String value = element.getTextContent();
							if (!value.equals("")) {
								if (value.length() == 1) {
									configData.disabledProducts.add(value);
								} else {
									String[] values = value.split(",");
									if (values.length > 0) {
										for (int j = 0; j < values.length; j++) {
											configData.disabledProducts.add(values[j]);
										}
									}
								}
							}
						} else if (element.getAttribute("name").equals("DISABLE_CANCELATION_IN_PRODUCTS")) {
							// Same comma-list rule as DISABLE_PRODUCTS. It appends to
							// configData.disableCancelInProducts.
							String value = element.getTextContent();
							if (!value.equals("")) {
								if (value.length() == 1) {
									configData.disableCancelInProducts.add(value);
								} else {
									String[] values = value.split(",");
									if (values.length > 0) {
										for (int j = 0; j < values.length; j++) {
											configData.disableCancelInProducts.add(values[j]);
										}
									}
								}
							}
						} else if (element.getAttribute("name").equals("FORCED_COUNTRY_CODE")) {
							String value = element.getTextContent();
							// Empty text leaves the previous forcedCountry in place instead of
							// clearing it. FORCED_CURRENCY below follows the same rule.
							if (value != null && !value.equals("")) {
								configData.forcedCountry = value;
							}
						} else if (element.getAttribute("name").equals("FORCED_CURRENCY")) {
							String value = element.getTextContent();
							if (value != null && !value.equals("")) {
								configData.forcedCurrency = value;
							}
						} else if (element.getAttribute("name").equals("EXTRA_REQUIRED_FIELDS")) {
							// Same comma-list rule as DISABLE_PRODUCTS. It appends to
							// configData.extraRequiredFields.
							String value = element.getTextContent();
							if (!value.equals("")) {
								if (value.length() == 1) {
									configData.extraRequiredFields.add(value);
								} else {
									String[] values = value.split(",");
									if (values.length > 0) {
										for (int j = 0; j < values.length; j++) {
											configData.extraRequiredFields.add(values[j]);
										}
									}
								}
							}
						} else if (element.getAttribute("name").equals("FORCED_EXTRA_FIELDS")) {
							// The text must be a JSON object. Each top-level key is stored with
							// its value read as a string; for example {"a":"x","b":2} stores a as
							// x and b as the text 2. Invalid JSON throws, the outer catch absorbs
							// it, and no entry after this one in the file is applied.
							String value = element.getTextContent();
							if (value != null && !value.equals("")) {
								JSONObject values = new JSONObject(value);
								JSONArray names = values.names();

								for (int j = 0; j < names.length(); j++) {
									configData.forcedExtraFields.put(names.getString(j),
											values.getString(names.getString(j)));
								}

							}
						} else if (element.getAttribute("name").equals("FORCED_BIRTHDAY_FORMAT")) {
							String value = element.getTextContent();
							if (value != null && !value.equals("")) {
								configData.forcedBirthdayFormat = value;
							}
						} else if (element.getAttribute("name").equals("USE_FIREBASE_ANALYTICS")) {
							// The value is stored as raw text rather than a flag, so any non-empty
							// text is kept as it is.
							String value = element.getTextContent();
							if (value != null && !value.equals("")) {
								configData.useFireBaseAnalytics = value;
							}
						} else if (element.getAttribute("name").equals("USE_FOX")) {
							String value = element.getTextContent();
							// Only the text 1 switches useFOXAnalytics on. Any other value leaves
							// the field as it was, so this entry can set the flag but never clear
							// it.
							if (value != null && !value.equals("") && value.equals("1")) {
								configData.useFOXAnalytics = true;
							}
						} else if (element.getAttribute("name").equals("OPEN_ACCOUNT_ALTERNATIVE_TITLE_KEY")) {
							String value = element.getTextContent();
							// Same one-way rule as USE_FOX: the text 1 sets
							// openedAccountAlternativeTitleKey, and nothing here ever sets it to
							// false.
							if (value != null && !value.equals("") && value.equals("1")) {
								configData.openedAccountAlternativeTitleKey = true;
							}
						} else if (element.getAttribute("name").equals("FORCED_STREAMER_PORT")) {
							// This entry and the string entries after it, up to
							// USE_GCM_PROJECT_NUMBER, store the text as it is and keep the earlier
							// value when the text is empty.
							String value = element.getTextContent();
							if (value != null && !value.equals("")) {
								configData.forcedStreamer_Port = value;
							}
						} else if (element.getAttribute("name").equals("BANKING_HISTORY")) {
							String value = element.getTextContent();
							if (value != null && !value.equals("")) {
								configData.bankingHistory = value;
							}
						} else if (element.getAttribute("name").equals("DEPOSIT_TYPES")) {
							// Unlike the comma lists above, which append, DEPOSIT_TYPES replaces
							// configData.depositTypes with a new list each time. The split does
							// not trim, so card,wire gives [card, wire] and card, wire gives
							// [card,  wire] with a leading space.
							String value = element.getTextContent();
							if (value != null && !value.equals("")) {
								String[] vals = value.split(",");
								configData.depositTypes = new ArrayList<String>();
								configData.depositTypes.addAll(Arrays.asList(vals));
							}
						}

						else if (element.getAttribute("name").equals("ALLOW_FOLOW_REDIRECTS")) {
							// Same strict rule as IS_DEMO: only the exact text 1 sets the flag,
							// and every other text clears it.
							if (element.getTextContent().equals("1")) {
								configData.allowFolowRedirects = true;
							} else {
								configData.allowFolowRedirects = false;
							}

						} else if (element.getAttribute("name").equals("FORCED_COMPAIGN_ID")) {
							// Writes configData.compaingId. parseAppConfigData reads
							// newAccount.campaign into the field of the same name on the object it
							// returns, not into configData.
							String value = element.getTextContent();
							if (value != null && !value.equals("")) {
								configData.compaingId = value;
							}

						} else if (element.getAttribute("name").equals("FORCED_SUB_COMPAIGN_ID")) {
							String value = element.getTextContent();
							if (value != null && !value.equals("")) {
								configData.subCampaign = value;
							}

						} else if (element.getAttribute("name").equals("USE_FLURRY_ANALYTICS_KEY")) {
							String value = element.getTextContent();
							if (value != null && !value.equals("")) {
								configData.flurryAnalyticsKey = value;
							}

						} else if (element.getAttribute("name").equals("USE_APPS_FLYER_ANALYTICS_KEY")) {
							String value = element.getTextContent();
							if (value != null && !value.equals("")) {
								configData.appsFlyerAnalyticsKey = value;
							}

						} else if (element.getAttribute("name").equals("USE_IXMELOR")) {
							String value = element.getTextContent();
							if (value != null && !value.equals("")) {
								configData.ixmelor = value;
							}

						} else if (element.getAttribute("name").equals("USE_GCM_PROJECT_NUMBER")) {
							String value = element.getTextContent();
							if (value != null && !value.equals("")) {
								configData.gcmProjectNumber = value;
							}

						} else if (element.getAttribute("name").equals("INTERNOVUS")) {
							// The default here is reversed: only the exact text 0 sets internovus
							// to false, and any other text, empty included, sets it to true. The
							// five entries that follow use the same rule.
							String value = element.getTextContent();
							if (value != null && !value.equals("") && value.equals("0")) {
								configData.internovus = false;
							} else {
								configData.internovus = true;
							}

						} else if (element.getAttribute("name").equals("DISABLE_OPEN_ACCOUNT")) {
							// Under this rule, an empty DISABLE_OPEN_ACCOUNT entry turns account
							// opening off; the text 0 is the only way to leave it on.
							String value = element.getTextContent();
							if (value != null && !value.equals("") && value.equals("0")) {
								configData.disableOpenAccount = false;
							} else {
								configData.disableOpenAccount = true;
							}

						} else if (element.getAttribute("name").equals("HAS_EDIT_USER_DETAILS")) {
							String value = element.getTextContent();
							if (value != null && !value.equals("") && value.equals("0")) {
								configData.hasEditUserDetails = false;
							} else {
								configData.hasEditUserDetails = true;
							}

						} else if (element.getAttribute("name").equals("HAS_FORGOT_PASSWORD")) {
							String value = element.getTextContent();
							if (value != null && !value.equals("") && value.equals("0")) {
								configData.hasForgotPassword = false;
							} else {
								configData.hasForgotPassword = true;
							}

						} else if (element.getAttribute("name").equals("HAS_AREA_CODE")) {
							String value = element.getTextContent();
							if (value != null && !value.equals("") && value.equals("0")) {
								configData.hasAreaCode = false;
							} else {
								configData.hasAreaCode = true;
							}

						} else if (element.getAttribute("name").equals("CELLXPERT_ANALYTICS")) {
							String value = element.getTextContent();
							if (value != null && !value.equals("") && value.equals("0")) {
								configData.cellexpertAnalytics = false;
							} else {
								configData.cellexpertAnalytics = true;
							}
						}
					}
				}

			} catch (Exception e) {
				// Only the message is logged. Whatever the exception type, processing of the
				// remaining entries stops here, and values assigned before the failure are kept.
				mLogger.printError(e.getMessage());
			}
		}

	}

	/**
	 * Builds a fresh AppConfigDataObject from the server JSON. When a key is missing or JSON null,
	 * its field keeps the value the object was constructed with. Many string keys also ignore
	 * empty text and the literal text null. Before returning, the method sets expiryTTL to the
	 * current UTC time plus CONFIGURATION_DATA_EXPITY_INTERVAL.
	 */
	public static AppConfigDataObject parseAppConfigData(String dataString) {
		AppConfigDataObject appConfigData = null;
		// Null input returns null without touching configData. An empty string instead reaches new
		// JSONObject, which throws JSONException, so the result is also null.
		if (dataString == null) {
			return appConfigData;
		}
		try {
			appConfigData = new AppConfigDataObject();
			// Keys are read in a fixed order: the top-level regulation, timezone and streamer keys
			// first, then the mobileSettings tree, then the remaining top-level keys. The order
			// matters wherever two keys write the same field.
			JSONObject jsonDataString = new JSONObject(dataString);

			// isNull is true both for a missing key and for a JSON null, so either one leaves
			// labelName as constructed. This check, unlike most below, does not filter out empty
			// text.
			if (!jsonDataString.isNull("siteName")) {
				appConfigData.labelName = jsonDataString.getString("siteName");
			}

			if (!jsonDataString.isNull("mobileSiteName")) {
				appConfigData.mobileSiteName = jsonDataString.getString("mobileSiteName");
			}

			// Any present value other than empty text or the text null sets
			// regulationEnableCysecCepat to true. Only the value 1 also sets
			// hasNativeRegulationRegistration to true; other values set it to false. A
			// mobileSettings.hasNativeRegulationRegistration value, read later, overrides that
			// second field.
			if (!jsonDataString.isNull("regulationEnableCysecCepat")) {
				String value = jsonDataString.getString("regulationEnableCysecCepat");
				if (value != null && !value.equals("") && !value.equals("null")) {
					if (value.equals("1")) {
						appConfigData.regulationEnableCysecCepat = true;
						appConfigData.hasNativeRegulationRegistration = true;

					} else {
						appConfigData.hasNativeRegulationRegistration = false;
						appConfigData.regulationEnableCysecCepat = true;
					}
				}
			}
			// Here and in most flag reads below, the text 1 means true, any other non-empty text
			// means false, and empty text or the text null leaves the default.
			if (!jsonDataString.isNull("regulationEnable")) {
				String value = jsonDataString.getString("regulationEnable");
				if (value != null && !value.equals("") && !value.equals("null")) {
					if (value.equals("1")) {
						appConfigData.regulationEnable = true;
					} else {
						appConfigData.regulationEnable = false;
					}
				}
			}
			if (!jsonDataString.isNull("regulationUseDynamicModules")) {
				String value = jsonDataString.getString("regulationUseDynamicModules");
				if (value != null && !value.equals("") && !value.equals("null")) {
					if (value.equals("1")) {
						appConfigData.regulationUseDynamicModules = true;
					} else {
						appConfigData.regulationUseDynamicModules = false;
					}
				}
			}
			// This derived flag is only ever set to true, and only when all three regulation flags
			// parsed above ended up true; otherwise it keeps its constructed value. For example,
			// all three keys set to 1 give true, while regulationEnable set to 0 leaves the
			// default.
			if (appConfigData.regulationEnable && appConfigData.regulationEnableCysecCepat && appConfigData.regulationUseDynamicModules) {
				appConfigData.isNewRegulation = true;
			}

			if (!jsonDataString.isNull("regulationEnableCustomerDemo")) {
				String value = jsonDataString.getString("regulationEnableCustomerDemo");
				if (value != null && !value.equals("") && !value.equals("null")) {
					if (value.equals("1")) {
						appConfigData.regulationEnableCustomerDemo = true;
					} else {
						appConfigData.regulationEnableCustomerDemo = false;
					}
				}
			}

			// The top-level timezone is stored as text first and converted only when it is
			// non-empty and not the text null.
			if (!jsonDataString.isNull("timezone")) {
				appConfigData.timeZone = jsonDataString.getString("timezone");
				if (appConfigData.timeZone != null && !appConfigData.timeZone.equals("null")
						&& !appConfigData.timeZone.equals("")) {
					// The value is treated as seconds. Integer.valueOf throws
					// NumberFormatException on non-numeric or decimal text, and that is not a
					// JSONException. A non-zero value becomes whole hours by integer division,
					// which truncates toward zero: 10800 gives 3 and -18000 gives -5. Zero leaves
					// timeZone as 0 and lable_timeZone unset.
					int val = Integer.valueOf(appConfigData.timeZone);

					if (val!=0){
						val = val /3600;

						appConfigData.timeZone = String.valueOf(val);
						// The ID is built as GMT followed by a sign and the whole-hour number. A
						// plus sign is added only for non-negative hours, because negative ones
						// already carry a minus. For example, 3 gives GMT+3 and -5 gives GMT-5.
						// The site.timeZone key, read later, can replace both fields.
						appConfigData.lable_timeZone = TimeZone.getTimeZone("GMT" + (val < 0 ? "" : "+") + appConfigData.timeZone);
					}
				}
			}
			if (!jsonDataString.isNull("streamerUrl")) {

				appConfigData.streamerUrl = jsonDataString.getString("streamerUrl");

				if (appConfigData.streamerUrl != null && appConfigData.streamerUrl.startsWith("//")) {
					appConfigData.streamerUrl = appConfigData.streamerUrl.replace("//", "http://");
				}

			}
			// Same handling as streamerUrl, applied to extendedStreamerUrl.
			if (!jsonDataString.isNull("extendedStreamerUrl")) {

				appConfigData.extendedStreamerUrl = jsonDataString.getString("extendedStreamerUrl");

				if (appConfigData.extendedStreamerUrl != null && appConfigData.extendedStreamerUrl.startsWith("//")) {
					appConfigData.extendedStreamerUrl = appConfigData.extendedStreamerUrl.replace("//", "http://");
				}

			}

			// mobileSettings holds the nested groups read below plus a few flags at its own level.
			// If one of those groups is present but is not an object, getJSONObject throws
			// JSONException and the whole parse returns null.
			if (!jsonDataString.isNull("mobileSettings")) {
				JSONObject mobileSettings = jsonDataString.getJSONObject("mobileSettings");

				if (mobileSettings != null) {
					if (!mobileSettings.isNull("styles")) {
						JSONObject styles = mobileSettings.getJSONObject("styles");

						// The last two characters of the color are moved to the front, and a # is
						// added when the result has none. For example, 336699FF becomes FF336699
						// and then #FF336699.
						if (!styles.isNull("loadingBGColor")) {
							String value = styles.getString("loadingBGColor");
							if (value != null && !value.equals("") && !value.equals("null")) {
								String color = new StringBuilder().append(value.substring(value.length() - 2, value.length()))
										.append(value.substring(0, value.length() - 2)).toString();
								if (!color.contains("#")) {
									color = "#" + color;
								}
								appConfigData.loadingBGColor = color;
							}
						}

						// Same rotation and # prefix as loadingBGColor; for example, 000000CC
						// becomes #CC000000.
						if (!styles.isNull("loadingTextColor")) {
							String value = styles.getString("loadingTextColor");
							if (value != null && !value.equals("") && !value.equals("null")) {
								String color = new StringBuilder().append(value.substring(value.length() - 2, value.length()))
										.append(value.substring(0, value.length() - 2)).toString();
								if (!color.contains("#")) {
									color = "#" + color;
								}
								appConfigData.loadingTextColor = color;
							}
						}

					}

					if (!mobileSettings.isNull("api")) {
						JSONObject api = mobileSettings.getJSONObject("api");

						// api.host fills both api_host and imagesHost on the returned object.
						// configData.api_host, which the XML file sets, is not touched here.
						if (!api.isNull("host")) {
							String value = api.getString("host");
							if (value != null && !value.equals("") && !value.equals("null")) {
								appConfigData.api_host = value;
								appConfigData.imagesHost = value;
							}
						}

						if (!api.isNull("path")) {
							String value = api.getString("path");
							if (value != null && !value.equals("") && !value.equals("null")) {
								appConfigData.api_path = value;
							}
						}

						if (!api.isNull("protocol")) {
							String value = api.getString("protocol");
							if (value != null && !value.equals("") && !value.equals("null")) {
								appConfigData.api_http_protocol = value;
							}
						}
					}

					if (!mobileSettings.isNull("site")) {
						JSONObject site = mobileSettings.getJSONObject("site");

						// A value equal to the key name captchaImage itself is ignored, just as
						// empty text and the text null are.
						if (!site.isNull("captchaImage")) {
							String value = site.getString("captchaImage");
							if (value != null && !value.equals("") && !value.equals("null")
									&& !value.equals("captchaImage")) {
								appConfigData.captchaImage = value;
							}
						}
						if (!site.isNull("openAccountController")) {
							String value = site.getString("openAccountController");
							if (value != null && !value.equals("") && !value.equals("null")) {
								appConfigData.openAccountController = value;
							}
						}
						if (!site.isNull("forgotPasswordController")) {
							String value = site.getString("forgotPasswordController");
							if (value != null && !value.equals("") && !value.equals("null")) {
								appConfigData.forgotPasswordController = value;
							}
						}

						if (!site.isNull("forgetPasswordAuthUrl")) {
							String value = site.getString("forgetPasswordAuthUrl");
							if (value != null && !value.equals("") && !value.equals("null")) {
								appConfigData.forgetPasswordAuthUrl = value;
							}
						}

						if (!site.isNull("forgotPasswordWebPage")) {
							String value = site.getString("forgotPasswordWebPage");
							if (value != null && !value.equals("") && !value.equals("null")) {
								appConfigData.forgotPasswordWebPage = value;
							}
						}

						if (!site.isNull("platformAjax")) {
							String value = site.getString("platformAjax");
							if (value != null && !value.equals("") && !value.equals("null")) {
								appConfigData.platformAjax = value;
							}
						}

						if (!site.isNull("rpcwp")) {
							String value = site.getString("rpcwp");
							if (value != null && !value.equals("") && !value.equals("null")) {
								appConfigData.rpcwp = value;
							}
						}
						if (!site.isNull("protocol")) {
							String value = site.getString("protocol");
							if (value != null && !value.equals("") && !value.equals("null")) {
								appConfigData.site_http_protocol = value;
							}
						}

						// site.timeZone is read after the top-level timezone, so it replaces both
						// timeZone and lable_timeZone. Here the text goes after GMT unchanged,
						// with no division, and a plus sign is added unless it starts with a
						// minus; for example, 2 gives GMT+2 and -3 gives GMT-3.
						if (!site.isNull("timeZone")) {
							String value = site.getString("timeZone");
							if (value != null && !value.equals("") && !value.equals("null")) {

								appConfigData.timeZone = value;
								appConfigData.lable_timeZone = TimeZone.getTimeZone("GMT" + (appConfigData.timeZone.startsWith("-") ? "" : "+") + appConfigData.timeZone);

							}
						}

						// This flag and closeAfterIframeDeposit below are written to the shared
						// configData, not to the returned object, so they stay in effect even if
						// the parse fails later.
						if (!site.isNull("allowFollowRedirects")) {
							String value = site.getString("allowFollowRedirects");
							if (value != null && !value.equals("") && !value.equals("null")) {
								if (value.equals("1")) {
									AppConfigAndVars.configData.allowFolowRedirects = true;
								} else {
									AppConfigAndVars.configData.allowFolowRedirects = false;
								}

							}
						}
						if (!site.isNull("closeAfterIframeDeposit")) {
							String value = site.getString("closeAfterIframeDeposit");
							if (value != null && !value.equals("") && !value.equals("null")) {
								if (value.equals("1")) {
									AppConfigAndVars.configData.closeAfterIframeDeposit = true;
								} else {
									AppConfigAndVars.configData.closeAfterIframeDeposit = false;
								}

							}
						}
					}

					if (!mobileSettings.isNull("MT4")) {
						JSONObject MT4 = mobileSettings.getJSONObject("MT4");
						// The server-name list is created as soon as the key is present. If the
						// value is not an array, optJSONArray returns null and the list stays
						// empty.
						if (!MT4.isNull("MTServersNames")) {
							appConfigData.metaTraderServersNames = new ArrayList<String>();
							JSONArray array = MT4.optJSONArray("MTServersNames");
							if (array != null) {
								for (int i = 0; i < array.length(); i++) {
									appConfigData.metaTraderServersNames.add(array.getString(i));
								}
							}
						}
					}

					if (!mobileSettings.isNull("tracking")) {
						JSONObject tracking = mobileSettings.getJSONObject("tracking");

						// The tracking values are read one by one, and each one is skipped when it
						// is empty or the text null.
						if (!tracking.isNull("serviceName")) {
							String value = tracking.getString("serviceName");
							if (value != null && !value.equals("") && !value.equals("null")) {
								appConfigData.serviceName = value;
							}
						}
						if (!tracking.isNull("advertiserId")) {
							String value = tracking.getString("advertiserId");
							if (value != null && !value.equals("") && !value.equals("null")) {
								appConfigData.advertiserId = value;
							}
						}
						if (!tracking.isNull("conversionKey")) {
							String value = tracking.getString("conversionKey");
							if (value != null && !value.equals("") && !value.equals("null")) {
								appConfigData.conversionKey = value;
							}
						}
						if (!tracking.isNull("trackedEvents")) {
							String value = tracking.getString("trackedEvents");
							if (value != null && !value.equals("") && !value.equals("null")) {
								appConfigData.trackedEvents = value;
							}
						}
						// tracking turns on only when serviceName, advertiserId and conversionKey
						// are all non-null after the reads above; trackedEvents is not needed. It
						// is never set to false here.
						if (appConfigData.serviceName != null && appConfigData.advertiserId != null
								&& appConfigData.conversionKey != null) {
							appConfigData.tracking = true;
						}
					}

					// conversion is set to true as soon as the group exists, even when neither
					// advertiserId nor conversionKey inside it yields a value.
					if (!mobileSettings.isNull("conversion")) {
						appConfigData.conversion = true;
						JSONObject conversion = mobileSettings.getJSONObject("conversion");

						if (!conversion.isNull("advertiserId")) {
							String value = conversion.getString("advertiserId");
							if (value != null && !value.equals("") && !value.equals("null")) {
								appConfigData.adwordsAdvertiserId = value;
							}
						}
						if (!conversion.isNull("conversionKey")) {
							String value = conversion.getString("conversionKey");
							if (value != null && !value.equals("") && !value.equals("null")) {
								appConfigData.adwordsConversionKey = value;
							}
						}
					}

					// A flag at the mobileSettings level that follows the usual rule: 1 is true,
					// other non-empty text is false, and empty text leaves it unchanged.
					if (!mobileSettings.isNull("forcedStartScreen")) {
						String value = mobileSettings.getString("forcedStartScreen");
						if (value != null && !value.equals("") && !value.equals("null")) {
							if (value.equals("1")) {
								appConfigData.forcedStartScreen = true;
							} else {
								appConfigData.forcedStartScreen = false;
							}
						}
					}

					// redirect is set to true as soon as the group exists, whichever of the URLs
					// below it actually holds.
					if (!mobileSettings.isNull("redirect")) {
						appConfigData.redirect = true;
						JSONObject redirect = mobileSettings.getJSONObject("redirect");

						if (!redirect.isNull("redirectOpenAccountURL")) {
							String value = redirect.getString("redirectOpenAccountURL");
							if (value != null && !value.equals("") && !value.equals("null")) {
								appConfigData.redirectOpenAccountURL = value;
							}
						}
						if (!redirect.isNull("redirectForgetPasswordURL")) {
							String value = redirect.getString("redirectForgetPasswordURL");
							if (value != null && !value.equals("") && !value.equals("null")) {
								appConfigData.redirectForgetPasswordURL = value;
							}
						}
						if (!redirect.isNull("redirectDepositURL")) {
							String value = redirect.getString("redirectDepositURL");
							if (value != null && !value.equals("") && !value.equals("null")) {
								appConfigData.redirectDepositURL = value;
							}
						}
						if (!redirect.isNull("redirectRegulationURL")) {
							String value = redirect.getString("redirectRegulationURL");
							if (value != null && !value.equals("") && !value.equals("null")) {
								appConfigData.redirectRegulationURL = value;
							}
						}
						if (!redirect.isNull("redirectContactUsURL")) {
							String value = redirect.getString("redirectContactUsURL");
							if (value != null && !value.equals("") && !value.equals("null")) {
								appConfigData.redirectContactUsURL = value;
							}
						}

						if (!redirect.isNull("redirectOpenTermsOfUse")) {
							String value = redirect.getString("redirectOpenTermsOfUse");
							if (value != null && !value.equals("") && !value.equals("null")) {
								appConfigData.redirectOpenTermsOfUse = value;
							}
						}

						if (!redirect.isNull("redirectFatcaUrl")) {
							String value = redirect.getString("redirectFatcaUrl");
							if (value != null && !value.equals("") && !value.equals("null")) {
								appConfigData.redirectFatcaUrl = value;
							}
						}

						// internal maps to internalWebView, and classicUrl below maps to
						// classicURL. Both use the rule where 1 is true and other text is false.
						if (!redirect.isNull("internal")) {
							String value = redirect.getString("internal");
							if (value != null && !value.equals("") && !value.equals("null")) {
								if (value.equals("1")) {
									appConfigData.internalWebView = true;
								} else {
									appConfigData.internalWebView = false;
								}
							}
						}

						if (!redirect.isNull("classicUrl")) {
							String value = redirect.getString("classicUrl");
							if (value != null && !value.equals("") && !value.equals("null")) {
								if (value.equals("1")) {
									appConfigData.classicURL = true;
								} else {
									appConfigData.classicURL = false;
								}
							}
						}

						if (!redirect.isNull("redirectMyAccount")) {
							String value = redirect.getString("redirectMyAccount");
							if (value != null && !value.equals("") && !value.equals("null")) {
								appConfigData.redirectMyAccount = value;
							}
						}

						if (!redirect.isNull("redirectFAQURL")) {
							String value = redirect.getString("redirectFAQURL");
							if (value != null && !value.equals("") && !value.equals("null")) {
								appConfigData.redirectFAQURL = value;
							}
						}
						if (!redirect.isNull("redirectWithdrawURL")) {
							String value = redirect.getString("redirectWithdrawURL");
							if (value != null && !value.equals("") && !value.equals("null")) {
								appConfigData.redirectWithdrawURL = value;
							}
						}
					}

					// tabs is handled as text; a value without a comma skips validation entirely
					// and leaves arrayTabs as constructed.
					if (!mobileSettings.isNull("tabs")) {
						String value = mobileSettings.getString("tabs");
						if (value != null && !value.equals("") && !value.equals("null")) {
							String tabs = new StringBuilder().append(value.substring(value.length(), value.length()))
									.append(value.substring(0, value.length()))
									.toString();
							if (tabs.contains(",")) {
								String[] arrTabs = tabs.split(",");

								// The allowed tab names. TRADE is not among them, so a list that
								// includes it cannot pass the size check below.
								Set<String> set = new HashSet<String>();
								set.add(PRODUCTS);
								set.add(ASSETS);
								set.add(MY_ACCOUNT);
								set.add(MY_PROTFOLIO);
								set.add(DEPOSIT);
								set.add(CONTACT_US);
								set.add(WITHDRAW);

								// exactly four known tabs leave three of the seven unused
								if (arrTabs != null && arrTabs.length == 4) {
									for (int i = 0; i < arrTabs.length; i++) {

										if (set.contains(arrTabs[i])) {
											set.remove(arrTabs[i]);
										}
									}

								}

								// arrayTabs is set only when exactly four distinct allowed names
								// were removed, leaving three. For example,
								// products,assets,deposit,withdraw is accepted in that order.
								// products,products,assets,deposit leaves four names and is
								// rejected. Five entries skip the loop and leave seven. Entries
								// are not trimmed, so products, assets fails.
								if (set.size() == 3) {

									appConfigData.arrayTabs = arrTabs;
								}

							}

						}

					}

					// Read after regulationEnableCysecCepat, so when this key is present it
					// decides hasNativeRegulationRegistration.
					if (!mobileSettings.isNull("hasNativeRegulationRegistration")) {
						String value = mobileSettings.getString("hasNativeRegulationRegistration");
						if (value != null && !value.equals("") && !value.equals("null")) {
							if (value.equals("1")) {
								appConfigData.hasNativeRegulationRegistration = true;
							} else {
								appConfigData.hasNativeRegulationRegistration = false;
							}
						}
					}

					if (!mobileSettings.isNull("account")) {
						JSONObject account = mobileSettings.getJSONObject("account");

						// The server value is multiplied by 1000 in int arithmetic; for example,
						// 3600 becomes 3600000. Zero or negative values leave the default. getInt
						// also accepts numeric text, while any other text throws JSONException and
						// the whole parse returns null.
						if (!account.isNull("tokenMaxExpirationInterval")) {
							int value = account.getInt("tokenMaxExpirationInterval");
							if (value > 0) {
								appConfigData.tokenMaxExpirationInterval = value * 1000;
							}
						}

						// The list goes into a TreeSet, so it ends up sorted with duplicates
						// collapsed; for example, phone,email,phone gives email and phone. Entries
						// are not trimmed.
						if (!account.isNull("personalDetailsEditableFields")) {
							String value = account.getString("personalDetailsEditableFields");
							if (value != null && !value.equals("")) {
								String[] values = value.split(",");
								if (values.length > 0) {
									appConfigData.editableFields = new TreeSet<String>();
									appConfigData.editableFields.addAll(Arrays.asList(values));
								}
							}
						}

						// getInt is used here, so only a number or numeric text is valid. 1 is
						// true and any other number is false.
						if (!account.isNull("automaticLogin")) {
							int value = account.getInt("automaticLogin");
							if (value == 1) {
								appConfigData.automaticLogin = true;
							} else {
								appConfigData.automaticLogin = false;
							}
						}

						// The meaning is reversed: disableForgotPassword 1 sets hasForgotPassword
						// to false, and any other number sets it to true.
						if (!account.isNull("disableForgotPassword")) {
							int value = account.getInt("disableForgotPassword");
							if (value == 1) {
								appConfigData.hasForgotPassword = false;
							} else {
								appConfigData.hasForgotPassword = true;
							}
						}

						// disableOpenAccount 1 sets the field to true and any other number sets it
						// to false, here on the returned object rather than on configData as in
						// the XML file.
						if (!account.isNull("disableOpenAccount")) {
							int value = account.getInt("disableOpenAccount");
							if (value == 1) {
								appConfigData.disableOpenAccount = true;
							} else {
								appConfigData.disableOpenAccount = false;
							}
						}
					}

					if (!mobileSettings.isNull("iPhoneSpecific")) {
						JSONObject iphoneSpecific = mobileSettings.getJSONObject("iPhoneSpecific");

						// The two image paths are stored as given, each skipped when empty or the
						// text null.
						if (!iphoneSpecific.isNull("assetsImages")) {
							String value = iphoneSpecific.getString("assetsImages");
							if (value != null && !value.equals("") && !value.equals("null")) {
								appConfigData.assetsImages = value;
							}
						}
						if (!iphoneSpecific.isNull("assetsImagesRetina")) {
							String value = iphoneSpecific.getString("assetsImagesRetina");
							if (value != null && !value.equals("") && !value.equals("null")) {
								appConfigData.assetsImagesRetina = value;
							}
						}
					}

					if (!mobileSettings.isNull("newAccount")) {
						JSONObject newAccount = mobileSettings.getJSONObject("newAccount");
						// The campaign set here is replaced later when
						// androidSpecific.newAccount.campaign is present.
						if (!newAccount.isNull("campaign")) {
							String value = newAccount.getString("campaign");
							if (value != null && !value.equals("") && !value.equals("null")) {
								appConfigData.compaingId = value;
							}
						}

						if (!newAccount.isNull("subCampaign")) {
							String value = newAccount.getString("subCampaign");
							if (value != null && !value.equals("") && !value.equals("null")) {
								appConfigData.subCampaign = value;
							}
						}

						if (!newAccount.isNull("forcedCountry")) {
							String value = newAccount.getString("forcedCountry");
							if (value != null && !value.equals("") && !value.equals("null")) {
								appConfigData.forcedCountry = value;
							}
						}

						if (!newAccount.isNull("forcedCurrency")) {
							String value = newAccount.getString("forcedCurrency");
							if (value != null && !value.equals("") && !value.equals("null")) {
								appConfigData.forcedCurrency = value;
							}
						}
						if (!newAccount.isNull("defaultCurrency")) {
							String value = newAccount.getString("defaultCurrency");
							if (value != null && !value.equals("") && !value.equals("null")) {
								appConfigData.newAccountDefaultCurrency = value;
							}
						}

						// Only the keys of allowedCurrencies are kept and their values are
						// ignored. The keys are added to the object's existing collection.
						if (!newAccount.isNull("allowedCurrencies")) {
							JSONObject allowedCurrencies = newAccount.getJSONObject("allowedCurrencies");
							JSONArray names = allowedCurrencies.names();
							for (int i = 0; i < names.length(); i++) {
								appConfigData.allowedCurrencies.add(names.getString(i));
							}
						}

						if (!newAccount.isNull("hasRegulationLogin")) {
							String value = newAccount.getString("hasRegulationLogin");
							if (value != null && !value.equals("") && !value.equals("null")) {
								// Here and in the newAccount flags below, the text is trimmed
								// before it is compared, so a padded 1 still counts as true.
								if (value.trim().equals("1")) {
									appConfigData.hasRegulationLogin = true;
								} else {
									appConfigData.hasRegulationLogin = false;
								}
							}
						}
						if (!newAccount.isNull("hasInvitationCode")) {
							String value = newAccount.getString("hasInvitationCode");
							if (value != null && !value.equals("") && !value.equals("null")) {
								if (value.trim().equals("1")) {
									appConfigData.hasInvitationCode = true;
								} else {
									appConfigData.hasInvitationCode = false;
								}
							}
						}

						if (!newAccount.isNull("extraRequiredFields")) {
							// Each of the four flags below is read on its own. A missing or
							// JSON-null flag keeps its constructed value.
							JSONObject extraRequiredFields = newAccount.getJSONObject("extraRequiredFields");
							if (!extraRequiredFields.isNull("shouldAcceptTerms")) {
								String value = extraRequiredFields.getString("shouldAcceptTerms");
								if (value != null && !value.equals("") && !value.equals("null")) {
									if (value.trim().equals("1")) {
										appConfigData.shouldAcceptTerms = true;
									} else {
										appConfigData.shouldAcceptTerms = false;
									}
								}
							}
							if (!extraRequiredFields.isNull("acceptPolicyByDefult")) {
								String value = extraRequiredFields.getString("acceptPolicyByDefult");
								if (value != null && !value.equals("") && !value.equals("null")) {
									if (value.trim().equals("1")) {
										appConfigData.acceptPolicyByDefult = true;
									} else {
										appConfigData.acceptPolicyByDefult = false;
									}
								}
							}
							if (!extraRequiredFields.isNull("shouldAcceptNewsletter")) {
								String value = extraRequiredFields.getString("shouldAcceptNewsletter");
								if (value != null && !value.equals("") && !value.equals("null")) {
									if (value.trim().equals("1")) {
										appConfigData.shouldAcceptNewsletter = true;
									} else {
										appConfigData.shouldAcceptNewsletter = false;
									}
								}
							}
							if (!extraRequiredFields.isNull("acceptNewsletterByDefult")) {
								String value = extraRequiredFields.getString("acceptNewsletterByDefult");
								if (value != null && !value.equals("") && !value.equals("null")) {
									if (value.trim().equals("1")) {
										appConfigData.acceptNewsletterByDefult = true;
									} else {
										appConfigData.acceptNewsletterByDefult = false;
									}
								}
							}
						}

						// Each value is read as a string, so a number is stored in its text form.
						// The entries are put into the object's existing map.
						if (!newAccount.isNull("forcedExtraFields")) {
							JSONObject forcedfield = newAccount.getJSONObject("forcedExtraFields");
							JSONArray names = forcedfield.names();

							for (int i = 0; i < names.length(); i++) {
								appConfigData.forcedExtraFields.put(names.getString(i),
										forcedfield.getString(names.getString(i)));
							}

						}

						// Writes the shared configData. Any present value other than empty text or
						// the text null, including 0, turns the area code off; empty text or the
						// text null turns it on.
						if (!newAccount.isNull("disablePhoneNumberAreaCode")) {
							String value = newAccount.getString("disablePhoneNumberAreaCode");
							if (value != null && !value.equals("") && !value.equals("null")) {
								configData.hasAreaCode = false;
							} else {
								configData.hasAreaCode = true;
							}
						}

						// Writes the shared configData, replacing any birthday format that came
						// from the XML file.
						if (!newAccount.isNull("forcedBirthdayFormat")) {
							String value = newAccount.getString("forcedBirthdayFormat");
							if (value != null && !value.equals("") && !value.equals("null")) {
								configData.forcedBirthdayFormat = value;
							}
						}
						if (!newAccount.isNull("forcedPhoneNumberPrefix")) {
							String value = newAccount.getString("forcedPhoneNumberPrefix");
							// Only "1" sets forcedPhoneNumberPrefix. Other values clear
							// it.
							if (value != null && !value.equals("") && !value.equals("null") && value.equals("1")) {
								configData.forcedPhoneNumberPrefix = true;
							} else {
								configData.forcedPhoneNumberPrefix = false;
							}
						}
						// Writes configData.isDemo. Only the text 1 sets it to true; any other
						// text, empty included, sets it to false.
						if (!newAccount.isNull("isDemo")) {
							String value = newAccount.getString("isDemo");
							if (value.equals("1")) {
								configData.isDemo = true;
							} else {
								configData.isDemo = false;
							}
						}
					}

					if (!mobileSettings.isNull("tradeSettings")) {
						JSONObject tradeSettings = mobileSettings.getJSONObject("tradeSettings");

						// Unlike the XML DISABLE_PRODUCTS entry, which appends to configData, this
						// replaces the field on the returned object with a new sorted set. The
						// values are split on commas and are not trimmed.
						if (!tradeSettings.isNull("disabledProducts")) {
							String value = tradeSettings.getString("disabledProducts");
							if (value != null && !value.equals("")) {
								String[] values = value.split(",");
								if (values.length > 0) {
									appConfigData.disabledProducts = new TreeSet<String>();
									appConfigData.disabledProducts.addAll(Arrays.asList(values));
								}

							}
						}
						// Same split into a new sorted set. Duplicate entries are collapsed and
						// the server's order is lost.
						if (!tradeSettings.isNull("preConfirmationPopUp")) {
							String value = tradeSettings.getString("preConfirmationPopUp");
							if (value != null && !value.equals("")) {
								String[] values = value.split(",");
								if (values.length > 0) {
									appConfigData.preConfirmationPopUp = new TreeSet<String>();
									appConfigData.preConfirmationPopUp.addAll(Arrays.asList(values));
								}

							}
						}
						// Same split into a new sorted set, replacing disableCancelInProducts on
						// the returned object.
						if (!tradeSettings.isNull("disableCancelInProducts")) {
							String value = tradeSettings.getString("disableCancelInProducts");
							if (value != null && !value.equals("")) {
								String[] values = value.split(",");
								if (values.length > 0) {
									appConfigData.disableCancelInProducts = new TreeSet<String>();
									appConfigData.disableCancelInProducts.addAll(Arrays.asList(values));

								}

							}
						}
						if (!tradeSettings.isNull("disableCancelForRequestsLongerThan")) {
							String value = tradeSettings.getString("disableCancelForRequestsLongerThan");
							if (value != null && !value.equals("") && !value.equals("null")) {
								// Double.valueOf throws NumberFormatException on non-numeric
								// text. That exception is not caught by this method.
								appConfigData.confirmationDialogDisableCancelLongerThanOffset = Double.valueOf(value).intValue();
							}

						}
						if (!tradeSettings.isNull("numberOfAddtionalGraphHistoryPoints")) {
							String value = tradeSettings.getString("numberOfAddtionalGraphHistoryPoints");
							if (value != null && !value.equals("") && !value.equals("null")) {
								// intValue truncates decimal text toward zero; for example, 12.9
								// gives 12 and -0.5 gives 0. The two countdown keys below are
								// converted the same way.
								appConfigData.numberOfAddtionalGraphHistoryPoints = Double.valueOf(value).intValue();
							}

						}

						if (!tradeSettings.isNull("openPositionConfirmationScreenCountDown")) {
							String value = tradeSettings.getString("openPositionConfirmationScreenCountDown");
							if (value != null && !value.equals("") && !value.equals("null")) {
								appConfigData.confirmationDilogTimerCountDownOffset = Double.valueOf(value).intValue();
							}

						}

						if (!tradeSettings.isNull("sellPositionConfirmationScreenCountDown")) {
							String value = tradeSettings.getString("sellPositionConfirmationScreenCountDown");
							if (value != null && !value.equals("") && !value.equals("null")) {
								appConfigData.sellConfirmationDilogTimerCountDownOffset = Double.valueOf(value).intValue();
							}

						}

						if (!tradeSettings.isNull("currenciesInvestmentStepAmount")) {

							// Each key is stored with its value read as text. The map is created
							// only when the object has at least one key.
							JSONObject values = tradeSettings.getJSONObject("currenciesInvestmentStepAmount");
							if (values != null) {
								JSONArray names = values.names();
								if (names.length() > 0) {
									appConfigData.mCurrenciesInvestmentStepAmount = new HashMap<String, String>();
								}

								for (int i = 0; i < names.length(); i++) {

									if (appConfigData.mCurrenciesInvestmentStepAmount != null) {
										appConfigData.mCurrenciesInvestmentStepAmount.put(names.getString(i),
												values.getString(names.getString(i)));
									}
								}

							}
						}

						if (!tradeSettings.isNull("depositTypes")) {
							// The list is replaced only when depositTypes is a non-empty array.
							// Entries that are empty or the text null are left out, and a
							// non-array value leaves the field unchanged.
							JSONArray array = tradeSettings.optJSONArray("depositTypes");
							if (array != null && array.length() > 0) {
								appConfigData.depositTypes = new ArrayList<String>();
								for (int i = 0; i < array.length(); i++) {
									if (array.getString(i) != null && !array.getString(i).equals("")
											&& !array.getString(i).equals("null")) {
										appConfigData.depositTypes.add(array.getString(i));
									}
								}
							}
						}

						if (!tradeSettings.isNull("wallets")) {
							// A TreeMap keeps wallets sorted by key, whatever order the server
							// sent them in. Each value is stored as text.
							JSONObject obj = tradeSettings.optJSONObject("wallets");
							JSONArray names = obj.names();
							if (names.length() > 0) {
								appConfigData.wallets = new TreeMap<String, String>();
							}
							for (int i = 0; i < names.length(); i++) {
								if (appConfigData.wallets != null) {
									appConfigData.wallets.put(names.getString(i), obj.getString(names.getString(i)));
								}
							}

						}

						// Stored as raw text rather than a flag, so the caller interprets the
						// value.
						if (!tradeSettings.isNull("bankingHistoryEnabled")) {
							String value = tradeSettings.getString("bankingHistoryEnabled");
							if (value != null && !value.equals("") && !value.equals("null")) {
								appConfigData.bankingHistory = value;
							}
						}

						// The outer null test and the inner one check the same thing; the usual
						// rule applies, where 1 is true and other non-empty text is false.
						if (!tradeSettings.isNull("enableBidAsk")) {
							String value = tradeSettings.getString("enableBidAsk");
							if (value != null) {
								if (value != null && !value.equals("") && !value.equals("null")) {
									if (value.equals("1")) {
										appConfigData.enableBidAsk = true;
									} else {
										appConfigData.enableBidAsk = false;
									}
								}
							}

						}

						// withdrawalEnabled is also kept as raw text, not converted to a boolean.
						if (!tradeSettings.isNull("withdrawalEnabled")) {
							String value = tradeSettings.getString("withdrawalEnabled");
							if (value != null && !value.equals("") && !value.equals("null")) {
								appConfigData.withdrawalEnabled = value;
							}
						}

					}

					if (!mobileSettings.isNull("streamer")) {
						JSONObject streamerSettings = mobileSettings.getJSONObject("streamer");

						if (!streamerSettings.isNull("alternativePorts")) {

							// The ports are split on commas into a new list, in server order and
							// without trimming.
							String value = streamerSettings.getString("alternativePorts");
							if (value != null && !value.equals("")) {
								String[] values = value.split(",");
								if (values.length > 0) {
									appConfigData.alternativePorts = new ArrayList<String>();
									appConfigData.alternativePorts.addAll(Arrays.asList(values));
								}

							}
						}

						if (!streamerSettings.isNull("mainPort")) {
							String value = streamerSettings.getString("mainPort");
							if (value != null && !value.equals("")) {

								appConfigData.mainPort = value;
								// Every colon is removed, not only a leading one; for example,
								// :8443 becomes 8443.
								if (appConfigData.mainPort.contains(":")) {
									appConfigData.mainPort = appConfigData.mainPort.replace(":", "");
								}
							}
						}

						// This replaces the streamerUrl read from the top-level key, and the value
						// is stored without the // handling applied there.
						if (!streamerSettings.isNull("alternativeNewStreamerUrl")) {
							String value = streamerSettings.getString("alternativeNewStreamerUrl");
							if (value != null && !value.equals("")) {

								appConfigData.streamerUrl = value;

							}
						}

					}

					if (!mobileSettings.isNull("funds")) {
						JSONObject funds = mobileSettings.getJSONObject("funds");

						// The key is spelled cvvOnSecondDposit, and the field it feeds is
						// hasCvvOnSecondDposit.
						if (!funds.isNull("cvvOnSecondDposit")) {
							String value = funds.getString("cvvOnSecondDposit");
							if (value != null && !value.equals("") && !value.equals("null")) {
								if (value.equals("1")) {
									appConfigData.hasCvvOnSecondDposit = true;
								} else {
									appConfigData.hasCvvOnSecondDposit = false;
								}
							}
						}

					}
					if (!mobileSettings.isNull("androidSpecific")) {
						JSONObject androiodSpecific = mobileSettings.getJSONObject("androidSpecific");
						// androidSpecific is read after newAccount, so its campaign and protocol
						// values replace the ones set earlier.
						if (!androiodSpecific.isNull("newAccount")) {
							JSONObject newAccount = androiodSpecific.getJSONObject("newAccount");
							if (!newAccount.isNull("campaign")) {
								String value = newAccount.getString("campaign");
								if (value != null && !value.equals("") && !value.equals("null")) {
									appConfigData.compaingId = value;
								}
							}
						}
						if (!androiodSpecific.isNull("site")) {
							JSONObject site = androiodSpecific.getJSONObject("site");

							if (!site.isNull("protocol")) {
								String value = site.getString("protocol");
								if (value != null && !value.equals("") && !value.equals("null")) {
									appConfigData.site_http_protocol = value;
								}
							}
							// getInt is used, so numeric text also works; 1 allows DOM storage and
							// any other number turns it off.
							if (!site.isNull("allowDomStorage")) {
								int value = site.getInt("allowDomStorage");
								if (value == 1) {
									appConfigData.allowDomStorage = true;
								} else {
									appConfigData.allowDomStorage = false;
								}
							}
						}
					}

					if (!mobileSettings.isNull("localization")) {
						JSONObject localization = mobileSettings.getJSONObject("localization");

						if (!localization.isNull("languages")) {

							// Language entries are stored with their values as text. The map is
							// created only when at least one key exists.
							JSONObject values = localization.getJSONObject("languages");
							if (values != null) {
								JSONArray names = values.names();
								if (names.length() > 0) {
									appConfigData.localizationsLanguages = new HashMap<String, String>();
								}

								for (int i = 0; i < names.length(); i++) {

									if (appConfigData.localizationsLanguages != null) {
										appConfigData.localizationsLanguages.put(names.getString(i),
												values.getString(names.getString(i)));
									}
								}

							}
						}

						// The three localization flags follow the usual rule: 1 is true, other
						// non-empty text is false, and empty text or the text null leaves the
						// default.
						if (!localization.isNull("allowLocalization")) {
							String value = localization.getString("allowLocalization");
							if (value != null && !value.equals("") && !value.equals("null")) {
								if (value.equals("1")) {
									appConfigData.allowLocalization = true;
								} else {
									appConfigData.allowLocalization = false;
								}
							}
						}
						if (!localization.isNull("allowLanguageByIP")) {
							String value = localization.getString("allowLanguageByIP");
							if (value != null && !value.equals("") && !value.equals("null")) {
								if (value.equals("1")) {
									appConfigData.allowLanguageByIP = true;
								} else {
									appConfigData.allowLanguageByIP = false;
								}
							}
						}
						if (!localization.isNull("forcedTranslateAssets")) {
							String value = localization.getString("forcedTranslateAssets");
							if (value != null && !value.equals("") && !value.equals("null")) {
								if (value.equals("1")) {
									appConfigData.forcedTranslateAssets = true;
								} else {
									appConfigData.forcedTranslateAssets = false;
								}
							}
						}

					}

					if (!mobileSettings.isNull("additionalFeatures")) {
						JSONObject additionalFeatures = mobileSettings.getJSONObject("additionalFeatures");

						if (!additionalFeatures.isNull("forceAppUpdateMechanizm")) {
							JSONObject updateMechanizm = additionalFeatures
									.getJSONObject("forceAppUpdateMechanizm");
							// The version text for this platform is trimmed before it is stored.
							if (!updateMechanizm.isNull("Android")) {
								String value = updateMechanizm.getString("Android");
								if (value != null && !value.equals("") && !value.equals("null")) {
									appConfigData.appForceUpdateVersionStr = value.trim();
								}
							}
						}

						if (!additionalFeatures.isNull("analytics")) {
							JSONObject analytics = additionalFeatures.getJSONObject("analytics");

							// The first two analytics keys go to the returned object. The third
							// one, read below, goes to the shared configData.
							if (!analytics.isNull("flurry")) {
								JSONObject flurry = analytics.getJSONObject("flurry");
								if (flurry != null && !flurry.isNull("AndroidId")) {
									String value = flurry.getString("AndroidId");
									if (value != null && !value.equals("") && !value.equals("null")) {
										appConfigData.flurryAnalyticsKey = value.toString();
									}
								}
							}
							if (!analytics.isNull("appsFlyer")) {
								JSONObject appsFlyer = analytics.getJSONObject("appsFlyer");
								if (appsFlyer != null && !appsFlyer.isNull("AndroidId")) {
									String value = appsFlyer.getString("AndroidId");
									if (value != null && !value.equals("") && !value.equals("null")) {
										appConfigData.appsFlyerAnalyticsKey = value.toString();
									}
								}
							}

							if (!analytics.isNull("fireBaseAnalytics")) {
								JSONObject googleAnalytics = analytics.getJSONObject("fireBaseAnalytics");
								if (googleAnalytics != null && !googleAnalytics.isNull("AndroidId")) {
									String value = googleAnalytics.getString("AndroidId");
									if (value != null && !value.equals("") && !value.equals("null")) {
										// Overwrites the value that the XML USE_FIREBASE_ANALYTICS
										// entry put in configData.
										configData.useFireBaseAnalytics=(value);
									}
								}
							}

						}

						if (!additionalFeatures.isNull("enableGcmAppId")) {
							// Only a JSON null is filtered out, so an empty string, or even the
							// text null, replaces configData.gcmProjectNumber.
							String pushAppID = additionalFeatures.getString("enableGcmAppId");
							if (pushAppID != null) {
								configData.gcmProjectNumber = pushAppID;
							}
						}

						// enableCardIO and disableIsDemoUser use the usual rule, where 1 is true
						// and other non-empty text is false.
						if (!additionalFeatures.isNull("enableCardIO")) {
							String value = additionalFeatures.getString("enableCardIO");
							if (value != null && !value.equals("") && !value.equals("null")) {
								if (value.equals("1")) {
									appConfigData.cardIO = true;
								} else {
									appConfigData.cardIO = false;
								}
							}
						}

						if (!additionalFeatures.isNull("disableIsDemoUser")) {
							String value = additionalFeatures.getString("disableIsDemoUser");
							if (value != null && !value.equals("") && !value.equals("null")) {
								if (value.equals("1")) {
									appConfigData.disableIsDemoUser = true;
								} else {
									appConfigData.disableIsDemoUser = false;
								}
							}
						}
					}

					if (!mobileSettings.isNull("socialSettings")) {
						JSONObject socialSettings = mobileSettings.getJSONObject("socialSettings");
						// Social settings are trimmed before they are stored. The share flag
						// compares its trimmed text with 1.
						if (!socialSettings.isNull("facebookAppId")) {
							String fbId = socialSettings.getString("facebookAppId");
							if (fbId != null && !fbId.equals("") && !fbId.equals("null")) {
								appConfigData.faceBookAppID = fbId.trim();
							}
						}

						if (!socialSettings.isNull("facebookAllowShareToFeed")) {
							String fbshare = socialSettings.getString("facebookAllowShareToFeed");
							if (fbshare != null && !fbshare.equals("") && !fbshare.equals("null")) {
								if (fbshare.trim().equals("1")) {
									appConfigData.facebookAllowShareToFeed = true;
								} else {
									appConfigData.facebookAllowShareToFeed = false;
								}
							}
						}
						if (!socialSettings.isNull("facebookFeedParams")) {
							JSONObject facebookFeedParams = socialSettings.getJSONObject("facebookFeedParams");
							// Each feed parameter is optional, trimmed, and skipped when it is
							// empty or the text null.
							if (!facebookFeedParams.isNull("pictureLink")) {
								String value = facebookFeedParams.getString("pictureLink");
								if (value != null && !value.equals("") && !value.equals("null")) {
									appConfigData.fbFeedPictureLink = value.trim();
								}
							}
							if (!facebookFeedParams.isNull("link")) {
								String value = facebookFeedParams.getString("link");
								if (value != null && !value.equals("") && !value.equals("null")) {
									appConfigData.fbFeedLink = value.trim();
								}
							}
							if (!facebookFeedParams.isNull("linkName")) {
								String value = facebookFeedParams.getString("linkName");
								if (value != null && !value.equals("") && !value.equals("null")) {
									appConfigData.fbFeedLinkName = value.trim();
								}
							}
							if (!facebookFeedParams.isNull("captionText")) {
								String value = facebookFeedParams.getString("captionText");
								if (value != null && !value.equals("") && !value.equals("null")) {
									appConfigData.fbFeedCaptionText = value.trim();
								}
							}

							if (!facebookFeedParams.isNull("descriptionText")) {
								String value = facebookFeedParams.getString("descriptionText");
								if (value != null && !value.equals("") && !value.equals("null")) {
									appConfigData.fbFeedDescriptionText = value.trim();
								}
							}

							if (!facebookFeedParams.isNull("actionTitle")) {
								String value = facebookFeedParams.getString("actionTitle");
								if (value != null && !value.equals("") && !value.equals("null")) {
									appConfigData.fbFeedActionTitle = value.trim();
								}
							}

							if (!facebookFeedParams.isNull("actionLink")) {
								String value = facebookFeedParams.getString("actionLink");
								if (value != null && !value.equals("") && !value.equals("null")) {
									appConfigData.fbFeedActionLink = value.trim();
								}
							}

						}
					}

					// externalLogin and externalOpenAccount follow the rule where 1 is true and
					// other non-empty text is false.
					if (!mobileSettings.isNull("externalLogin")) {
						String value = mobileSettings.getString("externalLogin");
						if (value != null && !value.equals("") && !value.equals("null")) {
							if (value.equals("1")) {
								appConfigData.externalLogin = true;
							} else {
								appConfigData.externalLogin = false;
							}
						}
					}

					if (!mobileSettings.isNull("externalOpenAccount")) {
						String value = mobileSettings.getString("externalOpenAccount");
						if (value != null && !value.equals("") && !value.equals("null")) {
							if (value.equals("1")) {
								appConfigData.externalOpenAccount = true;
							} else {
								appConfigData.externalOpenAccount = false;
							}
						}
					}

				}
				// Read at the mobileSettings level, after all the nested groups.
				if (!mobileSettings.isNull("loginByCustomerId")) {
					String value = mobileSettings.getString("loginByCustomerId");
					if (value != null && !value.equals("") && !value.equals("null")) {
						if (value.equals("1")) {
							appConfigData.loginCustomerID = true;
						} else {
							appConfigData.loginCustomerID = false;
						}
					}
				}
			}

			// config expires 20 minutes from now
			appConfigData.expiryTTL = Calendar.getInstance(DEVICE_CALENDAR_TIME_ZONE_UTC).getTimeInMillis()
					+ AppConfigAndVars.CONFIGURATION_DATA_EXPITY_INTERVAL;

			// Each set entry is stored under its index as text, so the first is key 0 and the
			// second is key 1. The entries go into the object's existing map.
			if (!jsonDataString.isNull("languages")) {
				JSONObject languagesObject = jsonDataString.getJSONObject("languages");

				JSONArray array = languagesObject.optJSONArray("set");
				if (array != null) {
					for (int i = 0; i < array.length(); i++) {
						appConfigData.languages.put(String.valueOf(i), array.getString(i));
					}
				}
				if (!languagesObject.isNull("current")) {
					appConfigData.currentLanguage = languagesObject.getString("current");
				}
				if (!languagesObject.isNull("default")) {
					appConfigData.defaultLanguage = languagesObject.getString("default");
				}
			}

			// Only the keys of currencies are collected; their values are not used.
			if (!jsonDataString.isNull("currencies")) {
				JSONObject currencys = jsonDataString.getJSONObject("currencies");
				JSONArray array = currencys.names();

				for (int i = 0; i < array.length(); i++) {
					appConfigData.currencys.add(array.getString(i));

				}
			}
			if (!jsonDataString.isNull("platfromDefaultCurrency")) {
				appConfigData.platfromDefaultCurrency = jsonDataString.getString("platfromDefaultCurrency");
			}

			if (!jsonDataString.isNull("currencySigns")) {
				JSONObject currency = jsonDataString.getJSONObject("currencySigns");
				JSONArray array = currency.names();
				for (int i = 0; i < array.length(); i++) {
					appConfigData.currencySigns.put(array.getString(i), currency.getString(array.getString(i)));
				}
			}
			// Runs after both keys are read. If the default currency has no entry in
			// currencySigns, a standard Map lookup returns null for currencyChar.
			if (appConfigData.platfromDefaultCurrency != null && !appConfigData.currencySigns.isEmpty()) {
				appConfigData.currencyChar = appConfigData.currencySigns.get(appConfigData.platfromDefaultCurrency);
			}
			// Minimums are stored as float, so 9.99 stays 9.99. The other amount maps below cast
			// to int, which truncates, so 500.5 becomes 500.
			if (!jsonDataString.isNull("regularPositionMin")) {
				JSONObject values = jsonDataString.getJSONObject("regularPositionMin");
				JSONArray array = values.names();

				for (int i = 0; i < array.length(); i++) {
					appConfigData.regularPositionMinAmount.put(array.getString(i),
							(float) values.getDouble(array.getString(i)));

				}
			}
			if (!jsonDataString.isNull("regularPositionMax")) {

				JSONObject values = jsonDataString.getJSONObject("regularPositionMax");
				JSONArray array = values.names();

				for (int i = 0; i < array.length(); i++) {
					appConfigData.regularPositionMaxAmount.put(array.getString(i),
							(int) values.getDouble(array.getString(i)));

				}
			}
			if (!jsonDataString.isNull("builderPositionMin")) {
				JSONObject values = jsonDataString.getJSONObject("builderPositionMin");
				JSONArray array = values.names();

				for (int i = 0; i < array.length(); i++) {
					appConfigData.builderPositionMinAmount.put(array.getString(i),
							(int) values.getDouble(array.getString(i)));

				}
			}
			if (!jsonDataString.isNull("builderPositionMax")) {
				JSONObject values = jsonDataString.getJSONObject("builderPositionMax");
				JSONArray array = values.names();

				for (int i = 0; i < array.length(); i++) {
					appConfigData.builderPositionMaxAmount.put(array.getString(i),
							(int) values.getDouble(array.getString(i)));

				}
			}
			// Only the text 0 enables the builder; any other text, such as 1 or false, disables
			// it. sixtyDisabled below uses the same rule.
			if (!jsonDataString.isNull("builderDisabled")) {
				if (jsonDataString.getString("builderDisabled").equals("0")) {
					appConfigData.builderDisabled = false;
				} else {
					appConfigData.builderDisabled = true;
				}

			}

			if (!jsonDataString.isNull("sixtyDisabled")) {

				if (jsonDataString.getString("sixtyDisabled").equals("0")) {
					appConfigData.sixtyDisabled = false;
				} else {
					appConfigData.sixtyDisabled = true;
				}

			}

			if (!jsonDataString.isNull("sixtySecondsExpiryTime")) {

				JSONArray sixtytimes = jsonDataString.getJSONArray("sixtySecondsExpiryTime");
				for (int i = 0; i < sixtytimes.length(); i++) {
					// Each time is trimmed and appended to the object's existing list.
					appConfigData.sixtyExpiryTimes.add(sixtytimes.getString(i).trim());
				}
				// If the sort throws, the exception is swallowed and the list keeps the server's
				// order.
				try {
					SortingUtils.sortSixtySecondExpiryTimes(appConfigData.sixtyExpiryTimes);
				} catch (Exception ex) {

				}

			}

			if (!jsonDataString.isNull("sixtySecondDefaultSelectedOptions")) {
				// getInt is used, so non-numeric text throws JSONException and the whole parse
				// returns null.
				appConfigData.sixtySecondDefaultSelectedOptions = jsonDataString
						.getInt("sixtySecondDefaultSelectedOptions");
			}

			if (!jsonDataString.isNull("sixtyAmountRange")) {

				JSONObject values = jsonDataString.getJSONObject("sixtyAmountRange");
				JSONArray array = values.names();

				for (int i = 0; i < array.length(); i++) {
					// Each value is a comma list stored per key; for example, a key with the value
					// 10,25,50 maps to [10, 25, 50]. Empty values are skipped, and the map is
					// created on the first value that is stored.
					String rangeValues = values.getString(array.getString(i));
					if (rangeValues != null && !rangeValues.equals("")) {
						String[] nums = rangeValues.split(",");
						if (nums.length > 0) {

							if (appConfigData.sixtySecAmmountRange == null) {
								appConfigData.sixtySecAmmountRange = new HashMap<String, ArrayList<String>>();
							}
							appConfigData.sixtySecAmmountRange.put(array.getString(i),
									new ArrayList<String>(Arrays.asList(nums)));

						}
					}

				}

			}

			// Unit prices are stored per key as text.
			if (!jsonDataString.isNull("oneTouchUnitPrice")) {
				JSONObject values = jsonDataString.getJSONObject("oneTouchUnitPrice");

				JSONArray array = values.names();
				if (values != null) {
					for (int i = 0; i < array.length(); i++) {
						appConfigData.oneTouchUnitPrice.put(array.getString(i),
								values.getString(array.getString(i)));
					}
				}

			}
			if (!jsonDataString.isNull("oneTouchMultiplier")) {

				// The text check passes for any non-empty value. getJSONObject then requires an
				// object, and otherwise throws JSONException, which ends the parse with null. Keys
				// are trimmed before they are stored.
				if (jsonDataString.getString("oneTouchMultiplier") != null
						&& !jsonDataString.getString("oneTouchMultiplier").equals("")) {
					JSONObject values = jsonDataString.getJSONObject("oneTouchMultiplier");
					if (values != null) {
						JSONArray array = values.names();
						for (int i = 0; i < array.length(); i++) {
							appConfigData.oneTouchUnitMultiplier.put(array.getString(i).trim(),
									values.getString(array.getString(i).trim()));
						}
					}

				}

			}

			if (!jsonDataString.isNull("sixtySecondCurrencyMultipliers")) {

				if (jsonDataString.getString("sixtySecondCurrencyMultipliers") != null
						&& !jsonDataString.getString("sixtySecondCurrencyMultipliers").equals("")) {
					JSONObject values = jsonDataString.getJSONObject("sixtySecondCurrencyMultipliers");
					if (values != null) {
						JSONArray array = values.names();
						for (int i = 0; i < array.length(); i++) {

							// A JSON null value defaults that key's multiplier to the text 1.
							if (!values.isNull(array.getString(i).trim())) {
								appConfigData.sixtySecondCurrencyMultipliers.put(array.getString(i).trim(),
										values.getString(array.getString(i).trim()));
							} else {
								appConfigData.sixtySecondCurrencyMultipliers.put(array.getString(i).trim(), "1");
							}
						}
						// The presence flag is set once the object has been read; the loss and
						// profit multipliers below set their own flags the same way.
						appConfigData.IssixtySecondCurrencyMultipliers = true;
					}

				}
			}

			if (!jsonDataString.isNull("sixtySecondsLossMultipliers")) {

				if (jsonDataString.getString("sixtySecondsLossMultipliers") != null
						&& !jsonDataString.getString("sixtySecondsLossMultipliers").equals("")) {
					JSONObject values = jsonDataString.getJSONObject("sixtySecondsLossMultipliers");
					if (values != null) {
						JSONArray array = values.names();
						// The same rule applies: a JSON null value is stored as the text 1.
						for (int i = 0; i < array.length(); i++) {
							if (!values.isNull(array.getString(i).trim())) {
								appConfigData.sixtySecondsLossMultipliers.put(array.getString(i).trim(), values.getString(array.getString(i).trim()));
							} else {
								appConfigData.sixtySecondsLossMultipliers.put(array.getString(i).trim(), "1");
							}
						}
						appConfigData.IssixtySecondsLossMultipliers = true;
					}

				}
			}

			if (!jsonDataString.isNull("sixtySecondsProfitMultipliers")) {
				if (jsonDataString.getString("sixtySecondsProfitMultipliers") != null
						&& !jsonDataString.getString("sixtySecondsProfitMultipliers").equals("")) {
					JSONObject values = jsonDataString.getJSONObject("sixtySecondsProfitMultipliers");
					if (values != null) {
						JSONArray array = values.names();
						for (int i = 0; i < array.length(); i++) {
							if (!values.isNull(array.getString(i).trim())) {
								appConfigData.sixtySecondsProfitMultipliers.put(array.getString(i).trim(), values.getString(array.getString(i).trim()));
							} else {
								appConfigData.sixtySecondsProfitMultipliers.put(array.getString(i).trim(), "1");
							}

						}
						appConfigData.IssixtySecondsProfitMultipliers = true;
					}

				}
			}

			// Forex multipliers use the same default of 1 for null values but set no presence
			// flag.
			if (!jsonDataString.isNull("forexMultipliers")) {
				if (jsonDataString.getString("forexMultipliers") != null
						&& !jsonDataString.getString("forexMultipliers").equals("")) {
					JSONObject values = jsonDataString.getJSONObject("forexMultipliers");
					if (values != null) {
						JSONArray array = values.names();
						for (int i = 0; i < array.length(); i++) {
							if (!values.isNull(array.getString(i).trim())) {
								appConfigData.forexCurrencyMultipliers.put(array.getString(i).trim(), values.getString(array.getString(i).trim()));
							} else {
								appConfigData.forexCurrencyMultipliers.put(array.getString(i).trim(), "1");
							}

						}
					}

				}
			}

			// Kept as text, with no numeric check.
			if (!jsonDataString.isNull("forexExitRatesStepPercantage")) {
				appConfigData.forexExitRatesStepPercantage = jsonDataString.getString("forexExitRatesStepPercantage");
			}

			if (!jsonDataString.isNull("forexBuyMeOutEnabled")) {
				String value = jsonDataString.getString("forexBuyMeOutEnabled");
				if (value != null && !value.equals("") && !value.equals("null")) {
					if (value.equals("1")) {
						appConfigData.forexBuyMeOutEnabled = true;
					} else {
						appConfigData.forexBuyMeOutEnabled = false;
					}
				}
			}

			// The combined flag needs all three multiplier objects to have been read in this
			// parse.
			if (appConfigData.IssixtySecondCurrencyMultipliers && appConfigData.IssixtySecondsLossMultipliers
					&& appConfigData.IssixtySecondsProfitMultipliers) {
				appConfigData.IssixtySecondsMultipliers = true;
			}

			// Min/Max position Amounts

			// minPositionVip
			if (!jsonDataString.isNull("minPositionVip")) {
				// Each tier amount is cast to int, so 250.75 becomes 250. The tier maps below
				// follow the same rule.
				JSONObject values = jsonDataString.getJSONObject("minPositionVip");
				JSONArray array = values.names();
				for (int i = 0; i < array.length(); i++) {

					appConfigData.minPositionVip.put(array.getString(i), (int) values.getDouble(array.getString(i)));

				}
			}
			// maxPositionVip
			if (!jsonDataString.isNull("maxPositionVip")) {
				JSONObject values = jsonDataString.getJSONObject("maxPositionVip");
				JSONArray array = values.names();
				for (int i = 0; i < array.length(); i++) {

					appConfigData.maxPositionVip.put(array.getString(i), (int) values.getDouble(array.getString(i)));

				}
			}

			// minPositionGold
			if (!jsonDataString.isNull("minPositionGold")) {
				JSONObject values = jsonDataString.getJSONObject("minPositionGold");
				JSONArray array = values.names();
				for (int i = 0; i < array.length(); i++) {
					appConfigData.minPositionGold.put(array.getString(i), (int) values.getDouble(array.getString(i)));

				}
			}
			// maxPositionGold
			if (!jsonDataString.isNull("maxPositionGold")) {
				JSONObject values = jsonDataString.getJSONObject("maxPositionGold");
				JSONArray array = values.names();
				for (int i = 0; i < array.length(); i++) {
					appConfigData.maxPositionGold.put(array.getString(i), (int) values.getDouble(array.getString(i)));

				}
			}
			// minPositionSilver
			if (!jsonDataString.isNull("minPositionSilver")) {
				JSONObject values = jsonDataString.getJSONObject("minPositionSilver");
				JSONArray array = values.names();
				for (int i = 0; i < array.length(); i++) {
					appConfigData.minPositionSilver.put(array.getString(i), (int) values.getDouble(array.getString(i)));

				}
			}
			// maxPositionSilver
			if (!jsonDataString.isNull("maxPositionSilver")) {
				JSONObject values = jsonDataString.getJSONObject("maxPositionSilver");
				JSONArray array = values.names();
				for (int i = 0; i < array.length(); i++) {
					appConfigData.maxPositionSilver.put(array.getString(i), (int) values.getDouble(array.getString(i)));

				}
			}

			// defaultRegularPositionAmount
			if (!jsonDataString.isNull("defaultRegularPositionAmount")) {
				JSONObject values = jsonDataString.getJSONObject("defaultRegularPositionAmount");
				JSONArray array = values.names();
				for (int i = 0; i < array.length(); i++) {
					appConfigData.defaultRegularPositionAmount.put(array.getString(i),
							(int) values.getDouble(array.getString(i)));

				}
			}

			if (!jsonDataString.isNull("rolloverPercentage")) {
				// Both rollover numbers use getInt, so non-numeric text ends the parse with null.
				// The allowed-rollover count below is kept as text.
				appConfigData.rolloverPercentage = jsonDataString.getInt("rolloverPercentage");
			}

			if (!jsonDataString.isNull("lastRolloverInterval")) {
				appConfigData.lastRolloverInterval = jsonDataString.getInt("lastRolloverInterval");

			}

			if (!jsonDataString.isNull("numberOfRolloversAllowed")) {
				appConfigData.numberOfRolloversAllowed = jsonDataString.getString("numberOfRolloversAllowed");

			}

			if (!jsonDataString.isNull("creditCards")) {
				JSONObject creditcards = jsonDataString.getJSONObject("creditCards");

				JSONArray cards = creditcards.names();

				// Each card gets an id that starts at 1 and follows the order in which names()
				// returns the keys. The card is paired with the key's value, and the key itself is
				// not kept. For example, keys a and b give ids 1 and 2.
				if (cards.length() > 0) {
					appConfigData.creditCardsAvailable = new ArrayList<CreditCardType>();
					for (int i = 0; i < cards.length(); i++) {

						appConfigData.creditCardsAvailable.add(
								new CreditCardType(i + 1, creditcards.getString(cards.getString(i))));

					}
				}
			}

			if (!jsonDataString.isNull("minDeposit")) {
				JSONObject minDeposit = jsonDataString.getJSONObject("minDeposit");
				JSONArray currencies = minDeposit.names();

				if (currencies.length() > 0) {

					for (int i = 0; i < currencies.length(); i++) {
						// Minimum deposits are kept as text per key, trimmed.
						appConfigData.minDepositAmmounts.put(currencies.getString(i),
								minDeposit.getString(currencies.getString(i)).trim());
					}
				}
			}

			if (!jsonDataString.isNull("MTPlatform")) {

				// getBoolean accepts a JSON boolean or the text true or false. Any other value,
				// such as 1, throws JSONException and the whole parse returns null.
				appConfigData.isMetaTraderPlatform = jsonDataString.getBoolean("MTPlatform");
			}

			if (!jsonDataString.isNull("MTServers")) {
				// The list is created as soon as the key is present. A non-array value leaves it
				// empty.
				appConfigData.metaTraderServers = new ArrayList<String>();
				JSONArray array = jsonDataString.optJSONArray("MTServers");
				if (array != null) {
					for (int i = 0; i < array.length(); i++) {
						appConfigData.metaTraderServers.add(array.getString(i));
					}
				}
			}

			return appConfigData;

		}

		catch (JSONException e) {
			// Only JSONException is caught here. The partly filled object is dropped, but earlier
			// writes to configData stay in place. Other runtime exceptions, such as
			// NumberFormatException from the timezone or the trade-settings numbers, reach the
			// caller.
			mLogger.printError(e.toString());
		}
		return null;
	}
}
