/*
 * Queues one JSON event per HTTP request into an open batch and hands full batches to
 * StatsBatchUploadTask on a single-thread executor. Events come from two paths, and both stamp
 * network details from NetworkMonitor: addRecord handles RequestStats measured in Java and tags
 * them cproxy_metric false, while addProbeMetric handles native arrays and tags them true. start
 * begins a FlushTask loop on a dedicated handler thread that submits whatever is pending every
 * flushIntervalMs. Each public method is synchronized on this object, which guards pendingMetrics,
 * started and the lazily created handler and executor.
 */
package com.ixmelor.sdk;

import android.os.Handler;
import android.os.HandlerThread;

import com.ixmelor.cproxy.CProxyJNI;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MetricsBatcher {
    public static final String TAG = MetricsBatcher.class.getSimpleName();
    /**
     * flushIntervalMs, handler and flushTask are package-private for FlushTask, which reposts
     * flushTask on handler after each interval.
     */
    int flushIntervalMs;
    private int batchSize;
    private String clientKey;
    private String appVersion;
    private ExecutorService executor;
    Handler handler;
    private boolean started = false;
    Runnable flushTask;
    private CProxyJNI proxy;
    /**
     * The current open batch. When a batch is submitted this field is pointed at a new array
     * rather than cleared, so later appends never go into a submitted batch.
     */
    private JSONArray pendingMetrics;

    private NetworkMonitor networkMonitor;

    public MetricsBatcher(int flushIntervalMs,
                            int batchSize,
                            String clientKey,
                            String appVersion,
                            NetworkMonitor networkMonitor,
                            CProxyJNI proxy) {
        this.flushTask = new FlushTask(this);
        this.flushIntervalMs = flushIntervalMs;
        this.batchSize = batchSize;
        this.clientKey = clientKey;
        this.appVersion = appVersion;
        this.networkMonitor = networkMonitor;
        this.proxy = proxy;
        this.pendingMetrics = new JSONArray();
    }

    private void ensureDispatcher() {
        // The handler and executor are created together on first use. Both callers hold this
        // object's lock, so the pair is built only once.
        if (this.handler == null) {
            HandlerThread dispatcherThread = new HandlerThread("NMRequestStatsDispatcher");
            dispatcherThread.start();
            this.handler = new Handler(dispatcherThread.getLooper());
            this.executor = Executors.newSingleThreadExecutor();
        }
    }

    public final synchronized void start() {
        this.ensureDispatcher();
        if (!this.started) {
            // The first start flushes on the caller's thread and schedules the repeating flush.
            // The flush re-enters this object's lock, which Java monitors allow.
            this.flushTask.run();
            this.started = true;
        }
    }

    public final synchronized void addRecord(RequestStats metrics) {
        // The check runs before appending: with batchSize 50, the 51st record submits the 50
        // pending events and becomes the first event of the new batch. Unlike addProbeMetric, this
        // path neither creates the executor nor checks started, so start or addProbeMetric must
        // have run first.
        if (this.pendingMetrics.length() >= this.batchSize) {
            this.executor.submit(new StatsBatchUploadTask(this.pendingMetrics,
                    this.clientKey,
                    this.appVersion,
                    DeviceInfo.getDeviceIdentifier(),
                    DeviceInfo.getDeviceModel(),
                    DeviceInfo.getSdkVersion(),
                    this.networkMonitor.ipAddress,
                    this.proxy.isDisabled()));
            this.pendingMetrics = new JSONArray();
        }

        // Network details are sampled at add time, so each event records the state current when it
        // was queued.
        NetworkType networkType    = this.networkMonitor.networkType;
        String      networkSubType = this.networkMonitor.networkSubtype.label;
        String      clientIp       = this.networkMonitor.ipAddress;
        Boolean     isFastN        = this.networkMonitor.fastNetwork;

        JSONObject event = new JSONObject();
        try {
            event.put("cproxy_metric", false);
            event.put("host", metrics.host);
            event.put("timestamp", metrics.startTime);
            event.put("method", metrics.method);
            // Keys that get no value from RequestStats are written as 0, or as an empty string for
            // ssl_alpn.
            event.put("flag", 0);
            event.put("treqheader", 0);
            event.put("tdns", 0);
            event.put("tconnect", 0);
            // Durations are offsets from startTime: start 1000, response 1150 and end 1400 give
            // tttfb 150 and ttotal 400.
            event.put("tttfb", (metrics.responseTime - metrics.startTime));
            event.put("tcontent", 0);
            event.put("treqbody", 0);
            event.put("ttotal", (metrics.endTime - metrics.startTime));
            event.put("inbytes", metrics.responseBytes);
            event.put("outbytes", metrics.requestBytes);
            event.put("header_in_size", 0);
            event.put("body_in_size", metrics.responseBytes);
            event.put("header_out_size", 0);
            event.put("body_out_size", metrics.requestBytes);
            event.put("nm_status", 0);
            event.put("sdk_error_code", 0);
            event.put("error_sys", 0);
            event.put("error_aux", 0);
            event.put("error_timeout", 0);
            event.put("rc_client", metrics.responseCode);
            event.put("rc_server", 0);
            event.put("ssl_status", 0);
            event.put("ssl_aux", 0);
            event.put("ssl_version", 0);
            event.put("ssl_cipher", 0);
            event.put("ssl_tm_total", 0);
            event.put("ssl_req_count", 0);
            event.put("ssl_tm_start", 0);
            event.put("ssl_tm_nego", 0);
            event.put("ssl_tm_ttfb", 0);
            event.put("ssl_tm_ttlb", 0);
            event.put("ssl_tr_data_inb", 0);
            event.put("ssl_tr_data_outb", 0);
            event.put("ssl_alpn", "");
            event.put("https", metrics.https);
            event.put("path", metrics.url);
            event.put("net_type", networkType.label);
            // On Wi-Fi the sub-type is the literal WIFI; otherwise it is the mobile subtype label.
            event.put("net_sub_type", (networkType == NetworkType.WIFI ? "WIFI" : networkSubType));
            event.put("net_op", URLEncoder.encode(this.networkMonitor.operatorName,"UTF-8"));
            event.put("is_fast", isFastN);
            event.put("clientip", clientIp);
        } catch (JSONException e) {
            // ignore this record
            return;
        } catch (UnsupportedEncodingException e) {
            // ignore this record
            return;
        }
        // Reached only when every put succeeded. A JSON or encoding failure returns earlier and
        // drops the whole event.
        this.pendingMetrics.put(event);
    }

    public final synchronized void updatePopChange(String prevPop, String currentPop) {
        try {
            // The two values are joined with a colon: prevPop x and currentPop y give x:y. Only
            // events still pending are stamped, and a JSON error part way through leaves the
            // earlier ones stamped.
            String popChange = prevPop + ":" + currentPop;
            for (int i = 0; i < this.pendingMetrics.length(); i++) {
                JSONObject event = this.pendingMetrics.getJSONObject(i);
                event.put("pop_change", popChange);
            }
        } catch (JSONException e) {
            // ignore this update
        }
    }

    public final synchronized void addProbeMetric(String host, String url, int method, int flag, long[] timeVals, long[] dataVals, long[] errVals,
            long[] sslVals, String flags) {

        this.ensureDispatcher();
        // Before start, no batch is submitted here, so pending events can grow past batchSize
        // until the first flush.
        if (this.pendingMetrics.length() >= this.batchSize && this.started) {
            this.executor.submit(new StatsBatchUploadTask(this.pendingMetrics, this.clientKey, this.appVersion, DeviceInfo.getDeviceIdentifier(),
                    DeviceInfo.getDeviceModel(), DeviceInfo.getSdkVersion(), this.networkMonitor.ipAddress, this.proxy.isDisabled()));
            this.pendingMetrics = new JSONArray();
        }

        boolean isHttps = (url == null);
        NetworkType networkType    = this.networkMonitor.networkType;
        String      networkSubType = this.networkMonitor.networkSubtype.label;
        String      clientIp       = this.networkMonitor.ipAddress;
        Boolean     isFastN        = this.networkMonitor.fastNetwork;

        JSONObject event = new JSONObject();
        try {
            // Keys from the flags JSON are copied first, so the fixed keys below overwrite any of
            // the same name. Malformed flags just leave the extras out.
            JSONObject baseEvent = new JSONObject(flags.trim());
            Iterator<String> keys = baseEvent.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                Object value = baseEvent.get(key);

                if (value != null) {
                    event.put(key, value);
                }
            }
        } catch (JSONException e) { }
        try {
            event.put("cproxy_metric", true);
            event.put("host", host);
            event.put("timestamp", timeVals[0]);
            event.put("method", method);
            event.put("flag", flag);
            event.put("treqheader", timeVals[1]);
            event.put("tdns", timeVals[2]);
            event.put("tconnect", timeVals[3]);
            // Composite values are sums: dataVals[6] 200 and dataVals[7] 3000 give inbytes 3200.
            // tttfb likewise adds timeVals[4] and timeVals[5].
            event.put("tttfb", (timeVals[4] + timeVals[5]));
            event.put("tcontent", timeVals[6]);
            event.put("treqbody", timeVals[7]);
            event.put("ttotal", timeVals[8]);
            event.put("inbytes", (dataVals[6] + dataVals[7]));
            event.put("outbytes", (dataVals[4] + dataVals[5]));
            event.put("header_in_size", dataVals[6]);
            event.put("body_in_size", dataVals[7]);
            event.put("header_out_size", dataVals[4]);
            event.put("body_out_size", dataVals[5]);
            // Unlike addRecord, this path writes no sdk_error_code key unless the flags JSON
            // supplies one.
            event.put("nm_status", errVals[0]);
            event.put("error_sys", errVals[1]);
            event.put("error_aux", errVals[2]);
            event.put("error_timeout", errVals[3]);
            event.put("rc_client", errVals[4]);
            event.put("rc_server", errVals[5]);
            event.put("ssl_status", sslVals[0]);
            event.put("ssl_aux", sslVals[1]);
            event.put("ssl_version", sslVals[2]);
            event.put("ssl_cipher", sslVals[3]);
            event.put("ssl_tm_total", sslVals[4]);
            event.put("ssl_req_count", sslVals[5]);
            event.put("ssl_tm_start", sslVals[6]);
            event.put("ssl_tm_nego", sslVals[7]);
            event.put("ssl_tm_ttfb", sslVals[8]);
            event.put("ssl_tm_ttlb", sslVals[9]);
            event.put("ssl_tr_data_inb", sslVals[10]);
            event.put("ssl_tr_data_outb", sslVals[11]);
            event.put("https", isHttps);
            event.put("path", url);
            event.put("net_type", networkType.label);
            event.put("net_sub_type", (networkType == NetworkType.WIFI ? "WIFI" : networkSubType));
            event.put("net_op", URLEncoder.encode(this.networkMonitor.operatorName,"UTF-8"));
            event.put("is_fast", isFastN);
            event.put("clientip", clientIp);
        } catch (JSONException e) {
            // ignore this record
            return;
        } catch (UnsupportedEncodingException e) {
            // ignore this record
            return;
        }
        this.pendingMetrics.put(event);
    }

    public final synchronized void flush() {
        // An empty batch is not submitted. The executor must already exist, which start guarantees
        // before its first flush.
        if (this.pendingMetrics.length() > 0) {
            this.executor.submit(new StatsBatchUploadTask(this.pendingMetrics, this.clientKey, this.appVersion, DeviceInfo.getDeviceIdentifier(),
                    DeviceInfo.getDeviceModel(), DeviceInfo.getSdkVersion(), this.networkMonitor.ipAddress, this.proxy.isDisabled()));
            this.pendingMetrics = new JSONArray();
        }
    }
}
