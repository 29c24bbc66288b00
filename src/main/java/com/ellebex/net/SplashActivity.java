/*
 * Runs the launch screen: it reads an optional deep link into a key/value map, reports it to
 * analytics, then walks a chain of setup steps before opening the first real screen. onResume
 * starts the chain at getAppConfigData, which applies a cached or downloaded configuration and
 * moves on to loadPlatformDefaultLanguage or loadVisitorDataInfo. Each step calls the next from
 * its callback, ending in startNextAcitivty and launchProperAppActivity. A missing network or
 * configuration stops the chain with a dialog whose retry restarts it at getAppConfigData. The
 * deep-link map and enableAutomaticLogin, filled in onCreate, are read at the end to pass login
 * token extras to LoginActivity.
 */
package com.ellebex.net;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.support.multidex.MultiDex;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.ellebex.net.config.AppConfigAndVars;
import com.ellebex.net.config.AppConfigDataObject;
import com.ellebex.net.config.ConfigParser;
import com.ellebex.net.config.VisitorData;
import com.ellebex.net.connection.GeneralAPIManager;
import com.ellebex.net.connection.GeneralRestClient.DoneCallback;
import com.ellebex.net.connection.RestResponse;
import com.ellebex.net.connection.StreamerManager;
import com.ellebex.net.datamng.DataManager;
import com.ellebex.net.datamng.DeviceStorageManager;
import com.ellebex.net.dialogs.AlertDialogBuilder;
import com.ellebex.net.dialogs.CustomProgressBar;
import com.ellebex.net.facebook.FaceBookManager;
import com.ellebex.net.lang.LanguageManager;
import com.ellebex.net.lang.LanguageObj;
import com.ellebex.net.parser.GeneralDataParser;
import com.ellebex.net.utils.AnalyticsManager;
import com.ellebex.net.utils.ConnectionChangeManager;
import com.ellebex.net.utils.CrushReportManager;
import com.ellebex.net.utils.CrushReportManager.OnReportActionDialogCallback;
import com.ellebex.net.utils.FormaterManager;
import com.ellebex.net.utils.UtilityFunctions.GeneralHandler;
import com.ellebex.net.utils.ValuesAndPreferencesManager;
import com.ellebex.net.utils.mLogger;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SplashActivity extends Activity
{	
	private GeneralAPIManager generalAPIManager;
	private CustomProgressBar splashProgressBar;
	private TextView versionTextView;
	/**
	 * Set true only when the deep link is Deposit or Login and carries mobileToken, tokenExpiry
	 * and customerId, so launchProperAppActivity can read those three keys from details whenever
	 * this is true.
	 */
	private boolean enableAutomaticLogin = false;
	/**
	 * Deep-link path segments of the form key=value, keyed by the constants below. Stays null when
	 * the activity was opened without intent data; that is harmless because enableAutomaticLogin
	 * then stays false.
	 */
	private HashMap<String, String> details;
	
	/**
	 * Keys used both as deep-link segment names and, for the token keys, as extra names on the
	 * Intent sent to LoginActivity.
	 */
	public static final String USER_ID = "userid";	
	public static final String OPEN_ACCOUNT="OpenAccount";
	public static final String LOGIN="Login";
	public static final String DEPOSIT="Deposit";
	public static final String NAME="name";
	public static final String PASSWORD="password";
	public static final String TOKEN_EXPIRY="tokenExpiry";
	public static final String MOBILE_TYPE="mobileType";
	public static final String MOBILE_TOKEN="mobileToken";
	public static final String CUSTOMER_ID="customerId";
	public static final String EMAIL="email";
	public static final String LANG="lang";
	public static final String AMOUNT="amount";
	public static final String CURRENCY="currency";
	
	/**
	 * Minimum time the splash stays visible, measured from startSplashTimeStamp.
	 */
	private static final int SPLASH_SCREEN_TIMEOUT_MILLIS = 1500;
	/**
	 * Set in getAppConfigData each time loading (re)starts, so a retry restarts the minimum
	 * display time.
	 */
	private long startSplashTimeStamp;
	
	
	/**
	 * Built lazily by NoConfigurationFileAvailbleDialog and reused on later failures, so repeated
	 * failures show the same dialog.
	 */
	private AlertDialogBuilder dialogBuilder;
	
	//APP Indexing
	 private static final String TITLE = AppConfigAndVars.configData.labelName;
	 static Uri APP_URI;
	 /**
	  * Base of the URL passed to the App Indexing view action; TITLE is appended as a path
	  * segment.
	  */
	 static final Uri WEB_URL = Uri.parse("http://www.ellebex.com");
	 /**
	  * Built in onCreate only when checkGooglePlayServices is set; the same flag guards its use in
	  * onStart and onStop.
	  */
	 private GoogleApiClient mClient;


	@Override
	protected void attachBaseContext(Context base)
	{
		super.attachBaseContext(base);
		// Lets the app load classes from secondary dex files on platforms without native multidex
		// support; it must run before any such class is touched.
		MultiDex.install(this);
	}
	/*************** OverRiding Life Cycle Methods ************************/
	@Override
	public void onStart()
	{
		super.onStart();
		AnalyticsManager.fireBaseAnalyticsStart(this,this);
		// Built from the package name, which is only known once a context exists, so it cannot be
		// a static initialiser.
		APP_URI = Uri.parse("android-app://" + getApplicationContext().getPackageName() + "/ellebex/binary/");
		if(AppConfigAndVars.configData.checkGooglePlayServices)
			googleIndexStart();
	}
	
	
	@Override
	public void onStop()
	{
		super.onStop();
		if(AppConfigAndVars.configData.checkGooglePlayServices)
			googleIndexStop();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		AnalyticsManager.initializeAppsFlyer(this);
		AnalyticsManager.initializeMAT(this);
		AnalyticsManager.initializeIxmelor(getApplicationContext());
		if(AppConfigAndVars.configData.checkGooglePlayServices)
			mClient = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build(); 
		if(mLogger.isGlobalShow)
			makeAndPrintHashKey(this);
		
			// Deep-link handling: the URI host names the event and the path segments carry its
			// parameters.
			Intent intent= getIntent(); 
			if(intent.getData()!=null){ 
			Uri data = getIntent().getData(); 
			data.getScheme();
			String event=data.getHost(); //"OpenAccount"
			String[] params; 
				// Links tagged af_deeplink=true go to AppsFlyer; any other link is reported to
				// Google Analytics as campaign attribution data.
				if(data.toString().contains("af_deeplink=true")){ 
					AnalyticsManager.AppsFlyerDeepLinkin(this,data.toString()); 
				}else{
					AnalyticsManager.googleAnalyticsSendCompaignAttributionData(this, data);
				}
		details= new HashMap<String, String>(); 
		// For example a link with host Deposit and path /userid=5/amount=100/currency=USD gives
		// details {userid=5, amount=100, currency=USD}; segments without '=' are ignored.
		List<String> str=data.getPathSegments(); 
			for(int i=0;i<str.size();i++){ 
				if(str.get(i).contains("=")){ 
					// A limit of -1 keeps trailing empty strings, so "amount=" still yields two
					// parts and params[1] is "". Only the first two parts are stored, so "a=b=c"
					// maps a to b.
					params=str.get(i).split("=", -1); 
					details.put(params[0],params[1]); 
				} 
			}
			
			// A missing amount makes Double.valueOf throw on null and a text like "abc" throws
			// NumberFormatException; either way amount becomes "0". Only the MAT deposit event
			// gets this checked value, the other calls get the raw entry.
			String amount= details.get(AMOUNT);
			try{
				Double.valueOf((details.get(AMOUNT)));
			}
			catch(Exception e){
				amount="0";
			}
			
			if(event==null){
				mLogger.printInfo("event is null probebly is deepLinknig feature");
			}
			else if(event.equals(DEPOSIT)){ 
			
					// The Flurry event is sent only when a Flurry key is configured.
					if(AppConfigAndVars.configData.flurryAnalyticsKey!=null){
						Map<String, String> params_deeplinking = new HashMap<String, String>();
						params_deeplinking.put("Amount", details.get(AMOUNT));
						params_deeplinking.put("Currency", DataManager.getCustomerCurrency());
						AnalyticsManager.flurryAnalyticsSendEvent(DEPOSIT, params_deeplinking, false);
					}	
					AnalyticsManager.sendMATAnalitycsDepositEvent("successfulDeposit", details.get(USER_ID), amount, details.get(CURRENCY), details.get(NAME));
					AnalyticsManager.AppsFlyerAnalyticsSendEventDeposit(this,"successfulDeposit",details.get(AMOUNT),details.get(CURRENCY));
					AnalyticsManager.FOXDeposit(details.get(USER_ID), details.get(AMOUNT));
					// Non-short-circuit & still yields true only if all three keys are present.
					if(details.containsKey(MOBILE_TOKEN) & details.containsKey(TOKEN_EXPIRY) & details.containsKey(CUSTOMER_ID))
						enableAutomaticLogin=true; 
			}			
			else if(event.equals(LOGIN)){
	
				if(details.containsKey(MOBILE_TOKEN) & details.containsKey(TOKEN_EXPIRY) & details.containsKey(CUSTOMER_ID)){
					enableAutomaticLogin=true; 
				}
				
			}			
			else if(event.equals(OPEN_ACCOUNT)){
				AnalyticsManager.AppsFlyerAnalyticsSendEventOpenAccount(this, "newCustomerRegistered","XXX", details.get(CUSTOMER_ID));
				AnalyticsManager.MAtAnalyticsSendEventOpenAccount("newCustomerRegistered", details.get(USER_ID), details.get(EMAIL));
				AnalyticsManager.flurryAnalyticsSendEvent("Open Account", null, false);
				AnalyticsManager.FOXRegistration();
		
			} 
	}
		
				// Views are looked up after setContentView so splashProgressBar and
				// versionTextView are ready before onResume starts loading.
				generalAPIManager = new GeneralAPIManager(this);
				setContentView(R.layout.splash_activity_layout);
				splashProgressBar = (CustomProgressBar) findViewById(R.id.customProgressBar1);
				versionTextView = (TextView) findViewById(R.id.currentVersionTextView);
				
				try
				{
				    // Shows the installed versionName, e.g. "v2.3"; if the package cannot be found
				    // the label keeps its layout text and only an error is logged.
				    PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
				    String version = pInfo.versionName;
				    versionTextView.setText("v"+version);
				}
				catch (NameNotFoundException e)
				{
					mLogger.printError(e.getMessage());
				}
	
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		if(AppConfigAndVars.configData.faceBookAppID!=null)
			if(AppConfigAndVars.configData.faceBookAppID.equals(getString(R.string.app_id)))
				FaceBookManager.activateFBAppLogger(this);
	
		// If Gmail is installed and a stored crash report should be shown, the loading chain waits
		// for that dialog and continues from its cancel callback; otherwise loading starts at
		// once.
		final CrushReportManager crushReportManager = new CrushReportManager(this, "stucktrace.txt");
		crushReportManager.setCrushReportDialogActionCallback(new OnReportActionDialogCallback()
		{	
			@Override
			public void onCancel()
			{
				getAppConfigData();
			}
		});
		
		if(appAppInsalled("com.google.android.gm")){
			if(crushReportManager.isToShowCrushNotification())
				crushReportManager.startCrushNotificationDialog();
			else
				getAppConfigData();
		}else
			getAppConfigData();
			
		// Runs on every resume, after the loading chain has been kicked off.
		AnalyticsManager.startFOX(this,getIntent());
	
	
	}
	
	  /**
	   * Returns true when the package manager can resolve the given package name, false when it
	   * throws NameNotFoundException.
	   */
	  private boolean appAppInsalled(String uri) {
		  PackageManager packageManager = getPackageManager();
		  boolean app_installed = false;
		  try {
			  packageManager.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
			  app_installed = true;
		  }
		  catch (PackageManager.NameNotFoundException e){
			  app_installed = false;
		  }
		  return app_installed;
	  }
	
	/**
	 * Entry point of the loading chain, also used by every retry button. Without a network it
	 * shows the no-connection dialog and stops.
	 */
	private void getAppConfigData()
	{	
		if(ConnectionChangeManager.isNetworkAvailable(this))
		{
			startSplashTimeStamp = System.currentTimeMillis();
			splashProgressBar.setVisibility(View.VISIBLE);
			splashProgressBar.startLoadingAnimation();
			
			Runnable taskRunnable = new Runnable()
			{
				@Override
				public void run()
				{
					// A stored config is used as is while the current UTC time is at or before its
					// expiryTTL; once past it, or when none is stored, a fresh copy is requested
					// from the server.
					AppConfigDataObject configDataObject = DeviceStorageManager.getSerializedConfigObjectFromInternalStorage(SplashActivity.this);
					if(configDataObject!=null)
					{
						Calendar GMTtime = Calendar.getInstance(AppConfigAndVars.DEVICE_CALENDAR_TIME_ZONE_UTC);
						if (GMTtime.getTimeInMillis() > configDataObject.expiryTTL)
							getAppPerLabelConfiguration();
						else
						{
							AppConfigAndVars.configData.applyConfiguration(configDataObject);
							if(AppConfigAndVars.configData.allowLocalization)
								loadPlatformDefaultLanguage();
							else
								loadVisitorDataInfo();								
						}
					}
					else
						getAppPerLabelConfiguration();
				}
			};
			// run() executes the task on the calling thread rather than starting a new one, so
			// every step below finishes before this method returns.
			new Thread(taskRunnable).run();
		}
		else
			StartNoInternetConnectionDialog();
	}

	
	/**
	 * Keeps the splash visible for at least SPLASH_SCREEN_TIMEOUT_MILLIS. For example, 400 ms
	 * after loading started it waits 1500 - 400 = 1100 ms; after 1600 ms it launches at once.
	 */
	private void startNextAcitivty()
	{
		long nowTimeStamp = System.currentTimeMillis();
		if(nowTimeStamp - startSplashTimeStamp > SPLASH_SCREEN_TIMEOUT_MILLIS)
			launchProperAppActivity();
		else
		{
			GeneralHandler handelr = new GeneralHandler();
			handelr.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					// The delayed launch is pushed back to the UI thread because it starts
					// activities and may show a dialog.
					runOnUiThread(new Runnable()
					{	
						@Override
						public void run()
						{	
							launchProperAppActivity();
						}
					});
				}
			}, SPLASH_SCREEN_TIMEOUT_MILLIS - (nowTimeStamp - startSplashTimeStamp));
		}
	}
	
	
	/**
	 * Requests the label configuration. A response that is invalid or has no response code goes
	 * straight to the error dialog without trying the stored copy.
	 */
	private void getAppPerLabelConfiguration()
	{
		generalAPIManager.getApplicationConfigrutaionData(new DoneCallback()
		{	
			@Override
			public void onDone(final RestResponse result)
			{
				if(result.isValidResponse() == true)
				{	
					if(result.getResponseCode() != null)
					{
						Runnable taskRunnable = new Runnable()
						{
							@Override
							public void run()
							{
								boolean isConfigurationParsingSuccessfull = false;
								
								// On a successful parse the config is applied, saved to storage
								// for the expiry check in getAppConfigData, and the chain moves
								// on.
								AppConfigDataObject configDataObject = ConfigParser.parseAppConfigData(result.getResponseString());
								if(configDataObject != null)	
								{
									isConfigurationParsingSuccessfull = true;
									AppConfigAndVars.configData.applyConfiguration(configDataObject);
									DeviceStorageManager.saveSerializedConfigObjectToInternalStorage(SplashActivity.this, configDataObject);
									if(AppConfigAndVars.configData.allowLocalization)
										loadPlatformDefaultLanguage();
									else
										loadVisitorDataInfo();
								}
								
								// A failed parse falls back to any stored config, expired or not,
								// and only shows the error dialog when there is none.
								if(isConfigurationParsingSuccessfull == false)//try to use local config file
								{
									configDataObject = DeviceStorageManager.getSerializedConfigObjectFromInternalStorage(SplashActivity.this);
									if(configDataObject != null)
									{
										AppConfigAndVars.configData.applyConfiguration(configDataObject);
										if(AppConfigAndVars.configData.allowLocalization)
											loadPlatformDefaultLanguage();
										else
											loadVisitorDataInfo();
									}
									else//no local config
									{
										runOnUiThread(new Runnable()
										{	
											@Override
											public void run()
											{
												NoConfigurationFileAvailbleDialog();
											}
										});
									}		
								}
							}
						};
						new Thread(taskRunnable).run();
					}
					else
						NoConfigurationFileAvailbleDialog();
				}
				else
					NoConfigurationFileAvailbleDialog();	
			}
		});	
	}	
	
	
	/**
	 * Stops the progress animation and asks to retry or quit; the dialog cannot be dismissed
	 * without choosing a button.
	 */
	private void StartNoInternetConnectionDialog()
	{
		splashProgressBar.setVisibility(View.INVISIBLE);
		splashProgressBar.stopLoadingAnimation();	
		// This local builder hides the field of the same name, so a new dialog is created on every
		// call.
		final AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(this, -1, LanguageManager.getLanguageStringValue("errorCheckInternetConnection"), -1);
		dialogBuilder.setPositiveButton(LanguageManager.getLanguageStringValue("retry"), new DialogInterface.OnClickListener()
		{
		public void onClick(DialogInterface dialog, int which)
		{
			dialogBuilder.dismiss();
			getAppConfigData();
		}});
		
		dialogBuilder.setNegativeButton(LanguageManager.getLanguageStringValue("cancel"), new DialogInterface.OnClickListener()
		{
		public void onClick(DialogInterface dialog, int which)
		{
			dialogBuilder.dismiss();
			finish();
		}});	
		
		dialogBuilder.setCanceble(false);
		dialogBuilder.show();
	}
	
	
	/**
	 * Positive button closes the app, negative button retries from getAppConfigData; both dismiss
	 * the shared dialog first.
	 */
	private void NoConfigurationFileAvailbleDialog()
	{
		if(dialogBuilder == null)
		{
			dialogBuilder = new AlertDialogBuilder(this, LanguageManager.getLanguageStringValue("errorServerUnreachable"), LanguageManager.getLanguageStringValue("errorCommunicationProblem"), -1);
			dialogBuilder.setPositiveButton(LanguageManager.getLanguageStringValue("closeApp"), new DialogInterface.OnClickListener()
			{
			public void onClick(DialogInterface dialog, int which)
			{
				if(dialogBuilder != null)
					dialogBuilder.dismiss();
				finish();
			}});
				
			dialogBuilder.setNegativeButton(LanguageManager.getLanguageStringValue("retry"), new DialogInterface.OnClickListener()
			{
			public void onClick(DialogInterface dialog, int which)
			{
				if(dialogBuilder != null)
					dialogBuilder.dismiss();
				
				getAppConfigData();
			}});
			
			dialogBuilder.setCanceble(false);
		}
		if(dialogBuilder != null)
			dialogBuilder.show();
	}
	
	
	/**
	 * Picks the locale from the saved UI language, falling back to the configured default. When
	 * forcedLanguageFromServer is set the stored copy is skipped, so lang stays null and the
	 * language is always downloaded.
	 */
	private void loadPlatformDefaultLanguage()
	{
		LanguageObj lang = null;
		String languageLocale = ValuesAndPreferencesManager.getUILanguage();
		if(languageLocale == null)
			languageLocale = AppConfigAndVars.configData.defaultLanguage;
		
		if(AppConfigAndVars.configData.forcedLanguageFromServer == false)
			lang = DeviceStorageManager.getLanguageFromInternalStorage(this, languageLocale);
		
		if ((lang != null) && (lang.isDictionaryEmpty() == false))
		{
			Calendar GMTtime = Calendar.getInstance(AppConfigAndVars.DEVICE_CALENDAR_TIME_ZONE_UTC);
			
			// A stored language past its TTL is refreshed in the background and the chain
			// continues without calling setNewLanguage in this branch.
			if(GMTtime.getTimeInMillis() > lang.getTTL())//refresh for new TTL
			{
				updateLanguageFromServerInBackGround(languageLocale);
				loadVisitorDataInfo();
			}
			else
			{
				// Only switches language when the stored one differs from the current locale.
				if(LanguageManager.isSameLocal(lang.getLanguageLocale()) == false)
					LanguageManager.setNewLanguage(lang);
				loadVisitorDataInfo();
			}
		}	
		else
			loadLanguageFromServer(languageLocale);
	}
	
	
	/**
	 * The chain always continues to loadVisitorDataInfo, whether the download succeeds, fails or
	 * returns an empty dictionary; only a non-empty dictionary is applied, remembered as the UI
	 * language and saved.
	 */
	private void loadLanguageFromServer(final String languageLocale)
	{
		generalAPIManager.getLanguage(languageLocale, new DoneCallback()
		{	
			@Override
			public void onDone(final RestResponse result)
			{
				if(result.isValidResponse() == true)
				{
					if(result.getResponseString() != null)
					{
						Runnable taskRunnable = new Runnable()
						{
							@Override
							public void run()
							{
								LanguageObj language = GeneralDataParser.parseLanguage(result.getResponseString(), languageLocale);
								if((language != null) && (language.isDictionaryEmpty() == false))
								{
									LanguageManager.setNewLanguage(language);
									ValuesAndPreferencesManager.saveUILanguage(language.getLanguageLocale());	
									DeviceStorageManager.saveLanguageToInternalStorage(SplashActivity.this, language);
								}
								loadVisitorDataInfo();
							}
						};
						new Thread(taskRunnable).run();
					}
					else
						loadVisitorDataInfo();
				}
				else
					loadVisitorDataInfo();
			}
		});
	}
	
	
	/**
	 * Only saves a non-empty downloaded dictionary to storage; it does not apply it or continue
	 * the chain, which loadPlatformDefaultLanguage already did.
	 */
	private void updateLanguageFromServerInBackGround(final String languageLocale)
	{
			generalAPIManager.getLanguage(languageLocale, new DoneCallback()
			{	
				@Override
				public void onDone(final RestResponse result)
				{
					if(result.isValidResponse() == true)
					{
						if(result.getResponseString() != null)
						{
							Runnable taskRunnable = new Runnable()
							{
								@Override
								public void run()
								{
									LanguageObj language = GeneralDataParser.parseLanguage(result.getResponseString(), languageLocale);
									if((language != null) && (language.isDictionaryEmpty() == false))
									{
										DeviceStorageManager.saveLanguageToInternalStorage(SplashActivity.this, language);
									}
								}
							};
							new Thread(taskRunnable).run();
				
						}
					}
				}
			});
	}
	
	
	/**
	 * Stored visitor data is reused while the current UTC time is at or before its time stamp;
	 * otherwise it is downloaded. Every path ends in startNextAcitivty, directly or through
	 * loadLanguageByIP.
	 */
	private void loadVisitorDataInfo()
	{
		VisitorData visitorData = DeviceStorageManager.getVisitorDataFromInternalStorage(SplashActivity.this);
		
		Calendar GMTtime = Calendar.getInstance(AppConfigAndVars.DEVICE_CALENDAR_TIME_ZONE_UTC);
		if((visitorData != null)&&(GMTtime.getTimeInMillis() <= visitorData.getTimeStamp()))
			startNextAcitivty();
		else
		{
			generalAPIManager.getVisitorData(new DoneCallback()
			{	
				@Override
				public void onDone(final RestResponse result)
				{
					if(result.isValidResponse() == true)
					{
						if(result.getResponseString() != null)
						{
							Runnable taskRunnable = new Runnable()
							{
								@Override
								public void run()
								{
									// Parsed data is saved only when parsing succeeded, yet the
									// chain goes on either way.
									final VisitorData data = GeneralDataParser.parseVisitorData(result.getResponseString());
						
									if(data != null)
										DeviceStorageManager.saveVisitorDataToInternalStorage(SplashActivity.this, data);
									
									runOnUiThread(new Runnable()
									{	
										@Override
										public void run()
										{
											// The region language is loaded only if IP-based
											// language is enabled and the config lists that locale
											// among its localizations.
											if(AppConfigAndVars.configData.allowLanguageByIP && data != null
													&& AppConfigAndVars.configData.localizationsLanguages.containsKey(data.getRegionLanguage()))
												loadLanguageByIP(data.getRegionLanguage()); // starts the next screen once the language is in
											else
												startNextAcitivty();
										}
									});
								}
							};
							new Thread(taskRunnable).run();
						}
						else
							startNextAcitivty();
					}
					else
						startNextAcitivty();
				}
			});
		}
	}
	
	
	
	/**
	 * Chooses the next screen: LoginActivity when a customer is registered, when the deep link
	 * enabled automatic login, or when the config forces a start screen; otherwise
	 * MainTabActivity.
	 */
	private void launchProperAppActivity()
	{
		Intent goToNextActivity;
		
		FormaterManager.initFormater();
		StreamerManager.prepareValidPortsList(AppConfigAndVars.configData.streamerUrl, this);
		
		
		if(DataManager.getNumOfCutomersRegistered() > 0)
		{
			goToNextActivity = new Intent(this, LoginActivity.class);
			if(enableAutomaticLogin){
				// tokenExpiry has every "T" replaced by a space, e.g. "2020-01-01T10:00" becomes
				// "2020-01-01 10:00".
				goToNextActivity.putExtra(TOKEN_EXPIRY, details.get(TOKEN_EXPIRY).replace("T", " ")).putExtra(MOBILE_TOKEN, details.get(MOBILE_TOKEN)).putExtra(CUSTOMER_ID, details.get(CUSTOMER_ID));	
			}
		}
		
		else if(enableAutomaticLogin)
			goToNextActivity = new Intent(this, LoginActivity.class).putExtra(TOKEN_EXPIRY, details.get(TOKEN_EXPIRY).replace("T", " ")).putExtra(MOBILE_TOKEN, details.get(MOBILE_TOKEN)).putExtra(CUSTOMER_ID, details.get(CUSTOMER_ID));	
		
		else if(AppConfigAndVars.configData.forcedStartScreen)
				goToNextActivity = new Intent(this ,LoginActivity.class);	
			
		else
			goToNextActivity =  new Intent(this, MainTabActivity.class);
		

		// A required update overrides the chosen screen: the update dialog is shown and the
		// activity is not finished here.
		if(AppConfigAndVars.isMustUpdateApplication(this) == true)//check force updating
			showUpdateApplicationDialog();				
		else
		{	
			startActivity(goToNextActivity);
			finish();
		}
	}
	
	
	private void showUpdateApplicationDialog()
	{
		splashProgressBar.setVisibility(View.INVISIBLE);
		splashProgressBar.stopLoadingAnimation();
		
		final AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(this, LanguageManager.getLanguageStringValue("UpdateAppTitle"), LanguageManager.getLanguageStringValue("loginFailedMustUpdateAndroidAppMessage"), android.R.drawable.stat_sys_warning);
		dialogBuilder.setPositiveButton(LanguageManager.getLanguageStringValue("update"), new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{				
				final String APP_PACKAGE_NAME = getApplicationInfo().packageName;
				SplashActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+APP_PACKAGE_NAME)));
				dialogBuilder.dismiss();
				finish();
			}
		});
		
		dialogBuilder.setNegativeButton(LanguageManager.getLanguageStringValue("cancel"), new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				dialogBuilder.dismiss();
				finish();
			}
		});	
		
		dialogBuilder.setCanceble(false);
		dialogBuilder.show();
	}
	
	
	
	/**
	 * The empty body makes Back do nothing while the splash is loading.
	 */
	@Override
	public void onBackPressed()
	{
	  // prevent
	}
		
	
	
	/**
	 * Logs a Base64 SHA-1 digest of each signing certificate, called only when
	 * mLogger.isGlobalShow is set; failures are ignored.
	 */
	private void makeAndPrintHashKey(Context context)
	{
        try
        {
            PackageInfo info = getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) 
            {
                MessageDigest md;
                md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                String hashKey = Base64.encodeToString(md.digest(), Base64.DEFAULT);
                mLogger.printWarning("KeyHash:   " + hashKey);
            }
        }
        catch (NameNotFoundException e)
        {
        }
        catch (NoSuchAlgorithmException e)
        {
        }
	}
	/**
	 * Parsing runs directly in the callback here. startNextAcitivty is called whether or not the
	 * language was downloaded, so the launch is never blocked by this step.
	 */
	private void loadLanguageByIP(final String languageLocale) {
		generalAPIManager.getLanguage(languageLocale, new DoneCallback() {	
			@Override
			public void onDone(final RestResponse result) {
				if(result.isValidResponse() == true) {
					
					if (result.getResponseString() != null) {
							LanguageObj language = GeneralDataParser.parseLanguage(result.getResponseString(), languageLocale);
							
							if((language != null) && (language.isDictionaryEmpty() == false)) {
								LanguageManager.setNewLanguage(language);
								ValuesAndPreferencesManager.saveUILanguage(language.getLanguageLocale());
								DeviceStorageManager.saveLanguageToInternalStorage(SplashActivity.this, language);
							}
							

					}
				} else {
					mLogger.printError("this langauge dosen't downloaded ----splashActivity->713");
				}
				startNextAcitivty();
			}
		});
	}
	
	/**
	 * Connects the client and reports a view of WEB_URL plus TITLE; does nothing when TITLE is
	 * null. The local APP_URI hides the static field.
	 */
	private void googleIndexStart()
	{
		if(TITLE != null)
		{
			mClient.connect();
			Uri BASE_URL = WEB_URL;
			Uri APP_URI = BASE_URL.buildUpon().appendPath(TITLE).build();
			Action viewAction = Action.newAction(Action.TYPE_VIEW, TITLE, APP_URI);
			PendingResult<Status> result = AppIndex.AppIndexApi.start(mClient, viewAction);
			result.setResultCallback(new ResultCallback<Status>()
			{	
				@Override
				public void onResult(Status status)
				{
					if (status.isSuccess())
						mLogger.printInfo("App Indexing API: Indexed page view successfully."); 
					else 
						mLogger.printInfo("App Indexing API: There was an error indexing the page view." + status.toString());
				}
			});
		}
	}
	
	
	/**
	 * Ends the same view action that googleIndexStart began, using an identical URL, then
	 * disconnects the client.
	 */
	private void googleIndexStop()
	{
		if(TITLE != null)
		{
			Uri BASE_URL = WEB_URL;
			Uri APP_URI = BASE_URL.buildUpon().appendPath(TITLE).build();
			Action viewAction = Action.newAction(Action.TYPE_VIEW, TITLE,APP_URI);
			PendingResult<Status> result = AppIndex.AppIndexApi.end(mClient, viewAction);
			result.setResultCallback(new ResultCallback<Status>()
			{	
				@Override
				public void onResult(Status status)
				{
					if (status.isSuccess())
						mLogger.printInfo("App Indexing API: Indexed recipe view end successfully."); 
					else 
						mLogger.printInfo("App Indexing API: There was an error indexing the recipe view." + status.toString());
				}
			});
			mClient.disconnect();
		}
	}
	
}
