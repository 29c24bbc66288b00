/*
 * Exercises the SDK through Ixmelor and UnityAPI against a PortalStub and the native proxy:
 * initialization and hibernation, the acceleration switch, HTTP clients routed through the proxy
 * with metric upload, log levels, the Unity bridge, and proxy restart after a failed health check.
 * Each test starts a fresh portal with one known key and fakes SDK_INT 24. tearDown stops the
 * portal, shuts the SDK down and replaces its singletons. Polling helpers wait for the SDK's
 * background threads, and the default ProxySelector tells which proxy port the SDK installed.
 */
package com.ixmelor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Looper;

import com.ixmelor.api.Ixmelor;
import com.ixmelor.cproxy.CProxyJNI;
import com.ixmelor.externals.UnityAPI;
import com.ixmelor.stub.PortalStub;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.ProxySelector;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.GET;
import sun.misc.Unsafe;

/**
 * SDK jobs S1-S6 through Ixmelor / UnityAPI, against the portal stand-in and the native proxy
 * stand-in. The SDK keeps JVM-wide state (singletons, default ProxySelector, URL handler
 * factory), which is reset after each test and class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class IxmelorJobsTest {
  private static final String KEY = "ixm-test-key-016";
  private static final String PING_URL = PortalStub.BASE_URL + "/api/ping";

  /**
   * The process-wide selector from before the SDK changed it; every resetSdk puts it back.
   */
  private static ProxySelector savedSelector;
  private PortalStub portal;
  private int savedSdkInt;

  /**
   * Retrofit interface for the ping endpoint, resolved against a base URL that ends in "/".
   */
  interface PingApi {
    @GET("api/ping")
    Call<ResponseBody> ping();
  }

  @BeforeClass
  public static void pointSdkAtStandIn() {
    // The SDK reads its API and metrics base URLs from these properties, so both point at the
    // portal before any test runs.
    System.setProperty("ixmelor.apiBaseUrl", PortalStub.BASE_URL);
    System.setProperty("ixmelor.metricsBaseUrl", PortalStub.BASE_URL);
    savedSelector = ProxySelector.getDefault();
  }

  @Before
  public void setUp() throws Exception {
    // the SDK refuses Android versions above N
    savedSdkInt = Build.VERSION.SDK_INT;
    // SDK_INT is static and shared, so the real value is saved above and put back in tearDown.
    ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 24);
    portal = new PortalStub();
    // Only this key is known to the portal; any other key fails authentication.
    portal.keys.add(KEY);
    portal.start();
  }

  @After
  public void tearDown() {
    portal.stop();
    // The portal is stopped before the SDK is reset.
    resetSdk();
    ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", savedSdkInt);
  }

  @AfterClass
  public static void restoreJvm() throws Exception {
    System.clearProperty("ixmelor.apiBaseUrl");
    System.clearProperty("ixmelor.metricsBaseUrl");
    // URL.setURLStreamHandlerFactory cannot be undone through the API
    Unsafe unsafe = unsafe();
    Field factory = URL.class.getDeclaredField("factory");
    unsafe.putObjectVolatile(unsafe.staticFieldBase(factory), unsafe.staticFieldOffset(factory), null);
    Field handlers = URL.class.getDeclaredField("handlers");
    ((Map<?, ?>) unsafe.getObjectVolatile(unsafe.staticFieldBase(handlers), unsafe.staticFieldOffset(handlers))).clear();
  }

  /** Reads and writes the JDK's static fields, which reflection may not open. */
  private static Unsafe unsafe() throws Exception {
    Field theUnsafe = Unsafe.class.getDeclaredField("theUnsafe");
    theUnsafe.setAccessible(true);
    return (Unsafe) theUnsafe.get(null);
  }

  /** Shuts the SDK down and replaces its process-wide singletons, so the next test starts afresh. */
  private static void resetSdk() {
    // The old core is shut down before its instance is replaced, so its threads and proxy do not
    // outlive the test.
    IxmelorCore.getInstance().shutdown();
    try {
      // Called through reflection; an UnsatisfiedLinkError means the native library was never
      // loaded, so there is nothing to stop.
      ReflectionHelpers.callStaticMethod(CProxyJNI.class, "shutdown");
    } catch (UnsatisfiedLinkError notLoaded) {
      // no test loaded the native library yet
    }
    // A new IxmelorCore and a null MetricsHolder make the next initialize behave as in a fresh
    // process.
    ReflectionHelpers.setStaticField(IxmelorCore.class, "instance", new IxmelorCore());
    ReflectionHelpers.setStaticField(MetricsHolder.class, "instance", null);
    CProxyJNI.setInstance(null);
    ProxySelector.setDefault(savedSelector);
  }

  private static Application app() {
    return RuntimeEnvironment.getApplication();
  }

  private static void initialize(String key) throws InterruptedException {
    CountDownLatch done = new CountDownLatch(1);
    // Blocks until the SDK reports completion through the callback and fails after 20 s without
    // one.
    Ixmelor.initialize(app(), key, done::countDown);
    assertTrue(done.await(20, TimeUnit.SECONDS));
  }

  private static void waitFor(BooleanSupplier condition) throws InterruptedException {
    // Polls up to 100 times at 100 ms, about 10 s, then asserts the condition once more so a
    // timeout fails the test.
    for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
      Thread.sleep(100);
    }
    assertTrue(condition.getAsBoolean());
  }

  /** Port of the proxy the default selector picks for the stand-in, 0 for a direct connection. */
  private static int selectedProxyPort() {
    InetSocketAddress address =
        (InetSocketAddress) ProxySelector.getDefault().select(URI.create(PING_URL)).get(0).address();
    // Proxy.NO_PROXY has a null address, so a direct connection reads as port 0.
    return address == null ? 0 : address.getPort();
  }

  @Test
  public void initializeFetchesConfigAndStartsProxy() throws Exception { // S1
    // A key the SDK refuses outright throws at once, before any request.
    assertThrows(IllegalArgumentException.class, () -> Ixmelor.initialize(app(), "short"));
    // A well-formed but unlisted key still completes initialize, yet leaves the SDK
    // unauthenticated.
    initialize("unknown-key-0016");
    assertFalse(Ixmelor.isAuthenticated());
    resetSdk();

    // The portal tells this key to hibernate for 60000 ms; the effect is checked after the reset
    // below.
    portal.hibernateMs.put(KEY, 60000L);
    takeReportPath();
    initialize(KEY);
    assertTrue(Ixmelor.isInitialized());
    // Index 1 because the portal is shared within the test, and the unlisted key's initialize made
    // the first session request.
    assertEquals(KEY, portal.sessionRequests.get(1).getString("clientkey"));
    assertTrue(new File(app().getFilesDir(), "com.ixmelor.CachedConfigFile").exists());
    assertNotEquals(0, CProxyJNI.getPort());
    // The default selector must send requests to the stub's URL through the native proxy's port.
    assertEquals(CProxyJNI.getPort(), selectedProxyPort());
    JSONObject report = portal.initStats.get(0);
    // The init-stats report, forced by takeReportPath, carries positive timings.
    assertTrue(report.getLong("por_time") > 0 && report.getLong("cp_time") > 0 && report.getLong("t_time") > 0);

    // the portal ordered hibernation: the next start does nothing, not even from the cached config
    resetSdk();
    // No latch here, as a hibernating start never reports completion.
    Ixmelor.initialize(app(), KEY);
    assertFalse(Ixmelor.isInitialized());
  }

  /** Seeds Math.random so that the next initialize takes the 5% path of the init-stats report. */
  private static void takeReportPath() throws Exception {
    long seed = 0;
    // Finds the smallest seed whose first nextDouble is above 0.95.
    while (new Random(seed).nextDouble() <= 0.95) {
      seed++;
    }
    Math.random(); // loads the generator
    Unsafe unsafe = unsafe();
    // Math.random shares one generator held in this static field; reseeding it makes the next
    // Math.random in the process return that value, so any other caller before the SDK would use
    // it up.
    Field generator = Class.forName("java.lang.Math$RandomNumberGeneratorHolder").getDeclaredField("randomNumberGenerator");
    ((Random) unsafe.getObjectVolatile(unsafe.staticFieldBase(generator), unsafe.staticFieldOffset(generator))).setSeed(seed);
  }

  @Test
  public void accelerationSwitchesAndStatus() throws Exception { // S2
    assertFalse(Ixmelor.isInitialized());
    initialize(KEY);
    assertTrue(Ixmelor.isAuthenticated());
    assertTrue(Ixmelor.isAccelerated());
    Ixmelor.setAcceleration(false);
    assertFalse(Ixmelor.isAccelerated());
    // After switching off, the native value is read back with setValue.
    assertEquals("native value 1 is 1 while not accelerated", 1, CProxyJNI.setValue(1, 1));
    Ixmelor.setAcceleration(true);
    assertTrue(Ixmelor.isAccelerated());

    // a choice made before initialize is kept and reaches the native proxy
    resetSdk();
    // Set on the fresh core before initialize; initialize must keep it and pass it to the native
    // proxy.
    Ixmelor.setAcceleration(false);
    initialize(KEY);
    assertFalse(Ixmelor.isAccelerated());
    assertEquals("native value 1 is 1 while not accelerated", 1, CProxyJNI.setValue(1, 1));
  }

  @Test
  public void statsClientsGoThroughProxyAndUploadMetrics() throws Exception { // S3
    // With batches of one, the metrics upload sends each record on its own.
    portal.batchSize = 1;
    initialize(KEY);
    okhttp3.Request request3 = new okhttp3.Request.Builder().url(PING_URL).build();
    // The OkHttp 3, older OkHttp and Retrofit clients made by the SDK must each reach the ping
    // endpoint through the proxy.
    try (okhttp3.Response response = Ixmelor.createOkHttp3Client().newCall(request3).execute()) {
      assertEquals(200, response.code());
    }
    com.squareup.okhttp.Request request2 = new com.squareup.okhttp.Request.Builder().url(PING_URL).build();
    com.squareup.okhttp.Response response2 = Ixmelor.createOkHttpClient().newCall(request2).execute();
    assertEquals(200, response2.code());
    response2.body().close();
    retrofit2.Response<ResponseBody> response = Ixmelor.createRetrofit(PortalStub.BASE_URL + "/")
        .create(PingApi.class).ping().execute();
    assertEquals(200, response.code());
    response.body().close();
    // 3L << 30 is 3221225472, above Integer.MAX_VALUE (2147483647), so the long overload must take
    // it without an overflow error.
    new ProxyHttpConnection(new URL(PING_URL), null).setFixedLengthStreamingMode(3L << 30); // an upload longer than 2 GB keeps its length

    // batches of one: each new record uploads the one before
    waitFor(() -> pingEvents().size() >= 2);
    JSONObject event = pingEvents().get(0);
    assertEquals("localhost", event.getString("host"));
    // The message states that method 1 means the request went through the local proxy.
    assertEquals("carried by the local proxy", 1, event.getInt("method"));
  }

  private List<JSONObject> pingEvents() {
    List<JSONObject> events = new ArrayList<JSONObject>();
    for (JSONObject batch : portal.requestBatches) {
      JSONArray requests = batch.optJSONArray("requests");
      // Batches without a requests array are skipped; only entries whose path is the ping URL are
      // kept, in upload order.
      for (int i = 0; requests != null && i < requests.length(); i++) {
        if (PING_URL.equals(requests.optJSONObject(i).optString("path"))) {
          events.add(requests.optJSONObject(i));
        }
      }
    }
    return events;
  }

  @Test
  public void logLevelIsRoundedToPublicLevels() { // S4
    // Levels between the public ones round to a public level: 1 gives LOG_DETAIL, 4 gives
    // LOG_ERROR and 6 gives LOG_NONE.
    Ixmelor.setLogLevel(1);
    assertEquals(Ixmelor.LOG_DETAIL, Ixmelor.getLogLevel());
    Ixmelor.setLogLevel(4);
    assertEquals(Ixmelor.LOG_ERROR, Ixmelor.getLogLevel());
    Ixmelor.setLogLevel(6);
    assertEquals(Ixmelor.LOG_NONE, Ixmelor.getLogLevel());
    // Leaves the level at LOG_WARNING after the checks.
    Ixmelor.setLogLevel(Ixmelor.LOG_WARNING);
  }

  @Test
  public void unityBridgeInitializesAndAppliesAcceleration() throws Exception { // S5
    UnityAPI.initialize(app(), KEY, false);
    // The Unity bridge takes no callback, so the test polls until it is initialized and the false
    // acceleration flag has been applied.
    waitFor(() -> UnityAPI.initialized() && !UnityAPI.accelerated());
    assertTrue(UnityAPI.authenticated());
  }

  @Test
  public void failedHealthCheckRestartsProxy() throws Exception { // S6
    // Health checks run every 200 ms, so a dead proxy is found within the polling time.
    portal.healthIntervalMs = 200;
    initialize(KEY);
    // a connectivity broadcast starts the health checks
    app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
        .putExtra(ConnectivityManager.EXTRA_NETWORK_TYPE, ConnectivityManager.TYPE_WIFI));
    // Idling the main looper delivers the broadcast to the SDK's receiver before the proxy is
    // stopped.
    shadowOf(Looper.getMainLooper()).idle();
    ReflectionHelpers.callStaticMethod(CProxyJNI.class, "shutdown"); // the native proxy dies

    // Recovery means a new nonzero port, with the default selector already pointing at it.
    waitFor(() -> CProxyJNI.getPort() != 0 && selectedProxyPort() == CProxyJNI.getPort());
    okhttp3.Request request = new okhttp3.Request.Builder().url(PING_URL).build();
    // A request through the restarted proxy must succeed.
    try (okhttp3.Response response = Ixmelor.createOkHttp3Client().newCall(request).execute()) {
      assertEquals(200, response.code());
    }
  }
}
