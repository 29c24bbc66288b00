/*
 * Presents a social settings screen where the user can link a Facebook account and invite friends,
 * and ties the Facebook SDK to the activity lifecycle. onCreate builds the views and, when a
 * Facebook app ID is configured and the invite dialog can be shown, registers the login button and
 * shows an invite button. After the SDK login flow returns successfully, onActivityResult hands
 * the result to FaceBookManager, reads the resulting token and posts it with the stored app token
 * and customer id to the platform's socialLogin endpoint. ParseObject then shows an error dialog
 * if the server reports failure. onResume checks the session token and sends the user back to
 * login when it has expired.
 */
package com.ellebex.net;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.facebook.share.widget.AppInviteDialog;
import com.ellebex.net.config.AppConfigAndVars;
import com.ellebex.net.connection.AccountAPIManager;
import com.ellebex.net.connection.GeneralRestClient;
import com.ellebex.net.connection.RestResponse;
import com.ellebex.net.datamng.DataManager;
import com.ellebex.net.dialogs.NotificationDialog;
import com.ellebex.net.facebook.FaceBookManager;
import com.ellebex.net.lang.LanguageManager;
import com.ellebex.net.utils.AnalyticsManager;
import com.ellebex.net.utils.DataAndSettingStateLoader;
import com.ellebex.net.utils.UtilityFunctions;
import com.ellebex.net.utils.ValuesAndPreferencesManager;
import com.ellebex.net.utils.mLogger;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class SocialSettingsActivity extends BaseLoadingDialogActivity {
	
	/**
	 * The views below are looked up in onCreate and initTopViewBar, and
	 * initiateViewsWithProperTextLanguage dereferences them, so it can only work after those
	 * lookups have run.
	 */
	private TextView mFaceBookTitleView;
	private TextView mFaceBookTextView;
	private LoginButton mFbAuthButton;
	private TextView actionTitle;
	/**
	 * Handle start flurry agent
	 */
	@Override
	public void onStart()
	{
    	super.onStart();
    	mLogger.printInfo("%%%%%%%%%%%%   SOCIAL ACTIVITY ON START  %%%%%%%%%%%%");
    	AnalyticsManager.flurryAnalyticsStart(this);
	}
	
	/**
	 * Handle stop flurry agent
	 */
	@Override
	public void onStop() 
	{
	    super.onStop();
	    FaceBookManager.onStop();
	    mLogger.printInfo("%%%%%%%%%%%%   SOCIAL ACTIVITY ON STOP  %%%%%%%%%%%%");
	    	AnalyticsManager.flurryAnalyticsStop(this);
	}

	/**
	 * Checks that the session token is still valid and resumes Facebook
	 */
	@Override
	protected void onResume() 
	{
		super.onResume();	
		// The token check reports back through a callback rather than returning a value, so
		// onResume carries on with the Facebook resume without waiting for it.
		AccountAPIManager.checkIfTokenExpired(this, new UtilityFunctions.ExecutionCallback() 
		{
			@Override
			public void onExecute(boolean userStillLoggedIn) 
			{
				if(!userStillLoggedIn)
				{
					returnToLogin();
				}
			}
		});
		
		// The Facebook SDK is resumed only when the configured app ID equals the app_id string
		// resource; in every other case the SDK is not resumed here.
		if (AppConfigAndVars.configData.faceBookAppID != null && AppConfigAndVars.configData.faceBookAppID.equals(getString(R.string.app_id))) FaceBookManager.onResume(this);
	}
	
	/**
	 * Handle pause activity state
	 */
	@Override
	protected void onPause() 
	{
	    super.onPause();
	    FaceBookManager.onPause();
	  }
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		FaceBookManager.onDestroy();
	}

	/**
	 * Init any needed properties
	 * @param savedInstanceState
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// Done before setContentView so that the SDK is initialized when the LoginButton in the
		// layout is inflated.
		if (AppConfigAndVars.configData.faceBookAppID != null && !AppConfigAndVars.configData.faceBookAppID.equals(R.string.app_id)) FaceBookManager.initializeSdk(this);
		// Reloads the shared data and settings state before any view or later step reads it.
		DataAndSettingStateLoader.reObtainDataAndSettingsState(this);
     	setContentView(R.layout.social_settings_activity_layout);
 		
     	initTopViewBar();
     	mFaceBookTitleView = (TextView) findViewById(R.id.sa_faceBook_Title);
     	mFaceBookTextView = (TextView) findViewById(R.id.sa_faceBook_Text);
        
     	facebookInvite = (Button) findViewById(R.id.facebook_invite);
     	
     	// When this condition fails, the login button gets no callback and the invite button keeps
     	// whatever visibility the layout gives it.
     	if (AppConfigAndVars.configData.faceBookAppID != null && !AppConfigAndVars.configData.faceBookAppID.equals(R.string.app_id) 
     			&& AppInviteDialog.canShow())
     	{
	     	// Requests the callback manager before initFaceBookRelatedViews registers the login
	     	// button with it.
	     	FaceBookManager.getcallback();	    		
			initFaceBookRelatedViews(savedInstanceState);
		    	
			facebookInvite.setText("Invite");
			facebookInvite.setVisibility(View.VISIBLE);
			facebookInvite.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					FaceBookManager.inviteFromFacebook(SocialSettingsActivity.this);
				}
			});
     	}
	}


	@Override
	void initiateViewsWithProperTextLanguage() 
	{
		  // Each text is looked up by key in the current language, so this can be rerun to relabel
		  // the screen after a language change.
		  actionTitle.setText(LanguageManager.getLanguageStringValue("socialSettingsTitle"));
		  mFaceBookTitleView.setText(LanguageManager.getLanguageStringValue("facebookConnectTitle"));
		  mFaceBookTextView.setText(LanguageManager.getLanguageStringValue("facebookText"));
	}


	private Button topViewBarButton;
	private Button facebookInvite;
	/**
	 * The action button is made INVISIBLE rather than GONE, so it still takes its space in the bar
	 * and the title keeps its position.
	 */
	private void initTopViewBar() 
	{
		topViewBarButton = (Button) findViewById(R.id.topActionButton1);
		topViewBarButton.setVisibility(View.INVISIBLE);
          actionTitle = (TextView) findViewById(R.id.actionTitle1);
    }
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
	    super.onActivityResult(requestCode, resultCode, data);
	    
	    // 64206 is the Facebook SDK login request code
	    if (resultCode == RESULT_OK && requestCode == FaceBookManager.facbookResultCode)
	    {
		    // The result must reach FaceBookManager first so that getFacebookToken returns the
		    // token from this login.
		    FaceBookManager.onActivityResult(requestCode, resultCode, data);
		    final String token = FaceBookManager.getFacebookToken();
		    
			// Form fields for socialLogin: the sn_ fields name the provider and carry the Facebook
			// token, and the mob_ fields carry the stored app token and the logged-in customer id.
			List<NameValuePair> valuePairs = new ArrayList<NameValuePair>();
			valuePairs.add(new BasicNameValuePair("sn_login_src", "mobile"));
			valuePairs.add(new BasicNameValuePair("sn_provider", "Facebook"));
			valuePairs.add(new BasicNameValuePair("sn_token", token));
			valuePairs.add(new BasicNameValuePair("mob_token_type", "Android"));
			valuePairs.add(new BasicNameValuePair("mob_token", ValuesAndPreferencesManager.getToken()));
			valuePairs.add(new BasicNameValuePair("mob_token_customer_id", String.valueOf(ValuesAndPreferencesManager.getUserLoginID())));
			
			final String restUrl = "https://" + AppConfigAndVars.configData.settings_host + "/PlatformAjax/socialLogin";
			// The reply comes back through the callback and is handled entirely by ParseObject.
			GeneralRestClient.makePostRequest(restUrl, 3, valuePairs, new GeneralRestClient.DoneCallback() 
			{
				@Override
				public void onDone(RestResponse response) 
				{
		   				ParseObject(response);			 
				}
			});
	    }
	}
	 
	/**
	 * Handles redirect to login without any mark of active session after transition to background mode
	 */
	
	@Override
	@TargetApi(11)
	protected void returnToLogin()
	{	
		super.returnToLogin();
		
		DataManager.clearCustomerPrivateData();
	  	// API 11 and later have FLAG_ACTIVITY_CLEAR_TASK, which empties the whole back stack with
	  	// a single flag.
	  	if (Build.VERSION.SDK_INT > 10) 
	  	{
	  		Intent intent = new Intent(SocialSettingsActivity.this, LoginActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);
	  	} else
		{
			// Older versions lack CLEAR_TASK, so the main tab activity and this one are finished
			// by hand around starting the login screen.
			Intent intent = new Intent(SocialSettingsActivity.this, LoginActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			
			MainTabActivity.activityInstance.finish();
 		
			startActivity(intent);
			finish();
		}
	}
	
	private void initFaceBookRelatedViews(Bundle savedInstanceState) 
	{
		// The listener only logs each outcome; the token exchange with the server happens in
		// onActivityResult.
		FacebookCallback<LoginResult> fbAuthListener = new FacebookCallback<LoginResult>() 
		{

			@Override
			public void onSuccess(LoginResult result) 
			{
				mLogger.printInfo("Facebook Match Accsess");
				
			}

			@Override
			public void onCancel() 
			{
				mLogger.printInfo("Facebook Match Cancel");
			}

			@Override
			public void onError(FacebookException error) 
			{
				mLogger.printError("Facebook Match Error " + error.toString());
			}
			
		};
		

		mFbAuthButton = (LoginButton) findViewById(R.id.authButton);
		// Read permissions have to be set before the button starts a login, because they are
		// requested when the login begins.
		mFbAuthButton.setReadPermissions(FaceBookManager.getReadPermisions());
		mFbAuthButton.registerCallback(FaceBookManager.getcallback(), fbAuthListener);
		
	}
	/**
	 * An invalid response or a null body is ignored without a message. A JSON error, such as a
	 * missing "status" field, is only logged. A true status needs no further action, so only a
	 * false status shows the failure dialog.
	 */
	private void ParseObject(RestResponse resp) 
	{
    	boolean status = false;
    	
    	if (resp.isValidResponse() && resp.getResponseString() != null)
    	{
    		try 
    		{
    			JSONObject jOb = new JSONObject(resp.getResponseString());
				status = jOb.getBoolean("status");
				if (!status)
				{
					NotificationDialog.showNotificationMessageDialog(SocialSettingsActivity.this,LanguageManager.getLanguageStringValue("loginFailedTitle"), LanguageManager.getLanguageStringValue("errorCommunicationProblem"));
					mLogger.printError(resp.getResponseString());
				}
			}
    		catch (JSONException e) 
    		{
    			mLogger.printError("LoginActivity L->253 facebook login platform err :->" + e.toString());
			}
    		
		}
	}

}
