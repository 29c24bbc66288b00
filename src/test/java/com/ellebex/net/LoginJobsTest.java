/*
 * Drives the login screen and its side paths through AppDriver against StubServer: password login
 * with and without "save password", Facebook sign-in, the open-account forms, the web redirect,
 * forgotten password, and token expiry. Each test first passes SplashActivity so the configuration
 * is loaded, then opens LoginActivity and works its views directly. It waits for server replies
 * with app.settle(8000) and reads the results from visible texts, DataManager and
 * ValuesAndPreferencesManager. Settings a test changes on the server or in the static
 * AppConfigAndVars.configData are put back in finally blocks, because that state outlives the
 * test.
 */
package com.ellebex.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.EditText;
import android.widget.TextView;

import com.ellebex.net.adapters.PickerObject;
import com.ellebex.net.config.AppConfigAndVars;
import com.ellebex.net.datamng.DataManager;
import com.ellebex.net.lang.LanguageManager;
import com.ellebex.net.utils.ValuesAndPreferencesManager;
import com.ellebex.stub.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Jobs J5-J8 and J24: logging in, opening an account, forgotten password, token expiry. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest
{
	/**
	 * A fresh driver for each test; current points at the activity that is in front.
	 */
	private final AppDriver app = new AppDriver();

	@Before
	public void servers()
	{
		// Runs before every test, so each one starts with the servers up.
		AppDriver.startServers();
	}

	// J5: empty and wrong password refused; right one with "save password" stores the customer; next start logs in by itself
	@Test
	public void logInThenAutomaticLoginOnNextStart()
	{
		app.open(SplashActivity.class, null);
		// Passes the splash screen, which loads the configuration that the login screen relies on.
		app.next();
		Activity login = app.open(LoginActivity.class, null);
		login.findViewById(R.id.loginButton).performClick();
		// The check for empty fields runs at once, with no server round trip, so no settle is
		// needed before reading the message.
		assertTrue(app.visibleTexts().contains(LanguageManager.getLanguageStringValue("loginMissingFieldsMessage")));

		type(login, R.id.userNameBox, "demo@ellebex.test");
		type(login, R.id.passWordBox, "wrong");
		login.findViewById(R.id.loginButton).performClick();
		// The login request goes to the server off the main thread; settle gives it up to 8000 ms
		// to answer.
		app.settle(8000);
		assertTrue(app.visibleTexts().contains(LanguageManager.getLanguageStringValue("loginFailedMessage")));

		type(login, R.id.passWordBox, "demo1234");
		((CheckBox) login.findViewById(R.id.checkBox_autologin)).setChecked(true);
		login.findViewById(R.id.loginButton).performClick();
		app.settle(8000);
		assertEquals(MainTabActivity.class, app.current.getClass());
		assertEquals(View.GONE, app.current.findViewById(R.id.credentialsBanner).getVisibility());
		// Only the login with "save password" ticked stores the customer, so exactly one is
		// registered.
		assertEquals(1, DataManager.getNumOfCutomersRegistered());

		// A second start through the splash screen must reach MainTab without the login screen,
		// using the stored customer.
		app.open(SplashActivity.class, null);
		app.next();
		assertEquals(MainTabActivity.class, app.current.getClass());
		assertEquals("Demo", DataManager.currentCustomer.FirstName);
	}

	// J5: "save password" ticked on a failed try, then unticked on the right password, leaves automatic login off
	@Test
	public void savePasswordUntickedAfterAFailedTry()
	{
		app.open(SplashActivity.class, null);
		app.next();
		Activity login = app.open(LoginActivity.class, null);
		type(login, R.id.userNameBox, "demo@ellebex.test");
		type(login, R.id.passWordBox, "wrong");
		((CheckBox) login.findViewById(R.id.checkBox_autologin)).setChecked(true);
		login.findViewById(R.id.loginButton).performClick();
		app.settle(8000);
		assertTrue(app.visibleTexts().contains(LanguageManager.getLanguageStringValue("loginFailedMessage")));

		// The checkbox state at the successful login decides: ticked on the failed try but
		// unticked here, so constant login stays off.
		type(login, R.id.passWordBox, "demo1234");
		((CheckBox) login.findViewById(R.id.checkBox_autologin)).setChecked(false);
		login.findViewById(R.id.loginButton).performClick();
		app.settle(8000);
		assertEquals(MainTabActivity.class, app.current.getClass());
		assertFalse(ValuesAndPreferencesManager.isConstantLogin());
	}

	// J6: Facebook sign-in (stand-in): cancelled leaves the user on the login screen; signed in logs in through the platform
	@Test
	public void logInWithFacebook() throws Exception
	{
		// Set before the splash start so the loaded configuration carries an app id for Facebook.
		StubServer.setSetting("mobileSettings.socialSettings.facebookAppId", "1234567890");
		app.open(SplashActivity.class, null);
		app.next();
		// Cleared on the server again once the configuration is loaded, so later starts in the
		// same run see no social settings.
		StubServer.setSetting("mobileSettings.socialSettings", org.json.JSONObject.NULL);
		// Counts activations made so far, so the check below sees only the ones added by opening
		// the login screen.
		int activations = java.util.Collections.frequency(com.facebook.appevents.AppEventsLogger.getLoggedEvents(), "fb_mobile_activate_app");
		Activity login = app.open(LoginActivity.class, null);
		// the label's app id is the app's own: the screen activates the app events logger
		assertTrue(java.util.Collections.frequency(com.facebook.appevents.AppEventsLogger.getLoggedEvents(), "fb_mobile_activate_app") > activations);
		// With no signed-in user the sign-in comes back without a login, and the screen stays on
		// LoginActivity.
		facebook(login);
		assertEquals(LoginActivity.class, app.current.getClass());

		// With a signed-in user set, the same button now completes a login through the platform.
		com.facebook.login.LoginManager.setSignedInUser("fb-user-1", "fb-token-1");
		try
		{
			facebook(login);
			app.settle(8000);
			assertEquals(MainTabActivity.class, app.current.getClass());
			assertEquals("Facebook", DataManager.currentCustomer.FirstName);
		}
		finally
		{
			com.facebook.login.LoginManager.setSignedInUser(null, null);
			// configData is static and keeps the app id into later tests unless it is reset here.
			AppConfigAndVars.configData.faceBookAppID = null;
		}
	}

	// J7: the form refuses empty fields and a bad e-mail; filled in, the account is opened and the new customer logged in
	@Test
	public void openAccount() throws Exception
	{
		app.open(SplashActivity.class, null);
		app.next();
		Activity login = app.open(LoginActivity.class, null);
		// Opens the in-app form, since no web redirect is set; settle returns the activity that is
		// then in front.
		login.findViewById(R.id.openAccountSplashButton1).performClick();
		Activity form = app.settle(8000);
		assertEquals(OpenAccountActivity.class, form.getClass());
		// Sending the empty form first shows the terms error; the neutral button closes that
		// dialog, and idling the main looper runs what the close posted.
		form.findViewById(R.id.openAccountButton2).performClick();
		assertTrue(app.visibleTexts().contains(LanguageManager.getLanguageStringValue("acceptTermsError")));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();

		type(form, R.id.firstNameET1, "Anna");
		type(form, R.id.lastNameET1, "Berg");
		// An e-mail with no "@" part fills every other field correctly, so the only refusal left
		// is invalidEmail.
		type(form, R.id.emailET1, "anna.berg");
		type(form, R.id.phoneArea1, "25");
		type(form, R.id.phoneNumber1, "887766");
		type(form, R.id.passET1, "secret123");
		type(form, R.id.confrimPassET1, "secret123");
		form.findViewById(R.id.countryET1).performClick();
		pick("Cyprus");
		form.findViewById(R.id.currencyET1).performClick();
		pick("USD");
		// The captcha must match the code the server issued last for this form.
		type(form, R.id.securityCaptchaCodeField1, StubServer.lastCaptcha());
		form.findViewById(R.id.openAccountButton2).performClick();
		assertTrue(app.visibleTexts().contains(LanguageManager.getLanguageStringValue("invalidEmail")));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();

		type(form, R.id.emailET1, "anna.berg@ellebex.test");
		form.findViewById(R.id.openAccountButton2).performClick();
		app.settle(8000);
		assertTrue(form.isFinishing());
		// The form finishes with RESULT_OK, and the new customer is already current before the
		// login screen gets the result.
		assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
		assertEquals("Anna", DataManager.currentCustomer.FirstName);
		// The form's result is delivered to the login screen by hand, as its onActivityResult
		// would get it, and that moves the app on to MainTab.
		shadowOf(login).receiveResult(new Intent(login, OpenAccountActivity.class), Activity.RESULT_OK, null);
		app.settle(8000);
		assertEquals(MainTabActivity.class, app.current.getClass());
		assertTrue(app.visibleTexts().contains(LanguageManager.getLanguageStringValue("accountOpenedSuccessfully")));
	}

	// J7 (Cepat form of a regulated label): nationality and birth date picked; a US-reportable person is refused, anyone else gets the account
	@Test
	public void openCepatAccount() throws Exception
	{
		// All three regulation flags on make the open-account button lead to
		// CepatOpenAccountActivity.
		regulated("1");
		try
		{
			app.open(SplashActivity.class, null);
			app.next();
			Activity login = app.open(LoginActivity.class, null);
			login.findViewById(R.id.openAccountSplashButton1).performClick();
			Activity form = app.settle(8000);
			assertEquals(CepatOpenAccountActivity.class, form.getClass());
			form.findViewById(R.id.nationality_cepat_et).performClick();
			pick("Germany");
			form.findViewById(R.id.countryET1).performClick();
			pick("Cyprus");
			// DatePickerDialog months count from 0, so updateDate(1980, 4, 1) picks May and the
			// field shows "1-5-1980".
			form.findViewById(R.id.age_cepat).performClick();
			((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(1980, 4, 1);
			((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			shadowOf(android.os.Looper.getMainLooper()).idle();
			// The pickers write their choices into the form, and these texts are then visible.
			assertTrue(app.visibleTexts().containsAll(java.util.Arrays.asList("Germany", "1-5-1980", "+357")));
			type(form, R.id.firstNameET1, "Cora");
			type(form, R.id.lastNameET1, "Pat");
			type(form, R.id.addressLine1, "1 Main Street");
			type(form, R.id.city_cepat_et, "Limassol");
			type(form, R.id.zip_cepat_et, "3030");
			type(form, R.id.emailET1, "cora.pat@ellebex.test");
			type(form, R.id.phoneNumber1, "99887766");
			type(form, R.id.passET1, "secret123");
			type(form, R.id.confrimPassET1, "secret123");
			type(form, R.id.securityCaptchaCodeField1, StubServer.lastCaptcha());
			((CheckBox) form.findViewById(R.id.check_box_us_reportable)).setChecked(true);
			form.findViewById(R.id.openAccountButton2).performClick();
			assertTrue(app.visibleTexts().contains(LanguageManager.getLanguageStringValue("fillFormCorrectly")));
			((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
			shadowOf(android.os.Looper.getMainLooper()).idle();
			((CheckBox) form.findViewById(R.id.check_box_us_reportable)).setChecked(false);
			form.findViewById(R.id.openAccountButton2).performClick();
			app.settle(8000);
			assertTrue(form.isFinishing());
			assertEquals("Cora", DataManager.currentCustomer.FirstName);
			shadowOf(login).receiveResult(new Intent(login, CepatOpenAccountActivity.class), Activity.RESULT_OK, null);
			app.settle(8000);
			assertEquals(MainTabActivity.class, app.current.getClass());
			// After the account is opened under regulation, MainTab asks the user to finish the
			// regulation process.
			assertTrue(app.visibleTexts().contains(LanguageManager.getLanguageStringValue("pleaseFinishReguletionProcess")));
		}
		finally
		{
			regulated(null);
		}
	}

	// J7 (web redirect): with an open-account page configured, the button opens it in the browser instead of a form
	@Test
	public void openAccountOnTheWeb() throws Exception
	{
		StubServer.setSetting("mobileSettings.redirect.redirectOpenAccountURL", "http://localhost:8080/register");
		// With internal set to "0" the configured page opens in an outside browser, not inside the
		// app.
		StubServer.setSetting("mobileSettings.redirect.internal", "0");
		try
		{
			app.open(SplashActivity.class, null);
			app.next();
			Activity login = app.open(LoginActivity.class, null);
			login.findViewById(R.id.openAccountSplashButton1).performClick();
			Intent browser = shadowOf(login).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, browser.getAction());
			assertEquals("http://localhost:8080/register", browser.getDataString());
		}
		finally
		{
			StubServer.setSetting("mobileSettings.redirect", org.json.JSONObject.NULL);
			// configData.redirect is static, so it is cleared here as well as on the server.
			AppConfigAndVars.configData.redirect = false;
		}
	}

	// J8: forgot password: a bad e-mail and a wrong security code are refused; the right code sends the message
	@Test
	public void forgotPassword() throws Exception
	{
		app.open(SplashActivity.class, null);
		app.next();
		Activity login = app.open(LoginActivity.class, null);
		login.findViewById(R.id.forgotPassSplashButton1).performClick();
		app.settle(8000);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.forgotPasswordEmail)).setText("demo");
		dialog.findViewById(R.id.forgotPasswordSend).performClick();
		assertEquals(LanguageManager.getLanguageStringValue("invalidEmail"), ((TextView) dialog.findViewById(R.id.forgotPasswordMessage)).getText().toString());

		((EditText) dialog.findViewById(R.id.forgotPasswordEmail)).setText("demo@ellebex.test");
		((EditText) dialog.findViewById(R.id.forgotPasswordCaptchaCode)).setText("wrong");
		dialog.findViewById(R.id.forgotPasswordSend).performClick();
		app.settle(8000);
		assertEquals(LanguageManager.getLanguageStringValue("pleaseEnterCaptchaCode"), ((TextView) dialog.findViewById(R.id.forgotPasswordMessage)).getText().toString());

		((EditText) dialog.findViewById(R.id.forgotPasswordCaptchaCode)).setText(StubServer.lastCaptcha());
		dialog.findViewById(R.id.forgotPasswordSend).performClick();
		app.settle(8000);
		// The right code closes the dialog, and the confirmation shows on the screen beneath it.
		assertFalse(dialog.isShowing());
		assertTrue(app.visibleTexts().contains(LanguageManager.getLanguageStringValue("messageSent")));
	}

	// J24: an expired token is renewed silently for automatic login; otherwise the user is logged out (from MainTab and from My account)
	@Test
	public void tokenExpiry()
	{
		app.open(SplashActivity.class, null);
		app.next();
		Activity login = app.open(LoginActivity.class, null);
		type(login, R.id.userNameBox, "demo@ellebex.test");
		type(login, R.id.passWordBox, "demo1234");
		((CheckBox) login.findViewById(R.id.checkBox_autologin)).setChecked(true);
		login.findViewById(R.id.loginButton).performClick();
		app.settle(8000);
		// The token saved by this login is kept so that a renewal can be compared with it below.
		String token = ValuesAndPreferencesManager.getToken();

		// An expiry of 1000 ms after the epoch is long past, so the next screen sees an expired
		// token.
		ValuesAndPreferencesManager.saveUserTokenData("expired", 1000L);
		app.open(MainTabActivity.class, null);
		assertEquals(View.GONE, app.current.findViewById(R.id.credentialsBanner).getVisibility());
		// With constant login on, MainTab renews the token silently: the banner stays hidden, the
		// token equals the saved one, and the new expiry lies in the future.
		assertEquals(token, ValuesAndPreferencesManager.getToken());
		assertTrue(ValuesAndPreferencesManager.getTokenExpirationDate() > System.currentTimeMillis());

		// Login type 0 turns automatic renewal off, so the same expired token now logs the user
		// out and shows the banner.
		ValuesAndPreferencesManager.saveLoginType(0);
		ValuesAndPreferencesManager.saveUserTokenData("expired", 1000L);
		app.open(MainTabActivity.class, null);
		assertEquals(View.VISIBLE, app.current.findViewById(R.id.credentialsBanner).getVisibility());
		assertEquals(null, DataManager.currentCustomer);

		// Logs in again, then expires the token once more to check that MyAccountActivity sends
		// the user back to LoginActivity.
		app.login("demo@ellebex.test", "demo1234");
		ValuesAndPreferencesManager.saveUserTokenData("expired", 1000L);
		app.open(MyAccountActivity.class, null);
		assertEquals(LoginActivity.class, app.current.getClass());
	}

	/** Makes the stand-in's label regulated (all three flags: the Cepat form), or with null unregulated again. */
	private static void regulated(String on) throws Exception
	{
		// With on null the first two settings are cleared, and regulationEnable is written as "0"
		// instead of null.
		StubServer.setSetting("regulationEnableCysecCepat", on);
		StubServer.setSetting("regulationUseDynamicModules", on);
		StubServer.setSetting("regulationEnable", on == null ? "0" : on);
		// Reset because the app only ever sets this flag, so a value left over from an earlier
		// test would leak into the next one.
		AppConfigAndVars.configData.isNewRegulation = false; // only ever raised by the app: as in a fresh process
	}

	/** The Facebook button: the stand-in sign-in activity answers, and its result goes back to the login screen. */
	private void facebook(Activity login)
	{
		login.findViewById(R.id.loginFacebook).performClick();
		// The button starts the sign-in activity for a result; that request carries the intent
		// which the sign-in activity is built from.
		ShadowActivity.IntentForResult request = shadowOf(login).getNextStartedActivityForResult();
		// Removes the same start from the plain started-activity queue, so later
		// getNextStartedActivity checks do not see it.
		shadowOf(login).getNextStartedActivity();
		// setup runs the sign-in activity through its start, which sets its result code and
		// intent.
		Activity fb = Robolectric.buildActivity(com.facebook.FacebookActivity.class, request.intent).setup().get();
		shadowOf(login).receiveResult(request.intent, shadowOf(fb).getResultCode(), shadowOf(fb).getResultIntent());
	}

	/** Picks an item of the list picker dialog by its text. */
	private void pick(String text)
	{
		// Waits first so the picker dialog, and any list it loads, is up before the search.
		app.settle(8000);
		ListView list = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
		for (int i = 0; i < list.getAdapter().getCount(); i++)
		{
			Object item = list.getAdapter().getItem(i);
			// Only PickerObject items are compared, by objectName, and the first match is clicked.
			if (item instanceof PickerObject && text.equals(((PickerObject) item).objectName))
			{
				shadowOf(list).performItemClick(i);
				return;
			}
		}
		// Fails loudly when the text is not listed, instead of going on with nothing picked.
		throw new AssertionError("no " + text + " to pick");
	}

	/**
	 * Searches depth first, the given view included, and returns the first view of the type, or
	 * null when there is none.
	 */
	private static <T> T find(View view, Class<T> type)
	{
		if (type.isInstance(view))
			return type.cast(view);
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
			{
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null)
					return found;
			}
		return null;
	}

	/**
	 * Sets the text directly on the EditText with the given id; a view of another type fails the
	 * cast.
	 */
	static void type(Activity activity, int id, String text)
	{
		((EditText) activity.findViewById(id)).setText(text);
	}
}
