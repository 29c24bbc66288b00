package com.ixmelor.sdk;

import android.os.HandlerThread;

import com.ixmelor.cproxy.CProxyJNI;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Periodically probes the local proxy over HTTP and switches traffic off and on through the
 * selector and listener as it fails or recovers.
 */
public class HealthChecker {

  private static final String TAG = HealthChecker.class.getSimpleName();

  private final int defaultIntervalMs = 3000;
  private int intervalMs;

  private ConnectionLifecycle listener;
  private ScheduledExecutorService executor;
  private ScheduledFuture checkFuture;

  CProxyJNI proxyJni;
  private HostPatternProxySelector proxyState;
  private boolean running = false;
  private boolean disabled = false;

  public HealthChecker(int interval, CProxyJNI proxyJni, HostPatternProxySelector proxySelector, ConnectionLifecycle lifecycle) {
    this.proxyJni = proxyJni;
    this.proxyState = proxySelector;
    this.listener = lifecycle;
    // A zero or negative interval falls back to the 3000 ms default, so scheduleAtFixedRate never
    // gets a non-positive period.
    if (interval <= 0) {
      this.intervalMs = defaultIntervalMs;
    } else {
      this.intervalMs = interval;
    }
  }

  /**
   * Runs on the executor thread from a failed check; stopping first keeps further checks from
   * piling up while recovery runs on the same single thread.
   */
  private void scheduleRecovery() {
    stop();
    proxyState.enabled = false;
    listener.onProxyDown();
    // Only safe after start has created the executor; calling it earlier would hit a null
    // executor.
    executor.submit(new ProxyRecoveryTask(this));
  }

  /**
   * The executor is created once and reused; a repeat call while running, or after disable,
   * schedules nothing new.
   */
  public final synchronized void start() {
    if (executor == null) {
      new HandlerThread("NMHealthChecker").start();
      executor = Executors.newSingleThreadScheduledExecutor();
    }
    if (!disabled && !running) {
      // Zero initial delay makes the first probe run at once, then every intervalMs.
      checkFuture = executor.scheduleAtFixedRate(new ProxyCheckTask(this), 0, intervalMs, TimeUnit.MILLISECONDS);
      running = true;
    }
  }

  /**
   * Cancels with interruption but keeps the executor alive, so start and queued recovery can
   * reuse it.
   */
  public final synchronized void stop() {
    if (running) {
      if (checkFuture != null) {
        checkFuture.cancel(true);
      }
      running = false;
    }
  }

  /**
   * Only blocks future start calls; a check already scheduled keeps running until stop.
   */
  public final synchronized void disable() {
    disabled = true;
  }

  /**
   * A non-200 reply triggers recovery at once; an IOException first gets one retry after
   * refreshing the listener and proxy port.
   */
  public final void checkProxy(boolean alreadyRetried) {
    HttpURLConnection connection = null;
    try {
      connection = (HttpURLConnection) new URL("http://127.0.0.1:" + CProxyJNI.getProxyPort()).openConnection();
      connection.setUseCaches(false);
      connection.setConnectTimeout(intervalMs);
      connection.setReadTimeout(intervalMs);
      int responseCode = connection.getResponseCode();

      if (responseCode != 200) {
        scheduleRecovery();
      } else if (!proxyState.enabled) {
        proxyState.enabled = true;
        listener.onProxyUp();
      }
    } catch (IOException e) {
      // The retry passes true, so recursion is at most one level deep.
      if (!alreadyRetried) {
        // Re-register the listener and point the proxy at the current port, then check once more
        CProxyJNI.refreshListener();
        proxyJni.proxyState.setProxy(ProxySetupTask.createProxy(CProxyJNI.getPort()));
        checkProxy(true);
      } else {
        scheduleRecovery();
      }
    } finally {
      if (connection != null) {
        connection.disconnect();
      }
    }
  }
}
