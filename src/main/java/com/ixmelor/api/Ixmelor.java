/*
 * Static facade over the SDK. initialize validates the key and context, then hands off to
 * IxmelorCore. The client factories attach stats interceptors to OkHttp 3, legacy OkHttp and
 * Retrofit clients. setAcceleration writes flags on both the core and its native proxy, and
 * forwards the change to CProxyJNI once that proxy is initialized.
 */
package com.ixmelor.api;

import android.content.Context;

import com.ixmelor.cproxy.CProxyJNI;
import com.ixmelor.sdk.Logger;
import com.ixmelor.sdk.IxmelorCore;
import com.ixmelor.sdk.LegacyStatsInterceptor;
import com.ixmelor.sdk.StatsInterceptor;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

/**
 * Public entry point; every call delegates to the shared IxmelorCore, Logger or CProxyJNI state.
 */
public class Ixmelor {
    public static final String VERSION = "2.4.1";
    /**
     * These values are thresholds, not a contiguous range; getLogLevel snaps any Logger level onto
     * one of the four.
     */
    public static final int LOG_NONE = 15;
    public static final int LOG_DETAIL = 2;
    public static final int LOG_WARNING = 3;
    public static final int LOG_ERROR = 5;
    public static final String TAG = Ixmelor.class.getSimpleName();

    public static void initialize(Context context, String appKey, Runnable initCallback) {
        Logger.init();
        Logger.prepare();
        // The key must be exactly 16 characters. This check runs before the context check, so a
        // bad key is reported even when context is also null.
        if (appKey == null || appKey.length() != 16) {
            throw new IllegalArgumentException("Invalid Ixmelor client Key");
        }
        if (context == null) {
            throw new IllegalArgumentException("Invalid context object for Ixmelor");
        }
        IxmelorCore.getInstance().initialize(context, appKey, initCallback);
    }

    public static void initialize(Context context, String appKey) {
        Ixmelor.initialize(context, appKey, null);
    }

    public static void setLogLevel(int level) {
        Logger.setLevel(level);
    }

    public static int getLogLevel() {
        // Rounds up to the nearest constant: 1 or 2 gives LOG_DETAIL, 3 gives LOG_WARNING, 4 or 5
        // gives LOG_ERROR, and anything above 5 gives LOG_NONE; for example, Logger level 4
        // returns 5.
        int originalLevel = Logger.getLevel();
        return originalLevel <= LOG_DETAIL ? LOG_DETAIL : (originalLevel <= LOG_WARNING ? LOG_WARNING : (originalLevel <= LOG_ERROR ? LOG_ERROR : LOG_NONE));
    }

    public static OkHttpClient createOkHttp3Client() {
        return Ixmelor.createOkHttp3Client(new OkHttpClient.Builder());
    }

    public static OkHttpClient createOkHttp3Client(OkHttpClient.Builder builder) {
        // Appends to the caller's builder, so reusing one builder for two calls attaches two
        // StatsInterceptor instances.
        builder.addNetworkInterceptor(new StatsInterceptor());
        return builder.build();
    }

    public static com.squareup.okhttp.OkHttpClient createOkHttpClient() {
        com.squareup.okhttp.OkHttpClient client = new com.squareup.okhttp.OkHttpClient();
        client.networkInterceptors().add(new LegacyStatsInterceptor());
        return client;
    }

    public static Retrofit createRetrofit(String baseUrl) {
        Retrofit.Builder builder = new Retrofit.Builder();
        builder.baseUrl(baseUrl);
        return Ixmelor.createRetrofit(builder);
    }

    public static Retrofit createRetrofit(Retrofit.Builder builder) {
        // Replaces any client already set on the builder with a fresh OkHttp 3 client carrying
        // StatsInterceptor.
        builder.client(Ixmelor.createOkHttp3Client());
        return builder.build();
    }

    public static boolean isInitialized() {
        return IxmelorCore.getInstance().initialized;
    }

    public static boolean isAuthenticated() {
        return IxmelorCore.getInstance().authenticated;
    }

    /**
     * Needs both initialization and the accelerated flag; setAcceleration sets only the latter.
     */
    public static boolean isAccelerated() {
        IxmelorCore core = IxmelorCore.getInstance();
        return core.initialized && core.accelerated;
    }

    public static void setAcceleration(boolean accelerate) {
        IxmelorCore core = IxmelorCore.getInstance();
        try {
            // accelerationRequested is set to true on every call, even when acceleration is being
            // turned off.
            core.proxy.accelerationRequested = true;
            core.proxy.enabled = accelerate;
            if (core.proxy.initialized) {
                // The value reaches native code only after the proxy is initialized, and it is
                // inverted: 0 when enabling, 1 when disabling.
                CProxyJNI.setValue(1, core.proxy.enabled ? 0 : 1);
            }
            // An Exception thrown above skips this line, leaving core.accelerated unchanged while
            // the proxy flags may already hold the new value.
            core.accelerated = accelerate;
        } catch (Exception exception) {}
    }
}
