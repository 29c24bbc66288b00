// Stand-in for the Facebook Android SDK (com.facebook:facebook-android-sdk 4.x): only the members the app calls.
// Sign-in is a plain stand-in: nobody is signed in to Facebook, so a login is cancelled, unless a test's own call
// to setSignedInUser(id, token) has set one; then the login succeeds with that user's AccessToken.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;

import java.util.ArrayList;
import java.util.Collection;

public class LoginManager {
	/** Request code of the login activity result (the SDK's 0xface). */
	public static final int LOGIN_REQUEST_CODE = 0xface;

	private static LoginManager instance;
	private static AccessToken signedInUser;

	private LoginManager() {
		CallbackManager.registerStaticHandler(LOGIN_REQUEST_CODE, new CallbackManager.ResultHandler() {
			@Override
			public void onActivityResult(int resultCode, Intent data) {
				LoginManager.this.onActivityResult(resultCode, data, null);
			}
		});
	}

	public static synchronized LoginManager getInstance() {
		if (instance == null) {
			instance = new LoginManager();
		}
		return instance;
	}

	/** Test hook of the stand-in: the Facebook user a login signs in as (null: none, logins are cancelled). */
	public static synchronized void setSignedInUser(String userId, String token) {
		signedInUser = (token == null) ? null : new AccessToken(token, userId);
	}

	public static synchronized AccessToken getSignedInUser() {
		return signedInUser;
	}

	/**
	 * Unlike the SDK, which throws FacebookException for publish permissions, any permissions are
	 * passed on.
	 */
	public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
		Intent intent = new Intent(activity, FacebookActivity.class);
		if (permissions != null) {
			intent.putStringArrayListExtra("permissions", new ArrayList<String>(permissions));
		}
		activity.startActivityForResult(intent, LOGIN_REQUEST_CODE);
	}

	/**
	 * Only clears the token; the SDK's logOut also clears the current Profile.
	 */
	public void logOut() {
		AccessToken.setCurrentAccessToken(null);
	}

	void onActivityResult(int resultCode, Intent data, FacebookCallback<LoginResult> callback) {
		String token = (data == null) ? null : data.getStringExtra(FacebookActivity.EXTRA_TOKEN);
		if (resultCode == Activity.RESULT_OK && token != null) {
			AccessToken accessToken = new AccessToken(token, data.getStringExtra(FacebookActivity.EXTRA_USER_ID));
			AccessToken.setCurrentAccessToken(accessToken);
			if (callback != null) {
				callback.onSuccess(new LoginResult(accessToken));
			}
		} else if (callback != null) {
			callback.onCancel();
		}
	}

	public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
		callbackManager.registerHandler(LOGIN_REQUEST_CODE, new CallbackManager.ResultHandler() {
			@Override
			public void onActivityResult(int resultCode, Intent data) {
				LoginManager.this.onActivityResult(resultCode, data, callback);
			}
		});
	}
}
