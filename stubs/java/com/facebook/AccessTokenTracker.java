// Stand-in for the Facebook Android SDK (com.facebook:facebook-android-sdk 4.x): only the members the app calls.
// Tracks from construction (as the SDK does) until stopTracking().
package com.facebook;

public abstract class AccessTokenTracker {
	public AccessTokenTracker() {
		synchronized (AccessToken.class) {
			AccessToken.trackers.add(this);
		}
	}

	protected abstract void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken);

	public void stopTracking() {
		synchronized (AccessToken.class) {
			AccessToken.trackers.remove(this);
		}
	}
}
