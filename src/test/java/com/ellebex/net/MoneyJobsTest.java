/*
 * Drives the my-account hub and the credit-card deposit flow as the demo customer, logged in
 * before each test through a shared AppDriver. The deposit test runs the steps in a fixed order:
 * an invalid amount, a missing field, a decline, a paid new card, a saved-card deposit and a
 * delete. Each message is dismissed with ok before the next step. The stub billing server starts
 * out declining, and the test switches it to paying partway through. After each test it is set
 * back to declining so that every test starts from the same answer.
 */
package com.ellebex.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;

import com.ellebex.net.datamng.DataManager;
import com.ellebex.net.lang.LanguageManager;
import com.ellebex.stub.StubServer;

import java.math.BigDecimal;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs J19-J20: the my-account hub and deposits, as the demo customer. */
@RunWith(RobolectricTestRunner.class)
public class MoneyJobsTest
{
	private final AppDriver app = new AppDriver();
	/**
	 * Kept so that a test can return the driver to the hub after picking an item that opens
	 * another screen.
	 */
	private Activity hub;

	@Before
	public void logInAndOpenMyAccount()
	{
		AppDriver.startServers();
		hub = app.demoMyAccount();
		assertEquals(MyAccountActivity.class, hub.getClass());
	}

	@After
	public void billingBackToDeclining() throws Exception
	{
		StubServer.setBillingPays(false);
	}

	// J19: the hub shows who is logged in and the balance; its items lead to their screens; back returns to trading
	@Test
	public void myAccountHub()
	{
		assertTrue(app.visibleTexts().contains("Demo Trader"));
		assertTrue(app.visibleTexts().contains(LanguageManager.getLanguageStringValue("accountNumber") + " 7"));
		// The balance is shown as "$" followed by the customer's balance string unchanged.
		assertTrue(app.visibleTexts().contains("$" + DataManager.currentCustomer.accountBalance));
		assertEquals(BankingHistoryActivity.class, app.pick(LanguageManager.getLanguageStringValue("bankingHistory")).getClass());
		app.current = hub;
		assertEquals(SettingsActivity.class, app.pick(LanguageManager.getLanguageStringValue("settings")).getClass());
		app.current = hub;
		app.click(R.id.backToTraidingBt1);
		// The back-to-trading button finishes the hub rather than opening another screen.
		assertTrue(hub.isFinishing());
	}

	// J20: new card (a missing field refused, declined by billing, then paid), the saved card, then the card deleted
	@Test
	public void depositWithNewCardThenSavedCardThenDeleteIt() throws Exception
	{
		// BigDecimal keeps the exact decimal value of the balance string. Its equals also compares
		// scale, so "120.50" plus 50 must read back as "170.50".
		BigDecimal before = new BigDecimal(DataManager.currentCustomer.accountBalance);
		app.pick(LanguageManager.getLanguageStringValue("depositFunds"));
		Activity deposit = app.pick(LanguageManager.getLanguageStringValue("creditCard"));
		assertEquals(DepositFundsActivity.class, deposit.getClass());
		app.type(R.id.deposit_AmountTextBox, ".");
		app.click(R.id.deposit_DepositBt);
		// Matched by prefix because the message carries more text after the localized
		// minimum-deposit words.
		assertTrue(app.visibleTexts().stream().anyMatch(t -> t.startsWith(LanguageManager.getLanguageStringValue("minimumDepositAmount"))));
		app.ok();
		app.type(R.id.deposit_AmountTextBox, "50");
		app.type(R.id.deposit_AddressBox, "1 Main Street");
		app.type(R.id.deposit_CityBox, "Austin");
		app.type(R.id.deposit_PostalCodeBox, "73301");
		app.type(R.id.deposit_CvvBox, "123");
		app.click(R.id.deposit_Year);
		// Next calendar year, so that the card's expiry is always in the future.
		app.pick(String.valueOf(java.util.Calendar.getInstance().get(java.util.Calendar.YEAR) + 1));
		app.click(R.id.deposit_BillingCountry);
		app.pick("Canada");
		// Choosing Canada must fill the state field with Alberta.
		assertEquals("Alberta", ((android.widget.TextView) deposit.findViewById(R.id.deposit_BillingState)).getText().toString());
		app.click(R.id.deposit_DepositBt);
		// The card number is still empty at this point, so the form is refused before any billing
		// call.
		assertTrue(app.visibleTexts().contains(LanguageManager.getLanguageStringValue("pleaseFillAllTheFields")));
		app.ok();

		// With billing still declining, the server's own decline wording must reach the screen.
		app.type(R.id.deposit_CreditCardNumBox, "4111111111111111");
		app.click(R.id.deposit_DepositBt);
		assertTrue(app.visibleTexts().contains(LanguageManager.getLanguageStringValue("depositFailedTitle")));
		assertTrue(app.visibleTexts().contains("The card issuer declined the deposit.")); // billing's answer as the server words it
		app.ok();

		// The same form is resubmitted once billing pays, without retyping any field.
		StubServer.setBillingPays(true);
		app.click(R.id.deposit_DepositBt);
		assertTrue(app.visibleTexts().contains(LanguageManager.getLanguageStringValue("depositSuccessfulMessage")));
		app.ok();
		assertEquals(before.add(new BigDecimal("50")), new BigDecimal(DataManager.currentCustomer.accountBalance));
		// A paid deposit saves the card, which is listed masked as its last four digits followed
		// by more text.
		assertTrue(app.visibleTexts().toString(), app.visibleTexts().stream().anyMatch(t -> t.startsWith("xxxx-1111 (")));

		app.type(R.id.deposit_AmountTextBox, "20");
		// The saved-card path needs only an amount and the short CVV; the two deposits together
		// raise the balance by 70.
		app.type(R.id.deposit_shortCvvTextBox, "123");
		app.click(R.id.deposit_DepositBt);
		assertTrue(app.visibleTexts().contains(LanguageManager.getLanguageStringValue("depositSuccessfulMessage")));
		app.ok();
		assertEquals(before.add(new BigDecimal("70")), new BigDecimal(DataManager.currentCustomer.accountBalance));

		app.click(R.id.creditCardsDeleteButton);
		// After this button, the add-new-card choice shows again.
		app.dialogButton(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(app.visibleTexts().contains(LanguageManager.getLanguageStringValue("addNewCreditCard")));
	}
}
