package com.ixmelor.sdk;

import android.net.ConnectivityManager;

/**
 * Kind of the active network. label is sent with request metrics, apiName with init stats.
 */
public enum NetworkType {
  WIFI("wifi", "WIFI"),
  MOBILE("mobile", "MOBILE"),
  ETHERNET("ethernet", "ETHERNET"),
  OTHER("other", "OTHER");

  public final String label;
  public final String apiName;

  NetworkType(String label, String apiName) {
    this.label = label;
    this.apiName = apiName;
  }

  /**
   * Maps a ConnectivityManager.TYPE_* value; never returns null.
   */
  public static NetworkType fromType(int type) {
    switch (type) {
      case ConnectivityManager.TYPE_WIFI:
        return WIFI;
      case ConnectivityManager.TYPE_MOBILE:
      // The mobile sub-connections (tethering, high priority, MMS, SUPL) all report as MOBILE.
      case ConnectivityManager.TYPE_MOBILE_DUN:
      case ConnectivityManager.TYPE_MOBILE_HIPRI:
      case ConnectivityManager.TYPE_MOBILE_MMS:
      case ConnectivityManager.TYPE_MOBILE_SUPL:
        return MOBILE;
      case ConnectivityManager.TYPE_ETHERNET:
        return ETHERNET;
      default:
        // Any other type, such as TYPE_BLUETOOTH or TYPE_VPN, reports as OTHER.
        return OTHER;
    }
  }
}
