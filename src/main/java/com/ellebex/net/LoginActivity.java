/*
 * Presents the login screen and drives every way of signing in from it. onCreate reads intent
 * extras (prefilled credentials, a mobile token with its expiry, a customer id), builds the views
 * and wires their handlers; onResume then restores stored or passed credentials and may start an
 * automatic login. Credential logins go through one LoginManager whose listener shows and removes
 * the loading dialog. Facebook results arrive in onActivityResult and are posted to a social-login
 * endpoint, and ParseObject saves the returned token and continues with a login by customer id.
 * Flags in AppConfigAndVars.configData decide which controls show and whether forgot-password and
 * open-account open web pages.
 */
package com.ellebex.net;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.ellebex.net.account.LoginManager;
import com.ellebex.net.config.AppConfigAndVars;
import com.ellebex.net.connection.GeneralRestClient;
import com.ellebex.net.connection.RestResponse;
import com.ellebex.net.custom.AutofitTextView;
import com.ellebex.net.dialogs.AlertDialogBuilder;
import com.ellebex.net.dialogs.ForgotPasswordDialog;
import com.ellebex.net.dialogs.NotificationDialog;
import com.ellebex.net.facebook.FaceBookManager;
import com.ellebex.net.lang.LanguageManager;
import com.ellebex.net.lang.LanguagePicker;
import com.ellebex.net.utils.AnalyticsManager;
import com.ellebex.net.utils.ConnectionChangeManager;
import com.ellebex.net.utils.DataAndSettingStateLoader;
import com.ellebex.net.utils.FormaterManager;
import com.ellebex.net.utils.RegionCountryValidator;
import com.ellebex.net.utils.ToastMessageManager;
import com.ellebex.net.utils.Validator;
import com.ellebex.net.utils.ValuesAndPreferencesManager;
import com.ellebex.net.utils.mLogger;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Passes itself to ForgotPasswordDialog as the result callback; its onSent takes no action.
 */
public class LoginActivity extends BaseLoadingDialogActivity implements ForgotPasswordDialog.OnSentResultCallback{

	/**
	 * Request code for the native open-account screen; onActivityResult matches it to move on to
	 * MainTabActivity after a successful registration.
	 */
	private final static int OPEN_ACCOUNT_ACITVITY_REQUEST_CODE = 117;
	/**
	 * Request code that onActivityResult compares against to route a result to FaceBookManager and
	 * the social-login request.
	 */
	private final static int facbookResultCode = 64206;

	/**
	 * Set from the "fromAppCall" extra; it is handed to LoginManager, hides open-account on
	 * MetaTrader builds, and makes a back press also call finishActivity.
	 */
	private boolean fromAppCall = false;
	private CheckBox autologinCheckBox;

	// Login UI buttons and texts
	private Button loginButton;
	private EditText mEmailBox;
	private EditText mPassWordBox;
	private TextView forgotPassButton;
	private TextView loginAppVersionTextView;

	// Alternatives Login Buttons (to the login btn)
	private LoginButton loginFacebook;

	// bottom linear layout holding additional buttons
	private LinearLayout bottomButtonsLay = null;
	
	// open account UI
	private Button openAccountButton;
	
	// Meta server picker UI
	private String MTserverLink = null;
	/**
	 * These views exist only when the platform is MetaTrader without external login, otherwise
	 * they stay null, so every use of them sits behind the same check. MTserverLink holds the
	 * chosen server address sent with every credential login; it stays null unless a server list
	 * is configured.
	 */
	private LinearLayout metaServerPickerLayout = null;
	private AutofitTextView metaServerPickedNameView = null;
	private ImageButton metaServerPickButton = null;

	// Temporary start variables
	private String tempUserEmail = null;
	/**
	 * Filled from the intent; onResume writes these into the boxes after the stored user name, so
	 * passed values win over stored ones.
	 */
	private String tempPass = null;
	private String tokenExpiry = null;
	private String token = null;
	/**
	 * Token, expiry and customer id from the intent: with token and expiry present the token is
	 * saved, and with all three present onCreate logs in by customer id.
	 */
	private String customerId = null;

	// UI based dialogs
	private AlertDialogBuilder dialogBuilder;

	// login proc related
	private LoginManager loginManager;

	// localiztion
	private ImageButton langPickerBt;
	/**
	 * Created in initLanguagePicker from onCreate; onResume reads it, which relies on onCreate
	 * having run first.
	 */
	private LanguagePicker languagePicker;


	@Override
	public void onStart(){
		mLogger.printInfo("%%%%%%%%%%%%   LOGIN ACTIVITY ON START %%%%%%%%%%%%");
		super.onStart();
		// Analytics session is started here and closed in onStop, pairing with the activity's
		// visible lifetime.
		AnalyticsManager.flurryAnalyticsStart(this);
	}

	@Override
	public void onStop(){
		mLogger.printInfo("%%%%%%%%%%%%   LOGIN ACTIVITY ON STOP %%%%%%%%%%%%");
		super.onStop();
		AnalyticsManager.flurryAnalyticsStop(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The Facebook SDK and its app logger are set up only when the configured app id matches
		// the app's string resource.
		if(AppConfigAndVars.configData.faceBookAppID != null  &&  AppConfigAndVars.configData.faceBookAppID.equals(getString(R.string.app_id))){
			FaceBookManager.activateFBAppLogger(this);
			FaceBookManager.initializeSdk(this);
		}

		// The preference manager is initialized before the stored login name and login type are
		// read below.
		ValuesAndPreferencesManager.initPrefManager(this);
		String userName = ValuesAndPreferencesManager.getCurrentUserLoginName();
		if(userName != null)
			mEmailBox.setText(userName);

		if(tempUserEmail != null)
			mEmailBox.setText(tempUserEmail);
		if(tempPass != null)
			mPassWordBox.setText(tempPass);

		if(languagePicker.isLocalizationAvailable())
			langPickerBt.setImageResource(languagePicker.getCurrentLanguageImageResource());

		// Login type 1 marks a saved-password automatic login. If the stored name or password is
		// missing the type is reset to 0, so later resumes stop trying; otherwise the stored
		// credentials log in with the current server link, or the no-connection dialog is shown.
		// Because this runs on every resume, it repeats each time the screen returns while type 1
		// is stored.
		if(ValuesAndPreferencesManager.getLoginType() == 1 && AppConfigAndVars.configData.automaticLogin){

			if(ValuesAndPreferencesManager.getCurrentUserLoginName() == null ||
					ValuesAndPreferencesManager.getCurrentUserLoginPass() == null){
				ValuesAndPreferencesManager.saveLoginType(0);
			}else{
				if(ConnectionChangeManager.isNetworkAvailable(this)){
					loginManager.startLoginProccess(ValuesAndPreferencesManager.getCurrentUserLoginName()
							, ValuesAndPreferencesManager.getCurrentUserLoginPass(), MTserverLink, false);
				}else{
					StartNoInternetConnectionDialog();
				}
			}
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// load stored settings and language data from the app local pref manager
        DataAndSettingStateLoader.loadSettingsAndLanguageDataFromLocalStorage(this);

		// Keeps the soft keyboard hidden when the screen first appears.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		// read the start data passed by the intent used to start this activity
		Intent incomingIntent = getIntent();
		if (incomingIntent != null) {
			fromAppCall = incomingIntent.getBooleanExtra("fromAppCall", false);
			tempUserEmail = incomingIntent.getStringExtra("OP_Email");
			tempPass = incomingIntent.getStringExtra("OP_PassWord");
			
			token = incomingIntent.getStringExtra("mobileToken");
			tokenExpiry = incomingIntent.getStringExtra("tokenExpiry");
			customerId = incomingIntent.getStringExtra("customerId");
			// The expiry string is converted to epoch milliseconds; an unparseable value is saved
			// as 0.
			if(token != null && tokenExpiry != null){
				ValuesAndPreferencesManager.saveUserTokenData(token, getFormmatDateInMill(tokenExpiry));
			}
			// An "invalidToken" extra means the caller was sent back after a session expired, so
			// the user gets a long toast explaining it.
			if(incomingIntent.getBooleanExtra("invalidToken", false)){
				ToastMessageManager.printLongToastMessage(this, LanguageManager.getLanguageStringValue("errorLoginExpired"));
			}
		}
		FaceBookManager.initializeSdk(this);
		
		// set content view for the activity
		setContentView(R.layout.login_activity_layout);
		
		loginManager = new LoginManager(this);
		loginManager.setFromAppCall(fromAppCall);
		// Ties LoginManager's progress to this screen: the loading dialog opens before a login and
		// closes after it.
		loginManager.setLoginListener(new LoginManager.LoginListener() {
			@Override
			public void onPreLogin() {
				showLoadingDialog(LanguageManager.getLanguageStringValue("loginPleaseWait"), false);
			}
			
			@Override
			public void onPostLogin() {
				removeLoadingDialog();
			}
		});

		mEmailBox = (EditText) findViewById(R.id.userNameBox);
		mPassWordBox = (EditText) findViewById(R.id.passWordBox);
		loginButton = (Button) findViewById(R.id.loginButton);
		loginButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Login is attempted only when LoginManager does not report the user's country as
				// blocked.
				if(!LoginManager.checkIfCoutryBlocked(LoginActivity.this)){
					startLogin();
				}
			}
		});
		
		// Check if its facebook or non facebook based application
		if(AppConfigAndVars.configData.faceBookAppID != null &&  !AppConfigAndVars.configData.faceBookAppID.equals(R.string.app_id)){
			// Makes the Facebook login button visible and registers its callback.
			initFaceBookRelatedViews(savedInstanceState);
		}
		
		openAccountButton = (Button) findViewById(R.id.openAccountSplashButton1);
		// Without an open-account redirect the button is hidden when opened from the app on
		// MetaTrader or when open-account is disabled; INVISIBLE keeps its space in the layout.
		if(!hasOpenAccountRedirect()){
			if((fromAppCall && AppConfigAndVars.configData.isMetaTraderPlatform) || AppConfigAndVars.configData.disableOpenAccount){
				openAccountButton.setVisibility(View.INVISIBLE);
			}
		}
		openAccountButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The region check can block opening an account before any network work starts.
				if(RegionCountryValidator.isOpenAccountAllowed(LoginActivity.this)){
					startOpenAccountActivity();
				}
			}
		});
				
		// Forgot password button
		forgotPassButton = (TextView) findViewById(R.id.forgotPassSplashButton1);
		forgotPassButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The redirect is used only when the flag is set and the URL is not null, empty or
				// the literal "null". In classic mode a "lang" query is appended from the stored
				// UI language, or the default language when none is stored; for example a redirect
				// URL R with stored language en becomes R?lang=en.
				if(AppConfigAndVars.configData.redirect &&
						AppConfigAndVars.configData.redirectForgetPasswordURL != null && !AppConfigAndVars.configData.redirectForgetPasswordURL.equals("") &&
						!AppConfigAndVars.configData.redirectForgetPasswordURL.equals("null")){
					String url = null;
					if(AppConfigAndVars.configData.classicURL){
						url = AppConfigAndVars.configData.redirectForgetPasswordURL + "?" + "lang" + "=" +
								((ValuesAndPreferencesManager.getUILanguage() == null) ? AppConfigAndVars.configData.defaultLanguage :
									ValuesAndPreferencesManager.getUILanguage());
					}else{
						url = AppConfigAndVars.configData.redirectForgetPasswordURL;
					}
					
					// internalWebView opens the page inside the app with a slide animation;
					// otherwise the system handles the URL through ACTION_VIEW.
					if(AppConfigAndVars.configData.internalWebView){
						Intent intent = new Intent(LoginActivity.this,WebRegistrationActivity.class);
						intent.putExtra("url", url);
						startActivity(intent);
						overridePendingTransition(R.anim.slide_in_up,  R.anim.slide_out_up);
					}else{
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse(url));
						startActivity(intent);
					}
					
				}else{
					// Without a usable redirect the in-app dialog collects the reset request, with
					// this activity as its callback.
					ForgotPasswordDialog forgotPasswordDialog = new ForgotPasswordDialog(LoginActivity.this, LoginActivity.this);
					forgotPasswordDialog.show();
				}
			}
		});
		// Hiding the button leaves its click handler attached but makes it unreachable.
		if(!AppConfigAndVars.configData.hasForgotPassword){
			forgotPassButton.setVisibility(View.INVISIBLE);
		}
		loginAppVersionTextView = (TextView) findViewById(R.id.loginAppVersionTextView);
		// Shows "v" plus the package version name; if the package lookup fails the label keeps its
		// layout text.
		try {
			PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
				loginAppVersionTextView.setText("v"+pInfo.versionName);
		} catch (PackageManager.NameNotFoundException e1) {
			mLogger.printInfo("ERROR : "+e1.getMessage());
		}
		
		bottomButtonsLay = (LinearLayout) findViewById(R.id.bottomLoginViews1);
		
		// init the server(s) picker (if available due to meta list config)
		if(AppConfigAndVars.configData.isMetaTraderPlatform && !AppConfigAndVars.configData.externalLogin){
			// The picker is set up for MetaTrader without external login, and its row is shown
			// only when more than one server name exists; with one server it still logs in to the
			// first address. The bottom row is hidden when open-account redirects and there is no
			// forgot-password redirect.
			initMetaServerPicker();
			if(AppConfigAndVars.configData.metaTraderServersNames != null && AppConfigAndVars.configData.metaTraderServersNames.size() > 1){
				metaServerPickerLayout.setVisibility(View.VISIBLE);
			}
			if(hasOpenAccountRedirect() 
					&& (AppConfigAndVars.configData.redirectForgetPasswordURL == null 
					|| AppConfigAndVars.configData.redirectForgetPasswordURL.equals("") 
					|| AppConfigAndVars.configData.redirectForgetPasswordURL.equals("null")))
				bottomButtonsLay.setVisibility(View.INVISIBLE);
		}
		// Must run here because onResume reads languagePicker and its button.
		initLanguagePicker();
		// With a full token set from the intent and no country block, login goes straight to the
		// platform by customer id; Integer.valueOf throws NumberFormatException if customerId is
		// not numeric.
		if(token != null && tokenExpiry != null && customerId != null && !LoginManager.checkIfCoutryBlocked(this)){
			faceBookLoginViaPlatform(Integer.valueOf(customerId));
		}
		// init the preference manager
		ValuesAndPreferencesManager.initPrefManager(this);

		// save GCM registration state indication
		if(!ValuesAndPreferencesManager.getIndicateAboutGCMRegisteration()){
			// Records once that the GCM registration indication was saved, so later launches skip
			// this write.
			ValuesAndPreferencesManager.saveIndicateAboutGCMRegisteration();
		}
		
		autologinCheckBox = (CheckBox) findViewById(R.id.checkBox_autologin);
		
		// The checkbox appears only when automatic login is configured, and starts checked when
		// login type 1 is stored; startLogin reads it only while it is visible.
		if(AppConfigAndVars.configData.automaticLogin){
			autologinCheckBox.setVisibility(View.VISIBLE);
			autologinCheckBox.setText(LanguageManager.getLanguageStringValue("savePassword"));
			if(ValuesAndPreferencesManager.getLoginType() == 1){
				autologinCheckBox.setChecked(true);
			}else{
				autologinCheckBox.setChecked(false);
			}
		}
	}
	
	/**
	 * Wires the flag button to open the picker and rebuilds labels after a language is chosen.
	 */
	private void initLanguagePicker(){
		
		langPickerBt = (ImageButton) findViewById(R.id.ls_lanugaePickerBt);
		langPickerBt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				languagePicker.startLanguagePicker();
			}
		});
		languagePicker = new LanguagePicker(this, new LanguagePicker.LangugaeCallbacks() {
			@Override
			public void onLanuageSelected(int langImageId, String langStrName) {
				// After a selection the flag image, all labels and the box layouts are refreshed
				// in that order, so the new texts are measured.
				if(languagePicker.isLocalizationAvailable()){
					langPickerBt.setImageResource(languagePicker.getCurrentLanguageImageResource());
					initiateViewsWithProperTextLanguage();
					relayoutAndRedrawViews();
				}
			}
			@Override
			public void onLanuageLoadingError() {
				Toast.makeText(LoginActivity.this, LanguageManager.getLanguageStringValue("failedLoadingLanguage"), Toast.LENGTH_SHORT).show();
			}
		});
		// Without localization the flag button is hidden but still wired.
		if(!languagePicker.isLocalizationAvailable()){
			langPickerBt.setVisibility(View.INVISIBLE);
		}
	}
	
	@Override
	void initiateViewsWithProperTextLanguage(){
		if(AppConfigAndVars.configData.isMetaTraderPlatform  && !AppConfigAndVars.configData.externalLogin){
			mEmailBox.setHint(LanguageManager.getLanguageStringValue("mt4AccountId"));
			metaServerPickedNameView.setText(LanguageManager.getLanguageStringValue("selectServer"));

		} else if (!AppConfigAndVars.configData.isMetaTraderPlatform && !AppConfigAndVars.configData.loginCustomerID){
			mEmailBox.setHint(LanguageManager.getLanguageStringValue("email"));
		} else {
			mEmailBox.setHint(LanguageManager.getLanguageStringValue("userName"));
		}
		mPassWordBox.setHint(LanguageManager.getLanguageStringValue("password"));
		loginButton.setText(LanguageManager.getLanguageStringValue("login"));
		// The config flag chooses between two language keys for the open-account label.
		if(AppConfigAndVars.configData.openedAccountAlternativeTitleKey){
			openAccountButton.setText(LanguageManager.getLanguageStringValue("openAccount"));
		} else {
			openAccountButton.setText(LanguageManager.getLanguageStringValue("openAccountTitle"));
		}
		autologinCheckBox.setText(LanguageManager.getLanguageStringValue("savePassword"));
		forgotPassButton.setText(LanguageManager.getLanguageStringValue("forgotYourPassword"));
	}
	
	// Meta server picker UI
	private void initMetaServerPicker(){
		// Both the name label and the arrow button open the same picker. With servers configured,
		// the first address is preselected while the label still shows the generic "select server"
		// text.
		metaServerPickerLayout = (LinearLayout) findViewById(R.id.metaServer_Option_pickerLayout);
		metaServerPickedNameView = (AutofitTextView) findViewById(R.id.metaServer_PickName);
		metaServerPickedNameView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startMetaTraderServerPicker();
			}
		});
		metaServerPickButton = (ImageButton) findViewById(R.id.metaServer_pickBt);
		metaServerPickButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startMetaTraderServerPicker();
			}
		});
		
		if(AppConfigAndVars.configData.metaTraderServers != null && !AppConfigAndVars.configData.metaTraderServers.isEmpty()){
			MTserverLink = AppConfigAndVars.configData.metaTraderServers.get(0);
			metaServerPickedNameView.setText(LanguageManager.getLanguageStringValue("selectServer"));
		}
	}


	/**
	 * Validates input, checks the network, updates the saved login type, then hands the typed
	 * credentials to LoginManager. Example: a visible, checked box stores type 1; a visible,
	 * unchecked box with type 1 stored resets it to 0; a hidden box leaves the type alone.
	 */
	private void startLogin() {
		if(isUserInputValid()){
			if(ConnectionChangeManager.isNetworkAvailable(this)){
				if(autologinCheckBox != null  && autologinCheckBox.getVisibility() == View.VISIBLE && autologinCheckBox.isChecked()){
					ValuesAndPreferencesManager.saveLoginType(1);
				}else if(autologinCheckBox != null  && autologinCheckBox.getVisibility() == View.VISIBLE && ValuesAndPreferencesManager.getLoginType() == 1){
					ValuesAndPreferencesManager.saveLoginType(0);
				}
				// Sends the raw box text and the current server link, which is null when no server
				// list exists.
				loginManager.startLoginProccess(mEmailBox.getEditableText().toString(),
						mPassWordBox.getEditableText().toString(), MTserverLink, false);
			}else{
				StartNoInternetConnectionDialog();
			}
		}
	}
	
	/**
	 * Returns false and shows one dialog on bad input. Either empty field gives the same
	 * missing-fields message, and the email format is checked only when both fields are filled and
	 * the build is not MetaTrader, external-login or customer-id login.
	 */
	private boolean isUserInputValid(){
		boolean inputValidation = true;
		
		if(mEmailBox.getEditableText().toString().equals("") || mPassWordBox.getEditableText().toString().equals("")){
			inputValidation = false;
			
			if(mEmailBox.getEditableText().toString().equals("")){
				NotificationDialog.showNotificationMessageDialog(LoginActivity.this, LanguageManager.getLanguageStringValue("loginMissingFieldsTitle"), LanguageManager.getLanguageStringValue("loginMissingFieldsMessage"));
			}
			else if(mPassWordBox.getEditableText().toString().equals("")){
				NotificationDialog.showNotificationMessageDialog(LoginActivity.this, LanguageManager.getLanguageStringValue("loginMissingFieldsTitle"), LanguageManager.getLanguageStringValue("loginMissingFieldsMessage"));

			}
		}
		if(!AppConfigAndVars.configData.isMetaTraderPlatform && ! AppConfigAndVars.configData.externalLogin && !AppConfigAndVars.configData.loginCustomerID){
			if(inputValidation && !Validator.isValidEmail(mEmailBox.getEditableText().toString())){
				inputValidation = false;
				NotificationDialog.showNotificationMessageDialog(LoginActivity.this, LanguageManager.getLanguageStringValue("loginFailedTitle"), LanguageManager.getLanguageStringValue("invalidEmail"));
			}
			
		}
		return inputValidation;
	}
	

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// After a successful registration the main screen opens flagged as following open-account,
		// and this screen finishes so back does not return to it.
		if(requestCode == OPEN_ACCOUNT_ACITVITY_REQUEST_CODE){
			if(resultCode == RESULT_OK){
				Intent intent = new Intent(this, MainTabActivity.class);
				intent.putExtra("followedByOpenAccount", true);
				startActivity(intent);
				finish();
			}
		}else if( requestCode == facbookResultCode){
			// Every result with the Facebook code is passed to FaceBookManager; only RESULT_OK
			// goes on to show the loading dialog, read the token and post it with the session and
			// an auto-register flag.
			FaceBookManager.onActivityResult(requestCode, resultCode, data);
			if(resultCode == RESULT_OK){
				showLoadingDialog(LanguageManager.getLanguageStringValue("loginPleaseWait"), false);
				FaceBookManager.onActivityResult(requestCode, resultCode, data);

				String token = FaceBookManager.getFacebookToken();
				// use the build in response manager of the rest-client by
				// attaching new request method type and params
				List<NameValuePair> values = new ArrayList<NameValuePair>();
				values.add(new BasicNameValuePair("sn_login_src", "mobile"));
				values.add(new BasicNameValuePair("sn_provider", "Facebook"));
				values.add(new BasicNameValuePair("sn_token", token));
				values.add(new BasicNameValuePair("mob_token_type", "Android"));
				values.add(new BasicNameValuePair("sourcePlatform", "Android"));
				values.add(new BasicNameValuePair("spotsession", getSession()));
				values.add(new BasicNameValuePair("autoRegister", "1"));
				values.add(new BasicNameValuePair("action", "Login"));
				values.add(new BasicNameValuePair("status", "Login"));

				GeneralRestClient.makePostRequest("https://" + AppConfigAndVars.configData.settings_host + "/PlatformAjax/socialLogin",
						3, values, new GeneralRestClient.DoneCallback() {
							@Override
							public void onDone(RestResponse response) {
								// The response is handled in ParseObject, which also decides when
								// the loading dialog closes.
								LoginActivity.this.ParseObject(response);
							}
						});
				
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		// After the default back handling, a screen opened from the app also calls finishActivity
		// with RESULT_OK.
		super.onBackPressed();
		if (fromAppCall)
			finishActivity(RESULT_OK);
	}
	

	// networking ui dialogs
	private void StartNoInternetConnectionDialog() {
		// The dialog is built once and reused. Retry always reruns startLogin with the typed
		// credentials, even when another action showed the dialog, and the isShowing check keeps
		// it from being shown twice.
		if (dialogBuilder == null) {
			dialogBuilder = new AlertDialogBuilder(this, -1, LanguageManager.getLanguageStringValue("errorCheckInternetConnection"), -1);
			dialogBuilder.setPositiveButton(LanguageManager.getLanguageStringValue("retry"), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialogBuilder.dismiss();
							startLogin();
						}
					});
			dialogBuilder.setNegativeButton(LanguageManager.getLanguageStringValue("cancel"),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialogBuilder.dismiss();
						}
					});
		}
		if (!dialogBuilder.isShowing())
			dialogBuilder.show();

	}

	/**
	 * Needs a network connection. With a redirect the URL opens in the in-app web view or the
	 * browser; otherwise the native registration screen starts for a result, the "cepat" variant
	 * when isNewRegulation is set.
	 */
	private void startOpenAccountActivity() {
		if (ConnectionChangeManager.isNetworkAvailable(this)) {
			if(hasOpenAccountRedirect()){
				String url = null;
				if(AppConfigAndVars.configData.classicURL){
					url = AppConfigAndVars.configData.redirectOpenAccountURL;
				}else{
					url = AppConfigAndVars.configData.redirectOpenAccountURL;
				}

				if(AppConfigAndVars.configData.internalWebView){
					Intent intent = new Intent(LoginActivity.this,WebRegistrationActivity.class);
					intent.putExtra("url", url);
					startActivity(intent);
					overridePendingTransition(R.anim.slide_in_up,  R.anim.slide_out_up);
				}else{					
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(url));
					startActivity(intent);
				}
			}else{
				Intent intent;
				if(AppConfigAndVars.configData.isNewRegulation){
					intent = new Intent(getApplicationContext(), CepatOpenAccountActivity.class);
					intent.putExtra("cepat", true);
				}else{
					intent = new Intent(getApplicationContext(), OpenAccountActivity.class);
				}startActivityForResult(intent, OPEN_ACCOUNT_ACITVITY_REQUEST_CODE);
			}
		} else {
			StartNoInternetConnectionDialog();
		}
	}
	
	protected void startMetaTraderServerPicker(){
		
		// The adapter holds the server addresses, but getView shows the name at the same position,
		// so the address and name lists are read as parallel lists indexed alike. A pick sets both
		// the login link and the label.
		if(AppConfigAndVars.configData.metaTraderServers != null && AppConfigAndVars.configData.metaTraderServers.size() > 0){
			
			ListAdapter adapter = new ArrayAdapter<String>(
					this, R.layout.my_select_dialog_item, android.R.id.text1, AppConfigAndVars.configData.metaTraderServers) {
				
				public View getView(int position, View convertView, ViewGroup parent) {
					View v = super.getView(position, convertView, parent);
					AutofitTextView tv = (AutofitTextView) v.findViewById(android.R.id.text1);
					tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
					tv.setText(AppConfigAndVars.configData.metaTraderServersNames.get(position));
					return v;
				}
			};
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(LanguageManager.getLanguageStringValue("selectServer"));
			builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int item) {
					LoginActivity.this.MTserverLink = AppConfigAndVars.configData.metaTraderServers.get(item);
					LoginActivity.this.metaServerPickedNameView.setText(AppConfigAndVars.configData.metaTraderServersNames.get(item));
				}
			});
			AlertDialog dialog = builder.create();
			dialog.show();
		}
	}

	/**
	 * Asks the boxes to be measured again after their hints changed length.
	 */
	private void relayoutAndRedrawViews(){
		mEmailBox.requestLayout();
		mPassWordBox.requestLayout();
	}
	

	@Override
	public void onSent() {
		
	}
	
	//Facebook related views
	private void initFaceBookRelatedViews(Bundle savedInstanceState){
		// These callbacks only log; the login itself continues from onActivityResult with the
		// Facebook token.
		FacebookCallback<LoginResult>  facebookCallback = new FacebookCallback<LoginResult>() {
			@Override
			public void onSuccess(LoginResult loginResult) {
				mLogger.printInfo("Facebook LogIn Success");					
			}
			
			@Override
			public void onCancel() {
				mLogger.printInfo("Facebook LogIn Cancel");					
			}

			@Override
			public void onError(FacebookException exception) {
				mLogger.printError(exception.toString());
			}
		};
		// Any previous Facebook session is closed before the button is given permissions and the
		// shared callback manager.
		FaceBookManager.closeSession();
		loginFacebook = (LoginButton) findViewById(R.id.loginFacebook);
		loginFacebook.setVisibility(View.VISIBLE);
		loginFacebook.setReadPermissions(FaceBookManager.getReadPermisions());
		loginFacebook.registerCallback(FaceBookManager.getcallback(), facebookCallback);
	}

	/**
	 * Continues only for a valid, non-null response. On status true it reads the customer id,
	 * token and expiry, saves the token and logs in by customer id, leaving the loading dialog
	 * open for that step. A false status shows a communication error and closes the Facebook
	 * session, and every failure path removes the dialog.
	 */
	private void ParseObject(RestResponse response) {
		if (response.isValidResponse()) {
			String responseString = response.getResponseString();
			if (responseString != null) {
				try {
					JSONObject jsonObject = new JSONObject(response.getResponseString());
					boolean status = jsonObject.getBoolean("status");
					if (status) {
						JSONObject socialInfoData = jsonObject.getJSONObject("socialInfoData");
						// A missing "socialInfoData" object or "email" key throws JSONException
						// and ends in the catch below, like any other missing field.
						socialInfoData.getString("email");
						int customerID = jsonObject.getInt("customerId");
						String token = jsonObject.getString("AndroidToken");
						String TokenExpiry = jsonObject.getString("AndroidTokenExipry");
						// save the token
						ValuesAndPreferencesManager.saveUserTokenData(token, getFormmatDateInMill(TokenExpiry));
						// log in to the platform with the customer id
						faceBookLoginViaPlatform(customerID);
					} else {
						NotificationDialog.showNotificationMessageDialog(this, LanguageManager.getLanguageStringValue("loginFailedTitle"),
								LanguageManager.getLanguageStringValue("errorCommunicationProblem"));

						mLogger.printError(response.getResponseString());
						FaceBookManager.closeSession();
						removeLoadingDialog();
					}
				} catch (JSONException e) {
					mLogger.printError("LoginActivity L->678 facebook login platform err :->" + e.toString());
					removeLoadingDialog();
				}
			} else {
				removeLoadingDialog();
			}
		} else {
			removeLoadingDialog();
		}
	}

	/**
	 * Parses with FormaterManager.posDateTimeWithSecFormater and returns epoch milliseconds. A
	 * null or unparseable string returns 0 after logging.
	 */
	private long getFormmatDateInMill(String tokenExpiry) {
		long ExpiryLong = 0;
		Date date = null;
		if (tokenExpiry != null) {
			try {
				date = FormaterManager.posDateTimeWithSecFormater.parse(tokenExpiry);
			} catch (ParseException e) {
				mLogger.printError("unable to convarte the date-> LoginActivity 702");
			}
			if(date != null)
				ExpiryLong = date.getTime();
		} else {
			mLogger.printError("TokenExpiry is null-> LoginActivity 709");
		}
		return ExpiryLong;
	}
	
	/**
	 * Public entry for the platform login by customer id, used after Facebook login and for
	 * intent-passed tokens; without a network it shows the retry dialog instead.
	 */
	public void faceBookLoginViaPlatform(int customerId){
		if (ConnectionChangeManager.isNetworkAvailable(this)) {
			loginManager.LoginViaPlatformByfaceBookORCustomerID(customerId);

		} else {
			StartNoInternetConnectionDialog();
		}
	}


}
