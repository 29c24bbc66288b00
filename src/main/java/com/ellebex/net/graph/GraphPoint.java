/*
 * Single time/value sample used by line graphs and tick updates.
 */
package com.ellebex.net.graph;

public class GraphPoint {
    public long x;
    public float y;

}
