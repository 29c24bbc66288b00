package com.ixmelor.sdk;

/**
 * Wall clock of the SDK, in milliseconds since the epoch.
 */
public final class Clock {

  public static long now() {
    return System.currentTimeMillis();
  }

  /**
   * The "timestamp" of uploaded reports: milliseconds, like the request events' timestamps.
   */
  public static long timestamp() {
    // Same unit as now(), so report timestamps and event timestamps compare directly.
    return now();
  }
}
