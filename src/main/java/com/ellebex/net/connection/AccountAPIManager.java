/*
 * Builds the form bodies for account sign-up (site form, external API, and a variant with address
 * and birth date) and for the forgotten-password request. Each body is posted in the background by
 * the inner AccountAsyncTask, which hands the RestResponse back to the caller's DoneCallback. The
 * requests depend on the shared configuration in AppConfigAndVars.configData for hosts,
 * controllers and forced extra fields. The class also checks whether the stored login token has
 * expired, re-validating stored credentials when constant login is on, and creates random session
 * keys.
 */
package com.ellebex.net.connection;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import com.ellebex.net.BaseLoadingDialogActivity;
import com.ellebex.net.config.AppConfigAndVars;
import com.ellebex.net.config.ValidationObject;
import com.ellebex.net.dialogs.LoadingCustomDialog;
import com.ellebex.net.lang.LanguageManager;
import com.ellebex.net.utils.UtilityFunctions;
import com.ellebex.net.utils.ValuesAndPreferencesManager;
import com.ellebex.net.utils.mLogger;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class AccountAPIManager extends BaseConnectionManager{

	/**
	 * Query prefix placed after the controller path, so the sign-up and forgot-password URLs carry
	 * the language in the query string as well as in the form body.
	 */
	private static final String LANG = "?lang=";

	protected Context context;

	public AccountAPIManager(Context ctx) {
		super(ctx);					
		context = ctx;
	}


	/**
	 * Sign-up through the site controller. Fixed flags and caller data are added in a set order,
	 * and no field is ever replaced, so a name that appears in both fieldsValues and
	 * forcedExtraFields is posted twice. The aId argument is not put into the form; only
	 * invitationCode can add "aid".
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void openNewAccount(String firstname, String lastname, String email,String password, String repeatPassword, 
			String captcha, String phonePrefix,String phoneAreaCode, String phone, String countryId,String  currency,
			String campaignId, String subCampaign,List<NameValuePair> fieldsValues, String lang, String aId, boolean isConfirmNewsletter,
			String invitationCode,  final GeneralRestClient.DoneCallback doneCallback){

		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("FirstName", firstname));
		nameValuePairs.add(new BasicNameValuePair("LastName", lastname));
		nameValuePairs.add(new BasicNameValuePair("email", email));
		nameValuePairs.add(new BasicNameValuePair("password", password));
		nameValuePairs.add(new BasicNameValuePair("repeatPassword", repeatPassword));
		nameValuePairs.add(new BasicNameValuePair("captcha", captcha));
		nameValuePairs.add(new BasicNameValuePair("phone_prefix", phonePrefix));
		nameValuePairs.add(new BasicNameValuePair("phone_area", phoneAreaCode));
		nameValuePairs.add(new BasicNameValuePair("Phone", phone));
		nameValuePairs.add(new BasicNameValuePair("Country", countryId));
		nameValuePairs.add(new BasicNameValuePair("currency", currency));
		// A null campaign or sub-campaign is posted as "0", so the server always receives both
		// keys.
		if(campaignId == null){
			nameValuePairs.add(new BasicNameValuePair("campaignId", "0"));
		}else{
			nameValuePairs.add(new BasicNameValuePair("campaignId", campaignId));
		}
		if(subCampaign == null){
			nameValuePairs.add(new BasicNameValuePair("subCampaign", "0"));
		}else{
			nameValuePairs.add(new BasicNameValuePair("subCampaign", subCampaign));

		}			
		// These acceptance and source flags are sent whatever the user entered.
		nameValuePairs.add(new BasicNameValuePair("acceptTerms", "1"));
		nameValuePairs.add(new BasicNameValuePair("lang", lang));
		nameValuePairs.add(new BasicNameValuePair("newAccount", "Apply"));
		nameValuePairs.add(new BasicNameValuePair("acceptAgeLimit", "1"));
		nameValuePairs.add(new BasicNameValuePair("sourcePlatform", "mobile-Android"));

		// Caller-supplied fields are appended after the fixed ones and do not overwrite them.
		if(fieldsValues != null){
			nameValuePairs.addAll(fieldsValues);
		}

		//extra forced params
		if(!AppConfigAndVars.configData.forcedExtraFields.isEmpty()){
			for(Map.Entry<String, String> entry : AppConfigAndVars.configData.forcedExtraFields.entrySet()) {
				nameValuePairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
			}
		}

		// promotionalEmails is posted only when the config flag is on, and then it mirrors
		// isConfirmNewsletter as "1" or "0".
		if(AppConfigAndVars.configData.acceptNewsletterByDefult){
			nameValuePairs.add(new BasicNameValuePair("promotionalEmails", isConfirmNewsletter ? "1": "0"));
		}

		// Only the exact value "threeFields" switches to separate day/month/year keys. Null or any
		// other value sends a single birthday key. The date sent is fixed in both cases.
		if(AppConfigAndVars.configData.forcedBirthdayFormat != null){
			if(AppConfigAndVars.configData.forcedBirthdayFormat.equals("threeFields")){
				nameValuePairs.add(new BasicNameValuePair("day", "1"));
				nameValuePairs.add(new BasicNameValuePair("month", "1"));
				nameValuePairs.add(new BasicNameValuePair("year", "1974"));
			}else{
				nameValuePairs.add(new BasicNameValuePair("birthday", "1974-01-01"));	
			}
		}else{
			nameValuePairs.add(new BasicNameValuePair("birthday", "1974-01-01"));
		}

		nameValuePairs.add(new BasicNameValuePair("DALAR", "true"));

		// invitationCode must not be null or this throws. The literal string "null" is the
		// marker for "no code", and in that case "aid" is omitted.
		if(!invitationCode.equals("null")){
			nameValuePairs.add(new BasicNameValuePair("aid", invitationCode));
		}

		// With controller "open" and lang "en" this becomes site_host + "/open?lang=en".
		// prepareUrlForSITErequest then makes sure the site protocol prefix is in front.
		String url  = AppConfigAndVars.configData.site_host + "/" + AppConfigAndVars.configData.openAccountController +LANG + lang;
		// From API 11 on, execute() runs tasks one after another on a serial executor, so the
		// thread pool is chosen there to let this request run alongside other tasks. Older devices
		// only have execute().
		if(Build.VERSION.SDK_INT>=11){
			new AccountAsyncTask(BaseConnectionManager.prepareUrlForSITErequest(url), nameValuePairs, new GeneralRestClient.DoneCallback() {

				@Override
				public void onDone(RestResponse result) {
					doneCallback.onDone(result);
				}
			}).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}else{
			new AccountAsyncTask(BaseConnectionManager.prepareUrlForSITErequest(url), nameValuePairs, new GeneralRestClient.DoneCallback() {

				@Override
				public void onDone(RestResponse result) {
					doneCallback.onDone(result);
				}
			}).execute();
		}
	}


	/**
	 * External-account variant. It posts nearly the same sign-up fields to the API host instead of
	 * the site, adds the module/command routing pair, the demo flag and the configured API
	 * credentials, and sends no promotionalEmails field. As in openNewAccount, invitationCode must
	 * not be null.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void openNewExternalAccount(String firstname, String lastname, String email,String password, String repeatPassword, 
			String captcha, String phonePrefix,String phoneAreaCode, String phone, String countryId,String currency,
			String campaignId, String subCampaign,List<NameValuePair> fieldsValues, String lang, 
			String invitationCode,  final GeneralRestClient.DoneCallback doneCallback){

		// Debug toast shown so testers can tell the external path was taken.
		mLogger.printToastDebugLog(context, "you are in external Account mode");

		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("FirstName", firstname));
		nameValuePairs.add(new BasicNameValuePair("LastName", lastname));
		nameValuePairs.add(new BasicNameValuePair("email", email));
		nameValuePairs.add(new BasicNameValuePair("password", password));
		nameValuePairs.add(new BasicNameValuePair("repeatPassword", repeatPassword));
		nameValuePairs.add(new BasicNameValuePair("captcha", captcha));
		nameValuePairs.add(new BasicNameValuePair("phone_prefix", phonePrefix));
		nameValuePairs.add(new BasicNameValuePair("phone_area", phoneAreaCode));
		nameValuePairs.add(new BasicNameValuePair("Phone", phone));
		nameValuePairs.add(new BasicNameValuePair("Country", countryId));
		nameValuePairs.add(new BasicNameValuePair("currency", currency));
		if(campaignId == null){
			nameValuePairs.add(new BasicNameValuePair("campaignId", "0"));
		}else{
			nameValuePairs.add(new BasicNameValuePair("campaignId", campaignId));
		}
		if(subCampaign == null){
			nameValuePairs.add(new BasicNameValuePair("subCampaign", "0"));
		}else{
			nameValuePairs.add(new BasicNameValuePair("subCampaign", subCampaign));

		}			
		nameValuePairs.add(new BasicNameValuePair("acceptTerms", "1"));
		nameValuePairs.add(new BasicNameValuePair("lang", lang));
		nameValuePairs.add(new BasicNameValuePair("newAccount", "Apply"));
		nameValuePairs.add(new BasicNameValuePair("acceptAgeLimit", "1"));
		nameValuePairs.add(new BasicNameValuePair("sourcePlatform", "mobile-Android"));

		if(fieldsValues != null){
			nameValuePairs.addAll(fieldsValues);
		}

		//extra forced params
		if(!AppConfigAndVars.configData.forcedExtraFields.isEmpty()){
			for(Map.Entry<String, String> entry : AppConfigAndVars.configData.forcedExtraFields.entrySet()) {
				nameValuePairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
			}
		}

		if(AppConfigAndVars.configData.forcedBirthdayFormat != null){
			if(AppConfigAndVars.configData.forcedBirthdayFormat.equals("threeFields")){
				nameValuePairs.add(new BasicNameValuePair("day", "1"));
				nameValuePairs.add(new BasicNameValuePair("month", "1"));
				nameValuePairs.add(new BasicNameValuePair("year", "1974"));
			}else{
				nameValuePairs.add(new BasicNameValuePair("birthday", "1974-01-01"));	
			}
		}else{
			nameValuePairs.add(new BasicNameValuePair("birthday", "1974-01-01"));
		}

		nameValuePairs.add(new BasicNameValuePair("DALAR", "true"));

		//here put the parames for the external api login
		nameValuePairs.add(new BasicNameValuePair(MODULE, CUSTOMER));
		nameValuePairs.add(new BasicNameValuePair(COMMAND, OPEN_EXTERNAL_ACCOUNT));
		// Demo mode comes from configuration, not from the caller.
		nameValuePairs.add(new BasicNameValuePair("isDemo", AppConfigAndVars.configData.isDemo ? "1" : "0"));
		nameValuePairs.add(new BasicNameValuePair("api_username", AppConfigAndVars.configData.api_username));
		nameValuePairs.add(new BasicNameValuePair("api_password", AppConfigAndVars.configData.api_password));

		if(!invitationCode.equals("null")){
			nameValuePairs.add(new BasicNameValuePair("aid", invitationCode));
		}


		// Unlike the site URL, no lang query is appended, and the API protocol from config is
		// applied instead of the site protocol.
		String url  = AppConfigAndVars.configData.api_host + "/" + AppConfigAndVars.configData.api_path;
		if(Build.VERSION.SDK_INT>=11){
			new AccountAsyncTask(BaseConnectionManager.prepareUrlForAPIrequest(url), nameValuePairs, new GeneralRestClient.DoneCallback() {

				@Override
				public void onDone(RestResponse result) {
					doneCallback.onDone(result);
				}
			}).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}else{
			new AccountAsyncTask(BaseConnectionManager.prepareUrlForAPIrequest(url), nameValuePairs, new GeneralRestClient.DoneCallback() {

				@Override
				public void onDone(RestResponse result) {
					doneCallback.onDone(result);
				}
			}).execute();
		}
	}


	/**
	 * Sign-up variant that takes birth date, nationality and address from the caller instead of
	 * using fixed values. It fixes USReportable to "0" and phone_area to "-1", has no
	 * fieldsValues, invitation code or newsletter option, but still appends the forced extra
	 * fields.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void cepatOpenNewAccount(String firstname, String lastname, String email,String password, String repeatPassword, 
			String captcha, String phonePrefix, String phone, String countryId,String currency,
			String campaignId, String subCampaign, String address1, String address2, String city, 
			String zipcode, String lang, String aId, String nationality, String day, String month, 
			String year, final GeneralRestClient.DoneCallback doneCallback){

		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("FirstName", firstname));
		nameValuePairs.add(new BasicNameValuePair("LastName", lastname));
		nameValuePairs.add(new BasicNameValuePair("email", email));
		nameValuePairs.add(new BasicNameValuePair("password", password));
		nameValuePairs.add(new BasicNameValuePair("repeatPassword", repeatPassword));
		nameValuePairs.add(new BasicNameValuePair("captcha", captcha));
		nameValuePairs.add(new BasicNameValuePair("phone_prefix", phonePrefix));
		nameValuePairs.add(new BasicNameValuePair("Phone", phone));
		nameValuePairs.add(new BasicNameValuePair("Country", countryId));
		nameValuePairs.add(new BasicNameValuePair("nationality", nationality));
		nameValuePairs.add(new BasicNameValuePair("currency", currency));
		nameValuePairs.add(new BasicNameValuePair("USReportable", "0"));
		nameValuePairs.add(new BasicNameValuePair("phone_area", "-1"));
		nameValuePairs.add(new BasicNameValuePair("day", day));
		nameValuePairs.add(new BasicNameValuePair("month", month));
		nameValuePairs.add(new BasicNameValuePair("year", year));
		if(campaignId == null){
			nameValuePairs.add(new BasicNameValuePair("campaignId", "0"));
		}else{
			nameValuePairs.add(new BasicNameValuePair("campaignId", campaignId));
		}
		if(subCampaign == null){
			nameValuePairs.add(new BasicNameValuePair("subCampaign", "0"));
		}else{
			nameValuePairs.add(new BasicNameValuePair("subCampaign", subCampaign));
		}			
		nameValuePairs.add(new BasicNameValuePair("acceptTerms", "1"));
		nameValuePairs.add(new BasicNameValuePair("lang", lang));
		nameValuePairs.add(new BasicNameValuePair("sourcePlatform", "mobile-Android"));
		nameValuePairs.add(new BasicNameValuePair("Address1", address1));
		nameValuePairs.add(new BasicNameValuePair("Address2", address2));
		nameValuePairs.add(new BasicNameValuePair("City", city));
		nameValuePairs.add(new BasicNameValuePair("ZipCode", zipcode));
		nameValuePairs.add(new BasicNameValuePair("newAccount", "Apply"));
		nameValuePairs.add(new BasicNameValuePair("acceptAgeLimit", "1"));

		//extra forced params
		if(!AppConfigAndVars.configData.forcedExtraFields.isEmpty()){
			for(Map.Entry<String, String> entry : AppConfigAndVars.configData.forcedExtraFields.entrySet()) {
				nameValuePairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
			}
		}
		nameValuePairs.add(new BasicNameValuePair("DALAR", "true"));

		String url  = AppConfigAndVars.configData.site_host + "/" + AppConfigAndVars.configData.openAccountController +LANG + lang;
		if(Build.VERSION.SDK_INT>=11){
			new AccountAsyncTask(BaseConnectionManager.prepareUrlForSITErequest(url), nameValuePairs, new GeneralRestClient.DoneCallback() {

				@Override
				public void onDone(RestResponse result) {
					doneCallback.onDone(result);
				}
			}).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}else{
			new AccountAsyncTask(BaseConnectionManager.prepareUrlForSITErequest(url), nameValuePairs, new GeneralRestClient.DoneCallback() {

				@Override
				public void onDone(RestResponse result) {
					doneCallback.onDone(result);
				}
			}).execute();
		}
	}


	/**
	 * Reports through executionCallback whether a usable token exists. True means the stored token
	 * is still valid or a re-login succeeded. False means it expired without constant login, or
	 * re-validation failed. The callback may be null. When re-login is needed the result arrives
	 * asynchronously after validation, otherwise it is reported at once.
	 */
	public static void checkIfTokenExpired(Context context, final UtilityFunctions.ExecutionCallback executionCallback){

		long expireDate = ValuesAndPreferencesManager.getTokenExpirationDate();
		long now = AppConfigAndVars.getServerRealGMTtime();

		// The comparison is strict: expireDate equal to now counts as still valid. Both values
		// must be on the same scale for the check to mean anything.
		if(expireDate < now){//shold relogin
			if(ValuesAndPreferencesManager.isConstantLogin()){
				// The loading dialog is not cancelable and is dismissed in both validation
				// outcomes before the callback runs.
				final LoadingCustomDialog customDialog = BaseLoadingDialogActivity.createLocalLoadingDialogInstance(context, 
						LanguageManager.getLanguageStringValue("loginPleaseWait"), false);
				CustomerAPIManager customerAPIManager = new CustomerAPIManager(context);
				customerAPIManager.startValidation(ValuesAndPreferencesManager.getCurrentUserLoginName(), 
						ValuesAndPreferencesManager.getCurrentUserLoginPass(), AppConfigAndVars.configData.isMetaTraderPlatform, 
						ValuesAndPreferencesManager.getMetaTraderServer() ,new CustomerAPIManager.ValidationResultCallback() {

					@Override
					public void onValidationResult(ValidationObject validationObject) {
						if(customDialog != null){
							customDialog.dismiss();
						}
						// A null validation object is treated as a failure even though
						// onValidationResult was called.
						if(validationObject != null){
							// Storing the new token and expiry makes the next check pass without
							// another login.
							ValuesAndPreferencesManager.saveUserTokenData(validationObject.androidToken, validationObject.androidTokenExpiry);
							if(executionCallback != null)executionCallback.onExecute(true);
						}else{
							if(executionCallback != null)executionCallback.onExecute(false);
						}					
					}

					@Override
					public void onValidationFailed(String errors) {
						if(customDialog != null){
							customDialog.dismiss();
						}
						if(executionCallback != null)executionCallback.onExecute(false);
					}            	
				} );
			}else{//not constant logged
				if(executionCallback != null)executionCallback.onExecute(false);
			}
		}else{//no need to relogin
			if(executionCallback != null)executionCallback.onExecute(true);
		}
	}


	/**
	 * Asks the site to email a password reset. passwordAuthUrl is added only when configured, and
	 * confirmEmail is always "1".
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void  sendForgetPasswordRequestEmail(String email,String cpacha, String lang, final GeneralRestClient.DoneCallback doneCallback){
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("email", email));
		nameValuePairs.add(new BasicNameValuePair("captcha", cpacha));	
		nameValuePairs.add(new BasicNameValuePair("confirmEmail", "1"));
		if(AppConfigAndVars.configData.forgetPasswordAuthUrl!=null){
			nameValuePairs.add(new BasicNameValuePair("passwordAuthUrl", AppConfigAndVars.configData.forgetPasswordAuthUrl));
		}

		String url  = AppConfigAndVars.configData.site_host + "/" + AppConfigAndVars.configData.forgotPasswordController + LANG + lang;
		if(Build.VERSION.SDK_INT>=11){
			new AccountAsyncTask(BaseConnectionManager.prepareUrlForSITErequest(url), nameValuePairs,new GeneralRestClient.DoneCallback() {

				@Override
				public void onDone(RestResponse result) {
					doneCallback.onDone(result);
				}
			}).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}else{
			new AccountAsyncTask(BaseConnectionManager.prepareUrlForSITErequest(url), nameValuePairs,new GeneralRestClient.DoneCallback() {

				@Override
				public void onDone(RestResponse result) {
					doneCallback.onDone(result);
				}
			}).execute();
		}
	}



	/**
	 * One-shot background POST. doInBackground makes the blocking call, and onPostExecute delivers
	 * the response on the UI thread. The task keeps the list it was given, so the caller must not
	 * change it after starting the task.
	 */
	class AccountAsyncTask extends AsyncTask<Void, String, RestResponse>{
		private String url;
		private List<NameValuePair> nameValuePairs;
		private GeneralRestClient.DoneCallback doneCallback;

		public AccountAsyncTask(String url, List<NameValuePair> nameValuePairs, GeneralRestClient.DoneCallback doneCallback){
			this.url = url;
			this.nameValuePairs = nameValuePairs;		
			this.doneCallback = doneCallback;
		}

		@Override
		protected RestResponse doInBackground(Void... params) {
			RestResponse result = null;
			// With maxAttempts at 1 the loop makes exactly one call. Raising it retries only while
			// the response string is null and returns the last response.
			int maxAttempts = 1;
			for(int connTry = 1; connTry <= maxAttempts; connTry++){
				result = GeneralRestClient.makePostConnection(url ,nameValuePairs,true);
				if(result.getResponseString() != null)
				{
					break;
				}	
			}
			return result;
		}

		/**
		 * The result is passed on unchecked, so callbacks must handle a response whose string is
		 * null.
		 */
		@Override
		protected void onPostExecute(RestResponse result) {
			doneCallback.onDone(result);		
		}		
	}


	/**
	 * Creates a random session key for the user and stores it.
	 * @return the created session key
	 */
	public static String makeSessionKey(){
		SecureRandom random = new SecureRandom();
		// Draws a random number in [0, 2^130 - 1] and writes it in base 32, which is at most 26
		// characters (130 / 5 bits per digit). Smaller values give shorter keys because leading
		// zeros are dropped. The key is saved before it is returned, so getSession reuses it
		// later.
		String sessionKey = new BigInteger(130, random).toString(32);
		ValuesAndPreferencesManager.setSessionKey(sessionKey);
		return sessionKey;
	}
}
