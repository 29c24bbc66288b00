/*
 * Base for the connection managers: it holds the request field names shared by subclasses, and
 * adds token and app-version fields before sending a POST through GeneralRestClient. It also puts
 * the right protocol prefix on URLs and returns the stored session key, creating one through
 * AccountAPIManager when none exists.
 */
package com.ellebex.net.connection;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.ellebex.net.config.AppConfigAndVars;
import com.ellebex.net.utils.ValuesAndPreferencesManager;
import com.ellebex.net.utils.mLogger;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class BaseConnectionManager {

	protected Context context;

	/**
	 * Shared form keys and values. MODULE and COMMAND name the routing fields, and the other
	 * constants are the values or field names used with them.
	 */
	protected static final String TOKEN_CUSTOMER_ID = "tokenCustomerId";
	protected static final String TOKEN_TYPE_NAME = "Android";
	protected static final String TOKEN_TYPE = "tokenType";
	protected static final String TOKEN = "token";
	protected static final String TOKEN_APP_VERSION = "tokenAppVersion";
	protected static final String SPOT_SESSION = "spotsession";
	protected static final String MODULE = "MODULE";
	protected static final String CUSTOMER_DEPOSITS = "CustomerDeposits";
	protected static final String CUSTOMER_ID = "customerId";	
	protected static final String COMMAND = "COMMAND";
	protected static final String VALIDATE_META_TRADER = "validateMT";
	protected static final String VALIDATE = "validate";
	protected static final String AMOUNT = "amount";
	protected static final String METHOD = "method";
	protected static final String VIEW = "view";
	protected static final String EDIT = "edit";
	protected static final String ADD = "add";
	protected static final String GET_BALANCE = "getBalance";
	protected static final String OPEN_EXTERNAL_ACCOUNT = "openExternalAccount";
	protected static final String SERVER = "server";
	protected static final String CUSTOMER = "Customer";
	protected static final String CREDIT_CARD_USER = "CreditCardUser";
	protected static final String ASSET_ID = "assetId";

	public BaseConnectionManager(Context ctx){
		context = ctx;
	}

	/**
	 * Changes the caller's list in place before sending: tokenType is always added,
	 * tokenCustomerId unless uId is -1, token when one is stored, and tokenAppVersion when the
	 * package can be read. The list must therefore be modifiable.
	 */
	protected void makeAsyncPOSTRequest(int uId, String url, int numOfReconnects, List<NameValuePair> nameValuePairs, GeneralRestClient.DoneCallback responseCallback){
		nameValuePairs.add(new BasicNameValuePair(TOKEN_TYPE, TOKEN_TYPE_NAME));
		if(uId != -1){
			nameValuePairs.add(new BasicNameValuePair(TOKEN_CUSTOMER_ID, String.valueOf(uId)));
		}
		String token = ValuesAndPreferencesManager.getToken();
		// BasicNameValuePair compares name and value, so the token is skipped only when the exact
		// same pair is already in the list, which avoids a duplicate when the same list is posted
		// again.
		if(token != null && !nameValuePairs.contains(new BasicNameValuePair(TOKEN, token))){
			nameValuePairs.add(new BasicNameValuePair(TOKEN,  token));
		}		
		try {
			// The version is sent as "Android" + versionName, e.g. "Android2.3". If the package
			// lookup fails, the field is left out and the request still goes out.
			PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			String version = pInfo.versionName;				
			nameValuePairs.add(new BasicNameValuePair(TOKEN_APP_VERSION, TOKEN_TYPE_NAME + version));
		} catch (PackageManager.NameNotFoundException e) {
			mLogger.printError(e.getMessage());
		}
		GeneralRestClient.makePostRequest(url, numOfReconnects, nameValuePairs, responseCallback);				
	}

	protected void makeAsyncGETRequest(String url, int numOfReconnects, GeneralRestClient.DoneCallback responseCallback){
		GeneralRestClient.makeGetRequest(url, numOfReconnects, responseCallback);
	}

	protected static String prepareUrlForAPIrequest(String origURL){
		String url = origURL;
		String httpString = AppConfigAndVars.configData.api_http_protocol +"://";
		if(!origURL.contains(httpString)){		
			url = httpString + url; 
		}else{
			if(!origURL.startsWith(httpString)){
				// String.replace removes all occurrences, not only the first.
				origURL = origURL.replace(httpString, "");
				url =httpString +origURL;
			}
		}
		return url;
	}

	protected static String prepareUrlForSITErequest(String origURL){
		String url = origURL;
		String httpString = AppConfigAndVars.configData.site_http_protocol + "://";
		if(!origURL.contains(httpString)){		
			url = httpString + url; 
		}else{
			if(!origURL.startsWith(httpString)){
				origURL = origURL.replace(httpString, "");
				url =httpString +origURL;
			}
		}
		return url;
	}



	/**
	 * to use if you don't know if we can have one url or another
	 */
	protected static String prepareUrlForANYrequest(String origURL){
		String url = origURL;
		String httpString = "http://";
		if(origURL.startsWith("https://")){
			return url;
		}
		if(!origURL.contains(httpString)){		
			url = httpString + url; 
		}else{
			if(!origURL.startsWith(httpString)){
				origURL = origURL.replace(httpString, "");
				url =httpString +origURL;
			}
		}
		return url;
	}

	/**
	 * Returns the stored session key, creating a new one if none is stored.
	 * @return session key
	 */
	protected static String getSession() {		
		String sessionKey;
		// makeSessionKey also stores the key, so after the first call this branch reads the stored
		// key instead of making a new one.
		if(ValuesAndPreferencesManager.getSessionKey() == null){
			sessionKey = AccountAPIManager.makeSessionKey();
		}else{
			sessionKey = ValuesAndPreferencesManager.getSessionKey();
		}
		return sessionKey;
	}
}
