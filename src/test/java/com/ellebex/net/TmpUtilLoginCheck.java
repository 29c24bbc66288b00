package com.ellebex.net;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.ellebex.net.datamng.DataManager;
import com.ellebex.net.utils.ValuesAndPreferencesManager;
import com.ellebex.stub.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class TmpUtilLoginCheck {
	@Test
	public void login() throws Exception {
		StubServer.start();
		try {
			com.ellebex.net.config.AppConfigAndVars.configData.faceBookAppID = "1234";
			ActivityController<LoginActivity> c = Robolectric.buildActivity(LoginActivity.class).setup();
			LoginActivity a = c.get();
			com.facebook.login.LoginManager.setSignedInUser("fb77", "fbtoken77");
			a.findViewById(R.id.loginFacebook).performClick();
			org.robolectric.shadows.ShadowActivity.IntentForResult fr = shadowOf(a).getNextStartedActivityForResult();
			System.out.println("FBREQ=" + fr.intent + " code=" + fr.requestCode);
			com.facebook.FacebookActivity fa = Robolectric.buildActivity(com.facebook.FacebookActivity.class, fr.intent).setup().get();
			shadowOf(a).receiveResult(fr.intent, shadowOf(fa).getResultCode(), shadowOf(fa).getResultIntent());
			Intent next = null;
			for (int i = 0; i < 100 && next == null; i++) {
				Thread.sleep(100);
				shadowOf(Looper.getMainLooper()).idle();
				next = shadowOf(a).peekNextStartedActivity();
			}
			System.out.println("NEXT=" + next + " customer=" + DataManager.currentCustomer + " id=" + ValuesAndPreferencesManager.getUserLoginID() + " token=" + ValuesAndPreferencesManager.getToken());
			assertNotNull(next);
			assertEquals(MainTabActivity.class.getName(), next.getComponent().getClassName());
			assertNotNull(DataManager.currentCustomer);
			System.out.println("NAME=" + DataManager.currentCustomer.FirstName + " VIP=" + DataManager.currentCustomer.VIPGroup + " cur=" + DataManager.currentCustomer.currency);
		} finally {
			StubServer.stop();
		}
	}
}
