/*
 * Stores one asset's line series as a flat list alternating x and y, with sorted sets of the x and
 * y values for axis bounds. Adds, removals and merges update the list and the sets together;
 * removals take whole pairs from either end.
 */
package com.ellebex.net.graph;

import java.util.ArrayList;
import java.util.TreeSet;

public class AssetGraphData {
    public ArrayList<Number> points = new ArrayList<Number>();
    public Number[] npoints;
    public TreeSet<Float> sortedYvalues = new TreeSet<Float>();
    public TreeSet<Long> sortedXvalues = new TreeSet<Long>();
    public String color;
    public String assetId;

    /**
     * x goes in boxed as Long and y as Float, which later lookups by equality rely on.
     */
    public void addPointToList(GraphPoint graphPoint) {
        points.add(graphPoint.x);
        points.add(graphPoint.y);
        sortedXvalues.add(graphPoint.x);
        sortedYvalues.add(graphPoint.y);

    }

    /**
     * Each remove(0) shifts the list, so the first call takes the x and the second the y of the
     * oldest pair.
     */
    public void removeOldestPoint() {
        sortedXvalues.remove(points.remove(0));
        sortedYvalues.remove(points.remove(0));
    }

    /**
     * Works from the end, so y leaves before x.
     */
    public void removeNewestPoint() {
        sortedYvalues.remove(points.remove(points.size() - 1));
        sortedXvalues.remove(points.remove(points.size() - 1));
    }

    public ArrayList<Number> getListOfPoints() {
        return points;
    }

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

    public boolean isFirstPointInDomainView(long domainView) {
        return points.size() > 0 ? (points.get(0).longValue() >= domainView) : false;
    }

    /**
     * Needs more than two entries, i.e. at least two pairs; otherwise x and y stay 0.
     */
    public GraphPoint getNewestPoint() {
        GraphPoint graphPoint = new GraphPoint();

        if (points.size() > 2) {
            graphPoint.x = points.get(points.size() - 2).longValue();
            graphPoint.y = points.get(points.size() - 1).floatValue();
        }
        return graphPoint;
    }

    /**
     * Bounds take every incoming value. A pair is appended only if its x is absent; as y values
     * are Float and x values Long, contains matches only x entries.
     */
    public void mergeNewGraphData(AssetGraphData graphData) {
        if (!graphData.points.isEmpty()) {
            if (!graphData.sortedXvalues.isEmpty()) {
                sortedXvalues.addAll(graphData.sortedXvalues);
            }

            if (!graphData.sortedYvalues.isEmpty()) {
                sortedYvalues.addAll(graphData.sortedYvalues);
            }

            for (int i = 0; i < graphData.points.size(); i += 2) {
                if (!points.contains(graphData.points.get(i))) {
                    points.add(graphData.points.get(i));
                    points.add(graphData.points.get(i + 1));
                }
            }
        }
    }
}
