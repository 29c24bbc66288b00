package com.ellebex.net.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.ellebex.net.config.AppConfigAndVars;

/**
 * Static facade over the application's SharedPreferences: user language, login credentials and
 * type, token data, session key and the local cache time stamps.<br>
 * initPrefManager must run first (the Application does it at start-up); before that the getters
 * return their defaults and the setters do nothing.
 */
public final class ValuesAndPreferencesManager {

	/**
	 * Renaming the file or any key below leaves stored values unread, and existing installs then
	 * see the defaults.
	 */
	private static final String PREFS_NAME = "ellebex_preferences";

	private static final String UI_LANGUAGE = "ui_language";
	private static final String SAME_LANGUAGE = "same_language";
	private static final String LAST_COUNTRIES_UPDATE = "last_countries_update";
	private static final String LOGIN_NAME = "login_name";
	private static final String LOGIN_PASS = "login_pass";
	private static final String LOGIN_ID = "login_id";
	private static final String LOGIN_TYPE = "login_type";
	private static final String META_TRADER_SERVER = "meta_trader_server";
	private static final String VIP_GROUP = "vip_group";
	private static final String TOKEN = "token";
	private static final String TOKEN_EXPIRATION = "token_expiration";
	private static final String SESSION_KEY = "session_key";
	private static final String CAMPAIGN = "campaign";
	private static final String SUB_CAMPAIGN = "sub_campaign";
	private static final String GCM_REGISTRATION = "gcm_registration";
	private static final String ADWORDS_SENT = "adwords_sent";
	private static final String TUTORIAL_SHOWN = "tutorial_shown";
	private static final String DB_EXPIRY = "db_expiry";
	private static final String CUSTOMER_DATA_TTL = "customer_data_ttl";

	/** Login type stored when the user chose automatic login ("save password"). */
	private static final int LOGIN_TYPE_AUTOMATIC = 1;
	private static final String DEFAULT_VIP_GROUP = "Regular";

	private static SharedPreferences preferences = null;

	/**
	 * Binds the running application's preferences, anew on each call: a new application (one per
	 * test under Robolectric) must not read an earlier one's values, such as the countries update
	 * time, against its own fresh database.
	 */
	public static void initPrefManager(Context context) {
		preferences = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * This returns null before initPrefManager, and the put helpers then skip the write.
	 */
	private static SharedPreferences.Editor edit() {
		if (preferences == null) {
			mLogger.printError("ValuesAndPreferencesManager used before initPrefManager");
			return null;
		}
		return preferences.edit();
	}

	private static String getString(String key, String defValue) {
		return (preferences == null) ? defValue : preferences.getString(key, defValue);
	}

	private static long getLong(String key, long defValue) {
		return (preferences == null) ? defValue : preferences.getLong(key, defValue);
	}

	private static int getInt(String key, int defValue) {
		return (preferences == null) ? defValue : preferences.getInt(key, defValue);
	}

	private static boolean getBoolean(String key, boolean defValue) {
		return (preferences == null) ? defValue : preferences.getBoolean(key, defValue);
	}

	private static void putString(String key, String value) {
		SharedPreferences.Editor editor = edit();
		if (editor != null) {
			// A null value removes the key, so the getter returns its default again.
			if (value == null) {
				editor.remove(key);
			} else {
				editor.putString(key, value);
			}
			// commit writes synchronously on the calling thread, so the value is stored when this
			// returns.
			editor.commit();
		}
	}

	private static void putLong(String key, long value) {
		SharedPreferences.Editor editor = edit();
		if (editor != null) {
			editor.putLong(key, value).commit();
		}
	}

	private static void putInt(String key, int value) {
		SharedPreferences.Editor editor = edit();
		if (editor != null) {
			editor.putInt(key, value).commit();
		}
	}

	private static void putBoolean(String key, boolean value) {
		SharedPreferences.Editor editor = edit();
		if (editor != null) {
			editor.putBoolean(key, value).commit();
		}
	}

	// ------------- language -------------

	/** The language picked by the user, or null when none was picked yet. */
	public static String getUILanguage() {
		return getString(UI_LANGUAGE, null);
	}

	public static void saveUILanguage(String languageLocale) {
		putString(UI_LANGUAGE, languageLocale);
	}

	public static boolean isSameLang() {
		// true until saveIfTheySamelang stores otherwise.
		return getBoolean(SAME_LANGUAGE, true);
	}

	public static void saveIfTheySamelang(boolean isSame) {
		putBoolean(SAME_LANGUAGE, isSame);
	}

	/**
	 * The countries table is reloaded from the server when the language changed, when it was never
	 * loaded, or when the last load is older than AppConfigAndVars.COUNTRIES_UPDATE_INTERVAL.
	 */
	public static boolean isToRefreshCountriesTable(boolean languageChanged) {
		long lastUpdate = getLong(LAST_COUNTRIES_UPDATE, 0);
		// Both times are server times, matching what setLastCountriesUpdateTime stores. A stored 0
		// always forces a reload.
		return languageChanged || lastUpdate == 0
				|| AppConfigAndVars.getServerRealGMTtime() - lastUpdate > AppConfigAndVars.COUNTRIES_UPDATE_INTERVAL;
	}

	public static void setLastCountriesUpdateTime(long serverTimeMillis) {
		putLong(LAST_COUNTRIES_UPDATE, serverTimeMillis);
	}

	// ------------- login -------------

	public static String getCurrentUserLoginName() {
		return getString(LOGIN_NAME, null);
	}

	public static String getCurrentUserLoginPass() {
		return getString(LOGIN_PASS, null);
	}

	public static void saveCurrentUserLoginCredentials(String loginName, String loginPass) {
		// Two separate commits; a null argument removes that key only.
		putString(LOGIN_NAME, loginName);
		putString(LOGIN_PASS, loginPass);
	}

	/**
	 * Forgets the stored password (and the MetaTrader server); the login name is kept for the login
	 * screen when keepLoginName is true.
	 */
	public static void clearCurrentUserLoginCredentials(boolean keepLoginName) {
		if (!keepLoginName) {
			putString(LOGIN_NAME, null);
		}
		putString(LOGIN_PASS, null);
		putString(META_TRADER_SERVER, null);
	}

	/** Id of the logged-in customer, -1 when nobody is logged in. */
	public static int getUserLoginID() {
		// Also -1 before initPrefManager.
		return getInt(LOGIN_ID, -1);
	}

	public static void saveCurrentUserLoginID(int customerId) {
		putInt(LOGIN_ID, customerId);
	}

	public static int getLoginType() {
		// 0 means no type was stored, which is not automatic login.
		return getInt(LOGIN_TYPE, 0);
	}

	public static void saveLoginType(int loginType) {
		putInt(LOGIN_TYPE, loginType);
	}

	/** True when the user chose automatic login, so an expired token is renewed with the stored credentials. */
	public static boolean isConstantLogin() {
		return getLoginType() == LOGIN_TYPE_AUTOMATIC;
	}

	public static String getMetaTraderServer() {
		return getString(META_TRADER_SERVER, null);
	}

	public static void saveMetaTraderServer(String server) {
		putString(META_TRADER_SERVER, server);
	}

	/** VIP group of the logged-in customer; "Regular" for guests. */
	public static String getCurrentUserVIPGroup() {
		// Also "Regular" after saving null, since that removes the key.
		return getString(VIP_GROUP, DEFAULT_VIP_GROUP);
	}

	public static void saveCurrentUserVIPGroup(String vipGroup) {
		putString(VIP_GROUP, vipGroup);
	}

	// ------------- token and session -------------

	public static String getToken() {
		return getString(TOKEN, null);
	}

	public static void saveUserTokenData(String token, long expirationMillis) {
		putString(TOKEN, token);
		// The token and its expiry are committed separately.
		saveTokenExpirationDate(expirationMillis);
	}

	public static void resetTokenData() {
		putString(TOKEN, null);
		// 0 is also the value read when no expiry was ever stored.
		putLong(TOKEN_EXPIRATION, 0);
	}

	public static long getTokenExpirationDate() {
		return getLong(TOKEN_EXPIRATION, 0);
	}

	public static void saveTokenExpirationDate(long expirationMillis) {
		putLong(TOKEN_EXPIRATION, expirationMillis);
	}

	public static String getSessionKey() {
		return getString(SESSION_KEY, null);
	}

	/** null removes the key, so the next request makes a new one. */
	public static void setSessionKey(String sessionKey) {
		putString(SESSION_KEY, sessionKey);
	}

	// ------------- attribution -------------

	public static String getCampaign() {
		return getString(CAMPAIGN, null);
	}

	public static String getSubCampaign() {
		return getString(SUB_CAMPAIGN, null);
	}

	public static void saveCampaign(String campaign, String subCampaign) {
		putString(CAMPAIGN, campaign);
		putString(SUB_CAMPAIGN, subCampaign);
	}

	public static boolean getIndicateAboutGCMRegisteration() {
		return getBoolean(GCM_REGISTRATION, false);
	}

	public static void saveIndicateAboutGCMRegisteration() {
		// Only ever set to true here; nothing in this class clears it.
		putBoolean(GCM_REGISTRATION, true);
	}

	public static boolean getIndicateIfAdwordsWasSent() {
		return getBoolean(ADWORDS_SENT, false);
	}

	public static void saveIndicateIfAdwordsWasSent() {
		putBoolean(ADWORDS_SENT, true);
	}

	/** True once the trade screen's tutorial overlay was gone through to its end. */
	public static boolean getIndicateIfTutorialWasShown() {
		return getBoolean(TUTORIAL_SHOWN, false);
	}

	public static void saveIndicateIfTutorialWasShown() {
		putBoolean(TUTORIAL_SHOWN, true);
	}

	// ------------- local cache time stamps -------------

	/** True when the stored platform data has outlived its ttl (or was never stored). */
	public static boolean isDBExpiredTTL() {
		// A value never stored reads as 0, which any server time reaches, so it counts as expired.
		// Reaching the exact expiry time also counts.
		return AppConfigAndVars.getServerRealGMTtime() >= getLong(DB_EXPIRY, 0);
	}

	public static void setNewDBExpiredTTL(long ttlMillis) {
		// For example, a ttl of 3,600,000 stored at server time T expires at T + 1 h.
		putLong(DB_EXPIRY, AppConfigAndVars.getServerRealGMTtime() + ttlMillis);
	}

	public static void setCustomerDataTTL(long ttl) {
		// Stored as given, unlike setNewDBExpiredTTL, which adds the current server time.
		putLong(CUSTOMER_DATA_TTL, ttl);
	}
}
