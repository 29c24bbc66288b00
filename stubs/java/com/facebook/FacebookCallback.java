// Stand-in for the Facebook Android SDK (com.facebook:facebook-android-sdk 4.x), which no registry here serves:
// only the members the app calls. Sign-in, share and app events are plain stand-ins.
package com.facebook;

public interface FacebookCallback<RESULT> {
	void onSuccess(RESULT result);

	void onCancel();

	void onError(FacebookException error);
}
