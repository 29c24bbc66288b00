package com.ellebex.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;

import com.ellebex.net.datamng.DataManager;
import com.ellebex.net.lang.LanguageManager;
import com.ellebex.stub.StubServer;
import com.facebook.FacebookActivity;
import com.facebook.share.widget.AppInviteDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Jobs J25 and J30: social settings and personal details, each as a newly opened customer. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest
{
	private final AppDriver app = new AppDriver();
	private String email;

	@Before
	public void newCustomer() throws Exception
	{
		AppDriver.startServers();
		// Each test gets a new customer with a unique e-mail, so one test's edits never reach the
		// other.
		email = AppDriver.newCustomer("Nora", "secret12");
	}

	@After
	public void settingsBack() throws Exception
	{
		// Both settings this class changes are reset after every test, whichever of them ran.
		StubServer.setSetting("mobileSettings.socialSettings.facebookAppId", null);
		StubServer.setSetting("mobileSettings.account.personalDetailsEditableFields", null);
	}

	// J25: the customer connects Facebook (then logs in with it) and invites friends
	@Test
	public void socialSettingsConnectFacebookAndInvite() throws Exception
	{
		StubServer.setSetting("mobileSettings.socialSettings.facebookAppId", "100200300");
		app.start();
		app.login(email, "secret12");
		app.click(R.id.myaccountTabBT);
		Activity social = app.pick(LanguageManager.getLanguageStringValue("socialSettingsTitle"));
		assertEquals(SocialSettingsActivity.class, social.getClass());
		// Sets the user and token that the Facebook activity answers with in signInWithFacebook.
		com.facebook.login.LoginManager.setSignedInUser("fb-" + email, "fb-token-" + email);
		signInWithFacebook(social, R.id.authButton);
		// The connect counts as successful when no communication-error text is visible.
		assertTrue(!app.visibleTexts().contains(LanguageManager.getLanguageStringValue("errorCommunicationProblem")));
		app.click(R.id.facebook_invite);
		// Inviting shows the dialog but leaves the settings screen in place.
		assertEquals(social, app.current);
		assertTrue(AppInviteDialog.getLastShown() != null);

		// A later Facebook login must find the account linked above and reach the main tab as
		// Nora.
		Activity login = app.launch(LoginActivity.class, null);
		signInWithFacebook(login, R.id.loginFacebook);
		assertEquals(MainTabActivity.class, app.current.getClass());
		assertEquals("Nora", DataManager.currentCustomer.FirstName);
	}

	// J30: the details are shown; an emptied first name is refused; first name and phone are changed and kept by the server
	@Test
	public void personalDetailsViewAndEdit() throws Exception
	{
		StubServer.setSetting("mobileSettings.account.personalDetailsEditableFields", "FirstName,Phone");
		app.start();
		app.login(email, "secret12");
		app.click(R.id.myaccountTabBT);
		Activity details = app.pick(LanguageManager.getLanguageStringValue("personalDetails"));
		assertEquals(PersonalDetailsActivity.class, details.getClass());
		assertTrue(app.visibleTexts().contains("Nora"));
		assertTrue(app.visibleTexts().contains(email));
		// Only FirstName and Phone are editable, so field 2 must be disabled.
		assertTrue(!field(details, 2).isEnabled());

		field(details, 0).setText("");
		app.click(R.id.personalDetailsSaveBt);
		// The empty first name is refused with a toast before anything is saved.
		assertEquals(LanguageManager.getLanguageStringValue(LanguageManager.MISSING_FIRST_NAME), ShadowToast.getTextOfLatestToast());
		field(details, 0).setText("Dora");
		field(details, 3).setText("99111222");
		app.click(R.id.personalDetailsSaveBt);
		assertEquals(LanguageManager.getLanguageStringValue("successfullyUpdated"), ShadowToast.getTextOfLatestToast());

		// Logging in again reloads the customer, which proves the server kept the change rather
		// than only the screen.
		app.login(email, "secret12");
		app.click(R.id.myaccountTabBT);
		// The last name comes from the fixed LastName=Tester in newCustomer.
		assertTrue(app.visibleTexts().contains("Dora Tester"));
		assertEquals("99111222", DataManager.currentCustomer.phone);
	}

	/** The n-th edit field of the details (titles and fields alternate). */
	private static EditText field(Activity details, int n)
	{
		// Children alternate title and field, so field n is child 2n+1; e.g. n=3 is child 7.
		return (EditText) ((ViewGroup) details.findViewById(R.id.personalDetailsFieldsHolder)).getChildAt(2 * n + 1);
	}

	/** Taps a Facebook login button; the SDK's activity answers for the signed-in user and its result goes back. */
	private void signInWithFacebook(Activity activity, int button)
	{
		activity.findViewById(button).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
		// Robolectric records a start-for-result in both lists; popping it here stops settle()
		// from starting it a second time.
		shadowOf(activity).getNextStartedActivity(); // the same start, as the plain list holds it
		// The Facebook activity is built outside the driver, so current stays on the calling
		// screen.
		Activity facebook = Robolectric.buildActivity(FacebookActivity.class, intent).setup().get();
		// Delivers its result the way Android would, through onActivityResult.
		shadowOf(activity).receiveResult(intent, shadowOf(facebook).getResultCode(), shadowOf(facebook).getResultIntent());
		app.settle();
	}
}
