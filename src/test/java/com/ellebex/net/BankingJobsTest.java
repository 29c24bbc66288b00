/*
 * Exercises the withdrawal screen and the banking history as the demo customer, with an AppDriver
 * whose current activity is where pick, type and click act. Before each test the servers start and
 * the driver logs in and opens the my-account hub, which is kept so a test can point the driver
 * back at it. The withdrawal test enters three amounts in turn, and ok dismisses each message
 * before the next amount is typed. The history test reads a row by inflating the adapter's view
 * for it and gathering its texts recursively.
 */
package com.ellebex.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.ellebex.net.lang.LanguageManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs J21-J22: withdrawal requests and the banking history, as the demo customer. */
@RunWith(RobolectricTestRunner.class)
public class BankingJobsTest
{
	private final AppDriver app = new AppDriver();
	private Activity hub;

	@Before
	public void logInAndOpenMyAccount()
	{
		AppDriver.startServers();
		// Kept so that a test can reset app.current to the hub after pick has moved the driver to
		// another screen.
		hub = app.demoMyAccount();
		assertEquals(MyAccountActivity.class, hub.getClass());
	}

	// J21: an amount above the balance is refused; a valid one is requested and accepted
	@Test
	public void withdrawalRequest()
	{
		Activity withdrawal = app.pick(LanguageManager.getLanguageStringValue("withdrawalRequest"));
		assertEquals(WithDrawalActivity.class, withdrawal.getClass());
		// A bare "." is the first input; the test expects the must-be-positive message, not the
		// balance check.
		app.type(R.id.withdrawal_money_textNumBox, ".");
		app.click(R.id.deposit_DepositBt);
		assertTrue(app.visibleTexts().contains(LanguageManager.getLanguageStringValue("withdrawalAmountMustBePositive")));
		app.ok();
		// Far above the demo balance, so the balance rule refuses it.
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
		// Requests 12 so that it shows up as a pending row in the history; this test checks no
		// result here.
		app.pick(LanguageManager.getLanguageStringValue("withdrawalRequest"));
		app.type(R.id.withdrawal_money_textNumBox, "12");
		app.click(R.id.deposit_DepositBt);
		// pick acts on app.current, which the withdrawal screen replaced, so the driver goes back
		// to the hub first.
		app.current = hub;
		Activity history = app.pick(LanguageManager.getLanguageStringValue("bankingHistory"));
		assertEquals(BankingHistoryActivity.class, history.getClass());
		// Row 0 is expected to be the newest entry, with the amount shown as "$12.00".
		assertTrue(rowTexts(history, 0).contains("$12.00"));

		// Opens the filter, keeps withdrawals only and runs the search; the same row must still
		// come first.
		app.click(R.id.topActionButton1);
		app.click(R.id.withdraw_radio);
		app.click(R.id.search_results_button);
		assertTrue(rowTexts(history, 0).contains("$12.00"));

		ListView list = (ListView) history.findViewById(R.id.selectionListView1);
		// Passing null as the convert view inflates a fresh row. Its cancel click must change the
		// data, since the check below inflates the row again.
		View row = list.getAdapter().getView(firstRow(list), null, list);
		row.findViewById(R.id.button_withdrwawl_cancel).performClick();
		app.settle();
		assertTrue(rowTexts(history, 0).contains(LanguageManager.getLanguageStringValue("canceled")));
	}

	/**
	 * Adapter positions count header rows, so data row 0 sits after them; with one header,
	 * rowTexts(history, 0) inflates position 1.
	 */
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

	/**
	 * Pre-order walk: a parent's text comes before its children's, and any TextView subclass such
	 * as a Button is included.
	 */
	private static void collect(View view, java.util.List<String> texts)
	{
		if (view instanceof android.widget.TextView)
			texts.add(((android.widget.TextView) view).getText().toString());
		if (view instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++)
				collect(((android.view.ViewGroup) view).getChildAt(i), texts);
	}
}
