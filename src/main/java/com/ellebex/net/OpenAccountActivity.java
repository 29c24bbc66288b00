/*
 * Registration screen that collects personal, phone, country, currency, password and captcha
 * input, checks it locally and sends it to one of two account-opening server calls. When the
 * server reports success, it starts a login with the same email and password. onCreate picks one
 * of two layouts, binds every view and creates the managers. onResume then rebuilds the localized
 * texts, fetches a new captcha and applies the config flags (forced country or currency, extra
 * fields, terms and newsletter boxes). The inherited pickers report back through onCountryPicked
 * and onCurrencyPicked, which fill countryCODE, phonePREFIX and currencyVALUE; these are read at
 * submit time along the path onClick → isUserInputValid → startOpenAccountProcces.
 */
package com.ellebex.net;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.ellebex.net.account.LoginManager;
import com.ellebex.net.config.AppConfigAndVars;
import com.ellebex.net.connection.AccountAPIManager;
import com.ellebex.net.connection.CountryAPImanager;
import com.ellebex.net.connection.GeneralRestClient;
import com.ellebex.net.connection.ImageAPImanager;
import com.ellebex.net.connection.RestResponse;
import com.ellebex.net.datamng.Country;
import com.ellebex.net.datamng.DataManager;
import com.ellebex.net.dialogs.AlertDialogBuilder;
import com.ellebex.net.dialogs.CustomProgressBar;
import com.ellebex.net.facebook.FaceBookManager;
import com.ellebex.net.lang.LanguageManager;
import com.ellebex.net.lang.LanguagePicker;
import com.ellebex.net.utils.AnalyticsManager;
import com.ellebex.net.utils.DataAndSettingStateLoader;
import com.ellebex.net.utils.Validator;
import com.ellebex.net.utils.ValuesAndPreferencesManager;
import com.ellebex.net.utils.mLogger;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.XML;

/**
 * Gets country and currency picking from BasePickerActivity and handles its own clicks, routing by
 * comparing the clicked view's identity against the bound fields.
 */
public class OpenAccountActivity extends BasePickerActivity implements View.OnClickListener {

	/**
	 * Protected so subclasses can read them; their text is read again at submit time, on success
	 * and when building the encoded customer details.
	 */
	protected EditText firstName, lastName, email, pass,
			confirm_pass, phoneNumber;
		
	private Button openAccount;
	
	private ImageButton refreshCaptchaButton;
	protected EditText securityCaptcha;
	
	private EditText phonePrefix, phoneArea;
	private TextView topTitle, explanationString, phoneNumViewtitle;
	private ScrollView scrollView;
	/**
	 * Start as empty strings so isAllFieldsSet can test equals("") without null checks; they are
	 * filled by the picker callbacks or by forced config in onResume.
	 */
	protected String countryCODE = "", currencyVALUE = "", phonePREFIX = "";
	
	private ImageView captchaView;
	
	private CustomProgressBar captchaLoadingCircle;
	/**
	 * Sends the registration request; the login run that follows success goes through
	 * loginManager.
	 */
	protected AccountAPIManager openAccountAPIManager;
	protected LoginManager loginManager;
	
	private ImageButton langPickerBt;
	private LanguagePicker languagePicker;
	
	private EditText userIDnum;
	private LinearLayout userIDnumLay, userInvitationCodeLay, pickersLay;
	private EditText userInvitationCode;

	protected CheckBox confirmPolicyCheckBox;
	protected TextView confirmPolicyTextView;
	private CheckBox confirmNewsletterCheckBox;
	private TextView confirmNewsletterTextView;
	protected EditText currency;
	private EditText country;
	/**
	 * Link target for the terms text; onResume replaces it when config gives a non-empty
	 * redirectOpenTermsOfUse.
	 */
	protected String LABEL_URL = "http://www.google.com";
	/**
	 * Turns true in onResume when extraRequiredFields contains "personalId"; it then makes the ID
	 * field required and adds a personalId pair to the request.
	 */
	private boolean extraFieldIdNumber = false;
	/**
	 * Built lazily by showAlertDialog and reused, so later errors retitle one dialog instead of
	 * stacking new ones.
	 */
	private AlertDialogBuilder dialog;
	

	
	/**
	 * Starts the analytics session here and stops it in onStop, so each visible period is reported
	 * as one pair of calls.
	 */
	@Override
	public void onStart() {
		mLogger.printInfo("%%%%%%%%%%%%   OPEN ACCOUNT ACTIVITY ON START  %%%%%%%%%%%%");
    	super.onStart();
    	AnalyticsManager.flurryAnalyticsStart(this);
    }

	@Override
	public void onStop() {
		mLogger.printInfo("%%%%%%%%%%%%   OPEN ACCOUNT ACTIVITY ON STOP  %%%%%%%%%%%%");
		super.onStop();
		AnalyticsManager.flurryAnalyticsStop(this);
	}
	
	/**
	 * Runs each time the screen returns to the foreground, so texts, config-driven visibility and
	 * the captcha are all refreshed on every resume.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		
		// Activates the app-event logger only when the configured app id matches the app_id string
		// resource.
		if(AppConfigAndVars.configData.faceBookAppID!=null && AppConfigAndVars.configData.faceBookAppID.equals(getString(R.string.app_id))){
			FaceBookManager.activateFBAppLogger(this);
		}
		
		// Must run before the forced-country block, because it clears the country text; the
		// callback below then writes the name again.
		initiateViewsWithProperTextLanguage();
		
		getCaptchaImage();
		
		// Hides the picker row only when both values are forced; if only one is forced, the row
		// stays visible and just that field loses its click listener.
		if(AppConfigAndVars.configData.forcedCountry!=null &&
				AppConfigAndVars.configData.forcedCurrency!=null){
			pickersLay.setVisibility(View.GONE);
		}
		if(AppConfigAndVars.configData.forcedCountry!=null){
			// countryCODE takes the configured id rather than an id from countryObj, and the
			// prefix is shown as "+" followed by countryObj.prefix.
			getCountryByID(AppConfigAndVars.configData.forcedCountry, new OnGetCountrieResultCallBack() {
				@Override
				public void onGetCountry(Country countryObj) {
					countryCODE = AppConfigAndVars.configData.forcedCountry;
					phonePREFIX = countryObj.prefix;
					phonePrefix.setText("+"+phonePREFIX);
					country.setText(countryObj.name);
				}
			});
			// With no listener, a tap on the country field no longer opens the picker.
			country.setOnClickListener(null);
		}
		if(AppConfigAndVars.configData.forcedCurrency!=null){
			currencyVALUE = AppConfigAndVars.configData.forcedCurrency;
			// Shown as code, two spaces, colon, two spaces, sign; for example a currencyVALUE of
			// "EUR" mapped to "€" gives "EUR  :  €".
			currency.setText(currencyVALUE+"  :  "+AppConfigAndVars.configData.currencySigns.get(currencyVALUE));
			currency.setOnClickListener(null);
		} else {
			// When no currency is forced, the base picker's currency list and default are set up
			// and the field stays clickable.
			prepareValidCurrenciesList();
			setCurrencyDefaultValue();
		}
		
		// extraRequiredFields is tested for emptiness first, so contains is only called on a
		// non-empty list.
		if(!AppConfigAndVars.configData.extraRequiredFields.isEmpty()){
			if(AppConfigAndVars.configData.extraRequiredFields.contains("personalId")){
				extraFieldIdNumber = true;
				userIDnumLay.setVisibility(View.VISIBLE);
			}
		}
		if(AppConfigAndVars.configData.hasInvitationCode){
			userInvitationCodeLay.setVisibility(View.VISIBLE);
		}
		if(AppConfigAndVars.configData.shouldAcceptTerms){
			confirmPolicyCheckBox.setVisibility(View.VISIBLE);
			confirmPolicyTextView.setVisibility(View.VISIBLE);
			if(AppConfigAndVars.configData.acceptPolicyByDefult){
				confirmPolicyCheckBox.setChecked(true);
			}
			// LABEL_URL is changed here after initiateViewsWithProperTextLanguage has already used
			// it, which is why the link text is set again on the next line.
			if(AppConfigAndVars.configData.redirectOpenTermsOfUse!=null && !AppConfigAndVars.configData.redirectOpenTermsOfUse.isEmpty()){
				LABEL_URL = AppConfigAndVars.configData.redirectOpenTermsOfUse;
			}
			// Builds an HTML anchor around the localized label; LinkMovementMethod makes the link
			// respond to taps.
			confirmPolicyTextView.setText(Html.fromHtml("<a href=\""+LABEL_URL+"\">"+ LanguageManager.getLanguageStringValue("policyUseConfirmation") + "</a>"));
			confirmPolicyTextView.setMovementMethod(LinkMovementMethod.getInstance());

		}
		if(AppConfigAndVars.configData.shouldAcceptNewsletter){
			confirmNewsletterCheckBox.setVisibility(View.VISIBLE);
			confirmNewsletterTextView.setVisibility(View.VISIBLE);
			if(AppConfigAndVars.configData.acceptNewsletterByDefult){
				confirmNewsletterCheckBox.setChecked(true);
			}
		}
		
		// The flag image is only set when localization is available, because initLanguagePicker
		// hides the button otherwise.
		if(languagePicker.isLocalizationAvailable()){
			langPickerBt.setImageResource(languagePicker.getCurrentLanguageImageResource());
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Set from the "cepat" extra; it decides which of the two layouts is inflated.
		boolean isCepat = false;
		// Runs before the LoginManager is created and before any view is bound.
		DataAndSettingStateLoader.loadSettingsAndLanguageDataFromLocalStorage(this);
		loginManager = new LoginManager(this);
		
		Intent intent = getIntent();
		if(intent!=null){
			// Both extras default to false when absent; fromAppCall is passed on to loginManager
			// as it is.
			loginManager.setFromAppCall(intent.getBooleanExtra("fromAppCall", false));
			isCepat = intent.getBooleanExtra("cepat", false);
		}
		
		// Shows a loading dialog around the login run; this is the dialog the user sees after a
		// successful registration.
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
		
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		// Whichever layout is chosen must contain every id looked up below, because each
		// findViewById result is used without a null check.
		if(isCepat){
			setContentView(R.layout.cepat_open_account_activity_layout);
		} else {
			setContentView(R.layout.open_account_activity_layout);
		}
		
		// Assigns an inherited field, so the base picker logic can query countries through this
		// manager.
		countryAPImanager = new CountryAPImanager(this);
		openAccountAPIManager = new AccountAPIManager(this);
		
		scrollView = (ScrollView) findViewById(R.id.scrollView1);
		topTitle = (TextView) findViewById(R.id.actionTitle1);
		explanationString = (TextView) findViewById(R.id.explanationStringView);
		phoneNumViewtitle = (TextView) findViewById(R.id.phonenumViewTitle);
		
		firstName = (EditText) findViewById(R.id.firstNameET1);
		lastName = (EditText) findViewById(R.id.lastNameET1);
		email = (EditText) findViewById(R.id.emailET1);
		
		phonePrefix = (EditText) findViewById(R.id.phonePrefix1);
		phoneArea = (EditText) findViewById(R.id.phoneArea1);
		// INVISIBLE keeps the field's space in the layout; when the field is hidden,
		// isAllFieldsSet fills it from the phone number.
		if(!AppConfigAndVars.configData.hasAreaCode){
			phoneArea.setVisibility(View.INVISIBLE);
		}
		phoneNumber = (EditText) findViewById(R.id.phoneNumber1);
		
		userIDnum = (EditText) findViewById(R.id.userIDnumEditBox);
		userIDnumLay = (LinearLayout) findViewById(R.id.userIDnumLay);
		
		userInvitationCode = (EditText) findViewById(R.id.userInvitationCodeEditBox);
		userInvitationCodeLay = (LinearLayout) findViewById(R.id.userInvitationCodeLay);
		
		pickersLay = (LinearLayout) findViewById(R.id.countryAndCurrencyPickerLay);
		country = (EditText) findViewById(R.id.countryET1);
		// The country field, the currency field, the open-account button and the refresh button
		// all send their clicks to onClick in this class.
		country.setOnClickListener(this);
		currency = (EditText) findViewById(R.id.currencyET1);
		currency.setOnClickListener(this);
		
		pass = (EditText) findViewById(R.id.passET1);
		confirm_pass = (EditText) findViewById(R.id.confrimPassET1);
		
		openAccount = (Button) findViewById(R.id.openAccountButton2);
		openAccount.setOnClickListener(this);
		
		securityCaptcha = (EditText) findViewById(R.id.securityCaptchaCodeField1);
		captchaView = (ImageView) findViewById(R.id.capchaImageView);
		captchaLoadingCircle = (CustomProgressBar) findViewById(R.id.capchaLoadingCircle1);
		refreshCaptchaButton = (ImageButton) findViewById(R.id.refreshCapchaButton);
		refreshCaptchaButton.setOnClickListener(this);
		
		confirmPolicyCheckBox = (CheckBox) findViewById(R.id.check_box_confirm_policy);
		confirmPolicyTextView = (TextView) findViewById(R.id.text_view_confirm_policy);
		confirmNewsletterCheckBox = (CheckBox) findViewById(R.id.check_box_newsletter);
		confirmNewsletterTextView = (TextView) findViewById(R.id.text_view_newsletter);
		
		// Must follow setContentView, because initLanguagePicker looks up its button in the
		// inflated layout.
		initLanguagePicker();
	}
	
	/**
	 * Called from onResume and after a language change, so every label, hint and button text is
	 * reset from LanguageManager each time.
	 */
	@Override
	void initiateViewsWithProperTextLanguage() {
		confirmPolicyTextView.setText(Html.fromHtml("<a href=\""+LABEL_URL+"\">" + LanguageManager.getLanguageStringValue("policyUseConfirmation") + "</a>"));
		confirmNewsletterTextView.setText(LanguageManager.getLanguageStringValue("promotionalEmails"));
		
		topTitle.setText(LanguageManager.getLanguageStringValue("enterYourInfo"));
		explanationString.setText(LanguageManager.getLanguageStringValue("passwordInstructions"));
		
		phoneNumViewtitle.setText(LanguageManager.getLanguageStringValue("phoneNumberTitle"));
		
		// The config flag chooses which language key labels the submit button.
		if(AppConfigAndVars.configData.openedAccountAlternativeTitleKey){
			openAccount.setText(LanguageManager.getLanguageStringValue("openAccount"));
		} else {
			openAccount.setText(LanguageManager.getLanguageStringValue("openAccountTitle"));
		}
		
		firstName.setHint(LanguageManager.getLanguageStringValue("firstName"));
		lastName.setHint(LanguageManager.getLanguageStringValue("lastName"));
		email.setHint(LanguageManager.getLanguageStringValue("email"));
		country.setHint(LanguageManager.getLanguageStringValue("country"));
		// Clears the shown country name on every call; countryCODE itself is left as it is.
		country.setText("");
		currency.setHint(LanguageManager.getLanguageStringValue("currency"));
		securityCaptcha.setHint(LanguageManager.getLanguageStringValue("securityCode"));
		pass.setHint(LanguageManager.getLanguageStringValue("password"));
		confirm_pass.setHint(LanguageManager.getLanguageStringValue("confirmPassword"));	
		
		phonePrefix.setHint(LanguageManager.getLanguageStringValue("phonePrefixPlaceholder"));
		phoneArea.setHint(LanguageManager.getLanguageStringValue("phoneAreaPlaceholder"));
		phoneNumber.setHint(LanguageManager.getLanguageStringValue("phoneNumberPlaceholder"));
		
		// Set after the earlier currency and country hints, so the "selectCurrency" and
		// "selectCountry" texts are the ones shown.
		currency.setHint(LanguageManager.getLanguageStringValue("selectCurrency"));
		country.setHint(LanguageManager.getLanguageStringValue("selectCountry"));
		
		userIDnum.setHint(LanguageManager.getLanguageStringValue("idNumber"));
		userInvitationCode.setHint(LanguageManager.getLanguageStringValue("aaid_titleInForm"));	

	}

	@Override
	public void onClick(View btn) {
		if(btn == country){
			lounchCountryPicker(true, false);
		} else if(btn == currency){
			lounchCurrencyPicker();
		} else if(btn == openAccount){
			// Submits only when validation passes; a failed check has already shown its own
			// dialog.
			if(isUserInputValid()){
				startOpenAccountProcces();
			}
		} else if(btn == refreshCaptchaButton){
			getCaptchaImage();
		}
	}
	
	/**
	 * The index must be at most size-1; with 5 countries, indexes 0 to 4 are applied and 5 is
	 * ignored.
	 */
	@Override
	protected void onCountryPicked(int listIndex) {
		if(!listOfcountries.isEmpty() && listOfcountries.size()-1>=listIndex){
			countryCODE = listOfcountries.get(listIndex).id;
			country.setText(listOfcountries.get(listIndex).name);
			// A country with a prefix locks the prefix field and shows, for example, "+44"; a
			// country without one unlocks the field and leaves only "+" for the user to complete.
			if(listOfcountries.get(listIndex).prefix!=null){
				phonePREFIX = listOfcountries.get(listIndex).prefix;
				phonePrefix.setFocusableInTouchMode(false);
				phonePrefix.setEnabled(false);
				phonePrefix.setText("+"+phonePREFIX);
			} else {
				phonePrefix.setFocusableInTouchMode(true);
				phonePrefix.setEnabled(true);
				phonePrefix.setText("+");
			}
		}
	}
	/**
	 * Uses the same bounds rule as onCountryPicked; the sign comes from the config map when that
	 * map has entries, otherwise from DataManager.
	 */
	@Override
	protected void onCurrencyPicked(int listIndex) {
		if(!listOfcurrencies.isEmpty() && listOfcurrencies.size()-1>=listIndex){
			currencyVALUE = listOfcurrencies.get(listIndex);
			if(!AppConfigAndVars.configData.currencySigns.isEmpty()){
				currency.setText(currencyVALUE+"  :  "+AppConfigAndVars.configData.currencySigns.get(currencyVALUE));
			} else {
				currency.setText(currencyVALUE+"  :  "+DataManager.getCustomerCurrencySign());
			}
		}
	}
	
	/**
	 * Has side effects as well as checks: it may rewrite the area field and hide the prefix field
	 * before testing. It returns only pass or fail, not which field is missing.
	 */
	private boolean isAllFieldsSet() {
		
		boolean ans = true;
		
		// Takes the first three characters of the phone number as the area; "5551234" gives "555",
		// while "55" gives "" and then fails the area check below.
		if(!AppConfigAndVars.configData.hasAreaCode){
			// area code is taken from the first three digits of the phone number
			String phoneNumberText = phoneNumber.getEditableText().toString();
			phoneArea.setText(phoneNumberText.length() >= 3 ? phoneNumberText.substring(0, 3) : "");
		}
		
		// Hiding the prefix field here also switches off the phonePREFIX requirement tested
		// further down.
		if(!AppConfigAndVars.configData.forcedPhoneNumberPrefix){
			phonePrefix.setVisibility(View.GONE);
		}
			
		// The else-if chain stops at the first empty field, so later fields are not looked at once
		// one is missing.
		if(firstName.getEditableText().toString().equals("")) {
			ans = false;
		}else if(lastName.getEditableText().toString().equals("")) {
			ans = false;
		}else if(email.getEditableText().toString().equals("")) {
			ans = false;
		}else if(phonePrefix.getEditableText().toString().equals("")) {
			ans = false;
		}else if(countryCODE.equals("")) {
			ans = false;
		}else if(currencyVALUE.equals("")) {
			ans = false;
		}else if(pass.getEditableText().toString().equals("")) {
			ans = false;
		}else if(confirm_pass.getEditableText().toString().equals("")) {
			ans = false;
		}else if(phonePrefix.getVisibility() != View.GONE && phonePREFIX.equals("")) {
			ans = false;
		}else if(phoneArea.getEditableText().toString().equals("")) {
			ans = false;
		}else if(phoneNumber.getEditableText().toString().equals("")){
			ans = false;
		}else if(securityCaptcha.getEditableText().toString().equals("")){
			ans = false;
		}
		
		// Checked apart from the chain, so a missing ID number fails even when every earlier field
		// is filled.
		if(extraFieldIdNumber){
			if(userIDnum.getEditableText().toString().equals("")){
				ans = false;
			}
		}
		
		// Terms acceptance is ANDed in last, so an unchecked box fails the form even when every
		// field is filled.
		if(AppConfigAndVars.configData.shouldAcceptTerms){
			ans = ans && confirmPolicyCheckBox.isChecked();
		}
		
		return ans;
	}
	
	/**
	 * All comparing of user input validity .
	 *   
	 * @return validity  true -->> input is valid , false -->> input invalid  
	 */
	protected boolean isUserInputValid() {
		// Each check runs only while valid is still true, so at most one dialog appears, in this
		// order: empty fields, email format, password match, password rules. The empty-field case
		// shows the "acceptTermsError" message.
		boolean valid = true;
		if(!isAllFieldsSet()){
			valid = false;
			showAlertDialog(LanguageManager.getLanguageStringValue("cantOpenAccount"), LanguageManager.getLanguageStringValue("acceptTermsError"));
		} if(valid && !Validator.isValidEmail(email.getEditableText().toString())){
			valid = false;
			showAlertDialog(LanguageManager.getLanguageStringValue("cantOpenAccount"), LanguageManager.getLanguageStringValue("invalidEmail"));
		} if(valid && !Validator.isSameValues(pass.getEditableText().toString(), confirm_pass.getEditableText().toString())){
			valid = false;
			showAlertDialog(LanguageManager.getLanguageStringValue("cantOpenAccount"), LanguageManager.getLanguageStringValue("passwordConfirmationShouldBeTheSame"));
		} if(valid && !Validator.isPasswordValid(pass.getEditableText().toString())){
			valid = false;
			showAlertDialog(LanguageManager.getLanguageStringValue("cantOpenAccount"), LanguageManager.getLanguageStringValue("invalidPassword"));
		}
		return valid;
	}
	


	/**
	 * The first call builds the dialog with an OK button that dismisses it; later calls only
	 * change its title and message, and show() is skipped while it is already visible.
	 */
	protected void showAlertDialog(String title, String meassage) {
		if(dialog==null){
			dialog = new AlertDialogBuilder(this, title, meassage, -1);
			dialog.setNeutralButton(LanguageManager.getLanguageStringValue("ok"), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int which) {
					dialog.dismiss();
				}
			});
		} else {
			dialog.setTitle(title);
			dialog.setMeassage(meassage);
		}
		
		if(!dialog.isShowing()){
			dialog.show();
		}

	}
	
	/**
	 * Shows the spinner, loads the captcha into captchaView and hides the spinner in the load
	 * callback. It is called on resume, on refresh, after a captcha error and from
	 * onCountriesServerDataRequest.
	 */
	protected void getCaptchaImage() {
		captchaLoadingCircle.setVisibility(View.VISIBLE);
		captchaLoadingCircle.startLoadingAnimation();
		ImageAPImanager.loadCaptchaImage(captchaView, new ImageAPImanager.CaptchaLoadedCallback() {
			@Override
			public void onLoad() {
				captchaLoadingCircle.setVisibility(View.GONE);
				captchaLoadingCircle.stopLoadingAnimation();	
			}
		});
	}
	
	/**
	 * The loading dialog shown first is removed on every failure branch. On success it stays open
	 * while the login run takes over, and the login listener shows and removes its own dialog.
	 */
	protected void startOpenAccountProcces() {

		showLoadingDialog(LanguageManager.getLanguageStringValue("processing"), false);
		
		// Stays null unless the personal ID is required, so the request gets no extra pairs in
		// that case.
		List<NameValuePair> values = null;
		if(extraFieldIdNumber){
			values = new ArrayList<NameValuePair>();
			values.add(new BasicNameValuePair("personalId", userIDnum.getEditableText().toString()));
		}
		
		// Fires before the request, so the analytics event is counted whatever the server answers.
		sendAnalyticsOpenAccountEvent();
		
		// The external path sends the config subCampaign as it is. The other path prefers stored
		// campaign values over config ones and also sends a new session and the newsletter choice.
		if(AppConfigAndVars.configData.externalOpenAccount){
			openAccountAPIManager.openNewExternalAccount(firstName.getEditableText().toString(), lastName.getEditableText().toString(),
					email.getEditableText().toString(), pass.getEditableText().toString(), confirm_pass.getEditableText().toString(),
					securityCaptcha.getEditableText().toString(), phonePREFIX, phoneArea.getEditableText().toString(), phoneNumber.getEditableText().toString(),
					countryCODE, currencyVALUE, "1", AppConfigAndVars.configData.subCampaign, values, LanguageManager.getCurrentLanguageLocal(), 
					(AppConfigAndVars.configData.hasInvitationCode?userInvitationCode.getEditableText().toString():"null"),new GeneralRestClient.DoneCallback() {
				@Override
				public void onDone(RestResponse result) {
					// An invalid response means the server is unreachable, a null body gives the
					// generic failure, and anything else is parsed.
					if(result.isValidResponse()){
						if(result.getResponseString()!=null){
							JSONObject statusObject = null;
							try {
								boolean status;
								// First tries JSON with a boolean "status". Any exception falls
								// back to XML: the "status" element is read as an object, then its
								// "Customer" or "errors" child, whose "status" text goes through
								// Boolean.parseBoolean, where only "true", in any case, counts as
								// success.
								try{
									statusObject = new JSONObject(result.getResponseString());
									status = statusObject.getBoolean("status");
								} catch (Exception e) {
									// response is not JSON, parse it as XML
									JSONObject xmlObject = XML.toJSONObject(result.getResponseString());
									JSONObject jo = new JSONObject(xmlObject.getString("status"));
									String statusString;
									if(jo.has("Customer")){
										statusObject = new JSONObject(jo.getString("Customer"));
										statusString = statusObject.getString("status");
									} else {
										statusObject = new JSONObject(jo.getString("errors"));
										statusString = statusObject.getString("status");
									}
									status = Boolean.parseBoolean(statusString);
								}
								
								// On success the registration analytics run, and then a login
								// starts with the email and password just entered.
								if(status){
									AnalyticsManager.MAtAnalyticsSendEventOpenAccount("newCustomerRegistered", "unknown person", email.getEditableText().toString());
									AnalyticsManager.AppsFlyerAnalyticsSendEventOpenAccount(OpenAccountActivity.this, "newCustomerRegistered", currency.getEditableText().toString(),"000");
									AnalyticsManager.fireBaseAnalyticsSendEvent(OpenAccountActivity.this, "newCustomerRegistered", currency.getEditableText().toString(),"null");
									AnalyticsManager.FOXRegistration();
									loginManager.startLoginProccess(email.getEditableText().toString(), pass.getEditableText().toString(), null, true);
									
								} else {
									
									removeLoadingDialog();
									// Reads "errorMsg" from whichever object set the status: the
									// top-level JSON object, or the Customer or errors child in
									// the XML case.
									String errors = statusObject.getString("errorMsg");
									
									// The first matching substring wins. "Country" is
									// case-sensitive, so "countryBlocked" does not match it and
									// reaches a later branch that shows the same message. A
									// captcha error also fetches a new image, because the answer
									// was tied to the old one.
									if(errors.contains("emailExists") || errors.contains("email")){
										showAlertDialog(LanguageManager.getLanguageStringValue("cantOpenAccount"), LanguageManager.getLanguageStringValue("emailAlreadyExists"));
									} else if(errors.contains("captcha")){
										showAlertDialog(LanguageManager.getLanguageStringValue("cantOpenAccount"), LanguageManager.getLanguageStringValue("pleaseEnterCaptchaCode"));
										getCaptchaImage();
									} else if(errors.contains("Country")){
										showAlertDialog(LanguageManager.getLanguageStringValue("cantOpenAccount"), LanguageManager.getLanguageStringValue("countryBlocked"));
										
									} else if(errors.contains("personalId")){
										showAlertDialog(LanguageManager.getLanguageStringValue("cantOpenAccount"), LanguageManager.getLanguageStringValue("serverErrorPersonalId"));
										
									} else if(errors.contains("countryBlocked")){
										showAlertDialog(LanguageManager.getLanguageStringValue("cantOpenAccount"), LanguageManager.getLanguageStringValue("countryBlocked"));
										
									} else if(errors.contains("countryBlocked")){
										showAlertDialog(LanguageManager.getLanguageStringValue("cantOpenAccount"), LanguageManager.getLanguageStringValue("countryBlocked"));
										
									} else {
										showAlertDialog(LanguageManager.getLanguageStringValue("cantOpenAccount"), LanguageManager.getLanguageStringValue("errorOperationFailedTryAgain"));
									}
								}
							} catch (JSONException e) {
								mLogger.printError(e.getMessage());
								removeLoadingDialog();
								showAlertDialog(LanguageManager.getLanguageStringValue("cantOpenAccount"), LanguageManager.getLanguageStringValue("errorOperationFailedTryAgain"));
							}
						} else {
							removeLoadingDialog();
							showAlertDialog(LanguageManager.getLanguageStringValue("cantOpenAccount"), LanguageManager.getLanguageStringValue("errorOperationFailedTryAgain"));
						}
					} else {
						removeLoadingDialog();
						showAlertDialog(LanguageManager.getLanguageStringValue("cantOpenAccount"), LanguageManager.getLanguageStringValue("errorServerUnreachable"));
					}
				}
			});
		} else {
			// Standard path, which expects a JSON body only and has no XML fallback.
			openAccountAPIManager.openNewAccount(firstName.getEditableText().toString(), lastName.getEditableText().toString(),
					email.getEditableText().toString(), pass.getEditableText().toString(), confirm_pass.getEditableText().toString(),
					securityCaptcha.getEditableText().toString(), phonePREFIX, phoneArea.getEditableText().toString(), phoneNumber.getEditableText().toString(),
					countryCODE, currencyVALUE, (ValuesAndPreferencesManager.getCampaign()!=null?ValuesAndPreferencesManager.getCampaign():AppConfigAndVars.configData.compaingId),
					(ValuesAndPreferencesManager.getSubCampaign()!=null?ValuesAndPreferencesManager.getSubCampaign():AppConfigAndVars.configData.subCampaign),
					values, LanguageManager.getCurrentLanguageLocal(), getNewSession(), confirmNewsletterCheckBox.isChecked(), 
					(AppConfigAndVars.configData.hasInvitationCode?userInvitationCode.getEditableText().toString():"null"),new GeneralRestClient.DoneCallback() {
				@Override
				public void onDone(RestResponse result) {
					if(result.isValidResponse()){
						if(result.getResponseString()!=null){
							JSONObject jo = null;
							try {
								jo = new JSONObject(result.getResponseString());
								boolean status = jo.getBoolean("status");
								String customerId = null;
								if(status){
									// customerId stays null when the key is absent or holds JSON
									// null, and that null is passed on to the analytics calls.
									if(!jo.isNull("customerId")){
										customerId = jo.getString("customerId");
									}
									if(!jo.isNull("result")){
										jo.getString("result");
									}
									AnalyticsManager.MAtAnalyticsSendEventOpenAccount("newCustomerRegistered", customerId, email.getEditableText().toString());
									AnalyticsManager.fireBaseAnalyticsSendEvent(OpenAccountActivity.this, "newCustomerRegistered", currency.getEditableText().toString(), customerId);
									AnalyticsManager.FOXRegistration();
									AnalyticsManager.AppsFlyerAnalyticsSendEventOpenAccount(OpenAccountActivity.this, "newCustomerRegistered", currency.getEditableText().toString(), customerId);
									loginManager.startLoginProccess(email.getEditableText().toString(), pass.getEditableText().toString(), null, true);
									// The extra pixel, carrying URL-encoded customer details, is
									// sent only when the internovus flag is set, after the login
									// has started.
									if(AppConfigAndVars.configData.internovus){
										AnalyticsManager.AppsFlyerAfterSignUpSuccesInternovusPixel(encodingCustomerDetails());
									}
									
								} else {
									removeLoadingDialog();
									// This path reads the error text from the "errors" key, not
									// "errorMsg", then applies the same substring mapping as the
									// external path.
									String errors = jo.getString("errors");
									
									if(errors.contains("emailExists") || errors.contains("email")){
										showAlertDialog(LanguageManager.getLanguageStringValue("cantOpenAccount"), LanguageManager.getLanguageStringValue("emailAlreadyExists"));
									} else if(errors.contains("captcha")){
										showAlertDialog(LanguageManager.getLanguageStringValue("cantOpenAccount"), LanguageManager.getLanguageStringValue("pleaseEnterCaptchaCode"));
										getCaptchaImage();
									} else if(errors.contains("Country")){
										showAlertDialog(LanguageManager.getLanguageStringValue("cantOpenAccount"), LanguageManager.getLanguageStringValue("countryBlocked"));
										
									} else if(errors.contains("personalId")){
										showAlertDialog(LanguageManager.getLanguageStringValue("cantOpenAccount"), LanguageManager.getLanguageStringValue("serverErrorPersonalId"));
										
									} else if(errors.contains("countryBlocked")){
										showAlertDialog(LanguageManager.getLanguageStringValue("cantOpenAccount"), LanguageManager.getLanguageStringValue("countryBlocked"));
										
									} else if(errors.contains("countryBlocked")){
										showAlertDialog(LanguageManager.getLanguageStringValue("cantOpenAccount"), LanguageManager.getLanguageStringValue("countryBlocked"));
										
									} else {
										showAlertDialog(LanguageManager.getLanguageStringValue("cantOpenAccount"), LanguageManager.getLanguageStringValue("errorOperationFailedTryAgain"));
									}
								}
							} catch (JSONException e) {
								mLogger.printError(e.getMessage());
								removeLoadingDialog();
								showAlertDialog(LanguageManager.getLanguageStringValue("cantOpenAccount"), LanguageManager.getLanguageStringValue("errorOperationFailedTryAgain"));
							}
						} else {
							removeLoadingDialog();
							showAlertDialog(LanguageManager.getLanguageStringValue("cantOpenAccount"), LanguageManager.getLanguageStringValue("errorOperationFailedTryAgain"));
						}
					} else {
						removeLoadingDialog();
						showAlertDialog(LanguageManager.getLanguageStringValue("cantOpenAccount"), LanguageManager.getLanguageStringValue("errorServerUnreachable"));
					}	
				}
			});
		}
		
	}

	/**
	 * Base-class hook; here it only fetches a new captcha.
	 */
	@Override
	protected void onCountriesServerDataRequest() {
		getCaptchaImage();
	}
	
	
	/**
	 * The button opens the picker. On a selection, if localization is available, the flag, the
	 * texts and the layout are refreshed through runOnUiThread, so the view changes run on the UI
	 * thread whichever thread delivers the callback.
	 */
	private void initLanguagePicker(){
		
		langPickerBt = (ImageButton) findViewById(R.id.ls_lanugaePickerBt);
		langPickerBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				languagePicker.startLanguagePicker();
			}
		});
		
		languagePicker = new LanguagePicker(this, new LanguagePicker.LangugaeCallbacks() {
			@Override
			public void onLanuageSelected(int langImageId, String langStrName) {
				
				if(languagePicker.isLocalizationAvailable()){
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							langPickerBt.setImageResource(languagePicker.getCurrentLanguageImageResource());
							initiateViewsWithProperTextLanguage();
							
							relayoutAndRedrawViews();
						}
					});
				}
			}

			@Override
			public void onLanuageLoadingError() {
				Toast.makeText(OpenAccountActivity.this, LanguageManager.getLanguageStringValue("failedLoadingLanguage"), Toast.LENGTH_SHORT).show();
			}
		});
		
		// INVISIBLE keeps the button's space in the layout while stopping it from being used.
		if(!languagePicker.isLocalizationAvailable()){
			langPickerBt.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Asks each text field to be measured again after its hint or text changed language, since new
	 * strings can differ in length.
	 */
	private void relayoutAndRedrawViews() {
		
		firstName.requestLayout();
		lastName.requestLayout();
		email.requestLayout();
		
		phonePrefix.requestLayout();
		phoneArea.requestLayout();
		phoneNumber.requestLayout();
		
		country.requestLayout();
		currency.requestLayout();
		
		pass.requestLayout();
		confirm_pass.requestLayout();
		securityCaptcha.requestLayout();
		
		userIDnum.requestLayout();
		
	}

	//// start the Main Activity View /////
	private void startMainActivityView() {                              
		// CLEAR_TOP with SINGLE_TOP reuses an existing MainTabActivity in the task and removes the
		// activities above it, instead of stacking a new instance.
		Intent homeIntent = new Intent(getBaseContext(),MainTabActivity.class);
		homeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
		startActivity(homeIntent);	
	}
	
	/**
	 * Protected so subclasses can send a different event; it runs once per submit attempt.
	 */
	protected void sendAnalyticsOpenAccountEvent() {
		AnalyticsManager.flurryAnalyticsSendEvent("Open Account", null, false);
	}

	/**
	 * Builds a query string with each value encoded by the one-argument URLEncoder.encode. The
	 * phone joins prefix, area and number text, so "+44", "555" and "1234" give "%2B445551234".
	 * cid repeats the email, state and pid are empty, and formid is "2" only when the current
	 * language name is "English", otherwise "3".
	 */
	private String encodingCustomerDetails()
	{
	  StringBuilder encodingCustomerDitails = new StringBuilder();
	  encodingCustomerDitails.append("name=").append(URLEncoder.encode(firstName.getEditableText().toString()))
	  .append("&lastname=").append(URLEncoder.encode(lastName.getEditableText().toString()))
	  .append("&phone=").append(URLEncoder.encode(phonePrefix.getEditableText().toString() + phoneArea.getEditableText().toString() + phoneNumber.getEditableText().toString()))
	  .append("&email=").append(URLEncoder.encode(email.getEditableText().toString()))
	  .append("&cid=").append(URLEncoder.encode(email.getEditableText().toString()))
	  .append("&country=").append(URLEncoder.encode(country.getEditableText().toString()))
	  .append("&state=&pid=&").append("formid=").append(URLEncoder.encode(languagePicker.getCurrentLanguageStringName().equals("English")?"2":"3"));
	  return encodingCustomerDitails.toString();
	  
	}
}
