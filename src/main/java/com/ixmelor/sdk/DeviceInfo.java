/*
 * Static helpers for device details: a readable model string built from the build manufacturer and
 * model, the SDK level, and an identifier that stays "Unknown" until loadDeviceIdentifier fills
 * it.
 */
package com.ixmelor.sdk;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

/**
 * Wrapper for getting device information
 *
 */
public final class DeviceInfo {

  private static String deviceIdentifier = "Unknown";

  /**
   * Uppercases the first letter at the start and after any whitespace and leaves other characters
   * alone, so "galaxy 2x" becomes "Galaxy 2X". Null or empty input is returned unchanged, and any
   * throwable yields an empty string.
   */
  private static String sanitizeModelName(String model) {
    try {
      if (!TextUtils.isEmpty(model)) {
        char[] capitalized = model.toCharArray();
        boolean nextCap = true;

        model = "";
        for(char c : capitalized) {
          if ((nextCap) && (Character.isLetter(c))) {
            nextCap = false;
            model += Character.toUpperCase(c);
          } else {
            if (Character.isWhitespace(c)) {
              nextCap = true;
            }
            model += c;
          }
        }
      }
    } catch(Throwable e) {
      model = "";
    }
    return model;
  }

  public static int getSdkVersion () {
    return Build.VERSION.SDK_INT;
  }

  /**
   * Joins ANDROID_ID and the build serial with a hyphen; on failure the previous value, initially
   * "Unknown", stays.
   */
  public static void loadDeviceIdentifier(Context context ) {
    try {
      deviceIdentifier = Settings.Secure.
              getString(context.getContentResolver(), Settings.Secure.ANDROID_ID) +
              "-" + Build.SERIAL;
    } catch(Throwable t) {
      // noop
    }
  }

  public static String getDeviceModel() {
    String model = "";
    try {
      String manufacturer = Build.MANUFACTURER;
      model = Build.MODEL;
      // A model that already begins with the manufacturer, compared case-sensitively, is only
      // capitalized. Otherwise the capitalized manufacturer is prefixed, so "samsung" and
      // "SM-G900" give "Samsung SM-G900", while HTC is prefixed as is.
      if (model.startsWith(manufacturer)) {
        model = sanitizeModelName(model);
      } else if (manufacturer.equalsIgnoreCase("HTC")) {
        model = "HTC " + model;
      } else {
        model = sanitizeModelName(manufacturer) + " " + model;
      }
    } catch(Throwable e) {
      model = "";
    }
    return model;
  }

  public static String getDeviceIdentifier() {
    return deviceIdentifier;
  }
}
