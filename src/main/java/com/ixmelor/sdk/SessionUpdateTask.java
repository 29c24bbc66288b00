/*
 * Started by InitTask when a session URL from a cached config exists. If the fresh config's
 * session URL differs case-insensitively, the stats dispatcher is told of the change, and then the
 * dispatcher starts.
 */
package com.ixmelor.sdk;

final class SessionUpdateTask implements Runnable {

  final IxmelorCore sdk;
  final PortalConfig config;
  final String url;

  SessionUpdateTask(IxmelorCore sdk, PortalConfig config, String url) {
    this.sdk = sdk;
    this.config = config;
    this.url = url;
  }

  @Override
  public final void run() {
    final MetricsBatcher statsDispatcher = sdk.proxy.getStatsDispatcher();
    if (!config.sessionUrl.equalsIgnoreCase(url)) {
      statsDispatcher.updatePopChange(url, config.sessionUrl);
    }
    sdk.proxy.getStatsDispatcher().start();
  }
}
