/*
 * Holds the SDK state as a static instance. initialize checks the context and OS level, wires
 * Picasso to stats interceptors when Picasso is present, stores app and device details and honours
 * a saved hibernate window. It then runs InitTask from a cached config and/or on a background
 * thread from the portal, or registers RetryInitReceiver when offline. InitTask calls
 * configureCProxy and configureProxySelector, which set up the native proxy and the selector and
 * loopback lifecycle pair once. The initialized, authenticated and shutDown flags gate repeat
 * calls, and shutdown undoes the setup.
 */
package com.ixmelor.sdk;

import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.ixmelor.cproxy.CProxyJNI;
import com.squareup.picasso.Downloader;
import com.squareup.picasso.OkHttpDownloader;
import com.squareup.picasso.Picasso;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.ObjectInputStream;

import okhttp3.OkHttpClient;

public class IxmelorCore {

  public static final String TAG = IxmelorCore.class.getSimpleName();

  private static IxmelorCore instance = new IxmelorCore();

  public static IxmelorCore getInstance() {
    return instance;
  }

  /**
   * Picasso.setSingletonInstance throws IllegalStateException when a singleton already exists, for
   * example when the app built one before initialize; that case is only logged.
   */
  private static void setupPicasso(Context context, Downloader downloader) {
    Picasso picasso = new Picasso.Builder(context)
        .downloader(downloader).build();
    try {
      Picasso.setSingletonInstance(picasso);
    } catch (IllegalStateException e) {
      Logger.error(TAG, "Cannot initialize Picasso", e);
    }
  }

  HostPatternProxySelector proxySelector;
  ConnectionLifecycle localProxy;
  public Runnable initCallback;
  public CProxyJNI proxy = new CProxyJNI();
  /**
   * Set by InitTask once a portal or cached config is in hand, before setup finishes. initialize
   * refuses repeat calls while it is true, and shutdown clears it.
   */
  public boolean authenticated = false;
  public boolean initialized = false;
  public boolean accelerated = false;
  public Context context;
  public String apiKey;

  String packageName;
  String appVersion;
  NetworkMonitor portalClient;
  /**
   * Native proxy setup time in milliseconds, measured by configureCProxy and copied into the
   * delayed init stats task.
   */
  long cpTime;
  HealthChecker proxyWatcher;
  ConnectivityReceiver connectivityReceiver;
  private RetryInitReceiver retryReceiver;
  ForegroundTracker lifecycleTracker;

  private final String hibernateFileName = "com.ixmelor.NMHibernateFile";
  private final String hibernateStartTimeKey = "NMHibernateStartTime";
  private final String hibernateDurationKey = "NMHibernateDuration";
  private final String cachedConfigFileName = "com.ixmelor.CachedConfigFile";

  boolean shutDown = false;
  private boolean cachePending = false;

  public IxmelorCore(){
  }

  /**
   * Builds the proxy selector and the loopback connection lifecycle only once; after
   * initialization it just returns true. Both objects are handed to the native proxy wrapper
   * before the start attempt. The result is true only when the selector has proxies and the
   * lifecycle starts, and in that case the selector is enabled. Any throwable gives false.
   */
  final boolean configureProxySelector(PortalConfig config) {
    try {
      if (initialized) {
        return true;
      }
      proxySelector = new ProxySetupTask(
              CProxyJNI.getProxyPort(), config.proxyMode, config.proxyHosts)
              .createSelector();
      localProxy = new ConnectionLifecycle(context, proxy, "127.0.0.1");
      // pass shared state to JNI
      proxy.proxyState = proxySelector;
      proxy.lifecycle = localProxy;

      if (proxySelector.hasProxies() && localProxy.start()) {
        proxySelector.enabled = true;
        return true;
      }
    } catch (Throwable t) {
      // noop
    }
    return false;
  }

  /**
   * Synchronized so the success path and the failure path of InitTask cannot both start the
   * callback; clearing it after the start keeps it to one run.
   */
  final synchronized void runInitCallback() {
    if (initCallback != null) {
      new Thread(initCallback).start();
      initCallback = null;
    }
  }

  /**
   * Takes a config, and modifies the proxy to use it.
   * @return true if successful, false on failure
   */
  final boolean configureCProxy(PortalConfig config) {
    long setupStart = System.nanoTime();
    if (!initialized) {
      // Begin NProxy setup: load the native library once
      try {
        // proxy.initialized guards against loading and staging the native library twice when init is
        // retried after a failure.
        if (!proxy.initialized) {
          System.loadLibrary("cproxy");
          CProxyJNI.setClientKey(apiKey);
          CProxyJNI.reportMetrics(Integer.MIN_VALUE, "sct", -1, "sct2", -1, -1,
                  new long[]{-1L, 0L, 1L, 2L, 3L, 4L, 5L},
                  new long[]{-1L, 0L, 1L, 2L, 3L, 4L, 5L, 6L},
                  new long[]{-1L, 0L, 1L, 2L, 3L, 4L},
                  new long[]{-1L, 0L, 1L, 2L, 3L, 4L, 5L, 6L, 7L, 8L, 9L, 10L}, "alpn2");
          CProxyJNI.reportSuspended("SHOULD_CALL_THROUGH", "call_through");
        }
      } catch (Throwable ignore) {
      }
      // pass the host list to the native proxy
      if (!proxy.initialized && config.proxyMode != ProxyMode.ALL) {
        // Runs only before the native proxy is up and when not every host is proxied. Hosts go in
        // as one comma-separated string, to slot 7 for INCLUDE and slot 8 otherwise, so INCLUDE
        // with a.com and b.com sends "a.com,b.com" to slot 7.
        CProxyJNI.setString(config.proxyMode == ProxyMode.INCLUDE ? 7 : 8,
                TextUtils.join(",", config.proxyHosts));
      }
    }
    if (CProxyJNI.getInstance() == null) {
      CProxyJNI.setInstance(proxy);
    }
    // apply proxy updates
    if (!config.valid) {
      // An invalid config fails here and a disabled one next. An empty server list fails only
      // before first initialization; later configs without servers keep the list set earlier.
      return false;
    } else if (!config.ixmelorEnabled) {
      Logger.info("Initialization",
              "Ixmelor is not enabled. Please check your portal configurations settings.");
      return false;
    } else if (config.serverList.length == 0 && !initialized) {
      return false;
    } else {
      // update server list
      if (config.serverList.length > 0) {
        CProxyJNI.setServerTime(config.serverTime);
        CProxyJNI.setServerList(config.serverList);
        proxy.serverListSet = true;
      }

      // apply session flags and start the native proxy if needed
      try {
        // Flags are copied on every call and pushed to native code below, so a refreshed config
        // changes them even after the proxy is running.
        proxy.keepAlive = config.keepAlive;
        proxy.dnsCache = config.dnsCache;
        proxy.gzipEnabled = config.gzipEnabled;
        proxy.http2Enabled = config.http2Enabled;
        if (!proxy.initialized) {
          CProxyJNI.reportMetrics(Integer.MAX_VALUE, "ss", 0, "ss2", 0, 0,
                  new long[]{0L, 1L, 2L, 3L, 4L, 5L, 6L},
                  new long[]{0L, 1L, 2L, 3L, 4L, 5L, 6L, 7L},
                  new long[]{0L, 1L, 2L, 3L, 4L, 5L},
                  new long[]{0L, 1L, 2L, 3L, 4L, 5L, 6L, 7L, 8L, 9L, 10L, 11L}, "alpn");
          CProxyJNI.reportSuspended("SHOULD_SETUP", "setup");
          int result = CProxyJNI.init();
          // Native init results 0 and 1 both count as success; anything else returns false and
          // leaves the one-time setup to be tried again.
          proxy.initialized = result == 0 || result == 1;
          if (!proxy.initialized) {
            return proxy.initialized;
          }
          // native set-up time for the init stats report, in milliseconds rounded up
          cpTime = (System.nanoTime() - setupStart + 999999) / 1000000;
          // An explicit acceleration request keeps its value; only when there is none does the
          // config's accelerationDisabled decide.
          if (!proxy.accelerationRequested) {
            proxy.enabled = !config.accelerationDisabled;
          }
          CProxyJNI.setValue(1, proxy.enabled ? 0 : 1);
        }
        CProxyJNI.setValue(2, proxy.keepAlive ? 1 : 0);
        CProxyJNI.setValue(3, proxy.dnsCache ? 1 : 0);
        CProxyJNI.setValue(4, proxy.gzipEnabled ? 1 : 0);
        CProxyJNI.setValue(13, proxy.http2Enabled ? 1 : 0);
      } catch (Exception e) {
        // A failure here marks the native proxy as not initialized, so a later call repeats the
        // one-time setup path.
        proxy.initialized = false;
      }
      return proxy.initialized;
    }
  }

  private PortalConfig readCachedConfig() {
    try {
      final FileInputStream fileIn = context.openFileInput(cachedConfigFileName);
      final ObjectInputStream objIn = new ObjectInputStream(fileIn);
      final PortalConfig config = (PortalConfig) objIn.readObject();
      objIn.close();
      fileIn.close();
      // Expiry falls cacheExpiry milliseconds after serverTime, which is in seconds. For example,
      // serverTime 1,000 and cacheExpiry 60,000 expire at 1,060,000 ms, after which the file is
      // deleted. A missing or unreadable file gives null, and an unreadable one is left in place.
      if (config.cacheExpiry + (config.serverTime * 1000) <= Clock.now()) {
        context.deleteFile(cachedConfigFileName);
        return null;
      } else {
        return config;
      }
    } catch (FileNotFoundException ignore) {
    } catch (Exception e) {
      // ignore unreadable cache
    }
    return null;
  }

  private static boolean isPicassoAvailable() {
    try {
      Class.forName("com.squareup.picasso.Picasso");
      return true;
    } catch (ClassNotFoundException e) {
      return false;
    }
  }

  public final void initialize(Context context, String apiKey, Runnable initCallback) {
    // unify all uncaught initialization exceptions
    try {
      if (initialized) {
        Logger.info("Initialization",
                "Ixmelor is already initialized. Aborting initialize call.");
        return;
      }
      if (authenticated) {
        Logger.info("Initialization",
                "Ixmelor is already authenticated. " +
                "Initialization in progress or failed. " +
                "Aborting initialize call.");
        return;
      }
      // An Application is required because InitTask and shutdown cast the context to register and
      // unregister activity lifecycle callbacks.
      if (context instanceof Application == false) {
        Logger.info("Initialization",
                "Application context required. Please use " +
                "getApplicationContext() to initialize Ixmelor");
        return;
      }
      if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
        Logger.info("Initialization",
                "Ixmelor does not yet support this Android OS version. Aborting initialize call.");
        return;
      }
      // Downloaders are tried in order: OkHttp3 with Picasso's own OkHttp3Downloader, then OkHttp3
      // with the com.jakewharton downloader, then legacy OkHttp 2. Each installs a stats
      // interceptor on its client.
      if (isPicassoAvailable()) {
        boolean picassoConfigured = false;
        boolean okHttp3Available = true;
        try {
          //noinspection ResultOfMethodCallIgnored
          Class.forName("okhttp3.OkHttpClient");
        } catch (ClassNotFoundException ignore) {
          // okhttp3 not found
          okHttp3Available = false;
        }
        if (okHttp3Available) {
          try {
            //noinspection ResultOfMethodCallIgnored
            Class.forName("com.squareup.picasso.OkHttp3Downloader");
            // attempt to install okhttp downloader
            final OkHttpClient client = new OkHttpClient.Builder()
                .addNetworkInterceptor(new StatsInterceptor())
                .build();
            try {
              final Downloader downloader = (Downloader)Class
                      .forName("com.squareup.picasso.OkHttp3Downloader")
                      .getConstructor(OkHttpClient.class)
                      .newInstance(client);
              setupPicasso(context, downloader);
            } catch (Exception e) {
              Logger.error(TAG, "Failed to initialize Picasso with built-in OkHttp3Downloader", e);
            }
            // Set even when the reflective construction above failed, so the legacy OkHttp 2
            // fallback is then not tried.
            picassoConfigured = true;
          } catch (ClassNotFoundException ignore) {
            // okhttp3 supported downloader not found
            try {
              //noinspection ResultOfMethodCallIgnored
              Class.forName("com.jakewharton.picasso.OkHttp3Downloader");
              // attempt to install okhttp downloader
              final OkHttpClient client = new OkHttpClient.Builder()
                  .addNetworkInterceptor(new StatsInterceptor())
                  .build();
              setupPicasso(context, new com.jakewharton.picasso.OkHttp3Downloader(client));
              picassoConfigured = true;
            } catch (ClassNotFoundException ignored) {
              // okhttp3 downloader not found
            }
          }
        }
        if (!picassoConfigured) {
          try {
            //noinspection ResultOfMethodCallIgnored
            Class.forName("com.squareup.okhttp.OkHttpClient");
            // attempt to install legacy okhttp downloader
            final com.squareup.okhttp.OkHttpClient client = new com.squareup.okhttp.OkHttpClient();
            client.networkInterceptors().add(new LegacyStatsInterceptor());
            setupPicasso(context, new OkHttpDownloader(client));
          } catch (ClassNotFoundException ignored) {
            // okhttp2 not found
          }
        }
      }

      this.context = context;
      this.apiKey = apiKey;
      this.packageName = context.getPackageName();
      PackageManager packageManager = context.getPackageManager();
      try {
        this.appVersion =
            packageManager.getPackageInfo(packageName, 0).versionName;
      } catch (PackageManager.NameNotFoundException e) {
        this.appVersion = "?";
      }
      DeviceInfo.loadDeviceIdentifier(this.context);
      this.initCallback = initCallback;

      SharedPreferences sharedPrefs =
          this.context.getSharedPreferences(hibernateFileName, Context.MODE_PRIVATE);
      long currentTime = Clock.now();
      long savedHibernateStartTime = sharedPrefs.
          getLong(hibernateStartTimeKey, -1);
      long savedHibernateDuration = sharedPrefs.getLong(hibernateDurationKey, -1);
      // Skips init while inside the saved hibernate window written by InitTask. A start of 10,000
      // ms and a duration of 5,000 ms block calls until 15,000 ms; a start of -1 means no window.
      if (savedHibernateStartTime != -1 && currentTime < (savedHibernateStartTime + savedHibernateDuration)) {
        Logger.info("Initialization", "Ixmelor SDK is currently in hibernate mode.");
      } else {
        if (NetworkInfos.isConnected(this.context)) {
          InitTask initTask, firstTask;
          PortalConfig cachedConfig = readCachedConfig();
          boolean asyncUpdateEligible = !cachePending;
          initTask = firstTask = new InitTask(this);
          if (cachedConfig != null || asyncUpdateEligible) {
            if (cachedConfig != null) {
              // enqueue task with cached config
              firstTask = new InitTask(this);
              // A cached config is applied synchronously first. The background task then fetches a
              // fresh one, and because it carries the cached session URL, InitTask updates the
              // existing session instead of starting a new flush.
              firstTask.cachedConfig=cachedConfig;
              firstTask.run();
              // pass the session url, we have it from initial task
              initTask.url = cachedConfig.sessionUrl;
            }
            if (Math.random() > 0.95) { // upload stats about 5% of the time
              InitStatsUploadTask uploadStatsTask =
                      new InitStatsUploadTask(this.apiKey, appVersion, this.portalClient);
              // a negative total time records the task creation time
              uploadStatsTask.totalTime = Clock.now() * -1;
              // InitTask adds Clock.now() to the negative creation time to get the wait, so a task
              // created at 1,000 ms and run at 1,400 ms gives 400. It also fills in cpTime and the
              // portal client, which may still be null here.
              initTask.delayedTask = uploadStatsTask;
            }
            new Thread(initTask).start();
          }  else {
            // Do this immediately.
            firstTask.run();
          }
        } else {
          // When offline, RetryInitReceiver calls initialize again with the stored context, key
          // and callback once a connection appears.
          retryReceiver = new RetryInitReceiver(this);
          this.context.registerReceiver(retryReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
        }
      }
    } catch (Throwable t) {
      // noop
    }
  }

  /**
   * Synchronized with runInitCallback. It stops the watcher, selector and local lifecycle, clears
   * the state flags and sets shutDown before unregistering; a throw at any step skips the rest.
   */
  public final synchronized void shutdown() {
    try {
      if (proxyWatcher != null) {
        proxyWatcher.disable();
        proxyWatcher.stop();
      }
      if (proxySelector != null) {
        proxySelector.enabled = false;
      }
      if (localProxy != null) {
        localProxy.stop();
      }
      initialized = false;
      accelerated = false;
      authenticated = false;
      shutDown = true;

      if (lifecycleTracker != null) {
        ((Application) context).
                unregisterActivityLifecycleCallbacks(lifecycleTracker);
      }
      if (connectivityReceiver != null) {
        context.unregisterReceiver(connectivityReceiver);
      }
      // RetryInitReceiver unregisters itself when it fires, so this call can throw
      // IllegalArgumentException; because it comes last, the catch below skips no later step.
      if (retryReceiver != null) {
        context.unregisterReceiver(retryReceiver);
      }
    } catch (Throwable t) {
      // noop
    }
  }


}
