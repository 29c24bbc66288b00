// Stand-in for the Facebook Android SDK (com.facebook:facebook-android-sdk 4.x): only the members the app calls.
// Sharing is a plain stand-in: show() keeps the content (getLastShown, for a test to read) and answers success at once.
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

public class ShareDialog {
	private static int postCounter = 0;
	private static ShareLinkContent lastShown;
	private FacebookCallback<Sharer.Result> callback;

	public ShareDialog(Activity activity) {
	}

	/**
	 * Ignores the manager; the SDK delivers the result through it.
	 */
	public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
		this.callback = callback;
	}

	public void show(ShareLinkContent content) {
		lastShown = content;
		if (callback != null) {
			callback.onSuccess(new Sharer.Result(String.valueOf(nextPostId())));
		}
	}

	/** The content last shown (stand-in only: what a person would have posted). */
	public static ShareLinkContent getLastShown() {
		return lastShown;
	}

	private static synchronized int nextPostId() {
		return ++postCounter;
	}
}
