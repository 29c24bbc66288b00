/*
 * Maps TelephonyManager network-type codes to a fixed set of constants, each carrying a generation
 * label and a subtype name. fromSubtype scans the constants and returns the first whose code
 * matches, falling back to UNKNOWN.
 */
package com.ixmelor.sdk;

import android.telephony.TelephonyManager;

/**
 * Mobile network subtype. label is its generation (sent with request metrics), subtypeName the
 * subtype itself (sent with init stats).
 */
public enum MobileSubtype {
  /**
   * NETWORK_TYPE_UNKNOWN and any code not listed below both come back as this constant, with label
   * "unknown".
   */
  UNKNOWN(TelephonyManager.NETWORK_TYPE_UNKNOWN, "unknown", "UNKNOWN"),
  GPRS(TelephonyManager.NETWORK_TYPE_GPRS, "2g", "GPRS"),
  EDGE(TelephonyManager.NETWORK_TYPE_EDGE, "2g", "EDGE"),
  CDMA(TelephonyManager.NETWORK_TYPE_CDMA, "2g", "CDMA"),
  ONE_X_RTT(TelephonyManager.NETWORK_TYPE_1xRTT, "2g", "1xRTT"),
  IDEN(TelephonyManager.NETWORK_TYPE_IDEN, "2g", "IDEN"),
  UMTS(TelephonyManager.NETWORK_TYPE_UMTS, "3g", "UMTS"),
  EVDO_0(TelephonyManager.NETWORK_TYPE_EVDO_0, "3g", "EVDO_0"),
  EVDO_A(TelephonyManager.NETWORK_TYPE_EVDO_A, "3g", "EVDO_A"),
  EVDO_B(TelephonyManager.NETWORK_TYPE_EVDO_B, "3g", "EVDO_B"),
  HSDPA(TelephonyManager.NETWORK_TYPE_HSDPA, "3g", "HSDPA"),
  HSUPA(TelephonyManager.NETWORK_TYPE_HSUPA, "3g", "HSUPA"),
  HSPA(TelephonyManager.NETWORK_TYPE_HSPA, "3g", "HSPA"),
  HSPAP(TelephonyManager.NETWORK_TYPE_HSPAP, "3g", "HSPAP"),
  EHRPD(TelephonyManager.NETWORK_TYPE_EHRPD, "3g", "EHRPD"),
  LTE(TelephonyManager.NETWORK_TYPE_LTE, "4g", "LTE");

  /**
   * Kept private: only fromSubtype compares it, while callers read label or subtypeName.
   */
  private final int subtype;
  public final String label;
  public final String subtypeName;

  MobileSubtype(int subtype, String label, String subtypeName) {
    this.subtype = subtype;
    this.label = label;
    this.subtypeName = subtypeName;
  }

  /**
   * Maps a TelephonyManager.NETWORK_TYPE_* value; unlisted values give UNKNOWN, never null.
   */
  public static MobileSubtype fromSubtype(int subtype) {
    // A linear scan in declaration order, so the first match wins; e.g. NETWORK_TYPE_LTE reaches
    // the last entry and gives label "4g" and subtypeName "LTE".
    for (MobileSubtype s : values()) {
      if (s.subtype == subtype) {
        return s;
      }
    }
    return UNKNOWN;
  }
}
