package com.ellebex.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.inputmethod.EditorInfo;

import com.ellebex.net.custom.CustomBackEditText;
import com.ellebex.net.datamng.DataManager;
import com.ellebex.net.lang.LanguageManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.math.BigDecimal;

/** Jobs J11-J12 and J14-J16: trading from MainTab's asset list, the confirmation dialog, against the stand-in back-end. */
@RunWith(RobolectricTestRunner.class)
public class TradeJobsTest
{
	/**
	 * The driver keeps the activity on screen in its current field. After a test finishes an
	 * activity, it sets that field back by hand.
	 */
	private final AppDriver app = new AppDriver();

	@Before
	public void logIn()
	{
		AppDriver.startServers();
		app.start();
		app.login("demo@ellebex.test", "demo1234");
		assertEquals(MainTabActivity.class, app.current.getClass());
	}

	// J11: binary option (type 0): an amount typed below the minimum is raised to it and a call opens with it; then a long-term put (type 4)
	@Test
	public void tradeBinaryAndLongTermOptions()
	{
		MainTabActivity main = (MainTabActivity) app.current;
		BinaryOptionTradeActivity binary = (BinaryOptionTradeActivity) app.openTrade(0);
		// The balance is read before the call opens. The expected text is this balance minus 5.
		// For example, 1005 gives "1000", because toPlainString keeps stripTrailingZeros from
		// writing it as "1E+3".
		BigDecimal balance = new BigDecimal(DataManager.currentCustomer.accountBalance);
		CustomBackEditText amount = binary.investmentAmountEditText;
		// Focus, click and the Done action copy a user typing. Only Done makes the field check the
		// amount, so "2", which is below the minimum, comes back as "$5.0".
		amount.requestFocus();
		amount.performClick();
		amount.setText("2");
		amount.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertEquals("$5.0", amount.getText().toString());
		openAndApprove(app, binary.callButton, "$5.00");
		assertTrue(app.waitFor(() -> app.visibleTexts().contains("$" + balance.subtract(new BigDecimal(5)).stripTrailingZeros().toPlainString()), 5000));

		// Finishing the trade screen does not move the driver back by itself, so current is
		// pointed at MainTab again before the next openTrade.
		binary.finish();
		app.current = main;
		BinaryOptionTradeActivity longTerm = (BinaryOptionTradeActivity) app.openTrade(4);
		assertTrue(app.visibleTexts().contains(text("longTerm")));
		// The count is taken before the put, so the portfolio label must read exactly one more
		// afterwards.
		int open = DataManager.openPositionsLongTermList.size();
		openAndApprove(app, longTerm.putButton, "$25.00");
		assertEquals(portfolio(open + 1), openPositionsButtonText(longTerm));
	}

	// J12: pairs: the asset pair's put opens a position, counted among the pairs' open positions
	@Test
	public void tradePairs()
	{
		PairsOptionTradeActivity pairs = (PairsOptionTradeActivity) app.openTrade(2);
		assertTrue(app.visibleTexts().contains(BaseTradeActivity.myAsset.name));
		int open = DataManager.openPositionsPairsList.size();
		openAndApprove(app, pairs.putButton, "$25.00");
		assertEquals(portfolio(open + 1), openPositionsButtonText(pairs));
	}

	// J14: one touch: the option's only active side (above: call, below: put) buys one unit
	@Test
	public void tradeOneTouch()
	{
		OneTouchOptionTradeActivity oneTouch = (OneTouchOptionTradeActivity) app.openTrade(3);
		int open = DataManager.openPositionsOneTouchList.size();
		// Both sides are tapped because only the option's active side opens a position. One
		// position is expected in all, whichever side the option has.
		oneTouch.putButton.performClick();
		oneTouch.callButton.performClick();
		assertTrue(app.waitFor(() -> app.visibleTexts().contains(text("successfulOperation")), 8000));
		dialog().findViewById(R.id.approveButton1).performClick();
		assertTrue(app.waitFor(() -> portfolio(open + 1).equals(openPositionsButtonText(oneTouch)), 8000));
	}

	// J15: forex: buy at the default stop loss and leverage; the position is listed among the open forex positions
	@Test
	public void tradeForex()
	{
		ForexTradeActivity forex = (ForexTradeActivity) app.openTrade(5);
		int open = DataManager.openPositionsForexList.size();
		openAndApprove(app, forex.callButton, null);
		assertTrue(app.waitFor(() -> portfolio(open + 1).equals(openPositionsButtonText(forex)), 8000));
	}

	// J16: a just-opened binary position is cancelled within the countdown: it is gone and the balance is back
	@Test
	public void cancelJustOpenedPosition()
	{
		BinaryOptionTradeActivity binary = (BinaryOptionTradeActivity) app.openTrade(0);
		// The counter and balance are captured before the put. After the cancel, both must read
		// exactly as they did here.
		String counter = openPositionsButtonText(binary);
		String balance = "$" + DataManager.currentCustomer.accountBalance;
		binary.putButton.performClick();
		assertTrue(app.waitFor(() -> app.visibleTexts().contains(text("successfulOperation")), 5000));
		Dialog dialog = dialog();
		dialog.findViewById(R.id.cancelButton1).performClick();
		assertTrue(app.waitFor(() -> !dialog.isShowing(), 5000));
		assertEquals(counter, openPositionsButtonText(binary));
		assertTrue(app.waitFor(() -> app.visibleTexts().contains(balance), 5000));
	}

	// Rules: S22, the binary amount's "+" and "-" read the field's digits whatever its sign; S28, forex pip values per side
	@Test
	public void amountStepsAndPipValues()
	{
		MainTabActivity main = (MainTabActivity) app.current;
		BinaryOptionTradeActivity binary = (BinaryOptionTradeActivity) app.openTrade(0);
		android.view.ViewGroup row = (android.view.ViewGroup) binary.investmentAmountEditText.getParent();
		// The amount row's children are taken by index: two taps on child 2 and one on child 0
		// must end at 30. Changing the row's layout order breaks this test.
		row.getChildAt(2).performClick();
		row.getChildAt(2).performClick();
		row.getChildAt(0).performClick();
		assertEquals("30", binary.investmentAmountEditText.getText().toString());
		assertEquals(30, binary.userInvestmentAmount.intValue());

		binary.finish();
		app.current = main;
		ForexTradeActivity forex = (ForexTradeActivity) app.openTrade(5);
		forex.onStreamDo("1.08460"); // contract 2500.00, pip 0.001: sell 1.08450 gives 2.305.., buy 1.08470 gives 2.304..
		assertEquals("$2.31", forex.mPipsValueLeftText.getText().toString());
		assertEquals("$2.30", forex.mPipsValueRightText.getText().toString());
	}

	/** Taps put or call, sees the dialog report the opened position (with the investment shown, if given), approves it. */
	static void openAndApprove(AppDriver app, android.view.View button, String investment)
	{
		button.performClick();
		app.waitFor(() -> app.visibleTexts().contains(text("successfulOperation")), 8000);
		// waitFor's result is ignored above. This assert repeats the check and passes the visible
		// texts as its message, so a failure shows what was on screen.
		assertTrue(app.visibleTexts().toString(), app.visibleTexts().contains(text("successfulOperation")));
		if (investment != null)
			assertTrue(app.visibleTexts().contains(investment));
		dialog().findViewById(R.id.approveButton1).performClick();
		// The result is ignored, so a dialog still showing after 3 seconds does not fail the test
		// here.
		app.waitFor(() -> !dialog().isShowing(), 3000);
	}

	static Dialog dialog()
	{
		// This is the dialog shown most recently in the process. It is the one just opened only if
		// nothing opened another dialog since.
		return ShadowDialog.getLatestDialog();
	}

	static String text(String key)
	{
		return LanguageManager.getLanguageStringValue(key);
	}

	static String portfolio(int count)
	{
		// With "Portfolio" as the PORTFOLIO text, a count of 3 gives "Portfolio (3)".
		return text(LanguageManager.PORTFOLIO) + " (" + count + ")";
	}

	/** The top bar's button to the open positions, "Portfolio (n)". */
	static String openPositionsButtonText(BaseTradeActivity trade)
	{
		// A separate anonymous driver whose current is the trade reads that screen's texts without
		// changing the test's own driver. The method gives null when no label has the prefix.
		for (String shown : new AppDriver() {{ current = trade; }}.visibleTexts())
			if (shown.startsWith(text(LanguageManager.PORTFOLIO) + " ("))
				return shown;
		return null;
	}
}
