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
import android.widget.TabHost;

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
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;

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
		assertTrue(rows >= 2);

		rowAction(list, 0, "Sell");
		assertTrue(app.waitFor(() -> dialog().findViewById(R.id.approveButton1).isShown(), 5000));
		dialog().findViewById(R.id.approveButton1).performClick();
		assertTrue(app.waitFor(() -> list.getAdapter().getCount() == rows - 1, 5000));

		rowAction(list, 0, "DoubleUp");
		dialog().findViewById(R.id.approveButton1).performClick();
		assertTrue(app.waitFor(() -> list.getAdapter().getCount() == rows, 8000));

		Position rolled = (Position) list.getAdapter().getItem(0);
		long expiry = rolled.endDateMillis;
		rowAction(list, 0, "RollOver");
		assertTrue(app.visibleTexts().contains(text("rollover")));
		dialog().findViewById(R.id.approveButton1).performClick();
		assertTrue(app.waitFor(() -> rolled.endDateMillis > expiry, 5000));

		app.current.findViewById(R.id.expiredPositionsTabBt).performClick();
		assertTrue(app.waitFor(() -> list.getAdapter().getCount() > 0, 5000));
	}

	/** Robolectric's own TabHost and TabSpec shadows keep the tabs out of the TabWidget; with these they run as on a device. */
	@Implements(TabHost.class)
	public static class DeviceTabHost extends org.robolectric.shadows.ShadowViewGroup
	{
	}

	@Implements(TabHost.TabSpec.class)
	public static class DeviceTabSpec
	{
	}

	// J18: a forex position's stop loss raised one step in CellOpenPositionActivity, reached from the forex portfolio
	@Test
	@Config(shadows = {DeviceTabHost.class, DeviceTabSpec.class})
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
		app.current.findViewById(R.id.bt_plus).performClick();
		assertTrue(app.visibleTexts().toString(), app.current.findViewById(R.id.approve_button).isEnabled());
		app.current.findViewById(R.id.approve_button).performClick();
		app.waitFor(() -> app.visibleTexts().contains(text("changeStopLossRateSuccess")), 8000);
		assertTrue(app.visibleTexts().toString(), app.visibleTexts().contains(text("changeStopLossRateSuccess")));
	}

	// J36: the balance follows the streamer: a binary position settles on the server while its screen is open; MyAccount shows the same balance
	@Test
	public void liveBalanceFromStreamer() throws Exception
	{
		MainTabActivity main = (MainTabActivity) app.current;
		BinaryOptionTradeActivity binary = (BinaryOptionTradeActivity) app.openTrade(0);
		openAndApprove(app, binary.callButton, null);
		long end = binary.currentlyPickedBinaryOption.endDateTimestamp;
		String before = "$" + DataManager.currentCustomer.accountBalance;
		assertTrue(app.visibleTexts().contains(before));
		StubServer.advanceClock(end - AppConfigAndVars.getServerRealGMTtime() + 3000);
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
