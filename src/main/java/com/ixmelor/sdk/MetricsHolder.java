/*
 * Write-once holder for the process-wide MetricsBatcher. setInstance throws AssertionError if an
 * instance is already stored, and getInstance throws it while none has been set.
 */
package com.ixmelor.sdk;

public final class MetricsHolder {
    private static MetricsBatcher instance = null;

    public static MetricsBatcher getInstance() {
        if (instance == null) {
            throw new AssertionError();
        }
        return instance;
    }

    public static synchronized void setInstance(MetricsBatcher dispatcher) {
        if (instance != null) {
            throw new AssertionError();
        }
        instance = dispatcher;
    }
}
