package com.ellebex.net;

import static com.ellebex.net.TradeJobsTest.dialog;
import static com.ellebex.net.TradeJobsTest.openAndApprove;
import static com.ellebex.net.TradeJobsTest.openPositionsButtonText;
import static com.ellebex.net.TradeJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.androidplot.xy.XYPlot;
import com.ellebex.net.config.AppConfigAndVars;
import com.ellebex.net.connection.ExtendedStreamerManager;
import com.ellebex.net.datamng.DataManager;
import com.ellebex.net.datamng.Position;
import com.ellebex.net.drawers.SixtySecondSmallView;
import com.ellebex.net.lang.LanguageManager;
import com.ellebex.stub.StubServer;
import com.facebook.share.widget.ShareDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestName;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;

import java.util.Arrays;

/** Jobs J13, J17, J18, J36 and J37: settlement, the portfolio, forex limits, the live balance and the charts. */
@RunWith(RobolectricTestRunner.class)
public class PortfolioJobsTest
{
	/**
	 * The driver that runs the app in this test. Each test gets a fresh instance, because JUnit
	 * creates the class anew for every test method.
	 */
	private final AppDriver app = new AppDriver();
	@Rule
	public final TestName test = new TestName();

	@Before
	public void logIn() throws Exception
	{
		AppDriver.startServers();
		// The stub must hold these settings before app.start(), so only the sharing test gets
		// them. settingsBack() clears them after every test.
		if (test.getMethodName().equals("portfolioShareWonPosition")) // the label's Facebook settings, read at the program's start
			StubServer.setSetting("mobileSettings.socialSettings", new org.json.JSONObject("{facebookAppId:'1234567890',facebookAllowShareToFeed:'1',"
					+ "facebookFeedParams:{link:'http://localhost:8080/',pictureLink:'http://localhost:8080/logo.png',linkName:'I won'}}"));
		// J17: the app rolls over only into later expiries of the day by the device's clock, and not in an expiry's last two minutes,
		// so the stand-in's clock (the class's earlier tests move it on) is set on the device's day, before its last half hour, a
		// minute into a quarter hour (the stand-in's expiries); a day's last minutes are waited out
		if (test.getMethodName().equals("portfolioSellDoubleUpRollOver"))
		{
			// One day in milliseconds is 86,400,000. The epoch time modulo a day gives the UTC
			// time of day.
			long day = 24 * 3600000L;
			// The loop sleeps through the day's last five minutes (after 23:55 UTC), so the chosen
			// time can't cross into the next day.
			while (System.currentTimeMillis() % day > day - 300000L)
				Thread.sleep(1000);
			// serverDateTS is in seconds, so it is multiplied by 1000 to compare it with device
			// milliseconds.
			long device = System.currentTimeMillis(), stub = new org.json.JSONObject(AppDriver.post("rpcwp/visitordata", "")).getLong("serverDateTS") * 1000;
			// Caps the target at 23:30 of the device's UTC day; an earlier device time is used as
			// is.
			long time = Math.min(device, device - device % day + day - 1800000L);
			// Rounds down to a quarter hour, adds one minute, and moves the stub's clock by the
			// difference. For example, 14:07:30 becomes 14:01. The difference is negative when the
			// stub's clock is ahead.
			StubServer.advanceClock(time - time % 900000L + 60000L - stub);
		}
		app.start();
		app.login("demo@ellebex.test", "demo1234");
		// Every test assumes it starts logged in on the main tabs.
		assertEquals(MainTabActivity.class, app.current.getClass());
	}

	// J13: a 60-second call; when its time is up (the stand-in's clock moved on) the timer shows the settlement
	@Test
	public void tradeSixtySecondsSettlementShown() throws Exception
	{
		SixtySecondTradeActivity sixty = (SixtySecondTradeActivity) app.openTrade(1);
		openAndApprove(app, sixty.callButton, "$10.00");
		// Waits for the timer view to appear before taking it; the wait fails after 5 s.
		assertTrue(app.waitFor(() -> find(sixty.sixtySecondsSmallViewsHolder, SixtySecondSmallView.class) != null, 5000));
		SixtySecondSmallView timer = find(sixty.sixtySecondsSmallViewsHolder, SixtySecondSmallView.class);
		// Moves the stub's clock 125 s ahead, well past the trade's 60 seconds.
		StubServer.advanceClock(125000);
		assertTrue(app.waitFor(() -> timer.getFinalStateText() != null, 15000));
		// Accepts any of the three settled marks, since the outcome depends on the rate.
		assertTrue(Arrays.asList("\u2713", "\u2717", "=").contains(timer.getFinalStateText()));
	}

	// J17: portfolio from a binary trade screen: a call and a put; the one losing at the live option rate rolled over, one sold (quote,
	// then approve), one doubled up
	@Test
	public void portfolioSellDoubleUpRollOver()
	{
		BinaryOptionTradeActivity binary = (BinaryOptionTradeActivity) app.openTrade(0);
		openAndApprove(app, binary.callButton, null);
		openAndApprove(app, binary.putButton, null);
		tapText(openPositionsButtonText(binary));
		assertTrue(app.waitFor(() -> app.current instanceof PositionsActivity, 5000));
		// Lets the list load before the rows are counted.
		app.settle(3000);
		ListView list = (ListView) app.current.findViewById(R.id.positionsListView);
		int rows = list.getAdapter().getCount();
		// The list holds at least the call and the put just opened.
		assertTrue(rows >= 2);

		// The list needs a streamed rate off the entry rate before either side counts as losing.
		// That can take up to 20 s.
		assertTrue(app.waitFor(() -> losingRow(list) >= 0, 20000));
		int losing = losingRow(list);
		Position rolled = (Position) list.getAdapter().getItem(losing);
		// The old expiry is kept for the comparison below. The wait reads the same Position
		// object, so the test relies on the rollover updating it in place.
		long expiry = rolled.endDateMillis;
		rowAction(list, losing, "RollOver");
		assertTrue(app.visibleTexts().contains(text("rollover")));
		dialog().findViewById(R.id.approveButton1).performClick();
		assertTrue(app.waitFor(() -> rolled.endDateMillis > expiry, 5000));

		rowAction(list, 0, "Sell");
		// Sell first fetches a quote, so the approve button appears only once the quote is in.
		assertTrue(app.waitFor(() -> dialog().findViewById(R.id.approveButton1).isShown(), 5000));
		dialog().findViewById(R.id.approveButton1).performClick();
		// A sold position leaves the open list.
		assertTrue(app.waitFor(() -> list.getAdapter().getCount() == rows - 1, 5000));

		rowAction(list, 0, "DoubleUp");
		dialog().findViewById(R.id.approveButton1).performClick();
		// Doubling up opens one more position, which brings the count back to the first count.
		assertTrue(app.waitFor(() -> list.getAdapter().getCount() == rows, 8000));

		// The same ListView is reused; the expired tab refills it.
		app.current.findViewById(R.id.expiredPositionsTabBt).performClick();
		assertTrue(app.waitFor(() -> list.getAdapter().getCount() > 0, 5000));
	}

	// J17: with Facebook sharing on (the label's settings), a won expired position offers Share; a tap posts the label's link
	@Test
	public void portfolioShareWonPosition() throws Exception
	{
		BinaryOptionTradeActivity binary = (BinaryOptionTradeActivity) app.openTrade(0);
		ListView list = null;
		int won = -1;
		// a call and a put on one option: one wins unless the rate ends between their entry rates (then once more)
		for (int tries = 0; won < 0; tries++)
		{
			// Allows at most three rounds before failing.
			assertTrue(tries < 3);
			// A failed round finished the positions screen, so the driver is pointed back at the
			// trade screen.
			app.current = binary;
			// once the settled option expires by the app's clock too, the screen moves on to the next one
			assertTrue(app.waitFor(() -> binary.isOptionActionAllowed, 40000));
			openAndApprove(app, binary.callButton, null);
			openAndApprove(app, binary.putButton, null);
			// The balance text is taken after both trades, so a change in it marks the settlement.
			String balance = "$" + DataManager.currentCustomer.accountBalance;
			// Moves the stub's clock to 3 s past the option's end, measured from the app's server
			// time.
			StubServer.advanceClock(binary.currentlyPickedBinaryOption.endDateTimestamp - AppConfigAndVars.getServerRealGMTtime() + 3000);
			assertTrue(app.waitFor(() -> !app.visibleTexts().contains(balance), 10000));
			tapText(openPositionsButtonText(binary));
			assertTrue(app.waitFor(() -> app.current instanceof PositionsActivity, 5000));
			app.current.findViewById(R.id.expiredPositionsTabBt).performClick();
			// The lambda needs a final copy (expired), while list stays assignable for use after
			// the loop.
			ListView expired = list = (ListView) app.current.findViewById(R.id.positionsListView);
			assertTrue(app.waitFor(() -> expired.getAdapter().getCount() > 0, 5000));
			// Stops at the first won row; rows that didn't win leave won at -1.
			for (int row = 0; row < list.getAdapter().getCount() && won < 0; row++)
				won = "won".equals(((Position) list.getAdapter().getItem(row)).status) ? row : -1;
			if (won < 0)
				app.current.finish();
		}
		// getView builds a fresh row for the won position; the Share button is checked on that
		// row.
		Button share = (Button) list.getAdapter().getView(won, null, list).findViewById(R.id.shareFbBt);
		assertEquals(View.VISIBLE, share.getVisibility());
		share.performClick();
		// The title and link come from facebookFeedParams, set in logIn().
		assertEquals("I won", ShareDialog.getLastShown().getContentTitle());
		assertEquals("http://localhost:8080/", ShareDialog.getLastShown().getContentUrl().toString());
	}

	@After
	public void settingsBack() throws Exception
	{
		// Both the stub's setting and the app's stored Facebook id are cleared, so later tests run
		// without sharing.
		StubServer.setSetting("mobileSettings.socialSettings", null);
		AppConfigAndVars.configData.faceBookAppID = null;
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

	// J18: a forex position's stop loss, then its take profit (an amount), raised one step in CellOpenPositionActivity, reached from
	// the forex portfolio; the portfolio, loaded again, shows the take profit the server now holds
	@Test
	@Config(shadows = {DeviceTabHost.class, DeviceTabSpec.class})
	public void forexStopLossAndTakeProfit()
	{
		ForexTradeActivity forex = (ForexTradeActivity) app.openTrade(5);
		openAndApprove(app, forex.callButton, null);
		// A fixed 2 s pause: the condition is never true and the result is ignored.
		app.waitFor(() -> false, 2000);
		tapText(openPositionsButtonText(forex));
		assertTrue(app.waitFor(() -> app.current instanceof PositionsActivity, 5000));
		app.settle(3000);
		Activity positions = app.current;
		ListView list = (ListView) positions.findViewById(R.id.positionsListView);
		// The object is kept so a reloaded portfolio can be told apart by object identity.
		Position before = (Position) list.getAdapter().getItem(0);
		rowAction(list, 0, "advance");
		assertTrue(app.waitFor(() -> app.current instanceof CellOpenPositionActivity, 5000));
		app.settle(3000);
		app.current.findViewById(R.id.bt_plus).performClick();
		// On failure, the message lists the visible texts.
		assertTrue(app.visibleTexts().toString(), app.current.findViewById(R.id.approve_button).isEnabled());
		app.current.findViewById(R.id.approve_button).performClick();
		app.waitFor(() -> app.visibleTexts().contains(text("changeStopLossRateSuccess")), 8000);
		assertTrue(app.visibleTexts().toString(), app.visibleTexts().contains(text("changeStopLossRateSuccess")));

		// The success dialog has to go before the take profit tab (index 1) is tapped.
		dialog().dismiss();
		((TabHost) app.current.findViewById(R.id.tabhost)).getTabWidget().getChildAt(1).performClick();
		app.current.findViewById(R.id.bt_plus).performClick();
		// Spaces are dropped, so the first character and the number can be compared with the
		// portfolio's text. For example, "$ 12.50" becomes "$12.50".
		String amount = ((TextView) app.current.findViewById(R.id.take_profit_field)).getText().toString().replace(" ", "");
		app.current.findViewById(R.id.approve_button).performClick();
		assertTrue(app.waitFor(() -> app.visibleTexts().contains(text("changeTakeProfitRateSuccess")), 8000));

		// finish() doesn't update the driver, so the current screen is set back by hand.
		app.current.finish();
		app.current = positions;
		// Switching to the expired tab and back makes the portfolio load its positions again.
		positions.findViewById(R.id.expiredPositionsTabBt).performClick();
		positions.findViewById(R.id.openPositionsTabBt).performClick();
		// The row must now hold a new Position object with the same id, meaning the reloaded data.
		assertTrue(app.waitFor(() -> rowOf(list, before.id) >= 0 && list.getAdapter().getItem(rowOf(list, before.id)) != before, 5000));
		int row = rowOf(list, before.id);
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		String shown = ((TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.investmentAmmount1)).getText().toString();
		assertTrue(shown, shown.startsWith(amount.substring(0, 1)));
		// The shown amount runs up to the first newline. The test fails if shown has no newline,
		// since substring then gets -1.
		assertEquals(Float.parseFloat(amount.substring(1)), Float.parseFloat(shown.substring(1, shown.indexOf('\n'))), 0.001f);
	}

	// J36: the balance follows the streamers (the extended one sends the customer's): a binary position settles on the server while its screen is open; MyAccount shows the same balance
	@Test
	public void liveBalanceFromStreamer() throws Exception
	{
		MainTabActivity main = (MainTabActivity) app.current;
		// A one-element array lets the anonymous callback store the last streamed message.
		String[] streamed = { "" };
		ExtendedStreamerManager.setCurrentResultCallback(new ExtendedStreamerManager.ExtendedResultCallback()
		{
			public void onConnect() {}
			public void onStream(String data) { streamed[0] = data; }
			public void onDisconnect(int code, String reason) {}
			public void onError(Exception error) {}
		});
		// The streamed JSON must carry the balance as a quoted string equal to the customer's
		// current balance.
		assertTrue(app.waitFor(() -> streamed[0].contains("\"balance\":\"" + DataManager.currentCustomer.accountBalance + "\""), 5000));
		BinaryOptionTradeActivity binary = (BinaryOptionTradeActivity) app.openTrade(0);
		openAndApprove(app, binary.callButton, null);
		long end = binary.currentlyPickedBinaryOption.endDateTimestamp;
		String before = "$" + DataManager.currentCustomer.accountBalance;
		assertTrue(app.visibleTexts().contains(before));
		// Moves the stub's clock to 3 s past the option's end, so the server settles it.
		StubServer.advanceClock(end - AppConfigAndVars.getServerRealGMTtime() + 3000);
		assertTrue(app.waitFor(() -> !app.visibleTexts().contains(before), 10000));
		String after = "$" + DataManager.currentCustomer.accountBalance;
		assertTrue(app.visibleTexts().contains(after));

		binary.finish();
		// finish() doesn't update the driver, so the main tabs are set as current by hand.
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
		// Series count in candle mode, so the indicator's added series can be detected.
		int series = plot.getRegistry().size();
		tapText(text(LanguageManager.INDICATORS));
		ListView indicators = ((AlertDialog) dialog()).getListView();
		// Picks the first indicator; no row view is needed for the click.
		indicators.performItemClick(null, 0, 0);
		assertTrue(plot.getRegistry().size() > series);
		dialog().dismiss();
		// The expand-sign button opens the large chart in a dialog.
		tapText("\u2922");
		assertTrue(app.waitFor(() -> binary.largeDynamicGraph.isGraphDataShown(), 5000));
		assertTrue(dialog().isShowing());
	}

	/** Expands a row of the positions list, as a tap does, and taps its action (tag Sell, DoubleUp, RollOver or advance), which must be enabled. */
	private void rowAction(ListView list, int row, String action)
	{
		// Builds a fresh row view for this row; the expand click and the tag lookup both use it.
		View view = list.getAdapter().getView(row, null, list);
		list.performItemClick(view, row, list.getAdapter().getItemId(row));
		assertTrue(action, view.findViewWithTag(action).isEnabled());
		view.findViewWithTag(action).performClick();
		app.settle(500);
	}

	/** The first row of the positions list whose position loses at its latest streamed rate, or -1. */
	private static int losingRow(ListView list)
	{
		for (int row = 0; row < list.getAdapter().getCount(); row++)
			if (((Position) list.getAdapter().getItem(row)).getCurrentWinLossStatus(null) == com.ellebex.net.datamng.PositionStatus.STATUS_LOSE)
				return row;
		return -1;
	}

	/** The row of the positions list showing the position with this id, or -1. */
	private static int rowOf(ListView list, String id)
	{
		for (int row = 0; row < list.getAdapter().getCount(); row++)
			if (id.equals(((Position) list.getAdapter().getItem(row)).id))
				return row;
		return -1;
	}

	/** Taps the current screen's button showing the text. */
	private void tapText(String shown)
	{
		Button button = find(app.current.getWindow().getDecorView(), Button.class, shown);
		// Fails when no button on the screen shows exactly this text.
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
		// Depth-first: the view itself is checked before its children, in child order. When shown
		// is given, matches are cast to TextView, so cls must be a TextView type.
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
