// Stand-in for the Facebook Android SDK (com.facebook:facebook-android-sdk 4.x): only the members the app calls.
package com.facebook;

public class FacebookException extends RuntimeException {
}
