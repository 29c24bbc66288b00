package com.ellebex.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.Spinner;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ellebex.net.config.AppConfigAndVars;
import com.ellebex.net.datamng.DataManager;
import com.ellebex.net.datamng.RegulationData;
import com.ellebex.net.lang.LanguageManager;
import com.ellebex.net.utils.ValuesAndPreferencesManager;
import com.ellebex.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs J26-J29: regulation status, the regulation wizards and SMS verification, each as a newly opened customer. */
@RunWith(RobolectricTestRunner.class)
public class RegulationJobsTest
{
	private final AppDriver app = new AppDriver();

	@Before
	public void servers()
	{
		AppDriver.startServers();
		// Flags left raised by an earlier test would otherwise carry over.
		AppConfigAndVars.configData.isNewRegulation = false; // as in a fresh process: the flags are only ever raised
		AppConfigAndVars.configData.isVerificationFiles = false;
		new RegulationData(); // no phases parsed yet, the wizard at its first phase
		DynamicRegulationActivity.lPhase = 1;
	}

	@After
	public void settingsBack() throws Exception
	{
		// Every setting a test may raise is cleared. regulationEnable is put back to "0" rather
		// than removed.
		for (String key : new String[] { "regulationEnableCysecCepat", "regulationUseDynamicModules", "smsVerification",
				"mobileSettings.newAccount.hasRegulationLogin", "mobileSettings.hasNativeRegulationRegistration" })
			StubServer.setSetting(key, null);
		StubServer.setSetting("regulationEnable", "0");
	}

	/** The label regulates its customers with the dynamic questionnaire; new customers start pending. */
	private static void dynamicRegulation(boolean atLogin) throws Exception
	{
		StubServer.setSetting("regulationEnable", "1");
		StubServer.setSetting("regulationEnableCysecCepat", "1");
		StubServer.setSetting("regulationUseDynamicModules", "1");
		// "1" makes the pending-regulation dialog appear right after login.
		StubServer.setSetting("mobileSettings.newAccount.hasRegulationLogin", atLogin ? "1" : "0");
	}

	/** A new customer logs in from the program's start and picks an item of my account. */
	private Activity fromMyAccount(String firstName, String item) throws Exception
	{
		// Each call opens a new customer, so regulation starts pending.
		String email = AppDriver.newCustomer(firstName, "secret12");
		app.start();
		app.login(email, "secret12");
		app.click(R.id.myaccountTabBT);
		return app.pick(LanguageManager.getLanguageStringValue(item));
	}

	// J26: a customer whose regulation is pending is told so after logging in; OK leads to the questionnaire
	@Test
	public void pendingRegulationDialogAfterLogin() throws Exception
	{
		dynamicRegulation(true);
		String email = AppDriver.newCustomer("Rita", "secret12");
		app.start();
		app.login(email, "secret12");
		assertEquals(MainTabActivity.class, app.current.getClass());
		assertTrue(app.visibleTexts().contains(LanguageManager.getLanguageStringValue("pleaseFinishReguletionProcess")));
		app.dialogButton(DialogInterface.BUTTON_POSITIVE);
		assertEquals(DynamicRegulationActivity.class, app.current.getClass());
	}

	// J28: from my account, the questionnaire refuses unanswered questions; answered unqualified, the warning accepted, the wizard completes and the server keeps the answers
	@Test
	public void dynamicQuestionnaire() throws Exception
	{
		dynamicRegulation(false);
		Activity wizard = fromMyAccount("Dina", "tabRegulation");
		assertEquals(DynamicRegulationActivity.class, wizard.getClass());
		assertTrue(app.visibleTexts().contains("tradingExperienceQuestion"));
		// Next with nothing answered brings a requiredField dialog, which is closed with its
		// neutral button.
		tap("next_text");
		assertTrue(app.visibleTexts().contains(LanguageManager.getLanguageStringValue("requiredField")));
		app.dialogButton(DialogInterface.BUTTON_NEUTRAL);
		tap("none");
		tap("below20k");
		tap("next_text");
		app.pick(LanguageManager.getLanguageStringValue("cysecCepatAppropriatenessWarning_acknowledgement1"));
		app.dialogButton(DialogInterface.BUTTON_POSITIVE);
		assertTrue(app.visibleTexts().contains(LanguageManager.getLanguageStringValue("regulationWizardCompletedSuccessfuly")));
		String held = AppDriver.post("PlatformAjax/getJsonFile/CustomerData", "token=" + ValuesAndPreferencesManager.getToken());
		assertTrue(held, held.contains("\"tradingExperience\":\"1\"") && held.contains("\"phase\":\"4\""));
	}

	// J28: a label with dynamic modules but no regulation asks for verification documents: picked, uploaded, sent
	@Test
	public void verificationDocuments() throws Exception
	{
		StubServer.setSetting("regulationUseDynamicModules", "1");
		Activity wizard = fromMyAccount("Vera", "verificationDocuments");
		assertEquals(DynamicRegulationActivity.class, wizard.getClass());
		attach(wizard, LanguageManager.getLanguageStringValue("selectFile"), "passport.png");
		attach(wizard, LanguageManager.getLanguageStringValue("selectFile"), "utility-bill.png");
		tap("next_text");
		assertTrue(app.visibleTexts().contains(LanguageManager.getLanguageStringValue("Verification Files Uploaded")));
		String answers = AppDriver.post("PlatformAjax/getJsonFile/CustomerData", "token=" + ValuesAndPreferencesManager.getToken());
		// The stub stores an upload under the customer id, a dash and the file name. For example,
		// customer 42 gives "42-passport.png".
		assertTrue(answers, answers.contains("\"idDocument\":\"" + DataManager.currentCustomer.id + "-passport.png\""));
	}

	// J27: the classic wizard: personal data (missing fields refused; self-employed), the questionnaire, the two proof documents
	@Test
	public void classicRegulationWizard() throws Exception
	{
		StubServer.setSetting("mobileSettings.hasNativeRegulationRegistration", "1");
		Activity wizard = fromMyAccount("Clara", "tabRegulation");
		assertEquals(RegulationRegistrationActivity.class, wizard.getClass());
		tap("next_text");
		assertTrue(app.visibleTexts().contains(LanguageManager.getLanguageStringValue("requiredField")));
		// Closes the requiredField dialog before the fields are filled.
		ShadowDialog.getLatestDialog().dismiss();
		app.type(R.id.address_one_text, "1 Main Street");
		app.type(R.id.city_regulation, "Limassol");
		app.type(R.id.zip_regulation, "3030");
		tap("date_text");
		((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(1980, 4, 1);
		app.dialogButton(DialogInterface.BUTTON_POSITIVE);
		((Spinner) wizard.findViewById(R.id.nationality_spinner)).setSelection(1);
		wizard.findViewById(R.id.employment_status_radio_group).findViewWithTag("SelfEmployed").performClick();
		tap("next_text");

		tap("moreThanYear");
		tap("above100k");
		tap("next_text");

		attach(wizard, "identity_proof_file", "passport.png");
		attach(wizard, "residence_proof_file", "utility-bill.png");
		tap("next_text");
		assertTrue(app.visibleTexts().contains(LanguageManager.getLanguageStringValue("regulationWizardCompletedSuccessfuly")));
		String answers = AppDriver.post("PlatformAjax/getJsonFile/CustomerData", "token=" + ValuesAndPreferencesManager.getToken());
		assertTrue(answers, answers.contains("\"uploadIdFileName\":\"" + DataManager.currentCustomer.id + "-passport.png\""));
	}

	/** Picks a file for a proof document: the chooser's result goes back to the wizard, which uploads it. */
	private void attach(Activity wizard, String view, String fileName) throws Exception
	{
		java.io.File file = new java.io.File(wizard.getCacheDir(), fileName);
		// A four-byte file starting like a PNG signature.
		java.nio.file.Files.write(file.toPath(), new byte[] { (byte) 0x89, 'P', 'N', 'G' });
		find(wizard.getWindow().getDecorView(), view).performClick();
		// Takes the chooser intent the wizard started for a result and answers it as picked, with
		// the file's URI.
		Intent chooser = shadowOf(wizard).getNextStartedActivityForResult().intent;
		shadowOf(wizard).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		app.settle();
	}

	// J29: a new customer verifies the phone: a wrong code shows the tries left, the texted code closes the screen
	@Test
	public void smsVerification() throws Exception
	{
		StubServer.setSetting("smsVerification", "1");
		String email = AppDriver.newCustomer("Sami", "secret12");
		app.start();
		Activity sms = app.login(email, "secret12");
		assertEquals(SmsRegulationActivity.class, sms.getClass());
		app.click(R.id.newSms);
		app.type(R.id.codeEdit, "0000x");
		app.click(R.id.sendBtn);
		// The toast's exact text, including the double space.
		assertEquals("More  2 " + LanguageManager.getLanguageStringValue("timesLeft"), ShadowToast.getTextOfLatestToast());
		// The code the stub recorded for this customer.
		app.type(R.id.codeEdit, StubServer.lastSmsCode(DataManager.currentCustomer.id));
		app.click(R.id.sendBtn);
		assertTrue(sms.isFinishing());
	}

	/** Taps the shown view whose text is text, or whose id is named text, on the current screen or its latest dialog. */
	private void tap(String text)
	{
		View view = find(app.current.getWindow().getDecorView(), text);
		assertTrue("no \"" + text + "\" shown: " + app.visibleTexts(), view != null);
		view.performClick();
		app.settle();
	}

	private static View find(View view, String text)
	{
		// A hidden view is skipped along with all of its children.
		if (!view.isShown())
			return null;
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString()))
			return view;
		// Only ids above 0x7f000000, the app package's resource range, are matched by entry name.
		if (view.getId() != View.NO_ID && view.getId() > 0x7f000000 && text.equals(view.getResources().getResourceEntryName(view.getId())))
			return view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
			{
				// Only the pager's current page is searched. For example, with page 2 and a width
				// of 1080, the page's left edge is at 2160.
				if (view instanceof android.support.v4.view.ViewPager && ((ViewGroup) view).getChildAt(i).getLeft() != ((android.support.v4.view.ViewPager) view).getCurrentItem() * view.getWidth())
					continue; // only the page in view
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null)
					return found;
			}
		return null;
	}
}
