/*
 * Bridges Java and the native proxy library. Static native methods configure and query the proxy,
 * while one shared instance, set through setInstance, carries the proxy's flags, its selector, its
 * lifecycle and its metrics dispatcher. reportMetrics and reportSuspended first call a native
 * method; then they either register themselves with the native layer by class and method name, or
 * act on the event by forwarding metrics to the dispatcher or shutting IxmelorCore down.
 * initializeProxy restarts the native proxy and rewires the selector and lifecycle to it.
 */
package com.ixmelor.cproxy;

import com.ixmelor.sdk.ConnectionLifecycle;
import com.ixmelor.sdk.MetricsBatcher;
import com.ixmelor.sdk.IxmelorCore;
import com.ixmelor.sdk.ProxySetupTask;
import com.ixmelor.sdk.HostPatternProxySelector;

public class CProxyJNI {
    public static final String TAG = CProxyJNI.class.getSimpleName();

    private final String logTag = "syslog";

    private final String libName = "cproxy";
    private final String libFileName = "libcproxy.so";

    private final int slotZero = 0;
    private final int slotOne = 1;
    private final int slotTwo = 2;
    private final int slotThree = 3;
    private final int slotFour = 4;
    private final int slotFive = 5;
    private final int slotSix = 6;
    private final int modeZero = 0;
    private final int modeOne = 1;
    private final int modeTwo = 2;
    private final int modeThree = 3;

    /**
     * Ixmelor.setAcceleration writes accelerationRequested and enabled. initializeProxy writes
     * initialized, which setAcceleration checks before calling native code.
     */
    public boolean accelerationRequested = false;
    public boolean enabled = true;
    public boolean initialized = false;
    public boolean suspended = false;
    public boolean ready = true;
    public boolean started = true;
    public boolean debugEnabled = false;
    public boolean traceEnabled = false;
    public boolean serverListSet = false;
    public boolean keepAlive = false;
    public boolean dnsCache = false;
    public boolean gzipEnabled = false;
    public boolean http2Enabled = false;
    public HostPatternProxySelector proxyState;
    public ConnectionLifecycle lifecycle;
    protected MetricsBatcher statsDispatcher;

    /**
     * Process-wide instance. reportMetrics dereferences it on its normal path, so setInstance must
     * have been called before metrics arrive.
     */
    private static CProxyJNI instance;

    public static void setInstance(CProxyJNI instance) {
        CProxyJNI.instance = instance;
    }

    public static CProxyJNI getInstance() {
        return CProxyJNI.instance;
    }

    private static native void setReportMetricsInfo(String className, String methodName);

    private static native void setReportSuspendedInfo(String className, String methodName);

    public static native void setServerTime(long serverNowTimeMs);

    public static native boolean setServerList(String[] servers);

    public static native void setClientKey(String clientKey);

    public static int getProxyPort() {
        return CProxyJNI.getPort();
    }

    public final void setStatsDispatcher(MetricsBatcher statsDispatcher) {
        this.statsDispatcher = statsDispatcher;
    }

    public final MetricsBatcher getStatsDispatcher() {
        return statsDispatcher;
    }

    public static native int getPort();

    public static native int init();

    private static native int shutdown();

    public static native void setString(int opcode, String newString);

    public static native void refreshListener();

    public static native int setValue(int opcode, int newValue);

    public static native int getValueByString(int v, String param);

    /**
     * Any Throwable is swallowed, including a link error raised when the native library is not
     * loaded, so this call is best-effort and never fails its caller.
     */
    public static void enableCounters() {
        try {
            CProxyJNI.setValue(5, 1);
        } catch (Throwable th) {
            // ignored
        }
    }

    private static native void reportMetricsPlaceholder(int timestamp, String host, int port, String url, int method, int flag, long[] timeVals,
            long[] dataVals, long[] errVals, long[] sslVals, String flags);

    public static
    void reportMetrics(int timestamp, String host, int port, String url, int method, int flag, long[] timeVals, long[] dataVals, long[] errVals,
            long[] sslVals, String flags) {
        // The native placeholder runs on every call, before either the registration branch or the
        // dispatch branch.
        reportMetricsPlaceholder(timestamp, host, port, url, method, flag, timeVals, dataVals, errVals, sslVals, flags);

        // A timestamp of Integer.MAX_VALUE registers this method with the native layer
        if (timestamp == Integer.MAX_VALUE) {
            // Frames above this method come from Thread.getStackTrace itself, so the first frame
            // of this class is reportMetrics, and that name is what the native side receives.
            String className = CProxyJNI.class.getName();
            StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
            for (StackTraceElement element : stackTraceElements) {
                if (element.getClassName().equals(CProxyJNI.class.getName())) {
                    setReportMetricsInfo(className, element.getMethodName());
                    break;
                }
            }
            // Registration calls carry no real metric and are not forwarded to the dispatcher.
            return;
        }

        final CProxyJNI self = CProxyJNI.getInstance();
        // With no dispatcher set, the metric is dropped after the native call.
        if (self.statsDispatcher != null) {
            StringBuilder b = new StringBuilder();
            b.append("HOST: ");
            b.append(host);
            b.append(", URL: ");
            b.append(url);
            b.append('\n');
            b.append("METHOD: ");
            b.append(method);
            b.append('\n');
            b.append("TMVALUES: ");
            b.append(timeVals[0]);
            b.append(", ");
            b.append(timeVals[1]);
            b.append(", ");
            b.append(timeVals[2]);
            b.append(", ");
            b.append(timeVals[3]);
            b.append(", ");
            b.append(timeVals[4]);
            b.append(", ");
            b.append(timeVals[5]);
            b.append(", ");
            b.append(timeVals[6]);
            b.append('\n');

            b.append("TRVALUES: ");
            b.append(dataVals[0]);
            b.append(", ");
            b.append(dataVals[1]);
            b.append(", ");
            b.append(dataVals[2]);
            b.append(", ");
            b.append(dataVals[3]);
            b.append(", ");
            b.append(dataVals[4]);
            b.append(", ");
            b.append(dataVals[5]);
            b.append(", ");
            b.append(dataVals[6]);
            b.append(", ");
            b.append(dataVals[7]);
            b.append('\n');

            b.append("SSLVALUES: ");
            b.append(sslVals[0]);
            b.append(", ");
            b.append(sslVals[1]);
            b.append(", ");
            b.append(sslVals[2]);
            b.append(", ");
            b.append(sslVals[3]);
            b.append(", ");
            b.append(sslVals[4]);
            b.append(", ");
            b.append(sslVals[5]);
            b.append(", ");
            b.append(sslVals[6]);
            b.append(", ");
            b.append(sslVals[7]);
            b.append(", ");
            b.append(sslVals[8]);
            b.append(", ");
            b.append(sslVals[9]);
            b.append(", ");
            b.append(sslVals[10]);
            b.append(", ");
            b.append(sslVals[11]);
            b.append('\n');

            b.append("STATUS_CODES: ");
            b.append(errVals[0]);
            b.append(", ");
            b.append(errVals[1]);
            b.append(", ");
            b.append(errVals[2]);
            b.append(", ");
            b.append(errVals[3]);
            b.append(", ");
            b.append(errVals[4]);
            b.append(", ");
            b.append(errVals[5]);
            b.append('\n');
            b.append("----------------");
            // Arrays and flags are forwarded unchanged. addProbeMetric reads timeVals up to index
            // 8, dataVals up to 7, errVals up to 5 and sslVals up to 11.
            self.statsDispatcher.addProbeMetric(host, url, method, flag, timeVals, dataVals, errVals, sslVals, flags);
        }
    }

    private static native void reportSuspendedPlaceholder(String reason, String msg);

    public static void reportSuspended(String reason, String msg) {
        reportSuspendedPlaceholder(reason, msg);

        // SHOULD_SETUP and SHOULD_CALL_THROUGH register this method with the native layer;
        // any other reason shuts the SDK down
        if (reason.equalsIgnoreCase("SHOULD_SETUP") || reason.equalsIgnoreCase("SHOULD_CALL_THROUGH")) {
            // The match ignores case, so mixed-case reasons also register. The frame search finds
            // this method the same way as in reportMetrics, so native receives reportSuspended.
            String className = CProxyJNI.class.getName();
            StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
            for (StackTraceElement element : stackTraceElements) {
                if (element.getClassName().equals(CProxyJNI.class.getName())) {
                    setReportSuspendedInfo(className, element.getMethodName());
                    break;
                }
            }
        } else {
            IxmelorCore.getInstance().shutdown();
        }
    }

    /**
     * Its result is passed to each StatsBatchUploadTask that MetricsBatcher submits.
     */
    public final boolean isDisabled() {
        return !enabled;
    }

    public final boolean initializeProxy() {
        try {
            // Teardown runs in order: the selector is disabled and the lifecycle stopped before
            // the native shutdown, and only then is init called.
            proxyState.enabled = false;
            lifecycle.stop();
            CProxyJNI.shutdown();

            int code = CProxyJNI.init();
            // Return codes 0 and 1 both count as success. Any other code leaves the selector
            // disabled and the lifecycle stopped.
            this.initialized = code == 0 || code == 1;
            if (this.initialized) {
                // The proxy is built from getPort read after the new init, not from any port
                // cached earlier.
                proxyState.setProxy(ProxySetupTask.createProxy(CProxyJNI.getPort()));
                proxyState.enabled = true;
                lifecycle.start();
            }
            return this.initialized;
        } catch (Exception exception) {
            // An exception returns false. If it is thrown before init returns, initialized keeps
            // its previous value.
            return false;
        }
    }
}
