/*
 * Turns the app's ad, attribution and analytics calls into log lines, with one static method per
 * reported action, grouped by service. Most groups first check a key of
 * AppConfigAndVars.configData, read anew on every call, and only then format their arguments into
 * a message for log. The MAT and campaign-attribution methods log without such a check. Besides
 * logging, three methods have effects: initializeIxmelor starts the imported SDK, the campaign
 * method stores utm values through ValuesAndPreferencesManager, and AdwordsSystem sets a
 * preference flag. The class itself holds no state.
 */
package com.ellebex.net.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.ellebex.net.config.AppConfigAndVars;
import com.ixmelor.api.Ixmelor;

import java.util.Map;

/**
 * Front of the ad, attribution and analytics services (Flurry, AppsFlyer, MAT, Firebase, FOX,
 * Adwords). Their SDKs are not part of this build: every call is logged through mLogger, for the
 * services the configuration enables. The Ixmelor SDK is joined here (initializeIxmelor).
 */
public final class AnalyticsManager {

	/**
	 * A service counts as enabled when its key in the configuration is not null; the check runs on
	 * each call, so a configuration applied later takes effect at once.
	 */
	private static boolean isFlurryEnabled() {
		return AppConfigAndVars.configData.flurryAnalyticsKey != null;
	}

	private static boolean isAppsFlyerEnabled() {
		return AppConfigAndVars.configData.appsFlyerAnalyticsKey != null;
	}

	private static boolean isFireBaseEnabled() {
		return AppConfigAndVars.configData.useFireBaseAnalytics != null;
	}

	/**
	 * Unlike the other checks, this returns the configured flag itself rather than testing for
	 * null.
	 */
	private static boolean isFOXEnabled() {
		return AppConfigAndVars.configData.useFOXAnalytics;
	}

	/**
	 * Shared message format, e.g. log("FOX", "registration") prints "FOX analytics: registration".
	 */
	private static void log(String service, String event) {
		mLogger.printInfo(service + " analytics: " + event);
	}

	// ------------- Ixmelor -------------

	/**
	 * Starts the Ixmelor SDK with the key of the USE_IXMELOR setting, when the setting is present.
	 */
	public static void initializeIxmelor(Context context) {
		String ixmelorKey = AppConfigAndVars.configData.ixmelor;
		// Without the setting the SDK is not started and nothing is logged.
		if (ixmelorKey != null) {
			try {
				Ixmelor.initialize(context, ixmelorKey);
			} catch (IllegalArgumentException e) {
				// Only an IllegalArgumentException from the SDK start is caught and logged, so
				// start-up continues; other exceptions reach the caller.
				mLogger.printError("Ixmelor not started: " + e.getMessage());
			}
		}
	}

	// ------------- Flurry -------------

	public static void flurryAnalyticsStart(Context context) {
		if (isFlurryEnabled()) log("Flurry", "session start " + context.getClass().getSimpleName());
	}

	public static void flurryAnalyticsStop(Context context) {
		if (isFlurryEnabled()) log("Flurry", "session end " + context.getClass().getSimpleName());
	}

	public static void flurryAnalyticsSendEvent(String event, Map<String, String> params, boolean timed) {
		// The text is the event, then params through its toString when not null, then " (timed)"
		// when timed; with null params and timed false only the event name is logged.
		if (isFlurryEnabled()) log("Flurry", event + (params != null ? " " + params : "") + (timed ? " (timed)" : ""));
	}

	public static void flurryAnalyticsEndTimedEvent(String event) {
		if (isFlurryEnabled()) log("Flurry", "end " + event);
	}

	// ------------- Firebase -------------

	public static void fireBaseAnalyticsStart(Context context, Activity activity) {
		// The activity, not the context, names the screen, so activity must not be null while the
		// service is enabled.
		if (isFireBaseEnabled()) log("Firebase", "start " + activity.getClass().getSimpleName());
	}

	public static void fireBaseAnalyticsSendEvent(Context context, String event, String value, String customerId) {
		if (isFireBaseEnabled()) log("Firebase", event + " value=" + value + " customer=" + customerId);
	}

	// ------------- AppsFlyer -------------

	public static void initializeAppsFlyer(Context context) {
		if (isAppsFlyerEnabled()) log("AppsFlyer", "init");
	}

	public static void AppsFlyerDeepLinkin(Context context, String uri) {
		if (isAppsFlyerEnabled()) log("AppsFlyer", "deep link " + uri);
	}

	/**
	 * Each AppsFlyer send-event method ignores its context and passes its two strings to
	 * appsFlyerEvent, which does the enable check.
	 */
	public static void AppsFlyerAnalyticsSendEventLogin(Context context, String event, String value, String customer) {
		appsFlyerEvent(event, value, customer);
	}

	public static void AppsFlyerAnalyticsSendEventLogout(Context context, String event, String customer) {
		// Logout has no value, so null fills that slot and shows as "null" in the log text.
		appsFlyerEvent(event, null, customer);
	}

	public static void AppsFlyerAnalyticsSendEventOpenAccount(Context context, String event, String value, String customer) {
		appsFlyerEvent(event, value, customer);
	}

	/**
	 * For money events the amount fills the value slot and the currency the detail slot.
	 */
	public static void AppsFlyerAnalyticsSendEventDeposit(Context context, String event, String amount, String currency) {
		appsFlyerEvent(event, amount, currency);
	}

	public static void AppsFlyerAnalyticsSendEventFirstTimeDeposit(Context context, String event, String amount, String currency) {
		appsFlyerEvent(event, amount, currency);
	}

	public static void AppsFlyerAnalyticsSendEventWithdrawal(Context context, String event, String amount, String currency) {
		appsFlyerEvent(event, amount, currency);
	}

	public static void AppsFlyerAnalyticsSendEventCancelWithdrawal(Context context, String event, String amount, String currency) {
		appsFlyerEvent(event, amount, currency);
	}

	public static void AppsFlyerAnalyticsSendEventOpenPosition(Context context, String event, String amount, String currency) {
		appsFlyerEvent(event, amount, currency);
	}

	public static void AppsFlyerNewAccountInternovusPixel() {
		if (isAppsFlyerEnabled()) log("AppsFlyer", "Internovus new account pixel");
	}

	public static void AppsFlyerAfterSignUpSuccesInternovusPixel(String customerId) {
		if (isAppsFlyerEnabled()) log("AppsFlyer", "Internovus sign-up pixel " + customerId);
	}

	/**
	 * Joins the three parts with spaces, e.g. ("Deposit", "100", "USD") gives "AppsFlyer
	 * analytics: Deposit 100 USD".
	 */
	private static void appsFlyerEvent(String event, String value, String detail) {
		if (isAppsFlyerEnabled()) log("AppsFlyer", event + " " + value + " " + detail);
	}

	// ------------- Google campaign attribution -------------

	/**
	 * Keeps the campaign of an attribution link (utm_campaign / utm_content), which the open
	 * account forms send in place of the configured campaign.
	 */
	public static void googleAnalyticsSendCompaignAttributionData(Context context, Uri uri) {
		// This is logged before any check, so a null uri is logged as "null" and then ignored.
		log("Google", "campaign attribution " + uri);
		// getQueryParameter throws on opaque URIs such as mailto: ones, so only hierarchical URIs
		// are read.
		if (uri != null && uri.isHierarchical()) {
			String campaign = uri.getQueryParameter("utm_campaign");
			// A missing or empty utm_campaign keeps the campaign saved earlier. Otherwise
			// utm_content is stored with it, and when absent it is null, so saveCampaign removes
			// the sub-campaign key; e.g. "?utm_campaign=spring" stores "spring" and clears the
			// sub-campaign.
			if (campaign != null && !campaign.equals("")) {
				ValuesAndPreferencesManager.saveCampaign(campaign, uri.getQueryParameter("utm_content"));
			}
		}
	}

	// ------------- MAT -------------

	public static void initializeMAT(Context context) {
		// The MAT methods log without any configuration check.
		log("MAT", "init");
	}

	public static void MATmeasureSession() {
		log("MAT", "measure session");
	}

	public static void MAtAnalyticsSendEventLogin(String event, String customerId, String name, String email) {
		log("MAT", event + " " + customerId + " " + name + " " + email);
	}

	public static void MAtAnalyticsSendEventLogout(String event, String customerId, String name) {
		log("MAT", event + " " + customerId + " " + name);
	}

	public static void MAtAnalyticsSendEventOpenAccount(String event, String customerId, String email) {
		log("MAT", event + " " + customerId + " " + email);
	}

	public static void sendMATAnalitycsOpenPositionEvent(String event, String customerId, String name, String direction,
			String gameType, String assetName, String amount, String currency) {
		log("MAT", event + " " + customerId + " " + direction + " " + gameType + " " + assetName + " " + amount + " " + currency);
	}

	public static void sendMATAnalitycsDepositEvent(String event, String customerId, String amount, String currency, String name) {
		log("MAT", event + " " + customerId + " " + amount + " " + currency);
	}

	public static void sendMATAnalitycsFirstTimeDepositEvent(String event, String customerId, String amount, String currency, String name) {
		log("MAT", event + " " + customerId + " " + amount + " " + currency);
	}

	public static void sendMATAnalitycsWithdrawalEvent(String event, String customerId, String amount, String currency, String name) {
		log("MAT", event + " " + customerId + " " + amount + " " + currency);
	}

	public static void sendMATAnalitycsCancelWithdrawalEvent(String event, String customerId, String amount, String currency) {
		log("MAT", event + " " + customerId + " " + amount + " " + currency);
	}

	// ------------- FOX -------------

	public static void startFOX(Context context, Intent intent) {
		// A null intent is logged as "start null" instead of failing.
		if (isFOXEnabled()) log("FOX", "start " + (intent != null ? intent.getData() : null));
	}

	public static void FOXRegistration() {
		if (isFOXEnabled()) log("FOX", "registration");
	}

	public static void FOXDeposit(String customerId, String amount) {
		if (isFOXEnabled()) log("FOX", "deposit " + customerId + " " + amount);
	}

	// ------------- Adwords -------------

	/**
	 * Reports the install conversion once; the flag is kept in the preferences.
	 */
	public static void AdwordsSystem(Context context) {
		// Nothing happens without a conversion key; with one, the advertiser id and key are logged
		// and then the sent flag is stored.
		if (AppConfigAndVars.configData.adwordsConversionKey != null) {
			log("Adwords", "conversion " + AppConfigAndVars.configData.adwordsAdvertiserId + " " + AppConfigAndVars.configData.adwordsConversionKey);
			ValuesAndPreferencesManager.saveIndicateIfAdwordsWasSent();
		}
	}
}
