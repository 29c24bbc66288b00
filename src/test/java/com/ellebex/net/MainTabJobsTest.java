/*
 * Checks the main screen, the language picker, settings, the web pages, the rating prompt and the
 * exit dialog, all through one AppDriver and Robolectric shadows. Most tests first log in as the
 * demo customer with logIn, which goes through the splash screen to MainTabActivity. Dialog
 * results are read from ShadowDialog's latest dialog. After each button press the main looper is
 * idled so that work posted by the click has run before any assert. Row texts come from inflating
 * adapter views and collecting every TextView underneath.
 */
package com.ellebex.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ellebex.net.datamng.DataManager;
import com.ellebex.net.lang.LanguageManager;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs J9, J10, J23, J31-J34: the main screen, language, settings and leaving the app. */
@RunWith(RobolectricTestRunner.class)
public class MainTabJobsTest
{
	private final AppDriver app = new AppDriver();

	@Before
	public void servers()
	{
		AppDriver.startServers();
	}

	// J9: a product shows its assets with rates; a favourite is counted and opens "My assets"; refresh reloads the platform data
	@Test
	public void browseProductsAssetsAndFavourites()
	{
		logIn();
		Activity main = app.current;
		// Product tiles carry Integer tags; tag 0 (autoboxed) selects the first product, and the
		// settle lets its assets load.
		main.findViewById(R.id.productScrollContainerView).findViewWithTag(0).performClick();
		app.settle(8000);
		ListView assets = (ListView) main.findViewById(R.id.tradeListView);
		View row = null;
		// Stops at the first row whose texts include "EUR/USD"; the matching row is inflated again
		// to get the view that is clicked.
		for (int i = 0; row == null && i < assets.getAdapter().getCount(); i++)
			if (texts(assets.getAdapter().getView(i, null, assets)).contains("EUR/USD"))
				row = assets.getAdapter().getView(i, null, assets);
		row.findViewById(R.id.favoriteCheckBox).performClick();
		// A single favourite raises the open-position counter to "1".
		assertEquals("1", ((TextView) main.findViewById(R.id.openPosCounter)).getText().toString());
		main.findViewById(R.id.topActionButton1).performClick();
		assertEquals(LanguageManager.getLanguageStringValue("myAssets"), ((TextView) main.findViewById(R.id.actionTitle1)).getText().toString());
		// Back from My assets returns to the trade title; it does not leave the screen.
		main.onBackPressed();
		assertEquals(LanguageManager.getLanguageStringValue("trade"), ((TextView) main.findViewById(R.id.actionTitle1)).getText().toString());

		// After the platform data reloads, the product layout must show again, and the favourite
		// count must still be 1 once the product is reopened.
		main.findViewById(R.id.refreshMainDataButton1).performClick();
		app.settle(8000);
		assertEquals(View.VISIBLE, main.findViewById(R.id.productLay).getVisibility());
		main.findViewById(R.id.productScrollContainerView).findViewWithTag(0).performClick();
		app.settle(8000);
		assertEquals("1", ((TextView) main.findViewById(R.id.openPosCounter)).getText().toString());
	}

	// J10: the flag button offers the configured languages; German is fetched and the texts change, English brings them back
	@Test
	public void chooseLanguage()
	{
		// The splash runs first; the login screen is then opened directly to reach the flag
		// button.
		app.open(SplashActivity.class, null);
		app.next();
		Activity login = app.open(LoginActivity.class, null);
		pickLanguage(login, "Deutsch");
		// "Anmelden" appears only once the German strings have been fetched and applied.
		assertEquals("Anmelden", ((Button) login.findViewById(R.id.loginButton)).getText().toString());
		pickLanguage(login, "English");
		assertEquals("Login", ((Button) login.findViewById(R.id.loginButton)).getText().toString());
	}

	// J23: settings show the version and the automatic-login choice; logout ends the session and returns to login
	@Test
	public void settingsAndLogout()
	{
		logIn();
		Activity settings = app.open(SettingsActivity.class, null);
		assertTrue(app.visibleTexts().contains("v1.0.0"));
		assertTrue(app.visibleTexts().contains(LanguageManager.getLanguageStringValue("autoLogin")));
		settings.findViewById(R.id.log_out_text).performClick();
		app.settle(8000);
		assertEquals(LoginActivity.class, app.current.getClass());
		// Logout must clear the shared current customer, not only change the screen.
		assertNull(DataManager.currentCustomer);
	}

	// J31: contact us and the FAQ open the label's pages in the app's web view, in the user's language
	@Test
	public void contactUsAndFaqPages()
	{
		logIn();
		Activity main = app.current;
		main.findViewById(R.id.contactUsTabBT).performClick();
		app.settle(8000);
		assertEquals(WebRegistrationActivity.class, app.current.getClass());
		// The shadow WebView records the last URL it was asked to load: the label's contact page
		// plus lang=en for English.
		assertEquals("http://localhost:8080/contact?lang=en", shadowOf((android.webkit.WebView) app.current.findViewById(R.id.webview01)).getLastLoadedUrl());
		// The driver goes back to the main screen so that the my-account tab click acts on it.
		app.current = main;
		app.click(R.id.myaccountTabBT);
		app.pick(LanguageManager.getLanguageStringValue("faq"));
		assertEquals("http://localhost:8080/faq?lang=en", shadowOf((android.webkit.WebView) app.current.findViewById(R.id.webview01)).getLastLoadedUrl());
	}

	// J32: the rating prompt waits for enough starts over some days, then offers the store page
	@Test
	public void rateTheApp()
	{
		app.open(SplashActivity.class, null);
		app.next();
		// On a fresh first run no rating dialog may be showing, even after four seconds of posted
		// work.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());

		// Seeds the rater's preferences: four launches and a first launch 3 × 24 × 3600 × 1000 =
		// 259,200,000 ms ago, so the next start qualifies for the prompt.
		RuntimeEnvironment.getApplication().getSharedPreferences("application_rater", 0).edit()
				.putLong("launch_count", 4).putLong("first_launch", System.currentTimeMillis() - 3L * 24 * 3600 * 1000).commit();
		app.open(SplashActivity.class, null);
		Activity main = app.next();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		// The message template's "@" is filled with the app name.
		assertTrue(app.visibleTexts().contains(LanguageManager.getLanguageStringValue(LanguageManager.RATE_APPLICATION_MESSAGE).replace("@", "Ellebex")));
		click(DialogInterface.BUTTON_POSITIVE);
		// The positive button must start an activity whose data is the store URI for this package.
		Intent store = shadowOf(main).getNextStartedActivity();
		assertEquals("market://details?id=com.ellebex.net", store.getDataString());
	}

	// J34: back on the main screen asks first; cancel stays, OK leaves the app
	@Test
	public void exitTheApp()
	{
		app.open(SplashActivity.class, null);
		Activity main = app.next();
		main.onBackPressed();
		assertTrue(app.visibleTexts().contains(LanguageManager.getLanguageStringValue("exitAppText")));
		// The positive button must leave the main screen running, and the negative button must
		// finish it.
		click(DialogInterface.BUTTON_POSITIVE);
		assertFalse(main.isFinishing());
		main.onBackPressed();
		click(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(main.isFinishing());
	}

	/**
	 * Presses a button on the most recently created dialog, then idles the main looper so the
	 * click's handler has run.
	 */
	private static void click(int button)
	{
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void logIn()
	{
		app.open(SplashActivity.class, null);
		app.next();
		Activity login = app.open(LoginActivity.class, null);
		// Reuses the typing helper from the login tests, then waits for the login round trip
		// before checking the screen.
		LoginJobsTest.type(login, R.id.userNameBox, "demo@ellebex.test");
		LoginJobsTest.type(login, R.id.passWordBox, "demo1234");
		login.findViewById(R.id.loginButton).performClick();
		app.settle(8000);
		assertEquals(MainTabActivity.class, app.current.getClass());
	}

	/**
	 * A row matches on its item's toString or on any text in its inflated view, and every matching
	 * row gets clicked.
	 */
	private void pickLanguage(Activity activity, String name)
	{
		activity.findViewById(R.id.ls_lanugaePickerBt).performClick();
		AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
		ListView list = picker.getListView();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (list.getAdapter().getItem(i).toString().contains(name) || texts(list.getAdapter().getView(i, null, list)).contains(name))
				shadowOf(list).performItemClick(i);
		app.settle(8000);
	}

	/**
	 * Builds a new list for each view and merges the children's lists into it, in pre-order.
	 */
	private static java.util.List<String> texts(View view)
	{
		java.util.List<String> texts = new java.util.ArrayList<>();
		if (view instanceof TextView)
			texts.add(((TextView) view).getText().toString());
		if (view instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++)
				texts.addAll(texts(((android.view.ViewGroup) view).getChildAt(i)));
		return texts;
	}
}
