package com.ellebex.net.utils;

import android.content.Context;

import com.ellebex.net.config.AppConfigAndVars;
import com.ellebex.net.config.AppConfigDataObject;
import com.ellebex.net.datamng.DataManager;
import com.ellebex.net.datamng.DeviceStorageManager;
import com.ellebex.net.lang.LanguageManager;

/**
 * Restores the state the splash screen builds (server settings, formatters, language) from local
 * storage, for screens the system may start without the splash screen having run in this process.
 */
public final class DataAndSettingStateLoader {

	/**
	 * The flag is static, so it is false again only in a new process.
	 */
	private static boolean isStateLoaded = false;

	/**
	 * Applies the settings last received from the server (kept in internal storage), then the
	 * formatters and the language. Done once per process.
	 */
	public static void loadSettingsAndLanguageDataFromLocalStorage(Context context) {
		if (isStateLoaded) {
			return;
		}
		// Preferences come first because reObtainDataAndSettingsState reads the login id from them
		// right after.
		ValuesAndPreferencesManager.initPrefManager(context);
		AppConfigDataObject storedConfig = DeviceStorageManager.getSerializedConfigObjectFromInternalStorage(context);
		if (storedConfig != null) {
			// Without stored settings, configData keeps what it holds. The formatters then fall
			// back to the default zone if the label time zone is missing.
			AppConfigAndVars.configData.applyConfiguration(storedConfig);
		} else {
			mLogger.printWarning("DataAndSettingStateLoader: no stored settings");
		}
		// This runs after the settings so the formatters take the label time zone.
		FormaterManager.initFormater();
		if (!LanguageManager.isLanguageLoaded) {
			LanguageManager.initLanguageManager(context.getApplicationContext());
		}
		// The flag is set only at the end, so an exception above lets the next call try again.
		isStateLoaded = true;
	}

	/**
	 * As loadSettingsAndLanguageDataFromLocalStorage, and also brings back the logged-in customer
	 * from the database when it is no longer in memory.
	 */
	public static void reObtainDataAndSettingsState(Context context) {
		loadSettingsAndLanguageDataFromLocalStorage(context);
		int customerId = ValuesAndPreferencesManager.getUserLoginID();
		// -1 means nobody is logged in. The database manager must exist before the customer can be
		// looked up.
		if (DataManager.currentCustomer == null && customerId != -1 && DataManager.sqlDBmanager != null) {
			DataManager.currentCustomer = DataManager.getCustomerFromDB(customerId);
		}
	}
}
