// Stand-in for the Facebook Android SDK (com.facebook:facebook-android-sdk 4.x): only the members the app calls.
// App events are not sent anywhere: the logger keeps every event it is given ("name" or "name=value").
package com.facebook.appevents;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class AppEventsLogger {
	private static final List<String> loggedEvents = new ArrayList<String>();

	private AppEventsLogger() {
	}

	public static void activateApp(Context context, String applicationId) {
		keep("fb_mobile_activate_app");
	}

	public static AppEventsLogger newLogger(Context context) {
		return new AppEventsLogger();
	}

	public void logEvent(String eventName) {
		keep(eventName);
	}

	public void logEvent(String eventName, double valueToSum) {
		keep(eventName + "=" + valueToSum);
	}

	/** The events kept so far, oldest first. */
	public static synchronized List<String> getLoggedEvents() {
		return new ArrayList<String>(loggedEvents);
	}

	private static synchronized void keep(String event) {
		loggedEvents.add(event);
	}
}
