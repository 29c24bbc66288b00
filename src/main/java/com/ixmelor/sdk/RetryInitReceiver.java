/*
 * Connectivity receiver that IxmelorCore registers when initialize finds no connection. The first
 * broadcast with extras that sees an active, connected network retries initialize with the values
 * stored on the core.
 */
package com.ixmelor.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

public class RetryInitReceiver extends BroadcastReceiver {
	
	public static final String TAG = RetryInitReceiver.class.getSimpleName();
	
	private IxmelorCore sdk;
	
	public RetryInitReceiver(IxmelorCore sdk) {
		this.sdk = sdk;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle extras;
		try {
			extras = intent.getExtras();
	        if (extras != null) {
	        	ConnectivityManager con =
	        			(ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	        	NetworkInfo networkInfo = con.getActiveNetworkInfo();
	        	if (networkInfo != null && networkInfo.isConnected()) {
	        		// Unregisters before retrying, so a retry that is again offline can register a
	        		// fresh receiver without this one firing too.
	        		context.unregisterReceiver(this);
	                sdk.initialize(sdk.context, sdk.apiKey, sdk.initCallback);
	        	}
	        }
		} catch(Exception e) {
			// noop
		}
	}
}
