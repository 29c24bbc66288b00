package com.ellebex.net;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.ellebex.net.config.AppConfigAndVars;
import com.ellebex.net.datamng.Asset;
import com.ellebex.net.datamng.BinaryOption;
import com.ellebex.net.datamng.DataManager;
import com.ellebex.net.graph.AssetGraphData;
import com.ellebex.net.graph.GraphPoint;
import com.ellebex.net.utils.FormaterManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

// temporary smoke run of helper "trade" (deleted after use)
@RunWith(RobolectricTestRunner.class)
public class TradeSmokeTmpTest {

	@Test
	public void tradeScreensStart() {
		FormaterManager.initFormater();
		com.ellebex.net.connection.StreamerManager.prepareValidPortsList("http://localhost:80", RuntimeEnvironment.getApplication());
		Asset asset = new Asset();
		asset.id = 7;
		asset.name = "EUR/USD";
		asset.tailDigits = 5;
		asset.type = "currencies";
		BinaryOption option = new BinaryOption();
		option.id = 70;
		option.assetId = 7;
		option.startDateTimestamp = AppConfigAndVars.getServerRealGMTtime() - 60000;
		option.endDateTimestamp = AppConfigAndVars.getServerRealGMTtime() + 3600000;
		option.profit = "80";
		option.loss = "10";
		asset.binaryOptionsList.add(option);
		DataManager.assetsCachedByID.put(7, asset);
		DataManager.assetsCurrenltyInView.clear();
		DataManager.assetsCurrenltyInView.add(asset);
		DataManager.currentProductType = 0;

		AssetGraphData data = new AssetGraphData();
		data.assetId = "7";
		long now = AppConfigAndVars.getServerRealGMTtime();
		for (int i = 0; i < 10; i++) {
			GraphPoint p = new GraphPoint();
			p.x = now - (10 - i) * 1000;
			p.y = 1.1f + i * 0.001f;
			data.addPointToList(p);
		}
		DataManager.saveAssetGraphDataToCache("7", data);

		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BinaryOptionTradeActivity.class).putExtra("asset_ID", 7);
		ActivityController<BinaryOptionTradeActivity> c = Robolectric.buildActivity(BinaryOptionTradeActivity.class, intent).setup();
		BinaryOptionTradeActivity a = c.get();
		assertTrue(a.smallDynamicGraph.isGraphDataShown());
		a.onStream("{\"time\":" + now + ",\"asset_7_70\":{\"rate\":\"1.2\"}}");
		ShadowLooper.idleMainLooper();
		System.out.println("RATE " + a.currentRateValue + " range " + a.smallDynamicGraph.getRangeMin(false) + " " + a.smallDynamicGraph.getRangeMax(false));
		a.findViewById(R.id.putButton).performClick();
		ShadowLooper.idleMainLooper();
		c.pause().stop().destroy();

		DataManager.currentProductType = 1;
		AppConfigAndVars.configData.sixtyExpiryTimes.add("60");
		com.ellebex.net.datamng.RuleSixtySecond rule = new com.ellebex.net.datamng.RuleSixtySecond();
		rule.id = 3; rule.profit = "70"; rule.loss = "0"; rule.assetId = 7;
		rule.amountRange = new String[]{"10", "20"};
		asset.ruleSixtySeconds.add(rule);
		Robolectric.buildActivity(SixtySecondTradeActivity.class, intent).setup().pause().stop().destroy();

		ActivityController<PositionsActivity> pc = Robolectric.buildActivity(PositionsActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), PositionsActivity.class).putExtra("lounhcMode", 0).putExtra("gameType", 0)).setup();
		assertNotNull(pc.get().findViewById(R.id.positionsListView));
		Robolectric.buildActivity(PersonalDetailsActivity.class).setup();
	}
}
