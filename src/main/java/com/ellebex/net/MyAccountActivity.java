/*
 * Builds the account screen for a signed-in customer: it shows name, account number and balance,
 * fills a menu whose entries depend on the loaded configuration, and sends each tap to a deposit,
 * history, positions, settings, regulation or withdrawal flow. Each menu entry has a numeric id.
 * onResume adds the entries in display order, and the click listener set up in onCreate switches
 * on the id of the tapped row. The regulation flow runs in two steps: a login request, then either
 * a redirect URL or a fetch of account data that opens a regulation screen. Logout, or a failed
 * token check, clears customer data and restarts at the login screen.
 */
package com.ellebex.net;

import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ellebex.net.adapters.MyAccountListAdapter;
import com.ellebex.net.config.AppConfigAndVars;
import com.ellebex.net.connection.AccountAPIManager;
import com.ellebex.net.connection.GeneralRestClient;
import com.ellebex.net.connection.RestResponse;
import com.ellebex.net.custom.AutofitTextView;
import com.ellebex.net.datamng.DataManager;
import com.ellebex.net.dialogs.AlertDialogBuilder;
import com.ellebex.net.dialogs.DepositPickerDialogManager;
import com.ellebex.net.dialogs.DepositPickerDialogManager.DepositTypePickListener;
import com.ellebex.net.facebook.FaceBookManager;
import com.ellebex.net.lang.LanguageManager;
import com.ellebex.net.parser.GeneralDataParser;
import com.ellebex.net.utils.AnalyticsManager;
import com.ellebex.net.utils.DataAndSettingStateLoader;
import com.ellebex.net.utils.UtilityFunctions.ExecutionCallback;
import com.ellebex.net.utils.ValuesAndPreferencesManager;
import com.ellebex.net.utils.mLogger;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.security.Certificate;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MyAccountActivity extends BaseLoadingDialogActivity implements OnClickListener{

	
	/**
	 * Query-string tail added after the customer id in the regulation redirect URL.
	 */
	private static final String FROM_ANDROID = "&from=AndroidApp";	
	
	/** GUI **/
	private MyAccountListAdapter myAccountListAdapter;
	private ListView selectionListView;


	private AutofitTextView customerName;
	private AutofitTextView balanceTitle;
	private AutofitTextView accountNum;
	private AutofitTextView balance;
	private ImageView customerImage;
	private Button backToTraidingBt;  
	private Button topViewBarButton;
	
	private TextView actionTitle;
	private AlertDialogBuilder dialog;
	/**
	 * Built once in onCreate; its pick callback either opens a wallet URL or the native deposit
	 * screen.
	 */
	private DepositPickerDialogManager depositPickerDialogManager;


	
	@Override
	public void onStart()
	{
		mLogger.printInfo("%%%%%%%%%%%%   MY ACCOUNT ACTIVITY ON START  %%%%%%%%%%%%");
		super.onStart();
		AnalyticsManager.flurryAnalyticsStart(this);

	}
	@Override
	public void onStop()
	{
		mLogger.printInfo("%%%%%%%%%%%%   MY ACCOUNT ACTIVITY ON STOP  %%%%%%%%%%%%");
		super.onStop();
		AnalyticsManager.flurryAnalyticsStop(this);
	}


	@Override
	protected void onResume() {
		super.onResume();	
		
		// The event logger starts only when the configured app id equals the one in the app's
		// resources; a null or different id skips it.
		if(AppConfigAndVars.configData.faceBookAppID != null && AppConfigAndVars.configData.faceBookAppID.equals(getString(R.string.app_id)))
			FaceBookManager.activateFBAppLogger(this);
		
		// Header text and the token check run only when an active user exists. Otherwise the guard
		// below returns before the menu is built.
		if(DataManager.isCurrentActiveUserExist())
		{			
			if(DataManager.currentCustomer != null)
			{
				customerName.setText(DataManager.currentCustomer.FirstName+" "+DataManager.currentCustomer.LastName);
				accountNum.setText(LanguageManager.getLanguageStringValue("accountNumber")+" "+DataManager.currentCustomer.id);
				balance.setText(DataManager.getCustomerCurrencySign()+DataManager.currentCustomer.accountBalance);
				balanceTitle.setText(LanguageManager.getLanguageStringValue("currentBalance"));

			}

			// A false result means the session token is no longer valid, so the screen returns to
			// login instead of showing account data.
			AccountAPIManager.checkIfTokenExpired(this, new ExecutionCallback() {

				@Override
				public void onExecute(boolean returnParam) {
					if(returnParam == false)
					{
						// session is expired
						returnToLogin();
					}		
				}
			});
			

		}
		// An expired session has sent the user back to login and cleared the customer: no menu to fill.
		if(!DataManager.isCurrentActiveUserExist())
			return;
		// Clearing first matters because onResume runs on every return to this screen; without it
		// each resume would append a duplicate set of entries.
		myAccountListAdapter.clearMenusList();
		
		// Entries are added in display order, and the number passed last is the id that the click
		// listener switches on, for example 2 for banking history.
		if(! AppConfigAndVars.configData.isMetaTraderPlatform)
		{ 
			if((AppConfigAndVars.configData.bankingHistory != null) && (AppConfigAndVars.configData.bankingHistory.equals("1")))
				myAccountListAdapter.addMenuItem(LanguageManager.getLanguageStringValue("bankingHistory"), R.drawable.account_banking_history_icon, 2);
		}

		// Deposit is offered when at least one deposit type or wallet is configured and the
		// customer is not a demo user, unless the demo check is turned off in config.
		if(((AppConfigAndVars.configData.depositTypes != null && !AppConfigAndVars.configData.depositTypes.isEmpty())  || (AppConfigAndVars.configData.wallets != null &&  !AppConfigAndVars.configData.wallets.isEmpty()))
				&& (DataManager.currentCustomer.isDemo.equals("0") || AppConfigAndVars.configData.disableIsDemoUser)) {
			myAccountListAdapter.addMenuItem(LanguageManager.getLanguageStringValue("depositFunds"), R.drawable.account_deposit_icon, 1);
		}
		
		myAccountListAdapter.addMenuItem(LanguageManager.getLanguageStringValue("portfolio"), R.drawable.porfolio_a_icon, 3);
		
		if(AppConfigAndVars.configData.hasEditUserDetails)
			myAccountListAdapter.addMenuItem(LanguageManager.getLanguageStringValue("personalDetails"), R.drawable.personal_details_icon, 4);

		myAccountListAdapter.addMenuItem(LanguageManager.getLanguageStringValue("settings"), R.drawable.settings_icon, 5);
		
		if(AppConfigAndVars.configData.faceBookAppID != null)
			myAccountListAdapter.addMenuItem(LanguageManager.getLanguageStringValue("socialSettingsTitle"), R.drawable.social_settings_icon, 6);
			
		// Regulation appears for native registration, for a redirect with a usable URL (not empty
		// and not the literal text "null"), or when the new regulation flow is on.
		if((AppConfigAndVars.configData.hasNativeRegulationRegistration) || 
				(AppConfigAndVars.configData.redirect && AppConfigAndVars.configData.redirectRegulationURL != null && !AppConfigAndVars.configData.redirectRegulationURL.equals("") && !AppConfigAndVars.configData.redirectRegulationURL.equals("null")) || 
				(AppConfigAndVars.configData.isNewRegulation))
			myAccountListAdapter.addMenuItem(LanguageManager.getLanguageStringValue("tabRegulation"), R.drawable.account_banking_history_icon, 7);

		if(AppConfigAndVars.configData.redirectFAQURL != null)
			myAccountListAdapter.addMenuItem(LanguageManager.getLanguageStringValue("faq"), R.drawable.account_faq_icon, 8);
		
		// Shown if either withdrawal route is configured; case 9 of the click handler checks them
		// in the same order.
		if((AppConfigAndVars.configData.withdrawalEnabled != null) ||
				(AppConfigAndVars.configData.redirectWithdrawURL != null))
			myAccountListAdapter.addMenuItem(LanguageManager.getLanguageStringValue("withdrawalRequest"), R.drawable.withdrawal_my_account_icon, 9);
		
		if(AppConfigAndVars.configData.isVerificationFiles)
			myAccountListAdapter.addMenuItem(LanguageManager.getLanguageStringValue("verificationDocuments"), R.drawable.account_file_upload_icon, 10);
		
		// Needed so the ListView redraws with the rebuilt entries.
		myAccountListAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores shared data and settings before any view reads them, for example when the
		// process was recreated while this screen was in the background.
		DataAndSettingStateLoader.reObtainDataAndSettingsState(this);
		setContentView(R.layout.my_account_activity_layout);
		
		// Called before the other view lookups so the top bar button and title exist when
		// localized text is applied.
		initTopViewBar();
		
		customerName = (AutofitTextView)findViewById(R.id.customerNameView1);
		accountNum = (AutofitTextView)findViewById(R.id.accountNumView1);
		balance = (AutofitTextView)findViewById(R.id.balanceView1);
		balanceTitle = (AutofitTextView)findViewById(R.id.myAccountBalanceTitle1);
		customerImage = (ImageView)findViewById(R.id.customerImageView1);
		
		selectionListView = (ListView)findViewById(R.id.selectionListView1);
		myAccountListAdapter = new MyAccountListAdapter(this);
		selectionListView.setAdapter(myAccountListAdapter);

		depositPickerDialogManager = new DepositPickerDialogManager(this);
		// Picker values from 1 to 7 are native deposit types. Higher values index the wallet keys:
		// type 8 maps to walletKeys.get(0), and type 9 maps to walletKeys.get(1).
		depositPickerDialogManager.setOnDepositTypePickListener(new DepositTypePickListener() {
			
			@Override
			public void OnDepositTypePick(int type) {
				// types above the fixed deposit types are wallets
				if (type > 7) {
					Intent intent = new Intent(MyAccountActivity.this , WebRegistrationActivity.class);
					// The wallet key picks the URL out of the configured wallets map. The web
					// screen is told that a login is needed.
					String url = AppConfigAndVars.configData.wallets.get(DepositPickerDialogManager.walletKeys.get(type - 7 - 1));
					intent.putExtra("url", url).putExtra("is_need_login", true);
					startActivity(intent);
				} else {
					Intent intent = new Intent(MyAccountActivity.this , DepositFundsActivity.class);
					intent.putExtra("depositType", type);
					intent.putExtra("isFromTrade", false);
					startActivity(intent);
				}
			}
		});
		
		selectionListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Switches on the id stored with the tapped row, not on its position, so the cases
				// keep working when optional entries are left out.
				switch (myAccountListAdapter.getItemID(position)) {
					case 1:{
						
						// A usable redirect URL wins over native deposit: the flag must be set and
						// the URL must be neither empty nor the text "null".
						if((AppConfigAndVars.configData.redirect && AppConfigAndVars.configData.redirectDepositURL != null && !AppConfigAndVars.configData.redirectDepositURL.equals("") && !AppConfigAndVars.configData.redirectDepositURL.equals("null")))
						{
							String url = "";
							
							// Classic mode adds query parameters straight onto the base, so the
							// base must already end in "?" or "&". For customer 42 the URL is base
							// + "customerId=42&mobileToken=<token>&lang=<lang>". Otherwise it
							// becomes base + "/42/" + token.
							if(AppConfigAndVars.configData.classicURL)
								url = AppConfigAndVars.configData.redirectDepositURL+"customerId"+"="+DataManager.currentCustomer.id+"&"+"mobileToken"+"="+ValuesAndPreferencesManager.getToken()+"&"+"lang"+"="+(ValuesAndPreferencesManager.getUILanguage() == null ? AppConfigAndVars.configData.defaultLanguage : ValuesAndPreferencesManager.getUILanguage());
							else
								url =AppConfigAndVars.configData.redirectDepositURL + "/" + DataManager.currentCustomer.id + "/" + ValuesAndPreferencesManager.getToken();
							
							// The URL opens either in the app's own web screen or in whatever app
							// handles ACTION_VIEW for it.
							if(AppConfigAndVars.configData.internalWebView)
							{
								Intent intent = new Intent(MyAccountActivity.this , WebRegistrationActivity.class);
								intent.putExtra("url", url);
								startActivity(intent);
								overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
							}
							else
							{
								Intent i = new Intent(Intent.ACTION_VIEW);
								i.setData(Uri.parse(url));
								startActivity(i);
							}
						}
						else if (AppConfigAndVars.configData.depositTypes != null && !AppConfigAndVars.configData.depositTypes.isEmpty() || AppConfigAndVars.configData.wallets != null &&  !AppConfigAndVars.configData.wallets.isEmpty()) {
							depositPickerDialogManager.showDepositTypesDialog();							
						}
					}

						break;
					case 2:
						Intent intent = new Intent(MyAccountActivity.this, BankingHistoryActivity.class);						
						startActivity(intent);
					
						break;
					case 3:
						Intent positionIntent = new Intent(MyAccountActivity.this, PositionsActivity.class);
						// Both extras set to 0 choose the positions screen's default launch and
						// view modes.
						positionIntent.putExtra("lounhcMode", 0);
						positionIntent.putExtra("viewMode", 0);
						startActivity(positionIntent);
						break;
					case 4:
						Intent inputIntent = new Intent(MyAccountActivity.this, PersonalDetailsActivity.class);
						startActivity(inputIntent);
						break;
					case 5:
						Intent inputSettingsIntent = new Intent(MyAccountActivity.this, SettingsActivity.class);
						startActivity(inputSettingsIntent);
						break;
					case 6:
						Intent socialIntent = new Intent(MyAccountActivity.this, SocialSettingsActivity.class);
						startActivity(socialIntent);
						break;
					case 7:						
						
						// Cases 7 and 10 both start with the regulation login request.
						loginNativeRegulationRegistration();
						
						break;
					case 8:
						// lang is added straight onto the configured FAQ URL, falling back to the
						// default language when no UI language is stored.
						String faqURL = AppConfigAndVars.configData.redirectFAQURL+"lang"+"="+(ValuesAndPreferencesManager.getUILanguage() == null ? AppConfigAndVars.configData.defaultLanguage : ValuesAndPreferencesManager.getUILanguage());
						Intent j = new Intent(MyAccountActivity.this , WebRegistrationActivity.class).putExtra("url", faqURL);
						startActivity(j);
						overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
						break;
					case 9:
						// The native withdrawal screen takes priority. The redirect URL is used
						// only when withdrawalEnabled is null.
						if((AppConfigAndVars.configData.withdrawalEnabled != null))
						{
							Intent k = new Intent(MyAccountActivity.this, WithDrawalActivity.class);
							startActivity(k);
						}
						else if((AppConfigAndVars.configData.redirectWithdrawURL != null))
						{
							// Same parameter layout as the classic deposit URL, plus
							// mobileType=Android: base +
							// "customerId=42&mobileToken=<token>&mobileType=Android&lang=<lang>"
							// for customer 42.
							String withdrawURL = AppConfigAndVars.configData.redirectWithdrawURL+"customerId"+"="+DataManager.currentCustomer.id+"&"+"mobileToken"+"="+ValuesAndPreferencesManager.getToken()+"&"+"mobileType"+"=Android&"+"lang"+"="+(ValuesAndPreferencesManager.getUILanguage() == null ? AppConfigAndVars.configData.defaultLanguage : ValuesAndPreferencesManager.getUILanguage());
							Intent p = new Intent(MyAccountActivity.this , WebRegistrationActivity.class).putExtra("url", withdrawURL);
							startActivity(p);
							overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
						}
						break;
					case 10:
						loginNativeRegulationRegistration();
						
						break;
				} 
			}
		});
		backToTraidingBt = (Button)findViewById(R.id.backToTraidingBt1);
		backToTraidingBt.setOnClickListener(this);
		
		
	}

	private void initTopViewBar()
	{
		topViewBarButton = (Button)findViewById(R.id.topActionButton1);
		// Hidden logout button; it still gets a listener and its text from the language setup.
		topViewBarButton.setVisibility(View.INVISIBLE);
		topViewBarButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Analytics events read the current customer, so they must run before
				// returnToLogin clears the customer data.
				AnalyticsManager.MAtAnalyticsSendEventLogout("successfulLogout",String.valueOf(DataManager.currentCustomer.id), DataManager.currentCustomer.FirstName + " " +DataManager.currentCustomer.LastName );
				AnalyticsManager.AppsFlyerAnalyticsSendEventLogout(MyAccountActivity.this, "successfulLogout", "");
				AnalyticsManager.fireBaseAnalyticsSendEvent(MyAccountActivity.this, "successfulLogout", "null", String.valueOf(DataManager.currentCustomer.id));
				returnToLogin();				
			}
		});
		actionTitle = ((TextView)findViewById(R.id.actionTitle1));
			
	}

	@Override
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	protected void returnToLogin()
	{
		// The base class steps run first. Then the social session is closed and private customer
		// data is cleared before the login screen starts.
		super.returnToLogin();
		
		FaceBookManager.closeSession();				
		
		DataManager.clearCustomerPrivateData();

		// API 11 and later can clear the whole task with FLAG_ACTIVITY_CLEAR_TASK. Older versions
		// instead finish the main tab activity and this activity by hand and bring the login
		// screen to the top.
		if (Build.VERSION.SDK_INT > 10) {
            Intent intent = new Intent(this, LoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
            		Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
        else  {
            Intent intent = new Intent(this, LoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_SINGLE_TOP);
            MainTabActivity.activityInstance.finish();
            startActivity(intent);
            finish();                                  
        }
	}
	
    @Override

    public void onClick(View v) {

            // Only the back-to-trading button is handled here; finishing returns to the previous
            // screen in the stack.
            if (v == backToTraidingBt) {

                    finish();
            }
    }
    @Override
    void initiateViewsWithProperTextLanguage(){

            actionTitle.setText(LanguageManager.getLanguageStringValue("myAccount"));

            topViewBarButton.setText(LanguageManager.getLanguageStringValue("logout"));

            backToTraidingBt.setText(LanguageManager.getLanguageStringValue("backToTrade"));

    }

    /**
     * Immutable menu record of label, target URL, icon resource and id. toString returns the label
     * so list widgets that print items show the text.
     */
    public static class Item {
        public final String text;
        public final String url;
        public final int icon;
        public final int id;

        public Item(String text, String url, int icon, int id) {
            this.text = text;
            this.url = url;
            this.icon = icon;
            this.id = id;
        }

        @Override
        public String toString() {
            return text;
        }
    }
    
    /**
     * Shows a non-cancelable progress dialog, posts the stored login name, password and session to
     * the Login endpoint, and decides the next step in the response callback. The result of the
     * login itself is only logged.
     */
    public void loginNativeRegulationRegistration()
    {    	    	
		this.showLoadingDialog(LanguageManager.getLanguageStringValue("processing"), false);
		
		String link = "https://"+AppConfigAndVars.configData.settings_host+"/"+"Login"+"/"+"login"+"/1";
		
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
		nameValuePairs.add(new BasicNameValuePair("email", ValuesAndPreferencesManager.getCurrentUserLoginName()));
		nameValuePairs.add(new BasicNameValuePair("password", ValuesAndPreferencesManager.getCurrentUserLoginPass()));
		nameValuePairs.add(new BasicNameValuePair("spotsession", this.getSession()));
		
		GeneralRestClient.makePostRequest(link, 3, nameValuePairs, new GeneralRestClient.DoneCallback() {
			
			@Override
			public void onDone(RestResponse response) {
				
				mLogger.printDebug("@@@@@Regulation Login @@@@@  Respond :" + response.getResponseString());
				
				
				// A usable redirect URL (set, not empty, not "null") sends the user to that URL
				// with the customer id and FROM_ANDROID added. For id 42 that is base +
				// "42&from=AndroidApp". Otherwise the account data is fetched natively.
				if(AppConfigAndVars.configData.redirect && AppConfigAndVars.configData.redirectRegulationURL != null && !AppConfigAndVars.configData.redirectRegulationURL.equals("") && !AppConfigAndVars.configData.redirectRegulationURL.equals("null"))
				{
					String url = AppConfigAndVars.configData.redirectRegulationURL+DataManager.currentCustomer.id+FROM_ANDROID;
					if(AppConfigAndVars.configData.internalWebView)
					{
						Intent intent = new Intent(MyAccountActivity.this , WebRegistrationActivity.class);
						intent.putExtra("url", url);
						startActivity(intent);
						overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
					}
					else
					{
						Intent i = new Intent(Intent.ACTION_VIEW);
						i.setData(Uri.parse(url));
						startActivity(i);
					}
				}
				else
				{
					startRequlationProcces(DataManager.currentCustomer.id);

				}
				
			}
		});
		
		// Runs right after the request is posted, without waiting for the callback.
		removeLoadingDialog();
    }
    
    /**
     * Posts the session to the account-data endpoint, parses the regulation response, and then
     * opens one of two regulation screens.
     */
    private void startRequlationProcces(final int customerId)
    {
    	List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);    	 
    	nameValuePairs.add(new BasicNameValuePair("spotsession", this.getSession()));
    	
        String link = "https://"+ AppConfigAndVars.configData.settings_host+"/"+AppConfigAndVars.configData.platformAjax+"/"+AppConfigAndVars.configData.myAccountData+"/"+customerId+"/"+AppConfigAndVars.configData.myAccountData+".json?lang="+(ValuesAndPreferencesManager.getUILanguage() == null ? AppConfigAndVars.configData.defaultLanguage : ValuesAndPreferencesManager.getUILanguage());
        
        GeneralRestClient.makePostRequest(link, 3, nameValuePairs, new GeneralRestClient.DoneCallback() {

			@Override
			public void onDone(RestResponse response) {
				
				mLogger.printDebug("@@@@@Regulation Phase1 Status @@@@@  Respond :" + response.getResponseString());
				
				// Parsing runs before the flags below are read, because the screen choice depends
				// on the parsed configuration.
				GeneralDataParser.parseRegulation(response.getResponseString());
				
				// run regulation intent
				removeLoadingDialog();
				
				// The classic registration screen is used only when neither new regulation nor
				// verification files is on. Either flag sends the customer to the dynamic screen
				// with the customer id.
				if (!AppConfigAndVars.configData.isNewRegulation && !AppConfigAndVars.configData.isVerificationFiles)
				{
					Intent intent = new Intent(MyAccountActivity.this, RegulationRegistrationActivity.class);						
		            startActivity(intent);
				}
				else
				{							
					Intent intent = new Intent(MyAccountActivity.this, DynamicRegulationActivity.class);
					intent.putExtra("customerId", customerId);
		            startActivity(intent);
				}
			}
        	
        });

    }
    
	/**
	 * Same request and parsing as startRequlationProcces. The only difference is the screen
	 * choice: it depends on isNewRegulation alone, not on the verification files flag.
	 */
	private void startVerificationFilesProcces(final int customerId)
    {
    	List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);    	 
    	nameValuePairs.add(new BasicNameValuePair("spotsession", this.getSession()));
    	
        String link = "https://"+ AppConfigAndVars.configData.settings_host+"/"+AppConfigAndVars.configData.platformAjax+"/"+AppConfigAndVars.configData.myAccountData+"/"+customerId+"/"+AppConfigAndVars.configData.myAccountData+".json?lang="+(ValuesAndPreferencesManager.getUILanguage() == null ? AppConfigAndVars.configData.defaultLanguage : ValuesAndPreferencesManager.getUILanguage());
        
        GeneralRestClient.makePostRequest(link, 3, nameValuePairs, new GeneralRestClient.DoneCallback() {

			@Override
			public void onDone(RestResponse response) {
				
				mLogger.printDebug("@@@@@Regulation Phase1 Status @@@@@  Respond :" + response.getResponseString());
				
				GeneralDataParser.parseRegulation(response.getResponseString());
				
				// run regulation intent
				removeLoadingDialog();
			
				if (!AppConfigAndVars.configData.isNewRegulation)
				{
					Intent intent = new Intent(MyAccountActivity.this, RegulationRegistrationActivity.class);						
			        startActivity(intent);
				}
				else
				{							
					Intent intent = new Intent(MyAccountActivity.this, DynamicRegulationActivity.class);
					intent.putExtra("customerId", customerId);
			        startActivity(intent);
				}
			}
        	
        });

    }
	

	/**
	 * Fetches a URL over TLS while trusting only the single X.509 certificate read from
	 * "load-der.crt", a path relative to the working directory. The response body is copied to
	 * standard output. Any failure in loading, key store setup or the connection is thrown to the
	 * caller.
	 */
	static void sertificate(String link) throws CertificateException, IOException, KeyStoreException, NoSuchAlgorithmException, KeyManagementException {
		// Load CAs from an InputStream
			CertificateFactory cf = CertificateFactory.getInstance("X.509");
			InputStream caInput = new BufferedInputStream(new FileInputStream("load-der.crt"));
			Certificate ca;
			try {
			    ca = (Certificate) cf.generateCertificate(caInput);
			} finally {
			    // The file stream is closed in finally, so it is released even when certificate
			    // parsing throws.
			    caInput.close();
			}

			// Create a KeyStore containing our trusted CAs
			String keyStoreType = KeyStore.getDefaultType();
			KeyStore keyStore = KeyStore.getInstance(keyStoreType);
			// Loading with null arguments creates an empty key store, so the one certificate added
			// next is the only trusted entry.
			keyStore.load(null, null);
			keyStore.setCertificateEntry("ca", (java.security.cert.Certificate) ca);

			// Create a TrustManager that trusts the CAs in our KeyStore
			String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
			tmf.init(keyStore);

			// Create an SSLContext that uses our TrustManager
			SSLContext context = SSLContext.getInstance("TLS");
			// Null key managers mean no client certificate is offered. Null randomness leaves the
			// default source in place.
			context.init(null, tmf.getTrustManagers(), null);

			// Tell the URLConnection to use a SocketFactory from our SSLContext
			URL url = new URL(link);
			HttpsURLConnection urlConnection =
			    (HttpsURLConnection)url.openConnection();
			// The custom socket factory must be set before getInputStream, because that call opens
			// the connection.
			urlConnection.setSSLSocketFactory(context.getSocketFactory());
			InputStream in = urlConnection.getInputStream();
			copyInputStreamToOutputStream(in, System.out);
	}

	/**
	 * Copies until read returns -1 at end of stream, in chunks of up to 1024 bytes. Only bytesRead
	 * bytes are written each time, so a short final chunk is not padded. Neither stream is closed
	 * here.
	 */
	public static void copyInputStreamToOutputStream(InputStream input,
	    OutputStream output) throws IOException {
	    byte[] buffer = new byte[1024];
	    int bytesRead;
	    while ((bytesRead = input.read(buffer)) != -1)
	    {
	        output.write(buffer, 0, bytesRead);
	    }
	}
	
    /**
     * Keeps one dialog per activity. The first call builds it with an OK button that dismisses it.
     * Later calls only replace the title and message. show is skipped while it is already visible,
     * so repeated alerts update one dialog instead of stacking new ones.
     */
    protected void showAlertDialog(String title, String message)
    {
    		if(dialog == null){
    			dialog = new AlertDialogBuilder(MyAccountActivity.this, title,message,-1);
    			dialog.setNeutralButton(LanguageManager.getLanguageStringValue("ok"), new DialogInterface.OnClickListener() {													
    				@Override
    				public void onClick(DialogInterface dialog, int which) {
    					MyAccountActivity.this.dialog.dismiss();							
    				}
    			});
    		}
    		else
    		{
    			dialog.setTitle(title);
    			dialog.setMeassage(message);
    		}
    		if(!dialog.isShowing())
    			dialog.show();
    }

}
