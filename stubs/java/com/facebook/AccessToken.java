// Stand-in for the Facebook Android SDK (com.facebook:facebook-android-sdk 4.x): only the members the app calls.
// The current token is set by the stand-in login (com.facebook.login.LoginManager) and cleared by logOut().
package com.facebook;

import java.util.ArrayList;
import java.util.List;

public final class AccessToken {
	private static AccessToken currentAccessToken;
	static final List<AccessTokenTracker> trackers = new ArrayList<AccessTokenTracker>();

	private final String token;
	private final String userId;

	public AccessToken(String token, String userId) {
		this.token = token;
		this.userId = userId;
	}

	public String getToken() {
		return token;
	}

	public String getUserId() {
		return userId;
	}

	public static synchronized AccessToken getCurrentAccessToken() {
		return currentAccessToken;
	}

	public static void setCurrentAccessToken(AccessToken accessToken) {
		AccessToken old;
		List<AccessTokenTracker> toNotify;
		synchronized (AccessToken.class) {
			old = currentAccessToken;
			currentAccessToken = accessToken;
			toNotify = new ArrayList<AccessTokenTracker>(trackers);
		}
		// Calls trackers synchronously, unlike the SDK, which notifies through a broadcast.
		if (old != accessToken) {
			for (AccessTokenTracker tracker : toNotify) {
				tracker.onCurrentAccessTokenChanged(old, accessToken);
			}
		}
	}
}
