package com.ixmelor.sdk;

import android.util.Base64;

/**
 * Authorization header of the SDK's uploads: HTTP Basic with the app key as the user name and an
 * empty password.
 */
public final class ApiAuth {

  public static String authorizationHeader() {
    // The trailing colon gives the empty password; NO_WRAP keeps the encoded value on one header
    // line.
    String credentials = IxmelorCore.getInstance().apiKey + ":";
    return "Basic " + Base64.encodeToString(credentials.getBytes(), Base64.NO_WRAP);
  }
}
