/*
 * Covers the app's start from SplashActivity through AppDriver against StubServer: server and
 * network failures, a forced update, the language by IP, the crash report offer, the network
 * banner and Login deep links. Tests switch server settings and Robolectric shadows (connectivity,
 * package manager) and read outcomes from visible texts, toasts, started intents and static app
 * state. Anything a test changes in StubServer or AppConfigAndVars.configData is restored in
 * finally, because that state lives on into later tests.
 */
package com.ellebex.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.ellebex.net.config.AppConfigAndVars;
import com.ellebex.net.datamng.DataManager;
import com.ellebex.net.lang.LanguageManager;
import com.ellebex.stub.StubServer;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Scanner;
import java.util.TimeZone;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

/** Jobs J1-J4: the program's start from SplashActivity against the stand-in back-end. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest
{
	private final AppDriver app = new AppDriver();

	@Before
	public void servers()
	{
		// Runs before every test, so each one starts with the servers up.
		AppDriver.startServers();
	}

	// J1: no server -> "server unreachable", retried with it back; no internet -> retry dialog; a guest reaches MainTab
	@Test
	public void startWithoutServerThenWithoutInternet() throws Exception
	{
		StubServer.stop();
		try
		{
			app.open(SplashActivity.class, null);
			app.next();
			assertTrue(app.visibleTexts().contains(LanguageManager.getLanguageStringValue("errorCommunicationProblem")));
		}
		finally
		{
			// The server is restarted in finally so that later tests still have it even if the
			// assertion fails; the retry below then finds it up.
			StubServer.start();
		}
		// The negative button goes on without the server reply and reaches MainTab as a guest, so
		// the credentials banner is visible.
		click(DialogInterface.BUTTON_NEGATIVE);
		app.next();
		assertEquals(MainTabActivity.class, app.current.getClass());
		assertEquals(View.VISIBLE, app.current.findViewById(R.id.credentialsBanner).getVisibility());

		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		// A null active network makes the splash report no internet; the saved network is put back
		// before the retry, so the retry succeeds.
		shadowOf(cm).setActiveNetworkInfo(null);
		app.open(SplashActivity.class, null);
		app.next();
		assertTrue(app.visibleTexts().contains(LanguageManager.getLanguageStringValue("errorCheckInternetConnection")));
		shadowOf(cm).setActiveNetworkInfo(network);
		click(DialogInterface.BUTTON_POSITIVE);
		app.next();
		assertEquals(MainTabActivity.class, app.current.getClass());
	}

	// J1: a forced update stops the start with the update dialog, which leads to the store
	@Test
	public void forcedUpdate() throws Exception
	{
		StubServer.setSetting("mobileSettings.additionalFeatures.forceAppUpdateMechanizm.Android", "1.0.1");
		// Written as "5.0", the countdown must still parse to the whole number 5.
		StubServer.setSetting("mobileSettings.tradeSettings.openPositionConfirmationScreenCountDown", "5.0"); // a whole number written as a decimal
		try
		{
			Activity splash = app.open(SplashActivity.class, null);
			app.next();
			assertTrue(app.visibleTexts().contains(LanguageManager.getLanguageStringValue("loginFailedMustUpdateAndroidAppMessage")));
			assertEquals(5, AppConfigAndVars.configData.confirmationDilogTimerCountDownOffset);
			click(DialogInterface.BUTTON_POSITIVE);
			assertEquals("market://details?id=com.ellebex.net", shadowOf(splash).getNextStartedActivity().getDataString());
		}
		finally
		{
			StubServer.setSetting("mobileSettings.additionalFeatures.forceAppUpdateMechanizm.Android", "0.0.0");
			StubServer.setSetting("mobileSettings.tradeSettings.openPositionConfirmationScreenCountDown", null);
			// configData is static, so the forced version would otherwise stay for later tests.
			AppConfigAndVars.configData.appForceUpdateVersionStr = null;
		}
	}

	// J1: with the language by IP on, the visitor's language is loaded and the next screen is started once
	@Test
	public void languageByIpStartsNextScreenOnce() throws Exception
	{
		StubServer.setSetting("mobileSettings.localization.allowLanguageByIP", "1");
		try
		{
			// Built directly, not through AppDriver, so that every activity it starts can be
			// counted here.
			Activity splash = org.robolectric.Robolectric.buildActivity(SplashActivity.class).setup().get();
			int started = 0;
			// Twelve rounds of 500 ms real sleep and one second of looper time give the language
			// request about 6 s of real time; every started activity is drained and counted in
			// each round.
			for (int i = 0; i < 12; i++)
			{
				Thread.sleep(500);
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
				for (; shadowOf(splash).getNextStartedActivity() != null; started++);
			}
			assertTrue(AppConfigAndVars.configData.allowLanguageByIP);
			// Exactly one start proves that the language reply and the normal path did not both
			// open the next screen.
			assertEquals(1, started);
		}
		finally
		{
			StubServer.setSetting("mobileSettings.localization.allowLanguageByIP", "0");
			AppConfigAndVars.configData.allowLanguageByIP = false;
		}
	}

	// J2: a crash is recorded; the next start offers the report: cancel goes on to the app, send hands it to Gmail
	@Test
	public void crashReportOnNextStart() throws Exception
	{
		ComponentName gmail = new ComponentName("com.google.android.gm", "com.google.android.gm.ComposeActivityGmail");
		ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		// Registers a Gmail compose activity that accepts ACTION_SEND with message/rfc822, so the
		// report intent, bound to Gmail's package, resolves.
		packages.addActivityIfNotPresent(gmail);
		packages.addIntentFilterForActivity(gmail, new IntentFilter(Intent.ACTION_SEND, "message/rfc822"));
		app.open(SplashActivity.class, null);
		app.next();
		// The uncaught exception on a fresh thread goes to the installed handler, which writes the
		// report file.
		crash();
		assertTrue(new java.io.File(RuntimeEnvironment.getApplication().getFilesDir(), "stucktrace.txt").exists()); // in the app's own folder
		app.open(SplashActivity.class, null);
		app.next();
		assertTrue(app.visibleTexts().contains(LanguageManager.getLanguageStringValue(LanguageManager.WANT_TO_SEND_REPORT)));
		// Cancel drops the report and lets the start go on to MainTab.
		click(DialogInterface.BUTTON_NEGATIVE);
		app.next();
		assertEquals(MainTabActivity.class, app.current.getClass());

		crash();
		Activity splash = app.open(SplashActivity.class, null);
		app.next();
		click(DialogInterface.BUTTON_POSITIVE);
		Intent mail = shadowOf(splash).getNextStartedActivity();
		assertEquals("com.google.android.gm", mail.getPackage());
		// The mail text is the stored stack trace, so it holds the exception's message.
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("boom"));
	}

	// J3: a streamer drop shows the banner; tapping without network says so; with the server back it reconnects
	@Test
	public void networkErrorBannerAndReconnect() throws Exception
	{
		app.open(SplashActivity.class, null);
		Activity main = app.next();
		View banner = main.findViewById(R.id.networkErrorContainer1);
		assertEquals(View.GONE, banner.getVisibility());
		StubServer.stop();
		// Stopping the server drops the streamer, and the banner should appear within the settle
		// time.
		app.settle(8000);
		assertEquals(View.VISIBLE, banner.getVisibility());
		assertTrue(app.visibleTexts().contains(LanguageManager.getLanguageStringValue("tapToReconnect")));

		ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		main.findViewById(R.id.networkErrorRefreshButton1).performClick();
		app.settle(8000);
		// With no network the reconnect tap only warns with a toast.
		assertEquals(LanguageManager.getLanguageStringValue("errorCheckInternetConnection"), ShadowToast.getTextOfLatestToast());

		shadowOf(cm).setActiveNetworkInfo(network);
		StubServer.start();
		main.findViewById(R.id.networkErrorRefreshButton1).performClick();
		// The toast shows at once on the tap; the banner hides only after the reconnect, hence the
		// settle that follows.
		assertEquals(LanguageManager.getLanguageStringValue("reconnectingToLiveTrading"), ShadowToast.getTextOfLatestToast());
		app.settle(8000);
		assertEquals(View.GONE, banner.getVisibility());
	}

	// J4: a Login deep link with a wrong token is refused; with the customer's token the user lands logged in
	@Test
	public void loginDeepLink() throws Exception
	{
		// Logs in directly over HTTP to get a real token, its expiry and the customer id for
		// building the links.
		JSONObject login = post("http://localhost:8080/Login/login/1", "email=demo%40ellebex.test&password=demo1234");
		SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		iso.setTimeZone(TimeZone.getTimeZone("GMT"));
		// The expiry is given in milliseconds and formatted as GMT with no zone suffix, the form
		// the link carries.
		String expiry = iso.format(new Date(login.getLong("AndroidTokenExpiry")));
		int id = login.getInt("id");

		app.open(SplashActivity.class, link("nottherighttoken", expiry, id));
		app.next();
		assertTrue(app.visibleTexts().contains(LanguageManager.getLanguageStringValue("loginFailedMessage")));

		// An empty token is refused the same way as a wrong one.
		app.open(SplashActivity.class, link("", expiry, id));
		app.next();
		assertTrue(app.visibleTexts().contains(LanguageManager.getLanguageStringValue("loginFailedMessage")));

		app.open(SplashActivity.class, link(login.getString("AndroidToken"), expiry, id));
		app.next();
		assertEquals(MainTabActivity.class, app.current.getClass());
		assertEquals(View.GONE, app.current.findViewById(R.id.credentialsBanner).getVisibility());
		assertEquals(id, DataManager.currentCustomer.id);
	}

	private static Intent link(String token, String expiry, int id)
	{
		// The token, expiry and customer id each go in their own path segment after the Login
		// host.
		return new Intent(Intent.ACTION_VIEW, Uri.parse("ellebex://Login/mobileToken=" + token + "/tokenExpiry=" + expiry + "/customerId=" + id));
	}

	private static JSONObject post(String url, String body) throws Exception
	{
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream())
		{
			// setDoOutput makes the connection send a POST with the form-encoded body.
			out.write(body.getBytes("UTF-8"));
		}
		try (Scanner in = new Scanner(c.getInputStream(), "UTF-8"))
		{
			// "\\A" matches only at the start of input, so next() returns the whole response body
			// as one token.
			return new JSONObject(in.useDelimiter("\\A").next());
		}
	}

	private static void crash() throws InterruptedException
	{
		Thread thread = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				throw new IllegalStateException("boom");
			}
		});
		thread.start();
		// join waits until the thread has died and its uncaught exception has been handled, so the
		// report file exists when crash returns.
		thread.join();
	}


	private static void click(int button)
	{
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
		// Idling runs what the click posted to the main looper before the test goes on.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
