package com.ellebex.net;

import static com.ellebex.net.TradeJobsTest.dialog;
import static com.ellebex.net.TradeJobsTest.openAndApprove;
import static com.ellebex.net.TradeJobsTest.openPositionsButtonText;
import static com.ellebex.net.TradeJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.androidplot.xy.XYPlot;
import com.ellebex.net.config.AppConfigAndVars;
import com.ellebex.net.datamng.DataManager;
import com.ellebex.net.datamng.Position;
import com.ellebex.net.drawers.SixtySecondSmallView;
import com.ellebex.net.lang.LanguageManager;
import com.ellebex.stub.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** Jobs J13, J17, J18, J36 and J37: settlement, the portfolio, forex limits, the live balance and the charts. */
@RunWith(RobolectricTestRunner.class)
public class PortfolioJobsTest
{
	private final AppDriver app = new AppDriver();

	@Before
	public void logIn()
	{
		AppDriver.startServers();
		app.start();
		app.login("demo@ellebex.test", "demo1234");
		assertEquals(MainTabActivity.class, app.current.getClass());
	}

	// J13: a 60-second call; when its time is up (the stand-in's clock moved on) the timer shows the settlement
	@Test
	public void tradeSixtySecondsSettlementShown() throws Exception
	{
		SixtySecondTradeActivity sixty = (SixtySecondTradeActivity) app.openTrade(1);
		openAndApprove(app, sixty.callButton, "$10.00");
		assertTrue(app.waitFor(() -> find(sixty.sixtySecondsSmallViewsHolder, SixtySecondSmallView.class) != null, 5000));
		SixtySecondSmallView timer = find(sixty.sixtySecondsSmallViewsHolder, SixtySecondSmallView.class);
		StubServer.advanceClock(125000);
		assertTrue(app.waitFor(() -> timer.getFinalStateText() != null, 15000));
		assertTrue(Arrays.asList("\u2713", "\u2717", "=").contains(timer.getFinalStateText()));
	}

	// J17: portfolio from a binary trade screen: two open positions; one sold (quote, then approve), one doubled up, one rolled over
	@Test
	public void portfolioSellDoubleUpRollOver()
	{
		BinaryOptionTradeActivity binary = (BinaryOptionTradeActivity) app.openTrade(0);
		openAndApprove(app, binary.callButton, null);
		openAndApprove(app, binary.putButton, null);
		tapText(openPositionsButtonText(binary));
		assertTrue(app.waitFor(() -> app.current instanceof PositionsActivity, 5000));
		app.settle(3000);
		ListView list = (ListView) app.current.findViewById(R.id.positionsListView);
		int rows = list.getAdapter().getCount();
		System.out.println("J17 rows " + rows + " " + app.visibleTexts());
		assertTrue(rows >= 2);

		rowAction(list, 0, "Sell");
		assertTrue(app.waitFor(() -> app.visibleTexts().contains(text("sold")), 5000));
		dialog().findViewById(R.id.approveButton1).performClick();
		assertTrue(app.waitFor(() -> list.getAdapter().getCount() == rows - 1, 5000));

		rowAction(list, 0, "DoubleUp");
		dialog().findViewById(R.id.approveButton1).performClick();
		assertTrue(app.waitFor(() -> list.getAdapter().getCount() == rows, 8000));

		rowAction(list, 0, "RollOver");
		app.settle(1000);
		System.out.println("J17 rollover " + app.visibleTexts());
		dialog().findViewById(R.id.approveButton1).performClick();
		app.waitFor(() -> false, 3000);
		System.out.println("J17 rollover done " + app.visibleTexts());

		app.current.findViewById(R.id.expiredPositionsTabBt).performClick();
		app.waitFor(() -> false, 3000);
		System.out.println("J17 expired " + app.visibleTexts());
	}

	// J18: a forex position's stop loss raised one step in CellOpenPositionActivity, reached from the forex portfolio
	@Test
	public void forexStopLoss()
	{
		ForexTradeActivity forex = (ForexTradeActivity) app.openTrade(5);
		openAndApprove(app, forex.callButton, null);
		app.waitFor(() -> false, 2000);
		tapText(openPositionsButtonText(forex));
		assertTrue(app.waitFor(() -> app.current instanceof PositionsActivity, 5000));
		app.settle(3000);
		ListView list = (ListView) app.current.findViewById(R.id.positionsListView);
		rowAction(list, 0, "advance");
		assertTrue(app.waitFor(() -> app.current instanceof CellOpenPositionActivity, 5000));
		app.settle(3000);
		System.out.println("J18 " + app.visibleTexts());
		app.current.findViewById(R.id.bt_plus).performClick();
		app.current.findViewById(R.id.approve_button).performClick();
		assertTrue(app.waitFor(() -> app.visibleTexts().contains(text("changeStopLossRateSuccess")), 8000));
	}

	// J36: the balance follows the streamer: a binary position settles on the server while its screen is open; MyAccount shows the same balance
	@Test
	public void liveBalanceFromStreamer() throws Exception
	{
		MainTabActivity main = (MainTabActivity) app.current;
		BinaryOptionTradeActivity binary = (BinaryOptionTradeActivity) app.openTrade(0);
		openAndApprove(app, binary.callButton, null);
		Position position = DataManager.getOpenPositionByID(binary.tradeDialog.getAddedPosotionID());
		String before = "$" + DataManager.currentCustomer.accountBalance;
		assertTrue(app.visibleTexts().contains(before));
		StubServer.advanceClock(position.endDateMillis - AppConfigAndVars.getServerRealGMTtime() + 3000);
		assertTrue(app.waitFor(() -> !app.visibleTexts().contains(before), 10000));
		String after = "$" + DataManager.currentCustomer.accountBalance;
		assertTrue(app.visibleTexts().contains(after));

		binary.finish();
		app.current = main;
		app.click(R.id.myaccountTabBT);
		assertEquals(MyAccountActivity.class, app.current.getClass());
		assertTrue(app.visibleTexts().contains(after));
	}

	// J37: the small chart shows the rate history as a line, then as candles with an indicator; the large chart shows the day
	@Test
	public void charts()
	{
		BinaryOptionTradeActivity binary = (BinaryOptionTradeActivity) app.openTrade(0);
		assertTrue(binary.smallDynamicGraph.isGraphDataShown());
		XYPlot plot = (XYPlot) binary.findViewById(R.id.mySimpleXYPlot);
		tapText(text("candle"));
		assertTrue(app.waitFor(() -> binary.isCandleMode && binary.smallDynamicGraph.isGraphDataShown(), 5000));
		int series = plot.getRegistry().size();
		tapText(text(LanguageManager.INDICATORS));
		ListView indicators = ((AlertDialog) dialog()).getListView();
		indicators.performItemClick(null, 0, 0);
		assertTrue(plot.getRegistry().size() > series);
		dialog().dismiss();
		tapText("\u2922");
		assertTrue(app.waitFor(() -> binary.largeDynamicGraph.isGraphDataShown(), 5000));
		assertTrue(dialog().isShowing());
	}

	/** Expands a row of the positions list, as a tap does, and taps its action (tag Sell, DoubleUp, RollOver or advance). */
	private void rowAction(ListView list, int row, String action)
	{
		View view = list.getAdapter().getView(row, null, list);
		list.performItemClick(view, row, list.getAdapter().getItemId(row));
		view.findViewWithTag(action).performClick();
		app.settle(500);
	}

	/** Taps the current screen's button showing the text. */
	private void tapText(String shown)
	{
		Button button = find(app.current.getWindow().getDecorView(), Button.class, shown);
		assertNotEquals(null, button);
		button.performClick();
		app.settle(1000);
	}

	private static <T extends View> T find(View view, Class<T> cls)
	{
		return find(view, cls, null);
	}

	@SuppressWarnings("unchecked")
	private static <T extends View> T find(View view, Class<T> cls, String shown)
	{
		if (cls.isInstance(view) && (shown == null || shown.equals(((android.widget.TextView) view).getText().toString())))
			return (T) view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
			{
				T found = find(((ViewGroup) view).getChildAt(i), cls, shown);
				if (found != null)
					return found;
			}
		return null;
	}
}
