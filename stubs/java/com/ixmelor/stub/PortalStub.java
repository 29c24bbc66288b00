package com.ixmelor.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Ixmelor servers the SDK talks to, which cannot be reached from here: the
 * portal (session init, https://api.accel.example/api/sdkv0/SDKSessionInit) and the metrics
 * server (https://metrics.accel.example/perf/v2/initialization and /perf/v2/requests).
 * One HTTPS server on 127.0.0.1 (JDK HttpsServer) with the build's key store (the file named by
 * javax.net.ssl.trustStore, password changeit). Point the SDK at it with the system properties
 * ixmelor.apiBaseUrl and ixmelor.metricsBaseUrl = BASE_URL.
 * - Session init: the JSON request must carry a known 16-character "clientkey", else 401. The
 *   answer is the session config computed from the settings below and the request (server time
 *   now, session URL per network type).
 * - Uploads: Basic authorization with a known key, else 401; the gzip JSON bodies are unpacked
 *   and kept in initStats / requestBatches, answered 204.
 * - Any other GET answers a small JSON document: an API for test requests.
 */
public final class PortalStub {
  public static final int PORT = 9443;
  public static final String BASE_URL = "https://localhost:" + PORT;

  // settings
  public final Set<String> keys = ConcurrentHashMap.newKeySet();
  public volatile int proxyMode = 0;
  public volatile List<String> proxyHosts = new ArrayList<String>();
  public volatile int flushIntervalMs = 30000;
  public volatile int batchSize = 50;
  public volatile int healthIntervalMs = 3000;
  public volatile long cacheExpiryMs = 3600000;
  // per client key: not enabled, acceleration disabled, hibernating for so many milliseconds
  public final Set<String> disabledKeys = ConcurrentHashMap.newKeySet();
  public final Set<String> accelerationDisabledKeys = ConcurrentHashMap.newKeySet();
  public final Map<String, Long> hibernateMs = new ConcurrentHashMap<String, Long>();

  // what it received
  public final List<JSONObject> sessionRequests = new CopyOnWriteArrayList<JSONObject>();
  public final List<JSONObject> initStats = new CopyOnWriteArrayList<JSONObject>();
  public final List<JSONObject> requestBatches = new CopyOnWriteArrayList<JSONObject>();

  private HttpsServer server;
  private ExecutorService executor;

  public void start() throws Exception {
    char[] password = "changeit".toCharArray();
    KeyStore keyStore = KeyStore.getInstance("PKCS12");
    try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
      keyStore.load(in, password);
    }
    KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
    kmf.init(keyStore, password);
    SSLContext ssl = SSLContext.getInstance("TLS");
    ssl.init(kmf.getKeyManagers(), null, null);

    server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 50);
    server.setHttpsConfigurator(new HttpsConfigurator(ssl));
    server.createContext("/api/sdkv0/SDKSessionInit", this::sessionInit);
    server.createContext("/perf/v2/initialization", exchange -> upload(exchange, initStats));
    server.createContext("/perf/v2/requests", exchange -> upload(exchange, requestBatches));
    server.createContext("/", exchange -> reply(exchange, 200, "{\"pong\":true}"));
    executor = Executors.newCachedThreadPool();
    server.setExecutor(executor);
    server.start();
  }

  public void stop() {
    server.stop(0);
    executor.shutdownNow();
  }

  private void sessionInit(HttpExchange exchange) throws IOException {
    try {
      JSONObject request = new JSONObject(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
      sessionRequests.add(request);
      String key = request.optString("clientkey");
      if (key.length() != 16 || !keys.contains(key)) {
        reply(exchange, 401, "{\"error\":\"unknown client key\"}");
        return;
      }
      JSONObject config = new JSONObject();
      config.put("valid", true);
      config.put("enabled", !disabledKeys.contains(key));
      config.put("proxy_mode", proxyMode);
      config.put("proxy_hosts", new JSONArray(proxyHosts));
      config.put("servers", new JSONArray().put("localhost:" + PORT));
      config.put("server_time", System.currentTimeMillis() / 1000);
      config.put("keep_alive", true);
      config.put("dns_cache", true);
      config.put("gzip", true);
      config.put("http2", false);
      config.put("acceleration_disabled", accelerationDisabledKeys.contains(key));
      config.put("cache_expiry_ms", cacheExpiryMs);
      config.put("session_url", BASE_URL + "/pop/" + request.optString("net_type", "other").toLowerCase());
      config.put("hibernate", hibernateMs.containsKey(key));
      config.put("hibernate_ms", hibernateMs.getOrDefault(key, 0L));
      config.put("flush_interval_ms", flushIntervalMs);
      config.put("batch_size", batchSize);
      config.put("health_interval_ms", healthIntervalMs);
      reply(exchange, 200, config.toString());
    } catch (JSONException e) {
      reply(exchange, 400, "{\"error\":\"bad request\"}");
    }
  }

  private void upload(HttpExchange exchange, List<JSONObject> store) throws IOException {
    String auth = exchange.getRequestHeaders().getFirst("Authorization");
    String key = null;
    if (auth != null && auth.startsWith("Basic ")) {
      key = new String(Base64.getDecoder().decode(auth.substring(6)), StandardCharsets.UTF_8).split(":", 2)[0];
    }
    if (key == null || !keys.contains(key)) {
      reply(exchange, 401, "");
      return;
    }
    InputStream body = exchange.getRequestBody();
    if ("gzip".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
      body = new GZIPInputStream(body);
    }
    try {
      store.add(new JSONObject(new String(readAll(body), StandardCharsets.UTF_8)));
      reply(exchange, 204, null);
    } catch (JSONException e) {
      reply(exchange, 400, "");
    }
  }

  private static byte[] readAll(InputStream in) throws IOException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    byte[] buf = new byte[8192];
    for (int n; (n = in.read(buf)) > 0; ) {
      out.write(buf, 0, n);
    }
    return out.toByteArray();
  }

  private static void reply(HttpExchange exchange, int code, String body) throws IOException {
    byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
    exchange.getResponseHeaders().set("Content-Type", "application/json");
    exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(bytes);
    }
  }
}
