package com.ixmelor.sdk;

import android.content.Context;

import com.ixmelor.cproxy.CProxyJNI;

/**
 * Lifecycle of the local proxy listener; traffic reaches it only through the ProxySelector.
 */
public class ConnectionLifecycle {
  private static final String TAG = ConnectionLifecycle.class.getSimpleName();

  private final String host;

  public ConnectionLifecycle(Context context, CProxyJNI proxy, String host) {
    this.host = host;
  }

  /**
   * Restarts the native listener if it has died; true when it listens on a port.
   */
  public boolean start() {
    // Refresh first, so the port read next belongs to a listener restarted by this call.
    CProxyJNI.refreshListener();
    int port = CProxyJNI.getPort();
    // A port of 0 means nothing is listening, and the caller gets false.
    if (port == 0) {
      return false;
    }
    Logger.info(TAG, "Local proxy listening on " + host + ":" + port);
    return true;
  }

  public void stop() {
  }

  void onProxyDown() {
    Logger.warn(TAG, "Local proxy failed its health check; traffic goes direct");
  }

  void onProxyUp() {
  }
}
