/*
 * Holds one asset's candlestick series with its times, keeps sorted sets of times and high/low
 * prices for axis bounds, and derives SMA, EMA, Bollinger, RSI and ATR overlays from the close
 * prices. Candles and times sit in two parallel lists that adds, removals and merges change
 * together, index for index. The first numberOfAddtionalGraphHistoryPoints candles act as lead-in
 * history: indicator methods read them but emit values only for later candles, returned as flat
 * lists alternating time and value. Live ticks shape the forming candle through the open/min/max
 * fields, which the caller resets per candle.
 */
package com.ellebex.net.graph;

import com.androidplot.xy.CandlestickSeries;
import com.ellebex.net.config.AppConfigAndVars;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

public class AssetCandleGraphData {
    public static final int NUMBER_OF_PERIODS = 20;
    public static final int ATR_CANDLES_BACK = 14;
    public static final int RSI_CANDLES_BACK = 14;
    public static final double EMA_CANDLES_BACK = 50;
    /**
     * EMA weight, 2 / (1 + 50) ≈ 0.0392 given to each new close.
     */
    public static final double SMOOTHING_CONSTANT = (2.0 / (1 + EMA_CANDLES_BACK));

    /**
     * Candle times, index-aligned with mCandlePoints; unlike the indicator lists it holds no
     * values.
     */
    public ArrayList<Number> points = new ArrayList<Number>();
    public ArrayList<CandlestickSeries.Item> mCandlePoints = new ArrayList<CandlestickSeries.Item>();
    public ArrayList<Number> mSMAPoints = new ArrayList<Number>();
    public ArrayList<Number> mEMAPoints = new ArrayList<Number>();
    public ArrayList<Number> mBollingerUpperPoints = new ArrayList<Number>();
    public ArrayList<Number> mBollingerAveragePoints = new ArrayList<Number>();
    public ArrayList<Number> mBollingerLowerPoints = new ArrayList<Number>();
    public ArrayList<Number> mRSIPoints = new ArrayList<Number>();
    public ArrayList<Number> mATRPoints = new ArrayList<Number>();

    /**
     * Lazily built copy of all closes; see getCloseRateArray.
     */
    public List<Double> closeRateArray = new ArrayList<Double>();
    /**
     * Sets hold each value once; their first() and last() give the axis bounds.
     */
    public TreeSet<Float> sortedYvalues = new TreeSet<Float>();
    public TreeSet<Long> sortedXvalues = new TreeSet<Long>();
    /**
     * Running high, low and open of the candle still forming; high and low both zero means not yet
     * seeded.
     */
    private float mCurrentMaxCandle = 0;
    private float mCurrentMinCandle = 0;
    private float mCurrentOpenCandle = 0;
    private boolean mIsFirstTime = true;
    
    public String assetId;

    /**
     * During the first load (isFirstTime true), a candle widens the axis bounds only when the
     * series is longer than the history count and its index is past it, so lead-in candles needed
     * only by indicators stay out of the bounds; e.g. with a history count of 20, candles 0 to 20
     * are stored but not bounded. Later calls always add to the bounds.
     */
    public void addPointToList(CandlestickSeries.Item candleGraphPoint, long pointTime, int index, int length, Boolean isFirstTime) {
        mCandlePoints.add(candleGraphPoint);
        points.add(pointTime);

        if (isFirstTime) {
            if (length > AppConfigAndVars.configData.numberOfAddtionalGraphHistoryPoints && index > AppConfigAndVars.configData.numberOfAddtionalGraphHistoryPoints) {
                sortedXvalues.add(pointTime);
                sortedYvalues.add((float) candleGraphPoint.getHigh());
                sortedYvalues.add((float) candleGraphPoint.getLow());
            }
        } else {
            sortedXvalues.add(pointTime);
            sortedYvalues.add((float) candleGraphPoint.getHigh());
            sortedYvalues.add((float) candleGraphPoint.getLow());
        }

    }

    /**
     * Appends a candle and then drops the oldest, so the series length stays constant as live
     * candles arrive.
     */
    public void addPointToList(CandlestickSeries.Item graphPoint, long pointTime) {
        mCandlePoints.add(graphPoint);
        points.add(pointTime);
        sortedXvalues.add(pointTime);
        sortedYvalues.add((float) graphPoint.getHigh());
        sortedYvalues.add((float) graphPoint.getLow());
        
        removeOldestPoint();
    }

    
    /**
     * Precondition: both lists non-empty. Times and candles shift together; the time set is
     * trimmed only once it holds more than 60 entries, while the high and low of the dropped
     * candle leave the price set at once.
     */
    public void removeOldestPoint() {
        points.remove(0);
        if (sortedXvalues.size() > 60)
        	sortedXvalues.pollFirst();

        CandlestickSeries.Item temp = mCandlePoints.remove(0);
        sortedYvalues.remove((float) temp.getHigh());
        sortedYvalues.remove((float) temp.getLow());
    }

    /**
     * Removes nothing: rewrites the last candle's close with the tick price and its low and high
     * with the values tracked by setMinMaxCurrentCandle. Throws on an empty series.
     */
    public void removeNewestPoint(GraphPoint newPoint) {
        mCandlePoints.get(mCandlePoints.size() - 1).setClose(newPoint.y);
        mCandlePoints.get(mCandlePoints.size() - 1).setLow(mCurrentMinCandle);
        mCandlePoints.get(mCandlePoints.size() - 1).setHigh(mCurrentMaxCandle);
    }

    public ArrayList<Number> getListOfPoints() {
        return points;
    }

    /**
     * These four bounds fall back to Integer 0 when nothing has been recorded.
     */
    public Number getMaxRangeValue() {
        return !sortedYvalues.isEmpty() ? (Number) sortedYvalues.last() : Integer.valueOf(0);
    }

    public Number getMinRangeValue() {
        return !sortedYvalues.isEmpty() ? (Number) sortedYvalues.first() : Integer.valueOf(0);
    }

    public Number getMinDomainValue() {
        return !sortedXvalues.isEmpty() ? (Number) sortedXvalues.first() : Integer.valueOf(0);
    }

    public Number getMaxDomainValue() {
        return !sortedXvalues.isEmpty() ? (Number) sortedXvalues.last() : Integer.valueOf(0);
    }

    /**
     * True when the oldest stored time is at or after domainView, false for an empty series.
     */
    public boolean isFirstPointInDomainView(long domainView) {
        return points.size() > 0 ? (points.get(0).longValue() >= domainView) : false;
    }

    /**
     * Only Close is filled, and only with more than two candles; otherwise every field stays 0.
     */
    public CandleGraphPoint getNewestCandlePoint() {
        CandleGraphPoint candleGaphPoint = new CandleGraphPoint();

        if (mCandlePoints.size() > 2) {
            candleGaphPoint.Close = (float) mCandlePoints.get(mCandlePoints.size() - 1).getClose();
        }
        return candleGaphPoint;
    }

    /**
     * Same rule as getNewestCandlePoint: x is the last time only with more than two points.
     */
    public GraphPoint getNewestXPoint() {
        GraphPoint graphPoint = new GraphPoint();
        if (points.size() > 2) {
            graphPoint.x = points.get(points.size() - 1).longValue();
        }
        return graphPoint;
    }

    /**
     * Incoming times join the time set, then the smallest are polled until the set is back to its
     * old size, so the domain slides forward without growing. Each incoming candle whose time is
     * not yet stored is appended and the oldest candle dropped, keeping the series length fixed,
     * with the price set updated for both. Relies on the incoming points and mCandlePoints being
     * index-aligned.
     */
    public void mergeNewCandleGraphData(AssetCandleGraphData candleGraphData) {
        if (!candleGraphData.points.isEmpty()) {
            int origsizeX = sortedXvalues.size();
            
            if (!candleGraphData.sortedXvalues.isEmpty()) {
                sortedXvalues.addAll(candleGraphData.sortedXvalues);
            }
            for (int index = sortedXvalues.size(); index>origsizeX; index--) {
            	sortedXvalues.pollFirst();
            }



            for (int i = 0; i < candleGraphData.points.size(); i++) {
                if (!points.contains(candleGraphData.points.get(i))) {
                    points.add(candleGraphData.points.get(i));
                    mCandlePoints.add(candleGraphData.mCandlePoints.get(i));
                    
                    points.remove(0);
                    CandlestickSeries.Item temp = mCandlePoints.remove(0);
                    sortedYvalues.remove((float) temp.getHigh());
                    sortedYvalues.remove((float) temp.getLow());
                    sortedYvalues.add((float) candleGraphData.mCandlePoints.get(i).getHigh());
                    sortedYvalues.add((float) candleGraphData.mCandlePoints.get(i).getLow());
                }
            }
        }
    }

    public void clearMinMaxClosesForCurrentCandle() {
        // Resets the range to the open, so setCurrentOpenCandle must run first when a new candle
        // starts; clearing the close cache makes the next indicator call rebuild it with the
        // latest closes.
        mCurrentMinCandle = mCurrentOpenCandle;
        mCurrentMaxCandle = mCurrentOpenCandle;
        clearCloseRateArray();
    }

    /**
     * Throws when no candle is stored.
     */
    public CandlestickSeries.Item getLastCandle() {
        return mCandlePoints.get(mCandlePoints.size() - 1);
    }

    public void setMinMaxCurrentCandle(float currentRate) {
        // Seeds both ends when they are both zero; e.g. after a reset with open 0, a tick of 1.20
        // sets min and max to 1.20, then 1.25 raises max and 1.18 lowers min.
        if (mCurrentMaxCandle == 0 && mCurrentMinCandle == 0) {
            mCurrentMinCandle = currentRate;
            mCurrentMaxCandle = currentRate;
        }
        if (currentRate > mCurrentMaxCandle)
            mCurrentMaxCandle = currentRate;
        if (currentRate < mCurrentMinCandle)
            mCurrentMinCandle = currentRate;
    }

    public float getMaxCurrentCandle() {
        return mCurrentMaxCandle;
    }

    public float getMinCurrentCandle() {
        return mCurrentMinCandle;
    }

    public float getCurrentOpenCandle() {
        return mCurrentOpenCandle;
    }

    public void setCurrentOpenCandle(float OpenRate) {
        mCurrentOpenCandle = OpenRate;
    }

    /**
     * Returns a view from the history count to the end, or the whole list when it is not longer
     * than that; e.g. 50 times and a count of 20 give times 20 to 49. Later changes to points show
     * through the view.
     */
    public List<Number> getSubListOfPoints() {
        return (points.subList((points.size() > AppConfigAndVars.configData.numberOfAddtionalGraphHistoryPoints ? AppConfigAndVars.configData.numberOfAddtionalGraphHistoryPoints : 0), points.size()));
    }

    public List<CandlestickSeries.Item> getSubCandleListOfPoints() {
        return (mCandlePoints.subList((mCandlePoints.size() > AppConfigAndVars.configData.numberOfAddtionalGraphHistoryPoints ? AppConfigAndVars.configData.numberOfAddtionalGraphHistoryPoints : 0), mCandlePoints.size()));
    }

    /**
     * Built from the candles only while empty, so closes of candles added afterwards are missing
     * until clearCloseRateArray runs.
     */
    public List<Double> getCloseRateArray() {
        if (closeRateArray.isEmpty()) {
            for (int i = 0; i < mCandlePoints.size(); i++) {
                closeRateArray.add(mCandlePoints.get(i).getClose());
            }
            return closeRateArray;
        }
        else {
            return closeRateArray;
        }
    }

    public void clearCloseRateArray() {
        closeRateArray.clear();
    }

    /**
     * Averages each window of history-count closes, window i covering closes i to i+count-1, and
     * pairs it with sub-list time i, the candle right after that window. The last average is not
     * emitted. E.g. 50 candles and a count of 20 give 30 averages and 29 time/value pairs, the
     * first at time 20.
     */
    public List<Number> getSMAListOfPoints() {
        mSMAPoints.clear();
        List<Double> averageArray = new ArrayList<Double>();
        List<Number> tempSubPoints = getSubListOfPoints();
        for (int i = 0; i < getCloseRateArray().size() - (AppConfigAndVars.configData.numberOfAddtionalGraphHistoryPoints ); i++) {
            averageArray.add(calculateAverage(getCloseRateArray().subList(i,
                    (AppConfigAndVars.configData.numberOfAddtionalGraphHistoryPoints ) + i)));
        }

        for (int i = 0; i < averageArray.size() - 1; i++) {
            mSMAPoints.add(tempSubPoints.get(i));
            mSMAPoints.add(averageArray.get(i));
        }
        return mSMAPoints;
    }

    /**
     * Seeds with the mean of the first history-count closes, or 0.1 when there are not more closes
     * than that. Each EMA for candle i (from count+1 on) moves the previous one by
     * SMOOTHING_CONSTANT times the gap to close i; e.g. previous 1.000 and close 1.051 give 1.000
     * + 0.0392 × 0.051 ≈ 1.002. Values pair with sub-list times from the start, the last one
     * dropped.
     */
    public List<Number> getEMAListOfPoints() {
        List<Double> culcEmaArray = new ArrayList<Double>();
        List<Number> tempSubPoints = getSubListOfPoints();
        mEMAPoints.clear();
        double firstValueOfSMA = 0.1;
        if (AppConfigAndVars.configData.numberOfAddtionalGraphHistoryPoints < getCloseRateArray().size()) {
            firstValueOfSMA = calculateAverage(getCloseRateArray().subList(0, AppConfigAndVars.configData.numberOfAddtionalGraphHistoryPoints ));
        }
        culcEmaArray.add(firstValueOfSMA);
        for (int i = AppConfigAndVars.configData.numberOfAddtionalGraphHistoryPoints + 1; i < mCandlePoints.size(); i++) {
            culcEmaArray.add((SMOOTHING_CONSTANT * (getCloseRateArray().get(i) - culcEmaArray.get(i - AppConfigAndVars.configData.numberOfAddtionalGraphHistoryPoints - 1))) + culcEmaArray.get(i - (AppConfigAndVars.configData.numberOfAddtionalGraphHistoryPoints ) - 1));
        }
        for (int i = 0; i < culcEmaArray.size() - 1; i++) {
            mEMAPoints.add(tempSubPoints.get(i));
            mEMAPoints.add(culcEmaArray.get(i));
        }
        return mEMAPoints;

    }

    /**
     * Returns upper, middle and lower bands in that order, each a flat time/value list. For output
     * i the window is the 20 closes before index count+i; the middle is their mean and the bands
     * add or subtract twice their population standard deviation. Requires a history count of at
     * least 20, else subList throws.
     */
    public List<List<Number>> getBollingerUpperListOfPoints() {

        mBollingerUpperPoints.clear();
        mBollingerAveragePoints.clear();
        mBollingerLowerPoints.clear();
        List<Double> bollingerAverageArray = new ArrayList<Double>();
        List<List<Number>> group = new ArrayList<List<Number>>(3);

        List<Number> tempSubPoints = getSubListOfPoints();
        for (int i = 0; i < getCloseRateArray().size() - AppConfigAndVars.configData.numberOfAddtionalGraphHistoryPoints; i++) {
            bollingerAverageArray.add(calculateAverage(getCloseRateArray().subList((AppConfigAndVars.configData.numberOfAddtionalGraphHistoryPoints + i)-20,
                    AppConfigAndVars.configData.numberOfAddtionalGraphHistoryPoints + i)));
        }

        for (int i = 0; i < bollingerAverageArray.size() - 1; i++) {
            mBollingerUpperPoints.add(tempSubPoints.get(i));
            mBollingerUpperPoints.add(bollingerAverageArray.get(i) + 2*standardDeviationForRangeOfCandles(getCloseRateArray().subList((AppConfigAndVars.configData.numberOfAddtionalGraphHistoryPoints + i)-20,
                    AppConfigAndVars.configData.numberOfAddtionalGraphHistoryPoints + i), bollingerAverageArray.get(i)));

            mBollingerAveragePoints.add(tempSubPoints.get(i));
            mBollingerAveragePoints.add(bollingerAverageArray.get(i));

            mBollingerLowerPoints.add(tempSubPoints.get(i));
            mBollingerLowerPoints.add(bollingerAverageArray.get(i) - 2*standardDeviationForRangeOfCandles(getCloseRateArray().subList((AppConfigAndVars.configData.numberOfAddtionalGraphHistoryPoints + i)-20,
                    AppConfigAndVars.configData.numberOfAddtionalGraphHistoryPoints + i), bollingerAverageArray.get(i)));
        }
        group.add(mBollingerUpperPoints);
        group.add(mBollingerAveragePoints);
        group.add(mBollingerLowerPoints);
        return group;
    }

    /**
     * For each candle past the history count, computes RSI over the 14 closes before it and pairs
     * it with the matching sub-list time; the last value is dropped. Needs a history count of at
     * least 14.
     */
    public List<Number> getRSIListOfPoints() {
        List<Double> culcRSIArray = new ArrayList<Double>();
        List<Number> tempSubPoints = getSubListOfPoints();
        mRSIPoints.clear();

        for (int i = 0; i < getCloseRateArray().size() - (AppConfigAndVars.configData.numberOfAddtionalGraphHistoryPoints); i++) {
            culcRSIArray.add(calculateRelativeStrengthIndexForRangeOfCandles(getCloseRateArray().subList((AppConfigAndVars.configData.numberOfAddtionalGraphHistoryPoints + i)-RSI_CANDLES_BACK,
            								AppConfigAndVars.configData.numberOfAddtionalGraphHistoryPoints + i)));
        }

        for (int i = 0; i < culcRSIArray.size() - 1; i++) {
            mRSIPoints.add(tempSubPoints.get(i));
            mRSIPoints.add(culcRSIArray.get(i));
        }
        return mRSIPoints;
    }

    /**
     * Runs only when the history count does not exceed the candle count, starting 14 candles
     * before the history boundary so the first output, paired with the first visible time,
     * averages the 14 true ranges before it.
     */
    public List<Number> getATRListOfPoints() {
        List<Double> averageTrueRangeArray = new ArrayList<Double>();
        List<Number> tempSubPoints = getSubListOfPoints();
        mATRPoints.clear();

        if (AppConfigAndVars.configData.numberOfAddtionalGraphHistoryPoints <= mCandlePoints.size()) {
            averageTrueRangeArray.addAll(calculateTrueRange(mCandlePoints.subList((AppConfigAndVars.configData.numberOfAddtionalGraphHistoryPoints - ATR_CANDLES_BACK), mCandlePoints.size())));
       }

        for (int i = 0; i < averageTrueRangeArray.size() - 1; i++) {
            mATRPoints.add(tempSubPoints.get(i));
            mATRPoints.add(averageTrueRangeArray.get(i));
        }

        return mATRPoints;
    }

    /**
     * The first true range is high minus low; each later one is the largest of high−low and the
     * distances from the previous close to high and to low. The first ATR is the plain mean of the
     * first 14; each later one is (previous × 13 + true range) / 14, reading true range i for
     * output i−14 from i = 15. Needs at least 14 candles in array.
     */
    private List<Double> calculateTrueRange(List<CandlestickSeries.Item> array) {
        List<Double> tempTrueRangeArray = new ArrayList<Double>();
        List<Double> averageTrueRangeArray = new ArrayList<Double>();

        for (int i = 0; i < array.size(); i++) {
            if (i == 0) {
                tempTrueRangeArray.add(array.get(i).getHigh() - array.get(i).getLow());
            } else {
                double firstHighNumber = Math.abs(array.get(i).getHigh() - array.get(i).getLow());
                double secondHighNumber = Math.abs(array.get(i).getHigh() - array.get(i - 1).getClose());
                double thirdHighNumber = Math.abs(array.get(i - 1).getClose() - array.get(i).getLow());
                tempTrueRangeArray.add(Math.max(Math.max(firstHighNumber, secondHighNumber), thirdHighNumber));
            }
        }
        averageTrueRangeArray.add(calculateAverage(tempTrueRangeArray.subList(0, ATR_CANDLES_BACK)));
        for (int i = ATR_CANDLES_BACK + 1; i < tempTrueRangeArray.size(); i++) {
            averageTrueRangeArray.add(((averageTrueRangeArray.get(i - ATR_CANDLES_BACK - 1) * (ATR_CANDLES_BACK - 1)) + tempTrueRangeArray.get(i)) / ATR_CANDLES_BACK);
        }
        return averageTrueRangeArray;
    }

    /**
     * Population deviation: divides by the window size, not size − 1; an empty list gives NaN.
     */
    private double standardDeviationForRangeOfCandles(List<Double> closeArray, Double Average) {
        double sum = 0.0;
        for (int i=0; i<closeArray.size(); i++) {
        	sum = sum + Math.pow((closeArray.get(i) - Average), 2.0);
        }
        return Math.sqrt(sum/closeArray.size());
    }

    /**
     * Returns 0 for an empty list instead of dividing by zero.
     */
    private double calculateAverage(List<Double> marks) {
        double sum = 0.0;
        if (!marks.isEmpty()) {
            for (Double mark : marks) {
                sum += mark;
            }
            return sum / marks.size();
        }
        return sum;
    }

    /**
     * Sums rises and falls between consecutive closes in the window and divides each sum by
     * RSI_CANDLES_BACK. With no falls RS is infinite and the result is 100; with no moves at all
     * it is NaN. E.g. gains of 0.7 and losses of 0.7 give RS 1 and an RSI of 50.
     */
    private double calculateRelativeStrengthIndexForRangeOfCandles(List<Double> closeRateArray) {
        double gainSum = 0.0;
        double lossSum = 0.0;

        // Stopping before the last index keeps i + 1 in range.
        for (int i = 0; i < closeRateArray.size() && !(i == closeRateArray.size()-1); i++) {
            double change = closeRateArray.get(i + 1) - closeRateArray.get(i);
            if ( change > 0) {
                gainSum = gainSum + change;
            } else if (change < 0) {

                lossSum = lossSum - change;
            }
        }
        double avgGain = gainSum/RSI_CANDLES_BACK;
        double avgLoss = lossSum/RSI_CANDLES_BACK;
        double RS = avgGain/avgLoss;
        return 100-(100/(1+RS));
    }
}
