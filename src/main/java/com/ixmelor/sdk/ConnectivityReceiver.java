/*
 * Reacts to Wi-Fi state and connectivity broadcasts using collaborators shared with the SDK core
 * and handed in at construction. It tracks the current network identity, either a Wi-Fi SSID or a
 * mobile marker, and asks the NetworkMonitor to refresh network state when that identity changes.
 * Then, on every broadcast, it starts the health checker, enables the proxy selector and starts
 * the local connection lifecycle when a connection exists, and does the reverse when none does.
 * Any exception during handling is swallowed.
 */
package com.ixmelor.sdk;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;

import com.ixmelor.cproxy.CProxyJNI;

@SuppressLint("NewApi")
public final class ConnectivityReceiver extends BroadcastReceiver {
	
	public static final String TAG = RetryInitReceiver.class.getSimpleName();
	
	private HostPatternProxySelector proxySelector;
	private HealthChecker proxyWatcher;
	private ConnectionLifecycle localProxy;
	private NetworkMonitor portalClient;
	private CProxyJNI cproxy;
	/**
	 * Last seen network identity, either a Wi-Fi SSID or the marker NM_MOBILE; it is null until
	 * the first connected broadcast, which only seeds it and does not refresh.
	 */
	private String lastSsid;

	public ConnectivityReceiver(CProxyJNI cproxy, NetworkMonitor portalClient,
                              HealthChecker proxyWatcher, HostPatternProxySelector proxySelector, ConnectionLifecycle localProxy) {
        this.cproxy = cproxy;
		this.portalClient = portalClient;
		this.proxyWatcher = proxyWatcher;
		this.proxySelector = proxySelector;
		this.localProxy = localProxy;
	}

	@Override
	public final void onReceive(Context context, final Intent intent) {
		Bundle extras;
		String action;
		try {
			CProxyJNI.enableCounters();
			action = intent.getAction();
			if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
				NetworkInfo info =
								(NetworkInfo) intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
				if (info.getType() == ConnectivityManager.TYPE_WIFI && info.isConnected()) {
					WifiManager mWifiManager =
									(WifiManager) context.getSystemService(Context.WIFI_SERVICE);
					String ssid = mWifiManager.getConnectionInfo().getSSID();
					if (lastSsid == null) {
						lastSsid = ssid;
					} else if (!ssid.equalsIgnoreCase("<unknown ssid>") &&
									!ssid.equalsIgnoreCase(lastSsid)) { // network changed, no longer unknown
						// Only a known SSID that differs from the stored one, compared
						// case-insensitively, counts as a change, so the unknown-SSID placeholder
						// never triggers a refresh.
						lastSsid = ssid;
						portalClient.refreshNetworkState();
					}
				}
			} else if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
				boolean mobile = false;
				int type;
				// From API 17 the network type is read from the extras; older releases take it
				// from the NetworkInfo extra.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
					extras = intent.getExtras();
					type = extras.getInt(ConnectivityManager.EXTRA_NETWORK_TYPE);
				} else {
					NetworkInfo info =
									(NetworkInfo) intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
					type = info.getType();
				}
				if (type == ConnectivityManager.TYPE_MOBILE) {
					mobile = true;
				}
				NetworkInfo networkInfo = connectivityManager.getNetworkInfo(type);
				if (mobile && networkInfo.isConnected()) {
					if (lastSsid == null) {
						lastSsid = "NM_MOBILE";
					} else if (!lastSsid.equalsIgnoreCase("NM_MOBILE")) {
						lastSsid = "NM_MOBILE";
						portalClient.refreshNetworkState();
					}
				}
			}

			// Runs for both actions whether or not the identity changed, so the start and stop
			// calls repeat on every broadcast.
			if (!NetworkInfos.isConnected(context)) {
				// No connection detected: disable proxy
				proxyWatcher.stop();
				proxySelector.enabled = false;
				localProxy.stop();
			} else {
				// Connection detected: enable proxy
				proxyWatcher.start();
				proxySelector.enabled = true;
				localProxy.start();
			}
		} catch(Exception e) {
			// noop
		}
	}
}
