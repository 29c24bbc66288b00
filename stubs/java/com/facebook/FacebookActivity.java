// Stand-in for the Facebook Android SDK (com.facebook:facebook-android-sdk 4.x): the SDK's own activity that the
// login is started in. It answers at once: RESULT_OK with the signed-in user's token when a test has set one
// (com.facebook.login.LoginManager.setSignedInUser), otherwise RESULT_CANCELED, as a user closing the dialog.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.login.LoginManager;

public class FacebookActivity extends Activity {
	public static final String EXTRA_TOKEN = "com.facebook.access_token";
	public static final String EXTRA_USER_ID = "com.facebook.user_id";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AccessToken user = LoginManager.getSignedInUser();
		if (user != null) {
			Intent data = new Intent();
			data.putExtra(EXTRA_TOKEN, user.getToken());
			data.putExtra(EXTRA_USER_ID, user.getUserId());
			setResult(RESULT_OK, data);
		} else {
			setResult(RESULT_CANCELED);
		}
		finish();
	}
}
