/*
 * Plain holder for one candle's time and prices.
 */
package com.ellebex.net.graph;

public class CandleGraphPoint {
    public long x;
    public float Open;
    public float Close;
    public float High;
    public float Low;
}
