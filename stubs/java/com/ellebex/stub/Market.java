package com.ellebex.stub;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the trading back-end's market side (the real one cannot be had): the assets,
 * their moving rates and rate history, and the binary options, 60-second rules, one-touch
 * options and forex rules that are offered around the current time. Everything is in memory.
 */
final class Market {

	static final TimeZone UTC = TimeZone.getTimeZone("UTC");
	static final long MIN = 60000L, HOUR = 60 * MIN, DAY = 24 * HOUR;

	/** One tradable asset with its rate walk; history holds {time ms, rate} samples. */
	static final class Asset {
		final int id, digits, pairsCall, pairsPut;
		final String name, type, leading;
		final double vol;
		volatile double rate;
		final List<double[]> history = new ArrayList<double[]>();

		Asset(int id, String name, String type, String leading, double rate, int digits, double vol, int call, int put) {
			this.id = id; this.name = name; this.type = type; this.leading = leading;
			this.rate = rate; this.digits = digits; this.vol = vol; this.pairsCall = call; this.pairsPut = put;
		}

		String rateText() {
			return format(rate);
		}

		String format(double value) {
			return String.format(java.util.Locale.US, "%." + digits + "f", value);
		}
	}

	/** A binary option (short or long term) or a one-touch option; times in ms. */
	static final class Option {
		final int id, assetId;
		final long start, end;
		final String direction; // one touch only: above / below
		final double goalRate;  // one touch only

		Option(int id, int assetId, long start, long end, String direction, double goalRate) {
			this.id = id; this.assetId = assetId; this.start = start; this.end = end;
			this.direction = direction; this.goalRate = goalRate;
		}
	}

	static final int PROFIT = 75, LOSS = 5, OT_PROFIT = 150, OT_UNIT_PRICE = 50, SIXTY_PROFIT = 70;
	static final String[] VIP_GROUPS = { "Regular", "Silver", "Gold", "VIP" };

	final Map<Integer, Asset> assets = new java.util.LinkedHashMap<Integer, Asset>();
	final Map<Integer, Option> options = new ConcurrentHashMap<Integer, Option>();
	final Map<Integer, Option> oneTouch = new ConcurrentHashMap<Integer, Option>();
	private final Random random = new Random(7);

	Market() {
		add(new Asset(1, "EUR/USD", "currencies", "EUR", 1.08512, 5, 0.00004, 0, 0));
		add(new Asset(2, "USD/JPY", "currencies", "USD", 145.210, 3, 0.00004, 0, 0));
		add(new Asset(3, "GBP/USD", "currencies", "GBP", 1.27105, 5, 0.00005, 0, 0));
		add(new Asset(4, "Gold", "commodities", "null", 2031.45, 2, 0.00005, 0, 0));
		add(new Asset(5, "Apple", "stocks", "null", 189.32, 2, 0.00008, 0, 0));
		add(new Asset(6, "Google", "stocks", "null", 139.85, 2, 0.00008, 0, 0));
		add(new Asset(7, "DAX", "indices", "null", 16751.6, 1, 0.00005, 0, 0));
		add(new Asset(8, "Apple vs Google", "pairs", "null", 135.38, 2, 0, 5, 6));
		// History: one sample a minute over the last ten days, walked backwards from today's rate.
		long now = StubServer.now();
		for (Asset a : assets.values()) {
			if (a.pairsCall != 0)
				continue;
			double r = a.rate;
			List<double[]> back = new ArrayList<double[]>();
			for (long t = now - now % MIN; t > now - 10 * DAY; t -= MIN) {
				back.add(new double[] { t, round(r, a.digits) });
				r = r * Math.exp(-random.nextGaussian() * a.vol * 8);
			}
			for (int i = back.size() - 1; i >= 0; i--)
				a.history.add(back.get(i));
		}
		for (Asset a : assets.values())
			if (a.pairsCall != 0)
				fillPairs(a, now);
	}

	private void add(Asset a) {
		assets.put(a.id, a);
	}

	/** A pairs asset's rate is the ratio of its two legs (x100), kept in step with them. */
	private void fillPairs(Asset p, long now) {
		Asset c = assets.get(p.pairsCall), q = assets.get(p.pairsPut);
		int n = Math.min(c.history.size(), q.history.size());
		for (int i = 0; i < n; i++)
			p.history.add(new double[] { c.history.get(i)[0], round(100 * c.history.get(i)[1] / q.history.get(i)[1], p.digits) });
		p.rate = 100 * c.rate / q.rate;
	}

	/** Moves every rate one step (called once a second) and records it in the history. */
	synchronized void tick(long now) {
		for (Asset a : assets.values()) {
			if (a.pairsCall != 0)
				continue;
			a.rate = round(a.rate * Math.exp(random.nextGaussian() * a.vol), a.digits);
			record(a, now);
		}
		for (Asset a : assets.values())
			if (a.pairsCall != 0) {
				a.rate = round(100 * assets.get(a.pairsCall).rate / assets.get(a.pairsPut).rate, a.digits);
				record(a, now);
			}
	}

	private static void record(Asset a, long now) {
		a.history.add(new double[] { now, a.rate });
		if (a.history.size() > 100000)
			a.history.subList(0, 20000).clear();
	}

	static double round(double v, int digits) {
		double f = Math.pow(10, digits);
		return Math.round(v * f) / f;
	}

	static long dayStart(long t) {
		return t - t % DAY;
	}

	/** Creates (once) the binary options on offer now: quarter-hour expiries today and one a week out. */
	List<Option> currentOptions(long now) {
		List<Option> list = new ArrayList<Option>();
		for (Asset a : assets.values()) {
			List<Long> ends = new ArrayList<Long>();
			long q = now - now % (15 * MIN) + 15 * MIN;
			for (int k = 0; k < 4; k++)
				ends.add(q + k * 15 * MIN);
			ends.add(dayStart(now) + DAY - MIN);
			ends.add(dayStart(now) + 8 * DAY + 20 * HOUR);
			for (long end : ends) {
				boolean longTerm = end - dayStart(now) > DAY;
				final long start = longTerm ? dayStart(now) - DAY : Math.min(end - HOUR, now - MIN);
				int id = a.id * 1000000 + (int) ((end / MIN) % 1000000);
				final long fEnd = end;
				final int fAsset = a.id;
				Option o = options.computeIfAbsent(id, k -> new Option(k, fAsset, start, fEnd, null, 0));
				if (o.end > now)
					list.add(o);
			}
		}
		return list;
	}

	/** Creates (once a day) two one-touch options per currency asset, one above and one below the rate. */
	List<Option> currentOneTouch(long now) {
		List<Option> list = new ArrayList<Option>();
		int day = (int) (now / DAY % 10000);
		for (Asset a : assets.values()) {
			if (!a.type.equals("currencies"))
				continue;
			for (int d = 0; d < 2; d++) {
				final boolean above = d == 0;
				final Asset fa = a;
				final long start = dayStart(now);
				int id = day * 100 + a.id * 2 + d;
				list.add(oneTouch.computeIfAbsent(id, k -> new Option(k, fa.id, start, start + 3 * DAY,
						above ? "above" : "below", round(fa.rate * (above ? 1.003 : 0.997), fa.digits))));
			}
		}
		return list;
	}

	static int sixtyRuleId(int assetId, int group) {
		return 100 + assetId * 10 + group;
	}

	static int forexRuleId(int assetId) {
		return 900 + assetId;
	}

	/** Platform data (assets, trading times, options and rules) in the form parsePlatformTraderData reads. */
	String platformData(long now) throws JSONException {
		JSONArray assetList = new JSONArray(), times = new JSONArray(), binary = new JSONArray();
		JSONArray sixty = new JSONArray(), touch = new JSONArray(), forex = new JSONArray();
		long day = dayStart(now);
		for (Asset a : assets.values()) {
			assetList.put(new JSONObject().put("id", a.id).put("name", a.name).put("isTradeable", "1")
					.put("rate", a.rateText()).put("tailDigits", a.digits).put("pipTailDigits", JSONObject.NULL)
					.put("lastUpdated", StubServer.hms(now)).put("stdev", "0").put("type", a.type).put("showInHome", "1")
					.put("feedSystem", "stub").put("rateFormula", "stub").put("dotSuspended", "0").put("isLive", true)
					.put("tradersChoice", "50").put("bmoEnabled", "1").put("pairsCall", String.valueOf(a.pairsCall))
					.put("pairsPut", String.valueOf(a.pairsPut)).put("minSixtySecondsExpiry", "60")
					.put("leadingCurrencyCode", a.leading));
			for (int d = 1; d <= 7; d++)
				times.put(new JSONObject().put("assetId", a.id).put("day", d).put("fromTime", "0000").put("toTime", "2359").put("wo", "0"));
			if (a.pairsCall == 0) {
				for (int g = 0; g < VIP_GROUPS.length; g++)
					sixty.put(new JSONObject().put("id", sixtyRuleId(a.id, g)).put("assetId", a.id).put("weekDays", "1,2,3,4,5,6,7")
							.put("startTime", "00:00").put("endTime", "23:59").put("profit", String.valueOf(SIXTY_PROFIT)).put("loss", "0")
							.put("amountRange", "10,25,50,100").put("startTimeTimestamp", (day - DAY) / 1000)
							.put("endTimeTimestamp", (day + 2 * DAY) / 1000).put("VIPGroup", VIP_GROUPS[g]));
			}
			if (a.type.equals("currencies"))
				forex.put(new JSONObject().put("id", forexRuleId(a.id)).put("assetId", a.id).put("startTime", "00:00")
						.put("endTime", StubServer.dateTime(day + DAY - MIN)) // a date-time: ForexTradeActivity shows its first 16 characters
						.put("weekDay", "1,2,3,4,5,6,7").put("availableLeverages", "10,50,100").put("stopLossRange", "10,25,50,100") // the choices offered; defaultStopLoss is one of them
						.put("spread", Math.pow(10, -a.digits) * 20).put("noPositionTime", "1").put("lastPositionTime", "5")
						.put("noBuyMeOutTime", "1").put("minTakeProfit", "10").put("maxTakeProfit", "500").put("forexCoefficient", "1")
						.put("tailDigits", String.valueOf(a.digits)).put("defaultStopLoss", "50").put("defaultTakeProfitStep", "10")
						.put("defaultLeverage", "50").put("endDayTime", "23:59").put("startTimeTimestamp", (day - DAY) / 1000)
						.put("endTimeTimestamp", (day + 2 * DAY) / 1000).put("endDayTimeTimestamp", (day + DAY - MIN) / 1000));
		}
		for (Option o : currentOptions(now))
			for (String group : VIP_GROUPS)
				binary.put(new JSONObject().put("id", o.id).put("assetId", o.assetId).put("ownedBy", "0")
						.put("startDate", StubServer.dateTime(o.start)).put("endDate", StubServer.dateTime(o.end))
						.put("profit", String.valueOf(PROFIT)).put("loss", String.valueOf(LOSS)).put("multiplier", "1").put("endRate", "0")
						.put("noPositionTime", "1").put("lastPositionTime", "5").put("noRolloverTime", "2").put("status", "open")
						.put("color", "0").put("ruleId", "1").put("callPositionsNum", "0").put("pricePer", "0").put("putPositionsNum", "0")
						.put("putPositionsAmount", "0").put("suspended", "0").put("sixtySeconds", "0").put("bmoSuspended", "0")
						.put("maxBuyOutTime", String.valueOf(o.end - o.start)).put("optionType", "regular").put("wo", "0")
						.put("startDateTimestamp", o.start / 1000).put("endDateTimestamp", o.end / 1000)
						.put("optionLength", (o.end - o.start) / 1000).put("VIPGroup", group));
		for (Option o : currentOneTouch(now))
			touch.put(new JSONObject().put("id", String.valueOf(o.id)).put("assetId", o.assetId)
					.put("startSaleTime", StubServer.dateTime(o.start)).put("endSaleTime", StubServer.dateTime(o.end - DAY))
					.put("startTradeTime", StubServer.dateTime(o.start)).put("endTradeTime", StubServer.dateTime(o.end))
					.put("goalRate", String.valueOf(o.goalRate)).put("direction", o.direction).put("maxUnits", 20)
					.put("unitPrice", OT_UNIT_PRICE).put("profit", String.valueOf(OT_PROFIT)).put("loss", "0").put("status", "open")
					.put("tradeResult", "").put("suspended", "0").put("dissapear", "0").put("startSaleTimeTimestamp", o.start / 1000)
					.put("endSaleTimeTimestamp", (o.end - DAY) / 1000).put("endTradeTimeTimestamp", o.end / 1000));
		JSONObject data = new JSONObject().put("assets", assetList).put("assetsTradingTimes", times).put("binaryOptions", binary)
				.put("rulesSixtySeconds", sixty).put("oneTouchOptions", touch).put("forexRules", forex);
		return new JSONObject().put("data", data).put("attributes", new JSONObject().put("time", now / 1000).put("ttl", 600)).toString();
	}

	/** Line (x ms, rate) or candle (x ms, open, high, low, close) series of one asset over [from, to]. */
	synchronized String graph(String key, int assetId, long from, long to, boolean candle) throws JSONException {
		Asset a = assets.get(assetId);
		JSONArray data = new JSONArray();
		if (a != null) {
			List<double[]> in = new ArrayList<double[]>();
			for (double[] p : a.history)
				if (p[0] >= from && p[0] <= to)
					in.add(p);
			int buckets = candle ? 60 : 300;
			int step = Math.max(1, (in.size() + buckets - 1) / buckets);
			for (int i = 0; i < in.size(); i += step) {
				List<double[]> b = in.subList(i, Math.min(in.size(), i + step));
				if (!candle) {
					data.put(new JSONArray().put((long) b.get(b.size() - 1)[0]).put(b.get(b.size() - 1)[1]));
					continue;
				}
				double hi = -Double.MAX_VALUE, lo = Double.MAX_VALUE;
				for (double[] p : b) {
					hi = Math.max(hi, p[1]);
					lo = Math.min(lo, p[1]);
				}
				data.put(new JSONArray().put((long) b.get(0)[0]).put(b.get(0)[1]).put(hi).put(lo).put(b.get(b.size() - 1)[1]));
			}
		}
		return new JSONObject().put(key, new JSONObject().put("series", new JSONArray().put(new JSONObject().put("data", data)))).toString();
	}
}
