/*
 * Shows a web page in a WebView, optionally signing the user in first, and follows the customer's
 * balance through a streaming feed while the screen is visible. With is_need_login set, it POSTs
 * the stored login name and password to the platform's Login page and passes the target URL, the
 * customer id and the language as extRedir; otherwise it loads the URL directly. PostWebClient
 * hands over to LoadWebClient after the first page finishes and marks the page as loaded. onResume
 * subscribes to the balance asset through StreamerManager and onPause unsubscribes. onStream
 * compares each incoming balance with the cached one, updates the cache when it differs and can
 * close the screen.
 */
package com.ellebex.net;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.ellebex.net.config.AppConfigAndVars;
import com.ellebex.net.connection.StreamerManager;
import com.ellebex.net.datamng.DataManager;
import com.ellebex.net.dialogs.LoadingCustomDialog;
import com.ellebex.net.lang.LanguageManager;
import com.ellebex.net.utils.ValuesAndPreferencesManager;
import com.ellebex.net.utils.mLogger;

import java.math.BigDecimal;

import org.apache.http.util.EncodingUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("JavascriptInterface")
public class WebRegistrationActivity extends Activity implements StreamerManager.ResultCallback
{
	/**
	 * Static, so the value is shared by all instances; LoadWebClient reads it back in
	 * onPageFinished.
	 */
	private static String url = null;
	private static String postData;
 
	private LoadingCustomDialog customDialog;
	private WebView web;
	private String spotsession = "spotsession";
	/**
	 * Chooses between POSTing the login and a plain load, and changes what the back key does.
	 */
	private boolean isNeedLogin = false;
	/**
	 * Only PostWebClient sets this, so the close-on-deposit rule in checkIfChange can take effect
	 * only in the login flow, after its first page has finished.
	 */
	private boolean isPageLoaded = false;
	protected JSONArray streamJSONassets;

	@JavascriptInterface
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_registration_layout);
		
		// The loading dialog stays up until the first onPageFinished dismisses it in either
		// client.
		customDialog = BaseLoadingDialogActivity.createLocalLoadingDialogInstance(this, LanguageManager.getLanguageStringValue("loginPleaseWait"), true);
		customDialog.show();
		
		LinearLayout exitButton = (LinearLayout) findViewById(R.id.linear_exit_click);
		url = getIntent().getStringExtra("url");
		isNeedLogin = getIntent().getBooleanExtra("is_need_login", false);
		
		exitButton.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v)
			{
				WebRegistrationActivity.this.finish();
			}
		});

		web = (WebView) findViewById(R.id.webview01);
		// Remote debugging of web contents is turned on only for debuggable builds on KitKat and
		// later.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) WebView.setWebContentsDebuggingEnabled(true);
		
		if (isNeedLogin)
		{
			String myUrl = "https://" + AppConfigAndVars.configData.settings_host + "/Login";
			
			postData = "email=" + Uri.encode(ValuesAndPreferencesManager.getCurrentUserLoginName()) + "&password=" + Uri.encode(ValuesAndPreferencesManager.getCurrentUserLoginPass()) + "&extRedir=" + Uri.encode(url + "&customerId=" + DataManager.currentCustomer.id + "&lang=" + ValuesAndPreferencesManager.getUILanguage()); 
			// In this branch JavaScript is enabled only from API 15 on, while the plain-load
			// branch enables it without a version check.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) web.getSettings().setJavaScriptEnabled(true);
				
			web.setWebViewClient(new PostWebClient());
			web.postUrl(myUrl, EncodingUtils.getBytes(postData, "utf-8"));
			mLogger.printInfo("Wallet url = " + myUrl);
		} else
		{
			
			web.getSettings().setJavaScriptEnabled(true);
			if (AppConfigAndVars.configData.allowDomStorage) web.getSettings().setDomStorageEnabled(true);
				
			web.setWebViewClient(new LoadWebClient());
			web.loadUrl(url);
			
			mLogger.printInfo("Redirect url = " + url);
		}
	}

	public class PostWebClient extends WebViewClient 
	{
		@Override
		@JavascriptInterface
		public void onPageFinished(WebView view, String url)
		{
			super.onPageFinished(view, url);
			// Later pages in the login flow are handled by LoadWebClient, so the hand-over and the
			// loaded flag happen only once.
			web.setWebViewClient(new LoadWebClient());
			isPageLoaded = true;
			customDialog.dismiss();
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error)
		{
			SslAlertDialog dialog = new SslAlertDialog(handler, WebRegistrationActivity.this);
			dialog.show();
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
		{
			super.onReceivedError(view, errorCode, description, failingUrl);
		}
	}

	public class LoadWebClient extends WebViewClient 
	{
		@Override
		@JavascriptInterface
		public void onPageFinished(WebView view, String url)
		{
			// The static target URL is passed to the superclass in place of the URL of the page
			// that actually finished.
			super.onPageFinished(view, WebRegistrationActivity.url);
			customDialog.dismiss();
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
		{
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) 
		{
			SslAlertDialog dialog = new SslAlertDialog(handler, WebRegistrationActivity.this);
			dialog.show();
		}
	};

	@Override
	protected void onResume() 
	{
		super.onResume();
		// The asset list must be built before streaming starts, because startAssetsStreaming and
		// onConnect subscribe that list.
		prepareForStream();
		startAssetsStreaming();
	}
	
	@Override
	protected void onPause() 
	{
		super.onPause();
		mLogger.printInfo("@@@@@@@@@@@@@@@   ON PAUSE WEB ACITIVTY    @@@@@@@@@@@@@@@@");
		// Unsubscribes this screen's assets before the stream is stopped, so nothing keeps
		// updating while the screen is paused.
		StreamerManager.removeAssetsFromUpdate(streamJSONassets);
		StreamerManager.stopStreaming();
	}
	
    @Override
    public void onBackPressed() 
    {
        // finish is called before super.onBackPressed, so the slide-down animation in finish is
        // applied on back.
        web.onFinishTemporaryDetach();
        finish();
        
        super.onBackPressed();
    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// In plain-load mode, back first walks the WebView history. In login mode, back closes the
		// screen right away.
		if(!isNeedLogin)
		{
    		if ((keyCode == KeyEvent.KEYCODE_BACK) && web.canGoBack())
    		{
    			web.goBack();
    			return true;
    		}
		}
		else if (keyCode == KeyEvent.KEYCODE_BACK) finish();

		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void finish() 
	{
		super.finish();
		// Every close uses the slide-down animation, including closes started by the SSL dialog
		// and by a balance change.
		overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_down);
	}
	
	/**
	 * Asks the user about a certificate error during a page load. The dialog is built only when
	 * both the handler and the activity are non-null.
	 */
	class SslAlertDialog
	{
	    private SslErrorHandler handler = null;
	    private AlertDialog      dialog = null;

	    public SslAlertDialog (SslErrorHandler handler, Activity activity)
	    {
	        if ((handler != null) && (activity != null))
	        {
	            this.handler = handler;

	            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
	            builder.setMessage("ssl Certificate is incorrect. Do you want to open the page?");
	            builder.setPositiveButton("yes", new DialogInterface.OnClickListener()
	            {
	                @Override
	                public void onClick (DialogInterface dialog, int which)
	                {
	                    SslAlertDialog.this.handler.cancel();
	                }
	            });
	            builder.setNegativeButton("no", new DialogInterface.OnClickListener()
	            {
	                @Override
	                public void onClick (DialogInterface dialog, int which)
	                {
	                    // finish here belongs to the outer activity, so this button cancels the
	                    // load and also closes the whole screen.
	                    SslAlertDialog.this.handler.cancel();
	                    finish();
	                 }
	            });
	            dialog = builder.create();
	        }
	    }
	    public void show ()
	    {
	        dialog.show();
	    }
	}

	@Override
	public void onConnect() 
	{
		// Once the connection is up, the subscription is made on the UI thread.
		runOnUiThread(new Runnable() 
		{
			@Override
			public void run() 
			{
				StreamerManager.addAssestsForUpdate(streamJSONassets); 
			}
		});
	}
	
	@Override
	public void onDisconnect(int code, String reason) 
	{
		
	}

	@Override
	public void onStream(String stream)
	{
		// Balances arrive under the key customerBalance_<label>_<customer id>; for example, label
		// "L" and customer 42 give "customerBalance_L_42".
		try  
    	{
			JSONObject assetObject = new JSONObject(stream);
			
				if (DataManager.isCurrentActiveUserExist())
				{
					if (assetObject.has("customerBalance_" + AppConfigAndVars.configData.labelName + "_" + String.valueOf(DataManager.currentCustomer.id)))
					{
						String newBalance = null;
						
						try 
						{
							newBalance = assetObject.getJSONObject("customerBalance_" + AppConfigAndVars.configData.labelName + "_" + String.valueOf(DataManager.currentCustomer.id)).getString("balance");
						} catch (JSONException e) 
						{
							mLogger.printError(e.getMessage());
						}
						
						// Null or empty balances are skipped, so a failed lookup leaves the cached
						// balance unchanged.
						if(newBalance != null && !newBalance.equals(""))
						{
							checkIfChange(newBalance);
						}
					}
				}
		} catch (Throwable e)
		{
       		mLogger.printError(e.getMessage());
		}
		
	}
	
	public void checkIfChange(String balance)
	{
		// The comparison is of strings, and the stored value is normalized first: "100.500"
		// becomes "100.5", and "100" (1E+2 after stripping zeros) stays "100" because of
		// toPlainString.
		if (!balance.equals(DataManager.currentCustomer.accountBalance))
		{
			BigDecimal number = new BigDecimal(balance);
			String value = number.stripTrailingZeros().toPlainString();
			
			DataManager.updateAsynchronuslyCustomerBalance(String.valueOf(DataManager.currentCustomer.id), value);
			DataManager.currentCustomer.accountBalance = value;
			
			// The screen closes only when configured to and after the login flow has loaded its
			// first page.
			if (AppConfigAndVars.configData.closeAfterIframeDeposit && isPageLoaded) finish();
		}
	}

	public void prepareForStream() 
	{
		// A fresh list is built on each resume. It stays empty when there is no active user or
		// when the platform is MetaTrader, so nothing gets subscribed.
		streamJSONassets = new JSONArray();
		if (DataManager.isCurrentActiveUserExist() && !AppConfigAndVars.configData.isMetaTraderPlatform)
		{
			streamJSONassets.put("customerBalance_" + AppConfigAndVars.configData.labelName + "_" + String.valueOf(DataManager.currentCustomer.id));
		}
	}

	protected void startAssetsStreaming()
	{
		// If already connected, the callbacks are redirected to this screen and the subscription
		// is made now. Otherwise streaming is started with this screen as the callback, and
		// onConnect subscribes later.
		if(StreamerManager.isConnected())
		{
			StreamerManager.setCurrentResultCallback(this);
			StreamerManager.addAssestsForUpdate(streamJSONassets);
		} else
		{
			StreamerManager.startStreaming(this);
		}
	}

	/**
	 * Streaming errors and disconnects are not acted on by this screen.
	 */
	@Override
	public void onError(Exception exception){
		
	}
}
