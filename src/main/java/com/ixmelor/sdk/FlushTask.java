/*
 * Repeating flush step: flushes the owner's pending batch, then reposts the owner's flushTask,
 * which is this same object, on the owner's handler after flushIntervalMs.
 */
package com.ixmelor.sdk;

final class FlushTask implements Runnable {

    final MetricsBatcher owner;

    FlushTask(MetricsBatcher owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        this.owner.flush();
        this.owner.handler.postDelayed(this.owner.flushTask, this.owner.flushIntervalMs);
    }
}
