package com.ixmelor.sdk;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Reads the active network from the ConnectivityManager.
 */
public final class NetworkInfos {

  /**
   * Null when there is no active network.
   */
  public static NetworkInfo getActive(Context context) {
    ConnectivityManager manager =
        (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    // getSystemService may return null; that is treated like having no active network.
    return manager == null ? null : manager.getActiveNetworkInfo();
  }

  public static boolean isConnected(Context context) {
    NetworkInfo info = getActive(context);
    // An active network that is still connecting counts as not connected.
    return info != null && info.isConnected();
  }
}
