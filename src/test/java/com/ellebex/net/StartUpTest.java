package com.ellebex.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.ellebex.net.config.AppConfigAndVars;
import com.ellebex.net.datamng.DataManager;
import com.ellebex.net.lang.LanguageManager;
import com.ellebex.net.utils.ValuesAndPreferencesManager;

import java.net.CookieHandler;
import java.net.CookieManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Start-up (jobs.md §0, I1-I5): the Application the manifest names, as Robolectric creates it,
 * leaves the local configuration, preferences, language, database and cookie manager ready.
 */
@RunWith(RobolectricTestRunner.class)
public class StartUpTest {

	/**
	 * RuntimeEnvironment.getApplication returns the Application Robolectric built from the
	 * manifest before the test method ran, so every check below reads state that start-up has
	 * already set.
	 */
	@Test
	public void applicationStartUpPreparesWhatTheFirstScreenNeeds() {
		Context app = RuntimeEnvironment.getApplication();
		assertTrue(app instanceof EllebexApplication);

		// I1: res/raw/config_data_file.xml points the app at the local server
		assertEquals("localhost:8080", AppConfigAndVars.configData.settings_host);
		assertEquals("localhost:8080", AppConfigAndVars.configData.site_host);
		// I2: preferences are open and nobody is logged in
		assertEquals(-1, ValuesAndPreferencesManager.getUserLoginID());
		// I4: a language is loaded (the configured default, else English)
		assertTrue(LanguageManager.isLanguageLoaded);
		// "en" is expected both when the configured default is English and when no default is
		// found, so this assertion cannot tell the two cases apart.
		assertEquals("en", LanguageManager.getCurrentLanguageLocal());
		// I3: the database answers
		assertEquals(0, DataManager.getNumOfCutomersRegistered());
		// I5: cookies are kept for the account requests
		assertTrue(CookieHandler.getDefault() instanceof CookieManager);
	}
}
