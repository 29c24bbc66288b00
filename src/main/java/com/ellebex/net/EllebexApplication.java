package com.ellebex.net;

import android.app.Application;

import com.ellebex.net.config.ConfigParser;
import com.ellebex.net.connection.GeneralRestClient;
import com.ellebex.net.datamng.DataManager;
import com.ellebex.net.lang.LanguageManager;
import com.ellebex.net.utils.ValuesAndPreferencesManager;

/**
 * Makes the start-up calls the screens rely on before the first one is created: local
 * configuration, preferences, language, data manager (database and caches) and the cookie manager.
 */
public class EllebexApplication extends Application {

	@Override
	public void onCreate() {
		// Runs once per process, before any activity is created, so every screen can count on
		// these start-up calls having been made in this order.
		super.onCreate();
		ConfigParser.initAppConfigurationFile(this);
		ValuesAndPreferencesManager.initPrefManager(this);
		LanguageManager.initLanguageManager(this);
		DataManager.initDataManagerInstance(this);
		GeneralRestClient.initConnectionCookieManager();
	}
}
