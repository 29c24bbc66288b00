// Stand-in for the Facebook Android SDK (com.facebook:facebook-android-sdk 4.x): only the members the app calls.
// App invites are a plain stand-in: the dialog can always be shown; show() keeps the content (getLastShown, for a test
// to read) and answers success at once to the callback registered on the instance.
package com.facebook.share.widget;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.model.AppInviteContent;

public class AppInviteDialog {
	private static AppInviteContent lastShown;
	private FacebookCallback<Result> callback;

	public static final class Result {
		private final Bundle data;

		public Result(Bundle data) {
			this.data = data;
		}
	}

	public AppInviteDialog(Activity activity) {
	}

	public static boolean canShow() {
		return true;
	}

	/**
	 * Ignores the manager; the SDK delivers the result through it.
	 */
	public void registerCallback(CallbackManager callbackManager, FacebookCallback<Result> callback) {
		this.callback = callback;
	}

	public void show(AppInviteContent content) {
		lastShown = content;
		if (callback != null) {
			callback.onSuccess(new Result(new Bundle()));
		}
	}

	/** The content last shown (stand-in only: what a person would have sent). */
	public static AppInviteContent getLastShown() {
		return lastShown;
	}
}
