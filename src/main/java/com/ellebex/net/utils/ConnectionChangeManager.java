/*
 * Reports whether a network is connected now. Once registerConnectivityReciever has run, it turns
 * system connectivity broadcasts into onConnectNetwork or onDisconnectNetwork calls on the one
 * stored callback. The receiver, the callback and the last reported state are static, so one
 * registration serves the whole process, and registering again does nothing until
 * unregisterConnectivityReciever clears the receiver and state.
 */
package com.ellebex.net.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

/**
 * Network availability check and a connectivity receiver that reports connects and disconnects to
 * one callback.
 */
public final class ConnectionChangeManager {

	public interface ConnectivityChangeCallback {
		void onConnectNetwork();

		void onDisconnectNetwork();
	}

	/**
	 * Holds one listener only: a new setter call replaces the old one, and null silences reports
	 * while the receiver stays registered.
	 */
	private static ConnectivityChangeCallback connectivityChangeCallback = null;
	private static BroadcastReceiver connectivityReceiver = null;
	private static Boolean lastKnownState = null;

	@SuppressWarnings("deprecation")
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivityManager == null) {
			return false;
		}
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		// No active network and an active network that is not yet connected both count as
		// unavailable.
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}

	public static void setConnectivityChangeCallback(ConnectivityChangeCallback callback) {
		connectivityChangeCallback = callback;
	}

	@SuppressWarnings("deprecation")
	public static void registerConnectivityReciever(Context context) {
		if (connectivityReceiver != null) {
			return;
		}
		// The receiver holds the application context, so it outlives any activity passed in.
		final Context appContext = context.getApplicationContext();
		// Taken at registration: if connected now, a broadcast that still finds a connection
		// reports nothing, while one that finds none calls onDisconnectNetwork.
		lastKnownState = isNetworkAvailable(appContext);
		connectivityReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context receiverContext, Intent intent) {
				boolean available = isNetworkAvailable(appContext);
				// only changes are reported (the sticky broadcast on registering repeats the state)
				if (lastKnownState != null && lastKnownState == available) {
					return;
				}
				lastKnownState = available;
				if (connectivityChangeCallback != null) {
					if (available) {
						connectivityChangeCallback.onConnectNetwork();
					} else {
						connectivityChangeCallback.onDisconnectNetwork();
					}
				}
			}
		};
		IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		if (Build.VERSION.SDK_INT >= 33) {
			// a system broadcast only; the receiver is not offered to other applications
			appContext.registerReceiver(connectivityReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			appContext.registerReceiver(connectivityReceiver, filter);
		}
	}

	/**
	 * Safe to call when nothing is registered.
	 */
	public static void unregisterConnectivityReciever(Context context) {
		if (connectivityReceiver == null) {
			return;
		}
		try {
			context.getApplicationContext().unregisterReceiver(connectivityReceiver);
		} catch (IllegalArgumentException e) {
			mLogger.printError("ConnectionChangeManager: receiver was not registered");
		}
		// Cleared even when unregistering failed, so a later register call starts afresh.
		connectivityReceiver = null;
		lastKnownState = null;
	}
}
