/*
 * Re-initialises the proxy after a failed health check, then resumes or stops the periodic checks.
 */
package com.ixmelor.sdk;

final class ProxyRecoveryTask implements Runnable {
  final HealthChecker checker;

  ProxyRecoveryTask(HealthChecker healthChecker) {
    this.checker = healthChecker;
  }

  public final void run() {
    // Submitted by HealthChecker.scheduleRecovery, which has already stopped the checks; a true
    // result restarts them, unless the checker has been disabled.
    if (this.checker.proxyJni.initializeProxy()) {
      this.checker.start();
    } else {
      // Keeps the checker stopped; nothing in this task schedules another attempt.
      this.checker.stop();
    }
  }
}
