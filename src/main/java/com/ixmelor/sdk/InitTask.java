package com.ixmelor.sdk;

import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

public final class InitTask implements Runnable {

  final IxmelorCore sdk;

  String url;
  PortalConfig cachedConfig;
  InitStatsUploadTask delayedTask;

  protected InitTask(IxmelorCore sdk) {
    this.sdk = sdk;
  }

  /**
   * Any path that does not reach a configured proxy selector leaves error set, and the finally
   * block shuts the SDK down and still fires the init callback.
   */
  @Override
  public final void run() {
    boolean error = true;
    try {
      if (sdk.shutDown) {
        return;
      }

      if (sdk.portalClient == null) {
        sdk.portalClient = new NetworkMonitor(sdk.context, sdk.apiKey,
                sdk.appVersion, sdk.packageName);
      }

      // With no cached config, block until the portal answers; a null result, failure or interrupt
      // returns and so triggers shutdown.
      if (cachedConfig == null) {
        sdk.portalClient.refreshNetworkState();
        Future<PortalConfig> configFuture =
                sdk.portalClient.submitTask(sdk.proxy, delayedTask);
        try {
          cachedConfig = configFuture.get();
          if (cachedConfig == null) {
            return;
          }
        } catch (ExecutionException exec) {
          // abort initialization
          return;
        } catch (InterruptedException e) {
          // abort initialization
          return;
        }
      } else {
        // this is not from portal, server time is used without drift
        cachedConfig.serverTime = Clock.now() / 1000;
      }

      SharedPreferences sharedPrefs =
          sdk.context.getSharedPreferences("com.ixmelor.NMHibernateFile", Context.MODE_PRIVATE);
      SharedPreferences.Editor editor = sharedPrefs.edit();
      // Hibernation state is rewritten on every successful fetch, so a config that does not
      // hibernate clears an earlier hibernation.
      editor.putLong("NMHibernateStartTime", cachedConfig.hibernating ?
          Clock.now() : -1);
      editor.putLong("NMHibernateDuration", cachedConfig.hibernating ?
          cachedConfig.hibernateDuration : -1);
      editor.apply();

      // written is set in the saved copy only: a config read back from the cache file is not
      // written again, and a freshly fetched one still starts flushing below.
      if (cachedConfig != null && cachedConfig.valid && !cachedConfig.written) {
        // persist the configuration, or drop the cache when it is expired
        if (cachedConfig.cacheExpiry < 0) {
          sdk.context.deleteFile("com.ixmelor.CachedConfigFile");
        } else {
          try {
            final FileOutputStream fileOut =
                    sdk.context.openFileOutput("com.ixmelor.CachedConfigFile",
                            Context.MODE_PRIVATE);
            final ObjectOutputStream objOut = new ObjectOutputStream(fileOut);
            cachedConfig.written = true;
            objOut.writeObject(cachedConfig);
            cachedConfig.written = false;
            objOut.close();
            fileOut.close();
          } catch (IOException e) {
            // ignore cache write failures
          }
        }
      }

      // Set before the proxy is configured, so initialize calls made during or after a failed
      // attempt are rejected.
      if (!sdk.initialized) {
        sdk.authenticated = true;
      }

      if (!cachedConfig.ixmelorEnabled) {
        Logger.info("Initialization",
                "Ixmelor is not enabled. Check your portal " +
                        "configurations if this is in error.");
      }

      if (cachedConfig.ixmelorEnabled == false) {
        return;
      }

      if (!sdk.configureCProxy(cachedConfig)) {
        return;
      }

      // apply metrics collection changes (or not)
      if (sdk.proxy.getStatsDispatcher() == null) {
        // No session exists yet, so create one
        MetricsBatcher dispatcher =
                new MetricsBatcher(cachedConfig.flushIntervalMs,
                        cachedConfig.batchSize, sdk.apiKey, sdk.appVersion,
                        sdk.portalClient, sdk.proxy);
        sdk.proxy.setStatsDispatcher(dispatcher);
        MetricsHolder.setInstance(dispatcher);
        // url is set only on the background run that follows a cached config, and written is true
        // for cached configs, so flushing starts here only when there was no cache.
        if (url == null && !cachedConfig.written) {
          // this is the first round we are run in this app instance, start flushing
          dispatcher.start();
        }
      } else if (url != null) {
        // The session may have moved to a different server since the cached config was saved; that
        // update runs on its own thread.
        new Thread(new SessionUpdateTask(sdk, cachedConfig, url)).start();
      } else {
        sdk.proxy.getStatsDispatcher().start();
      }

      if (sdk.configureProxySelector(cachedConfig)) {

        // The health checker and receivers are created only on the first success; later runs reuse
        // the ones already registered.
        if (!sdk.initialized) {
          sdk.proxyWatcher =
                  new HealthChecker(cachedConfig.healthIntervalMs, sdk.proxy,
                          sdk.proxySelector, sdk.localProxy);
        }

        if (!sdk.initialized) {
          IntentFilter network = new IntentFilter();
          network.addAction("android.net.wifi.STATE_CHANGE");
          network.addAction("android.net.conn.CONNECTIVITY_CHANGE");
          sdk.connectivityReceiver = new ConnectivityReceiver(
                  sdk.proxy, sdk.portalClient, sdk.proxyWatcher,
                  sdk.proxySelector, sdk.localProxy);
          sdk.context.registerReceiver(sdk.connectivityReceiver, network);
          sdk.lifecycleTracker = new ForegroundTracker(
                  sdk.proxyWatcher, sdk.proxySelector, sdk.localProxy);
          ((Application) sdk.context).
                  registerActivityLifecycleCallbacks(sdk.lifecycleTracker);
        }
        // maintain "is enabled" state
        sdk.accelerated = !sdk.proxy.isDisabled();
        error = false;

        // schedule delayed report submission
        if (delayedTask != null) {
          // update start end time with current time - offset from task creation time
          if (delayedTask.totalTime >= 0) {
            delayedTask.totalTime = -1;
          } else {
            delayedTask.totalTime += Clock.now();
          }
          // on a first start the task was made before the portal client existed
          delayedTask.cpTime = sdk.cpTime;
          delayedTask.networkMonitor = sdk.portalClient;
          delayedTask.run();
        }
        ProxyUrlStreamHandlerFactory.install();

        if (!sdk.initialized) {
          sdk.initialized = true;
          sdk.runInitCallback();
          Logger.info("Initialization",
                  "Completed initialization for Ixmelor v2.4.1");
        }
      }
    } catch (Throwable t) {
      // handled below
      error = true;
    } finally {
      if (error) {
        sdk.shutdown();
        sdk.runInitCallback();
      }
    }
  }
}
