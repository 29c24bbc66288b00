/*
 * Runs one proxy health check, with retry allowed, on each scheduled execution.
 */
package com.ixmelor.sdk;

/**
 * Scheduled by HealthChecker.start at a fixed rate; each run calls checkProxy(false), so a failed
 * first attempt may still refresh the proxy and try once more.
 */
final class ProxyCheckTask implements Runnable {
  final HealthChecker checker;

  ProxyCheckTask(HealthChecker healthChecker) {
    this.checker = healthChecker;
  }

  public final void run() {
    this.checker.checkProxy(false);
  }
}
