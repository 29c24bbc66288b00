package com.ixmelor.sdk;

import android.content.Context;

import com.ixmelor.cproxy.CProxyJNI;

/**
 * Lifecycle of the local proxy listener. While it runs, the listener's address is also published
 * as the process's http/https proxy properties, for HTTP stacks that read those instead of the
 * ProxySelector; they are cleared while the proxy is stopped or down.
 */
public class ConnectionLifecycle {
  private static final String TAG = ConnectionLifecycle.class.getSimpleName();
  private static final String[] PROXY_PROPERTIES = {"http", "https"};

  private final String host;

  public ConnectionLifecycle(Context context, CProxyJNI proxy, String host) {
    this.host = host;
  }

  /**
   * Restarts the native listener if it has died; true when it listens on a port. Calling it
   * again while running only refreshes the published port.
   */
  public boolean start() {
    CProxyJNI.refreshListener();
    int port = CProxyJNI.getPort();
    if (port == 0) {
      return false;
    }
    publish(port);
    Logger.info(TAG, "Local proxy listening on " + host + ":" + port);
    return true;
  }

  public void stop() {
    publish(0);
  }

  void onProxyDown() {
    Logger.warn(TAG, "Local proxy failed its health check; traffic goes direct");
    publish(0);
  }

  void onProxyUp() {
    publish(CProxyJNI.getPort());
  }

  private void publish(int port) {
    for (String scheme : PROXY_PROPERTIES) {
      if (port == 0) {
        System.clearProperty(scheme + ".proxyHost");
        System.clearProperty(scheme + ".proxyPort");
      } else {
        System.setProperty(scheme + ".proxyHost", host);
        System.setProperty(scheme + ".proxyPort", Integer.toString(port));
      }
    }
  }
}
