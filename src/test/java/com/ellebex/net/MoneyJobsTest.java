package com.ellebex.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.ellebex.net.datamng.DataManager;
import com.ellebex.net.lang.LanguageManager;
import com.ellebex.stub.StubServer;

import java.math.BigDecimal;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs J19-J22: the my-account hub, deposits, withdrawal requests and the banking history, as the demo customer. */
@RunWith(RobolectricTestRunner.class)
public class MoneyJobsTest
{
	private final AppDriver app = new AppDriver();
	private Activity hub;

	@Before
	public void logInAndOpenMyAccount()
	{
		AppDriver.startServers();
		app.start();
		app.login("demo@ellebex.test", "demo1234");
		hub = app.click(R.id.myaccountTabBT);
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
		assertTrue(app.visibleTexts().contains("$" + DataManager.currentCustomer.accountBalance));
		assertEquals(BankingHistoryActivity.class, app.pick(LanguageManager.getLanguageStringValue("bankingHistory")).getClass());
		app.current = hub;
		assertEquals(SettingsActivity.class, app.pick(LanguageManager.getLanguageStringValue("settings")).getClass());
		app.current = hub;
		app.click(R.id.backToTraidingBt1);
		assertTrue(hub.isFinishing());
	}

	// J20: new card (a missing field refused, declined by billing, then paid), the saved card, then the card deleted
	@Test
	public void depositWithNewCardThenSavedCardThenDeleteIt() throws Exception
	{
		BigDecimal before = new BigDecimal(DataManager.currentCustomer.accountBalance);
		app.pick(LanguageManager.getLanguageStringValue("depositFunds"));
		Activity deposit = app.pick(LanguageManager.getLanguageStringValue("creditCard"));
		assertEquals(DepositFundsActivity.class, deposit.getClass());
		app.type(R.id.deposit_AmountTextBox, "50");
		app.type(R.id.deposit_AddressBox, "1 Main Street");
		app.type(R.id.deposit_CityBox, "Austin");
		app.type(R.id.deposit_PostalCodeBox, "73301");
		app.type(R.id.deposit_CvvBox, "123");
		app.click(R.id.deposit_Year);
		app.pick(String.valueOf(java.util.Calendar.getInstance().get(java.util.Calendar.YEAR) + 1));
		app.click(R.id.deposit_BillingCountry);
		app.pick("Canada");
		assertEquals("Alberta", ((android.widget.TextView) deposit.findViewById(R.id.deposit_BillingState)).getText().toString());
		app.click(R.id.deposit_DepositBt);
		assertTrue(app.visibleTexts().contains(LanguageManager.getLanguageStringValue("pleaseFillAllTheFields")));
		app.ok();

		app.type(R.id.deposit_CreditCardNumBox, "4111111111111111");
		app.click(R.id.deposit_DepositBt);
		assertTrue(app.visibleTexts().contains(LanguageManager.getLanguageStringValue("depositFailedTitle")));
		app.ok();

		StubServer.setBillingPays(true);
		app.click(R.id.deposit_DepositBt);
		assertTrue(app.visibleTexts().contains(LanguageManager.getLanguageStringValue("depositSuccessfulMessage")));
		app.ok();
		assertEquals(before.add(new BigDecimal("50")), new BigDecimal(DataManager.currentCustomer.accountBalance));
		assertTrue(app.visibleTexts().toString(), app.visibleTexts().stream().anyMatch(t -> t.startsWith("xxxx-1111 (")));

		app.type(R.id.deposit_AmountTextBox, "20");
		app.type(R.id.deposit_shortCvvTextBox, "123");
		app.click(R.id.deposit_DepositBt);
		assertTrue(app.visibleTexts().contains(LanguageManager.getLanguageStringValue("depositSuccessfulMessage")));
		app.ok();
		assertEquals(before.add(new BigDecimal("70")), new BigDecimal(DataManager.currentCustomer.accountBalance));

		app.click(R.id.creditCardsDeleteButton);
		app.dialogButton(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(app.visibleTexts().contains(LanguageManager.getLanguageStringValue("addNewCreditCard")));
	}

	// J21: an amount above the balance is refused; a valid one is requested and leaves the balance on the server
	@Test
	public void withdrawalRequest()
	{
		Activity withdrawal = app.pick(LanguageManager.getLanguageStringValue("withdrawalRequest"));
		assertEquals(WithDrawalActivity.class, withdrawal.getClass());
		app.type(R.id.withdrawal_money_textNumBox, "99999999");
		app.click(R.id.deposit_DepositBt);
		assertTrue(app.visibleTexts().contains(LanguageManager.getLanguageStringValue("withdrawalAmountHigherThanBalance")));
		app.ok();
		app.type(R.id.withdrawal_money_textNumBox, "15");
		app.click(R.id.deposit_DepositBt);
		assertTrue(app.visibleTexts().contains(LanguageManager.getLanguageStringValue("withdrawalSuccessful")));
	}

	// J22: a pending withdrawal shows in the history, the withdrawals filter keeps it, and it can be cancelled
	@Test
	public void bankingHistoryFilterAndCancelPendingWithdrawal()
	{
		app.pick(LanguageManager.getLanguageStringValue("withdrawalRequest"));
		app.type(R.id.withdrawal_money_textNumBox, "12");
		app.click(R.id.deposit_DepositBt);
		app.current = hub;
		Activity history = app.pick(LanguageManager.getLanguageStringValue("bankingHistory"));
		assertEquals(BankingHistoryActivity.class, history.getClass());
		assertTrue(rowTexts(history, 0).contains("$12.00"));

		app.click(R.id.topActionButton1);
		app.click(R.id.withdraw_radio);
		app.click(R.id.search_results_button);
		assertTrue(rowTexts(history, 0).contains("$12.00"));

		ListView list = (ListView) history.findViewById(R.id.selectionListView1);
		View row = list.getAdapter().getView(firstRow(list), null, list);
		row.findViewById(R.id.button_withdrwawl_cancel).performClick();
		app.settle();
		assertTrue(rowTexts(history, 0).contains(LanguageManager.getLanguageStringValue("canceled")));
	}

	private static int firstRow(ListView list)
	{
		return list.getHeaderViewsCount();
	}

	private static java.util.List<String> rowTexts(Activity history, int index)
	{
		ListView list = (ListView) history.findViewById(R.id.selectionListView1);
		ListAdapter adapter = list.getAdapter();
		java.util.List<String> texts = new java.util.ArrayList<>();
		collect(adapter.getView(firstRow(list) + index, null, list), texts);
		return texts;
	}

	private static void collect(View view, java.util.List<String> texts)
	{
		if (view instanceof android.widget.TextView)
			texts.add(((android.widget.TextView) view).getText().toString());
		if (view instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++)
				collect(((android.view.ViewGroup) view).getChildAt(i), texts);
	}
}
