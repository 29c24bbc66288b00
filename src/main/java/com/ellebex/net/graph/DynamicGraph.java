package com.ellebex.net.graph;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;

import com.androidplot.ui.HorizontalPosition;
import com.androidplot.ui.HorizontalPositioning;
import com.androidplot.ui.Insets;
import com.androidplot.xy.BoundaryMode;
import com.androidplot.xy.CandlestickFormatter;
import com.androidplot.xy.CandlestickMaker;
import com.androidplot.xy.CandlestickSeries;
import com.androidplot.xy.LineAndPointFormatter;
import com.androidplot.xy.SimpleXYSeries;
import com.androidplot.xy.XYGraphWidget;
import com.androidplot.xy.XYPlot;
import com.androidplot.xy.YValueMarker;
import com.ellebex.net.config.AppConfigAndVars;
import com.ellebex.net.utils.FormaterManager;
import com.ellebex.net.utils.UtilityFunctions;

import java.text.DecimalFormat;
import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * Rate chart over an androidplot XYPlot: a line of rates or candles, the domain as time and the
 * range as rates with the asset's tail digits. The range is kept fixed (with a small margin) so
 * the moving rate label can be placed from getRangeMin/getRangeMax and the view offsets.
 */
public class DynamicGraph {

	public enum GraphOrientation {
		PORTRAIT, LANDSCAPE
	}

	// share of the data span added above and below it
	private static final float RANGE_MARGIN = 0.1f;
	private static final int PADDING_TOP_DP = 10;
	private static final int PADDING_BOTTOM_DP = 20;

	private final Context context;
	private final XYPlot plot;
	private final GraphOrientation orientation;
	private final DecimalFormat rangeFormater;
	/**
	 * Not final, because setDomainValueFormatMonth swaps it. The bottom label format reads this
	 * field each time it draws, so the new pattern shows on the next redraw.
	 */
	private SimpleDateFormat domainFormater = new SimpleDateFormat("HH:mm");

	private AssetGraphData graphData;
	private AssetCandleGraphData candleGraphData;
	private SimpleXYSeries lineSeries;
	private boolean isCandleShown = false;
	private long rangeMillis;
	// shown boundaries (data span plus margin) and the data span itself
	private float rangeMin, rangeMax, dataMin, dataMax;
	private float candleRangeMin, candleRangeMax, candleDataMin, candleDataMax;
	private YValueMarker takeProfitMarker, stopLossMarker;
	private final HashMap<String, List<SimpleXYSeries>> indicatorSeries = new HashMap<String, List<SimpleXYSeries>>();
	// indicators switched on; drawn again whenever candles are (re)drawn
	private final LinkedHashSet<String> activeIndicators = new LinkedHashSet<String>();

	public DynamicGraph(Context context, XYPlot plot, GraphOrientation orientation, int tailDigits) {
		this.context = context;
		this.plot = plot;
		this.orientation = orientation;
		rangeFormater = new DecimalFormat("", FormaterManager.decimalSymbols);
		resetDigit(tailDigits);

		plot.setPlotMargins(0, 0, 0, 0);
		plot.setPlotPadding(0, UtilityFunctions.pxFromDp(context, PADDING_TOP_DP), 0, UtilityFunctions.pxFromDp(context, PADDING_BOTTOM_DP));
		plot.getLegend().setVisible(false);
		plot.getGraph().setGridInsets(new Insets(0, 0, 0, 0));
		plot.getGraph().getLineLabelStyle(XYGraphWidget.Edge.LEFT).setFormat(new Format() {
			@Override
			public StringBuffer format(Object obj, StringBuffer toAppendTo, FieldPosition pos) {
				// Left labels use rangeFormater when they are drawn, so a later resetDigit also
				// changes them.
				return toAppendTo.append(rangeFormater.format(((Number) obj).doubleValue()));
			}

			@Override
			public Object parseObject(String source, ParsePosition pos) {
				return null;
			}
		});
		plot.getGraph().getLineLabelStyle(XYGraphWidget.Edge.BOTTOM).setFormat(new Format() {
			@Override
			public StringBuffer format(Object obj, StringBuffer toAppendTo, FieldPosition pos) {
				return toAppendTo.append(domainFormater.format(new Date(((Number) obj).longValue())));
			}

			@Override
			public Object parseObject(String source, ParsePosition pos) {
				return null;
			}
		});
		// the landscape (large) chart shows more domain labels than the small portrait one
		plot.setLinesPerDomainLabel(orientation == GraphOrientation.PORTRAIT ? 3 : 2);
	}

	/**
	 * Used with getRangeMin/getRangeMax to place a rate on the view. The constructor zeroes the
	 * margins and insets, so this is the 10 dp top padding in pixels.
	 */
	public float getTopViewOffset() {
		return plot.getPlotPaddingTop() + plot.getPlotMarginTop() + plot.getGraph().getGridInsets().getTop();
	}

	public float getBottomViewOffset() {
		return plot.getPlotPaddingBottom() + plot.getPlotMarginBottom() + plot.getGraph().getGridInsets().getBottom();
	}

	/**
	 * Sets a fixed number of decimals, and always at least one integer digit. With tailDigits 3,
	 * the rate 1.2 shows as "1.200" and 0.5 as "0.500".
	 */
	public void resetDigit(int tailDigits) {
		rangeFormater.setMaximumFractionDigits(tailDigits);
		rangeFormater.setMinimumFractionDigits(tailDigits);
		rangeFormater.setMinimumIntegerDigits(1);
	}

	/**
	 * Day/month labels, for charts spanning days (one touch shows ten days).
	 */
	public void setDomainValueFormatMonth() {
		domainFormater = new SimpleDateFormat("dd/MM");
	}

	public void setGraphData(AssetGraphData data, long rangeMillis) {
		clearPlot();
		this.graphData = data;
		this.candleGraphData = null;
		this.rangeMillis = rangeMillis;
		isCandleShown = false;
		// The points are copied into a new list. Later rates reach this series only through
		// addLast in addNewPointToGraph.
		lineSeries = new SimpleXYSeries(new ArrayList<Number>(data.getListOfPoints()), SimpleXYSeries.ArrayFormat.XY_VALS_INTERLEAVED, data.assetId);
		plot.addSeries(lineSeries, createLineFormatter(Color.WHITE));
		// clearPlot took the take-profit and stop-loss lines off, and the span here is the data
		// alone. The lines widen it again only through forexAdditionalFeature.
		dataMin = data.getMinRangeValue().floatValue();
		dataMax = data.getMaxRangeValue().floatValue();
		applyBoundaries(data.getMaxDomainValue().longValue(), data.getMinDomainValue().longValue());
	}

	public void setCandleGraphData(AssetCandleGraphData data, long rangeMillis) {
		clearPlot();
		this.candleGraphData = data;
		this.graphData = null;
		this.rangeMillis = rangeMillis;
		isCandleShown = true;
		List<Number> xVals = new ArrayList<Number>(data.getSubListOfPoints());
		List<CandlestickSeries.Item> items = new ArrayList<CandlestickSeries.Item>(data.getSubCandleListOfPoints());
		// With no candles, nothing is drawn, but the boundaries below are still set.
		if (!items.isEmpty()) {
			CandlestickFormatter formatter = new CandlestickFormatter();
			formatter.getRisingBodyFillPaint().setColor(AppConfigAndVars.GREEN_COLOR);
			formatter.getFallingBodyFillPaint().setColor(AppConfigAndVars.RED_COLOR);
			CandlestickMaker.make(plot, formatter, new CandlestickSeries(xVals, items));
		}
		candleDataMin = data.getMinRangeValue().floatValue();
		candleDataMax = data.getMaxRangeValue().floatValue();
		applyBoundaries(data.getMaxDomainValue().longValue(), data.getMinDomainValue().longValue());
		// Runs after applyBoundaries on purpose. RSI and ATR are scaled into
		// candleRangeMin..candleRangeMax, which must already hold the new range.
		for (String name : new ArrayList<String>(activeIndicators)) {
			drawIndicator(name);
		}
		plot.redraw();
	}

	public void removeAndClearGraphDataFromView() {
		clearPlot();
		graphData = null;
		candleGraphData = null;
		lineSeries = null;
		takeProfitMarker = null;
		stopLossMarker = null;
		plot.redraw();
	}

	public boolean isGraphDataShown() {
		return (graphData != null && lineSeries != null && lineSeries.size() > 0) || (candleGraphData != null && !candleGraphData.mCandlePoints.isEmpty());
	}

	/**
	 * Each mode keeps its own pair. applyBoundaries updates only the pair of the mode being shown.
	 */
	public float getRangeMin(boolean candleMode) {
		return candleMode ? candleRangeMin : rangeMin;
	}

	public float getRangeMax(boolean candleMode) {
		return candleMode ? candleRangeMax : rangeMax;
	}

	/**
	 * Appends a streamed rate to the shown chart. Returns true when the rate did not fall below
	 * the previous one (drawn green), false when it fell (red). A point of another asset than the
	 * one shown is not drawn.
	 */
	public boolean addNewPointToGraph(GraphPoint point, int assetId) {
		// An x of 0 means the rate came without a time, so the server time is used.
		if (point.x == 0) {
			point.x = AppConfigAndVars.getServerRealGMTtime();
		}
		if (isCandleShown && candleGraphData != null && !candleGraphData.mCandlePoints.isEmpty()) {
			// Read before the update, so the result compares against the close before this rate.
			float lastClose = (float) candleGraphData.getLastCandle().getClose();
			if (candleGraphData.assetId != null && candleGraphData.assetId.equals(String.valueOf(assetId))) {
				updateCurrentCandle(point);
				// This rebuilds the plot, which removes the markers and resets candleDataMin/Max
				// from the data. So the markers are added back and the span is widened again
				// before the final applyBoundaries.
				setCandleGraphData(candleGraphData, rangeMillis);
				if (takeProfitMarker != null) {
					plot.addMarker(takeProfitMarker);
					candleDataMin = Math.min(candleDataMin, takeProfitMarker.getValue().floatValue());
					candleDataMax = Math.max(candleDataMax, takeProfitMarker.getValue().floatValue());
				}
				if (stopLossMarker != null) {
					plot.addMarker(stopLossMarker);
					candleDataMin = Math.min(candleDataMin, stopLossMarker.getValue().floatValue());
					candleDataMax = Math.max(candleDataMax, stopLossMarker.getValue().floatValue());
				}
				candleDataMin = Math.min(candleDataMin, point.y);
				candleDataMax = Math.max(candleDataMax, point.y);
				applyBoundaries(candleGraphData.getMaxDomainValue().longValue(), candleGraphData.getMinDomainValue().longValue());
			}
			return point.y >= lastClose;
		}
		if (graphData == null) {
			return true;
		}
		float last = graphData.getNewestPoint().y;
		// With no asset id on the data, a rate of any asset is added.
		if (graphData.assetId == null || graphData.assetId.equals(String.valueOf(assetId))) {
			graphData.addPointToList(point);
			// points older than the shown window are dropped
			while (graphData.points.size() > 4 && !graphData.isFirstPointInDomainView(point.x - rangeMillis)) {
				graphData.removeOldestPoint();
			}
			if (lineSeries != null) {
				lineSeries.addLast(point.x, point.y);
				// At least two points always stay in the series. With rangeMillis 3600000, points
				// older than one hour before the new x are removed.
				while (lineSeries.size() > 2 && lineSeries.getX(0).longValue() < point.x - rangeMillis) {
					lineSeries.removeFirst();
				}
			}
			// The span only widens here. Dropping old points never narrows it.
			dataMin = Math.min(dataMin, point.y);
			dataMax = Math.max(dataMax, point.y);
			applyBoundaries(point.x, graphData.getMinDomainValue().longValue());
		}
		return graphData.getNewestPoint().y >= last || point.y >= last;
	}

	/**
	 * A rate within the period of the newest candle (the spacing of the last two candles) moves
	 * its close, high and low; a later one opens a new candle and drops the oldest.
	 */
	private void updateCurrentCandle(GraphPoint point) {
		ArrayList<Number> times = candleGraphData.points;
		long newestTime = times.get(times.size() - 1).longValue();
		// The period is the spacing of the last two candles, or one minute when there is only one
		// candle.
		long period = times.size() > 1 ? newestTime - times.get(times.size() - 2).longValue() : 60000L;
		// A new candle opens at newestTime + period, not at the rate's own time, so candle times
		// stay on the grid. With candles at 10:00 and 10:01, a rate at 10:02:05 opens the 10:02
		// candle. A rate several periods later still opens only one candle.
		if (period > 0 && point.x >= newestTime + period) {
			candleGraphData.addPointToList(new CandlestickSeries.Item(point.y, point.y, point.y, point.y), newestTime + period);
			candleGraphData.setCurrentOpenCandle(point.y);
			candleGraphData.clearMinMaxClosesForCurrentCandle();
		} else if (candleGraphData.getMaxCurrentCandle() == 0 && candleGraphData.getMinCurrentCandle() == 0) {
			// the first streamed rate starts from the low and high the history gave this candle
			CandlestickSeries.Item last = candleGraphData.getLastCandle();
			candleGraphData.setMinMaxCurrentCandle((float) last.getLow());
			candleGraphData.setMinMaxCurrentCandle((float) last.getHigh());
		}
		candleGraphData.setMinMaxCurrentCandle(point.y);
		candleGraphData.removeNewestPoint(point);
		candleGraphData.clearCloseRateArray();
	}

	/**
	 * Draws the take-profit (green) and stop-loss (red) rates of a forex position as horizontal
	 * lines, the range widened so both stay in view.
	 */
	public void forexAdditionalFeature(float takeProfitRate, float stopLossRate, String direction) {
		// The old lines are removed first so that repeated calls do not stack them.
		if (takeProfitMarker != null) {
			plot.removeMarker(takeProfitMarker);
		}
		if (stopLossMarker != null) {
			plot.removeMarker(stopLossMarker);
		}
		// a rate of 0 means the limit is not set
		if (takeProfitRate > 0) {
			takeProfitMarker = new YValueMarker(takeProfitRate, "TP " + rangeFormater.format(takeProfitRate),
					new HorizontalPosition(0, HorizontalPositioning.ABSOLUTE_FROM_LEFT), AppConfigAndVars.GREEN_COLOR, AppConfigAndVars.GREEN_COLOR);
			plot.addMarker(takeProfitMarker);
			// Both spans are widened, so the line stays in view whichever chart is shown.
			dataMin = Math.min(dataMin, takeProfitRate);
			dataMax = Math.max(dataMax, takeProfitRate);
			candleDataMin = Math.min(candleDataMin, takeProfitRate);
			candleDataMax = Math.max(candleDataMax, takeProfitRate);
		}
		if (stopLossRate > 0) {
			stopLossMarker = new YValueMarker(stopLossRate, "SL " + rangeFormater.format(stopLossRate),
					new HorizontalPosition(0, HorizontalPositioning.ABSOLUTE_FROM_LEFT), AppConfigAndVars.RED_COLOR, AppConfigAndVars.RED_COLOR);
			plot.addMarker(stopLossMarker);
			dataMin = Math.min(dataMin, stopLossRate);
			dataMax = Math.max(dataMax, stopLossRate);
			candleDataMin = Math.min(candleDataMin, stopLossRate);
			candleDataMax = Math.max(candleDataMax, stopLossRate);
		}
		if (isCandleShown && candleGraphData != null) {
			applyBoundaries(candleGraphData.getMaxDomainValue().longValue(), candleGraphData.getMinDomainValue().longValue());
		} else if (graphData != null) {
			applyBoundaries(graphData.getMaxDomainValue().longValue(), graphData.getMinDomainValue().longValue());
		}
	}

	/**
	 * Shows or hides an indicator of the candle chart, named by its text key
	 * (LanguageManager.INDICATORS_*): moving average, exponential moving average, Bollinger
	 * bands, RSI or ATR.
	 */
	public void setIndicator(String name, boolean active) {
		// Series are kept under the lower-case key, so calling this twice with active = true
		// replaces the old series instead of adding more.
		String key = name.toLowerCase();
		List<SimpleXYSeries> shown = indicatorSeries.remove(key);
		if (shown != null) {
			for (SimpleXYSeries series : shown) {
				plot.removeSeries(series);
			}
		}
		if (active) {
			activeIndicators.add(name);
			drawIndicator(name);
		} else {
			activeIndicators.remove(name);
		}
		plot.redraw();
	}

	private void drawIndicator(String name) {
		// On the line chart nothing is drawn. The name stays active and is drawn when candles are
		// shown.
		if (candleGraphData == null || !isCandleShown) {
			return;
		}
		String key = name.toLowerCase();
		List<List<Number>> lines = new ArrayList<List<Number>>();
		// Checked before "movingaverage", so a key containing both words is drawn as the
		// exponential average.
		if (key.contains("exponential")) {
			lines.add(candleGraphData.getEMAListOfPoints());
		} else if (key.contains("movingaverage")) {
			lines.add(candleGraphData.getSMAListOfPoints());
		} else if (key.contains("bollinger")) {
			// Every line returned here is drawn.
			lines.addAll(candleGraphData.getBollingerUpperListOfPoints());
		} else if (key.contains("rsi")) {
			lines.add(scaleToLowerQuarter(candleGraphData.getRSIListOfPoints(), 100));
		} else if (key.contains("atr")) {
			List<Number> atr = candleGraphData.getATRListOfPoints();
			double maxAtr = 0;
			// Odd indices of the interleaved list are the y values. With no ATR values, or all of
			// them 0, maxAtr stays 0 and the line sits on the bottom edge.
			for (int i = 1; i < atr.size(); i += 2) {
				maxAtr = Math.max(maxAtr, atr.get(i).doubleValue());
			}
			lines.add(scaleToLowerQuarter(atr, maxAtr));
		}
		List<SimpleXYSeries> added = new ArrayList<SimpleXYSeries>();
		for (List<Number> line : lines) {
			SimpleXYSeries series = new SimpleXYSeries(new ArrayList<Number>(line), SimpleXYSeries.ArrayFormat.XY_VALS_INTERLEAVED, name);
			plot.addSeries(series, createLineFormatter(Color.YELLOW));
			added.add(series);
		}
		indicatorSeries.put(key, added);
	}

	/**
	 * RSI and ATR are not rates: their values (0..max) are drawn in the lower quarter of the
	 * rate range so they share the chart with the candles.
	 */
	private List<Number> scaleToLowerQuarter(List<Number> interleaved, double max) {
		// This works on a copy, so the source list keeps its values. The x values at even indices
		// are not touched.
		List<Number> scaled = new ArrayList<Number>(interleaved);
		float span = (candleRangeMax - candleRangeMin) / 4f;
		for (int i = 1; i < scaled.size(); i += 2) {
			double share = max > 0 ? scaled.get(i).doubleValue() / max : 0;
			// Example: a range of 1.0900..1.1300 gives a span of 0.01, and RSI 50 maps to 1.0900 +
			// 0.5 × 0.01 = 1.0950.
			scaled.set(i, candleRangeMin + share * span);
		}
		return scaled;
	}

	/**
	 * A touch forwarded from a view lying over the chart moves the cursor lines; lifting the
	 * finger removes them.
	 */
	public void handleExternalTouchEvents(MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:
				// A move outside the plot leaves the cursor where it was.
				if (plot.containsPoint(event.getX(), event.getY())) {
					plot.getGraph().setCursorPosition(event.getX(), event.getY());
				}
				break;
			default:
				// The casts select the Float overload. Lifting the finger, and every other action,
				// clears the cursor.
				plot.getGraph().setCursorPosition((Float) null, (Float) null);
				break;
		}
		plot.redraw();
	}

	private void clearPlot() {
		plot.clear();
		// plot.clear already took these series away, so the map must not keep them.
		indicatorSeries.clear();
		if (takeProfitMarker != null) {
			plot.removeMarker(takeProfitMarker);
		}
		if (stopLossMarker != null) {
			plot.removeMarker(stopLossMarker);
		}
	}

	private LineAndPointFormatter createLineFormatter(int color) {
		// Only the line is painted: no points, fill or labels.
		LineAndPointFormatter formatter = new LineAndPointFormatter(color, null, null, null);
		Paint linePaint = formatter.getLinePaint();
		linePaint.setStrokeWidth(UtilityFunctions.pxFromDp(context, orientation == GraphOrientation.PORTRAIT ? 1.5f : 2f));
		return formatter;
	}

	/**
	 * The domain shows rangeMillis up to the newest point (not before the oldest one); the range
	 * is the data span plus a margin on each side, or a small band around a flat rate.
	 */
	private void applyBoundaries(long newestX, long oldestX) {
		// Example: with rangeMillis 3600000 and the newest point at 10:00, an oldest point at
		// 09:30 gives 09:30, and one at 08:00 gives 09:00.
		long lower = Math.max(oldestX, newestX - rangeMillis);
		// A single point, or equal times, still gets a 1 ms wide domain.
		if (lower >= newestX) {
			lower = newestX - 1;
		}
		plot.setDomainBoundaries(lower, newestX, BoundaryMode.FIXED);

		float min = isCandleShown ? candleDataMin : dataMin;
		float max = isCandleShown ? candleDataMax : dataMax;
		// Example: data from 1.10 to 1.12 gives a margin of 0.002, so the range is 1.098..1.122.
		float margin = (max - min) * RANGE_MARGIN;
		if (margin == 0) {
			// For a flat rate the band is 0.1 % of the rate, but at least 0.0001. A rate of 1.2
			// gets ±0.0012.
			margin = Math.max(Math.abs(max) * 0.001f, 0.0001f);
		}
		min -= margin;
		max += margin;
		if (isCandleShown) {
			candleRangeMin = min;
			candleRangeMax = max;
		} else {
			rangeMin = min;
			rangeMax = max;
		}
		plot.setRangeBoundaries(min, max, BoundaryMode.FIXED);
		plot.redraw();
	}
}
