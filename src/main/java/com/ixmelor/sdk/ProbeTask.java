/*
 * Builds the JSON request body once, in the constructor, from app, device and network values. Each
 * call() adds the proxy's pass-through flag, POSTs the body over HTTPS using SdkConfig's URL and
 * timeouts, and parses a 200 reply into a PortalConfig. Any failure is logged and gives null. When
 * an InitStatsUploadTask is passed in, call() also writes the measured portal round-trip time into
 * that task's porTime field.
 */
package com.ixmelor.sdk;

import com.ixmelor.cproxy.CProxyJNI;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the portal's session-init URL for the session configuration, sending the app key, app,
 * device and a copy of the network values. Returns null when the portal refuses the key or
 * cannot be reached, which aborts initialization.
 */
public final class ProbeTask implements Callable<PortalConfig> {
  private static final String TAG = ProbeTask.class.getSimpleName();

  private final CProxyJNI proxy;
  private final InitStatsUploadTask statsTask;
  /**
   * Filled once and reused by every call(); each call overwrites "passthru", so repeated calls
   * send the proxy's current flag.
   */
  private final JSONObject request = new JSONObject();

  /**
   * NetworkMonitor hands the app version and package name over as deviceId and sessionId.
   */
  public ProbeTask(CProxyJNI proxy, InitStatsUploadTask statsTask, String appKey, String appVersion,
                   String packageName, String platform, String deviceIdentifier, String deviceModel,
                   int sdkInt, NetworkType networkType, MobileSubtype networkSubtype,
                   String operatorName, boolean fastNetwork, String ipAddress) {
    this.proxy = proxy;
    this.statsTask = statsTask;
    try {
      request.put("clientkey", appKey);
      request.put("app_ver", appVersion);
      request.put("package", packageName);
      request.put("os", platform);
      request.put("os_ver", Integer.toString(sdkInt));
      request.put("sdk_ver", "2.4.1");
      request.put("device_id", deviceIdentifier);
      request.put("model", deviceModel);
      request.put("net_type", networkType.apiName);
      // On Wi-Fi the sub-type is always sent as "WIFI", whatever networkSubtype holds. Otherwise
      // networkSubtype must be non-null, and its subtypeName is sent, e.g. "LTE".
      request.put("net_sub_type", networkType == NetworkType.WIFI ? "WIFI" : networkSubtype.subtypeName);
      request.put("net_op", operatorName);
      request.put("is_fast", fastNetwork);
      request.put("clientip", ipAddress);
    } catch (JSONException e) {
      // keys are fixed strings
    }
  }

  @Override
  public PortalConfig call() {
    long start = Clock.now();
    HttpsURLConnection conn = null;
    try {
      // Set here rather than in the constructor, so the value reflects the proxy's state when the
      // request is actually sent.
      request.put("passthru", proxy.isDisabled());
      // The cast holds only when SdkConfig's session-init URL uses https.
      conn = (HttpsURLConnection) new URL(SdkConfig.getSessionInitUrl()).openConnection();
      conn.setConnectTimeout(SdkConfig.getConnectTimeout());
      conn.setReadTimeout(SdkConfig.getReadTimeout());
      conn.setUseCaches(false);
      conn.setRequestMethod("POST");
      conn.setRequestProperty("Content-Type", "application/json");
      conn.setDoOutput(true);
      OutputStream os = conn.getOutputStream();
      os.write(request.toString().getBytes("UTF-8"));
      os.close();

      int responseCode = conn.getResponseCode();
      // Only exactly 200 is accepted. Any other status, including other 2xx codes, returns null
      // without reading the body.
      if (responseCode != 200) {
        Logger.warn(TAG, "Session init refused, response code " + responseCode);
        return null;
      }
      InputStream in = conn.getInputStream();
      String body = SdkConfig.readStream(in);
      in.close();
      if (statsTask != null) {
        // portal time for the init stats report
        statsTask.porTime = Clock.now() - start;
      }
      return parse(new JSONObject(body));
    } catch (IOException e) {
      Logger.warn(TAG, "Session init failed", e);
    } catch (JSONException e) {
      Logger.warn(TAG, "Unreadable session config", e);
    } finally {
      // Runs on success, on the null return and after either caught exception alike.
      if (conn != null) {
        conn.disconnect();
      }
    }
    return null;
  }

  private static PortalConfig parse(JSONObject json) throws JSONException {
    PortalConfig config = new PortalConfig();
    // The only required key: a missing or non-boolean "valid" throws JSONException, which call()
    // turns into null. Every other key falls back to a default.
    config.valid = json.getBoolean("valid");
    config.ixmelorEnabled = json.optBoolean("enabled");
    config.proxyMode = json.optInt("proxy_mode", ProxyMode.ALL);
    config.proxyHosts = strings(json.optJSONArray("proxy_hosts"));
    config.serverList = strings(json.optJSONArray("servers")).toArray(new String[0]);
    // The fallback is the device clock converted to seconds, matching serverTime's unit; integer
    // division truncates, so 12999 ms gives 12.
    config.serverTime = json.optLong("server_time", Clock.now() / 1000);
    config.keepAlive = json.optBoolean("keep_alive");
    config.dnsCache = json.optBoolean("dns_cache");
    config.gzipEnabled = json.optBoolean("gzip");
    config.http2Enabled = json.optBoolean("http2");
    config.accelerationDisabled = json.optBoolean("acceleration_disabled");
    // The fallback of -1 is negative, so a reply without this key yields a config that is not
    // cached.
    config.cacheExpiry = json.optLong("cache_expiry_ms", -1);
    // optString gives an empty string, not null, when "session_url" is absent.
    config.sessionUrl = json.optString("session_url");
    config.hibernating = json.optBoolean("hibernate");
    config.hibernateDuration = json.optLong("hibernate_ms");
    config.flushIntervalMs = json.optInt("flush_interval_ms", 30000);
    config.batchSize = json.optInt("batch_size", 50);
    config.healthIntervalMs = json.optInt("health_interval_ms");
    return config;
  }

  private static List<String> strings(JSONArray array) throws JSONException {
    List<String> list = new ArrayList<String>();
    // A null array skips the loop, so a missing key gives an empty list and proxyHosts and
    // serverList are never null.
    for (int i = 0; array != null && i < array.length(); i++) {
      list.add(array.getString(i));
    }
    return list;
  }
}
